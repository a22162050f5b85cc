/*
 * Uploads pending income rows to the server when a network is active and writes back a status for
 * each row from the reply. syncData checks each controller's pending count and calls postRecords
 * once per table, passing that controller's JSON and a flag that chooses which controller gets the
 * status updates. The POST is asynchronous, so syncData returns before any reply arrives, and the
 * reply handler later updates rows by id. When a request fails, the rows keep their local status
 * until a later start.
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

/**
 * Sends the pending income and actual income to the server and marks each row with the status
 * that the server returns for its id.
 */
public class CRASync extends Service {

	/**
	 * Field initializers run while the service is being constructed. These helpers only keep the
	 * context until syncData first calls them.
	 */
	IncomeController controller = new IncomeController(this);
	ActualIncomeController a_controller = new ActualIncomeController(this);
	BaseURLController urlcontroller = new BaseURLController(this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Any exception from syncData is printed and swallowed. START_STICKY asks the system to
	 * restart the service if it is killed, and each start runs one sync pass.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			syncData();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return START_STICKY;
	}

	public void syncData() {
		NetworkInfo ni = getNetworkInfo();
		// With no active network nothing is sent or queued. The next start of the service tries
		// again.
		if (ni != null) {
			// A table is posted only when it has pending rows, so an empty table sends no request.
			if (controller.dbSyncCount() != 0) {
				postRecords("index.php/income/syncData", controller.composeJSONfromSQLite(), false);
			}
			if (a_controller.dbSyncCount() != 0) {
				postRecords("index.php/income/syncActualData", a_controller.composeJSONfromSQLite(), true);
			}
		}
	}

	/**
	 * actual is final because the anonymous handler reads it. true routes the status updates to
	 * a_controller and false routes them to controller.
	 */
	private void postRecords(String path, String json, final boolean actual) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The server reads all rows from the single usersJSON form field.
		params.put("usersJSON", json);
		client.setTimeout(360000);
		// Allows up to 40 retries, on top of the 360000 ms (six minute) timeout set just above.
		client.setMaxRetriesAndTimeout(40, 360000);
		client.post("http://" + urlcontroller.getUrl() + path, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						// The reply must be a JSON array of objects that each carry id and status.
						// For example, [{"id":"7","status":"yes"}] sets row 7 to yes. A reply that
						// is not a JSON array changes no row.
						try {
							JSONArray arr = new JSONArray(response);
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = (JSONObject) arr.get(i);
								if (actual) {
									a_controller.updateSyncStatus(obj.get("id").toString(), obj.get("status").toString());
								} else {
									controller.updateSyncStatus(obj.get("id").toString(), obj.get("status").toString());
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

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
