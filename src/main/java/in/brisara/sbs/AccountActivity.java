/*
 * Loads one member's account summary from a server and shows it on this screen. onCreate reads the
 * member data from the launching intent, turns memId into accountId and then calls getData
 * directly, so the fetch runs before onCreate returns. getData checks connectivity with isOnline,
 * posts accountId as a form field to ACCOUNT_URL and reads the whole reply into a string. It
 * parses the first object of the JSON array into the String and int fields, then copies each one
 * into its TextView. Network and read errors are caught silently; only a JSON error shows a toast
 * and writes a log line.
 */
package in.brisara.sbs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class AccountActivity extends AppCompatActivity {

    //user detail
    public TextView user_Id_text,name_text,privilege_text,validity_text;
    //level
    public TextView current_level_text,next_level_text;
    //date
    public TextView join_date_text, renewal_date_text;
    //points
    public TextView total_point_text,points_redeemed_text,points_in_hand_text;
    // keys
    public TextView purchase_text,keys_activated_text,balance_keys_text,keys_to_achieve_text;

    /**
     * These hold the values parsed from the server reply; accountId is memId as text and is the
     * value sent to the server.
     */
    public String user_Id,name,privilege,validity,current_level,next_level,join_date,renewal_date,accountId;
    public int total_point,points_redeemed,points_in_hand,purchase,keys_activated,balance_keys,keys_to_achieve;

    /**
     * Endpoint that getData posts the account id to.
     */
    public static final String ACCOUNT_URL = "https://learning-portal.example/admin/json/account.php";
    /**
     * Filled from the intent extras in onCreate.
     */
    private int memId,roleId;
    private String userId,loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on StrictMode's default thread and VM checks before getData runs, so the work done
        // on this thread falls under them.
        StrictMode.enableDefaults();
        setContentView(R.layout.activity_accounts);

        // The launching intent must carry extras, or the calls below fail; a missing int key reads
        // as 0 and a missing string key as null.
        Bundle extras = getIntent().getExtras();
        memId = extras.getInt("memId");
        roleId = extras.getInt("roleId");
        userId = extras.getString("userId");
        loginName = extras.getString("loginName");
        // For example, memId 42 becomes "42", which is sent as the "id" form value.
        accountId = String.valueOf(memId);

        getData();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; otherwise it
     * shows a toast and returns false. The initial true is always overwritten.
     */
    protected boolean isOnline()
    {
        boolean connected = true;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            connected = true;
        }
        else
        {
            Toast.makeText(this,"Please Check Your Network Connection!",Toast.LENGTH_LONG).show();
            connected = false;
        }
        return connected;
    }

    private void getData(){

        // When offline, nothing is fetched and the views keep their layout values.
        if (isOnline()) {
            String result = "";
            InputStream isr = null;

            //post the account id and place the response in InputStream
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ACCOUNT_URL);
                // The body is the single url-encoded pair id=accountId.
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("id", accountId));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                // If any step above throws, isr stays null and the exception is dropped.
                isr = entity.getContent();
            } catch (Exception ignored) {
            }

            //convert InputStream to String
            try {
                // Decodes the reply as ISO-8859-1 and rebuilds it line by line with "\n" endings.
                // A null isr throws here, which is caught, so result stays "".
                BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                isr.close();
                result = sb.toString();
            } catch (Exception ignored) {
            }

            //parse json data and send to appropriate views
            try {
                // An empty result is not a valid JSON array and throws JSONException, which leads
                // to the toast below.
                JSONArray jArray = new JSONArray(result);

                // Only the first element is read; an empty array also throws JSONException here.
                JSONObject json_data = jArray.getJSONObject(0);
                //user detail
                name = json_data.getString("user_name");
                user_Id = json_data.getString("user_id");
                privilege = json_data.getString("role");
                validity = json_data.getString("validity");
                //level
                current_level = json_data.getString("level");
                next_level = json_data.getString("next_level");
                //date
                join_date = json_data.getString("created");
                renewal_date = json_data.getString("exp_date");
                //keys
                purchase = json_data.getInt("product");
                keys_activated = json_data.getInt("keys_active");
                balance_keys = json_data.getInt("balance_key");
                keys_to_achieve = json_data.getInt("keys_achieve");
                //points
                total_point = json_data.getInt("total_points");
                points_redeemed = json_data.getInt("redeem_points");
                points_in_hand = json_data.getInt("points_hand");

                //user detail
                user_Id_text = (TextView) findViewById(R.id.aId);
                user_Id_text.setText(user_Id);
                name_text = (TextView) findViewById(R.id.userDataName);
                name_text.setText(name);
                privilege_text = (TextView) findViewById(R.id.userPrivilege);
                privilege_text.setText(privilege);
                validity_text = (TextView) findViewById(R.id.validity);
                validity_text.setText(validity);
                //level
                current_level_text = (TextView) findViewById(R.id.cDataLevel);
                current_level_text.setText(current_level);
                next_level_text = (TextView) findViewById(R.id.nDataLevel);
                next_level_text.setText(next_level);
                //date
                join_date_text = (TextView) findViewById(R.id.rDate);
                join_date_text.setText(join_date);
                renewal_date_text = (TextView) findViewById(R.id.jDate);
                renewal_date_text.setText(renewal_date);
                //points
                total_point_text = (TextView) findViewById(R.id.tDataPoint);
                // The int is turned into a String first, because TextView.setText(int) would treat
                // the number as a resource id.
                total_point_text.setText(""+total_point);
                points_redeemed_text = (TextView) findViewById(R.id.pDataRedeemed);
                points_redeemed_text.setText(""+points_redeemed);
                points_in_hand_text = (TextView) findViewById(R.id.pDataHand);
                points_in_hand_text.setText(""+points_in_hand);
                //keys
                purchase_text = (TextView) findViewById(R.id.pPurchase);
                purchase_text.setText(""+purchase);
                keys_activated_text = (TextView) findViewById(R.id.kDataActivated);
                keys_activated_text.setText(""+keys_activated);
                balance_keys_text = (TextView) findViewById(R.id.bcDataActivated);
                balance_keys_text.setText(""+balance_keys);
                keys_to_achieve_text = (TextView) findViewById(R.id.kcDataActivated);
                keys_to_achieve_text.setText(""+keys_to_achieve);

            } catch (JSONException e) {
                // Reached when the reply is empty, not an array, has no first element, or lacks an
                // expected key.
                Toast.makeText(this, "Unable to load your account, please try again!", Toast.LENGTH_LONG).show();
                Log.e("log_tag", "Error parsing data " + e.toString());
            }
        }}
}
