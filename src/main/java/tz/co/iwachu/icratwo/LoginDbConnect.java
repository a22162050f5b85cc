/*
 * Runs the online login started by Login.login(): it shows a non-cancelable progress dialog, posts
 * name, soko, pwd and council code to the server's agentLogin endpoint, and reads the first line
 * of the reply. On Pass it stores the Active status, copies the form fields into Login's static
 * fields, records the user level, adds a local user row if checkUserAccount finds none, and opens
 * MainActivity. A Blocked reply stores that status, and any other reply, including an exception
 * message, is shown as a toast.
 */
package tz.co.iwachu.icratwo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

public class LoginDbConnect extends AsyncTask<String, Void, String> {

    private EditText loginName, password, slabel;
    private Context context;
    /**
     * Copied from Login.base_url at construction, so Login.onCreate must already have set it.
     */
    private  String BASE_URL =Login.base_url;
    DBController dbcontroller;
    BaseURLController urlcontroller;
    UserLevelController levelController;
    StatusDBHandler statuscontroller;
    private ProgressDialog progress;

    public LoginDbConnect(Context context, EditText loginName,EditText soko,EditText password, String council_code){
        this.context = context;
        this.loginName = loginName;
        this.password  = password;
        this.slabel = soko;
        this.dbcontroller = new DBController(context);
        this.urlcontroller = new BaseURLController(context);
        this.levelController = new UserLevelController(context);
        this.statuscontroller = new StatusDBHandler(context);
        // The dialog is built on the context passed in, which has to be an activity; Login passes
        // itself.
        this.progress = new ProgressDialog(this.context);
        this.progress.setMessage("Subiri Kidogo, taarifa zinashughurikiwa...");
        this.progress.setCancelable(false);
    }

    @Override
    protected void onPreExecute(){
        progress.show();
    }

    @Override
    protected String doInBackground(String... args) {
        String link;
        String data;
        String s;
        BufferedReader reader;
        StringBuilder sb;
        String name,soko,pwd,council_code;

        try {
            name = args[0];
            soko = args[1];
            pwd = args[2];
            // Unlike LoginCheckAccount, the council code here is taken from the fourth execute
            // argument.
            council_code = args[3];

            link=BASE_URL+"index.php/welcome/agentLogin/";

            data  = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            data += "&" + URLEncoder.encode("soko", "UTF-8") + "=" + URLEncoder.encode(soko, "UTF-8");
            data += "&" + URLEncoder.encode("pwd", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8");
            data += "&" + URLEncoder.encode("council_code", "UTF-8") + "=" + URLEncoder.encode(council_code, "UTF-8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();
            wr.close();
            reader =new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();

            String line = reader.readLine();

            if (line == null)
                line = "";
            sb.append(line);
            reader.close();

            s=sb.toString();

        } catch(Exception e){
            // Failures come back as a message string, so result is never null in onPostExecute.
            return "Exception: " + e.getMessage();
        }
        return s;
    }

    @Override
    protected  void onPostExecute(String result){
        try{
            // Dismissed before any branch, so the dialog closes on every outcome, including the
            // catch below.
            progress.dismiss();
            if(result.equals("Pass")){
                statuscontroller.updateStatus("Active");
                // The field text is read now rather than carried through the request; the
                // non-cancelable dialog keeps the form from being used meanwhile, so the text
                // matches what was sent.
                Login.username = loginName.getText().toString();
                Login.password = password.getText().toString();
                Login.slabel = slabel.getText().toString();
                Login.council_code = urlcontroller.getCouncilCode();
                //Set user privileges
                levelController.insertLevel(slabel.getText().toString(), loginName.getText().toString());

                // A zero count means no matching local row, so one is inserted; both branches then
                // open MainActivity.
                if(dbcontroller.checkUserAccount(Login.username, Login.password, Login.slabel) == 0){
                    HashMap<String, String> queryValues = new HashMap<String, String>();
                    queryValues.put("username", loginName.getText().toString());
                    queryValues.put("password", password.getText().toString());
                    queryValues.put("slabel", slabel.getText().toString());
                    queryValues.put("council_code", urlcontroller.getCouncilCode());

                    dbcontroller.insertUser(queryValues);

                    newHomeActivity();
                }else{
                     newHomeActivity();
                }
            }else if(result.equals("Blocked")){
                statuscontroller.updateStatus("Blocked");
                Toast.makeText(context, "Mfumo umezuiliwa kwa muda",Toast.LENGTH_LONG).show();
            }else{
                // The raw reply is shown as it is, so either a server message or an Exception:
                // text reaches the user.
                Toast.makeText(context, result,Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // The toast and console line pair the exception message with the reply that was being
            // handled.
            Toast.makeText(context, e.getMessage() + "-" + result, Toast.LENGTH_LONG).show();
            System.out.println(e.getMessage() + "-" + result);
        }
    }

    public void newHomeActivity(){
        Intent i = new Intent(context, MainActivity.class);
        context.startActivity(i);
    }
}
