/*
 * Registration screen. onCreate prefills the referral field from the stored referrer data. onClick
 * copies the form and checks connectivity and the email format. CreateUser then posts the fields
 * to REGISTER_URL through JSONParser in the background, and onPostExecute shows the server's
 * message as a toast. On success the task closes this screen and opens LoginActivity.
 */
package in.brisara.sbs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private EditText user;
    private EditText email;
    private EditText pass;
    private EditText cpass;
    private EditText key;
    private EditText refer;
    private Button mRegister;
    public String referralCode,androidId;
    String username,emailId,password,cPassword,pKey, vRefer;
    JSONParser jsonParser = new JSONParser();
    private static final String REGISTER_URL = "https://learnhub.example/admin/json/register.php";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // A stored value of "Undefined" counts as no referrer and is replaced by the same admin
        // code that ReferrerReceiver uses for organic installs.
        this.referralCode= Application.getReferrerDataRaw(getApplicationContext());

        if(this.referralCode.equals("Undefined")){
            this.referralCode="SBSADM001";
        }
        else{
            this.referralCode= Application.getReferrerDataRaw(getApplicationContext());
        }
        user = (EditText)findViewById(R.id.TypeName);
        email = (EditText) findViewById(R.id.TypeEmail);
        pass = (EditText) findViewById(R.id.TypePassword);
        cpass = (EditText) findViewById(R.id.TypeConfirm);
        key = (EditText) findViewById(R.id.TypeKey);
        refer = (EditText)findViewById(R.id.TypeReferralCode);
        // The prefilled code stays editable; the field's text, not referralCode, is what gets
        // posted.
        refer.setText(referralCode);
        mRegister = (Button)findViewById(R.id.RegisterSubmit);
        mRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        username = user.getText().toString();
        emailId = email.getText().toString();
        password = pass.getText().toString();
        cPassword = cpass.getText().toString();
        pKey = key.getText().toString();
        vRefer = refer.getText().toString();
        // A CreateUser task starts only when online and isEmailValid accepts the address, and each
        // click starts a new task.
        if (isOnline()) {
            if(isEmailValid(emailId)){
                new CreateUser().execute();
            }else {
                Toast.makeText(this, "Please Type Valid Email Id!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns true only for an active network that is connected or connecting, and shows a long
     * toast before returning false.
     */
    protected boolean isOnline() {
        boolean NetworkAvailability = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Toast.makeText(this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
        } else
            NetworkAvailability = true;

        return NetworkAvailability;
    }

    /**
     * Runs the registration POST on a background thread and hands its result string to
     * onPostExecute.
     */
    private  class CreateUser extends AsyncTask< String, String, String>{
        String message;
        @Override
        protected String doInBackground(String... param) {
            // Re-reads every form field on the worker thread, overwriting the values onClick
            // stored.
            username = user.getText().toString();
            emailId = email.getText().toString();
            password = pass.getText().toString();
            cPassword = cpass.getText().toString();
            pKey = key.getText().toString();
            vRefer = refer.getText().toString();

            try {

                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The server reads these form names; the referral code travels as reffid.
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("useremail", emailId));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("cpassword", cPassword));
                params.add(new BasicNameValuePair("key", pKey));
                params.add(new BasicNameValuePair("reffid", vRefer));

                JSONObject json = jsonParser.makeHttpRequest(REGISTER_URL, "POST", params);

                // A success value of 1 means the account was created; getInt throws JSONException
                // when the key is absent.
                if (json.getInt(TAG_SUCCESS) == 1) {
                    Log.d("User Created!", json.toString());
                    Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                    finish();
                    startActivity(i);
                    // The message is still returned after LoginActivity starts, so the success
                    // text is shown as a toast too.
                    message = (json.getString(TAG_MESSAGE));
                } else {
                    Log.d("Login Failure!", json.getString(TAG_MESSAGE));
                    message = (json.getString(TAG_MESSAGE));
                    return message;
                }
            } catch (JSONException e) {
                // After a JSONException, message stays null and onPostExecute shows nothing.
                e.printStackTrace();
            }

            return message;
        }

        /**
         * Despite its name, file_url is the server message from doInBackground; null skips the
         * toast.
         */
        protected void onPostExecute(String file_url) {

            if (file_url != null){
                Toast.makeText(RegisterActivity.this, file_url, Toast.LENGTH_LONG).show();
            }

        }

    }

}
