/*
 * Shows airports in a list view, one row per airport from the constructor's list, with its name
 * and code filled into the two text views of the list_item layout.
 */
package com.rentelix.android.flyplasslib.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rentelix.android.flyplasslib.Avinor;
import com.rentelix.android.flyplasslib.R;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;

import java.util.List;

public class AirportAdapter extends ArrayAdapter<Airport> {

	Avinor appState;

	public AirportAdapter(Context context, int resource, List<Airport> objects) {		
		super(context, resource, objects);
        appState = ((Avinor)context.getApplicationContext());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the row the list hands in and inflates list_item only when none is given; a null
		// item returns the row unchanged, so a reused row keeps the text it had.
		View row = convertView;
		if (row == null) {
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        row = inflater.inflate(R.layout.list_item, null);
	    }
		Airport airport = getItem(position);
		if (airport != null) {
	        TextView airportName = (TextView) row.findViewById(R.id.airport_name);
	        TextView airportId = (TextView) row.findViewById(R.id.airport_id);

	        airportName.setText(airport.getName());
	        airportId.setText(airport.getCode());	      	      
		}
		return row;
	}
	
	@Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
		// Fixes a nullpointer exception
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
