/*
 * Serializable holder for a label, a value and an integer count, with plain getters and setters
 * and no checks; count starts at 0.
 */
package com.garvario.profile;

import java.io.Serializable;

public class LabelValueItem implements Serializable {
    private String value;
    private String label;
    
    private int count;
    
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
    
}
