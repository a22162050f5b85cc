/*
 * Keeps the local vipimo table in step with the server for the stored user, as a started
 * background service. Each start command first posts a request that downloads vipimo and inserts
 * or updates them by kid. It then checks every kid held locally against checkKipimoExistence and
 * deletes those for which the server returns an empty array. Both steps are asynchronous HTTP
 * posts, so the kid list for removal is read from the table before any download response has been
 * applied.
 */
package tz.co.iwachu.icratwo;

import android.app.Service;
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

public class WakalaSourcesVipimo extends Service {

	VipimoDBHandler controller = new VipimoDBHandler(this);
	BaseURLController urlcontroller = new BaseURLController(this);
	UserLevelController levelcontroller = new UserLevelController(this);
	String[] vipimos;
	/**
	 * vipimos and i hold the removal loop's kid list and position; i is reset to 0 on each run.
	 */
	Integer i = 0;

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
		// sync new sources
		try {
			syncSources();
			// An exception thrown while syncSources builds its request skips removeOldVipimo,
			// because both calls share one try block.
			removeOldVipimo();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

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

		if (ni != null) {
			// download sources from the generated base url
			params.put("council_code", urlcontroller.getCouncilCode());
			params.put("region_code", urlcontroller.getRegionCode());
			params.put("username", levelcontroller.getUsername());
			client.setTimeout(360000);
			client.setMaxRetriesAndTimeout(40, 360000);
			client.post(
					"http://" + urlcontroller.getUrl()
							+ "index.php/income/getWakalaVipimoSources", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {

							try {
								JSONArray arr = new JSONArray(response);
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = (JSONObject) arr.get(i);
									// kid is the match key. An unseen kid becomes a new row tagged
									// with the stored username and its source_code; a known kid
									// only has jina and tozo refreshed. getString throws
									// JSONException when kid or source_code is missing, which
									// stops the loop for the remaining objects.
									if (controller.getKipimoCountKid(obj
											.getString("kid")) == 0) {
										controller.insertVipimo(obj.get("jina")
												.toString(),
												obj.get("tozo").toString(),
												obj.getString("kid"),
												levelcontroller.getUsername(),
												obj.getString("source_code"));
									} else {
										controller.updateVipimo(obj.get("jina")
												.toString(),
												obj.get("tozo").toString(),
												obj.getString("kid"));
									}

								}
							
							} catch (JSONException e) {
								System.out.println(e.getMessage());
							}

						}

						@Override
						public void onFailure(int statusCode, Throwable error,
								String content) {
						
						}
					});
		}

	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public void removeOldVipimo() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		NetworkInfo ni = getNetworkInfo();
		if (ni != null) {
			vipimos = controller.createVipimoList(levelcontroller.getUsername());

			// With no local rows no request is sent; otherwise one post goes out per kid, so three
			// kids give three checks.
			if (vipimos.length > 0) {
				i = 0;
				while (i < vipimos.length) {
					// keep the kid of this request for the asynchronous callback
					final String kid = vipimos[i];
					params.put("kid", kid);
					client.setTimeout(360000);
					client.setMaxRetriesAndTimeout(40, 360000);
					client.post("http://" + urlcontroller.getUrl()
							+ "index.php/income/checkKipimoExistence", params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String response) {
									try {
										JSONArray arr = new JSONArray(response);

										// An empty array means the server no longer has this kid,
										// so the local rows are deleted; a non-empty array, a
										// parse error or a failed request keeps them.
										if (arr.length() == 0) {
											// call the deleting vipimo method
											controller.deleteRemovedKipimo(kid);
										}
									} catch (JSONException e) {
										
									}
								}

								@Override
								public void onFailure(int statusCode, Throwable error,
										String content) {

								}
							});
					i++;
				}

			}
		}
	}
}
