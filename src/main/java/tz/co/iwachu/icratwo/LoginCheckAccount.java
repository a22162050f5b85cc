/*
 * Posts the stored account details to the server's agentLogin endpoint in the background and acts
 * on the first line of the reply, without logging anyone in or changing screens. A Pass reply
 * stores the Active status, then starts the CRASync service if either income controller still has
 * rows to sync, or stops it if neither does. A Blocked reply stores Blocked. Any other reply,
 * including a caught exception's message, only shows a toast.
 */
package tz.co.iwachu.icratwo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class LoginCheckAccount extends AsyncTask<String,Void,String>{
   
    private Context context;
    /**
     * Copied once at construction, so a later change to Login.base_url does not reach a task that
     * already exists.
     */
    private  String BASE_URL =Login.base_url;
    private  String lname,pwd,sko;

    DBController dbcontroller;
    IncomeController theController;
    ActualIncomeController a_controller;
    BaseURLController urlcontroller;
    StatusDBHandler statuscontroller;
    
    public LoginCheckAccount(Context context,String loginName,String soko,String password){
        this.lname = loginName;
        this.sko = soko;
        this.pwd = password;
        this.context = context;
        this.dbcontroller = new DBController(context);
        this.theController= new IncomeController(context);
        this.a_controller= new ActualIncomeController(context);
        this.urlcontroller = new BaseURLController(context);
        this.statuscontroller = new StatusDBHandler(context);
    }
    
    @Override
    protected void onPreExecute(){
        Toast.makeText(context, "Taarifa zako zinashughurikiwa",Toast.LENGTH_LONG).show();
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
            // The council code comes from stored settings, so only the first three execute
            // arguments are read.
            council_code = urlcontroller.getCouncilCode();
            
            link=BASE_URL+"index.php/welcome/agentLogin/";
            
            // Builds a form-encoded body; for name juma, soko A 1 and pwd x&y it starts
            // name=juma&soko=A+1&pwd=x%26y.
            data  = URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(name, "UTF-8");
            data += "&" + URLEncoder.encode("soko", "UTF-8") + "=" + URLEncoder.encode(soko, "UTF-8");
            data += "&" + URLEncoder.encode("pwd", "UTF-8") + "=" + URLEncoder.encode(pwd, "UTF-8");
            data += "&" + URLEncoder.encode("council_code", "UTF-8") + "=" + URLEncoder.encode(council_code, "UTF-8");

            URL url = new URL(link);
            URLConnection conn = url.openConnection();
            // Enabling output makes the HTTP connection send the body as a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();
            wr.close();
            reader =new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            
            // Only the first reply line is kept; an empty body becomes the empty string and falls
            // through to the last branch in onPostExecute.
            String line=reader.readLine();
            
            if (line == null)
                line = "";
            sb.append(line);
            reader.close();

            s=sb.toString();
            
        } catch(Exception e){
            // This message never equals Pass or Blocked, so failures end in the generic retry
            // toast.
            return "Exception: " + e.getMessage();
        }
        return s;
    }
    
    @Override
    protected  void onPostExecute(String result){
        try{
            if(result.equals("Pass")){
                statuscontroller.updateStatus("Active");
                // Both pending counts must be zero before the sync service is stopped; otherwise
                // it is started to send the remaining rows.
                if(theController.dbSyncCount()==0 && a_controller.dbSyncCount() == 0){
                    Toast.makeText(context, "Taarifa zote zimeshatumwa",Toast.LENGTH_LONG).show();
                    
                    Intent intent_s= new Intent(context, CRASync.class);
                    context.stopService(intent_s);
                }else{
                    Intent intent_s = new Intent(context,CRASync.class);
                    context.startService(intent_s);
                    Toast.makeText(context, "Taarifa zinatumwa",Toast.LENGTH_LONG).show();
                }

            }else if(result.equals("Blocked")){
                statuscontroller.updateStatus("Blocked");
                Toast.makeText(context, "Mfumo umezuiliwa kwa muda",Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(context, "Jaribu tena, Yawezekana akaunti yako imesitishwa",Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            Toast.makeText(context, "Jaribu tena, Kuna tatizo limetokea",Toast.LENGTH_LONG).show();
        }
    }
    
    public void newHomeActivity(){
        Intent i = new Intent(context, MainActivity.class);
        context.startActivity(i);
    }
}
