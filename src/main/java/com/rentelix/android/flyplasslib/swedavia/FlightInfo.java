/*
 * Holds one board row as text fields plus an arriving flag, filled field by field through setters.
 */
package com.rentelix.android.flyplasslib.swedavia;

/**
 * One row of a Swedavia arrivals or departures page, as LFVWebsiteParser reads it.
 */
public class FlightInfo {
	/**
	 * Kept as the page's text; nothing here parses it into a date.
	 */
	private String date;
	private String time;
	/**
	 * Starts false by Java default, so a row counts as a departure until setArriving(true) is
	 * called.
	 */
	private boolean arriving;
	private String arrivingAirport;
	private String departingAirport;
	private String terminal;
	private String flightNr;
	private String airline;
	private String notes;

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isArriving() {
		return arriving;
	}

	public void setArriving(boolean arriving) {
		this.arriving = arriving;
	}

	public String getArrivingAirport() {
		return arrivingAirport;
	}

	public void setArrivingAirport(String arrivingAirport) {
		this.arrivingAirport = arrivingAirport;
	}

	public String getDepartingAirport() {
		return departingAirport;
	}

	public void setDepartingAirport(String departingAirport) {
		this.departingAirport = departingAirport;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getFlightNr() {
		return flightNr;
	}

	public void setFlightNr(String flightNr) {
		this.flightNr = flightNr;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
