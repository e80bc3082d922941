/*
 * Shows the signed-in member's activity log as a list. The rows come from a JSON array fetched
 * from ActivityURL when a network is active, or from the bundled raw mylog resource when it is
 * not. onCreate reads the member extras and calls populateActivityList, which binds an adapter to
 * ActivityList before getData fills that same list. registerClickCallback then opens ActivityView
 * for a tapped row. The adapter and the click listener both index ActivityList by position, so
 * that list is the shared state, and row order follows the JSON array order.
 */
package in.brisara.sbs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivity extends AppCompatActivity {
    /**
     * Backing list shared by the adapter and the click handler; getData only appends to it, so row
     * positions match the order of the JSON elements.
     */
    private List<ActivityLog> ActivityList = new ArrayList<>();
    public final static String ActivityURL = "http://learnhub.example/admin/json/myactivity.php";
    /**
     * aDate and process are scratch values overwritten for each parsed JSON element; accountId
     * holds the memId extra as text.
     */
    public String aDate, process, accountId;
    private int activityId;
    /**
     * Reassigned on every getView call, so these hold the views of whichever row was bound last.
     */
    public TextView ip,lg,uId;
    private int id,roleId, currentUserId;
    private String userId, loginName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // Turns on StrictMode's default detection and logging; getData below does its network and
        // resource reads on this same thread during onCreate.
        StrictMode.enableDefaults();

        // getExtras returns null when the launching intent carries no extras, so this screen
        // expects to be started with memId, roleId, userId and loginName; a missing int key reads
        // as 0.
        Bundle extras = getIntent().getExtras();
        id = extras.getInt("memId");
        roleId = extras.getInt("roleId");
        userId = extras.getString("userId");
        loginName = extras.getString("loginName");
        // For example, memId 42 becomes the string "42".
        accountId = String.valueOf(id);

        populateActivityList();
        registerClickCallback();
    }
    /**
     * Returns true only when an active network exists and is connected or connecting; otherwise it
     * shows a long toast and returns false, so callers get the warning as a side effect.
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
        // return true if connected and false if not connected
    }

    /**
     * Appends one ActivityLog per JSON element, and each element must carry an int id plus process
     * and time strings; it chooses the server or the raw resource by isOnline.
     */
    private void getData() {
        if(isOnline()) {
            // Stays empty if the request throws, so the parse below fails on "" and shows the
            // load-failure toast instead of crashing.
            String result = "";
            try {
                URL url = new URL(ActivityURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Both values are in milliseconds: a 10 s read timeout and a 15 s connect timeout.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setDoInput(true);
                con.connect();
                InputStream is = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String data = null;
                String webPage = "";
                // readLine strips line terminators, so each line is re-joined with "\n" before the
                // whole text is parsed at once.
                while ((data = reader.readLine()) != null) {
                    webPage += data + "\n";
                }
                is.close();
                result = webPage;
            } catch (Exception e) {

            }


            // parsing JSON

            try {
                JSONArray jsonArray = new JSONArray(result);
                // A malformed element ends the loop at that index, and entries appended before it
                // stay in the list.
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    activityId = jsonObject.getInt("id");
                    process = jsonObject.getString("process");
                    aDate = jsonObject.getString("time");
                    ActivityList.add(new ActivityLog(process,aDate,activityId));
                }
            }catch (Exception e) {
                Toast.makeText(this, "Unable to load your activity, please try again!", Toast.LENGTH_LONG).show();

            }
        }
        else {
            // Offline fallback; res/raw/mylog must hold a JSON array in the same shape as the
            // server response.
            InputStream inputStream = getResources().openRawResource(R.raw.mylog);
            ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
            int c=0;

            try {
                // read returns one byte at a time and -1 at end of stream, which ends the copy
                // loop.
                c= inputStream.read();
                while (c != -1){
                    byteArrayOutputStream.write(c);
                    c= inputStream.read();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // parsing JSON

            try {
                // toString decodes the collected bytes with the platform default charset.
                JSONArray jsonArray = new JSONArray(byteArrayOutputStream.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    activityId = jsonObject.getInt("id");
                    process = jsonObject.getString("process");
                    aDate = jsonObject.getString("time");
                    ActivityList.add(new ActivityLog(process,aDate,activityId));

                }
            } catch (Exception e) {

            }

        }

    }
//add activity list to view
    private void populateActivityList() {
        // getData runs synchronously inside onCreate after this binding, so ActivityList is
        // already filled when the ListView first lays out its rows.
        ArrayAdapter<ActivityLog> adapter = new ActivityListAdapter();
        ListView list = (ListView)findViewById(R.id.ActivityListView);
        list.setAdapter(adapter);
        getData();


    }
//onclick list item code
    private void registerClickCallback(){
        ListView list = (ListView)findViewById(R.id.ActivityListView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {
                // position indexes ActivityList directly, matching how getView picks its row.
                ActivityLog CurrentActivity = ActivityList.get(position);
                int activityId = CurrentActivity.getActivityId();
                String process = CurrentActivity.getProcess();
                String aDate = CurrentActivity.getaDate();
                Intent his = new Intent(MyActivity.this, ActivityView.class);
                // Sends the numeric memId value under the key userId, not the string userId extra
                // this screen received.
                his.putExtra("userId", MyActivity.this.id);
                his.putExtra("activityId", activityId);
                his.putExtra("process", process);
                his.putExtra("aDate", aDate);
                startActivity(his);

            }
        });
    }
    @Override
    public void onBackPressed() {
        // Closes this screen, returning to the one beneath it on the back stack.
        finish();
    }
//ListView adapter

    private class ActivityListAdapter extends ArrayAdapter<ActivityLog> {
        public ActivityListAdapter(){
            super(MyActivity.this, R.layout.activity_list, ActivityList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View ActivityView = convertView;
            if (ActivityView == null){
                // Passing parent with attachToRoot false applies the row's layout params while
                // leaving the attaching to the ListView.
                ActivityView = getLayoutInflater().inflate(R.layout.activity_list, parent, false);
            }
            ActivityLog CurrentActivity = ActivityList.get(position);
            //table for activity list view
            uId = (TextView)ActivityView.findViewById(R.id.aId);
            // Concatenating with "" makes the int id text; setText(int) would instead treat it as
            // a string resource id.
            uId.setText(""+CurrentActivity.getActivityId());

            lg = (TextView)ActivityView.findViewById(R.id.process);
            lg.setText(CurrentActivity.getProcess());

            ip = (TextView)ActivityView.findViewById(R.id.aDate);
            ip.setText(CurrentActivity.getaDate());

            return ActivityView;

        }

    }
}
