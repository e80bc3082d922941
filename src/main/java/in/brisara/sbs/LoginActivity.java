/*
 * Signs a user in by email and password. A Login tap starts AttemptLogin only when isOnline is
 * true and the email passes isEmailValid. AttemptLogin posts the username, password and the
 * device's ANDROID_ID through JSONParser and reads the reply's "success" code. With code 1, it
 * stores member id, role, name, email, user code and a banner id of 0 through the storePreferences
 * methods, then swaps this screen for MainActivity; with code 2, it opens KeyActivity.
 * onPostExecute toasts the reply's "message". Besides this, the screen shows an ad banner and an
 * offer dialog, and asks before exiting on back.
 */
package in.brisara.sbs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A single parser instance is reused for every login attempt from this screen.
     */
    JSONParser jsonParser = new JSONParser();
    private Button mLogin;
    private TextView mRegister;
    private EditText user;
    private EditText pass;

    /**
     * Receives the three name-value pairs built in AttemptLogin.
     */
    private static final String LOGIN_URL = "https://portal.example/admin/json/live/login.php";

    // JSON element ids from repsonse of php script:
    private static final String TAG_SUCCESS = "success";
    /**
     * Keys in the login reply. The user fields are read only when success is 1.
     */
    private static final String TAG_ROLEID = "roleid";
    private static final String TAG_EXP = "exp";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_USERID = "userid";
    private static final String TAG_ID = "id";
    private static final String TAG_USERNAME = "username";
    public String referralCode;
    private String userId;
    /**
     * Static, so the value outlives this activity instance.
     */
    public static int memId;
    /**
     * Reset to 0 and stored on every successful login.
     */
    public static int bannerId;
    public String password;
    private int exp;
    private int roleId;
    private String loginName;
    public String username;
    public int success;
    public String androidId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StrictMode.enableDefaults();

        referralCode = Application.getReferrerDataRaw(getApplicationContext());
        user = (EditText) findViewById(R.id.TypeEmail);
        pass = (EditText) findViewById(R.id.TypePassword);
        mLogin = (Button) findViewById(R.id.LoginSubmit);
        mRegister = (TextView) findViewById(R.id.signUp);

        FloatingActionButton Offer = (FloatingActionButton) findViewById(R.id.Offer);
        // "Undefined" means there is no referral code, so it is left out of the sign-up text.
        if(referralCode.equals("Undefined")) {
            mRegister.setText("Don't have a Acme Live Account?\nSign up Now !");
        }
        else {
            mRegister.setText("Don't have a Acme Live Account?\nSign up Now !\n" + "\nReferral Code : " + referralCode);
        }
        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        Offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog();
            }
        });

    }

    /**
     * Shows the banner layout in a full-height styled dialog; tapping the OK image dismisses it.
     */
    public void openDialog() {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.banner);
        ImageView ok = (ImageView) dialog.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the sign-up text and the login button, picking the branch by
        // view id.
        switch (v.getId()) {
            case R.id.signUp:
                Intent i = new Intent(this, RegisterActivity.class);
                startActivity(i);
                break;
            case R.id.LoginSubmit:
                // Nothing is sent while isOnline is false.
                if(isOnline()) {
                    username = user.getText().toString();
                    password = pass.getText().toString();
                    boolean isEmailValid = isEmailValid(username);
                    if (isEmailValid == true) {
                        // The network call runs off the UI thread; its message comes back through
                        // onPostExecute.
                        new AttemptLogin().execute();
                        break;
                    } else {
                        Toast.makeText(this, "Please Type Valid Email Id!", Toast.LENGTH_LONG).show();
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing right away.
        exitDialog();
    }

    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user must pick Yes, which finishes this screen, or No, which
            // only closes the dialog.
            builder.setMessage("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                AlertDialog alert = builder.create();
                alert.show();
    }

    /**
     * doInBackground returns the server's message, or null when the reply lacks an expected key.
     * onPostExecute shows only a non-null message.
     */
    private class AttemptLogin extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            username = user.getText().toString();
            password = pass.getText().toString();
            // ANDROID_ID is sent with the credentials to identify the device.
            androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>(3);
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("androidId", androidId));

                // If "success" is missing or not numeric, getInt throws JSONException. The catch
                // below then leads to a null return, so no toast appears.
                JSONObject json = jsonParser.makeHttpRequest(LOGIN_URL,"POST", params);
                success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    Log.d("Login Successful!", json.toString());
                    // Example: a reply with success 1, id 42 and roleid 3 stores 42 and 3, then
                    // opens MainActivity through case 3.
                    userId = json.getString(TAG_USERID);
                    memId = json.getInt(TAG_ID);
                    roleId = json.getInt(TAG_ROLEID);
                    loginName = json.getString(TAG_USERNAME);
                    exp = json.getInt(TAG_EXP);

                    // Saved before navigating, so the values are stored before this activity
                    // finishes.
                    storePreferencesMemId(memId);
                    storePreferencesRoleId(roleId);
                    storePreferencesName(loginName);
                    storePreferencesEmailId(username);
                    storePreferencesUserCode(userId);
                    bannerId = 0;
                    storePreferencesBannerId(bannerId);

                    // Roles 1 to 10 all open MainActivity. Any other role opens nothing, but the
                    // message is still returned and shown.
                    switch (roleId) {
                        case 1: //Member
                            Intent mem = new Intent(LoginActivity.this,MainActivity.class);
                            // Calling finish() before startActivity still launches MainActivity
                            // and takes this screen off the back stack.
                            finish();
                            startActivity(mem);
                            break;
                        case 2: //DataEntry
                            Intent dataEntry = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(dataEntry);
                            break;
                        case 3: //normal staff
                            Intent staff = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(staff);
                            break;
                        case 4: //senior staff
                            Intent seniorStaff = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(seniorStaff);
                            break;
                        case 5:
                            Intent vendor = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(vendor);
                            break;
                        case 6:
                            Intent auth = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(auth);
                            break;
                        case 7:
                            Intent auth2 = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(auth2);
                            break;
                        case 8: //Accounts
                            Intent account = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(account);
                            break;
                        case 9: //owner
                            Intent owner = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(owner);
                            break;
                        case 10: //admin
                            Intent admin = new Intent(LoginActivity.this,MainActivity.class);
                            finish();
                            startActivity(admin);
                            break;
                        default:
                            break;
                    }
                    return json.getString(TAG_MESSAGE);
                }
                else if(success == 2) {
                    // Code 2 opens KeyActivity without finishing this screen, so back from there
                    // returns here.
                    Intent exp = new Intent(LoginActivity.this,KeyActivity.class);
                    startActivity(exp);
                    return json.getString(TAG_MESSAGE);
                }
                else {
                    // Any other code just returns the server's message for the toast.
                    return json.getString(TAG_MESSAGE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // null means the reply could not be read as expected, and nothing is shown then.
            if (file_url != null){
                Toast.makeText(LoginActivity.this, file_url, Toast.LENGTH_LONG).show();
            }
        }
    }
}
