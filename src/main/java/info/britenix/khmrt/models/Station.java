/*
 * Value object for one station: its id, a Chinese and an English name, and coordinates. None of
 * these change after construction, and getName picks one name from the context's locale.
 */
package info.britenix.khmrt.models;

import android.content.Context;

public class Station {

	private String msStationID;
	private String msNameZh;
	private String msNameEn;
	private double mdLatitude;
	private double mdLongitude;

	public Station(String stationID, String nameZh, String nameEn, double latitude, double longitude){
		msStationID = stationID;
		msNameZh = nameZh;
		msNameEn = nameEn;
		mdLatitude = latitude;
		mdLongitude = longitude;
	}

	public String getStationID(){
		return msStationID;
	}

	/** Chinese name when the context's language is zh, else the English one. */
	public String getName(Context context){
		// Only the language code is compared, so every zh region gets the Chinese name and all
		// other languages get English.
		if(context.getResources().getConfiguration().locale.getLanguage().equals("zh")){
			return msNameZh;
		}
		return msNameEn;
	}

	public double getLatitude(){
		return mdLatitude;
	}

	public double getLongitude(){
		return mdLongitude;
	}
}
