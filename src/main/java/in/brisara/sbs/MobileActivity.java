/*
 * Verifies a mobile number before moving to the sales screen. Tapping send fetches a JSON list of
 * mobile numbers with statuses and classifies the typed number. If the number is accepted, a
 * random index j is chosen and a local notification shows the code p[j]. Tapping verify compares
 * the typed code with p[j], and on a match forwards the key, kno and mobile values to
 * SalesActivity and finishes. The field j is the only link between the two buttons. It is reset to
 * 0 on every send, so verify does nothing until a new code has been issued.
 */
package in.brisara.sbs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class MobileActivity extends BaseActivity{
    private EditText mbno,vKey;
    private ImageView sendButton;
    private Button verButton;
    public String mobile = "";
    public String verify = "";
    public String key = "";
    public String kno = "";
    public static final String url = "http://portal.example/admin/json/key.php";
    private TextView mn;
    public int j;
    /**
     * Eleven candidate codes, but j is drawn only from 1 to 10, so index 0 is never issued.
     */
    public String[] p = {"M56T","B56S","S45D","HJ80","LKP5","QWE7","R568","OP2T","KK57","ZXE7","PO12"};
    public String s = "";
    /**
     * This count is shared with getMobileData, which updates the field directly rather than a
     * local copy.
     */
    public int count = 0;
    public int status = 0;
    private static final int NOTIFY_ME_ID = 5566;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        // The starting intent must carry extras, because a null bundle here would throw before the
        // layout is used.
        Bundle ky = getIntent().getExtras();
        key = ky.getString("key");
        kno = ky.getString("kno");
        mbno = (EditText) findViewById(R.id.TypeMobile);
        vKey = (EditText) findViewById(R.id.TypePin);
        sendButton = (ImageView) findViewById(R.id.Send);
        verButton = (Button) findViewById(R.id.Verify);
        StrictMode.enableDefaults();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Resetting count and j first means a failed or rejected send leaves no earlier
                // code able to pass verification.
                count = 0;
                j = 0;
                mobile = mbno.getText().toString();
                // A result of 0 means the number is invalid or there was no usable reply, 1 means
                // it is already active, and more than 1 means a code is issued.
                count = getMobileData(mobile);
                if (count == 0) {
                    Toast.makeText(getApplicationContext(),"Check Valid Mobile Number\n" + mobile,Toast.LENGTH_LONG).show();

                }
                else if (count == 1) {
                    Toast.makeText(getApplicationContext(),"Mobile Already Activated\n" + mobile,Toast.LENGTH_LONG).show();
                }
                else if (count > 1) {
                    Toast.makeText(getApplicationContext(),"Check Your Device for Verification Code\n",Toast.LENGTH_LONG).show();
                    int min = 1;
                    int max = 10;

                    Random r = new Random();
                    // nextInt(10) returns 0 to 9, and adding min gives an index from 1 to 10.
                    j = r.nextInt(max - min + 1) + min;
                    vKey.setText("");
                    sbsNotify(mobile);
                }
            }
        });

        verButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify = vKey.getText().toString();
                // The j > 0 check means verify does nothing unless the last send issued a code.
                if (j > 0 && verify.equals(p[j])) {
                    Intent intent = new Intent(MobileActivity.this,SalesActivity.class);
                    intent.putExtra("key", key);
                    intent.putExtra("kno", kno);
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                    Toast.makeText(getBaseContext(), "Your Mobile No is verified successfully !\n" + mobile, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    private void sbsNotify(String msg) {
        // Builds a notification showing the current code p[j] and the number passed in. It is
        // posted under the fixed NOTIFY_ME_ID, so each new code replaces the previous
        // notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.sbs);
        // The pending intent wraps an empty Intent, so a tap on the notification has no target
        // component.
        Intent resultIntent = new Intent();
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0 );
        mBuilder.setContentIntent(resultPendingIntent);
        Bitmap bMap = BitmapFactory.decodeResource(getResources(),R.drawable.sbs);
        mBuilder.setLargeIcon(bMap);
        mBuilder.setContentTitle("PORTAL LIVE");
        mBuilder.setContentText("Code: " + p[j] + "\n" + "Mobile No: " + msg);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (alarmSound == null) {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (alarmSound == null) {
                // If no default ringtone is set, the default notification sound is used instead.
                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }
        mBuilder.setSound(alarmSound);
        mBuilder.setLights(0xff0000ff, 500, 500);
        // The pattern starts with a 500 ms wait and then alternates 500 ms of vibration and 500 ms
        // of pause.
        mBuilder.setVibrate(new long[]{500,500,500,500,500,500,500,500,500});
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        mBuilder.setStyle(inboxStyle);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification =mBuilder.build();
        mNotificationManager.notify(NOTIFY_ME_ID, notification);
    }

    private int getMobileData(String check) {
        // When offline the field is returned unchanged, which is 0 after the caller's reset. A
        // failed request leaves result "", the parse throws, and 0 is returned.
        if (isOnline()) {
            InputStream is = null;
            String result = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            }catch(Exception e){}
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception e) {}

            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    s = jsonObject.getString("mobileno");
                    status = jsonObject.getInt("status");

                    // A length other than 10 sets count to 0 for every element, so the result is
                    // 0. With ten digits, a match whose status is 1 sets 1 and stops. Any other
                    // entry adds one, so three non-matching entries give 3 and a code is issued.
                    if (check.length() < 10 || check.length() > 10) {
                        count = 0;
                    } else if (check.length() == 10 && check.equals(s) && status == 1) {
                        count = 1;
                        break;
                    } else if (check.length() == 10) {
                        count++;
                    }
                }
            } catch (Exception e) {
            }
        }
        return count;
    }
}
