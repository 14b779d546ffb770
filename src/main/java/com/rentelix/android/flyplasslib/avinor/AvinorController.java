package com.rentelix.android.flyplasslib.avinor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

import com.rentelix.android.flyplasslib.Avinor;
import com.rentelix.android.flyplasslib.avinor.domain.Airline;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;
import com.rentelix.android.flyplasslib.avinor.domain.AirportOperator;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;
import com.rentelix.android.flyplasslib.avinor.domain.FlightStatus;
import com.rentelix.android.flyplasslib.avinor.domain.Tools;
import com.rentelix.android.flyplasslib.handlers.AndroidSaxFeedParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Primary controller of the Avinor/Rygge flight data.
 *
 */
public class AvinorController extends BaseController {

    public static final String FLYPLASS_PRO_MARKET_URL = "market://details?id=com.olanordmann.flyplass.pro";
    public static final String OTHER_APPS_MARKET_URL = "market://search?q=pub:\"Ola Nordmann\"";

    /**
     * Feed status texts are matched with contains, not equals. The Torp texts with trailing spaces
     * only match when followed by more text.
     */
    static final String RYGGE_ARRIVED = "Ankommet";
    static final String RYGGE_ARRIVAL_NEW_TIME = "Forventet";
    static final String RYGGE_CANCELLED = "Innstilt";
    static final String RYGGE_DEPARTED = "Avreist";
    static final String RYGGE_DEPARTURE_NEW_TIME = "Forventet";
    static final String TORP_ARRIVED = "Landet ";
    static final String TORP_ARRIVAL_NEW_TIME = "Beregnet ankomst ";
    static final String TORP_ARRIVAL_ON_SCHEDULE = "Beregnet ankomst p\u00e5 rutetid";
    static final String TORP_CANCELLED = "Innstilt";
    static final String TORP_DEPARTED = "Flyet gikk";
    static final String TORP_DEPARTURE_NEW_TIME = "Beregnet avgang ";
    static final String TORP_DEPARTURE_ON_SCHEDULE = "Beregnet avgang p\u00e5 rutetid";
    /**
     * getFreshFlights always passes this constant as the last-update time, whatever is stored
     * elsewhere.
     */
    static final String lastUpdate = "2011-01-08T00:00:01";

    /**
     * Constructor.
     *
     * @param f the Flyplass instance.
     */
    public AvinorController(Avinor f) {
        // The first controller builds the list and stores it on f. Later controllers built with
        // the same f take the list from there instead of rebuilding it.
        if (f.hasAirports()) {
            airports = f.getAirports();
            Log.d("Flyplass", "Got airports from cache!");
        } else {
            airports = CreateAirports();
            f.setAirports(airports);
            Log.d("Flyplass", "Created airports!");
        }
    }

    public String GetAirportName(String airportCode) {
        String ret = "";
        Airport airport = GetAirport(airportCode);
        if (airport != null)
            ret = airport.getName();
        return ret;
    }

    /**
     * Returns the code itself when no name is known. Callers detect a miss by testing whether the
     * result equals the code.
     */
    public String TryGetAirportName(String airportCode) {
        String ret = GetAirportName(airportCode);
        // FMM is not in the airport list.
        if (airportCode.equals("FMM"))
            ret = "Memmingen";
        if (ret != "")
            return ret;
        else
            return airportCode;
    }

    /**
     * Returns the first airport whose name contains the text, ignoring case, so list order decides
     * between several matches. An empty text matches the first airport. A null text throws.
     */
    public Airport GetAirportFromName(String name) {
        for (Airport a : airports) {
            if (a.getName().toLowerCase().contains(name.toLowerCase()))
                return a;
        }
        return null;
    }

    /**
     * Picks the airport whose cleaned name scores highest with Tools.getEqualness. On a tie the
     * first one in list order wins, because the comparison is strict. The result is null only when
     * the list is empty.
     */
    public Airport GetClosestAirportFromName(String name) {
        Airport ret = null;
        double closest = -1;
        for (Airport a : airports) {
            // The cleaning turns "Bergen lufthavn, Flesland" into "Bergen , Flesland", then into
            // "Bergen  Flesland", and finally into "Bergen Flesland".
            String aName = a.getName().replace("lufthavn", "").replace(",", "").replace("   ", " ").replace("  ", " ");
            double d = Tools.getEqualness(name, aName);
            // The -1 sentinel makes the first airport the baseline whatever its score.
            if (closest == -1 || d > closest) {
                closest = d;
                ret = a;
            }

        }
        return ret;
    }

    /**
     * Always returns a new Airport, not one from the airports list. Only the name and code are
     * set.
     */
    public Airport GetAirportFromRyggeName(String name) {
        String code = Tools.GetAirportFromRyggeName(name);
        Airport a = new Airport();
        a.setName(name);
        a.setCode(code);
        return a;
    }

