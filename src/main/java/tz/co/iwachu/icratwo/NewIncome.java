/*
 * Screen for recording collected income. The user picks a source and a kipimo, and the kipimo's
 * tozo pre-fills the amount. saveIncome validates the form, assigns the next receipt number and
 * stores a pending row through IncomeController. A save is refused at 500 or more pending rows, or
 * when the pending total plus the new amount would exceed the maximum kept by MaxController. The
 * back key is disabled, so only the menu's back item opens MainActivity.
 */
package tz.co.iwachu.icratwo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NewIncome extends ActionBarActivity {

	/**
	 * Each helper is bound to this activity and opens its database only inside its own calls.
	 */
	IncomeController controller = new IncomeController(this);
	SpinnerDBHandler sourcecontroller = new SpinnerDBHandler(this);
	VipimoDBHandler vipimocontroller = new VipimoDBHandler(this);
	ReceiptController receiptcontroller = new ReceiptController(this);
	MaxController maxcontroller = new MaxController(this);
	Spinner srcSpinner, kipimoSpinner;
	EditText etAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_income);

		srcSpinner = (Spinner) findViewById(R.id.src_spinner);
		kipimoSpinner = (Spinner) findViewById(R.id.kipimo_spinner);
		etAmount = (EditText) findViewById(R.id.income_amount);

		// Both lists are filtered by Login.username, so they show only this user's downloaded
		// entries.
		srcSpinner.setAdapter(new ArrayAdapter<SpinnerObject>(this, android.R.layout.simple_spinner_item,
				sourcecontroller.getAllSources(Login.username)));
		kipimoSpinner.setAdapter(new ArrayAdapter<SpinnerObjectVipimo>(this, android.R.layout.simple_spinner_item,
				vipimocontroller.getAllVipimo(Login.username)));
		// A kipimo's tozo is the amount to collect
		kipimoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A selection overwrites anything typed in the amount field. The spinner also
				// reports its first item once its adapter is set, so a non-empty list shows the
				// first tozo when the screen opens.
				SpinnerObjectVipimo kipimo = (SpinnerObjectVipimo) parent.getItemAtPosition(position);
				etAmount.setText(String.valueOf(kipimo.getTozo()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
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
			Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(objIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The public void method taking a View is the signature an android:onClick handler needs.
	 */
	public void saveIncome(View view){
		SpinnerObject source = (SpinnerObject) srcSpinner.getSelectedItem();
		Double amount;
		try {
			amount = Double.parseDouble(etAmount.getText().toString());
		} catch (NumberFormatException e) {
			// An empty or non-numeric field leaves amount null, which the second check reports.
			amount = null;
		}

		if(source == null){
			Toast.makeText(this, "Pakua vyanzo vyako kwanza", Toast.LENGTH_LONG).show();
		}else if(amount == null){
			Toast.makeText(this, "Weka kiasi sahihi", Toast.LENGTH_LONG).show();
		}else if(controller.checkPending().equals("no")){
			Toast.makeText(this, "Tuma taarifa zinazosubiri kwanza", Toast.LENGTH_LONG).show();
		}else if(controller.getTotalPending() + amount > maxcontroller.getMaxNumber()){
			Toast.makeText(this, "Kiasi kimezidi kiwango chako, tuma taarifa zinazosubiri kwanza", Toast.LENGTH_LONG).show();
		}else{
			// The next receipt number; the first receipt is 1
			Integer receipt = receiptcontroller.getLastReceiptNumber() + 1;
			// A result of 1 is taken to mean no counter row exists yet. The first save therefore
			// inserts the counter, and later saves update it.
			if(receipt == 1){
				receiptcontroller.insertReceiptNumber(receipt);
			}else{
				// The counter advances before insertIncome runs, so the number counts as used even
				// if the income insert stores nothing.
				receiptcontroller.updateLastNumber(receipt);
			}
			HashMap<String, String> queryValues = new HashMap<String, String>();
			// String.valueOf on the Double stores an amount typed as 500 as 500.0.
			queryValues.put("amount", String.valueOf(amount));
			queryValues.put("rdate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
			queryValues.put("receipt", String.valueOf(receipt));
			// fromClient holds the source's name, and slabel holds the source's label, not the
			// user's Login.slabel.
			queryValues.put("fromClient", source.getSourceName());
			queryValues.put("slabel", source.getSlabel());
			queryValues.put("user", Login.username);
			queryValues.put("council_code", Login.council_code);
			controller.insertIncome(queryValues);
			Toast.makeText(this, "Umefanikiwa kuhifadhi", Toast.LENGTH_LONG).show();
			Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(objIntent);
		}
	}
}
