/*
 * Static helpers for a string similarity score, a clock string and an airport name lookup.
 * getEqualness splits both strings into overlapping character pairs with bigram and scores them
 * with dice: twice the number of matched pairs over the total number of pairs, so 1.0 means
 * identical pair multisets and 0.0 means none are shared. No helper keeps state between calls.
 */
package com.rentelix.android.flyplasslib.avinor.domain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Tools {
    /**
     * Null is treated as empty. For night and nacht the pairs are ni, ig, gh, ht and na, ac, ch,
     * ht; only ht matches, so the score is 2 / 8 = 0.25.
     */
    public static double getEqualness(String s1, String s2) {
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";

        final List<char[]> bs1 = bigram(s1);
        final List<char[]> bs2 = bigram(s2);

        return dice(bs1, bs2);
    }

    /**
     * Yields length minus one overlapping pairs, so an empty or single-character string gives an
     * empty list.
     */
    private static List<char[]> bigram(final String s) {
        final List<char[]> l = new ArrayList<char[]>();

        for (int i = 0; i < s.length() - 1; i++) {
            final char[] c = new char[2];

            c[0] = s.charAt(i);
            c[1] = s.charAt(i + 1);
            l.add(c);
        }

        return l;
    }

    /**
     * Uses the default time zone's 24-hour clock and left-pads each part, so 9 hours and 5 minutes
     * becomes 09:05.
     */
    public static String getTime() {
        Calendar now = Calendar.getInstance();
        String hour = Integer.toString(now.get(Calendar.HOUR_OF_DAY));
        String minute = Integer.toString(now.get(Calendar.MINUTE));

        if (hour.length() == 1) {
            hour = "0" + hour;
        }

        if (minute.length() == 1) {
            minute = "0" + minute;
        }

        return hour + ":" + minute;
    }

    /**
     * Each pair of bs2 can match only once because matches are removed from unmatched, so
     * duplicates count by multiplicity: aaa against aa gives pairs aa, aa and aa, one match, and a
     * score of 2 / 3.
     */
    private static double dice(final List<char[]> bs1, final List<char[]> bs2) {
        final List<char[]> unmatched = new ArrayList<char[]>(bs2);

        double score = 0;

        for (int i = bs1.size() - 1; i >= 0; i--) {
            final char[] bigram1 = bs1.get(i);

            // Walking backward and breaking right after remove(j) keeps the remaining indices
            // valid.
            for (int j = unmatched.size() - 1; j >= 0; j--) {
                final char[] bigram2 = unmatched.get(j);

                if (bigram1[0] == bigram2[0] && bigram1[1] == bigram2[1]) {
                    unmatched.remove(j);
                    score += 2;
                    break;
                }
            }
        }

        // The divisor is the pair count of both lists together; it is zero only when both are
        // empty, and the double division then gives NaN.
        score /= bs1.size() + bs2.size();
        return score;
    }

    /**
     * Case-insensitive match of a display name, some with two accepted spellings, to a
     * three-letter code; the first matching branch wins and any unlisted name returns an empty
     * string. A null name throws on the first comparison.
     */
    public static String GetAirportFromRyggeName(final String airportName) {
        String rc = "";

        if (airportName.equalsIgnoreCase("Bergen"))
            rc = "BGO";
        else if (airportName.equalsIgnoreCase("Trondheim"))
            rc = "TRD";
        else if (airportName.equalsIgnoreCase("Århus"))
            rc = "AAR";
        else if (airportName.equalsIgnoreCase("Tampere"))
            rc = "TMP";
        else if (airportName.equalsIgnoreCase("Berlin Schönefeld")
                || airportName.equalsIgnoreCase("Berlin"))
            rc = "SXF";
        else if (airportName.equalsIgnoreCase("Düsseldorf Weeze"))
            rc = "NRN";
        else if (airportName.equalsIgnoreCase("Memmingen München vest")
                || airportName.equalsIgnoreCase("Memmingen - Munic West"))
            rc = "FMM";
        else if (airportName.equalsIgnoreCase("Brüssel Charleroi")
                || airportName.equalsIgnoreCase("Brussels Charleroi"))
            rc = "CRL";
        else if (airportName.equalsIgnoreCase("London Stansted"))
            rc = "STN";
        else if (airportName.equalsIgnoreCase("London Gatwick"))
            rc = "LGW";
        else if (airportName.equalsIgnoreCase("Newcastle"))
            rc = "NCL";
        else if (airportName.equalsIgnoreCase("Liverpool"))
            rc = "LPL";
        else if (airportName.equalsIgnoreCase("Dublin"))
            rc = "DUB";
        else if (airportName.equalsIgnoreCase("Gdansk"))
            rc = "GDN";
        else if (airportName.equalsIgnoreCase("Krakow"))
            rc = "KRK";
        else if (airportName.equalsIgnoreCase("Wroclaw"))
            rc = "WRO";
        else if (airportName.equalsIgnoreCase("La Rochelle"))
            rc = "LRH";
        else if (airportName.equalsIgnoreCase("Nice"))
            rc = "NCE";
        else if (airportName.equalsIgnoreCase("Paris Beauvais"))
            rc = "BVA";
        else if (airportName.equalsIgnoreCase("Paris Vatry"))
            rc = "XCR";
        else if (airportName.equalsIgnoreCase("Béziers"))
            rc = "BZR";
        else if (airportName.equalsIgnoreCase("Riga"))
            rc = "RIX";
        else if (airportName.equalsIgnoreCase("Kaunas"))
            rc = "KUN";
        else if (airportName.equalsIgnoreCase("Venezia Treviso"))
            rc = "TSF";
        else if (airportName.equalsIgnoreCase("Roma Ciampino"))
            rc = "CIA";
        else if (airportName.equalsIgnoreCase("Palermo"))
            rc = "PMO";
        else if (airportName.equalsIgnoreCase("Antalya"))
            rc = "AYT";
        else if (airportName.equalsIgnoreCase("Malaga"))
            rc = "AGP";
        else if (airportName.equalsIgnoreCase("Alicante"))
            rc = "ALC";
        else if (airportName.equalsIgnoreCase("Barcelona El Prat")
                || airportName.equalsIgnoreCase("Barcelona"))
            rc = "BCN";
        else if (airportName.equalsIgnoreCase("Madrid"))
            rc = "MAD";
        else if (airportName.equalsIgnoreCase("Palma de Mallorca"))
            rc = "PMI";
        else if (airportName.equalsIgnoreCase("Valencia"))
            rc = "VLC";
        else if (airportName.equalsIgnoreCase("Tenerife")
                || airportName.equalsIgnoreCase("Tenerife Sur- Reina Sofia"))
            rc = "TFS";
        else if (airportName.equalsIgnoreCase("Las Palmas")
                || airportName.equalsIgnoreCase("Las Palmas/Gran Canaria"))
            rc = "LPA";
        else if (airportName.equalsIgnoreCase("Ibiza"))
            rc = "IBZ";
        else if (airportName.equalsIgnoreCase("Faro"))
            rc = "FAO";
        else if (airportName.equalsIgnoreCase("Zadar"))
            rc = "ZAD";
        else if (airportName.equalsIgnoreCase("Tallinn"))
            rc = "TLL";
        else if (airportName.equalsIgnoreCase("Rhodos"))
            rc = "RHO";
        else if (airportName.equalsIgnoreCase("Kreta Chania")
                || airportName.equalsIgnoreCase("Kreta"))
            rc = "CHQ";

        return rc;
    }

}
