/*
 * Fetches an XML feed from one URL and turns its elements into domain objects through android.sax
 * listeners. Each parse method builds a RootElement and registers a start listener on one child
 * element. That listener reads the element's attributes into a new object and adds it to a local
 * list. The method then hands root and list to read, which opens the URL, runs a namespace-aware
 * SAX parser over the stream and returns that same list once the whole document is read.
 */
package com.rentelix.android.flyplasslib.handlers;

import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;

import com.rentelix.android.flyplasslib.avinor.domain.Airline;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;
import com.rentelix.android.flyplasslib.avinor.domain.FlightStatus;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads Avinor's name lists and the Rygge timetable with android.sax elements. A fetch or parse
 * that fails gives an empty list.
 */
public class AndroidSaxFeedParser {

	/**
	 * Each parse call opens this URL anew; nothing is kept between calls.
	 */
	private final String feedUrl;

	public AndroidSaxFeedParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	/**
	 * Airports of {@code <airportNames><airportName code="OSL" name="Oslo"/>...}.
	 */
	public List<Airport> parse() {
		final List<Airport> airports = new ArrayList<Airport>();
		RootElement root = new RootElement("airportNames");
		// Only direct airportName children of the root are matched; an absent attribute leaves the
		// code or name null, since SAX getValue returns null for it.
		root.getChild("airportName").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				Airport airport = new Airport();
				airport.setCode(attributes.getValue("code"));
				airport.setName(attributes.getValue("name"));
				airports.add(airport);
			}
		});
		return read(root, airports);
	}

	/**
	 * Airlines of {@code <airlineNames><airlineName code="DY" name="Norwegian"/>...}.
	 */
	public List<Airline> parseAirlines() {
		final List<Airline> airlines = new ArrayList<Airline>();
		RootElement root = new RootElement("airlineNames");
		root.getChild("airlineName").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				Airline airline = new Airline();
				airline.setCode(attributes.getValue("code"));
				airline.setName(attributes.getValue("name"));
				airlines.add(airline);
			}
		});
		return read(root, airlines);
	}

	/**
	 * Statuses of {@code <flightStatuses><flightStatus code="A" statusTextEn="Arrived"
	 * statusTextNo="Landet"/>...}.
	 */
	public List<FlightStatus> parseFlightStatuses() {
		final List<FlightStatus> statuses = new ArrayList<FlightStatus>();
		RootElement root = new RootElement("flightStatuses");
		root.getChild("flightStatus").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				FlightStatus status = new FlightStatus();
				status.setCode(attributes.getValue("code"));
				status.setStatusTextEn(attributes.getValue("statusTextEn"));
				status.setStatusTextNo(attributes.getValue("statusTextNo"));
				statuses.add(status);
			}
		});
		return read(root, statuses);
	}

	/**
	 * The Rygge flights of one direction ("A" or "D") from {@code <flights><flight direction="A"
	 * id="DY1234" time="2026-12-17T14:00:00Z" airport="Bergen" status="Forventet 14:50"/>...}.
	 * The status text goes into status_code, where AvinorController turns it into a code and a
	 * time.
	 */
	public List<Flight> parseFlightsRygge(final String arr_dep) {
		final List<Flight> flights = new ArrayList<Flight>();
		RootElement root = new RootElement("flights");
		root.getChild("flight").setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Rows of the other direction are dropped here, so one download yields one
				// direction; a row without a direction attribute is dropped too, because
				// equals(null) is false.
				if (!arr_dep.equals(attributes.getValue("direction")))
					return;
				Flight flight = new Flight();
				// Every flight this parser builds carries the RYGGE operator value, whatever the
				// feed says.
				flight.setAirportOperator(Flight.RYGGE);
				flight.setArr_dep(arr_dep);
				flight.setFlightId(attributes.getValue("id"));
				flight.setSchedule_time(attributes.getValue("time"));
				flight.setAirport(attributes.getValue("airport"));
				flight.setStatus_code(attributes.getValue("status"));
				flights.add(flight);
			}
		});
		return read(root, flights);
	}

	private <T> List<T> read(RootElement root, List<T> result) {
		// try-with-resources closes the stream whether parsing ends normally or throws.
		try (InputStream in = new URL(feedUrl).openStream()) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// android.sax matches elements by namespace URI and local name, which the reader
			// reports only when namespace-aware.
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(root.getContentHandler());
			reader.parse(new InputSource(in));
			return result;
		} catch (Exception e) {
			Log.e("Flyplass", "Could not read " + feedUrl, e);
			// A new list rather than result: objects added before a failure halfway through the
			// document are dropped, so a half-read feed also comes back empty.
			return new ArrayList<T>();
		}
	}
}
