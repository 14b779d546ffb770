package com.rentelix.android.flyplasslib.avinor.domain;

import android.util.Log;

/**
 * Equality and ordering both go by code alone.
 */
public class Airport implements Comparable<Airport> {

    public String code;

    public String name;

    public AirportOperator airportOperator;

    CoordinateConversion coordinateConversion;

    /** Name of the airport in the url of avinor.no */
    private String urlAirportName;

    /** Airport coordinates in degrees.minutesseconds format */
    private double lat;

    private double lon;

    private String taxiTelephone;

    private String weather;

    /**
     * Creates an airport with all fields set.
     *
     * @param code - IATA airport code
     * @param name - Short airport name
     * @param airOp - AirportOperator
     * @param lat - Latitude
     * @param lon - Longitude
     * @param taxiTelephone - Airport taxi phone
     * @param weather - Airport weather forecast
     */
    public Airport(String code, String name, AirportOperator airOp, double lat, double lon, String taxiTelephone, String weather, String urlService, String urlTransport, String urlShops) {
        setCode(code);
        setName(name);
        setAirportOperator(airOp);
        setLat(lat);
        setLon(lon);
        setTaxiTelephone(taxiTelephone);
        setWeather(weather);
        setUrlService(urlService);
        setUrlTransport(urlTransport);
        setUrlShops(urlShops);
    }

    /**
     * Creates an airport with all fields set.
     * @param code - IATA airport code
     * @param name - Short airport name
     * @param airOp - AirportOperator
     * @param lat - Latitude
     * @param lon - Longitude
     * @param taxiTelephone - Airport taxi phone
     * @param weather - Airport weather forecast
     * @param urlAirportName - Airportname used in Avinor's service URL
     */
    public Airport(String code, String name, AirportOperator airOp, double lat, double lon, String taxiTelephone, String weather, String urlAirportName) {
        setCode(code);
        setName(name);
        setAirportOperator(airOp);
        setLat(lat);
        setLon(lon);
        setTaxiTelephone(taxiTelephone);
        setWeather(weather);
        setUrlAirportName(urlAirportName);
    }

    public Airport() {

    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public AirportOperator getAirportOperator() {
        return airportOperator;
    }

    public void setAirportOperator(AirportOperator airportOperator) {
        this.airportOperator = airportOperator;
    }

    /**
     * Convert coordinate conversion stuff from avinor.
     *
     * @param latOrLon - decimal value of latitude / longitude
     * @return coordinates of an airport in decimal value
     */
    public double convertHourToDecimal(String latOrLon) {
        String lat = "";
        String min = "";
        String sec = "";
        int index = latOrLon.indexOf(".");
        lat = latOrLon.substring(0, index);
        // Pads the fraction to four digits, so "60.5" becomes "60.5000", which gives 60 + 50/60 =
        // 60.8333.
        if (latOrLon.substring(index + 1).length() == 1) {
            latOrLon = latOrLon + "000";
        } else if (latOrLon.substring(index + 1).length() == 2) {
            latOrLon = latOrLon + "00";
        } else if (latOrLon.substring(index + 1).length() == 3) {
            latOrLon = latOrLon + "0";
        }
        // Accepts one or two degree digits and three or four fraction digits, with tens digits 0-6
        // for minutes and seconds. Anything else throws IllegalArgumentException, which is raised
        // outside the try below.
        if (latOrLon.matches("(-)?[0-9]{0,1}[0-9].[0-6][0-9][0-6][0-9]?")) {
            min = latOrLon.substring(index + 1, index + 3);
            sec = latOrLon.substring(index + 3);
        } else {
            throw new IllegalArgumentException();
        }
        double decLat = 0;
        try {
            decLat = Double.parseDouble(lat);

            decLat += Double.parseDouble(min) / 60;

            if (!sec.equals("00")) {
                decLat += Double.parseDouble(sec) / 3600;
            }
        } catch (Exception e) {
            Log.e("Flyplass", e.getMessage(), e);
            // A parse failure returns -1 instead of throwing.
            return -1;
        }
        return decLat;
    }

    /**
     * Get latitude coordinate in decimal value.
     */
    public double getLat() {
        // The field keeps the raw degrees.MMSS value, and this conversion runs on every call.
        return convertHourToDecimal(Double.toString(lat));
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Get longitude coordinate in decimal value.
     */
    public double getLon() {
        return convertHourToDecimal(Double.toString(lon));
    }

    @Override
    public String toString() {

        return getName();
    }

    /**
     * Returns a copy holding only code and name.
     */
    public Airport copy() {
        // Every other field of the copy stays null or 0.
        Airport airport = new Airport();
        airport.code = this.code;
        airport.name = this.name;
        return airport;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Airport && ((Airport) o).code.equals(this.code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }

    @Override
    public int compareTo(Airport another) {
        if (another == null) {
            return 1;
        } else {
            // The arguments are reversed, so the order is descending by code. For example "BGO"
            // compared with "OSL" is positive, so a sort puts OSL before BGO.
            return another.code.compareTo(this.code);
        }
    }

    private String urlTransport;

    public void setUrlTransport(String urlTransport) {
        this.urlTransport = urlTransport;
    }

    public String getUrlTransport() {
        // For AVINOR airports other than OSL, the stored value is overwritten with the avinor.no
        // page for urlAirportName. The same rule applies in getUrlShops and getUrlService.
        if (airportOperator == AirportOperator.AVINOR && !getCode().equals("OSL")) {
            urlTransport = "http://www.avinor.no/flyplass/" + getUrlAirportName();
        }
        return urlTransport;
    }

    private String urlShops;

    public void setUrlShops(String urlShops) {
        this.urlShops = urlShops;
    }

    public String getUrlShops() {
        if (airportOperator == AirportOperator.AVINOR && !getCode().equals("OSL")) {
            urlShops = "http://www.avinor.no/flyplass/" + getUrlAirportName();
        }
        return urlShops;
    }

    private String urlService;

    public void setUrlService(String urlService) {
        this.urlService = urlService;
    }

    public String getUrlService() {
        if (airportOperator == AirportOperator.AVINOR && !getCode().equals("OSL")) {
            urlService = "http://www.avinor.no/flyplass/" + getUrlAirportName();
        }
        return urlService;
    }

    public void setUrlAirportName(String urlAirportName) {
        this.urlAirportName = urlAirportName;
    }

    public String getUrlAirportName() {
        return urlAirportName;
    }

    public void setTaxiTelephone(String taxiTelephone) {
        this.taxiTelephone = taxiTelephone;
    }

    public String getTaxiTelephone() {
        return taxiTelephone;
    }

    public String getWeather() {
        // weather holds only the place path, which is wrapped into the yr.no forecast URL here.
        return "http://m.yr.no/sted/" + weather + "/langtidsvarsel.html";
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getShortName() {
        return "";
    }
}
