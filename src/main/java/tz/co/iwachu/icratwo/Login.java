/*
 * Presents the agent login form and decides how each attempt is checked. onCreate seeds the status
 * table, copies the server address and the council and region codes into public static fields, and
 * opens SetUrl when no address is stored. LoginDbConnect and LoginCheckAccount read base_url, and
 * LoginDbConnect writes username, password, slabel and council_code back after a server login. The
 * login button sends two named accounts to a local password check, offline attempts to
 * dbcontroller.userLogin while the stored status is Active, and online attempts to login(). The
 * options menu opens SetUrl, stops four background services, or runs UpdateSystem, which downloads
 * an APK and installs it only if its signer matches this app.
 */
package tz.co.iwachu.icratwo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class Login extends ActionBarActivity {
    
    /**
     * Each controller is built during instance construction with this activity as its context,
     * before onCreate runs; statuscontroller holds the Active or Blocked value that the offline
     * login path checks.
     */
    DBController dbcontroller = new DBController(this);
    IncomeController inccontroller = new IncomeController(this);
    BaseURLController urlcontroller = new BaseURLController(this);
    StatusDBHandler statuscontroller = new StatusDBHandler(this);
    
    private EditText etUsername;
    private EditText etPassword;
    private EditText etSoko;
    
    /**
     * Process-wide state shared with other classes: base_url is read by LoginDbConnect and
     * LoginCheckAccount when they are constructed, so onCreate must have run first, and username,
     * password and slabel are filled by a login and cleared by the exit button.
     */
    public static String base_url;
    public static String username;
    public static String password;
    public static String slabel;
    public static String council_code;
    public static String region_code;
    public static String status;
    public static Double pending_amount;
    private ProgressDialog pDialog;
    
    /**
     * Set to this activity in onCreate; newMainIntent starts MainActivity through it, so that
     * method needs onCreate to have run.
     */
    private Context context;
    
    static final int ACTIVATION_REQUEST = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings.stopBluetooth();
        setContentView(R.layout.activity_login);
        // Seeds one Active row when the status table is empty, so the read below and the offline
        // check in the login button have a value on first launch.
        if(statuscontroller.getStatusCount() ==0){statuscontroller.insertStatus("Active");
        }
        
        status = statuscontroller.getStatusValue();
        
        etUsername  = (EditText) findViewById(R.id.login_name);
        final Button exitBtn = (Button)findViewById(R.id.exitBtn);
        etPassword  = (EditText) findViewById(R.id.login_password);
        etSoko = (EditText) findViewById(R.id.soko);
        
        base_url = "http://"+urlcontroller.getUrl();
        council_code = urlcontroller.getCouncilCode();
        region_code = urlcontroller.getRegionCode();
        context = this;
        
        Button loginBtn = (Button)findViewById(R.id.loginBtn);
        if(urlcontroller.getUrl().equalsIgnoreCase("")){
            Intent i = new Intent(this, SetUrl.class);
            startActivity(i);
        }
        
        loginBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Each field must be non-empty; the test is against the empty string only, so a
                // field holding just spaces counts as filled.
                if(!etUsername.getText().toString().equals("") && !etPassword.getText().toString().equals("") && !etSoko.getText().toString().equals("")){
                    // Built-in service accounts log in without contacting the server
                    if(etUsername.getText().toString().equals("superuser_one") || etUsername.getText().toString().equals("superuser_two")){
                        // Only the password is compared ignoring case, against a string resource;
                        // on a match the fields go straight into the statics with a fixed council
                        // code, and MainActivity opens with no network or database call.
                        if(etPassword.getText().toString().equalsIgnoreCase(getString(R.string.service_password))){
                            username = etUsername.getText().toString();
                            password = etPassword.getText().toString();
                            slabel = etSoko.getText().toString();
                            council_code="IWC";
                            newMainIntent();
                        }else{
                            dialogMessage("Umekosea neno la siri!");
                        }
                    }else{
                        // Only a null result counts as offline; any non-null network info takes
                        // the server path through login().
                        NetworkInfo ni = getNetworkInfo();

                        if(ni == null){
                            // Offline login is refused unless the last stored status is Active; a
                            // Blocked status written by LoginDbConnect or LoginCheckAccount stays
                            // in force until an online login gets a Pass reply.
                            if(!statuscontroller.getStatusValue().equalsIgnoreCase("Active")){
                                dialogMessage("Mfumo umesitishwa kwa muda, wezesha mtandao kuangalia kama umerudishwa!");
                            }else{
                                dbcontroller.userLogin(etUsername.getText().toString(),etPassword.getText().toString(), etSoko.getText().toString(), urlcontroller.getCouncilCode());
                            }
                        }else{
                            login();
                        }
                    }
                }else{
                    dialogMessage("Weka taarifa zote kwanza!");
                }
                
            }
        });
        
        exitBtn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                username="";
                password="";
                slabel="";
                // killProcess ends the whole app process, not just this screen, so anything else
                // running in the process stops with it.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        
    }
    
    @Override
    public void onBackPressed(){
        Toast.makeText(this, "Tumia mfumo kurudi nyuma au kufunga", Toast.LENGTH_SHORT).show();
    }
    
    private NetworkInfo getNetworkInfo(){
        ConnectivityManager cm =
        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // Returns null when there is no active default network; callers treat null as offline.
        return cm.getActiveNetworkInfo();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // SetUrl is reachable from the menu only while the local user table is empty; once any
            // user row exists, this item only shows a toast.
            if(dbcontroller.usersCount()!=0){
                Toast.makeText(this, "Taarifa ziko vizuri tayari, Endelea kufanya kazi", Toast.LENGTH_LONG).show();
            }else{
                Intent i = new Intent(this, SetUrl.class);
                startActivity(i);
            }
        }else if (id == R.id.update_app) {
            
            NetworkInfo ni = getNetworkInfo();
            
            // The download runs only when some network info is present; UpdateSystem gets the
            // application context, which is why its installer intent needs FLAG_ACTIVITY_NEW_TASK.
            if(ni!= null){
                UpdateSystem atualizaApp = new UpdateSystem();
                atualizaApp.setContext(getApplicationContext());
                
                atualizaApp.execute("http://updates.example/icraupdates/appfile.apk");
            }else{
                Toast.makeText(this, "Wezesha intanenti kwanza", Toast.LENGTH_LONG).show();
            }
            
        }else if(id == R.id.stop_service) {

            // Each service is stopped by an explicit intent; stopping one that is not running has
            // no effect, so neither the order nor the current state matters.
            Intent intent_sources = new Intent(this, SourcesCRASync.class);
            stopService(intent_sources);

            Intent intents = new Intent(this, MaxAmount.class);
            stopService(intents);

            Intent intent = new Intent(this, WakalaSourcesSync.class);
            stopService(intent);

            Intent intentthree = new Intent(this, WakalaSourcesVipimo.class);
            stopService(intentthree);

            Toast.makeText(context, "Kupakua kumesitishwa!", Toast.LENGTH_LONG).show();

        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
   }
    
    /**
     * Downloads one APK from the URL given to execute into a fixed download folder while showing a
     * 0 to 100 progress bar. doInBackground returns null on success or an error message on
     * failure, and onPostExecute installs only on null and only after the signature check.
     */
    private class UpdateSystem extends AsyncTask<String, Integer, String> {
        private Context context;
        
        ProgressDialog mProgressDialog;
        /**
         * Must be called before execute, because onPostExecute and hasSameSigner use this context.
         */
        public void setContext(Context newContext){
            
            context= newContext;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on Login.this because a dialog needs an activity window; the
            // context field holds the application context and serves only toasts, package lookups
            // and the installer intent.
            mProgressDialog = new ProgressDialog(Login.this);
            mProgressDialog.setTitle("Update Acme CRA");
            mProgressDialog.setMessage("Downloading Updates!");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(100);
            mProgressDialog.show();
        }
        
        @Override
        protected String doInBackground(String... args) {
            
            try {
                
                URL url = new URL(args[0]);
                
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                
                c.setRequestMethod("GET");
                
                c.setDoOutput(true);
                
                // Read timeout in milliseconds: 36,000,000 ms is ten hours.
                c.setReadTimeout(36000000);
                
                c.connect();
                
                // getContentLength gives -1 when the server sends no length; progress is then
                // never published and the bar stays at zero.
                int fileLength = c.getContentLength();
                
                String PATH = "/mnt/sdcard/Download/";
                
                File file = new File(PATH);
                
                file.mkdirs();
                
                File outputFile = new File(file, "update.apk");
                
                if (outputFile.exists()) {
                    outputFile.delete();
                }
                // The bytes are read from a new stream opened on the same URL, while fileLength
                // comes from the connection c above.
                InputStream is = new BufferedInputStream(url.openStream());
                
                OutputStream fos = new FileOutputStream(PATH + "/update.apk");
                
                byte[] buffer = new byte[1024];
                
                // total starts at 1, so with fileLength 2048 and 1024-byte reads the bar shows
                // 1025*100/2048 = 50 and then 2049*100/2048 = 100. The product is computed as a
                // long, so large files do not overflow before the division.
                long total = 1;
                
                for (int len1; (len1 = is.read(buffer)) != -1;) {
                    total += len1;
                    if (fileLength > 0) {
                        publishProgress((int)((total*100)/fileLength));
                    }
                    fos.write(buffer, 0, len1);
                }
                
                fos.close();
                is.close();
            } catch (Exception e) {
                
                Log.e("UpdateICRA", "Update error! " + e.getMessage());
                // Any failure in the download ends here, and the non-null message tells
                // onPostExecute to show a toast instead of installing.
                return "Update error! " + e.getMessage();
            }
            
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            
            mProgressDialog.setProgress(progress[0]);
            
        }
        
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so it closes on both the error path and the success
            // path.
            mProgressDialog.dismiss();
            if (result != null) {
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                return;
            }
            
            File apkFile = new File("/mnt/sdcard/Download/" + "update.apk");
            // The file goes to the installer only when hasSameSigner accepts it; otherwise the
            // user sees a toast and the file stays on disk.
            if (!hasSameSigner(apkFile.getAbsolutePath())) {
                Log.e("UpdateICRA", "Update error! Package signature does not match the installed application");
                Toast.makeText(context, "Update file could not be verified", Toast.LENGTH_LONG).show();
                return;
            }
            
            Intent intent = new Intent(Intent.ACTION_VIEW);
            
            // The package-archive MIME type makes the system package installer handle the file
            // URI.
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            context.startActivity(intent);
            
        }
        
        /**
         * Returns true only if the downloaded archive parses, carries at least one signature,
         * declares this app's package name, and has a signature array equal element by element, in
         * the same order, to the installed package's. A failed package lookup yields false.
         */
        private boolean hasSameSigner(String apkPath) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
                if (archive == null || archive.signatures == null || archive.signatures.length == 0
                        || !context.getPackageName().equals(archive.packageName)) {
                    return false;
                }
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return Arrays.equals(archive.signatures, installed.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
    
    /**
     * Starts the server check. The execute arguments go in the order name, soko, pwd, council
     * code, matching the indexes LoginDbConnect reads, and the EditTexts are passed so its
     * onPostExecute can copy their text into the statics on success. Errors while starting the
     * task are only printed.
     */
    public void login(){
        try{
            String name = etUsername.getText().toString();
            String pwd = etPassword.getText().toString();
            String soko = etSoko.getText().toString();
            String coun_code = urlcontroller.getCouncilCode();
            
            LoginDbConnect connect = new LoginDbConnect(this, etUsername, etSoko, etPassword, coun_code);
            connect.execute(name, soko, pwd, coun_code);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public void getMaximumAmount() {
        try{
            // Reads the static slabel, which stays null until one of the login paths has set it.
            RemoteMaxAmount getmax = new RemoteMaxAmount(this, slabel);
            getmax.execute(slabel);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Starts MainActivity without finishing this activity, so Login stays underneath in the back
     * stack.
     */
    public void newMainIntent(){
        Intent i = new Intent(context, MainActivity.class);
        context.startActivity(i);
    }
    
    public void noUserMessage(){
        dialogMessage("Jaribu tena Taarfia haziko sahihi");
    }
    
    /**
     * Builds a modal message box: back presses and outside taps cannot cancel it, so only its
     * single button closes it.
     */
    void dialogMessage(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        
        builder.setNegativeButton(
                                  "Haya",
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          dialog.cancel();
                                      }
                                  });
        
        AlertDialog alert = builder.create();
        
        alert.show();
    }
}
