/*
 * Holds one bike station's data as plain strings, the coordinates and bike counts included, so
 * nothing is parsed or checked when values are stored. Objects are built either in one step
 * through the twelve-argument constructor or empty and then filled through the setters.
 * Serializable lets a whole station be written out as one object.
 */
package com.galnovel;

import java.io.Serializable;

public class Bike implements Serializable{
	/**
	 * Java serialization compares this value when reading an object back, and a stream written
	 * under a different value fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	public String bid;//自行车站点id
	public String bName;//自行车站点名称
	public String bAddress;//自行车站点地址
	public String bGeo;//自行车站点geohash值
	public String bLongitude;//自行车站点经度
	public String bLatitude;//自行车站点纬度
	public String bStatus;//自行车站点运营状态
	public String bService;//自行车站点服务时间
	public String bTel;//自行车站点联系电话
	public String bImage;//自行车站点图片
	public String bBollow;//自行车站点可租还自行车数
	public String bReturn;//自行车站点可租还自行车数
	
	/**
	 * Copies each argument into the field of the same position as given, so null or empty strings
	 * are kept and callers must pass the values in field declaration order.
	 */
	public Bike(String bid, String bName, String bAddress, String bGeo,
			String bLongitude, String bLatitude, String bStatus,
			String bService, String bTel, String bImage, String bBollow,
			String bReturn) {
		this.bid = bid;
		this.bName = bName;
		this.bAddress = bAddress;
		this.bGeo = bGeo;
		this.bLongitude = bLongitude;
		this.bLatitude = bLatitude;
		this.bStatus = bStatus;
		this.bService = bService;
		this.bTel = bTel;
		this.bImage = bImage;
		this.bBollow = bBollow;
		this.bReturn = bReturn;
	}
	

	
	public Bike() {
		super();
	}



	public Bike(String bike) {
	}



	/**
	 * The fields are public, so these accessors and direct field access behave the same; neither
	 * converts nor validates.
	 */
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getbName() {
		return bName;
	}
	public void setbName(String bName) {
		this.bName = bName;
	}
	public String getbAddress() {
		return bAddress;
	}
	public void setbAddress(String bAddress) {
		this.bAddress = bAddress;
	}
	public String getbGeo() {
		return bGeo;
	}
	public void setbGeo(String bGeo) {
		this.bGeo = bGeo;
	}
	public String getbLongitude() {
		return bLongitude;
	}
	public void setbLongitude(String bLongitude) {
		this.bLongitude = bLongitude;
	}
	public String getbLatitude() {
		return bLatitude;
	}
	public void setbLatitude(String bLatitude) {
		this.bLatitude = bLatitude;
	}
	public String getbStatus() {
		return bStatus;
	}
	public void setbStatus(String bStatus) {
		this.bStatus = bStatus;
	}
	public String getbService() {
		return bService;
	}
	public void setbService(String bService) {
		this.bService = bService;
	}
	public String getbTel() {
		return bTel;
	}
	public void setbTel(String bTel) {
		this.bTel = bTel;
	}
	public String getbImage() {
		return bImage;
	}
	public void setbImage(String bImage) {
		this.bImage = bImage;
	}
	public String getbBollow() {
		return bBollow;
	}
	public void setbBollow(String bBollow) {
		this.bBollow = bBollow;
	}
	public String getbReturn() {
		return bReturn;
	}
	public void setbReturn(String bReturn) {
		this.bReturn = bReturn;
	}
}
