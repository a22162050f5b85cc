/*
 * Posts council_code and slabel to the server in the background and stores the one-line reply as
 * the maximum amount. doInBackground returns the first reply line, an empty string, or an
 * "Exception: " message. onPostExecute stores the result only when it is not "Fail" and parses as
 * a number.
 */
package tz.co.iwachu.icratwo;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Reads the agent's maximum amount from the server and keeps it in MaxController.
 */
public class RemoteMaxAmount extends AsyncTask<String, Void, String> {

	MaxController maxcontroller;
	/**
	 * Read once when the task is created. The path is later appended with no separator, so the
	 * base must end with one.
	 */
	private String BASE_URL = Login.base_url;
	private String slabel;

	public RemoteMaxAmount(Context context, String slabel) {
		// slabel comes from the constructor, and the arguments passed to execute are not read.
		this.slabel = slabel;
		maxcontroller = new MaxController(context);
	}

	@Override
	protected String doInBackground(String... params) {
		try{
			// Read on the background thread. A null value makes encode throw, so the task returns
			// an "Exception: " string and nothing is stored.
			String council_code = Login.council_code;
			String link = BASE_URL + "index.php/welcome/getMaxAmount/";
			String data  = URLEncoder.encode("council_code", "UTF-8") + "=" + URLEncoder.encode(council_code, "UTF-8");
			data += "&" + URLEncoder.encode("slabel", "UTF-8") + "=" + URLEncoder.encode(slabel, "UTF-8");
			URL url= new URL(link);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Only the first line is read, so a reply of 25000 stores 25000.0.
			String line = reader.readLine();
			reader.close();
			return line == null ? "" : line;
		}catch(Exception exception){
			return "Exception: " + exception.getMessage();
		}
	}

	@Override
	protected void onPostExecute(final String result) {
		try{
			// "Fail" is skipped by this test. An empty reply or an "Exception: " message is
			// skipped because parseDouble throws.
			if(!result.equals("Fail")){
				maxcontroller.insertMaxAmount(Double.parseDouble(result));
			}
		}catch(Exception e){
			// Not a number: nothing is stored
		}
	}
}
