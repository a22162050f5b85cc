/*
 * Lets a user enter a client's name, council code, region code and address and saves them through
 * ClientsDBHandler. onCreate binds the four text fields. registerClient reads them when triggered
 * from the layout and stores a client only when all four are non-empty, while cancelRegister and
 * the menu back item go to MainActivity.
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

public class RegisterClients extends ActionBarActivity {

	
	String name, ccode, rcode, address;
	EditText etName, etCcode, etRcode, etAddress;
	ClientsDBHandler clientscontroller = new ClientsDBHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_clients);
		
		etName = (EditText) findViewById(R.id.c_name);
		etCcode = (EditText) findViewById(R.id.council_code);
		etRcode = (EditText) findViewById(R.id.region_code);
		etAddress = (EditText) findViewById(R.id.c_address);
		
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
				Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
	    		startActivity(objIntent);
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
			return result;
		 }
	 
	 public void registerClient(View view){
		 name = etName.getText().toString();
		 ccode = etCcode.getText().toString();
		 rcode = etRcode.getText().toString();
		 address = etAddress.getText().toString();
		 
		 // Values are not trimmed, so a field holding only spaces counts as filled.
		 if(!name.equalsIgnoreCase("") && !ccode.equalsIgnoreCase("") && !rcode.equalsIgnoreCase("") && !address.equalsIgnoreCase("")){
			 // Arguments go in the order name, address, council code, region code, which differs
			 // from the order the fields are read.
			 clientscontroller.insertClient(name, address, ccode, rcode);
			 // The fields are not cleared after a successful save.
			 Toast.makeText(this, "Umefanikiwa kusajili", Toast.LENGTH_LONG).show();
		 }else{
			 Toast.makeText(this, "Weka taarifa zote", Toast.LENGTH_LONG).show();
		 }
	 }
	 
	 public void cancelRegister(View view){
		 Intent objIntent = new Intent(getApplicationContext(), MainActivity.class);
		 startActivity(objIntent);
	 }
	 
}
