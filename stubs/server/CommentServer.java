/*
 * Replaces the app's comment server (comments.transitapp.example) for runs and tests here:
 * serves the app's calls on 127.0.0.1 port 80, comments held in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentServer {

	private HttpServer mServer;
	private ArrayList<JSONObject> mComments = new ArrayList<JSONObject>();
	private int miNextID = 1;

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		mServer.createContext("/api/raider/", new HttpHandler(){
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String method = ex.getRequestMethod();
				try {
					JSONObject body = method.equals("GET") ? null : new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
					if(path.equals("/api/raider/") && method.equals("GET")){
						send(ex, 200, page(ex.getRequestURI().getQuery()));
					}else if(path.equals("/api/raider/") && method.equals("POST")){
						add(body.getString("cityid"), body.getString("stationid"), body.getString("username"), body.getString("content"));
						send(ex, 201, null);
					}else if(path.matches("/api/raider/\\d+/") && method.equals("PUT")){
						send(ex, like(Integer.parseInt(path.split("/")[3]), body.getInt("liked")) ? 204 : 404, null);
					}else {
						send(ex, 404, null);
					}
				} catch (JSONException e) {
					send(ex, 400, null);
				}
			}
		});
		mServer.start();
	}

	public void stop(){
		mServer.stop(0);
	}

	public synchronized int add(String cityID, String stationID, String username, String content) throws JSONException {
		JSONObject comment = new JSONObject();
		comment.put("id", miNextID);
		comment.put("cityid", cityID);
		comment.put("stationid", stationID);
		comment.put("username", username);
		comment.put("content", content);
		comment.put("liked", 0);
		comment.put("post_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		mComments.add(comment);
		return miNextID++;
	}

	public synchronized boolean like(int id, int n) throws JSONException {
		for(JSONObject comment : mComments){
			if(comment.getInt("id") == id){
				comment.put("liked", comment.getInt("liked") + n);
				return true;
			}
		}
		return false;
	}

	/** A page of ten of a station's comments, most liked first, and the path of the next page or null. */
	private synchronized String page(String query) throws JSONException {
		JSONObject params = new JSONObject();
		for(String pair : query.split("&")){
			params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		ArrayList<JSONObject> found = new ArrayList<JSONObject>();
		for(JSONObject comment : mComments){
			if(comment.getString("cityid").equals(params.getString("cityid")) && comment.getString("stationid").equals(params.getString("stationid"))){
				found.add(comment);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>(){
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("liked") - a.optInt("liked");
			}
		});
		int offset = params.optInt("offset");
		JSONObject result = new JSONObject();
		result.put("objects", new JSONArray(found.subList(offset, Math.min(offset + 10, found.size()))));
		result.put("meta", new JSONObject().put("next", offset + 10 < found.size()
				? "api/raider/?format=json&cityid=" + params.getString("cityid") + "&stationid=" + params.getString("stationid")
						+ "&order_by=-liked&offset=" + (offset + 10)
				: JSONObject.NULL));
		return result.toString();
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		if(body == null){
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
