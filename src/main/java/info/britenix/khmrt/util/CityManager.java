package info.britenix.khmrt.util;

import android.content.Context;

public class CityManager {

	private static CityManager mSingleton = new CityManager();
	/**
	 * 0 means no city is loaded, and setCityName(0) clears it.
	 */
	private int miCityNameRes = 0;

	public static CityManager getSingleton(){
		return mSingleton;
	}

	public void setCityName(int cityNameRes){
		miCityNameRes = cityNameRes;
	}

	/** The loaded city's name, null until a city is loaded. */
	public String getCityName(Context context){
		if(miCityNameRes == 0){
			return null;
		}
		return context.getString(miCityNameRes);
	}
}
