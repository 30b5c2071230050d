/*
 * Serializable profile record filled by SocialManager from SINA or TENC replies; every string
 * field is null and friendCount is 0 until set. site holds SINA or TQQ, gender holds one of two
 * labels or "", and province and city are set only when the location splits into the expected
 * number of parts.
 */
package com.garvario.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	
	private String userId;
	
	private String name;
	
	private String profileImageUrl;
	
	private String avatarUrl;
	
	private String site;
	
	private String city;
	
	private String province;
	
	private String gender;
	
	private String remark;
	
	/**
	 * Followed-user count; stays 0 when parsing fails before it is read.
	 */
	private int friendCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	/**
	 * The only setter for the value that getProvince returns.
	 */
	public void setProprovince(String province) {
		this.province = province;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
