/*
 * Holds the values of one login attempt: a mobile number or email, a password, two integer flags,
 * a boolean isPhone, and a platform name with its key. Each field has a plain getter and setter.
 */
package com.cm.sjy.model;

public class LoginModel {
	private String mobile;
	private String passWord;
	/**
	 * Kept as int, not boolean; no range is enforced here, so any int a caller stores is kept.
	 */
	private int isAutoLogion;
	private int isRemberName;
	private boolean isPhone;
	private String email;
	private String platform;
	private String platformKey;

	/**
	 * Bean-style boolean accessors: the field isPhone is read by isPhone() and written by
	 * setPhone().
	 */
	public boolean isPhone() {
		return isPhone;
	}

	public void setPhone(boolean isPhone) {
		this.isPhone = isPhone;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatformKey() {
		return platformKey;
	}

	public void setPlatformKey(String platformKey) {
		this.platformKey = platformKey;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public int getIsAutoLogion() {
		return isAutoLogion;
	}

	public void setIsAutoLogion(int isAutoLogion) {
		this.isAutoLogion = isAutoLogion;
	}

	public int getIsRemberName() {
		return isRemberName;
	}

	public void setIsRemberName(int isRemberName) {
		this.isRemberName = isRemberName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
