/*
 * Serializable holder for one activity's name, content, image, date, time, location and tag as
 * strings, set and read through plain accessors.
 */
package com.garvario.model2;

import java.io.Serializable;

public class ActivityInfo implements Serializable{


   
	/**
	 * A fixed id keeps earlier serialized forms readable after compatible changes to the class.
	 */
	private static final  long serialVersionUID = 8682707928950751507L;
	private String name;
    private String content;
    private String image;
    private String date;
    private String time;
    private String location;
    private String tag;

    
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String value) {
        this.content = value;
    }


    public String getImage() {
        return image;
    }

    public void setImage(String value) {
        this.image = value;
    }

   

    /**
     * Date and tag have setters only; nothing in this class reads them back.
     */
    public void setDate(String value) {
        this.date = value;
    }

  
  

    public String getTime() {
        return time;
    }

    public void setTime(String value) {
        this.time = value;
    }

    public String getLocation() {
        return location;
    }


    public void setLocation(String value) {
        this.location = value;
    }

    public void setTag(String value) {
        this.tag = value;
    }
  
}
