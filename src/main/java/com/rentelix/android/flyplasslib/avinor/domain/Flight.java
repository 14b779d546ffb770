/*
 * Models one flight row mapped from XML by Simple XML annotations, with getters that turn the raw
 * strings into display text. Times stay as raw strings and are converted only on demand:
 * getScheduleTime and getStatusTime pass the string and airportOperator through string2time, which
 * parses RFC 3339 and shifts the hour to local time, and the short getters format the result as
 * hours and minutes. Status code and time come from private override fields when those are
 * non-empty, otherwise from the nested statusXML element. Ordering and equality both go through
 * uniqueId.
 */
package com.rentelix.android.flyplasslib.avinor.domain;

import android.text.format.Time;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Flight implements Comparable<Flight>, Serializable {
    /**
     * Values compared against airportOperator; only TORP changes parsing and hour shifting in
     * string2time, and every other value takes the default path.
     */
    public static final String SWEDAVIA = "SWEDAVIA";
    public static final String TORP = "TORP";
    public static final String RYGGE = "RYGGE";
    public static final String AVINOR = "AVINOR";

    /**
     * XML-mapped strings default to empty, so getters return an empty string rather than null when
     * an optional element is absent; the trimming setters, except setStatus_time, need a non-null
     * argument.
     */
    @Attribute(name = "uniqueID")
    public String uniqueId = "";
    @Element(name = "flight_id")
    public String flightId = "";
    @Element
    public String dom_int = "";
    @Element
    public String schedule_time = "";
    @Element
    public String arr_dep = "";
    @Element
    public String airport = "";
    @Element
    public String airline = "";
    @Element(required = false)
    public String via_airport = "";
    @Element(required = false)
    public String check_in = "";
    @Element(required = false)
    public String gate = "";
    @Element(name = "status", required = false)
    public FlightStatusXML statusXML;
    /**
     * Not XML-mapped; filled only through setters or copy, and when non-empty it takes precedence
     * over statusXML.
     */
    private String status_code = "";
    private String status_time = "";
    @Element(name = "belt", required = false)
    public String belt_number = "";
    @Element(required = false)
    public String delayed = "";
    @Element(required = false)
    public String airportOperator = "";
    /**
     * Left null when absent, unlike the other optional fields; getTerminal maps null to an empty
     * string.
     */
    @Element(required = false)
    public String terminal;

    /**
     * Not XML-mapped; getAirportToQuery picks one of these two by arr_dep.
     */
    public String departingAirport;
    public String arrivalAirport;

    public String getShortScheduleTime() {
        return time2short(getScheduleTime());
    }

    public String getShortStatusTime() {
        return time2short(getStatusTime());
    }

    /**
     * Falls back to the unparsed schedule_time when parsing or formatting throws, for example on a
     * TORP string shorter than 16 characters or text that parse3339 rejects.
     */
    public String tryGetShortScheduleTime() {
        try {
            return getShortScheduleTime();
        } catch (Exception e) {
        }

        return schedule_time;
    }

    /**
     * Same fallback, but it returns the status_time field itself, which is empty when the time
     * only exists in statusXML.
     */
    public String tryGetShortStatusTime() {
        try {
            return getShortStatusTime();
        } catch (Exception e) {
        }

        return status_time;
    }

    /**
     * Produces 24-hour hours and minutes such as 07:45; null input or a formatting error yields an
     * empty string.
     */
    public String time2short(Time time) {
        if(time == null) return "";

        try {
            return time.format("%H:%M");
        } catch (Exception e) {
            System.out.println(e.getLocalizedMessage());
            return "";
        }
    }

    /**
     * Returns null for null or empty input; operator must be non-null because equals is called on
     * it. parse3339 may throw on malformed text, which the try getters catch.
     */
    public static Time string2time(String s, String operator) {
        if (s == null || s.equals(""))
            return null;

        Time time = new Time();

        // Torp times get seconds and milliseconds inserted after the minutes before parsing
        if (operator.equals(TORP)) {
            // A value shaped yyyy-MM-ddTHH:mm plus a zone suffix has its minutes end at index 16,
            // so yyyy-MM-ddTHH:mmZ becomes yyyy-MM-ddTHH:mm:00.000Z.
            s = s.substring(0, 16) + ":00.000" + s.substring(16);
        }

        time.parse3339(s);

        if (operator.equals(TORP)) {
            return UTC2LocalTimeTorp(time);
        }

        return UTC2LocalTime(time);
    }

    /**
     * Adds two hours when the device clock is currently in daylight saving time and one otherwise,
     * judged from the present moment rather than the flight's own date, and mutates the passed
     * Time. normalize(true) carries overflow, so 23:30 plus two becomes 01:30 the next day.
     */
    public static Time UTC2LocalTime(Time time) {
        Time now = new Time();
        now.setToNow();

        if (now.isDst > 0) {
            time.hour += 2;
        } else {
            time.hour += 1;
        }
        time.normalize(true);

        return time;
    }

    /**
     * Adds one hour in both branches, so the TORP path does not vary with daylight saving;
     * normalize rolls past midnight as above.
     */
    public static Time UTC2LocalTimeTorp(Time time) {
        Time now = new Time();
        now.setToNow();

        if (now.isDst > 0) {
            time.hour += 1;
        } else {
            time.hour += 1;
        }
        time.normalize(true);

        return time;
    }

    public Time getScheduleTime() {
        return string2time(schedule_time, airportOperator);
    }

    /**
     * Reads the status time as getStatus_time gives it, so a status_time override wins over
     * statusXML.time.
     */
    public Time getStatusTime() {
        return string2time(getStatus_time(), airportOperator);
    }

    public void setFlightId(String s) {
        flightId = s.trim();
    }

    public String getFlightId() {
        return flightId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String s) {
        uniqueId = s.trim();
    }

    public String getDom_int() {
        return dom_int;
    }

    public void setDom_int(String s) {
        dom_int = s.trim();
    }

    public String getSchedule_time() {
        return schedule_time;
    }

    public void setSchedule_time(String s) {
        schedule_time = s.trim();
    }

    public String getArr_dep() {
        return arr_dep;
    }

    public void setArr_dep(String s) {
        arr_dep = s.trim();
    }

    public String getAirport() {
        return airport;
    }

    public void setAirport(String s) {
        airport = s.trim();
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String s) {
        airline = s.trim();
    }

    public String getVia_airport() {
        return via_airport;
    }

    /**
     * The prefix is added only to non-empty values; empty or null is returned unchanged, and the
     * gate and check-in variants follow the same rule.
     */
    public String getVia_airportFull() {
        String s = getVia_airport();

        if (s != null && s.length() > 0)
            s = "Via flyplass " + s;

        return s;
    }

    public void setVia_airport(String s) {
        via_airport = s.trim();
    }

    public String getCheck_in() {
        return check_in;
    }

    public String getCheck_inFull() {
        String s = getCheck_in();

        if (s != null && s.length() > 0)
            s = "Innsjekkingsskranke " + s;

        return s;
    }

    public void setCheck_in(String s) {
        check_in = s.trim();
    }

    public String getGate() {
        return gate;
    }

    public String getGateFull() {
        String s = getGate();

        if (s != null && s.length() > 0)
            s = "Gate " + s;

        return s;
    }

    public void setGate(String s) {
        gate = s.trim();
    }

    /**
     * A non-empty override wins, then statusXML.code; with neither, the result is an empty string.
     */
    public String getStatus_code() {
        if (status_code != null && !status_code.equals(""))
            return status_code;

        if (statusXML == null)
            return "";

        return statusXML.code;
    }

    public void setStatus_code(String s) {
        status_code = s.trim();
    }

    /**
     * Same precedence for the time: override, then statusXML.time, then the override field itself,
     * which is empty at that point.
     */
    public String getStatus_time() {
        if(status_time != null && !status_time.equals(""))
            return status_time;

        if (statusXML != null && statusXML.time != null)
            return statusXML.time;

        return status_time;
    }

    public void setStatus_time(String s) {
        if (s == null)
            s = "";

        status_time = s.trim();
    }

    /**
     * getBelt_number never returns null, so the comparison cannot throw; an empty number stays
     * empty without the prefix.
     */
    public String getBelt_numberFull() {
        String s = getBelt_number();

        if (!s.equals("")) {
            s = "Bagasjebånd " + s;
        }

        return s;
    }

    public String getBelt_number() {
        if (belt_number == null)
            return "";

        return belt_number;
    }

    public void setBelt_number(String s) {
        belt_number = s.trim();
    }

    public String getDelayed() {
        return delayed;
    }

    public void setDelayed(String delayed) {
        this.delayed = delayed;
    }

    public String getAirportOperator() {
        return airportOperator;
    }

    public void setAirportOperator(String airportOperator) {
        this.airportOperator = airportOperator;
    }

    /**
     * True when the effective status code, from the override or statusXML, is D, A or C.
     */
    public boolean isTerminated() {
        return getStatus_code().equals("D") || getStatus_code().equals("A") || getStatus_code().equals("C");
    }

    /**
     * Any arr_dep other than A, including an empty one, selects departingAirport; either field may
     * be null.
     */
    public String getAirportToQuery() {
        if (getArr_dep().equals("A")) {
            return arrivalAirport;
        } else {
            return departingAirport;
        }
    }

    public String getTerminal() {
        if(terminal == null) {
            return "";
        }

        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getDepartingAirport() {
        return departingAirport;
    }

    public void setDepartingAirport(String departingAirport) {
        this.departingAirport = departingAirport;
    }

    public String getArrivalAirport() {
        return arrivalAirport;
    }

    public void setArrivalAirport(String arrivalAirport) {
        this.arrivalAirport = arrivalAirport;
    }

    @Override
    public String toString() {
        return uniqueId;
    }

    /**
     * Field-by-field shallow copy including the private overrides and statusRaw; statusXML is
     * shared between original and copy, not cloned.
     */
    public Flight copy() {
        Flight f = new Flight();
        f.uniqueId = this.uniqueId;
        f.flightId = this.flightId;
        f.dom_int = this.dom_int;
        f.schedule_time = this.schedule_time;
        f.arr_dep = this.arr_dep;
        f.airport = this.airport;
        f.airline = this.airline;
        f.via_airport = this.via_airport;
        f.check_in = this.check_in;
        f.gate = this.gate;
        f.status_code = this.status_code;
        f.status_time = this.status_time;
        f.statusXML = this.statusXML;
        f.statusRaw = this.statusRaw;
        f.belt_number = this.belt_number;
        f.delayed = this.delayed;
        f.airportOperator = this.airportOperator;
        f.terminal = this.terminal;
        f.departingAirport = this.departingAirport;
        f.arrivalAirport = this.arrivalAirport;


        return f;
    }

    /**
     * Compares the other object against this flight's uniqueId string, using the other object's
     * own equals.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o.equals(this.toString());
    }

    @Override
    public int compareTo(Flight flight) {
        if (flight == null) {
            return 1;
        }

        return flight.uniqueId.compareTo(uniqueId);
    }

    private static final long serialVersionUID = 4895765736868118059L;
    /**
     * Not XML-mapped; carried through copy and exposed only by its getter and setter.
     */
    private String statusRaw = "";

    public String getStatusRaw() {
        return statusRaw;
    }

    public void setStatusRaw(String statusRaw) {
        this.statusRaw = statusRaw;
    }
}
