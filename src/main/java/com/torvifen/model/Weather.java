/*
 * Holds temperature and weather text as strings; there are only getters, so nothing in this class
 * can set them.
 */
package com.torvifen.model;

/**
 * 天气
 */
public class Weather {

	private String temp;
	private String weather;

	public String getTemp() {
		return temp;
	}

	public String getWeather() {
		return weather;
	}
}
