/*
 * Backs a list view with a list of flights, reading count, items and ids straight from the list it
 * was given, so later changes to that list show up on the next call.
 */
package com.rentelix.android.flyplasslib.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.rentelix.android.flyplasslib.avinor.domain.Flight;

import java.util.List;

public class FlightRowAdapter extends ArrayAdapter<Flight> {
    private final List<Flight> flights;
    private Context context;
    public FlightRowAdapter(Context context, int resource,
            int textViewResourceId, List<Flight> flights) {
        super(context, resource, textViewResourceId, flights);
        this.flights = flights;
    }

    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Flight getItem(int position) {
        return flights.get(position);
    }

    @Override
    public long getItemId(int pos) {
        // The row id is the flight's hashCode widened to long, so equal flights share an id.
        return flights.get(pos).hashCode();
    }
}
