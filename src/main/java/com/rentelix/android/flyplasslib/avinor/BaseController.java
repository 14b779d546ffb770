/*
 * Holds the flight-status code table, the airport list and distance helpers for subclasses. The
 * constructor fills the status table and compiles the time pattern together, so getTimeFromStatus
 * works only after it has run. Airport lookups walk the protected airports list, which this class
 * reads but never fills, so a subclass has to set it before GetAirports, GetAirport or
 * GetClosestAirport are called.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.location.Location;

import com.rentelix.android.flyplasslib.avinor.domain.Airport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseController {

	/**
	 * Accepts hours 0 to 23 with one or two digits and exactly two minute digits, so "9:35" and
	 * "23:59" match but "24:10" and "9:5" do not.
	 */
	private static final String TIME24HOURS_PATTERN =
	        "([01]?[0-9]|2[0-3]):[0-5][0-9]";
	private Pattern pattern;
	
	protected  Hashtable<String, String> statuses;
	protected List<Airport> airports;
	public static final String tag = "Flyplass";
	public static final int analyticsDispatchInterval = 20;

	public BaseController() {
		initStatuses();
	}

	private void initStatuses() {
		statuses = new Hashtable<String, String>();
		statuses.put("N", "Ny info");
		statuses.put("E", "Ny tid");
		statuses.put("D", "Avreist");
		statuses.put("A", "Landet");
		statuses.put("C", "Innstilt");
		statuses.put("B", "Boarding");
		statuses.put("G", "Go to gate");
		statuses.put("S", "Gate closed");
		 pattern = Pattern.compile(TIME24HOURS_PATTERN);
	}

	/**
	 * An unknown code yields "", never null; a null code throws, since Hashtable rejects null
	 * keys.
	 */
	public String GetStatus(String statusCode) {
		if (statuses.containsKey(statusCode))
		{
			return statuses.get(statusCode);	
		}
		return "";
	}
	
	/**
	 * Takes the two characters before the first colon and the two after it, trimmed, so "Ny tid
	 * 14:35" gives "14:35" and "Ny tid 9:35" gives "9:35". Returns "" when the colon is missing or
	 * lacks two characters on either side, or when the characters are not a valid time.
	 */
	public String getTimeFromStatus(String status){
		int divider=status.indexOf(":");
		// divider>1 needs two characters before the colon and divider+3<=length needs two after;
		// in "Landet 24:10" the slice "24:10" is cut but fails the pattern, so "" is returned.
		if(divider>1 && divider+3<=status.length()){
			String val = status.substring(divider-2,divider+3).trim();
			if(is24hourClockMatch(val))
				return val;
		}
		return "";
	}
	public boolean is24hourClockMatch(String time){
		 Matcher matcher = pattern.matcher(time);
		 return  matcher.matches();
	}
	

	public List<Airport> GetAirports() {
		return airports;
	}

	/**
	 * Linear search by exact, case-sensitive code; returns the first match, or null when none
	 * matches.
	 */
	public Airport GetAirport(String airportCode) {
		for (Airport airport : airports) {
			if (airport.getCode().equals(airportCode)){
				return airport;
			}
		}
		return null;
	}

	/**
	 * Location.distanceBetween writes the distance in metres into element 0; the first airport
	 * seeds the minimum and later ones replace it only when strictly closer, so a tie keeps the
	 * earlier airport. Returns null for a null location or an empty list.
	 */
	public Airport GetClosestAirport(Location location) {
		Airport currentClosest = null;
		if (location != null) {
			double userLat = location.getLatitude();
			double userLon = location.getLongitude();
			float[] closestDistance = new float[4];
			closestDistance[0] = -1;
			boolean assignedFirst = false;
			for (Airport airport : airports) {
				float[] distance = new float[4];
				Location.distanceBetween(userLat, userLon, airport.getLat(),
						airport.getLon(), distance);
				if (assignedFirst == false) {
					closestDistance = distance;
					currentClosest = airport;
					assignedFirst = true;
				} else {
					if (distance[0] < closestDistance[0]) {
						closestDistance = distance;
						currentClosest = airport;
					}
				}
			}
		}
		return currentClosest;
	}

	/**
	 * Insertion sort by distance to referenceLoc: each airport goes before the first sorted
	 * airport that is strictly farther, or at the end, so equal distances keep input order. The
	 * input list is left as it is, and distances are recomputed at every comparison.
	 */
	public List<Airport> SortByDistance(List<Airport> airports, Location referenceLoc) {
		List<Airport> sortedAirports =  new ArrayList<Airport>(30);
		for (Airport airport : airports) {
			if (sortedAirports.size()==0) {
				sortedAirports.add(airport);
			} else {
				float airportDist = getDistance(airport, referenceLoc);
				boolean appended = false;
				// indexed loop, since the list grows while it is walked
				for (int i = 0; i < sortedAirports.size(); i++) {
					Airport sortedAirport = sortedAirports.get(i);
					// Once the airport is placed, the flag skips the rest of the walk, including
					// the element that shifted to i+1 after the insert.
					if (appended == false) {						
						float sortedAirPortDist = getDistance(sortedAirport,
								referenceLoc);
						if (airportDist < sortedAirPortDist) {							
							sortedAirports.add(i, airport);
							appended = true;
						}
					}
				}
				if (appended == false) {									
					sortedAirports.add(airport);
				}
			}
		}
		return sortedAirports;
	}
	private float getDistance(Airport airport, Location location) {
		float[] distance = new float[4];
		Location.distanceBetween(location.getLatitude(), location.getLongitude(),
				airport.getLat(), airport.getLon(), distance);
		return distance[0];
	}
	
	/**
	 * The set is rebuilt on each call, and membership is by exact airport code.
	 */
	public boolean hasWebcam(Airport airport) {
        Set<String> codes = new HashSet<String>(Arrays.asList(new String[] {
                "OSL", "SVG", "BGO", "TRD", "SRP", "NTB" }));
        return codes.contains(airport.getCode());
    }

}
