/*
 * Screen for entering an actual income record. It fills a client spinner and an income-source
 * spinner, checks the form, and stores the record through ActualIncomeController. A save needs a
 * chosen client and source, a numeric amount, a receipt number, and checkPending not returning
 * "no". After saving, the screen moves to the main screen. The back key is disabled, so only the
 * menu's back item leaves.
 */
package tz.co.iwachu.icratwo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NewActualIncome extends ActionBarActivity {

	/**
	 * These helpers are created along with the activity but only touch their databases when their
	 * methods are called.
	 */
	ActualIncomeController a_controller = new ActualIncomeController(this);
	SpinnerDBHandler sourcecontroller = new SpinnerDBHandler(this);
	ClientsDBHandler clientscontroller = new ClientsDBHandler(this);
	Spinner clientSpinner, srcSpinner;
	EditText etAmount, etRcpt, etChq, etSlp, etMuda;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_actual_income);

		clientSpinner = (Spinner) findViewById(R.id.client_spinner);
		srcSpinner = (Spinner) findViewById(R.id.src_spinner);
		etAmount = (EditText) findViewById(R.id.income_amount);
		etRcpt = (EditText) findViewById(R.id.rcpt);
		etChq = (EditText) findViewById(R.id.chq);
		etSlp = (EditText) findViewById(R.id.slp);
		etMuda = (EditText) findViewById(R.id.muda);

		// Clients are not filtered, but sources are filtered by Login.username. A user with no
		// downloaded sources therefore gets an empty source spinner and cannot save.
		clientSpinner.setAdapter(new ArrayAdapter<ClientsObject>(this, android.R.layout.simple_spinner_item,
				clientscontroller.getAllClients()));
		srcSpinner.setAdapter(new ArrayAdapter<SpinnerObject>(this, android.R.layout.simple_spinner_item,
				sourcecontroller.getAllSources(Login.username)));
	}

	/*--- Disabling BACK button ---*/
	@Override
	public void onBackPressed() {
		// Only shows a toast and never calls super, so the back key does not close this screen.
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
			// Leaves by starting a new MainActivity rather than finishing this one.
			Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(objIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The public void method taking a View is the signature an android:onClick handler needs.
	 */
	public void saveActualIncome(View view){
		ClientsObject client = (ClientsObject) clientSpinner.getSelectedItem();
		SpinnerObject source = (SpinnerObject) srcSpinner.getSelectedItem();
		String amount = etAmount.getText().toString();
		String rcpt = etRcpt.getText().toString();
		boolean isNumber;
		try {
			// The parse only tests the amount, and the original text is what gets stored. So 1e3
			// passes the check and is saved as the text 1e3.
			Double.parseDouble(amount);
			isNumber = true;
		} catch (NumberFormatException e) {
			isNumber = false;
		}

		// The checks run in order and stop at the first failure: empty spinners first, then amount
		// and receipt, then the pending cap.
		if(client == null || source == null){
			Toast.makeText(this, "Sajili mteja na pakua vyanzo kwanza", Toast.LENGTH_LONG).show();
		}else if(!isNumber || rcpt.equals("")){
			Toast.makeText(this, "Weka kiasi na namba ya stakabadhi", Toast.LENGTH_LONG).show();
		}else if(a_controller.checkPending().equals("no")){
			Toast.makeText(this, "Tuma taarifa zinazosubiri kwanza", Toast.LENGTH_LONG).show();
		}else{
			HashMap<String, String> queryValues = new HashMap<String, String>();
			queryValues.put("amount", amount);
			// Locale.US keeps the date digits ASCII whatever the device locale is.
			queryValues.put("rdate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
			// These keys (client, rcpt, branch_src, chq, slp, muda) differ from IncomeController's
			// keys and must match what insertActualIncome reads.
			queryValues.put("client", client.getClientName());
			queryValues.put("rcpt", rcpt);
			queryValues.put("branch_src", source.getSlabel());
			queryValues.put("user", Login.username);
			queryValues.put("chq", etChq.getText().toString());
			queryValues.put("slp", etSlp.getText().toString());
			queryValues.put("muda", etMuda.getText().toString());
			queryValues.put("council_code", Login.council_code);
			a_controller.insertActualIncome(queryValues);
			Toast.makeText(this, "Umefanikiwa kuhifadhi", Toast.LENGTH_LONG).show();
			Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(objIntent);
		}
	}
}