    /**
     * Create all the airports.
     *
     * @return list of all airports.
     */
    public ArrayList<Airport> CreateAirports() {
        // Entry order matters because GetAirportFromName returns the first match. RYG, OSL and TRF
        // pass three URL strings where the other entries pass a single lowercase string. RYG and
        // TRF are the only entries not marked AVINOR.
        ArrayList<Airport> airports = new ArrayList<>();
        airports.add(new Airport("ALF", "Alta lufthavn", AirportOperator.AVINOR, 69.5834, 23.2218, "+47 78 43 53 53", "Norge/Finnmark/Alta/Alta_lufthavn", "alta"));
        airports.add(new Airport("ANX", "And\u00f8ya lufthavn, Andenes", AirportOperator.AVINOR, 69.1851, 16.0809, "+47 76 14 12 00", "Norge/Nordland/And\u00f8y/And\u00f8ya_lufthavn,_Andenes", "andoya"));
        airports.add(new Airport("BDU", "Bardufoss lufthavn", AirportOperator.AVINOR, 69.0321, 18.3225, "+47 77 83 17 00", "Norge/Troms/M\u00e5lselv/Bardufoss_lufthavn", "bardufoss"));
        airports.add(new Airport("BGO", "Bergen lufthavn, Flesland", AirportOperator.AVINOR, 60.1737, 5.1305, "+47 07000", "Norge/Hordaland/Bergen/Bergen_lufthavn,_Flesland", "bergen"));
        airports.add(new Airport("BVG", "Berlev\u00e5g lufthavn", AirportOperator.AVINOR, 70.5217, 29.0203, "+47 94 22 26 70", "Norge/Finnmark/Berlev\u00e5g/Berlev\u00e5g_lufthavn", "berlevag"));
        airports.add(new Airport("BOO", "Bod\u00f8 lufthavn", AirportOperator.AVINOR, 67.1609, 14.2155, "+47 07550", "Norge/Nordland/Bod\u00f8/Bod\u00f8_lufthavn", "bodo"));
        airports.add(new Airport("BNN", "Br\u00f8nn\u00f8ysund lufthavn, Br\u00f8nn\u00f8y", AirportOperator.AVINOR, 65.2740, 12.1203, "+47 07550", "Norge/Nordland/Br\u00f8nn\u00f8y/Br\u00f8nn\u00f8ysund_lufthavn,_Br\u00f8nn\u00f8y", "bronnoysund"));
        airports.add(new Airport("BJF", "B\u00e5tsfjord lufthavn", AirportOperator.AVINOR, 70.3601, 29.4133, "+47 78 98 34 80", "Norge/Finnmark/B\u00e5tsfjord/B\u00e5tsfjord_lufthavn", "batsfjord"));
        airports.add(new Airport("VDB", "Fagernes lufthavn, Leirin", AirportOperator.AVINOR, 61.0056, 9.1717, "+47 61361800", "Norge/Oppland/Nord-Aurdal/Fagernes_lufthavn,_Leirin", "fagernes"));
        airports.add(new Airport("FRO", "Flor\u00f8 lufthavn", AirportOperator.AVINOR, 61.3501, 5.0129, "+47 57 74 10 15", "Norge/Sogn_og_Fjordane/Flora/Flor\u00f8_lufthamn", "floro"));
        airports.add(new Airport("FDE", "F\u00f8rde lufthavn, Bringeland", AirportOperator.AVINOR, 61.2328, 5.4525, "+47 57 82 14 25", "Norge/Sogn_og_Fjordane/Gaular/F\u00f8rde_lufthamn,_Bringeland", "forde"));
        airports.add(new Airport("HFT", "Hammerfest lufthavn", AirportOperator.AVINOR, 70.4047, 23.4007, "+47 78 41 12 34", "Norge/Finnmark/Hammerfest/Hammerfest_lufthavn", "hammerfest"));
        airports.add(new Airport("EVE", "Harstad/Narvik lufthavn, Evenes", AirportOperator.AVINOR, 68.2920, 16.4042, "+47 906 84 224", "Norge/Nordland/Evenes/Harstad\u00a4002fNarvik_lufthavn,_Evenes", "harstad"));
        airports.add(new Airport("HAA", "Hasvik lufthavn", AirportOperator.AVINOR, 70.2912, 22.0823, "+47 906 25 025", "Norge/Finnmark/Hasvik/Hasvik_lufthavn", "hasvik"));
        airports.add(new Airport("HAU", "Haugesund lufthavn, Karm\u00f8y", AirportOperator.AVINOR, 59.2042, 5.1230, "+47 52808080", "Norge/Rogaland/Karm\u00f8y/Haugesund_lufthavn,_Karm\u00f8y", "haugesund"));
        airports.add(new Airport("HVG", "Honningsv\u00e5g lufthavn, Valan", AirportOperator.AVINOR, 71.0035, 25.5901, "+47 78 47 22 34", "Norge/Finnmark/Nordkapp/Honningsv\u00e5g_lufthavn,_Valan", "honningsvag"));
        airports.add(new Airport("KKN", "Kirkenes lufthavn, H\u00f8ybuktmoen", AirportOperator.AVINOR, 69.4330, 29.5316, "+47 78 99 13 97", "Norge/Finnmark/S\u00f8r-Varanger/Kirkenes_lufthavn,_H\u00f8ybuktmoen", "kirkenes"));
        airports.add(new Airport("KRS", "Kristiansand lufthavn, Kjevik", AirportOperator.AVINOR, 58.1214, 8.0506, "+47 38 02 80 00", "Norge/Vest-Agder/Kristiansand/Kristiansand_lufthavn,_Kjevik", "kristiansand"));
        airports.add(new Airport("KSU", "Kristiansund lufthavn, Kvernberget", AirportOperator.AVINOR, 63.0643, 7.4934, "+47 71 67 22 22", "Norge/M\u00f8re_og_Romsdal/Kristiansund/Kristiansund_lufthavn,_Kvernberget", "kristiansund"));
        airports.add(new Airport("LKL", "Lakselv lufthavn, Banak", AirportOperator.AVINOR, 70.0400, 24.5826, "+47 78 46 12 56", "Norge/Finnmark/Porsanger/Lakselv_lufthavn,_Banak", "lakselv"));
        airports.add(new Airport("LKN", "Leknes lufthavn", AirportOperator.AVINOR, 68.0909, 13.3634, "+47 76082911", "Norge/Nordland/Vestv\u00e5g\u00f8y/Leknes_lufthavn", "leknes"));
        airports.add(new Airport("MEH", "Mehamn lufthavn", AirportOperator.AVINOR, 71.0147, 27.4936, "+47 99 49 75 40", "Norge/Finnmark/Gamvik/Mehamn_lufthavn~558655", "mehamn"));
        airports.add(new Airport("MQN", "Mo i Rana lufthavn, R\u00f8ssvoll", AirportOperator.AVINOR, 66.2150, 14.1805, "+47 07550", "Norge/Nordland/Rana/Mo_i_Rana_lufthavn,_R\u00f8ssvoll", "moirana"));
        airports.add(new Airport("MOL", "Molde lufthavn, \u00c5r\u00f8", AirportOperator.AVINOR, 62.4441, 7.1545, "+47 712 52 811", "Norge/M\u00f8re_og_Romsdal/Molde/Molde_lufthavn,_\u00c5r\u00f8", "molde"));
        airports.add(new Airport("MJF", "Mosj\u00f8en lufthavn, Kj\u00e6rstad", AirportOperator.AVINOR, 65.4701, 13.1255, "+47 07550", "Norge/Nordland/Vefsn/Mosj\u00f8en_lufthavn,_Kj\u00e6rstad", "mosjoen"));
        airports.add(new Airport("RYG", "Moss lufthavn, Rygge", AirportOperator.RYGGE, 59.2244, 10.4708, "+47 06950", "Norge/\u00d8stfold/R\u00e5de/Moss_lufthavn,_Rygge", "http://www.ryg.no/hovedside/shopping-mat-og-service", "http://www.ryg.no/hovedside/til-og-fra", "http://www.ryg.no/hovedside/shopping-mat-og-service"));
        airports.add(new Airport("OSY", "Namsos lufthavn", AirportOperator.AVINOR, 64.2820, 11.3443, "+47 74 27 28 28", "Norge/Nord-Tr\u00f8ndelag/Namsos/Namsos_lufthavn", "namsos"));
        airports.add(new Airport("NVK", "Narvik lufthavn, Framnes", AirportOperator.AVINOR, 68.2613, 17.2312, "+47 07550", "Norge/Nordland/Narvik/Narvik_lufthavn,_Framnes", "narvik"));
        airports.add(new Airport("NTB", "Notodden lufthavn", AirportOperator.AVINOR, 59.3356, 9.1244, "+47 35 01 13 49", "Norge/Telemark/Notodden/Notodden_flyplass,_Tuven", ""));
        airports.add(new Airport("OSL", "Oslo lufthavn, Gardermoen", AirportOperator.AVINOR, 60.1208, 11.0503, "+47 08000", "Norge/Akershus/Ullensaker/Oslo_lufthavn,_Gardermoen", "http://www.osl.no/osl/servicetilbud", "http://www.osl.no/osl/transportogparkering", "http://www.osl.no/osl/butikkerogservering"));
        airports.add(new Airport("RRS", "R\u00f8ros lufthavn", AirportOperator.AVINOR, 62.3444, 11.2042, "+47 72 41 12 58", "Norge/S\u00f8r-Tr\u00f8ndelag/R\u00f8ros/R\u00f8ros_lufthavn", "roros"));
        airports.add(new Airport("RVK", "R\u00f8rvik lufthavn, Ryum", AirportOperator.AVINOR, 64.5018, 11.0846, "+47 74 39 13 00", "Norge/Nord-Tr\u00f8ndelag/Vikna/R\u00f8rvik_lufthavn,_Ryum", "rorvik"));
        airports.add(new Airport("RET", "R\u00f8st lufthavn", AirportOperator.AVINOR, 67.1340, 12.0612, "+47 930 37 300", "Norge/Nordland/R\u00f8st/R\u00f8st_lufthavn", "rost"));
        airports.add(new Airport("SDN", "Sandane lufthavn, Anda", AirportOperator.AVINOR, 61.4948, 6.0621, "+47 948 55 555", "Norge/Sogn_og_Fjordane/Gloppen/Sandane_lufthamn,_Anda", "sandane"));
        airports.add(new Airport("TRF", "Sandefjord lufthavn, Torp", AirportOperator.TORP, 59.1112, 10.1531, "+47 33 42 02 00", "Norge/Vestfold/Sandefjord/Sandefjord_lufthavn,_Torp", "http://torp.no", "http://torp.no", "http://torp.no"));
        airports.add(new Airport("SSJ", "Sandnessj\u00f8en lufthavn, Stokka", AirportOperator.AVINOR, 65.5735, 12.2820, "+47 75040212", "Norge/Nordland/Alstahaug/Sandnessj\u00f8en_lufthavn,_Stokka", "sandnessjoen"));
        airports.add(new Airport("SKE", "Skien lufthavn, Geiteryggen", AirportOperator.AVINOR, 59.1106, 9.3402, "+47 05210", "Norge/Telemark/Skien/Skien", ""));
        airports.add(new Airport("SOG", "Sogndal lufthavn, Hauk\u00e5sen", AirportOperator.AVINOR, 61.0922, 7.0816, "+47 57 67 10 00", "Norge/Sogn_og_Fjordane/Sogndal/Sogndal_lufthamn,_Hauk\u00e5sen", "sogndal"));
        airports.add(new Airport("SVG", "Stavanger lufthavn, Sola", AirportOperator.AVINOR, 58.5236, 5.3816, "+47 51909090", "Norge/Rogaland/Sola/Stavanger_lufthavn,_Sola", "stavanger"));
        airports.add(new Airport("SKN", "Stokmarknes lufthavn, Skagen", AirportOperator.AVINOR, 68.3451, 15.0134, "+47 76 15 66 00", "Norge/Nordland/Hadsel/Stokmarknes_lufthavn,_Skagen", "stokmarknes"));
        airports.add(new Airport("SRP", "Stord lufthavn, S\u00f8rstokken", AirportOperator.AVINOR, 59.4734, 5.2023, "+47 07000", "Norge/Hordaland/Stord/Stord", ""));
        airports.add(new Airport("LYR", "Svalbard lufthavn, Longyear", AirportOperator.AVINOR, 78.1446, 15.2756, "+47 79 02 13 75", "Norge/Svalbard/Svalbard_lufthavn", "svalbard"));
        airports.add(new Airport("SVJ", "Svolv\u00e6r lufthavn, Helle", AirportOperator.AVINOR, 68.1436, 14.4009, "+47 76 07 06 00", "Norge/Nordland/V\u00e5gan/Svolv\u00e6r_lufthavn,_Helle", "svolvar"));
        airports.add(new Airport("SOJ", "S\u00f8rkjosen lufthavn", AirportOperator.AVINOR, 69.4712, 20.5735, "+47 77765351", "Norge/Troms/Nordreisa/S\u00f8rkjosen_lufthavn", "sorkjosen"));
        airports.add(new Airport("TOS", "Troms\u00f8 lufthavn, Langnes", AirportOperator.AVINOR, 69.4053, 18.5504, "+47 03011", "Norge/Troms/Troms\u00f8/Troms\u00f8_lufthavn,_Langnes", "tromso"));
        airports.add(new Airport("TRD", "Trondheim lufthavn, V\u00e6rnes", AirportOperator.AVINOR, 63.2727, 10.5527, "+47 74 83 75 00", "Norge/Nord-Tr\u00f8ndelag/Stj\u00f8rdal/Trondheim_lufthavn,_V\u00e6rnes", "trondheim"));
        airports.add(new Airport("VDS", "Vads\u00f8 lufthavn", AirportOperator.AVINOR, 70.0355, 29.5041, "+47 78 95 15 24", "Norge/Finnmark/Vads\u00f8/Vads\u00f8_lufthavn", "vadso"));
        airports.add(new Airport("VAW", "Vard\u00f8 lufthavn, Svartnes", AirportOperator.AVINOR, 70.2119, 31.0242, "+47 78 98 73 71", "Norge/Finnmark/Vard\u00f8/Vard\u00f8_lufthavn,_Svartnes", "vardo"));
        airports.add(new Airport("VRY", "V\u00e6r\u00f8y helikopterhavn", AirportOperator.AVINOR, 67.4120, 12.4041, "+47 99 41 41 98", "Norge/Nordland/V\u00e6r\u00f8y/V\u00e6r\u00f8y_helikopterhavn,_Tabbisodden", "varoy"));
        airports.add(new Airport("OLA", "\u00d8rland lufthavn", AirportOperator.AVINOR, 63.4157, 9.3614, "+47 72 52 48 10", "Norge/S\u00f8r-Tr\u00f8ndelag/\u00d8rland/\u00d8rland_hovedflystasjon", ""));
        airports.add(new Airport("HOV", "\u00d8rsta/Volda lufthavn, Hovden", AirportOperator.AVINOR, 62.1048, 6.0427, "+47 70 07 89 00", "Norge/M\u00f8re_og_Romsdal/\u00d8rsta/\u00d8rsta-Volda_lufthamn,_Hovden", "orstavolda"));
        airports.add(new Airport("AES", "\u00c5lesund lufthavn", AirportOperator.AVINOR, 62.3345, 6.0711, "+47 70 10 30 00", "Norge/M\u00f8re_og_Romsdal/Giske/\u00c5lesund_lufthavn,_Vigra", "alesund"));
        return airports;
    }

