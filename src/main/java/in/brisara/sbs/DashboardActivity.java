/*
 * Shows a member's profile summary and sends each dashboard button to another screen. onCreate
 * reads the member id, role id, user id and login name from the launching intent, wires every
 * button to onClick, then calls getData. getData posts the member id to the profile endpoint,
 * reads the reply as text, parses the first element of a JSON array and fills the summary text
 * views. onClick passes the same four identity values on to whichever activity the tapped button
 * opens. memId is static, so one value is shared by every instance of this class and by any other
 * code that reads it.
 */
package in.brisara.sbs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Identity values taken from the launching intent; they are stored only so that onClick can
     * copy them into the next activity's intent.
     */
    private int roleId;
    private String userId;
    private String loginName;

    public Button myCourse_btn;
    public Button profile;
    public Button orders;
    public Button shopping;
    public Button MyAccount;
    public Button myActivity_btn;
    public Button Course_btn;
    public Button myHistory_btn;
    public Button ReferPoints_btn;
    public Button Transaction_btn;
    public Button Payment_btn;
    public Button Feedback_btn;
    public Button updates_btn;
    public Button buyCredits_btn;

    /**
     * Static, so each onCreate overwrites the value held for the whole process, not just for this
     * screen.
     */
    public static int memId;
    /**
     * Text form of memId, sent as the "id" form field of the profile request.
     */
    public String accountId;
    public String name;
    public String last_login;
    public String validity;
    /**
     * Points come straight from the server; credits is derived from them in getData.
     */
    public int points;
    public int credits;

    public TextView name_text;
    public TextView credits_text;
    public TextView points_text;
    public TextView last_login_text;
    public TextView validity_text;

    /**
     * Endpoint that takes the member id as a form-encoded POST and answers with the profile as a
     * JSON array.
     */
    public static final String PROFILE_URL = "http://app.example/admin/json/profile.php";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        StrictMode.enableDefaults();
        // Bundle.getInt yields 0 and getString yields null for keys the launching intent did not
        // supply.
        Bundle extras = getIntent().getExtras();
        memId = extras.getInt("memId");
        roleId = extras.getInt("roleId");
        userId = extras.getString("userId");
        loginName = extras.getString("loginName");
        // Must be set before getData runs, because getData posts this value.
        accountId = String.valueOf(memId);
        profile = (Button) findViewById(R.id.myProfile);
        profile.setOnClickListener(this);
        MyAccount = (Button) findViewById(R.id.myAccount);
        MyAccount.setOnClickListener(this);
        Course_btn = (Button) findViewById(R.id.CourseLink);
        Course_btn.setOnClickListener(this);
        myCourse_btn = (Button) findViewById(R.id.myCourse);
        myCourse_btn.setOnClickListener(this);
        shopping = (Button) findViewById(R.id.shopping);
        shopping.setOnClickListener(this);
        orders = (Button) findViewById(R.id.myOrder);
        orders.setOnClickListener(this);
        myHistory_btn = (Button) findViewById(R.id.myHistory);
        myHistory_btn.setOnClickListener(this);
        myActivity_btn = (Button) findViewById(R.id.myActivity);
        myActivity_btn.setOnClickListener(this);
        ReferPoints_btn = (Button) findViewById(R.id.myRefer);
        ReferPoints_btn.setOnClickListener(this);
        Transaction_btn = (Button) findViewById(R.id.myTransaction);
        Transaction_btn.setOnClickListener(this);
        buyCredits_btn = (Button) findViewById(R.id.buyCredits);
        buyCredits_btn.setOnClickListener(this);
        Payment_btn = (Button) findViewById(R.id.myPayment);
        Payment_btn.setOnClickListener(this);
        Feedback_btn = (Button) findViewById(R.id.feedback);
        Feedback_btn.setOnClickListener(this);
        updates_btn = (Button) findViewById(R.id.updates);
        updates_btn.setOnClickListener(this);
        // Runs once per onCreate; a rotation or re-creation fetches the profile again.
        getData();
    }

    /**
     * Counts a network that is still connecting as online. When there is none it shows the toast
     * itself, so callers only need to skip their action on false.
     */
    protected boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        } else
        {
            Toast.makeText(this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void getData()
    {

        // When offline nothing is fetched and the summary views keep whatever the layout shows.
        if (isOnline())
        {

            // Stays empty if the request or the read fails, and an empty string makes the JSON
            // step throw JSONException, which ends in the "unable to load" toast.
            String result = "";
            InputStream isr = null;

            try
            {

                // Builds a POST whose only form field is id=accountId. On any exception isr stays
                // null and the next block fails with it.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(PROFILE_URL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("id", accountId));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                isr = entity.getContent();

            } catch (Exception e)
            {
            }

            try
            {

                // Decodes the body as ISO-8859-1 through an 8-char buffer, appending a newline
                // after each line. If isr is null, the exception is caught and result stays empty.
                BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                isr.close();
                result = sb.toString();

            } catch (Exception e)
            {
            }

            try
            {

                // Expects a JSON array whose first object has user_name, last_login, validity and
                // points. A missing key, a wrong type or an empty array throws JSONException.
                JSONArray jArray = new JSONArray(result);
                JSONObject json_data = jArray.getJSONObject(0);
                name = json_data.getString("user_name");
                last_login = json_data.getString("last_login");
                validity = json_data.getString("validity");
                points = json_data.getInt("points");
                // Integer division clamped at zero. For example 57 points gives 5 credits, 9
                // points gives 0, and -25 points gives -2, which is clamped to 0.
                if (points / 10 <= 0) credits = 0;
                else credits = points / 10;
                // Views are looked up only after every value has parsed, so a parse failure leaves
                // them untouched.
                last_login_text = (TextView) findViewById(R.id.lastLogin);
                last_login_text.setText("LAST LOGIN :" + last_login);
                name_text = (TextView) findViewById(R.id.name);
                name_text.setText(name);
                credits_text = (TextView) findViewById(R.id.lastCredit);
                credits_text.setText(credits + " CREDITS");
                points_text = (TextView) findViewById(R.id.lastPoint);
                points_text.setText("POINTS :" + points);
                validity_text = (TextView) findViewById(R.id.expire);
                // validity is shown as a number of days left before renewal.
                validity_text.setText(validity + " days to renew your account! ");

            } catch (JSONException e)
            {
                Toast.makeText(this, "Unable to load your profile, please try again!", Toast.LENGTH_LONG).show();
                // Logs the parse error under "log_tag" alongside the user-facing toast.
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }
    }

    /**
     * Every branch starts an activity with the same four extras: memId, roleId, userId and
     * loginName. Profile, account, shopping, orders, transactions, buy credits, feedback and
     * updates all open AccountActivity. Course link and my course open MainActivity, and payment
     * opens KeyActivity.
     */
    @Override
    public void onClick(View v)
    {
        Intent emp;
        switch (v.getId())
        {

            case R.id.myProfile:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, AccountActivity.class);
                    // memId goes as an int extra, so the receiver must read it with getInt, as
                    // onCreate here does.
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;
            case R.id.myAccount:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, AccountActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;
            // This is the only branch with no isOnline check, so it opens MainActivity even
            // without a network.
            case R.id.CourseLink:
                emp = new Intent(DashboardActivity.this, MainActivity.class);
                emp.putExtra("memId", memId);
                emp.putExtra("roleId", roleId);
                emp.putExtra("userId", userId);
                emp.putExtra("loginName", loginName);
                startActivity(emp);
                break;
            case R.id.myCourse:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, MainActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;

            case R.id.shopping:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, AccountActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;
            case R.id.myOrder:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, AccountActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;
            // Opens MyActivity, the only destination for this button.
            case R.id.myActivity:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, MyActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;

            // Opens HistoryActivity.
            case R.id.myHistory:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, HistoryActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;

            // Opens ReferralActivity.
            case R.id.myRefer:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, ReferralActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;
            case R.id.myTransaction:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, AccountActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;

            case R.id.buyCredits:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, AccountActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;

            // Payment opens KeyActivity with the identity extras.
            case R.id.myPayment:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, KeyActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;

            case R.id.feedback:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, AccountActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;

            case R.id.updates:
                if (isOnline())
                {
                    emp = new Intent(DashboardActivity.this, AccountActivity.class);
                    emp.putExtra("memId", memId);
                    emp.putExtra("roleId", roleId);
                    emp.putExtra("userId", userId);
                    emp.putExtra("loginName", loginName);
                    startActivity(emp);
                }
                break;
        }
    }

}
