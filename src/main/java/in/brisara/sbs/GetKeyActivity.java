/*
 * Runs a three-step email verification flow that ends in requesting a product key. The send button
 * validates the typed email and runs VerifyEmail, which posts it to the server; on code 200 it
 * stores the returned OTP, sets email_count to 1 and fills the PIN field with it. Verify is only
 * accepted once email_count is 1; its VerifyOTP task posts email and OTP and sets otp_count to 1
 * on code 200. The key button needs both flags and runs SendKey, which opens KeyActivity on code
 * 200. Each task returns the server's message for a toast, and no shown code resets the flags to
 * 0.
 */
package in.brisara.sbs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKeyActivity extends BaseActivity implements SBSConstants
{

    private ImageView SendOTP;
    private ImageView VerifyOTP;
    private Button GetKey;
    private EditText TypeEmail;
    private EditText TypePin;
    public String Email;
    public String Otp;
    public String message;
    public int code;
    public String otp_message;
    /**
     * These are 0/1 flags, set to 1 by the background task of the matching step when the server
     * answers code 200. The click handlers read them to enforce the order email, then OTP, then
     * key.
     */
    public int email_count = 0;
    public int otp_count = 0;
    public int key_count = 0;
    /**
     * One parser instance is shared by all three tasks.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Keys of the reply's "status" object. TAG_OTP and TAG_USER_EMAIL also serve as request form
     * field names.
     */
    private static final String TAG_CODE = "code";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_STATUS = "status";
    private static final String TAG_OTP = "otp";
    private static final String TAG_USER_EMAIL = "useremail";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_key);
        StrictMode.enableDefaults();
        TypeEmail = (EditText) findViewById(R.id.TypeEmail);
        TypePin = (EditText) findViewById(R.id.TypePin);
        SendOTP = (ImageView) findViewById(R.id.SendOTP);
        VerifyOTP = (ImageView) findViewById(R.id.VerifyOTP);
        GetKey = (Button) findViewById(R.id.GetKey);

        SendOTP.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The email is read here for validation. VerifyEmail reads the field again itself
                // when it runs.
                Email = TypeEmail.getText().toString().trim();
                if (isOnline())
                    if (isEmailValid(Email)) new VerifyEmail().execute();
                    else Toast.makeText(getApplicationContext(), "Please Type Valid Email Id!", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(GetKeyActivity.this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
            }
        });

        VerifyOTP.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An OTP can only be checked after the email step has succeeded.
                if (email_count == 1)
                {
                    Email = TypeEmail.getText().toString().trim();
                    Otp = TypePin.getText().toString().trim();
                    if (isOnline())
                        if (isEmailValid(Email) && !Otp.equals("")) new VerifyOTP().execute();
                        else
                            Toast.makeText(getApplicationContext(), "Please Type Valid Information!", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(GetKeyActivity.this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(GetKeyActivity.this, "Your Email Id is not verified !", Toast.LENGTH_LONG).show();
            }
        });

        GetKey.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The key is requested only after both the email step and the OTP step have
                // succeeded.
                if (email_count == 1 && otp_count == 1)
                {
                    Email = TypeEmail.getText().toString().trim();
                    if (isOnline())
                        if (isEmailValid(Email)) new SendKey().execute();
                        else
                            Toast.makeText(getApplicationContext(), "Please Type Valid Information!", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(GetKeyActivity.this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(GetKeyActivity.this, "Your Email Id and OTP is not verified !", Toast.LENGTH_LONG).show();
            }
        });

    }

    private class VerifyEmail extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... args)
        {
            // msg stays null when the reply cannot be read as expected, and onPostExecute then
            // shows nothing.
            String msg = null;
            Email = TypeEmail.getText().toString().trim();
            try
            {
                List<NameValuePair> param = new ArrayList<>(1);
                param.add(new BasicNameValuePair(TAG_USER_EMAIL, Email));
                JSONObject json = jsonParser.makeHttpRequest("http://www.app.example/admin/json/verifyemail.php", "POST", param);
                JSONObject status = json.getJSONObject(TAG_STATUS);
                code = status.getInt(TAG_CODE);
                message = status.getString(TAG_MESSAGE);
                // Only code 200 changes state. Codes 400, 500 and any other value just pass the
                // server message through.
                if (code == 200)
                {
                    // The OTP sent back by the server is kept so that onPostExecute can place it
                    // in the PIN field.
                    otp_message = status.getString(TAG_OTP);
                    email_count = 1;
                    msg = message;
                } else if (code == 400)
                {
                    msg = message;
                } else if (code == 500)
                {
                    msg = message;
                } else
                    msg = message;
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            if (file_url != null)
            {
                // On success the PIN field is pre-filled with the server's OTP, otherwise it is
                // cleared. The parameter carries the server message, not a URL.
                if (email_count == 1) TypePin.setText(otp_message);
                else TypePin.setText("");
                Toast.makeText(getApplicationContext(), file_url, Toast.LENGTH_LONG).show();
            }
        }

    }

    private class VerifyOTP extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... args)
        {
            String msg = null;
            // Reads the email and OTP as they are when the task runs, which may differ from what
            // the click handler checked.
            Email = TypeEmail.getText().toString().trim();
            Otp = TypePin.getText().toString().trim();
            try
            {
                List<NameValuePair> param = new ArrayList<>(2);
                param.add(new BasicNameValuePair(TAG_USER_EMAIL, Email));
                param.add(new BasicNameValuePair(TAG_OTP, Otp));
                JSONObject json = jsonParser.makeHttpRequest("http://www.app.example/admin/json/verifyotp.php", "POST", param);
                JSONObject status = json.getJSONObject(TAG_STATUS);
                code = status.getInt(TAG_CODE);
                message = status.getString(TAG_MESSAGE);
                // Only code 200 marks the OTP as verified, and every code yields the server
                // message.
                if (code == 200)
                {
                    otp_count = 1;
                    msg = message;
                } else if (code == 500)
                {
                    msg = message;
                } else
                    msg = message;
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            if (file_url != null)
            {
                Toast.makeText(getApplicationContext(), file_url, Toast.LENGTH_LONG).show();
            }
        }

    }

    private class SendKey extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... args)
        {
            Email = TypeEmail.getText().toString().trim();
            String msg = null;
            try
            {
                List<NameValuePair> param = new ArrayList<>(1);
                param.add(new BasicNameValuePair(TAG_USER_EMAIL, Email));
                JSONObject json = jsonParser.makeHttpRequest("http://www.app.example/admin/json/sendkey.php", "POST", param);
                JSONObject status = json.getJSONObject(TAG_STATUS);
                code = status.getInt(TAG_CODE);
                message = status.getString(TAG_MESSAGE);
                if (code == 200)
                {
                    // KeyActivity is started from inside the background task, with no extras, as
                    // soon as the server answers 200. The toast follows in onPostExecute.
                    key_count = 1;
                    Intent PKey = new Intent(GetKeyActivity.this, KeyActivity.class);
                    startActivity(PKey);
                    msg = message;
                } else if (code == 300) msg = message;
                else if (code == 500) msg = message;
                else msg = message;
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            if (file_url != null)
            {
                Toast.makeText(getApplicationContext(), file_url, Toast.LENGTH_LONG).show();
            }
        }

    }

}
