/*
 * Lets the user type a source number and download the matching income sources from the server into
 * the local spinner table, reporting each outcome with a toast. syncNewSource checks the input and
 * the network, then builds a POST from the council and region codes held by BaseURLController. It
 * picks the endpoint from the level stored in UserLevelController and hands each returned JSON
 * object to SpinnerDBHandler as an insert or an update keyed on slabel. The menu's back item opens
 * MainActivity.
 */
package tz.co.iwachu.icratwo;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncSource extends ActionBarActivity {
	
	Button btn; String srcNumber; 
	EditText txtbox;
	/**
	 * The three database helpers are built when the fields are initialised, with this activity as
	 * context; SQLiteOpenHelper opens its database only when a read or write method asks for it.
	 */
	SpinnerDBHandler controller = new SpinnerDBHandler(this);
	BaseURLController urlcontroller = new BaseURLController(this);
	UserLevelController levelcontroller = new UserLevelController(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_source);
		// syncNewSource reads the source number from this field, so it must be bound here.
		txtbox = (EditText)findViewById(R.id.srcNumberId);
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// Only the back item is handled here; it starts MainActivity as a new activity rather than
		// finishing this one, and any other item goes to the superclass.
		if (item.getItemId() == R.id.back_btn) {

			Intent objIntent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(objIntent);
			result = true;
		} else
			result = super.onOptionsItemSelected(item);
		return result;
	}

	public void syncNewSource(View view) {
		// Perform action on click
		
		srcNumber = txtbox.getText().toString();
		// An empty box stops the request and shows a prompt toast instead; only the exact empty
		// string matches, so input made only of spaces is still sent.
		if(!srcNumber.equalsIgnoreCase(""))
		{
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			NetworkInfo ni = getNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active; then no request is made
			// and a toast asks the user to turn on internet.
			if (ni != null) {
				params.put("council_code", urlcontroller.getCouncilCode());
				params.put("region_code", urlcontroller.getRegionCode());
				params.put("src_number", srcNumber);
				// The request's username comes from the static field on Login, while inserted rows
				// are tagged with the username stored in UserLevelController.
				params.put("username", Login.username);
				client.setTimeout(360000);
				// The timeout is 360000 ms, that is six minutes, and up to 40 retries are allowed
				// with that timeout.
				client.setMaxRetriesAndTimeout(40, 360000);
				String urlToPost;
				// A stored level of exactly "ofisi" posts to getNewIncomeSource; any other level,
				// including the empty string getLevel returns when no level row exists, posts to
				// getNewWakalaIncomeSource.
				if(levelcontroller.getLevel().equals("ofisi")){
					urlToPost = "http://"+urlcontroller.getUrl()+"index.php/income/getNewIncomeSource";
				}else{
					urlToPost = "http://"+urlcontroller.getUrl()+"index.php/income/getNewWakalaIncomeSource";
				}
				

				client.post(urlToPost,
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String response) {

								try {
									// The response must be a JSON array of objects carrying slabel
									// and source; anything else throws JSONException and ends in
									// the error toast.
									JSONArray arr = new JSONArray(response);
									
									if(arr.length()>0){
										for (int i = 0; i < arr.length(); i++) {
											JSONObject obj = (JSONObject) arr.get(i);
											// slabel is the match key. When getSource reports 0
											// for it, a row is inserted with source, slabel and
											// the stored username; otherwise updateSource is
											// called with slabel and source. A toast is shown for
											// each element, so three results give three toasts.
											if (controller.getSource(obj.get("slabel")
													.toString()) == 0) {
												controller
														.insertSources(
																obj.get("source")
																		.toString(),
																obj.get("slabel")
																		.toString(), 
																		levelcontroller.getUsername());
												Toast.makeText(
														getApplicationContext(),
														"Umefanikiwa kupakua",
														Toast.LENGTH_LONG).show();
											} else {
												controller
														.updateSource(
																obj.get(
																		"slabel")
																		.toString(),
																obj.get(
																		"source")
																		.toString());
												Toast.makeText(
														getApplicationContext(),
														"Taarifa hii imeshapakuliwa tayari",
														Toast.LENGTH_LONG).show();
											}
										}
									}else{
										// alert if no source was found
										Toast.makeText(
												getApplicationContext(),
												"Hakuna taarifa iliyopatikana!",
												Toast.LENGTH_LONG).show();
									}


								} catch (JSONException e) {
									e.printStackTrace();
									System.out.println(e.getMessage());
									Toast.makeText(getApplicationContext(),
											"Tatizo halijulikani, jaribu tena ",
											Toast.LENGTH_LONG).show();
								}


							}

							@Override
							public void onFailure(int statusCode,
									Throwable error, String content) {
								// 404 and 500 get their own messages, and any other status gets a
								// general one; the server's content is put in front of each
								// message.
								if (statusCode == 404) {
									Toast.makeText(
											getApplicationContext(),
											content+"Mawasiliano hayapatikani",
											Toast.LENGTH_LONG).show();
								} else if (statusCode == 500) {
									Toast.makeText(getApplicationContext(),
											content+"Failed!", Toast.LENGTH_LONG)
											.show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											content+"Tatizo halijulikani, jaribu tena ",
											Toast.LENGTH_LONG).show();
								}
							}
						});
			} else {
				Toast.makeText(this, "Wezesha Intanenti kwanza",
						Toast.LENGTH_LONG).show();
			}
			
		}else{
			Toast.makeText(
					getApplicationContext(),
					"Weka namba ya chanzo/mlipa kodi kwanza",
					Toast.LENGTH_LONG).show();
		}
	

	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

}
