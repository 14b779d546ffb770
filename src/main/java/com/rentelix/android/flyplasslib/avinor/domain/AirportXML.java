package com.rentelix.android.flyplasslib.avinor.domain;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root element of the flight feed for an airport.
 *
 */
@Root
public class AirportXML {
	@Attribute(required=false)
	public String name;

	@Attribute(required=false)
	public String noNamespaceSchemaLocation;

	@Element(name="flights")
	public ArrayOfFlights arrayOfFlights;
}
