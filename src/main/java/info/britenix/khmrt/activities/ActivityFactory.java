/*
 * Holds a static StationMapActivity that comment rows call back into.
 */
package info.britenix.khmrt.activities;

public class ActivityFactory {

	public static StationMapActivity stationMap;
}
