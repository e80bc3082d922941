/*
 * Lists the member's referrals, each with a user name, a date and points. The data comes from
 * ReferralURL as a JSON array when a network is active, or from the bundled raw referral resource
 * when it is not. onCreate reads the member extras, populateReferralList binds an adapter to
 * ReferralList and then calls getData to fill it, and registerClickCallback opens ReferralView
 * with the tapped referral's fields. ReferralList is the state the adapter and the click handler
 * share, indexed by row position.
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

public class ReferralActivity extends AppCompatActivity {
    /**
     * getData only appends here, so list positions follow the JSON array order and the adapter and
     * click handler agree on row indexes.
     */
    private List<Referral> ReferralList = new ArrayList<>();
    public final static String ReferralURL = "http://learnhub.example/admin/json/referral.php";
    /**
     * user_name and user_date are scratch values overwritten per parsed element; Uname and Udate
     * are set by the click handler just before the intent is built.
     */
    public String user_name, user_date, Uname, Udate;
    public int user_points, Upoints;
    /**
     * Reassigned on every getView call, so these refer to the views of the most recently bound
     * row.
     */
    public TextView uName,uPoints,uDate;
    private int id,roleId;
    private String userId, loginName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        StrictMode.enableDefaults();

        // The launching intent must carry extras, because getExtras returns null otherwise; an
        // absent int key such as memId reads as 0.
        Bundle extras = getIntent().getExtras();
        id = extras.getInt("memId");
        roleId = extras.getInt("roleId");
        userId = extras.getString("userId");
        loginName = extras.getString("loginName");

        populateReferralList();
        registerClickCallback();
    }
    /**
     * Reports connectivity by the same test as the other screens, showing a long toast and
     * returning false when no active network is connected or connecting.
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
     * Fills ReferralList from the server or, offline, from res/raw/referral; each element needs an
     * int points value and user_name and date strings.
     */
    private void getData() {
        if(isOnline()) {
            // If the request throws, this stays "" and the JSON parse below fails into the
            // load-failure toast.
            String result = "";
            try {
                URL url = new URL(ReferralURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setDoInput(true);
                con.connect();
                InputStream is = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String data = null;
                String webPage = "";
                // Each stripped line gets "\n" appended again, and the joined text is parsed in
                // one go.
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
                // A bad element ends the loop there, keeping the referrals already added.
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    user_points = jsonObject.getInt("points");
                    user_name = jsonObject.getString("user_name");
                    user_date = jsonObject.getString("date");
                    ReferralList.add(new Referral(user_name,user_date,user_points));
                }
            }catch (Exception e) {
                Toast.makeText(this, "Unable to load your referrals, please try again!", Toast.LENGTH_LONG).show();

            }
        }
        else {
            InputStream inputStream = getResources().openRawResource(R.raw.referral);
            ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
            // The copy loop reads single bytes until read returns -1.
            int c=0;

            try {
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
                // The bytes are decoded with the platform default charset before parsing.
                JSONArray jsonArray = new JSONArray(byteArrayOutputStream.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    user_points = jsonObject.getInt("points");
                    user_name = jsonObject.getString("user_name");
                    user_date = jsonObject.getString("date");
                    ReferralList.add(new Referral(user_name,user_date,user_points));
                }
            } catch (Exception e) {

            }
        }

    }

    private void populateReferralList() {
        // The adapter is bound before getData fills the list; because both happen synchronously in
        // onCreate, the rows exist before the first layout.
        ArrayAdapter<Referral> adapter = new ReferralListAdapter();
        ListView list = (ListView)findViewById(R.id.ReferralListView);
        list.setAdapter(adapter);
        getData();


    }
    private void registerClickCallback(){
        ListView list = (ListView)findViewById(R.id.ReferralListView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into ReferralList, the same list getView reads.
                Referral CurrentReferral = ReferralList.get(position) ;
                Uname = CurrentReferral.getUser_name();
                Udate = CurrentReferral.getUser_date();
                Upoints = CurrentReferral.getUser_points();

                Intent his = new Intent(ReferralActivity.this, ReferralView.class);
                // These keys must match the ones ReferralView reads: userName, userDate and
                // userPoints.
                his.putExtra("userName",Uname);
                his.putExtra("userDate",Udate);
                his.putExtra("userPoints", Upoints);
                startActivity(his);

            }


        });
    }
    @Override
    public void onBackPressed() {
        // Closes this screen, so back returns to the previous activity.
        finish();
    }



    /**
     * Binds referral_list rows to ReferralList, inflating a row only when no recycled view is
     * given.
     */
    private class ReferralListAdapter extends ArrayAdapter<Referral> {
        private ReferralListAdapter(){
            super(ReferralActivity.this, R.layout.referral_list, ReferralList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View ReferralView = convertView;
            if (ReferralView == null){
                ReferralView = getLayoutInflater().inflate(R.layout.referral_list, parent, false);
            }
            Referral CurrentReferral = ReferralList.get(position);
            //table for referral list view
            uName = (TextView)ReferralView.findViewById(R.id.uName);
            uName.setText(CurrentReferral.getUser_name());

            uDate = (TextView)ReferralView.findViewById(R.id.uDate);
            uDate.setText(CurrentReferral.getUser_date());

            uPoints = (TextView)ReferralView.findViewById(R.id.uPoints);
            // The "" prefix turns the int points into text, where setText(int) would look up a
            // string resource.
            uPoints.setText(""+CurrentReferral.getUser_points());

            return ReferralView;

        }

    }
}
