/*
 * Fetches a user's collection records from the server for a date range and shows them as a list
 * with a grand total. onCreate picks the server URL, council and region codes and the JSON key
 * names from the login role and the shared viewCollections flag, then starts JSONParse. JSONParse
 * shows a progress dialog and posts the query in the background. Back on the UI thread it turns
 * each record into a list row, adds the record's value to amountS, and ends by showing the total
 * in a dialog.
 */
package tz.co.iwachu.icratwo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordsActivity extends ActionBarActivity {


	ListView list;
	

	TextView recordAmount, recordDate, receiptRecord, sum_label;
	/**
	 * Running total of all rows; it starts at 0.0 for each activity instance and is only added to
	 * in onPostExecute.
	 */
	Double amountS = 0.0;
	ArrayList<HashMap<String, String>>  result_records = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Static inputs set by other screens before this activity starts; ccode and rcode are used
	 * only for the oadmin and wadmin accounts.
	 */
	public static String sDate, eDate, ccode, rcode;
	
	BaseURLController urlcontroller =  new BaseURLController(this);
	
    String url,council_code, region_code,adhabu, riba;
	
	JSONArray resultArray = null;

	
	/**
	 * Static, so the key chosen in onCreate carries over to later instances; every branch there
	 * sets it again.
	 */
	private static String TAG_RECEIPT; 
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_DATE = "raw_date";
	private static final String TAG_ARRAY_NAME = "records";
	private static final String TAG_ADHABU = "adhabu_amount";
	private static final String TAG_RIBA = "riba_amount";
	private static String TAG_ID = "rid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);
		
		Settings.stopBluetooth();
		
		// The two admin accounts query with the codes and base URL handed over statically, and
		// wadmin also switches the view to all collections; other users use the codes stored on
		// the device and the login base URL.
		if(Login.username.equalsIgnoreCase("oadmin") || Login.username.equalsIgnoreCase("wadmin")){
			council_code = ccode;
    		region_code = rcode;
    		url = ViewRecords.baseurl + "index.php/income/viewAgentRecords";
    		if(Login.username.equalsIgnoreCase("wadmin")){
    			MainActivity.viewCollections = "all";
    		}else{
    			MainActivity.viewCollections = "";
    		}
		}else{
			council_code = urlcontroller.getCouncilCode();
			region_code = urlcontroller.getRegionCode();
			url = Login.base_url + "index.php/income/viewAgentRecords";
		}
		
		
		// Office users viewing their own records get rows keyed rcpt and id; every other case,
		// including office users viewing all, uses receipt and rid.
		if(MainActivity.viewCollections.equalsIgnoreCase("all") && Login.slabel.equals("ofisi")){
			TAG_ID = "rid";
			TAG_RECEIPT = "receipt";
		}else if(Login.slabel.equals("ofisi") && !MainActivity.viewCollections.equalsIgnoreCase("all")){
			TAG_RECEIPT = "rcpt";
			TAG_ID = "id";
		}else{
			TAG_ID = "rid";
			TAG_RECEIPT = "receipt";
		}
		
		 // The list is emptied before the fetch so only the rows of this query are shown.
		 result_records = new ArrayList<HashMap<String, String>>();
		 new JSONParse().execute();
	}
	/*--- Disabling BACK button ---*/
	@Override
	public void onBackPressed() {
	// Do not call super.onBackPressed()
		Toast.makeText(this, "Tumia mfumo kurudi nyuma au kufunga", Toast.LENGTH_SHORT).show();
	}
	 
	
	 /*---- BACK BUTTON CODE ---*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
		}
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
		case R.id.back_btn:
			// Back starts MainActivity as a new screen instead of returning through the activity
			// stack.
			Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
    		startActivity(objIntent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	 
    
    /**
     * The pattern groups thousands and forces two decimals, so 1234.5 becomes 1,234.50; no integer
     * digit is required, so 0.5 becomes .50.
     */
    public static String priceWithDecimal (Double price) {
        DecimalFormat formatter = new DecimalFormat("###,###,###.00");  
        return formatter.format(price);
    }
    
    public void dialogMessage(String msg){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		// The title follows the same office-and-not-all test that decides whether penalty and
		// interest are counted.
		if(Login.slabel.equals("ofisi") && !MainActivity.viewCollections.equalsIgnoreCase("all")){
			builder.setTitle("Jumla Ya Mapato");
		}else{
			builder.setTitle("Jumla Ya Makusanyo");
		}
		builder.setCancelable(false);
         builder.setNegativeButton("Haya", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
           }
         });
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    public void returnHome(View view){
    	Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(objIntent);
    }
    
    
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
    	 /**
    	  * Non-cancellable, so the screen stays blocked until onPostExecute dismisses it.
    	  */
    	 private ProgressDialog pDialog;
    	 @Override
    	 protected void onPreExecute() {
    		 super.onPreExecute();
    		 
    		 recordAmount = (TextView) findViewById(R.id.recordAmount);
    		 recordDate = (TextView) findViewById(R.id.recordDate);
    		 receiptRecord = (TextView) findViewById(R.id.recordReceipt);
    		 sum_label = (TextView) findViewById(R.id.sumLabel);
    		 
    		 
    		 pDialog = new ProgressDialog(RecordsActivity.this);
    		 pDialog.setMessage("Taarifa zinapakuliwa...");
    		 pDialog.setIndeterminate(false);
    		 pDialog.setCancelable(false);
    		 pDialog.show();
    	 }
    	 @Override
    	 protected JSONObject doInBackground(String... args) {
    		JSONParser jParser = new JSONParser();
    		JSONObject json;
    		// When viewing all collections, the literal all is sent in place of the user's slabel.
    		if(MainActivity.viewCollections.equalsIgnoreCase("all")){
    			json = jParser.getJSONFromUrl(url,sDate,eDate,"all",council_code,region_code,Login.username);
    		}else{
    			json = jParser.getJSONFromUrl(url,sDate,eDate,Login.slabel,council_code,region_code,Login.username);
    		}
    		return json;
    	 }
    	 
    	 @Override
    	 protected void onPostExecute(JSONObject json) {          
    		 pDialog.dismiss();
    		 try {
    			 
    			 resultArray = json.getJSONArray(TAG_ARRAY_NAME);
			   		 
    			 for(int i = 0; i < resultArray.length(); i++){
    				 JSONObject c = resultArray.getJSONObject(i);
    				 String amount = c.getString(TAG_AMOUNT);
    				 
    				 // Only office users viewing their own records have adhabu_amount and
    				 // riba_amount added; otherwise both count as 0.0, so the row sum below is
    				 // just the amount.
    				 if(Login.slabel.equals("ofisi") && !(MainActivity.viewCollections.equalsIgnoreCase("all"))){
        				 adhabu = c.getString(TAG_ADHABU);
        				 riba = c.getString(TAG_RIBA);
    				 }else{
        				 adhabu ="0.0";
        				 riba ="0.0";
        			 }
        			 
        			 String rdate = c.getString(TAG_DATE);
        			 String rcpt = c.getString(TAG_RECEIPT);
        			 
    				 if(Login.slabel.equals("ofisi") && !(MainActivity.viewCollections.equalsIgnoreCase("all"))){
        				amountS += (c.getDouble("amount") + c.getDouble("adhabu_amount") + c.getDouble("riba_amount")); 
        			 }else{
        				amountS +=  c.getDouble("amount"); 
        			 }
        			 
        			 HashMap<String, String> map = new HashMap<String, String>();
        			 
        			 // The row shows the sum of the three parts; for example, amount 1000, adhabu
        			 // 50 and riba 25 give 1,075.00.
        			 map.put(TAG_AMOUNT, priceWithDecimal(Double.parseDouble(amount) + Double.parseDouble(adhabu) + Double.parseDouble(riba)));
        			 map.put(TAG_DATE, rdate);
        			 map.put(TAG_RECEIPT, rcpt);
        			 result_records.add(map);

        			 list = (ListView) findViewById(R.id.list_records);
        			 
        			 // Binds the date, amount and receipt keys of each map to the matching views
        			 // of list_v.
        			 ListAdapter adapter = new SimpleAdapter(
							RecordsActivity.this,
							result_records,
							R.layout.list_v,
							new String[] { TAG_DATE,TAG_AMOUNT,TAG_RECEIPT },
							new int[] { R.id.recordDate, R.id.recordAmount, R.id.recordReceipt});
						
    					list.setAdapter(adapter);
        			 
	    			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		   			   	@Override
		   			   	public void onItemClick(AdapterView<?> parent, final View view,
		   					int position, long id) {
		   		   		}
	    			});
        		}  
    			 
    			dialogMessage(priceWithDecimal(amountS));
    		} catch(Exception e){
    			// Any exception while reading the response, such as a missing key, ends the loop
    			// and shows the network error text with the exception message.
    			dialogMessage("Kuna tatizo la intaneti, jaribu tena! "+e.getMessage());
    		}
    	 }
    }
}
