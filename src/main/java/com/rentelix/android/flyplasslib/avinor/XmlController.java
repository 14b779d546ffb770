package com.rentelix.android.flyplasslib.avinor;

import android.util.Log;

import com.rentelix.android.flyplasslib.avinor.domain.AirportXML;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Parses flights to java objects based on REST response from XML webservice.
 *
 */
public class XmlController {
	private Serializer serializer;
	/**
	 * The feed is always decoded as ISO-8859-1, whatever charset the response declares.
	 */
	private final static String encoding = "ISO-8859-1";

	/**
	 * Created on first use and then reused, with no synchronization.
	 */
	private Serializer getSerializer() {
		if (serializer == null) {
			serializer = new Persister();
		}
		return serializer;
	}

	/**
	 * Get XML data from web service and parse to a list of Flight.
	 *
	 * @param airport - Airport to get flights for
	 * @param arrOrDep - Arrivals or departures
	 * @param timeFrom - How many hours to get flights data for
	 * @param timeTo - How many hours ahead to get flights data for
	 * @return Flights at an airport, with attributes from the Flight class
	 * @throws Exception
	 */
	public List<Flight> parseFlights(String airport, String arrOrDep, int timeFrom, int timeTo) throws Exception {
		// Values are concatenated without URL encoding, so they must already be URL-safe. For
		// example ("OSL", "A", 1, 7) gives "?TimeFrom=1&TimeTo=7&airport=OSL&direction=A".
		String url = "https://asrv.avinor.no/XmlFeed/v1.0?TimeFrom=" + timeFrom + "&TimeTo=" + timeTo + "&airport=" + airport + "&direction=" + arrOrDep;
		Log.d("Flyplass", "URL: " + url);

		String xmlString = GetWeb(url, encoding);
		AirportXML airportXML = getSerializer().read(AirportXML.class, xmlString);
		return airportXML.arrayOfFlights.FlightList;
	}

	/**
	 * Add headers to the request for setting the content type to xml
	 *
	 * @param aURL
	 * @return URLConnection object used to get content
	 * @throws Exception
	 */
	public URLConnection GetURLConnection(String aURL) throws Exception {
		URLConnection connection = new URL(aURL).openConnection();
		connection.setRequestProperty("Content-type", "application/xml");
		return connection;
	}

	/**
	 * Parses a URL to a String.
	 *
	 * @param url - URL in question
	 * @param charSet - Character set
	 * @return String representation of the all the data behind the URL.
	 * @throws Exception
	 */
	public String GetWeb(String url, String charSet) throws Exception {
		Log.d("Flyplass", "GET " + url);
		final int bufferSize = 4 * 1024; // Make 4K buffer
		InputStream iStream = null;
		InputStreamReader iStreamReader = null;

		StringBuilder target = new StringBuilder();
		try {
			// If charSet is null, the platform default charset is used.
			iStream = (InputStream) GetURLConnection(url).getContent();
			if (charSet != null)
				iStreamReader = new InputStreamReader(iStream, charSet);
			else
				iStreamReader = new InputStreamReader(iStream);
			boolean done = false;

			char[] buf = new char[bufferSize];
			int rc = 0;

			// read returns -1 at end of stream. A return of 0 appends nothing and does not end the
			// loop.
			while (!done) {
				rc = iStreamReader.read(buf, 0, bufferSize);
				if (rc > 0)
					target.append(buf, 0, rc);
				if (rc < 0)
					done = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (iStreamReader != null)
					iStreamReader.close();
				if (iStream != null)
					iStream.close();
			} catch (IOException e) {
				// A failure while closing discards everything that was read and returns "".
				return "";
			}
		}
		return target.toString();
	}
}
