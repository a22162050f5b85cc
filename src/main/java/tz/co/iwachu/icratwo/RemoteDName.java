/*
 * Fetches the display name for the logged-in council from the server in the background and caches
 * it locally. doInBackground posts council_code as a form field to getDname and returns the first
 * response line, or an Exception-prefixed message on any failure. onPostExecute stores the result
 * through DNameController unless it is Fail or such a message.
 */
package tz.co.iwachu.icratwo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class RemoteDName extends AsyncTask<String, Void, String> {

	private Context context;
		
	DNameController dbcontroller;
	/**
	 * Captured when the task is constructed, so a later change to Login.base_url does not affect
	 * this instance.
	 */
	private String BASE_URL = Login.base_url;
	
	public RemoteDName(Context context, String slabel) {
		this.context = context;
		dbcontroller = new DNameController(context);
	}
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		try{
			String council_code = Login.council_code;
			String link = BASE_URL + "index.php/welcome/getDname/";
			// Both the name and the value are URL-encoded as UTF-8, forming a single council_code
			// form field.
			String data  = URLEncoder.encode("council_code", "UTF-8") + "=" + URLEncoder.encode(council_code, "UTF-8");
			URL url= new URL(link);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();
			wr.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			// Read only the first line of the server response
			while((line = reader.readLine()) != null){
			    sb.append(line);
			 	break;
			}
			reader.close();
			return sb.toString();
		}catch(Exception exception){
			return "Exception: " + exception.getMessage();
		}
	}
    
	@Override
	protected void onPostExecute(final String result) {
			try{
					if(!result.equals("Fail") && !result.startsWith("Exception: ")){
				    	dbcontroller.insertDname(result);
				    }else{
				    	// No Data To Cache
				    }
			}catch(Exception e){
			}
	}
	
	public void newHomeActivity(){
		Intent i = new Intent(context, MainActivity.class);
		context.startActivity(i);
	}
	
}
