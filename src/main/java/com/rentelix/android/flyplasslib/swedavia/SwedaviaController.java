/*
 * Serves Swedavia flight lists from a table of supported airports with coordinates and web
 * addresses, plus a second table of other airports used to translate names into codes. getFlights
 * picks an airport entry, builds the arrivals or departures URL, and lets LFVWebsiteParser scrape
 * the page. It then converts each FlightInfo into a Flight. During conversion the free-text status
 * is classified by FlightStatus and reduced to a one-letter code. The other airport's name is
 * replaced by its code when either table contains it.
 */
package com.rentelix.android.flyplasslib.swedavia;

import android.net.Uri;

import com.rentelix.android.flyplasslib.avinor.BaseController;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;
import com.rentelix.android.flyplasslib.avinor.domain.AirportOperator;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SwedaviaController extends BaseController{

	/**
	 * Entries with empty URL fields, searched by airportName2airportCode when airports has no
	 * match.
	 */
	List<Airport> unsupportedAirports;
	
	/**
	 * airports is inherited from BaseController; the lookups below iterate it, so it must be
	 * filled first.
	 */
	public SwedaviaController() {
		airports = CreateAirports();
		unsupportedAirports = CreateUnsupportedAirports();
	}
	
	/**
	 * Needs an exact code match and a name containing the given text, and returns the first hit or
	 * null. Arlanda and Landvetter each have two entries under one code, so the name part picks
	 * between them; for example, ("ARN", "utrikes") gives the second entry.
	 */
	public Airport GetAirport(String code, String name){
		for (Airport a : airports){
			if (a.getCode().equals(code) && a.getName().contains(name)){
				return a;
			}
		}
		return null;
	}
	
	/**
	 * ARN and GOT each have separate domestic and international entries with different URLs. List
	 * order matters, because airportName2airportCode and GetAirport take the first match.
	 */
	private ArrayList<Airport> CreateAirports() {
		ArrayList<Airport> airportList = new ArrayList<Airport>(17);
		airportList.add(new Airport("ARN", "Stockholm Arlanda inrikes", AirportOperator.SWEDAVIA, 59.3907, 17.5507, "", "Sverige/Stockholm/Arlanda", "http://www.arlanda.se/arn_inr"));
		airportList.add(new Airport("ARN", "Stockholm Arlanda utrikes", AirportOperator.SWEDAVIA, 59.3907, 17.5507, "", "Sverige/Stockholm/Arlanda", "http://www.arlanda.se/arn_utr"));
		airportList.add(new Airport("BMA", "Stockholm Bromma flygplats", AirportOperator.SWEDAVIA, 59.2119, 17.5644, "", "Sverige/Skåne/Bromma", "http://www.arlanda.se/bromma"));
		airportList.add(new Airport("GOT", "Göteborg Landvetter inrikes", AirportOperator.SWEDAVIA, 57.4004, 12.174, "", "Sverige/Västra_Götaland/Landvetter", "http://www.arlanda.se/got_inr"));
		airportList.add(new Airport("GOT", "Göteborg Landvetter utrikes", AirportOperator.SWEDAVIA, 57.4004, 12.174, "", "Sverige/Västra_Götaland/Landvetter", "http://www.arlanda.se/got_utr"));
		airportList.add(new Airport("KSD", "Karlstad Airport", AirportOperator.SWEDAVIA, 59.264, 13.21, "", "Sverige/Värmland/Karlstad_Flygplats", "http://www.arlanda.se/karlstad"));
		airportList.add(new Airport("KRN","Kiruna Airport",AirportOperator.SWEDAVIA,67.4923,20.1924,"","Sverige/Annet/Kiruna_Airport","http://www.arlanda.se/kiruna"));
		airportList.add(new Airport("LLA", "Luleå Airport", AirportOperator.SWEDAVIA, 65.324, 22.0741, "", "Sverige/Norrbotten/Luleå¤002fKallax", "http://www.arlanda.se/lulea"));
		airportList.add(new Airport("MMX", "Malmö Airport", AirportOperator.SWEDAVIA, 55.32, 13.223, "", "Sverige/Skåne/Malmö", "http://www.arlanda.se/malmo"));
		airportList.add(new Airport("RNB", "Ronneby flygplats", AirportOperator.SWEDAVIA, 56.154, 15.162, "", "Sverige/Blekinge/Ronneby", "http://www.arlanda.se/ronneby"));
		airportList.add(new Airport("SFT", "Skellefteå Airport", AirportOperator.SWEDAVIA, 64.373, 21.044, "", "Sverige/Annet/Skellefteå_flygplats", "http://www.arlanda.se/skelleftea"));
		airportList.add(new Airport("SDL", "Sundsvall Härnösand flygplats", AirportOperator.SWEDAVIA, 62.313, 17.27, "", "Sverige/Annet/Sundsvall-Harnosand_Flygplats", "http://www.arlanda.se/sundsv_harnos"));
		airportList.add(new Airport("UME", "Umeå City Airport", AirportOperator.SWEDAVIA, 63.4735, 20.171, "", "Sverige/Annet/Umeå_flygplats", "http://www.arlanda.se/umea"));
		airportList.add(new Airport("VBY", "Visby Airport", AirportOperator.SWEDAVIA, 57.3946, 18.2045, "", "Sverige/Annet/Visby_flygplats", "http://www.arlanda.se/visby"));
		airportList.add(new Airport("AGH", "Ängelholm Helsingborg flygplats", AirportOperator.SWEDAVIA, 56.173, 12.512, "", "Sverige/Skåne/Ängelholm-Helsingborg", "http://www.arlanda.se/angelholm"));
		airportList.add(new Airport("OER", "Örnsköldsvik flygplats", AirportOperator.SWEDAVIA, 63.2432, 18.592, "", "Sverige/Västernorrland/Örnsköldsvik", "http://www.arlanda.se/ornskoldsvik"));
		airportList.add(new Airport("OSD", "Åre Östersund Airport", AirportOperator.SWEDAVIA, 63.113, 14.3017, "", "Sverige/Jämtland/Östersund¤002fFrösön", "http://www.arlanda.se/ostersund"));
		return airportList;
	}
	
	private ArrayList<Airport> CreateUnsupportedAirports() {
		ArrayList<Airport> airportList = new ArrayList<Airport>();
		airportList.add(new Airport("VXO","Växjö Smaland Airport",AirportOperator.SMAALAND,56.5544,14.434,"","",""));
		airportList.add(new Airport("HMV","Hemavan Airport",AirportOperator.STORUMAN,65.4822,15.0458,"","",""));
		airportList.add(new Airport("OSK","Oskarshamn Airport",AirportOperator.OSKARSHAMN,57.2101,16.2947,"","",""));
		airportList.add(new Airport("KLR","Kalmar Airport",AirportOperator.KALMAR,57.1706,16.1718,"","",""));
		airportList.add(new Airport("EVG","Härjedalen Sveg Airport",AirportOperator.HERJEDALEN,62.0252,14.2522,"","",""));
		airportList.add(new Airport("JKG","Jönköping Airport",AirportOperator.JONKOPING,57.4528,14.0408,"","",""));
		airportList.add(new Airport("BLE","Borlänge Dala Airport",AirportOperator.DALAFLYGET,60.252,15.3054,"","",""));
		airportList.add(new Airport("KID","Kristianstad Airport",AirportOperator.KRISTIANSTAD,55.5443,14.05,"","",""));
		airportList.add(new Airport("HAD","Halmstad Airport",AirportOperator.HALMSTAD,56.4123,12.4914,"","",""));
		airportList.add(new Airport("NRK","Norrköping Airport",AirportOperator.NORRKOPING,58.351,16.1354,"","",""));
		airportList.add(new Airport("GSE","Göteborg GSE City Airport",AirportOperator.CITYFLYGPLATSEN,57.4629,11.5213,"","",""));
		airportList.add(new Airport("AJR","Arvidsjaur flygplats",AirportOperator.ARVIDSJAUR,65.35,19.16,"","",""));
		airportList.add(new Airport("VAA","Vasa flygplats",AirportOperator.FINAVIA,63.0236,21.4538,"","",""));
		airportList.add(new Airport("GEV","Gällivare Airport",AirportOperator.GALLIVARE,67.08,20.49,"","",""));
		return airportList;
	}
	
	/**
	 * A code with a "+INT" suffix, such as "ARN+INT", is cut to "ARN" and resolved to the
	 * international entry; other codes go through the inherited single-argument GetAirport. The
	 * code must resolve to an entry, because its URL name is read straight away. The parser
	 * receives the cut code, so that code is recorded as the flights' own airport.
	 */
	public List<Flight> getFlights(String airport, boolean arriving, String text, int timeLimit) {
		final Airport a;
		if (airport.contains("+INT")){
			airport = airport.substring(0, airport.indexOf("+"));
			a = GetAirport(airport, "utrikes");
		}else{
			a = GetAirport(airport);
		}
		
		// The URL is the airport's URL name plus "_ankomster" or "_avgangar". If search text is
		// given, a query with the encoded text follows; for example, text "SK 1" adds
		// "?search=SK%201&type=all&date=none".
		StringBuilder sb = new StringBuilder(a.getUrlAirportName());
		if (arriving)
			sb.append("_ankomster");
		else
			sb.append("_avgangar");
		
		if (text != null && !"".equals(text)){
			sb.append("?search=");
			sb.append(Uri.encode(text));
			sb.append("&type=all&date=none");
		}
		
		URL url = null;
		try {
			// Any spaces left become %20. If the string is still not a valid URL, url stays null
			// and is passed on as it is.
			url = new URL(sb.toString().replaceAll(" ", "%20"));
		} catch (MalformedURLException e) {
		}
		LFVWebsiteParser p = new LFVWebsiteParser(url);
		return FlightInfos2Flights(p.getFlights(airport, arriving));
	}

	/**
	 * A null result from the parser, which means the page could not be fetched or parsed, yields
	 * an empty list.
	 */
	private List<Flight> FlightInfos2Flights(List<FlightInfo> flightInfos) {
		List<Flight> flights = new ArrayList<Flight>();
		if (flightInfos != null){
			for (FlightInfo fi : flightInfos){
				flights.add(FlightInfo2Flight(fi));
			}
		}
		return flights;
	}

	/**
	 * The other end of the flight is stored as the airport: the departing airport with "A" for
	 * arrivals, the arriving airport with "D" for departures. Notes are trimmed before the status
	 * is classified, so surrounding whitespace stays out of the raw status.
	 */
	private Flight FlightInfo2Flight(FlightInfo fi) {
		Flight f = new Flight();
		f.setAirportOperator("SWEDAVIA");
		f.setFlightId(fi.getFlightNr());
		f.setSchedule_time(fi.getTime());
		f.setTerminal(fi.getTerminal());
		f.setStatusRaw(fi.getNotes().trim());
		f = ParseFlightStatus(f);
		if (fi.isArriving()){
			f.setAirport(airportName2airportCode(fi.getDepartingAirport()));
			f.setArr_dep("A");
		}else{
			f.setAirport(airportName2airportCode(fi.getArrivingAirport()));
			f.setArr_dep("D");
		}
		return f;
	}

	/**
	 * Looks for the name followed by a space inside an airport's full name, searching airports
	 * before unsupportedAirports and taking the first hit. For example, "Kiruna" matches "Kiruna
	 * Airport" and gives "KRN", while "Stockholm" hits "Stockholm Arlanda inrikes" before Bromma
	 * and gives "ARN". An empty name, or one with no match, is returned unchanged.
	 */
	private String airportName2airportCode(String name) {
		if (name.isEmpty())
			return name;
		for (Airport a : airports) {
			if (a.getName().contains(name+" ")) {
				return a.getCode();
			}
		}
		for (Airport a : unsupportedAirports) {
			if (a.getName().contains(name+" ")) {
				return a.getCode();
			}
		}
		return name;
	}

	/**
	 * The status time comes from getTimeFromStatus on the raw text, independently of the
	 * classification. DELAYED and EARLY share "E", and NO_INFO, ON_TIME, STARTING and INFO_COMING
	 * leave the code empty. For example, a raw status containing "Landat" gives "A".
	 */
	private Flight ParseFlightStatus(Flight f) {
		FlightStatus fs = FlightStatus.identifyByKeyword(f.getStatusRaw());
		int status = fs.getStatus();
		String timeStatus = getTimeFromStatus(f.getStatusRaw());
		String fStatus = "";
		switch (status) {
			case FlightStatus.NO_INFO:break;
			case FlightStatus.DELAYED: case FlightStatus.EARLY:
				fStatus = "E";
				break;
			case FlightStatus.LANDED:
				fStatus = "A";
				break;
			case FlightStatus.CANCELLED:
				fStatus = "C";
				break;
			case FlightStatus.STARTED:
				fStatus = "D";
				break;
			case FlightStatus.BOARDING:
				fStatus = "B";
				break;
			case FlightStatus.ON_TIME:
				break;
			case FlightStatus.STARTING:
				break;
			case FlightStatus.INFO_COMING:
				break;
			case FlightStatus.GO_TO_GATE:
				fStatus = "G";
				break;
			case FlightStatus.GATE_CLOSED:
				fStatus = "S";
				break;
		}
		f.setStatus_code(fStatus);
		f.setStatus_time(timeStatus);
		return f;
	}
}
