/*
 * Lets the user view and edit the device's server settings: base URL, region code, council code,
 * council name and printer name. onCreate fills the five fields from BaseURLController. setBaseUrl
 * checks that none is blank, asks the user to confirm the URL, and saves all five through
 * insertUrl only on yes. The menu back item and the cancel button both open Login, while the
 * hardware back key only shows a message.
 */
package tz.co.iwachu.icratwo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class SetUrl extends ActionBarActivity {

	String councilcode, b_url, regioncode, councilName, pName;
	BaseURLController urlcontroller = new BaseURLController(this);
	DBController dbcontroller = new DBController(this);
	EditText base_url, region_code, council_code, council_name, printer_name;
	
	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState );
		setContentView(R.layout.seturl_activity);
		
		base_url = (EditText) findViewById(R.id.url_box);
		region_code = (EditText) findViewById(R.id.region_code_id);
		council_code = (EditText) findViewById(R.id.council_code_id);
		council_name = (EditText) findViewById(R.id.dname_box);
		printer_name = (EditText) findViewById(R.id.printer_name);
		
		// Prefilling with the stored values means a save rewrites the unchanged settings along
		// with the edited ones.
		b_url = urlcontroller.getUrl();
		regioncode = urlcontroller.getRegionCode();
		councilcode = urlcontroller.getCouncilCode();
		councilName = urlcontroller.getCouncilName();
		pName = urlcontroller.getPrinterName();
		
		base_url.setText(b_url);
		region_code.setText(regioncode);
		council_code.setText(councilcode);
		council_name.setText(councilName);
		printer_name.setText(pName);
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
				// The menu back item leads to Login here, while the other screens return to
				// MainActivity.
				Intent objIntent = new Intent(getApplicationContext(), Login.class);
	    		startActivity(objIntent);
				break;
			default:
				result = super.onOptionsItemSelected(item);
			}
			return result;
		 }
	
	public void setBaseUrl (View v){
		
		// Each field is trimmed before the length test, so input of only spaces is rejected along
		// with empty input.
		if(base_url.getText().toString()==null || base_url.getText().toString().trim().length()==0 ||
	      region_code.getText().toString()==null || region_code.getText().toString().trim().length()==0 ||
	      council_code.getText().toString()==null || council_code.getText().toString().trim().length()==0 || 
	      council_name.getText().toString()==null || council_name.getText().toString().trim().length()==0 ||
	      printer_name.getText().toString()==null || printer_name.getText().toString().trim().length()==0){
			
	    	  dialogMessage("Weka taarifa zote kwanza");
	    	  
	    } else {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The message echoes the untrimmed URL, so the user confirms exactly the text that
			// will be saved.
			builder.setMessage("Je anuani hii "+base_url.getText().toString()+" ni sahihi?");
			builder.setCancelable(false);
	         builder.setPositiveButton("Ndiyo", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   try {
						// The five texts are read when Ndiyo is pressed, not when the dialog was
						// built, and are saved untrimmed.
						urlcontroller.insertUrl(base_url.getText().toString(),region_code.getText().toString(),council_code.getText().toString(),council_name.getText().toString(),printer_name.getText().toString());
				} catch (Exception e) {
						// A failed save shows a retry message; on success no message appears and
						// the screen stays open.
						dialogMessage("Imeshindikana kutunza kumbukumbu, jaribu tena!");
				}
	           }
	         });
	         builder.setNegativeButton("Hapana", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                               dialog.cancel();
	            }
	          });
			
			
			AlertDialog alert = builder.create();
			alert.show();
	    }
	    }
	
	public void callLoginActivity (View v){
		   Intent objIntent = new Intent(getApplicationContext(), Login.class);
		   startActivity(objIntent);
	}
	
	public void cancelSetUrl(View v){
        // Cancel behaves exactly like the Login button.
        callLoginActivity(v);
	}
	
	  /**
	   * Package-private, non-cancellable alert with a single Haya button that closes it.
	   */
	  void dialogMessage(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
         builder.setNegativeButton("Haya", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
           }
         });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
