/*
 * Runs as a started service that downloads the list of income sources for the stored council and
 * region and merges it into the local spinner table. onStartCommand calls syncSources and returns
 * START_STICKY, so the system may restart the service after killing it. Each source in the JSON
 * array is matched by slabel: a new one is inserted with the current username, and a known one has
 * its name updated.
 */
package tz.co.iwachu.icratwo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SourcesCRASync extends Service {
	
	SpinnerDBHandler controller = new SpinnerDBHandler(this);
	BaseURLController urlcontroller = new BaseURLController(this);
	UserLevelController levelcontroller = new UserLevelController(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			syncSources();
		}catch(Exception e){System.out.println(e.getMessage());}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void syncSources() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		NetworkInfo ni = getNetworkInfo();
		// With no active network, nothing is sent.
		if (ni != null) {
			params.put("council_code", urlcontroller.getCouncilCode());
			params.put("region_code", urlcontroller.getRegionCode());
			// 60 * 100 * 60 evaluates to 360000, used both as the timeout and alongside up to 40
			// retries.
			client.setTimeout(60 * 100 * 60);
			client.setMaxRetriesAndTimeout(40, 60 * 100 * 60);
			client.post("http://" + urlcontroller.getUrl() + "index.php/income/getIncomeSources", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {

						try {
							JSONArray arr = new JSONArray(response);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = (JSONObject) arr.get(i);
									// A getSource result of 0 is taken to mean the slabel is not
									// yet stored.
									if(controller.getSource(obj.get("slabel").toString()) == 0){
											controller.insertSources(obj.get("source").toString(), obj.get("slabel").toString(),levelcontroller.getUsername());
									}else{
											controller.updateSource(obj.get("slabel").toString(), obj.get("source").toString());
									}
							}
						} catch (JSONException e) {
							System.out.println(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
					}

				});
		}
	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

}
