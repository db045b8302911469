/*
 * Lets the user write a comment on one station and posts it to the comment server. The city and
 * station ids come from the launching intent. Submit checks the text, then sends it from a
 * background thread. That thread hands the HTTP status to a Handler made on the UI thread, which
 * shows the result and closes the screen on success.
 */
package info.britenix.khmrt.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import info.britenix.khmrt.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONStringer;

public class AddCommentActivity extends Activity {

	private int miCityID;
	private int miStationID;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcomment);

		// getInt gives 0 for a missing key, so an intent without these extras posts ids of 0.
		Bundle extras = getIntent().getExtras();
		miCityID = extras.getInt("city_id");
		miStationID = extras.getInt("station_id");

		// Created in onCreate, so the Handler runs on the main looper. That lets it show toasts
		// and call finish although the status comes from the worker thread.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				// Only 201 counts as success. Any other status, including a 200 or the -1 left by
				// a failed request, shows the network-error toast and keeps the screen open.
				if(msg.what == 201){
					Toast.makeText(AddCommentActivity.this, R.string.addcommentdone, Toast.LENGTH_SHORT).show();
					finish();
				}else {
					Toast.makeText(AddCommentActivity.this, R.string.getcommentnetworkerror, Toast.LENGTH_LONG).show();
				}
			}
		};

		final EditText edtComment = (EditText) findViewById(R.id.edtComment);
		final EditText edtUserName = (EditText) findViewById(R.id.edtUserName);
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				final String content = edtComment.getText().toString();
				final String username = edtUserName.getText().toString();
				// Only an empty comment is refused. A blank username, or content of only spaces,
				// is still posted.
				if(content.length() == 0){
					Toast.makeText(AddCommentActivity.this, R.string.emptycomment, Toast.LENGTH_SHORT).show();
					return;
				}
				// Keeps the blocking HTTP call off the UI thread.
				new Thread(){
					public void run(){
						postComment(content, username);
					}
				}.start();
			}
		});
	}

	private void postComment(String content, String username){
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Stays -1 when building the JSON or the request throws, and the handler treats that as an
		// error.
		int status = -1;
		try
		{
			// Limits both connecting and waiting for data to 3000 ms, so a dead server is reported
			// within seconds.
			HttpConnectionParams.setConnectionTimeout(params, 3000);
			HttpConnectionParams.setSoTimeout(params, 3000);

			HttpPost httpPost = new HttpPost("http://comments.transitapp.example/api/raider/");
			// The ids go in as JSON numbers and the two texts as strings.
			JSONStringer json = new JSONStringer()
				.object()
					.key("cityid").value(miCityID)
					.key("stationid").value(miStationID)
					.key("username").value(username)
					.key("content").value(content)
				.endObject();
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			entity.setContentType("application/json;charset=UTF-8");
			entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=UTF-8"));
			httpPost.setEntity(entity);

			HttpResponse response = client.execute(httpPost);
			status = response.getStatusLine().getStatusCode();
		}catch(JSONException e){

		}catch (IOException e) {

		}
		// Sent after the try in every case, so the screen always gets an answer, even after an
		// exception.
		mHandler.sendEmptyMessage(status);
	}
}
