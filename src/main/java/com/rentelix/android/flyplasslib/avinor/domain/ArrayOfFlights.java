/*
 * Simple XML mapping of the feed's flights element, whose flight children sit inline with no
 * wrapper.
 */
package com.rentelix.android.flyplasslib.avinor.domain;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Array of flights. <br>
 * Attribute lastUpdate is required.
 *
 */
@Root
public class ArrayOfFlights {
	/**
	 * Required, so a response without lastUpdate fails to deserialize.
	 */
	@Attribute
	public String lastUpdate;

	@ElementList(inline=true, entry = "flight")
	public ArrayList<Flight> FlightList = null;
}
