/*
 * Shows one two-line row per StationTime. The first line gives the route and destination name, the
 * second the first and last train times. The destination name is looked up in the given
 * StationManager on every getView.
 */
package info.britenix.khmrt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.britenix.khmrt.R;
import info.britenix.khmrt.models.StationTime;
import info.britenix.khmrt.util.StationManager;

import java.util.ArrayList;

public class StationLinesAdapter extends ArrayAdapter<StationTime> {

	private StationManager mSM;

	public StationLinesAdapter(Context context, ArrayList<StationTime> times, StationManager sm){
		super(context, 0, times);
		mSM = sm;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row rather than inflating a new one.
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		StationTime time = getItem(position);
		// getStationByID returns null for an id not among the loaded stations, and then getName
		// throws here. The destination's name follows the current locale, like the list screen. In
		// the tests a row reads "Orange Line to Daliao" and "First train 06:05, last train 00:08".
		String toName = mSM.getStationByID(time.getToStationID()).getName(getContext());
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getContext().getString(R.string.line_to, time.getLine(), toName));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(getContext().getString(R.string.first_last, time.getFirstTrain(), time.getLastTrain()));
		return convertView;
	}
}
