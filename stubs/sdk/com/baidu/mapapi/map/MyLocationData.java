/*
 * Stand-in for the map SDK's MyLocationData: the position, accuracy and direction of the "my
 * location" marker, made with its Builder. The map is not drawn, so it keeps nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	private MyLocationData() {
	}

	public static class Builder {

		/**
		 * Drops the value, unlike the SDK's Builder, which keeps it for build().
		 */
		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
