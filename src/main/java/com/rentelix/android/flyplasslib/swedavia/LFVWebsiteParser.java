/*
 * Downloads a traffic-information page, cuts out its first table body, parses that fragment as XML
 * and turns each table row into a FlightInfo. Control runs getFlights, then buildDocument, then
 * createInputStream, then getHtml. A failed download or parse makes getFlights return null instead
 * of a list. The cell count of the first processed row fixes, for every row, which cells hold
 * terminal, notes and airline.
 */
package com.rentelix.android.flyplasslib.swedavia;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class LFVWebsiteParser {
	/**
	 * Values returned by getAirportType; 0 stands for an unrecognised layout.
	 */
	private final int BIG_AIRPORT =1;
	private final int SMALL_AIRPORT = 2;

	private final URL trafficInfoUrl;
	
	public LFVWebsiteParser(URL url) {
		this.trafficInfoUrl = url;
	}
	
	private InputStream createInputStream(URL url) {
		String html = getHtml(url);
		if (html == null)
			return null;
		// Keeps the text from the first "<tbody>" to the end of the first "</tbody>"; 8 is the
		// length of "</tbody>". Both tags must be present, otherwise indexOf gives -1 and
		// substring throws. Every "&" left after the &nbsp; replacement becomes "o", so the XML
		// parser meets no undefined entities.
		html = html.substring(html.indexOf("<tbody>"), html.indexOf("</tbody>") + 8).replaceAll("&nbsp;", " ").replaceAll("&", "o");
		// getBytes encodes with the platform default charset.
		return new ByteArrayInputStream(html.getBytes());
	}
	
	/**
	 * readLine strips line breaks and the lines are appended back to back, so the body comes back
	 * as one line. Returns null on a read error, and the connection is disconnected in the finally
	 * block whenever it was opened.
	 */
	private String getHtml(URL url) {
		StringBuffer sb = new StringBuffer();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
		}
		try {
		BufferedReader in = new BufferedReader(new InputStreamReader((InputStream) connection.getContent()));

		String inputLine;
		do {
			inputLine = in.readLine();
			sb.append(inputLine);
		} while (inputLine != null);
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return sb.toString();
	}
	
	/**
	 * Returns null when the download failed. The result is also null when parsing fails, because
	 * IOException and SAXException are swallowed and doc keeps its initial null.
	 */
	private Document buildDocument() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		InputStream inputStream = createInputStream(trafficInfoUrl);
		if (inputStream == null)
			return null;
		Document doc = null;
		try {
			doc = builder.parse(inputStream);
		} catch (IOException e) {
		} catch (SAXException e) {
		}
		
		return doc;
	}

	
	/**
	 * Returns null, not an empty list, when no document could be built. airport becomes the
	 * arriving airport when arriving is true and the departing one otherwise, while the other end
	 * comes from cell 2.
	 */
	public List<FlightInfo> getFlights(final String airport, final boolean arriving){
		List<FlightInfo> flights = new ArrayList<FlightInfo>();
		final Document doc = buildDocument();
		if (doc == null) return null;
		Element tbody = (Element) doc.getElementsByTagName("tbody").item(0);
		NodeList flightslist = tbody.getElementsByTagName("tr");
		
		int airportType = -1;
		// Starts at index 1, so the first tr of the table body never becomes a flight.
		for (int i = 1; i < flightslist.getLength(); i++) {
			FlightInfo flight = new FlightInfo();
			Element flightElement = (Element) flightslist.item(i);
			NodeList flightDetails = flightElement.getElementsByTagName("td");
			
			// The layout is detected once, from the first processed row, and reused for all later
			// rows.
			if (airportType == -1)
				airportType = getAirportType(flightDetails.getLength());
			
			flight.setDate(getData((Element) flightDetails.item(0)));
			flight.setTime(getData((Element) flightDetails.item(1)));
			flight.setArriving(arriving);
			if (arriving) {
				flight.setArrivingAirport(airport);
				flight.setDepartingAirport(getData((Element) flightDetails.item(2)));
			} else {
				flight.setArrivingAirport(getData((Element) flightDetails.item(2)));
				flight.setDepartingAirport(airport);
			}
			
			
			Element terminal = null;
			Element notes = null;
			Element airline = null;
			// Big layout: terminal in cell 4, notes in 5, airline in 6. Small layout: notes in 4,
			// airline in 5, no terminal. For an unknown layout all three stay null, and getData
			// turns notes and airline into empty strings.
			if (airportType == BIG_AIRPORT) {
				terminal = (Element) flightDetails.item(4);
				notes = (Element) flightDetails.item(5);
				airline = (Element) flightDetails.item(6);
			} else if (airportType == SMALL_AIRPORT) {
				notes = (Element) flightDetails.item(4);
				airline = (Element) flightDetails.item(5);
			}
			if (airportType == BIG_AIRPORT)
				flight.setTerminal(getData(terminal));
			else
				flight.setTerminal(null);
			flight.setFlightNr(getData((Element) flightDetails.item(3)));
			flight.setAirline(getData(airline));
			flight.setNotes(getData(notes));
			
			flights.add(flight);
		}
		return flights;
	}
	
	
	/**
	 * Small airports display fewer columns than big airports. We need to detect this to fetch the correct data
	 */
	private int getAirportType(int length) {
		// For example, a row with 8 td cells gives BIG_AIRPORT, 6 gives SMALL_AIRPORT, and 7 gives
		// 0.
		if (length == 8) {
			return BIG_AIRPORT;
		} else if (length == 6) {
			return SMALL_AIRPORT;
		}
		return 0;
	}

	/**
	 * Returns the text of the element's first child node, or an empty string when the element is
	 * null or has no children.
	 */
	private static String getData(Element elem) {
		if (elem == null)
			return "";
		Text data = (Text) elem.getChildNodes().item(0);
		if (data == null)
			return "";
		return data.getData();

	}
}
