/*
 * Acts as the main screen after login. It picks a layout and a menu from the static Login.slabel
 * and Login.username, purges old local income rows, records the user level, lists local income
 * rows and starts a sync. Two local stores are used: a_controller holds records when slabel is
 * "ofisi", and controller holds them for every other level. Each sync path checks dbSyncCount on
 * the store that matches slabel before it touches the network. Non-ofisi refresh posts rows
 * directly and marks each returned id with its status, while startSyncData hands the saved
 * credentials to LoginCheckAccount. Menu items start or stop download services, open other
 * screens, switch mobile data by reflection, and download an update APK that is installed only
 * after a signature check.
 */
package tz.co.iwachu.icratwo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every level test reads Login's static fields directly, so Login.slabel and Login.username must
 * be non-null before this activity is created.
 */
public class MainActivity extends ActionBarActivity{
	
	 /**
	  * Set in onCreate and used afterwards by toasts, by startInternet, and by the HTTP response
	  * handler to restart this screen.
	  */
	 private Context context;
	 // MySQLite Controller
	    IncomeController controller = new IncomeController(this);
	    /**
	     * Store for "ofisi" records. The controller field above holds records for every other
	     * level.
	     */
	    ActualIncomeController a_controller = new ActualIncomeController(this);
	    /**
	     * Receives the level and username in onCreate, and getLevel then decides which store the
	     * list shows.
	     */
	    UserLevelController levelcontroller = new UserLevelController(this);
	    /**
	     * Its status value must equal "Active", ignoring case, or addIncome and addActualIncome
	     * show the suspended message instead.
	     */
	    StatusDBHandler statuscontroller = new StatusDBHandler(this);
	    //ProgressBar
	    ProgressDialog prgDialog;
	    /**
	     * Set just before ViewRecords is started: "all" for ofisi users from the menu, and empty
	     * for other users or when started from viewRecords.
	     */
	    public static String viewCollections = "";
		
		BluetoothAdapter mBluetoothAdapter;
	    BluetoothSocket mmSocket;
	    BluetoothDevice mmDevice;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout choice: slabel "ofisi" with username oadmin or wadmin (any case) gets
		// activity_main_iwachu, and other ofisi users get activity_main. Any other slabel gets
		// activity_main_wakala. Each layout needs an android.R.id.list ListView whenever records
		// exist.
		super.onCreate(savedInstanceState);
		// Set layout for authorised users
		if(Login.slabel.equals("ofisi")){
			if(Login.username.equalsIgnoreCase("oadmin") || Login.username.equalsIgnoreCase("wadmin")){
				setContentView(R.layout.activity_main_iwachu);
			}else{ 
				setContentView(R.layout.activity_main);
			}
		}else{
			setContentView(R.layout.activity_main_wakala);
		}
		context = this;
		Settings.stopBluetooth(); // Stop Bluetooth
		
