/*
 * Holds one car model under a brand: the model code, its names and the car id, all as strings.
 * modelimg has only a setter, so this class can store it but offers no way to read it back.
 */
package com.torvifen.model;

/**
 * 车型
 */
public class SearchCarNOChildItem {

	private String modelimg;
	private String model;
	private String mname;
	private String carid;
	private String carname;

	public void setModelimg(String modelimg) {
		this.modelimg = modelimg;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getCarid() {
		return carid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public String getCarname() {
		return carname;
	}

	public void setCarname(String carname) {
		this.carname = carname;
	}
}