    /**
     * Get a web page as a single String.
     *
     * @param url the URL to fetch.
     * @return the requested web page, or null when the fetch fails.
     */
    public String getWeb(String url) {
        // Each byte read becomes one char, so only single-byte characters come through unchanged.
        StringBuffer sb = new StringBuffer();
        try (InputStream is = new URL(url).openStream()) {
            int ch = 0;
            while ((ch = is.read()) != -1)
                sb.append((char) ch);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return null;
        }
        return sb.toString();
    }

    /**
     * Convert a List of Airports to an array of display Strings.
     *
     * @param airports the List to process.
     * @return the array of display Strings.
     */
    public String[] Airports2Array(List<Airport> airports) {
        int size = airports.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            Airport a = airports.get(i);
            // Gives, for example, "Bergen lufthavn, Flesland (BGO)".
            ret[i] = (a.getName() + " (" + a.getCode() + ")");
        }
        return ret;
    }

    /**
     * Convert a List of Airlines to an array of display Strings.
     *
     * @param airlines the List to process.
     * @return the array of display Strings.
     */
    public String[] Airlines2Array(List<Airline> airlines) {
        int size = airlines.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            Airline a = airlines.get(i);
            // Gives "(code) name", with the code before the name, unlike the airport format.
            ret[i] = "(" + a.getCode() + ") " + a.getName();
        }
        return ret;
    }

    /**
     * Convert a List of FlightStatuses to an array of display Strings.
     *
     * @param flightStatuses the List to process.
     * @return the array of display Strings.
     */
    public String[] FlightStatus2Array(List<FlightStatus> flightStatuses) {
        int size = flightStatuses.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            FlightStatus f = flightStatuses.get(i);
            ret[i] = "(" + f.getCode() + ") " + f.getStatusTextEn() + " / " + f.getStatusTextNo();
        }
        return ret;
    }

    /**
     * Convert a List of Flights to an array of display Strings.
     *
     * @param flights the List to process.
     * @return the array of display Strings.
     */
    public String[] Flights2Array(List<Flight> flights) {
        // Each entry has two lines: flight id, airport and scheduled HH:MM, then gate, status text
        // and status HH:MM. Gate, status code and status time must be non-null, because length()
        // is called on them.
        int size = flights.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            Flight f = flights.get(i);
            Time sT = f.getScheduleTime();
            int gateSize = f.getGate().length();

            String gate = "";

            if (gateSize > 0)
                gate = "Gate " + f.getGate();
            else
                gate = "";

            String status_code = f.getStatus_code();
            // An empty status code gives an empty status part. A non-empty one is turned into
            // display text by GetStatus.
            if (status_code.length() > 0)
                status_code = GetStatus(f.getStatus_code());
            else
                status_code = "";

            String status_time = "";
            // The status time is formatted only when the raw status_time text is non-empty,
            // because an empty text leaves nothing to format.
            if (f.getStatus_time().length() > 0)
                status_time = f.getStatusTime().format("%H:%M");

            ret[i] = f.getFlightId() + " \t\t\t" + f.getAirport() + "\t\t\t" + sT.format("%H:%M") + "\n" +
                    gate + "  \t\t" + status_code + " \t\t" + status_time;
        }
        return ret;
    }

    /**
     * Same format as Flights2Array, but with no gate on the second line.
     */
    public String[] ArrivedFlights2Array(List<Flight> flights) {
        int size = flights.size();
        String[] ret = new String[size];
        for (int i = 0; i < size; i++) {
            Flight f = flights.get(i);
            Time sT = f.getScheduleTime();

            String status_code = f.getStatus_code();
            if (status_code.length() > 0)
                status_code = GetStatus(f.getStatus_code());
            else
                status_code = "";

            String status_time = "";
            if (f.getStatus_time().length() > 0)
                status_time = f.getStatusTime().format("%H:%M");

            ret[i] = f.getFlightId() + " \t\t\t" + f.getAirport() + "\t\t\t" + sT.format("%H:%M") + "\n"
                    + status_code + " \t\t" + status_time;
        }
        return ret;
    }

    /**
     * Get flights from Avinor, or from Rygge for the RYG airport, and parse them.
     *
     * @param arrTime  the first time span, in hours, passed on to the query.
     * @param depTime  the second time span, in hours, passed on to the query.
     * @param airport  the airport code.
     * @param arr_dep  arrival or departure.
     * @param last_upd last time flights were updated.
     * @return a List of flights.
     */
    public List<Flight> GetFlights(int arrTime, int depTime, String airport, String arr_dep, String last_upd) {
        // RYG is read from its own airport feed. Every other code goes through XmlController and
        // then the six-hour filter. Any exception gives an empty list, so the result is never
        // null.
        List<Flight> cleanedFlights;
        try {
            if (airport.equals("RYG")) {
                AndroidSaxFeedParser parser = new AndroidSaxFeedParser("http://www.ryg.no/files/ryg.no/flytider/default.aspx");
                List<Flight> flights = parser.parseFlightsRygge(arr_dep);
                cleanedFlights = ParseFlightDataRygge(flights, arr_dep);
            } else {
                List<Flight> flights = new XmlController().parseFlights(airport, arr_dep, arrTime, depTime);
                cleanedFlights = CleanFlights(flights, 0);
            }
        } catch (Exception e) {
            cleanedFlights = new ArrayList<>();
            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.e("Flyplass", String.valueOf(e.getLocalizedMessage()));
        }
        return cleanedFlights;
    }

    /**
     * Every input flight is kept, in the same order, and changed in place. The Rygge feed's
     * airport name is replaced by a code.
     */
    private List<Flight> ParseFlightDataRygge(List<Flight> flights, String arrDep) {
        List<Flight> ret = new ArrayList<>();
        for (Flight f : flights) {
            Airport airport = GetAirportFromRyggeName(f.getAirport());
            if (airport.getCode().isEmpty())
                airport = GetClosestAirportFromName(f.getAirport());
            // If setting the code fails, the flight keeps the feed's original airport text and
            // still goes on to status parsing.
            try {
                f.setAirport(airport.getCode());
                f.setArr_dep(arrDep);
            } catch (Exception ex) {
            }
            ret.add(ParseFlightStatusRygge(f));
        }
        return ret;
    }

    /**
     * On entry status_code holds the feed's free text. On return it holds "C", "E", "A", "D" or
     * "". Text matching none of the constants clears both the code and the time.
     */
    private Flight ParseFlightStatusRygge(Flight f) {
        String textStatus = f.getStatus_code();
        String status_code = "", status_time = "";
        if (textStatus.contains(RYGGE_CANCELLED)) {
            status_code = "C";
        } else {
            // RYGGE_DEPARTURE_NEW_TIME and RYGGE_ARRIVAL_NEW_TIME hold the same text, so this
            // branch catches new-time texts for both arrivals and departures.
            if (textStatus.contains(RYGGE_DEPARTURE_NEW_TIME)) {
                status_time = AssignStatusTimeRygge(f, textStatus);
                status_code = "E";
            } else if (!textStatus.contains(RYGGE_ARRIVAL_NEW_TIME)) {
                if (textStatus.contains(RYGGE_ARRIVED)) {
                    status_time = AssignStatusTimeRygge(f, textStatus);
                    status_code = "A";
                } else if (textStatus.contains(RYGGE_DEPARTED)) {
                    status_time = AssignStatusTimeRygge(f, textStatus);
                    status_code = "D";
                }
            } else if (textStatus.contains(RYGGE_ARRIVAL_NEW_TIME)) {
                status_time = AssignStatusTimeRygge(f, textStatus);
                status_code = "E";
            }
        }
        f.setStatus_code(status_code);
        f.setStatus_time(status_time);
        return f;
    }

    /**
     * Only the first half of the list is kept, rounding down: 10 flights keep 5 and 7 keep 3. A
     * list of 0 or 1 flight returns an empty list. subList is a view, so the flights changed below
     * are the caller's own objects.
     */
    private List<Flight> ParseFlightDataTorp(List<Flight> flights, String arrDep) {
        List<Flight> ret = new ArrayList<>();
        if (flights.size() > 1)
            ret = flights.subList(0, (flights.size() / 2));

        for (Flight f : ret) {
            // For departures the destination arrives in via_airport and is moved into airport.
            // via_airport is then always cleared.
            if (arrDep.equals("D"))
                f.setAirport(f.getVia_airport());
            f.setVia_airport("");
            // The return value is not needed because ParseFlightStatusTorp changes f in place.
            ParseFlightStatusTorp(f);
        }
        return ret;
    }

    /**
     * The on-schedule texts are checked before the new-time texts because
     * TORP_DEPARTURE_ON_SCHEDULE begins with TORP_DEPARTURE_NEW_TIME and TORP_ARRIVAL_ON_SCHEDULE
     * begins with TORP_ARRIVAL_NEW_TIME. Swapping the order would turn an on-schedule flight into
     * "E". An on-schedule flight ends with an empty code and time.
     */
    private Flight ParseFlightStatusTorp(Flight f) {
        String textStatus = f.getStatus_code();
        String status_code = "", status_time = "";
        // Cancellation is checked first, so a text that holds both the cancelled word and a time
        // still yields "C" with no time.
        if (textStatus.contains(TORP_CANCELLED)) {
            status_code = "C";
        } else {
            if (textStatus.contains(TORP_DEPARTURE_ON_SCHEDULE) || textStatus.contains(TORP_ARRIVAL_ON_SCHEDULE)) {
                status_time = "";
            } else if (textStatus.contains(TORP_DEPARTURE_NEW_TIME)) {
                status_time = AssignStatusTime(f, textStatus);
                status_code = "E";
            } else if (!textStatus.contains(TORP_ARRIVAL_NEW_TIME)) {
                if (textStatus.contains(TORP_ARRIVED)) {
                    status_time = AssignStatusTime(f, textStatus);
                    status_code = "A";
                } else if (textStatus.contains(TORP_DEPARTED)) {
                    status_time = AssignStatusTime(f, textStatus);
                    status_code = "D";
                }
            } else if (textStatus.contains(TORP_ARRIVAL_NEW_TIME)) {
                status_time = AssignStatusTime(f, textStatus);
                status_code = "E";
            }
        }
        f.setStatus_code(status_code);
        f.setStatus_time(status_time);
        return f;
    }

    /**
     * Builds an ISO-style time from the last five characters of the text, read as HH:MM, and the
     * date part of schedule_time before "T". Example: a text ending in 14:35 and a schedule time
     * of the form dateT12:00:00+01:00 gives dateT14:35+01:00.
     */
    private String AssignStatusTime(Flight f, String textStatus) {
        String ret = "";
        try {
            textStatus = textStatus.substring(textStatus.length() - 5);
            String sched_date = f.getSchedule_time();
            ret = sched_date.substring(0, sched_date.indexOf("T")) + "T" + textStatus;
            // The last five characters of the schedule time are taken as the zone offset. The sign
            // is always written as "+".
            String timeZone = sched_date.substring(sched_date.length() - 5);
            ret += "+" + timeZone;
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Returns the last space-separated word of the text, so "Forventet 14:35" gives "14:35". A
     * text with no spaces comes back whole. A text of only spaces hits an out-of-range index,
     * which is caught, and gives "".
     */
    private String AssignStatusTimeRygge(Flight f, String textStatus) {
        String ret = "";
        try {
            String[] words = textStatus.split(" ");
            ret += words[words.length - 1];
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Returns a new list and leaves the input untouched. Each flight must have a schedule time, or
     * getScheduleTime().toMillis throws.
     */
    private List<Flight> CleanFlights(List<Flight> flights, int duration) {
        List<Flight> ret = new ArrayList<>();
        int hours = 6;
        if (duration == 0)
            hours = 6;
        // 6 h * 60 * 60 * 1000 = 21,600,000 ms, which fits in an int.
        long maxTime = hours * 60 * 60 * 1000;
        Time nowTime = new Time();
        nowTime.setToNow();
        // The cut-off is six hours before now. Flights scheduled after it, including all future
        // flights, are kept. Earlier ones are dropped.
        long now = nowTime.toMillis(true) - maxTime;
        for (Flight f : flights) {
            Time sT = f.getScheduleTime();
            if (sT.toMillis(true) > now)
                ret.add(f);
        }
        return ret;
    }

    /**
     * Get airlines from Avinor into a List<Airlines>.
     *
     * @return a List of Airlines.
     */
    public List<Airline> getAirlinesFromAvinor() {
        AndroidSaxFeedParser parser = new AndroidSaxFeedParser("http://flydata.avinor.no/airlineNames.asp");
        return parser.parseAirlines();
    }

    /**
     * Get airports from Avinor into a List<Airports>.
     *
     * @return a List of Airports.
     */
    public List<Airport> getAirportsFromAvinor() {
        AndroidSaxFeedParser parser = new AndroidSaxFeedParser("http://flydata.avinor.no/airportNames.asp");
        return parser.parse();
    }

    /**
     * Get flight statuses from Avinor.
     */
    private void getFlightStatusesFromAvinor() {
        AndroidSaxFeedParser parser = new AndroidSaxFeedParser("http://flydata.avinor.no/flightStatuses.asp");
        parser.parseFlightStatuses();
    }

    /**
     * Check if DB is empty.
     *
     * @param activity the current Activity.
     * @return if the DB is missing data or not.
     */
    public boolean isBaseDataMissing(Activity activity) {
        // True when the airport table has no rows.
        return (new DbController(activity).getRowCount("airport") <= 0);
    }

    /**
     * Insert a favorite airport to the DB.
     *
     * @param activity    the current Activity.
     * @param airportCode the airport code.
     */
    public void setFavorite(Activity activity, String airportCode) {
        (new DbController(activity)).insertFavorite(airportCode);
    }

    /**
     * Delete a favorite airport from the DB.
     *
     * @param activity    the current Activity.
     * @param airportCode the airport code.
     */
    public void deleteFavorite(Activity activity, String airportCode) {
        (new DbController(activity)).deleteFavorite(airportCode);
    }

    /**
     * Read existing codes from the DB.
     *
     * @param activity the current Activity.
     * @param table    the table to read from.
     * @return a HashSet with existing codes from the given table.
     */
    public HashSet<String> getExistingCodes(Activity activity, String table) {
        return (new DbController(activity)).getExistingCodes(table);
    }

    /**
     * Read if given airport code is in favorite list.
     *
     * @param activity    the current Activity.
     * @param airportCode the airport code.
     * @return if the airport is a favorite.
     */
    public boolean isFavorite(Activity activity, String airportCode) {
        HashSet<String> favs = (new DbController(activity)).getExistingCodes("favorite");
        // A null set from the DB is treated as "not a favorite".
        if (favs != null)
            return favs.contains(airportCode);
        else
            return false;
    }

    /**
     * A name known locally is cut to its first word, so "Bergen lufthavn, Flesland" gives
     * "Bergen". A one-word name, such as "Memmingen" for FMM, falls back to the code.
     */
    public String GetShortAirportName(String code, DbController dbc, SQLiteDatabase db) {
        String name = TryGetAirportName(code);
        if (name.equals(code)) {
            // No local airport name for this code; look it up in the DB.
            String dbName = dbc.getName(code, "airport", db);
            if (dbName != null) {
                dbName = dbName.trim();
                // A DB name that is empty after trimming, or that equals the code, is ignored and
                // the code is returned. Longer names are cut to 24 characters.
                if (!dbName.equals("") && !dbName.equals(code)) {
                    if (dbName.length() > 24)
                        name = dbName.substring(0, 24);
                    else
                        name = dbName;
                }
            }
        } else {
            String testName[] = name.split(" ");
            if (testName.length > 1) {
                name = testName[0];
            } else {
                name = code;
            }
        }
        return name;
    }

    /**
     * With removeAirport false, both local and DB names are returned in full. With true, this
     * behaves like GetShortAirportName.
     */
    public String GetAirportName(String code, DbController dbc, SQLiteDatabase db, boolean removeAirport) {
        String name = TryGetAirportName(code);
        if (name.equals(code)) {
            // No local airport name for this code; look it up in the DB.
            String dbName = dbc.getName(code, "airport", db);
            if (dbName != null) {
                dbName = dbName.trim();
                if (!dbName.equals("") && !dbName.equals(code)) {
                    if (removeAirport) {
                        if (dbName.length() > 24)
                            dbName = dbName.substring(0, 24);
                    }
                    name = dbName;
                }
            }
        } else if (removeAirport) {
            String testName[] = name.split(" ");
            if (testName.length > 1) {
                name = testName[0];
            } else {
                name = code;
            }
        }
        return name;
    }

    /**
     * Get airline name if we have it.
     *
     * @param flight the flight.
     * @param dbc    the DB controller to read from.
     * @return the full airline name.
     */
    public String TryGetAirlineName(Flight flight, DbController dbc) {

        // Without an airline code, the letters of the flight id are used, so "SK1234" gives "SK".
        // An id made only of digits is used whole.
        String airlineCode = flight.getAirline();
        String ret = "";

        if (airlineCode == null || airlineCode.equals(""))
            airlineCode = getOnlyCharacters(flight.getFlightId());

        if (airlineCode == null || airlineCode.equals(""))
            airlineCode = flight.getFlightId();

        // A failed or empty DB lookup returns "", never null.
        try {
            ret = dbc.getName(airlineCode, "airline", dbc.getReadableDatabase());
            if (ret == null)
                ret = "";
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Get all watched flights.
     *
     * @param c the current Context.
     * @return a List of watched flights.
     */
    public List<Flight> GetWatchedFlights(Context c, boolean isArrival) {
        return (new DbController(c)).getWatchedFlights(isArrival);
    }

    /**
     * Insert a watched flight to the DB.
     *
     * @param activity the current Activity.
     * @param flight   the flight to insert.
     */
    public void insertFlight(Activity activity, Flight flight, String lastUpdateTime, String isArrival) {
        (new DbController(activity)).insertFlight(flight, lastUpdateTime, isArrival);
    }

    /**
     * Delete a flight from the DB.
     *
     * @param c      the current Context.
     * @param flight the flight to delete.
     */
    public void deleteFlight(Context c, Flight flight) {
        (new DbController(c)).deleteFlight(flight);
    }

    /**
     * Update a watched flight in the DB.
     *
     * @param c      the current Context.
     * @param flight the flight to update.
     */
    public void updateFlight(Context c, Flight flight) {
        (new DbController(c)).updateFlight(flight);
    }

    /**
     * Delete all from table.
     *
     * @param activity the current Activity.
     * @param table    the table to act on.
     */
    public void deleteAllFromTable(Activity activity, String table) {
        (new DbController(activity)).deleteAllFromTable(table);
    }

    /**
     * Check if the DB contains the given flight.
     *
     * @param activity the current Activity.
     * @param flight   the flight in question.
     * @return if the flight is watched or not.
     */
    public boolean isWatched(Activity activity, Flight flight) {
        return (new DbController(activity)).isWatched(flight);
    }

    /**
     * Keep only the digits of a String.
     */
    public static String getOnlyNumerics(String str) {
        // Null in gives null out. "SK1234" gives "1234", and a string with no digits gives "".
        if (str == null) {
            return null;
        }
        StringBuffer strBuff = new StringBuffer();
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (Character.isDigit(c)) {
                strBuff.append(c);
            }
        }
        return strBuff.toString();
    }

    /**
     * Keep only the non-digit characters of a String.
     */
    public static String getOnlyCharacters(String str) {
        // Null in gives null out. "SK1234" gives "SK", and a string made only of digits gives "".
        if (str == null) {
            return null;
        }
        StringBuffer strBuff = new StringBuffer();
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (!Character.isDigit(c)) {
                strBuff.append(c);
            }
        }
        return strBuff.toString();
    }

    /**
     * Start/stop flight watch service.
     *
     * @param c  the current Context.
     * @param on if the service should be started or stopped.
     */
    public void controlFlightWatchService(Context c, boolean on) {
        Intent service = new Intent(c, FlightCheckerService.class);
        // The running check keeps a second start or stop request from being sent to a service
        // already in that state.
        if (on) {
            if (!FlightCheckerService.isRunning())
                c.startService(service);
        } else {
            if (FlightCheckerService.isRunning())
                c.stopService(service);
        }
    }

    /**
     * Check if the flight watch service should stop.
     *
     * @param activity the current Activity.
     * @return if the service should stop.
     */
    public boolean shouldFlightWatchServiceStop(Activity activity) {
        // Only watched arrivals are counted. Watched departures do not keep the service running.
        return (GetWatchedFlights(activity, true).size() == 0);
    }

    /**
     * Get fresh flight data.
     *
     * @param c        the current Context.
     * @param flight   the flight to get fresh data for.
     * @param forcedDownload true for the watch task's forced second download; selects the time
     *                       spans of the query.
     * @return the refreshed List.
     */
    public List<Flight> getFreshFlights(Context c, Flight flight, boolean forcedDownload) {

        // A forced download uses 12 hours for both spans. Otherwise the spans are 2 and 16 hours.
        int arrHrs = 0;
        int depHrs = 0;
        if (forcedDownload) {
            arrHrs = 12;
            depHrs = 12;
        } else {
            arrHrs = 2;
            depHrs = 16;
        }
        String airportToQuery = flight.getAirportToQuery();
        return GetFlights(arrHrs, depHrs,
                airportToQuery,
                flight.getArr_dep(), AvinorController.lastUpdate);
    }

    /**
     * Check if the service is running.
     *
     * @param c the current Context.
     * @return if the service is running.
     */
    public boolean isFlightWatchServiceRunning(Context c) {
        return (FlightCheckerService.isRunning());
    }


    /**
     * Check if flight watch service should be stopped or started.
     *
     * @param c       the current Context.
     * @param flights the List to check.
     */
    public void checkIfServiceShouldBeRestarted(Context c, List<Flight> flights) {
        // The service is started only when it is not running and at least one flight is live. It
        // is stopped only when it is running and none are.
        boolean isRunning = isFlightWatchServiceRunning(c);
        int number = countLiveFlights(flights);
        if (!isRunning) {
            if (number > 0)
                controlFlightWatchService(c, true);
        } else {
            if (number == 0)
                controlFlightWatchService(c, false);
        }
    }

    /**
     * Count the live flights in a List.
     *
     * @param flights the List to check.
     * @return the number of live flights.
     */
    public int countLiveFlights(List<Flight> flights) {
        // A flight counts as live when it is not terminated. An empty list gives 0.
        int live = 0;
        for (Flight f : flights) {
            if (!f.isTerminated())
                ++live;
        }
        return live;
    }

    /**
     * Delete flights with some terminated status.
     *
     * @param c the current Context.
     */
    public void deleteTerminatedFlights(Context c) {
        (new DbController(c)).deleteTerminatedFlights();
    }

    public List<Airline> getCompanies(List<Flight> flights) {
        ArrayList<Airline> list = new ArrayList<>();
        for (Flight f : flights) {

        }

        return list;
    }

    public String getWaitingTimeSecurity(Airport airport) {
        // Airports other than OSL always get null.
        String ret = null;
        String response = "";
        Random rand = new Random();
        if (airport.getCode().equals("OSL")) {
            // A random number in the query makes each request URL differ.
            response = getWeb("https://avinor.no/Api/QueueTime/OSL?language=no&_=" + Integer.toString(rand.nextInt()));
            if (response == null) return ret;

            JSONObject appJson = null;
            try {
                // If the fetch failed, getWeb returned null above. Text that is not JSON is
                // returned in place of the time.
                appJson = new JSONObject(response);
                ret = appJson.getString("time");
            } catch (JSONException e) {
                Log.e("Flyplass", "Unable to parse queueTime!!", e);
                ret = response;
            }
        }
        return ret;
    }

    public static boolean isPro(Context context) {
        // Any package name containing "pro", in any case, counts as the pro build.
        return context.getPackageName().toLowerCase().contains("pro");
    }
}
