/*
 * Shows the device's Android ID with the product key and key ID passed in by the caller, and sends
 * a sales request when the finish button is tapped. onCreate reads the "key", "kno" and "mobile"
 * extras and the Android ID into fields. The click handler checks connectivity with isOnline, then
 * starts CreateSales and opens LoginActivity. CreateSales posts android_id, kno and mobile in the
 * background and stores the server's "success" value in the shared field success. Its
 * onPostExecute reads that field on the UI thread to choose between a thank-you message, which
 * also finishes the activity, and a "processing" message.
 */
package in.brisara.sbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesActivity extends Activity {

    /**
     * mobile, key and kno are filled from the intent extras in onCreate; kno and mobile are also
     * sent as form fields.
     */
    public String mobile = "";
    public String verify = "";
    public String key = "";
    public String kno = null;
    public int count = 0;
    public int status = 0;
    /**
     * Read from Settings.Secure in onCreate, shown on screen and sent as the "android_id" form
     * field.
     */
    public String androidId = null;
    Button SalesButton;
    public int j;
    TextView typeSales;
    private AVLoadingIndicatorView progressBar;
    JSONParser jsonParser = new JSONParser();
    /**
     * Written by doInBackground and read by onPostExecute; stays 0 when the response cannot be
     * parsed, which onPostExecute treats as not completed.
     */
    int success = 0;
    private static String url_create_device = "http://api.example/admin/json/keysales.php";
    /**
     * Key of the integer result field in the server's JSON response.
     */
    private static final String TAG_SUCCESS = "success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        typeSales = (TextView) findViewById(R.id.TypeSales);
        SalesButton = (Button) findViewById(R.id.Finish);
        // The caller must supply "key", "kno" and "mobile"; Bundle.getString returns null for a
        // key that was not put.
        Bundle extras = getIntent().getExtras();
        key = extras.getString("key");
        kno = extras.getString("kno");
        mobile = extras.getString("mobile");
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.loading_bar);
        progressBar.setVisibility(View.GONE);
        StrictMode.enableDefaults();
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Three labelled blocks separated by blank lines; a null value prints as "null" through
        // string concatenation.
        typeSales.setText("YOUR ANDROID ID\n" + androidId + "\n\nYOUR PRODUCT KEY\n" + key + "\n\nYOUR KEY ID : " + kno + "\n");
        SalesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOnline already shows its own toast when offline, so the offline path shows two
                // toasts.
                if (isOnline()) {
                    // execute returns at once; the request runs on a background thread while
                    // LoginActivity is being started.
                    new CreateSales().execute();
                    Intent intent = new Intent(SalesActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Network is not Available", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * True only when there is an active network that is connected or connecting; a null active
     * network counts as offline and shows a toast.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            Toast.makeText(this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Parameters and result type are unused (doInBackground returns null); the outcome travels
     * through the success field instead.
     */
    private class CreateSales extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Loading Indicator
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Sends the sales request
         */
        protected String doInBackground(String... args) {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<>(3);
            // Form field names must match what the sales endpoint reads.
            params.add(new BasicNameValuePair("android_id", androidId));
            params.add(new BasicNameValuePair("kno", kno));
            params.add(new BasicNameValuePair("mobile", mobile));
            JSONObject json = jsonParser.makeHttpRequest(url_create_device, "POST", params);
            // response check
            Log.d("Create Response", json.toString());
            try {
                // getInt throws JSONException when the key is missing or not an integer; success
                // then keeps its earlier value.
                success = json.getInt(TAG_SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * After completing background task Hide Loading Indicator
         **/
        protected void onPostExecute(String file_url) {
            progressBar.setVisibility(View.GONE);
            // Only 1 counts as a completed purchase and closes the screen; any other value,
            // including the default 0, shows the processing message and leaves it open.
            if (success == 1) {
                Toast.makeText(getApplicationContext(), "Thanks for Purchasing !", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Your request is under processing !", Toast.LENGTH_LONG).show();
            }
        }
    }
}
