package com.rentelix.android.flyplasslib;

import android.app.Application;

import com.rentelix.android.flyplasslib.avinor.domain.Airport;

import java.util.List;

/**
 * The application. It keeps the airport list that the first AvinorController builds, so later
 * controllers share it.
 */
public class Avinor extends Application {

	private List<Airport> airports;

	public boolean hasAirports() {
		return airports != null;
	}

	public List<Airport> getAirports() {
		return airports;
	}

	public void setAirports(List<Airport> airports) {
		this.airports = airports;
	}
}
