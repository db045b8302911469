/*
 * Builds one row per comment string by splitting it on "%%". Field 0 is shown as the text. Fields
 * 1 to 3 fill the info line through R.string.comment_info. Field 4 is passed as the id when the up
 * button is pressed. Both buttons call the StationMapActivity held in ActivityFactory.stationMap,
 * so that field must be set before a row is clicked.
 */
package info.britenix.khmrt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import info.britenix.khmrt.R;
import info.britenix.khmrt.activities.ActivityFactory;

import java.util.ArrayList;

/** The station's comments, each "content%%username%%liked%%post_time%%id". */
public class CommentAdapter extends ArrayAdapter<String> {

	public CommentAdapter(Context context, ArrayList<String> comments, int cityID, int stationID){
		super(context, 0, comments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when there is one. Its listeners are replaced below, so it never
		// keeps another comment's handlers.
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.comment_item, parent, false);
		}
		// Each string needs at least five fields, or the indexes below throw. For example,
		// "a%%amy%%3%%t%%7" shows "a" and likes id "7".
		final String[] comment = getItem(position).split("%%");
		((TextView) convertView.findViewById(R.id.txtCommentContent)).setText(comment[0]);
		((TextView) convertView.findViewById(R.id.txtCommentInfo)).setText(getContext().getString(R.string.comment_info, comment[1], comment[2], comment[3]));

		Button btnUp = (Button) convertView.findViewById(R.id.btnUp);
		btnUp.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The id goes on as the string from the split.
				ActivityFactory.stationMap.upComment(comment[4], false);
			}
		});

		Button btnShare = (Button) convertView.findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only the comment text is shared; the username and counts are left out.
				ActivityFactory.stationMap.shareFavTo(comment[0]);
			}
		});
		return convertView;
	}
}