	      // Get Old Data To Delete
	      if (controller.checkOld() != 0) {
	    	  // Old rows are purged before the list is built, so purged rows never appear; the
	    	  // purge runs only when checkOld reports a non-zero count.
	    	  controller.deleteOldRecords();
	      }
	      if (a_controller.checkOld() != 0) {
	    	  a_controller.deleteOldRecords();
	      }
	      //First Insert level 
	      	levelcontroller.insertLevel(Login.slabel, Login.username);
	        //Jumlisha kutoka kwa wakala
		        if(!levelcontroller.getLevel().equals("ofisi")){
		        	//get sqliteDatabase Total Records; ArrayList<HashMap<String, String>>
		        	 
		        	 ArrayList<HashMap<String, String>> incomeRecords = controller.getAllRecords(0);
		        	 // If records exist in SQLite DB
		             if(incomeRecords.size()!=0){
		            	 // Set the records list in ListView
		                 ListAdapter adapter = new SimpleAdapter(this, incomeRecords,
		                                                       R.layout.view_income_entry,
		                                                       new String[] { "id","amount", "rdate","receipt", "fromClient" },
		                                                       new int[] {R.id.id, R.id.amount, R.id.rdate, R.id.receipt, R.id.fromClient});
		                 // This branch follows the level just written by insertLevel, while the
		                 // sync paths branch on Login.slabel. Non-ofisi rows expose receipt and
		                 // fromClient, and the ofisi store below names the same columns rcpt and
		                 // client, bound to the same views.
		                 ListView myList=(ListView)findViewById(android.R.id.list);
		                 myList.setAdapter(adapter);
		                 // The toast shows whatever text getSyncStatus returns, only when the list
		                 // is not empty.
		                 Toast.makeText(getApplicationContext(), controller.getSyncStatus(), Toast.LENGTH_LONG).show();
		            }
		        }else{
		        	//Jumlisha kutoka ofisi kuu
		        	 //get sqliteDatabase Total Records; ArrayList<HashMap<String, String>>
		        	 
		        	 ArrayList<HashMap<String, String>> incomeRecords = a_controller.getAllRecords(0);
		        	 // If records exist in SQLite DB
		             if(incomeRecords.size()!=0){
		            	 // Set the records list in ListView
		                 ListAdapter adapter = new SimpleAdapter(this, incomeRecords,
		                                                       R.layout.view_income_entry,
		                                                       new String[] { "id","amount", "rdate","rcpt", "client" },
		                                                       new int[] {R.id.id, R.id.amount, R.id.rdate, R.id.receipt, R.id.fromClient});
		                 ListView myList=(ListView)findViewById(android.R.id.list);
		                 myList.setAdapter(adapter);
		                 // After this block a non-cancelable progress dialog is built and
		                 // startSyncData runs, so a sync attempt follows every creation, including
		                 // the restart after a successful post.
		                 Toast.makeText(getApplicationContext(), a_controller.getSyncStatus(), Toast.LENGTH_LONG).show();
		            }
		        }
		          
