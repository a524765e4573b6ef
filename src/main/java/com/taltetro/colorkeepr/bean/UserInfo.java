/*
 * Mutable profile detail: identity fields, location as pairs of names and numeric ids, toregion,
 * two int flags and an introduction, each with a getter and a setter.
 */
package com.taltetro.colorkeepr.bean;

public class UserInfo {

	private String uid;
	private String realname;
	private int sex;
	private String idcard;
	private String email;
	private String realphoto;
	/**
	 * Each place name is paired with an int id, for example city with cityid; the setters do not
	 * keep a pair in step, so callers update both.
	 */
	private String provice;
	private int proviceid;
	private String city;
	private int cityid;
	private String district;
	private int districtcode;
	private String toregion;
	/**
	 * isbroker and ischarter are ints rather than booleans, and nothing in this class gives their
	 * values a meaning.
	 */
	private int isbroker;
	private int ischarter;
	private String introduce;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRealphoto() {
		return realphoto;
	}

	public void setRealphoto(String realphoto) {
		this.realphoto = realphoto;
	}

	public String getProvice() {
		return provice;
	}

	public void setProvice(String provice) {
		this.provice = provice;
	}

	public int getProviceid() {
		return proviceid;
	}

	public void setProviceid(int proviceid) {
		this.proviceid = proviceid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getDistrictcode() {
		return districtcode;
	}

	public void setDistrictcode(int districtcode) {
		this.districtcode = districtcode;
	}

	public String getToregion() {
		return toregion;
	}

	public void setToregion(String toregion) {
		this.toregion = toregion;
	}

	public int getIsbroker() {
		return isbroker;
	}

	public void setIsbroker(int isbroker) {
		this.isbroker = isbroker;
	}

	public int getIscharter() {
		return ischarter;
	}

	public void setIscharter(int ischarter) {
		this.ischarter = ischarter;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
}
