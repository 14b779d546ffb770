/*
 * Classifies a Swedish free-text flight status into an integer code by testing regular expressions
 * in a fixed order. It wraps that code, with an optional new time, in an immutable object.
 * identifyByKeyword is the only way to create an instance; SwedaviaController passes it the raw
 * status and turns the code into a one-letter status.
 */
package com.rentelix.android.flyplasslib.swedavia;

import android.text.format.Time;

public class FlightStatus {
	/**
	 * SwedaviaController.ParseFlightStatus maps each of these to a one-letter code.
	 */
	public static final int NO_INFO = -1;
	/**
	 * identifyByKeyword never returns DELAYED; estimated times, new arrival times and new
	 * departure times all come back as EARLY.
	 */
	public static final int DELAYED = 0;
	public static final int EARLY = 1;
	
	private static final String CANCELLED_REGEX = ".*Inst\u00E4lld.*";
	public static final int CANCELLED = 3;
	
	private static final String LANDED_REGEX = ".*Landat.*|.*LANDAT.*";
	public static final int LANDED = 2;
	
	private static final String BOARDING_REGEX = ".*G\u00C3\u00A5.*|Ombordstigning|Omedelbar avg\u00C3\u00A5ng";
	public static final int BOARDING = 5;
	
	private static final String STARTED_REGEX = ".*Startat.*|.*Utg\u00C3\u00A5ng st\u00C3\u00A4ngd.*";
	public static final int STARTED = 4;
	
	private static final String ESTIMATED_REGEX = ".*Ber\u00E4knas.*|.*BER\u00C4KNAS.*";
	
	private static final String NEWTIME_REGEX = ".*Ankommer.*|.*ANKOMMER.*|.*Inkommande.*|INKOMMANDE.*";
	
	private static final String GOTOGATE_REGEX = ".*G\u00E5 till.*|.*G\u00C5 TILL.*";
	public static final int GO_TO_GATE = 9;
	
	private static final String GATECLOSED_REGEX = ".*Utg\u00E5ng st\u00E4ngd.*|.*UTG\u00C5NG ST\u00C4NGD.*";
	public static final int GATE_CLOSED = 10;
	
	private static final String NEW_DEPARTURETIME_REGEX = ".*Ny avg\u00E5ngstid.*|.*NY AVG\u00C5NGSTID.*|.*F\u00F6rsenad till.*|.*F\u00D6RSENAD TILL.*";
	
	/**
	 * Unlike the other patterns, this one has no leading .*, so it matches only text that starts
	 * with the keyword.
	 */
	private static final String INFO_COMING_REGEX = "Nytt besked.*";
	public static final int INFO_COMING = 8;
	
	/**
	 * identifyByKeyword never returns ON_TIME or STARTING either.
	 */
	public static final int ON_TIME = 6;
	public static final int STARTING = 7;
	
	private final int status;
	/**
	 * Always null for objects built by identifyByKeyword.
	 */
	private final Time newTime;
	
	private FlightStatus(int status, Time newTime) {
		this.status = status;
		this.newTime = newTime;
	}
	
	public Time getNewTime() {
		return this.newTime;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	/**
	 * String.matches tests the whole string, so the surrounding .* let a keyword sit inside longer
	 * text; for example, "Landat 12:05" gives LANDED. The first matching pattern wins, so the
	 * order of the checks settles overlaps. status must not be null, and text that matches nothing
	 * gives NO_INFO.
	 */
	public static FlightStatus identifyByKeyword(String status) {
		if (status.matches(CANCELLED_REGEX)) return new FlightStatus(CANCELLED, null);
		if (status.matches(LANDED_REGEX)) return new FlightStatus(LANDED, null);
		if (status.matches(BOARDING_REGEX)) return new FlightStatus(BOARDING, null);
		if (status.matches(STARTED_REGEX)) return new FlightStatus(STARTED, null);
		if (status.matches(INFO_COMING_REGEX)) return new FlightStatus(INFO_COMING, null);
		if (status.matches(NEWTIME_REGEX)) return new FlightStatus(EARLY, null);
		if (status.matches(ESTIMATED_REGEX)) return new FlightStatus(EARLY, null);
		if (status.matches(GOTOGATE_REGEX)) return new FlightStatus(GO_TO_GATE, null);
		if (status.matches(NEW_DEPARTURETIME_REGEX)) return new FlightStatus(EARLY, null);
		if (status.matches(GATECLOSED_REGEX)) return new FlightStatus(GATE_CLOSED, null);
		return new FlightStatus(NO_INFO, null);		
	}
}
