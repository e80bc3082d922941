/*
 * Checks a typed product key, then activates it. The Verify tap fetches a JSON array of keys and
 * sets count: 1 for a matching unused key (also keeping its "kno"), 2 for a matching key that is
 * already active, and 0 otherwise. The Activate tap goes on only when the last check gave 1; it
 * passes the key and kno to MobileActivity and finishes this screen. The referral code decides
 * whether the call-us text shows it.
 */
package in.brisara.sbs;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class KeyActivity extends BaseActivity {

    Button at;
    private ImageView Verify;
    EditText et;
    /**
     * The reply holds objects with "productkey", "status" and "kno". The typed key is never sent;
     * matching happens on the device.
     */
    public static final String url = "http://portal.example/admin/json/key.php";
    /**
     * The key text from the last Verify tap. Activate sends this value, so edits made after
     * verifying count only once Verify is tapped again.
     */
    public String check = "";
    public String p = "";
    public String s = "";
    /**
     * Set only on a status-0 match and forwarded as the "kno" extra.
     */
    public String kno = "";
    /**
     * Verification state shared by both buttons: 0 means none or no match, 1 means valid and
     * unused, 2 means already activated.
     */
    public int count = 0;
    private TextView mRegister;
    private TextView GetKey;
    public String referralCode;
    public int status = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key);
        StrictMode.enableDefaults();

        referralCode = Application.getReferrerDataRaw(getApplicationContext());
        et = (EditText) findViewById(R.id.TypeKey);
        Verify = (ImageView) findViewById(R.id.Verify);
        at = (Button) findViewById(R.id.Activate);
        mRegister = (TextView) findViewById(R.id.signUp);
        GetKey = (TextView) findViewById(R.id.GetKeyFree);

        GetKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent GetKey = new Intent(KeyActivity.this, GetKeyActivity.class);
                startActivity(GetKey);
            }
        });

        // The literal "Undefined" means there is no referral, so the code line is left out.
        if(referralCode.equals("Undefined")) {
            mRegister.setText("Call us : (+91) 9876500000\nTo Get Premium Product Key");
        }
        else {
            mRegister.setText("Call us : (+91) 9876500000\nTo Get Premium Product Key\nReferral Code : " + referralCode);
        }

        Verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset so an earlier result never carries over; getData returns this same field.
                count = 0;
                check = et.getText().toString();
                // Example: the key typed is "ABC". An entry with productkey "ABC" and status 1
                // makes count 2, so the already-activated toast shows.
                count = getData(check);
                if(count == 1) {
                    Toast.makeText(getApplicationContext(), "Thanks for Purchasing Original Key \n"+check, Toast.LENGTH_LONG).show();
                }
                else if(count == 2) {
                    Toast.makeText(getApplicationContext(), "Key Already Activated - Buy New Key\n"+check, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Buy Original Key\n"+check, Toast.LENGTH_LONG).show();
                }
            }
        });

        at.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs a Verify tap in this screen instance that set count to 1.
                if(count == 1) {
                    Intent intent = new Intent(KeyActivity.this, MobileActivity.class);
                    intent.putExtra("key", check);
                    intent.putExtra("kno",kno);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Key Activated Successfully\n" + check, Toast.LENGTH_SHORT).show();
                    // Finishing removes this screen from the back stack, so back from
                    // MobileActivity does not come here.
                    finish();
                }
                else {
                    Toast.makeText(KeyActivity.this, "Your Product Key is not verified !", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    // Sets count to 1 for an unused matching key, 2 for one already activated
    private int getData(String check) {
        // When offline, count is returned unchanged, and the Verify handler has just reset it to
        // 0.
        if(isOnline()) {
            InputStream is = null;
            String result = "";
            // HTTP connection using HttpClient
            try {
                // A bare POST with no parameters attached.
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception e) {
            }
            try {
                //content: acquire the result and convert into string
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {
            }
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    s = jsonObject.getString("productkey");
                    status = jsonObject.getInt("status");

                    // The loop does not stop at a match. If a key appears twice, the later entry's
                    // status sets count, while kno keeps its status-0 value.
                    if(check.equals(s) && status == 0) {
                        kno = jsonObject.getString("kno");
                        count = 1;
                    }
                    else if(check.equals(s) && status == 1) {
                        count = 2;
                    }
                }
            } catch (Exception e) {
            }
        }
        return count;
    }
}
