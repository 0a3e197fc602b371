/*
 * Holds eleven string fields for one record, an id, name, address, phone, geohash, coordinates,
 * image and three service-related values, with no parsing or checks. It can be built in one step
 * through the eleven-argument constructor or empty and filled through the setters. Serializable
 * lets the record be written and read as one object.
 */
package com.galnovel;

import java.io.Serializable;

public class IC implements Serializable {
	/**
	 * Readback through Java serialization fails with InvalidClassException when the stream was
	 * written under a different value.
	 */
	private static final long serialVersionUID = 1L;

	private String iid;
	private String iName;
	private String iOpen;
	private String iService;
	private String iService_Type;
	private String iAddress;
	private String iTel;
	private String iGeo;
	private String iLongitude;
	private String iLatitude;
	private String iImage;

	/**
	 * Stores every argument unchanged in the field at the same position, so the argument order
	 * must match the field order.
	 */
	public IC(String iid, String iName, String iOpen, String iService,
			String iService_Type, String iAddress, String iTel, String iGeo,
			String iLongitude, String iLatitude, String iImage) {
		this.iid = iid;
		this.iName = iName;
		this.iOpen = iOpen;
		this.iService = iService;
		this.iService_Type = iService_Type;
		this.iAddress = iAddress;
		this.iTel = iTel;
		this.iGeo = iGeo;
		this.iLongitude = iLongitude;
		this.iLatitude = iLatitude;
		this.iImage = iImage;
	}

	public IC() {
	}

	public IC(String IC) {
		
	}

	/**
	 * Unlike Bike, the fields are private, so these getters and setters are the only way to read
	 * or change them.
	 */
	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public String getiName() {
		return iName;
	}

	public void setiName(String iName) {
		this.iName = iName;
	}

	public String getiOpen() {
		return iOpen;
	}

	public void setiOpen(String iOpen) {
		this.iOpen = iOpen;
	}

	public String getiService() {
		return iService;
	}

	public void setiService(String iService) {
		this.iService = iService;
	}

	public String getiService_Type() {
		return iService_Type;
	}

	public void setiService_Type(String iService_Type) {
		this.iService_Type = iService_Type;
	}

	public String getiAddress() {
		return iAddress;
	}

	public void setiAddress(String iAddress) {
		this.iAddress = iAddress;
	}

	public String getiTel() {
		return iTel;
	}

	public void setiTel(String iTel) {
		this.iTel = iTel;
	}

	public String getiGeo() {
		return iGeo;
	}

	public void setiGeo(String iGeo) {
		this.iGeo = iGeo;
	}

	public String getiLongitude() {
		return iLongitude;
	}

	public void setiLongitude(String iLongitude) {
		this.iLongitude = iLongitude;
	}

	public String getiLatitude() {
		return iLatitude;
	}

	public void setiLatitude(String iLatitude) {
		this.iLatitude = iLatitude;
	}

	public String getiImage() {
		return iImage;
	}

	public void setiImage(String iImage) {
		this.iImage = iImage;
	}

}
