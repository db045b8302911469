/*
 * Process-wide singleton holding one city at a time: its stations in file order and the schedule
 * rows for each station id. loadCity replaces both. The getters return the live collections, so a
 * later load changes what earlier callers hold.
 */
package info.britenix.khmrt.util;

import android.content.Context;

import info.britenix.khmrt.models.Station;
import info.britenix.khmrt.models.StationTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationManager {

	private static StationManager mSingleton = new StationManager();
	/**
	 * Handed out as is by getStations.
	 */
	private ArrayList<Station> mStations = new ArrayList<Station>();
	private HashMap<String, ArrayList<StationTime>> mTimesByID = new HashMap<String, ArrayList<StationTime>>();

	public static StationManager getSingleton(){
		return mSingleton;
	}

	/** Loads the city's stations and schedule from assets/<city>/stations.json. */
	public void loadCity(Context context, String cityID) throws IOException, JSONException {
		// The "\\A" delimiter matches only the start of input, so next() returns the whole file as
		// one token. An empty file makes next() throw.
		Scanner scanner = new Scanner(context.getAssets().open(cityID + "/stations.json"), "UTF-8");
		JSONObject city = new JSONObject(scanner.useDelimiter("\\A").next());
		scanner.close();

		// Cleared first so a reload replaces the previous city instead of merging. A parse error
		// after this point leaves the data half filled.
		mStations.clear();
		mTimesByID.clear();
		JSONArray stations = city.getJSONArray("stations");
		for(int i = 0; i < stations.length(); i++){
			JSONObject sta = stations.getJSONObject(i);
			Station station = new Station(sta.getString("id"), sta.getString("name_zh"), sta.getString("name_en"),
					sta.getDouble("lat"), sta.getDouble("lng"));
			mStations.add(station);
			// Every station gets an empty list, so getAllStationTimeOfId returns an empty list
			// rather than null for a station without rows.
			mTimesByID.put(station.getStationID(), new ArrayList<StationTime>());
		}
		JSONArray times = city.getJSONArray("times");
		for(int i = 0; i < times.length(); i++){
			JSONObject row = times.getJSONObject(i);
			// A row whose "station" is not listed above gets null from the map, and add then
			// throws.
			mTimesByID.get(row.getString("station")).add(new StationTime(row.getString("line"), row.getString("to"),
					row.getString("first"), row.getString("last")));
		}
	}

	public ArrayList<Station> getStations(){
		return mStations;
	}

	/**
	 * Linear scan that returns the first match, or null when no id matches.
	 */
	public Station getStationByID(String stationID){
		for(Station station : mStations){
			if(station.getStationID().equals(stationID)){
				return station;
			}
		}
		return null;
	}

	/**
	 * Gives null only for ids that are not loaded stations.
	 */
	public ArrayList<StationTime> getAllStationTimeOfId(String stationID){
		return mTimesByID.get(stationID);
	}
}