			    // Instantiate Progress Dialog object
		        prgDialog = new ProgressDialog(this);
		        // Set Progress Dialog Text
		        prgDialog.setMessage("Taarifa zinatumwa ofisi kuu, Subiri tafadhari..");
		        // Set Cancelable as False
		        prgDialog.setCancelable(false);
			//initiate Start Sync Data
			startSyncData();
	}
	
	//Action Items start from here
	// Disable back button
	public void onBackPressed() {
		// super is never called, so Back cannot leave this screen; the menu's exit and logout
		// items are the way out.
		Toast.makeText(this, "Tumia mfumo kurudi nyuma au kufunga", Toast.LENGTH_SHORT).show();
	}

	
	
	/**
	 * The admin menu depends only on the username, unlike the admin layout, which also needs
	 * slabel "ofisi".
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if(Login.username.equalsIgnoreCase("wadmin") || Login.username.equalsIgnoreCase("oadmin")){
			getMenuInflater().inflate(R.menu.main_iwachu, menu);
		}else{
			getMenuInflater().inflate(R.menu.main, menu);
		}
		return true;
	}
	
	// When Menu Item is Selected
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Only the final else writes this; every matched item returns on its own.
	    boolean result = true;

	    int id = item.getItemId();

	    // Refresh checks the pending count of the store for the current level. Ofisi users go
	    // through startSyncData, which checks the network and count again, and other users post
	    // directly through syncSQLiteMySQLDB. The informing dialog is shown before the sync is
	    // started.
	    if (id == R.id.refresh) {
	    	if(Login.slabel.equals("ofisi")){
	    		if ( a_controller.dbSyncCount() != 0 ){
	    			// A null active network is the only offline test used throughout this class.
	    			NetworkInfo ninfo = getNetworkInfo(); 
	    			if(ninfo != null){
	    			    	dialogMessage("Taarifa zinatumwa!");
	    			    	startSyncData();
	    			    }else{
	    			    	dialogMessage("Wezesha mtandao wa Intanet!");
	    			  }
	       	   }else{
	    			    dialogMessage("Hakuna taarifa za kutumwa kwa sasa");	
	    		  }
	      
	    	}else{
	    		if ( controller.dbSyncCount() != 0 ){
	    			NetworkInfo ninfo = getNetworkInfo(); 
	    			if(ninfo != null){
	    			    	dialogMessage("Taarifa zinatumwa!");
	    			    	syncSQLiteMySQLDB();
	    			    }else{
	    			    	dialogMessage("Wezesha mtandao wa Intanet!");
	    			  }
	       	   }else{
	    			    dialogMessage("Hakuna taarifa za kutumwa kwa sasa");	
	    		  }
	       	   
	    		   
	    		 }
	        // Refresh consumes the event without passing it to super.
	        return true;
	    }
	    else if (id == R.id.enable_internet) {
	    	 // Mobile data is switched on only when no network is active; a reflection failure
	    	 // becomes a toast, not a crash.
	    	 NetworkInfo ninfo = getNetworkInfo(); 
	    	    if(ninfo == null){
	    	    	// Wezesha Internet
	        	    try {            	        	    	
	        		   startInternet(context,true);
	        		   
	        		} catch (ClassNotFoundException | NoSuchFieldException
	        				| IllegalAccessException | NoSuchMethodException
	        				| InvocationTargetException e) {
	        			Toast.makeText(getApplicationContext(), "Kuna tatizo, jaribu tena tafadhari", Toast.LENGTH_LONG).show();
	        		}
	    	    }else{
	    	    	dialogMessage("Tayari mtandao wa intanenti umewezeshwa");	    	        	  	     
	    	    }

	        // The remaining items do their work first and then return whatever super reports.
	        return super.onOptionsItemSelected(item);
	    }
	    
	    else if (id == R.id.stop_internet) {
	        
            // Stop Data Internet
       	    NetworkInfo ninfo = getNetworkInfo(); 
    	    // Switching off is attempted only while some network is active, which may be Wi‑Fi
    	    // rather than mobile data.
    	    if(ninfo != null){
    	    	try {	            	        	    	
	    		   startInternet(context,false);
	    		} catch (ClassNotFoundException | NoSuchFieldException
	    				| IllegalAccessException | NoSuchMethodException
	    				| InvocationTargetException e) {
	    			Toast.makeText(getApplicationContext(), "Kuna tatizo, jaribu tena tafadhari", Toast.LENGTH_LONG).show();
	    		}
    	    }else{
    	    	dialogMessage("Tayari mtandao wa intanenti umesitishwa");
    	    }

	        return super.onOptionsItemSelected(item);
	    }
	    else if (id == R.id.view_collections) {
	    	 // Viewing past collections needs a network; the static viewCollections flag is set
	    	 // before ViewRecords starts.
	    	 NetworkInfo ni = getNetworkInfo();
			    if(ni != null){
			    	//condition that checks if you are ofisi kuu
			    	if(Login.slabel.equals("ofisi")){
			    			viewCollections = "all";
			    		}else{
			    			viewCollections = "";
			    		}
			    	Intent objIntent = new Intent(getApplicationContext(), ViewRecords.class);            	
					startActivity(objIntent);
			    }else{
			    	dialogMessage("Wezesha intaneti kuangalia makusanyo");
			    }
	        return super.onOptionsItemSelected(item);
	    }
	    else if (id == R.id.start_service) {
	        //Start Download Sources
       	    NetworkInfo nim = getNetworkInfo(); 
    	    // Ofisi users start one download service, and every other level starts three:
    	    // MaxAmount, WakalaSourcesSync and WakalaSourcesVipimo.
    	    if(nim != null){
    	    	//check if its town or ofisi kuu
    	    	if(Login.slabel.equals("ofisi")){
    	    		Intent intent_sources = new Intent(this, SourcesCRASync.class);
    	 	        startService(intent_sources);
    	 	        Toast.makeText(context, "Vyanzo Vinapakuliwa", Toast.LENGTH_LONG).show();
    	    	}else{
    	    		Intent intents = new Intent(this, MaxAmount.class);
    	    		startService(intents);
    	    		Intent intent = new Intent(this, WakalaSourcesSync.class);
    	 	        startService(intent);
    	 	        Intent intentthree = new Intent(this, WakalaSourcesVipimo.class);
    	 	        startService(intentthree);
    	 	       Toast.makeText(context, "Inapakua taarifa za vyanzo vyako", Toast.LENGTH_LONG).show();
    	    	}
    	    	
    	    }else{
    	    	Toast.makeText(context, "Hakuna mtandao wa intaneti!", Toast.LENGTH_LONG).show();
    	    }
            

	        return super.onOptionsItemSelected(item);
	    }
	    else if (id == R.id.stop_service) {
	    	// Stopping needs no network, and the toast is shown whether or not the services were
	    	// running.
	    	if(Login.slabel.equals("ofisi")){
		        Intent intent_sources = new Intent(this, SourcesCRASync.class);
		        stopService(intent_sources);
	    	}else{
	    		Intent intents = new Intent(this, MaxAmount.class);
	    		stopService(intents);
	    		Intent intent = new Intent(this, WakalaSourcesSync.class);
	    		Intent intentthree = new Intent(this, WakalaSourcesVipimo.class);
	    		stopService(intentthree);
	    		stopService(intent);
	        
	    	}
            // Display message
           Toast.makeText(context, "Kupakua kumesitishwa!", Toast.LENGTH_LONG).show();
	       
	        return super.onOptionsItemSelected(item);
	    }
	    else if (id == R.id.sync_single) {
	    	//Sync Single Source
	    	Intent syncsrc =new Intent(getApplicationContext(), SyncSource.class);
	        // Opens SyncSource with no network or level check.
	        startActivity(syncsrc);
	        return super.onOptionsItemSelected(item);
	    }
	    else if (id == R.id.update_system) {
	    	 //UpdateSystem Update 
		    NetworkInfo ni = getNetworkInfo(); 
		    if(ni != null){
		    	//call class update
		    	UpdateSystem atualizaApp = new UpdateSystem();
		    	atualizaApp.setContext(getApplicationContext());
		    	atualizaApp.execute("http://apps.example/updates/appfile.apk");  
		    }else{					    	
		    	Toast.makeText(this, "Wezesha intanenti kwanza", Toast.LENGTH_LONG).show();
		    }
	        return super.onOptionsItemSelected(item);
	    }
	    else if (id == R.id.exit_system) {
	    	//Inatakiwa iwe wa username na jina zibaki bila kitu
	    	Login.username = "";
	    	// Exit and logout blank the static credentials and then end the whole process, which
	    	// also stops any async work started from here.
	    	Login.password = "";
	    	Login.slabel = "";
	        // Force System Stop
            android.os.Process.killProcess(android.os.Process.myPid());
	        return super.onOptionsItemSelected(item);
	    }
	    else if (id == R.id.register_clients) {
	         //Start Register Client
	    	Intent myintent = new Intent(getApplicationContext(), RegisterClients.class);
	        startActivity(myintent);
	        return super.onOptionsItemSelected(item);
	    }
	    else if (id == R.id.logout_me) {
	    	//Inatakiwa iwe wa username na jina zibaki bila kitu
	    	Login.username = "";
	    	// Same steps as the exit item.
	    	Login.password = "";
	    	Login.slabel = "";
	        // Force System Stop
            android.os.Process.killProcess(android.os.Process.myPid());
	        return super.onOptionsItemSelected(item);
	    }
	    else{
	        // Ids not handled above are left to the superclass.
	        result = super.onOptionsItemSelected(item);
	    }

	    return result;
	}
	
	//Initiate Synchronisation
		private void initiateSyncData(){
			
			Toast.makeText(context, "Subiri kidogo, Taarifa zinafanyiwa kazi", Toast.LENGTH_LONG).show();		
			
			 NetworkInfo ni = getNetworkInfo(); 
			    if(ni != null){
			    	//start Sync Inside
			    	startSyncData();
			    }else{
			    	 dialogMessage("Wezesha intaneti ili kutuma taarifa kwenye kumbukumbu za halmashauri");
			  }  
		}
		
	//Get Network state
		private NetworkInfo getNetworkInfo(){
			//Get Network State
			ConnectivityManager cm =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo gives null when there is no default network.
			return cm.getActiveNetworkInfo();
		}

	//Add New Income
		public void addIncome(View view) {
			 // The status gate is checked before the level; only non-ofisi users may open
			 // NewIncome.
			 if( statuscontroller.getStatusValue().equalsIgnoreCase("Active")){
		//Check level action
		//If not ofisi kuu then proceed
		if(!Login.slabel.equals("ofisi")){
			Intent objIntent = new Intent(getApplicationContext(), NewIncome.class);            	
			startActivity(objIntent);
		}else{
			dialogMessage("Mwamala huu unafanywa na mkusanya mapato tu!");
		}
			 }else{
				 dialogMessage("Mfumo umesitishwa kwa muda, funga mfumo harafu uingie upya kuangalia kama umewezeshwa!");
		 }
		}
		
/* Actual Income */
		//Add New Actual Income
		public void addActualIncome(View view) {
			// Mirror of addIncome: only "ofisi" users may open NewActualIncome, and only while the
			// status is "Active".
			if( statuscontroller.getStatusValue().equalsIgnoreCase("Active")){
		//Check level action
		//If ofisi kuu then proceed
		if(Login.slabel.equals("ofisi")){
			Intent objIntent_income = new Intent(getApplicationContext(), NewActualIncome.class);            	
			startActivity(objIntent_income);
		}else{
			dialogMessage("Mwamala huu unafanyika kwa mhasibu wa wilaya tu!");
		}
			}else{
		    	dialogMessage("Mfumo umesitishwa kwa muda, funga mfumo harafu uingie upya kuangalia kama umewezeshwa!");
		    }
		}
		
	// Show View
		public void viewRecords(View view) {
			
			 NetworkInfo ni = getNetworkInfo(); 
			    if(ni != null){
			    	// Always resets the flag to empty, even for ofisi users, unlike the menu item
			    	// that sets "all".
			    	viewCollections = "";
			    	Intent objIntent = new Intent(getApplicationContext(), ViewRecords.class);            	
					startActivity(objIntent);
			    }else{
			    	dialogMessage("Wezesha intaneti kuangalia taarifa zilizopita");
			    }
					
		}
		
		/**
		 * Posts pending non-ofisi income rows and, on success, writes each row's returned status
		 * into the local store. Nothing is sent unless the store has rows and a non-zero
		 * dbSyncCount.
		 */
		public void syncSQLiteMySQLDB(){
		  		 //Create AsycHttpClient object
			  	  AsyncHttpClient client = new AsyncHttpClient();
			  	  RequestParams params = new RequestParams();
		           // Get income records from SQLite DB
		           ArrayList<HashMap<String, String>> incomeRecords =  controller.getAllRecords(0);
		           // If records exist in SQLite DB
		           if(incomeRecords.size()!=0){
		        	   if ( controller.dbSyncCount() != 0 ){
		        		   
		        		  // prgDialog is created in onCreate, so this must run after it; being
		        		  // non-cancelable, it stays up until onSuccess or onFailure hides it.
		        		  prgDialog.show();
		                  // The whole pending set goes in one form field, usersJSON, built by
		                  // composeJSONfromSQLite.
		                  params.put("usersJSON", controller.composeJSONfromSQLite());
		                  // 6*60000 ms is 360000 ms, six minutes.
		                  client.setTimeout(6*60000);
		                  // Up to 40 retries, each with the same six-minute timeout.
		                  client.setMaxRetriesAndTimeout(40, 6*60000);
		                  // The target is the syncData path under Login.base_url.
		                  client.post(Login.base_url+"index.php/income/syncData",params ,new AsyncHttpResponseHandler() {
		                      @Override
		                      public void onSuccess(String response) {		                                                            
		                          // Hide ProgressBar
		                      	prgDialog.hide();
		                               	try {
		                               		// The body must be a JSON array of objects with id and
		                               		// status. For example, a two-element array gives two
		                               		// updateSyncStatus calls.
		                               		JSONArray arr = new JSONArray(response);
		                                
		                                for(int i=0; i<arr.length();i++){
		                               
		                                 JSONObject obj = (JSONObject)arr.get(i);
		                                 controller.updateSyncStatus(obj.get("id").toString(),obj.get("status").toString());
		                                   
		                                }
		                                 //Redirect to this activity again    
		                                 Intent intent = new Intent(context, MainActivity.class);   
		                                 // Starting MainActivity again makes onCreate rebuild the
		                                 // list from the updated statuses.
		                                 context.startActivity(intent);
		                                Toast.makeText(getApplicationContext(),                                                                 
		                                        "Hongera umefanikiwa kutuma taarifa, kumbuka kupeleka fedha!", Toast.LENGTH_LONG).show();
		                               	} catch (JSONException e) {
		                               		// If the body is not a JSON array, no status changes
		                               		// and no restart happens; a failure at a later element
		                               		// keeps the updates already made.
		                               		Toast.makeText(getApplicationContext(), 
			                                     " Kuna tatizo limetokea, jaribu tena!", Toast.LENGTH_LONG).show();
		                				}
		                               
		                      }
		                      // When error occured
		                      @Override
		                      public void onFailure(int statusCode, Throwable error,
		                          String content) {
		                      	// 404 and 500 get their own messages, and every other code gets
		                      	// the connectivity hint.
		                      	prgDialog.hide();
		                          if(statusCode == 404){
		                          	dialogMessage("Mawasiliano na ofisi kuu hayapatikani");
		                          }
		                          // When Http response code is 500
		                          else if(statusCode == 500){
		                          	dialogMessage("Kuna tatizo limetokea, jaribu tena!");
		                          }
		                          // When Http response code other than 404, 500
		                          else{
		                          	dialogMessage("Kuna tatizo, angalia kama simu yako ina intaneti ");
		                          }
		                      }
		                       
		                    });
		        	   }else{
		        		   // Rows exist locally, but none are waiting to be sent.
		        		   dialogMessage("Taarifa zote ulizokusanya zimeshatumwa!");
		        	   }
		                
		            } else {
		            	dialogMessage("Hakuna taarifa zinazosubiri kutumwa");	
		            	
		            }
		   
		  	}
		
				//Dialog Mesage
					void dialogMessage(String msg){
				         // Shows msg in a dialog that only its single button can close; the button
				         // just cancels it.
				         AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				 
				                    // set dialog message
				           builder.setMessage(msg)
				                        .setCancelable(false)
				                        .setNegativeButton("Haya", new DialogInterface.OnClickListener() {
				                            public void onClick(DialogInterface dialog,int id) {
				                                // if this button is clicked, just close
				                                // the dialog box and do nothing
				                                dialog.cancel();
				                            }
				                        });
				                 
				                    // create alert dialog
				            AlertDialog alert = builder.create();
				 
				                    // show alert dialog
				              alert.show();
					}
					
					
				//StartSync
						void startSyncData(){
							//check network
							 NetworkInfo ni = getNetworkInfo(); 
							 // Does nothing when offline or when the level's store has nothing
							 // pending. Otherwise LoginCheckAccount gets the three saved
							 // credentials, both in its constructor and in execute.
							 if(ni != null){
								//if level is ofisi kuu
								 if(Login.slabel.equals("ofisi")){
									 // Check Data I/O
									 if( a_controller.dbSyncCount() != 0 ){
										 try{
											// Any exception thrown while starting the task is only
											// printed.
											new LoginCheckAccount(getApplicationContext(),Login.username, Login.slabel, Login.password).execute(Login.username, Login.slabel, Login.password);
										 }catch(Exception e){
											 System.out.println(e.getMessage());
										 }
									 }
								}else{
									// Check Data I/O
									 if( controller.dbSyncCount() != 0 ){	 
								      try{
									    // Same hand-off for non-ofisi levels, gated on
									    // controller's pending count.
									    new LoginCheckAccount(getApplicationContext(),Login.username, Login.slabel, Login.password).execute(Login.username, Login.slabel, Login.password);
								      }catch(Exception e){
										 System.out.println(e.getMessage());
										}
									 }
								 }
							 }
						 
					}
				
		//*********************************** Internet *******************************************************
					private void startInternet(Context context, boolean enabled) throws ClassNotFoundException, NoSuchFieldException, 
																		  IllegalAccessException, NoSuchMethodException, InvocationTargetException {		
					
						// Reads the ConnectivityManager's private mService field and calls
						// setMobileDataEnabled(boolean) on that object. A missing field or method
						// surfaces as one of the declared checked exceptions.
						ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
						Class conmanClass = Class.forName(conman.getClass().getName());
						Field connectivityManagerField = conmanClass.getDeclaredField("mService");
						connectivityManagerField.setAccessible(true);
						Object connectivityManager = connectivityManagerField.get(conman);
						Class connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
						Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
						setMobileDataEnabledMethod.setAccessible(true);
						
						// Anything thrown inside the called method, such as a permission error,
						// arrives wrapped in InvocationTargetException.
						setMobileDataEnabledMethod.invoke(connectivityManager, enabled);
					}
		//***********************************************************************************************
					
				 //Update System 
					private class UpdateSystem extends AsyncTask<String, Integer, String> {
						/**
						 * Must be set with setContext before execute; onPostExecute and
						 * isSignedLikeThisApp use it.
						 */
						private Context context;
						
						public void setContext(Context newContext){
							context = newContext;
						}
						
							/**
							 * Built on MainActivity.this rather than context, because a dialog
							 * needs an activity window.
							 */
							ProgressDialog mProgressDialog;
						 
							@Override
							protected void onPreExecute() {
							super.onPreExecute();
						 
							mProgressDialog = new ProgressDialog(MainActivity.this);
							mProgressDialog.setTitle("Update Demo CRA");
							mProgressDialog.setMessage("Downloading Updates!");
							mProgressDialog.setIndeterminate(false);
							mProgressDialog.setCancelable(false);
							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							// The maximum of 100 matches the percentages published from
							// doInBackground.
							mProgressDialog.setMax(100);
						 
							// display it
							mProgressDialog.show();
							}
						 
						 
							@Override
							protected String doInBackground(String... arg0) {
								try {
									
									// Only the first argument, the download address, is used.
									URL url = new URL(arg0[0]);
									// This connection is used only for getContentLength; the bytes
									// are read through the separate url.openStream() below.
									HttpURLConnection c = (HttpURLConnection) url.openConnection();
									c.setRequestMethod("GET");
									c.setDoOutput(true);
									// 600*60000 ms is 36,000,000 ms, 600 minutes.
									c.setReadTimeout(600*60000);
									c.connect();
									
									// file size used for the progress dialog
									int fileLength = c.getContentLength();
									
	
									// download the file
									String PATH = "/mnt/sdcard/Download/";
									// The file always goes to update.apk in this fixed folder, the
									// same path onPostExecute reads. mkdirs has no effect when the
									// folder exists.
									File file = new File(PATH);
									file.mkdirs();
									File outputFile = new File(file, "update.apk");
									// delete old download file to avoid duplication;
									if(outputFile.exists()){
										// A previous download is removed before the new one is
										// written.
										outputFile.delete();
									}
									
									InputStream is = new BufferedInputStream(url.openStream());
									OutputStream fos = new FileOutputStream(PATH+"/update.apk");
									byte[] buffer = new byte[1024];
									// Total starts at 1. For a 2048-byte file, the first 1024-byte
									// read gives 1025*100/2048 = 50 and the second gives 100. When
									// the length is unknown, getContentLength returns -1 and no
									// progress is published.
									long total = 1;
									int len1 = 0;
									while ((len1 = is.read(buffer)) != -1) {
										total += len1;
										// publishing the progress....
										if(fileLength > 0){
											// total is a long, so total*100 cannot overflow an int
											// for large files.
											publishProgress((int) ((total * 100) / fileLength));
										}
										fos.write(buffer, 0, len1);
									}
									
									fos.close();
									is.close();

								} catch (Exception e) {
									Log.e("UpdateICRA", "Update error! " + e.getMessage());
									// A non-null return marks failure for onPostExecute; null
									// means the download completed.
									return "Update error! " + e.getMessage();
								}
								return null;
							}
							
							protected void onProgressUpdate(Integer... progress) {
				            super.onProgressUpdate(progress);
				            // progress[0] is the percentage computed in doInBackground.
				            mProgressDialog.setProgress(progress[0]);

     					}
						 
						 
							@Override
							protected void onPostExecute(String str) {
								super.onPostExecute(str);
								// The dialog is dismissed before the result is checked, so it
								// closes on both success and failure.
								mProgressDialog.dismiss();
								File apkFile = new File("/mnt/sdcard/Download/update.apk");
								// Installation is offered only when the download finished, and the archive exists,
								// parses, has the same package name as this app and the same
								// signatures as the installed copy. Otherwise a toast is shown and
								// nothing is launched.
								if(str != null || !isSignedLikeThisApp(apkFile)){
									Toast.makeText(context, "Kuna tatizo, jaribu tena tafadhari", Toast.LENGTH_LONG).show();
									return;
								}
								// install the update
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
								// NEW_TASK is needed because context is the application context,
								// not an activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
							
							// Checks that the archive is this application, signed with the same certificates
							private boolean isSignedLikeThisApp(File apk){
								// The archive must be a file that parses, carries signatures and
								// has this app's package name. Arrays.equals then compares the
								// installed and archive signatures in order, element by element.
								if(!apk.isFile()){
									return false;
								}
								PackageManager pm = context.getPackageManager();
								PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
								if(archive == null || archive.signatures == null || archive.signatures.length == 0
										|| !context.getPackageName().equals(archive.packageName)){
									return false;
								}
								try {
									PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
									return Arrays.equals(installed.signatures, archive.signatures);
								} catch (PackageManager.NameNotFoundException e) {
									// Reached only if this package is not found under its own
									// name; installation is then refused.
									return false;
								}
							}
	}
	 
}
