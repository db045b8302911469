/*
 * One schedule row for a station: the route, the destination station id, and the first and last
 * train times. The times are kept as strings, for example "06:05" and "00:08".
 */
package info.britenix.khmrt.models;

public class StationTime {

	private String msLine;
	/**
	 * An id to resolve with StationManager.getStationByID, not a name.
	 */
	private String msToStationID;
	private String msFirstTrain;
	private String msLastTrain;

	public StationTime(String line, String toStationID, String firstTrain, String lastTrain){
		msLine = line;
		msToStationID = toStationID;
		msFirstTrain = firstTrain;
		msLastTrain = lastTrain;
	}

	public String getLine(){
		return msLine;
	}

	public String getToStationID(){
		return msToStationID;
	}

	public String getFirstTrain(){
		return msFirstTrain;
	}

	public String getLastTrain(){
		return msLastTrain;
	}
}
