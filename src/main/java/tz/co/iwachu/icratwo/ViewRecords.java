/*
 * Collects a date range for RecordsActivity. The two admin usernames also enter a server address
 * plus council and region codes. showRecords checks the fields and hands them on through static
 * fields of RecordsActivity and this class's baseurl, then starts that screen. Non-admins see only
 * the date fields.
 */
package tz.co.iwachu.icratwo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class ViewRecords extends ActionBarActivity {

	/**
	 * Static so that it outlives this screen. Only admins set it, so for other users it keeps any
	 * earlier value, or null.
	 */
	public static String baseurl;
	EditText etStartDate, etEndDate, etUrl, etCcode, etRcode;
	boolean admin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_records);

		etStartDate = (EditText) findViewById(R.id.start_date);
		etEndDate = (EditText) findViewById(R.id.end_date);
		etUrl = (EditText) findViewById(R.id.url_box);
		etCcode = (EditText) findViewById(R.id.council_code_id);
		etRcode = (EditText) findViewById(R.id.region_code_id);

		// Only the office admins read another council's records
		admin = Login.username.equalsIgnoreCase("oadmin") || Login.username.equalsIgnoreCase("wadmin");
		// Hiding the fields only changes the view, and showRecords checks admin again before it
		// reads them.
		if(!admin){
			etUrl.setVisibility(View.GONE);
			etCcode.setVisibility(View.GONE);
			etRcode.setVisibility(View.GONE);
		}
	}

	/*--- Disabling BACK button ---*/
	@Override
	public void onBackPressed() {
		// Only shows a toast, so the back key does not close this screen.
		Toast.makeText(this, "Tumia mfumo kurudi nyuma au kufunga", Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.back_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if (item.getItemId() == R.id.back_btn) {
			Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(objIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showRecords(View view){
		String sDate = etStartDate.getText().toString();
		String eDate = etEndDate.getText().toString();
		String url = etUrl.getText().toString();
		String ccode = etCcode.getText().toString();
		String rcode = etRcode.getText().toString();

		// Non-admins need only the two dates, while admins must fill all five fields. Dates are
		// passed on as typed, with no format check.
		if(sDate.equals("") || eDate.equals("") || (admin && (url.equals("") || ccode.equals("") || rcode.equals("")))){
			Toast.makeText(this, "Weka taarifa zote", Toast.LENGTH_LONG).show();
			return;
		}
		RecordsActivity.sDate = sDate;
		RecordsActivity.eDate = eDate;
		// For non-admins, RecordsActivity's ccode and rcode and this class's baseurl keep whatever
		// values they held before.
		if(admin){
			RecordsActivity.ccode = ccode;
			RecordsActivity.rcode = rcode;
			baseurl = "http://" + url;
		}
		Intent objIntent = new Intent(getApplicationContext(), RecordsActivity.class);
		startActivity(objIntent);
	}
}
