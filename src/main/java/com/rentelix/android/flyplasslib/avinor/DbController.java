/*
 * Stores airports, airlines, favourite codes and watched flights in a local SQLite database and
 * maps rows to domain objects. Most methods open their own readable or writable database through
 * the helper and close it before returning, so no connection is held between calls; getAll and
 * getName instead use the database their caller passes in and leave it open. Most writes run in a
 * transaction that commits only when setTransactionSuccessful is reached. onCreate and onUpgrade
 * build the schema, driven by the version number given to the superclass.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentelix.android.flyplasslib.avinor.domain.Airline;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DbController extends SQLiteOpenHelper {

	public static final String airportTable = "airport";
	public static final String airlineTable = "airline";
	public static final String flightTable = "flight";
	public static final String favoriteTable = "favorite";
	
    static final String KEY_DATE = "date";
	static final String KEY_SCHEDULE_TIME = "schedule_time";
	static final String KEY_STATUS_TIME = "status_time";
	static final String KEY_DEPARTING_AIRPORT = "dep_airport";
	static final String KEY_ARRIVING_AIRPORT = "arr_airport";
	static final String KEY_FLIGHT_ID = "flight_id";
	static final String KEY_ARRIVING = "arriving";
	static final String KEY_STATUS_CODE = "status_code";
	static final String KEY_AIRPORT_OPERATOR = "airport_operator";
	static final String KEY_FULL_SCHEDULE_TIME = "full_schedule_time";
	static final String KEY_FULL_STATUS_TIME = "full_status_time";

    /**
     * The airport and airline tables share the column names id, code and name, which lets getAll
     * read either table with these airport constants.
     */
    static final String colAirportId = "id";
    static final String colAirportCode = "code";
    static final String colAirportName = "name";
    
    static final String colId = "id";
    static final String colAirlineId = "id";
    static final String colAirlineCode = "code";
    static final String colAirlineName = "name";
	
	static final String dbName = "flyplass";
	
	public DbController(Context context) {
		
		// Schema version 10; raising it makes the helper call onUpgrade, which wipes every table.
		super(context, dbName, null, 10);
	}
	
	public List<Airline> getAirlines()
	{
		List<Airline> airlines = new ArrayList<Airline>();
        SQLiteDatabase dbReader = getReadableDatabase();
		try
		{
	        // Columns come back as id, code, name, so index 1 is the code and 2 the name; the id
	        // is not copied.
	        Cursor cursor = getAll(dbReader, airlineTable);
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {			    
			    Airline airline = new Airline();
			    airline.setCode(cursor.getString(1));
			    airline.setName(cursor.getString(2));
			    airlines.add(airline);
			    cursor.moveToNext();
			}
			cursor.close();
		}
		finally
		{
		    dbReader.close();
		}
		return airlines;
	}
	
	public List<Airport> getAirports()
	{
		List<Airport> airports = new ArrayList<Airport>();
        SQLiteDatabase dbReader = getReadableDatabase();
		try
		{
	        Cursor cursor = getAll(dbReader, airportTable);

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {			    
			    Airport airport = new Airport();
			    airport.setCode(cursor.getString(1));
			    airport.setName(cursor.getString(2));
			    airports.add(airport);
			    cursor.moveToNext();
			}			
			cursor.close();
		}
		finally
		{
		    dbReader.close();
		}
		return airports;
	}
	/**
	 * tableName is concatenated into the SQL; only airportTable and airlineTable have all three
	 * columns. The returned cursor belongs to the caller, who closes it before closing db.
	 */
	public Cursor getAll(SQLiteDatabase db, String tableName){
		return  db.rawQuery("SELECT " +
				DbController.colAirportId + ", " +
				DbController.colAirportCode + ", " +
				DbController.colAirportName +
				" FROM " + tableName, new String[] {});
	}
	
	/**
	 * Drops airlines whose code is already stored, then inserts the rest in one transaction;
	 * duplicates inside the given list are not filtered, so each copy is inserted.
	 */
	public void insertNewAirlines(List<Airline> airlines)
	{
		List<Airline> newAirlines = new ArrayList<Airline>();
		HashSet<String> airlinesInDb = getExistingCodes(airlineTable);
		for (Airline airline : airlines) {
			if (!airlinesInDb.contains(airline.getCode())) {
				newAirlines.add(airline);
			}
		}		
		insertAirlines(newAirlines);	
	}
	
	/**
	 * Same filtering as insertNewAirlines, checked against the airport table.
	 */
	public void insertNewAirports(List<Airport> airports)
	{
		List<Airport> newAirports = new ArrayList<Airport>();
		HashSet<String> airportsInDb = getExistingCodes(airportTable);
		for (Airport airport : airports) {
			if (!airportsInDb.contains(airport.getCode())) {
				newAirports.add(airport);
			}
		}	
		insertAirports(newAirports);
	}
	
	public void insertAirlines(List<Airline> airlines)
	{
		 SQLiteDatabase dbWriter = getWritableDatabase();
		try
		{
		dbWriter.beginTransaction();
		for (Airline airline : airlines) {
            ContentValues values = new ContentValues();
            values.put("code", airline.getCode());
            values.put("name", airline.getName());
            // The null-column hack "code" lets an empty ContentValues still produce a row;
            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, so
            // one bad row does not stop the loop.
            dbWriter.insert(airlineTable, "code", values);
		}
		dbWriter.setTransactionSuccessful();
		} finally 
		{ 
			// endTransaction commits only when setTransactionSuccessful ran; an exception in the
			// loop rolls back every insert, and the database is closed either way.
			dbWriter.endTransaction(); 
			dbWriter.close();
		}
	}
	
	public void insertAirports(List<Airport> airports)
	{
		 SQLiteDatabase dbWriter = getWritableDatabase();
		try
		{
		dbWriter.beginTransaction();
		for (Airport airport : airports) {
            ContentValues values = new ContentValues();
            values.put("code", airport.getCode());
            values.put("name", airport.getName());
            dbWriter.insert(airportTable, "code", values);
		}
		dbWriter.setTransactionSuccessful();
		} finally 
		{
		dbWriter.endTransaction();
		dbWriter.close();
		}
	}
	
	/**
	 * No check for an existing favourite, so inserting the same code twice stores two rows;
	 * deleteFavorite removes all rows with that code.
	 */
	public void insertFavorite(String favorite)
	{
		SQLiteDatabase dbWriter = getWritableDatabase();
		try
		{
			dbWriter.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("code", favorite);
            dbWriter.insert(favoriteTable, "code", values);
			dbWriter.setTransactionSuccessful();
		}
		finally
		{
			dbWriter.endTransaction();
			dbWriter.close();
		}
	}
	
	public void deleteFavorite(String favorite)
	{
		SQLiteDatabase dbWriter = getWritableDatabase();
		try
		{
			dbWriter.beginTransaction();
			dbWriter.execSQL("DELETE FROM "+favoriteTable+" WHERE code = ?", new Object[] { String.valueOf(favorite) });
			dbWriter.setTransactionSuccessful();
		} finally 
		{ 
			dbWriter.endTransaction(); 
			dbWriter.close();
		}
	}
	
	/**
	 * Stores both the short and the full schedule and status times, and always writes the date
	 * column empty. Every column is NOT NULL, so a null value from any getter makes insert return
	 * -1 and nothing is stored.
	 */
	public void insertFlight(Flight flight, String departingAirport, String arrivingAirport) 
	{
		SQLiteDatabase dbWriter = getWritableDatabase();
		try
		{
		dbWriter.beginTransaction();
		
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, "");
        values.put(KEY_SCHEDULE_TIME, flight.getShortScheduleTime());
        values.put(KEY_STATUS_TIME, flight.getShortStatusTime());
        values.put(KEY_DEPARTING_AIRPORT, departingAirport);
        values.put(KEY_ARRIVING_AIRPORT, arrivingAirport);
        values.put(KEY_FLIGHT_ID, flight.getFlightId());
        values.put(KEY_ARRIVING, flight.getArr_dep());
        values.put(KEY_STATUS_CODE, flight.getStatus_code());
        values.put(KEY_AIRPORT_OPERATOR, flight.getAirportOperator());
        values.put(KEY_FULL_SCHEDULE_TIME, flight.schedule_time);
        values.put(KEY_FULL_STATUS_TIME, flight.getStatus_time());
        dbWriter.insert(flightTable, KEY_FLIGHT_ID, values);
		
		dbWriter.setTransactionSuccessful();
		} finally 
		{ 
			dbWriter.endTransaction(); 
			dbWriter.close();
		} }
	
	public void deleteFlight(Flight flight)
	{
		SQLiteDatabase dbWriter = getWritableDatabase();
		try
		{
		dbWriter.beginTransaction();
		// Removes every row with this flight id, so duplicate watches are removed together.
		dbWriter.execSQL("DELETE FROM "+flightTable+" WHERE "+KEY_FLIGHT_ID + " = ?", new Object[] { String.valueOf(flight.getFlightId()) });
		dbWriter.setTransactionSuccessful();
		} finally 
		{ 
			dbWriter.endTransaction(); 
			dbWriter.close();
		} }
	
	public void updateFlight(Flight flight)
	{
		SQLiteDatabase dbWriter = getWritableDatabase();
		try
		{
		dbWriter.beginTransaction();
		// Only the full status time and status code are refreshed; the short status_time column
		// keeps its value from insertFlight. String.valueOf turns a null field into the text
		// "null" rather than SQL NULL.
		dbWriter.execSQL("UPDATE "+flightTable+" SET " + KEY_FULL_STATUS_TIME + "=?, " +
							KEY_STATUS_CODE + "=?  WHERE "+KEY_FLIGHT_ID + " = ?",
							new Object[] { String.valueOf(flight.getStatus_time()), String.valueOf(flight.getStatus_code()), String.valueOf(flight.getFlightId()) });
		dbWriter.setTransactionSuccessful();
		} finally 
		{
			dbWriter.endTransaction(); 
			dbWriter.close();
		}}
	
	/**
	 * A flight counts as watched when any flight row carries its id.
	 */
	public boolean isWatched(Flight f)
	{
		String query = "SELECT " + KEY_FLIGHT_ID + " FROM "+flightTable+" WHERE "+KEY_FLIGHT_ID + " = ?";
		SQLiteDatabase dbReader = getReadableDatabase();
		Cursor c = dbReader.rawQuery(query, new String[] { String.valueOf(f.getFlightId()) });
		try
		{
			c.moveToFirst();
			return c.getCount() > 0;
		} 
		finally{
			c.close();
			dbReader.close();
		}
	}
	
	public List<Flight> getWatchedFlights(boolean excludeTerminated)
	{
		List<Flight> watchedFlights = new ArrayList<Flight>();
		
		SQLiteDatabase db = getReadableDatabase();
		// The column order fixes the indexes read below: 3 departing airport, 4 arriving airport,
		// 5 flight id, 6 arr_dep, 7 status code, 8 operator, 9 full schedule time, 10 full status
		// time; date and both short times at 0 to 2 are selected but not read.
		String query = "SELECT "+ KEY_DATE + "," + KEY_SCHEDULE_TIME +"," + KEY_STATUS_TIME 
				+ "," + KEY_DEPARTING_AIRPORT +", "+ KEY_ARRIVING_AIRPORT +","+ KEY_FLIGHT_ID 
				+","+ KEY_ARRIVING+","+ KEY_STATUS_CODE +"," + KEY_AIRPORT_OPERATOR 
				+","+ KEY_FULL_SCHEDULE_TIME+","+ KEY_FULL_STATUS_TIME+" FROM "+flightTable;
		
		Cursor c = db.rawQuery(query, new String[] {});
		try
		{
			c.moveToFirst();
			while (c.isAfterLast() == false) {	
			    Flight f = new Flight();
			    f.departingAirport = c.getString(3);
			    f.arrivalAirport = c.getString(4);
			    f.setFlightId(c.getString(5));
			    f.setArr_dep(c.getString(6));
			    f.setStatus_code(c.getString(7));
			    f.setAirportOperator(c.getString(8));
			    f.schedule_time = c.getString(9);
			    f.setStatus_time(c.getString(10));
			    // A row whose arr_dep is "A" takes its airport from the departing column; any
			    // other value takes it from the arriving column.
			    if(f.getArr_dep().equals("A")){
			    	f.airport = f.departingAirport;
			    }
			    else{
			    	f.airport = f.arrivalAirport;
			    }
			    // With excludeTerminated, flights whose isTerminated() is true are skipped;
			    // otherwise every row is returned.
			    if (excludeTerminated)
			    {
			    	if (!f.isTerminated())
				    {
				    	watchedFlights.add(f);
				    }
			    }
			    else 
			    {
			    	watchedFlights.add(f);
			    }
			    c.moveToNext();
			}	
		}
		finally {			
			
			c.close();
			db.close();
		}
		return watchedFlights;
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE "+ airportTable +" (id INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT,name TEXT);");
		db.execSQL("CREATE TABLE "+ airlineTable +" (id INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT,name TEXT);");
		db.execSQL("CREATE TABLE "+ favoriteTable +" (id INTEGER PRIMARY KEY AUTOINCREMENT,code TEXT);");
		// All flight columns are NOT NULL, which is why insertFlight writes "" for the date
		// instead of leaving it out.
		db.execSQL("CREATE TABLE " + flightTable + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_DATE + " TEXT NOT NULL, "
				+ KEY_SCHEDULE_TIME + " TEXT NOT NULL, "
				+ KEY_STATUS_TIME + " TEXT NOT NULL, "
				+ KEY_DEPARTING_AIRPORT + " TEXT NOT NULL, "
				+ KEY_ARRIVING_AIRPORT + " TEXT NOT NULL, "
				+ KEY_FLIGHT_ID + " TEXT NOT NULL, "
				+ KEY_ARRIVING + " INTEGER NOT NULL, "
				+ KEY_STATUS_CODE + " TEXT NOT NULL, "
				+ KEY_AIRPORT_OPERATOR + " TEXT NOT NULL, "
				+ KEY_FULL_SCHEDULE_TIME + " TEXT NOT NULL, "
				+ KEY_FULL_STATUS_TIME + " TEXT NOT NULL"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all four tables and recreates them, so any version change discards favourites and
		// watched flights as well as the cached airports and airlines.
		db.execSQL("DROP TABLE IF EXISTS airport");
		db.execSQL("DROP TABLE IF EXISTS airline");
		db.execSQL("DROP TABLE IF EXISTS favorite");
		db.execSQL("DROP TABLE IF EXISTS flight");
		onCreate(db);
	}

	/**
	 * table is concatenated unquoted into the SQL, so it has to be a known table name; the delete
	 * runs without a transaction.
	 */
	public void deleteAllFromTable(String table)
	{
		SQLiteDatabase dbWriter = getWritableDatabase();
		dbWriter.execSQL("DELETE FROM "+table);
		dbWriter.close();
	}
	
	/**
	 * Clears only airports and airlines; favourites and watched flights stay.
	 */
	public void deleteAllData()
	{
		SQLiteDatabase dbWriter = getWritableDatabase();
		dbWriter.execSQL("DELETE FROM "+airportTable);
		dbWriter.execSQL("DELETE FROM " + airlineTable);
		dbWriter.close();
	}
	
	public HashSet<String> getExistingCodes(String Table)
	{
		HashSet<String> existingCodes = new HashSet<String>();
		// SQLite column names ignore case, so "Code" matches the code column; the favorite table
		// works here too, since it has that column.
		String query = "SELECT Code FROM "+Table;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, new String[] {});
		c.moveToFirst();
		while (c.isAfterLast() == false) {		
			existingCodes.add(c.getString(0));
			c.moveToNext();
		}			
		c.close();
		db.close();
		return existingCodes;
	}
	/**
	 * Maps code to name; a code stored twice keeps the name from the later row the cursor reads.
	 */
	public HashMap<String, String> getExisting(String Table)
	{
		HashMap<String, String> existingCodes = new HashMap<String, String>();
		String query = "SELECT Code, Name FROM "+Table;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, new String[] {});
		c.moveToFirst();
		while (c.isAfterLast() == false) {		
			existingCodes.put(c.getString(0), c.getString(1));
			c.moveToNext();
		}			
		c.close();
		db.close();
		return existingCodes;
	}
	
	public int getRowCount(String Table)
	{	
		// COUNT(Code) skips rows with a null code; the query returns one row, so the loop reads it
		// once, and 0 remains only if the cursor is empty.
		String query = "SELECT COUNT(Code) FROM "+Table;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.rawQuery(query, new String[] {});
		int rowCount=0;
		c.moveToFirst();
		while (c.isAfterLast() == false) {				
			rowCount = c.getInt(0);
			c.moveToNext();
		}			
		c.close();
		db.close();
		return rowCount;
	}
	
	/**
	 * Returns the name from the last matching row, or "" when the code is not found; db belongs to
	 * the caller, who closes it.
	 */
	public String getName(String Code, String Table,SQLiteDatabase db)
	{
		Cursor c = db.rawQuery("SELECT Name FROM "+Table +" WHERE Code = ?", new String[] { String.valueOf(Code) });
		c.moveToFirst();
		String retval="";
		while (c.isAfterLast() == false) {				
			retval = c.getString(0);
			c.moveToNext();
		}			
		c.close();
		return retval;
	}
	
	public void deleteTerminatedFlights()
	{
		SQLiteDatabase dbWriter = getWritableDatabase();
		try
		{
		dbWriter.beginTransaction();
		// Deletes flights in statuses D, A and C, the codes BaseController labels "Avreist",
		// "Landet" and "Innstilt"; flights in other statuses stay watched.
		dbWriter.execSQL("DELETE FROM "+flightTable+" WHERE status_code IN ('D', 'A', 'C')");
		dbWriter.setTransactionSuccessful();
		} finally 
		{ 
			dbWriter.endTransaction(); 
			dbWriter.close(); 
		}
	}

}
