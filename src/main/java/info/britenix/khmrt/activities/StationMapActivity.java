/*
 * Shows one station's details in three switchable views: a map in a WebView, a schedule list, and
 * a paged list of user comments fetched from a web service. onCreate reads the station id and
 * coordinates from the launching intent, looks up the Station, builds mHandler and wires the
 * buttons. initMapWebView loads either an HTML page extracted from a local zip or an online page.
 * Comment fetching and liking run on GetPOIListThread, which fills the shared mPOIs list and posts
 * message codes to mHandler, so list and toast updates happen on the UI thread.
 */
package info.britenix.khmrt.activities;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;

import info.britenix.khmrt.R;
import info.britenix.khmrt.adapters.CommentAdapter;
import info.britenix.khmrt.adapters.StationLinesAdapter;
import info.britenix.khmrt.models.Station;
import info.britenix.khmrt.models.StationTime;
import info.britenix.khmrt.util.CityManager;
import info.britenix.khmrt.util.Constants;
import info.britenix.khmrt.util.StationManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StationMapActivity extends ListActivity {
	   
	private Button btnSiteMap;
	private Button btnSchedule;
	private Button btnPOI;
	private Button btnBack;
	private CityManager mCM;
	private Station mStation;
	private boolean isFavFlag;
	private Context mContext;
	private StationLinesAdapter mLinesAdapter; 
	/**
	 * Set after the schedule adapter is first built, so later visits to the schedule tab reuse
	 * mLinesAdapter instead of querying StationManager again.
	 */
	private boolean mbFLListFilled = false;
	private String stationID;
	/**
	 * Active tab: 0 map, 1 schedule, 2 comments. Click handlers compare against it to skip
	 * reloading the shown tab, and paging on scroll only runs while it is 2.
	 */
	private int miCurrentView = 0;
	private double mdLatitude;
	private double mdLongitude;
	/**
	 * Comment rows, each one string of five fields joined by "%%". Written by the worker thread
	 * and read by the adapter built in mHandler.
	 */
	private ArrayList<String> mPOIs;
	private StationManager mSM;
	private Handler mHandler;
	private ProgressDialog mPDialog;
	/**
	 * List scroll offsets captured just before a next-page request and restored when the handler
	 * gets message 1.
	 */
	protected int miScrolledX;
	protected int miScrolledY;
	/**
	 * Relative path of the next comment page, taken from the response's meta.next. The text "null"
	 * marks that no further page exists.
	 */
	private String msNextCommentPageUrl;
	/**
	 * URL loaded by the map tab. Set by initMapWebView to either a file URL in the cache dir or
	 * the online map page.
	 */
	private String msLocalHTMLMapURL ;
	/**
	 * True only for a scroll-triggered page fetch (mode 1). The worker then appends to mPOIs
	 * instead of replacing it.
	 */
	private boolean mbAppendComment;

	
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);

	     // The title feature must be requested before setContentView, or Android throws.
	     this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     setContentView(R.layout.stationmap);	 
	     
	 	 mCM = CityManager.getSingleton();
	 	 String cityname = mCM.getCityName(this);
	 	 // Without a city name the activity hands off to BriteNixLoading and finishes. Every field
	 	 // set in the else branch then stays unset.
	 	 if(cityname == null){
	 		Intent initintent = new Intent();
	 		initintent.setClass(this, BriteNixLoading.class);
	 		this.startActivity(initintent);
	 		finish();
	 	 }else {
	 		
	 		ActivityFactory.stationMap = this;
	 		
		     Intent intent = getIntent();
		     Bundle extras = intent.getExtras();
		     // The launching intent must carry extras, and stationid must be numeric, since it is
		     // later passed to Integer.parseInt.
		     stationID = extras.getString("stationid");
		     mdLatitude = extras.getDouble("latitude");
		     mdLongitude = extras.getDouble("longitude");
		     
		     mSM = StationManager.getSingleton();
		     mStation = mSM.getStationByID(stationID);

		     // Created on the UI thread, so handleMessage runs there. Codes: 2 means a like
		     // succeeded and reloads comments in mode 0; -1 means a network or parse failure; 0
		     // and 1 mean mPOIs is ready, and 1 also restores the scroll offset.
		     mHandler = new Handler(){
		    	 public void handleMessage(Message msg){
				  		if(msg.what == 2){
				  			//up comment has done.
				  			Toast.makeText(StationMapActivity.this, R.string.upcommentdone, Toast.LENGTH_SHORT).show();
				  			getPOIComments(0);
				  		}else if(msg.what == -1){
				  			Toast.makeText(StationMapActivity.this, R.string.getcommentnetworkerror, Toast.LENGTH_LONG).show();
				  			mPDialog.dismiss();
				  		}else {
					  		mPDialog.dismiss();
							// A new adapter is built over the whole mPOIs list on every update, so
							// appended pages show together with earlier ones.
							CommentAdapter adapter = new CommentAdapter(StationMapActivity.this, mPOIs, Integer.parseInt("97"), Integer.parseInt(stationID)); 
							ListView lstComment = (ListView) findViewById(android.R.id.list);
							lstComment.setAdapter(adapter);
							
							//scroll comment list to position of last page.
							if(msg.what == 1){
								lstComment.scrollTo(miScrolledX, miScrolledY);
							}
				  		}
				   }
		     };
		     mContext = this;
		     // Must run before setButtonImg, which dereferences the three tab buttons assigned in
		     // initListeners.
		     initListeners(mStation);
		     
		     setButtonImg("1");
		     // Besides loading the first view, this sets msLocalHTMLMapURL for the map tab's later
		     // reloads.
		     this.initMapWebView("97", stationID);
		     WebView smap = (WebView) findViewById(R.id.wbvStationMap);
		     smap.setVisibility(View.VISIBLE);
	 	 }
	}
	
	/** Start Flurry when activity come in user site.*/
	protected void onStart()
	
	{
	   super.onStart();
	   // Paired with onEndSession in onStop, so each visible period of the activity forms one
	   // Flurry session.
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	   FlurryAgent.logEvent("站点地图_列车时刻_站点攻略");
	}
	
	/** End Flurry when activity go out user site. */
	protected void onStop()
	
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}
	//mta umeng api
	@Override
    protected void onResume() {
        super.onResume();
        // Umeng's onResume and onPause calls are made in pairs with the activity's own lifecycle.
        MobclickAgent.onResume(this);
    }
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	private void initListeners(final Station station){
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				StationMapActivity.this.finish();
			}
		});
		
	  final ImageView btnFav = (ImageView) this.findViewById(R.id.fav_img);
	  // Favourites live in a private preferences file whose name ends in 97, keyed by station id.
	  // Only the presence of a key matters.
	  final SharedPreferences sp_fav = mContext.getSharedPreferences("favorite_Station_" + "97", Context.MODE_PRIVATE);
	  // A stored favourite holds an empty string, so the default "null" is what tells a missing
	  // key apart.
	  if(!sp_fav.getString(stationID, "null").equals("null")){
		  btnFav.setImageResource(R.drawable.icon_remove_from_favourite_stat);
		  isFavFlag = true;
	  }
	  
	  btnFav.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles the key and the icon together, keeping isFavFlag in step with the stored
				// state.
				if(isFavFlag == false){
					//then add favorite	
					
					SharedPreferences.Editor editor = sp_fav.edit();
					editor.putString(stationID, "");
					editor.commit();
					
					btnFav.setImageResource(R.drawable.icon_remove_from_favourite_stat);
					isFavFlag = true;
					
				}else{
					//then remove favorite
					
					SharedPreferences.Editor editor = sp_fav.edit();
					editor.remove(stationID);
					editor.commit();
					
					btnFav.setImageResource(R.drawable.icon_add_to_favourite_stat);
					isFavFlag = false;
				}
			}
		});
		
	  ImageView btnMap = (ImageView) this.findViewById(R.id.go_map_img);
	  btnMap.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				setButtonImg("1");
				
				// Placeholders are plain text replacements. With latitude 22.5 and longitude 114.1
				// the query ends "@22.5,114.1" after the station name.
				String sURL = "http://maps.google.com/maps?q=%sname@%lat,%lng";
				sURL = sURL.replace("%sname", station.getName(StationMapActivity.this));
				sURL = sURL.replace("%lat", station.getLatitude()+"");
				sURL = sURL.replace("%lng", station.getLongitude()+"");
				
				WebView smap = (WebView) findViewById(R.id.wbvStationMap);
				smap.setVisibility(View.VISIBLE);
				smap.loadUrl(sURL);
			}});
	  
	  btnSchedule = (Button) this.findViewById(R.id.sta_time); 
	  btnSchedule.setOnClickListener(new OnClickListener(){
		  public void onClick(View v){
			  // Reached only when switching from another tab. The map is hidden and the shared
			  // list container is shown with schedule rows.
			  if(miCurrentView != 1){
				  miCurrentView = 1;
				  setButtonImg("2");
				 

				  FlurryAgent.logEvent("运行时刻");
				  WebView smap = (WebView) findViewById(R.id.wbvStationMap);
				  smap.setVisibility(View.GONE);
				  
				  // The schedule and comment tabs share this container and the android.R.id.list
				  // ListView. Only the adapter set on the list differs.
				  RelativeLayout layoutSchedule = (RelativeLayout) findViewById(R.id.infoStationExit);
				  layoutSchedule.setVisibility(View.VISIBLE);
				  
				  fillScheduleList();
				  
				  // The add-comment bar belongs only to the comments tab.
				  RelativeLayout layoutAddComment = (RelativeLayout) findViewById(R.id.layoutAddComment);
				  layoutAddComment.setVisibility(View.GONE);
			  }
		  }	
	  });
	  
	  btnSiteMap = (Button) this.findViewById(R.id.sta_exit);
	  btnSiteMap.setOnClickListener(new OnClickListener(){
		  public void onClick(View v){
			  if(miCurrentView != 0){
				  miCurrentView = 0;
				  setButtonImg("1");
				  
				  FlurryAgent.logEvent("出口地图");
				  WebView smap = (WebView) findViewById(R.id.wbvStationMap);
				  smap.setVisibility(View.VISIBLE);
				  // Reloads the URL chosen by initMapWebView and reapplies the zoom and
				  // wide-viewport settings.
				  smap.loadUrl(msLocalHTMLMapURL);
				  findViewById(R.id.infoStationExit).setVisibility(View.GONE);
				  
				  WebSettings wset = smap.getSettings();
				  wset.setUseWideViewPort(true);  
				  wset.setBuiltInZoomControls(true);  
			  }
		  }	
	  });
	  
	  TextView txtSName = (TextView) this.findViewById(R.id.metroname);
	  txtSName.setText(station.getName(this));
	  
	  btnPOI = (Button)findViewById(R.id.sta_strategy); 
	  btnPOI.setOnClickListener(new OnClickListener(){
		  public void onClick(View v){
			  if(miCurrentView != 2){
				  miCurrentView = 2;
				  setButtonImg("3");
				  
				  FlurryAgent.logEvent("站点攻略");
				  WebView smap = (WebView) findViewById(R.id.wbvStationMap);
				  smap.setVisibility(View.GONE);
				  
				  RelativeLayout layoutSchedule = (RelativeLayout) findViewById(R.id.infoStationExit);
				  layoutSchedule.setVisibility(View.VISIBLE);
				  
				  RelativeLayout layoutAddComment = (RelativeLayout) findViewById(R.id.layoutAddComment);
				  layoutAddComment.setVisibility(View.VISIBLE);
				  
				  // Mode 0 replaces any earlier comment list with a fresh first page.
				  getPOIComments(0);
			  }
		  }	
	  });
	  
	  //btn add comments
	  Button btnAddComment = (Button) findViewById(R.id.btnAddComment);
	  btnAddComment.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(); 
			intent.setClass(StationMapActivity.this, AddCommentActivity.class);
			Bundle bundle = new Bundle();
			// Both ids are sent as ints, so a non-numeric stationID throws NumberFormatException
			// here.
			bundle.putInt("city_id", Integer.parseInt("97"));
			bundle.putInt("station_id", Integer.parseInt(stationID));
			intent.putExtras(bundle);
			startActivity(intent);			
		}
	  });
	  
	  //comment list on scroll listener.
	  final ListView lstComments = (ListView) findViewById(android.R.id.list);
	  lstComments.setOnScrollListener(new OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging is limited to the comments tab, because the same list also shows schedule
			// rows.
			if(miCurrentView == 2){
				switch (scrollState) {
			    case OnScrollListener.SCROLL_STATE_IDLE:
			    	//check if need append new comment page.
			    	if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
			    		// meta.next is read with getString, so a JSON null arrives as the text
			    		// "null" on the last page.
			    		if(msNextCommentPageUrl != null && !msNextCommentPageUrl.equals("null")){
					    	miScrolledX = lstComments.getScrollX();
							miScrolledY = lstComments.getScrollY();
			    			getPOIComments(1);
			    		}
			    	}
			        break;
		
			    default:
			        break;
				}
			}		
			}
	  });
	}
	
	/**
	 * Modes: 1 appends the next page, and 0, 2 and any other value replace the list.
	 * mbAppendComment is set before the thread starts so the worker reads the right value. The
	 * progress dialog is dismissed by mHandler.
	 */
	private void getPOIComments(int getPOIMode){
		switch(getPOIMode){
		case 0:
			mbAppendComment = false;
			break;
		case 1:
			mbAppendComment = true;
			break;
		case 2:
			mbAppendComment = false;
			break;
		default:
			mbAppendComment = false;
			break;
		}
		
		// The thread starts before the dialog is assigned. mHandler dismisses mPDialog, which its
		// message codes -1, 0 and 1 all do.
		GetPOIListThread getPoiThread = new GetPOIListThread(getPOIMode);
		getPoiThread.start();
	
		mPDialog = new ProgressDialog(this);
		mPDialog.setTitle(R.string.retrieving);
		mPDialog.setMessage(getResources().getString(R.string.retrievingpoi));
		mPDialog.show();
	}
	
	
	
	/**
	 * The first call builds the adapter from StationManager. Later calls reattach the cached one,
	 * since the comments tab may have replaced the list's adapter in between.
	 */
	private void fillScheduleList(){
		  if(mbFLListFilled){
			  ListView lstStationSchedule = (ListView) findViewById(android.R.id.list);
			  lstStationSchedule.setAdapter(mLinesAdapter);
			  mLinesAdapter.notifyDataSetChanged();
			  mbFLListFilled = true;
		  }else{
			  ArrayList<StationTime> staTime = mSM.getAllStationTimeOfId(mStation.getStationID());
			  mLinesAdapter = new StationLinesAdapter(this, staTime, mSM);
			  ListView lstStationSchedule = (ListView) findViewById(android.R.id.list);
			  lstStationSchedule.setAdapter(mLinesAdapter);
			  mLinesAdapter.notifyDataSetChanged();
			  mbFLListFilled = true;
		  }
	
	}
	
	/**
	 * "1" highlights the map button, "2" the schedule button, and any other value the comments
	 * button. Exactly one button gets the pressed background.
	 */
	private void setButtonImg(String strWhich){
		  if(strWhich.equals("1")){
			  btnSiteMap.setBackgroundResource(R.drawable.bt_station_info_dowm);
			  btnSchedule.setBackgroundResource(R.drawable.bt_station_info_up);
			  btnPOI.setBackgroundResource(R.drawable.bt_station_info_up);
		  }else if(strWhich.equals("2")){
			  btnSiteMap.setBackgroundResource(R.drawable.bt_station_info_up);
			  btnSchedule.setBackgroundResource(R.drawable.bt_station_info_dowm);
			  btnPOI.setBackgroundResource(R.drawable.bt_station_info_up);
		  }else{
			  btnSiteMap.setBackgroundResource(R.drawable.bt_station_info_up);
			  btnSchedule.setBackgroundResource(R.drawable.bt_station_info_up);
			  btnPOI.setBackgroundResource(R.drawable.bt_station_info_dowm);
		  }
	}
	
	/**
	 * Opens ShareToAllActivity with the coordinates as strings and a text such as "StationName:
	 * msg  " followed by the msginfo resource.
	 */
	public void shareFavTo(String strFav)
	{
		Intent intent = new Intent(this, ShareToAllActivity.class); 
		Bundle bundle = new Bundle();
		bundle.putString("latitude", String.valueOf(mdLatitude));
		bundle.putString("longitude", String.valueOf(mdLongitude));
		bundle.putString("content", mStation.getName(mContext) + ": " + strFav + "  " + getResources().getString(R.string.msginfo));
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	/**
	 * Builds the request URL for the mode, performs a GET with 3-second timeouts, and parses the
	 * body's objects array into "%%"-joined rows. It also updates msNextCommentPageUrl. It returns
	 * null if the request fails before parsing.
	 */
	private ArrayList<String> fillPOIList(Station station, int getPOIMode){
		ArrayList<String> result = null;
		HttpClient client = new DefaultHttpClient();
	    HttpParams params = client.getParams();
		
	    String sURL = "";
	    switch(getPOIMode){
	    case 0: //refresh mode.
	    	// The first page is sorted by likes in descending order. %cid is filled below for
	    	// every mode.
	    	sURL = "http://comments.transitapp.example/api/raider/?format=json&cityid=%cid&stationid=%sid&order_by=-liked";
	    	sURL = sURL.replace("%sid", mStation.getStationID());
	    	
	    	break;
	    case 1: //scroll mode.
	    	// Scroll mode appends the server-given relative path to the base host.
	    	sURL = "http://comments.transitapp.example/" + msNextCommentPageUrl;
	    	break;
	    case 2: //refresh mode(return comment with order by like status.)
	    	sURL = "http://comments.transitapp.example/api/raider/?format=json&cityid=%cid&stationid=%sid&order_by=-liked";
	    	sURL = sURL.replace("%sid", mStation.getStationID());
	    	break;	    
	    default:
	    	sURL = "http://comments.transitapp.example/api/raider/?format=json&cityid=%cid&stationid=%sid&order_by=-liked";
	    	sURL = sURL.replace("%sid", mStation.getStationID());	    	
	    	break;
	    }
		
		sURL = sURL.replace("%cid", "97");
		HttpGet httpGet;
		httpGet = new HttpGet(sURL);
		HttpResponse response;
		StringBuilder sb = new StringBuilder();
		try
		{
			 // Timeouts are set on the client's params before execute, so they apply to this
			 // request.
			 HttpConnectionParams.setConnectionTimeout(params, 3000);
			 HttpConnectionParams.setSoTimeout(params, 3000);
			 response = client.execute(httpGet);
			 if (response.getStatusLine().getStatusCode() == 200)
			 {
					HttpEntity entity = response.getEntity();
					InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
					
					int b;
					// The body is read one char at a time through a UTF-8 reader.
					while ((b = stream.read()) != -1)
					{
						sb.append((char) b);
					}
			}
			
			// For a non-200 status the body stays empty, so this constructor throws JSONException
			// and the caller gets message -1.
			JSONObject jsonObj = new JSONObject(sb.toString());
			JSONArray jsonArray = jsonObj.getJSONArray("objects");
			result = new ArrayList<String>();
			String poiContents;
			JSONObject comments;
			for(int i = 0; i < jsonArray.length(); i++){
				poiContents  = "";
				comments = jsonArray.getJSONObject(i);
				
				// A comment with content "Nice exit", username u1, 3 likes and id 42 becomes "Nice
				// exit%%u1%%3%%post_time%%42", with the post time in the fourth field.
				poiContents += comments.getString("content") + "%%";
				poiContents += comments.getString("username") + "%%";
				poiContents += comments.getInt("liked") + "%%";
				poiContents += comments.getString("post_time") + "%%";
				poiContents += comments.getString("id");
				
				result.add(poiContents);
			}
			
			JSONObject meta = jsonObj.getJSONObject("meta");
			// Stored for the next scroll-triggered fetch. This is only reached when the whole
			// array parsed.
			msNextCommentPageUrl = meta.getString("next");
			return result;			
		} catch (ClientProtocolException e)
		{
			// A protocol error returns null without a message to the handler.
			return result;
		} catch (IOException e)
		{
			// Sends -1 so the handler shows a network toast and dismisses the dialog. It then
			// falls through and returns null.
			mHandler.sendEmptyMessage(-1);
		} catch (JSONException e)
		{
			// A parse error inside the loop returns null, because result is returned only after
			// the loop has run without a throw.
			mHandler.sendEmptyMessage(-1);
			return result;
		}
		
		return result;		
	}
	
	//
    // When the station info zip exists, extract the station's html map
    // and image into the cache dir and load it; otherwise load the
    // online station map.
	//
	@SuppressLint("SetJavaScriptEnabled")
	private void initMapWebView(String cityID, String stationID)
	{
 	
		WebView smap = (WebView)findViewById(R.id.wbvStationMap);
		WebSettings wset = smap.getSettings();
		wset.setJavaScriptEnabled(true);
		wset.setBuiltInZoomControls(true); 
		wset.setUseWideViewPort(true);  
		// Starts at 50 percent zoom together with wide viewport and built-in zoom controls.
		smap.setInitialScale(50);
		
		// For city 97 the archive is <dataPath>/97/97_stainfo.zip.
		File zipf = new File(Constants.getDataPath(this) + "/" + cityID + "/"  + cityID + "_stainfo.zip");
		//data is existed.
		if(zipf.exists()){
			// Returning false makes the WebView load clicked links itself instead of passing them
			// to another app.
			smap.setWebViewClient(new WebViewClient(){
				   @Override
				   public boolean shouldOverrideUrlLoading(WebView view, String url){
						return false;  
				   }
			});
			try {
				ZipFile mainf;
				
				mainf = new ZipFile(zipf,ZipFile.OPEN_READ);
				ZipEntry ze;
				ZipEntry zepng;
				
				// These ZipEntry objects only carry names, for example stainfo/sta_12.htm.
				// ZipFile.getInputStream looks the entry up by name and returns null when it is
				// absent.
				String sentry = "stainfo/sta_" + stationID + ".htm";
				ze = new ZipEntry(sentry);
				
				String sentrypng = "stainfo/sta_" + stationID + ".png";
				zepng = new ZipEntry(sentrypng);
				
			    InputStream stream = mainf.getInputStream(ze);
			    InputStream streampng = mainf.getInputStream(zepng);
			    //extract the station page and its image into the cache dir.
			    if(stream != null){
					BufferedOutputStream fo = null;
					File f = null;
						
					String fname = ze.getName();
					// The page goes to cacheDir/stainfo/sta_<id>.htm and is overwritten on every
					// call.
					f = new File(getCacheDir() + "/" + fname);
	    			if (f.exists())
	    			{
	    					f.delete();
	    			}
	    			
	    			// Only the page's parent directories are created. The png goes into the same
	    			// directory, which exists by then.
	    			File dir = new File(f.getParent());
					if (!dir.exists())
					{
						dir.mkdirs();
					}
	    				
					fo = new BufferedOutputStream(new FileOutputStream(f));
					// Copies in 1024-byte chunks, writing only the c bytes each read returned.
					byte[] buf = new byte[1024];
					int c;
	    			while ((c = stream.read(buf)) != -1)
					{
						fo.write(buf, 0, c);
					}
	    			
					fo.flush();
					fo.close();
					stream.close();
					
					// The image is extracted beside the page only when the zip has it. A missing
					// image does not stop the page from loading.
					if(streampng != null){
						File fpng = new File(getCacheDir() + "/" + zepng.getName());
		    			if (fpng.exists())
		    			{
		    					fpng.delete();
		    			}
	
						fo = new BufferedOutputStream(new FileOutputStream(fpng));
						while ((c = streampng.read(buf)) != -1)
						 {
							fo.write(buf, 0, c);
						 }
		    			
						fo.flush();
						fo.close();
						streampng.close();
					}
					
					// The file URL is kept so the map tab can reload the extracted page.
					msLocalHTMLMapURL = "file://" + f.getAbsolutePath();
					smap.loadUrl(msLocalHTMLMapURL);
					
				}else{
					// A missing station page in the zip shows a blank page instead of the online
					// map.
					smap.loadUrl("about:blank");
				}
				mainf.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Any I/O error while reading the zip or writing the cache also ends with a blank
				// page.
				smap.loadUrl("about:blank");
			}
		}else {
			smap.setWebViewClient(new WebViewClient(){
				   @Override
				   public boolean shouldOverrideUrlLoading(WebView view, String url){
						return false;  
				   }
			});
			// Used when no local archive exists. The map tab reloads this same online URL.
			msLocalHTMLMapURL = "http://comments.transitapp.example/android/stationmap/?staid=" + stationID;
			smap.loadUrl(msLocalHTMLMapURL);
		}
	}
	
	/**
	 * Up comment for POI list view 
	 * @param sCommentID
	 */
	public void upComment(String sCommentID, boolean callbyThread){
		if(callbyThread){
			HttpClient client = new DefaultHttpClient();
		    HttpParams params = client.getParams();
			
			String sURL = "http://comments.transitapp.example/api/raider/" + sCommentID + "/";	
			
			try
			{
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);
				
				HttpPut httpPut = new HttpPut(sURL);
				StringEntity entity;
				
				JSONStringer json = new JSONStringer()
					.object()
						.key("liked").value(1)
					.endObject();
				entity = new StringEntity(json.toString());
				
	            entity.setContentType("application/json;charset=UTF-8");
	            entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));  
	            httpPut.setEntity(entity);
	            
				HttpResponse response = client.execute(httpPut);
				// Only 204 counts as success. It sends message 2, after which the handler shows a
				// toast and reloads the first page. Other statuses send nothing.
				if(response.getStatusLine().getStatusCode() == 204){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("commentid", sURL);
					msg.setData(bundle);
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}catch(JSONException e){
				
			}catch (ClientProtocolException e) {  
	               
	        } catch (IOException e) {  
	        	// Only I/O failures reach the user, as message -1. JSON, protocol and argument
	        	// errors are dropped silently.
	        	mHandler.sendEmptyMessage(-1);
	        }catch (IllegalArgumentException e) {  
	        	
	        }
		}else {
			//call by UI Thread
			GetPOIListThread plThread = new GetPOIListThread(sCommentID);
			plThread.start();
		}
		
	}
	
	/**
	 * The constructor picks the job: a comment id means a like request, and a mode means a comment
	 * fetch. msCommentID defaults to null, so only the String constructor selects the like path.
	 */
	private class GetPOIListThread extends Thread {  
		private int miGetPOIMode;
		private String msCommentID = null;
        
        public GetPOIListThread(int getPOIMode) {  
        	  this.miGetPOIMode = getPOIMode;
        }
        
        public GetPOIListThread(String sCommentID){
        	this.msCommentID = sCommentID;
        }
       
        public void run() {
        	if(msCommentID != null){
        		upComment(msCommentID, true);
        	}else{
        		// add new comment page to result.
	           	if(mPOIs == null){
	           		mPOIs = new ArrayList<String>();
	           	}else if(!mbAppendComment){
	           		mPOIs.clear();
	           	}
	           	
	           	ArrayList<String> pois = fillPOIList(mStation, miGetPOIMode);
	           	if(pois != null && pois.size() > 0){
	           		if(mbAppendComment){
	           			mPOIs.addAll(pois);
	           		}else{
	           			// In replace mode the fetched list becomes mPOIs itself, not a copy, so
	           			// later appends extend it.
	           			mPOIs = pois;
	           		}
	           	}
	           	
	           	//send message to ui thread to show the comment list.
	           	if(mbAppendComment){
	           		mHandler.sendEmptyMessage(1);
	           	}else {
	           		mHandler.sendEmptyMessage(0);
	           	}
        	}        	
    	}
	}
}
