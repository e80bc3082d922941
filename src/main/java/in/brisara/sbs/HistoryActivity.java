/*
 * Shows one member's login history in a list. onCreate takes the member id from the launching
 * intent's "memId" extra and attaches an adapter built over HistoryList. It then fills that same
 * list from a JSON array, fetched over HTTP when a network is active or read from the bundled raw
 * history resource otherwise. Only entries whose "uid" equals the member id are kept. Tapping a
 * row sends that entry's id, login date and IP address, plus the member id, to HistoryView.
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

public class HistoryActivity extends AppCompatActivity {
    /**
     * The request carries no member id, so the reply is filtered on the client in getData.
     */
    public static final String HistoryURL = "http://portal.example/admin/json/loginhistory.php";
    public TextView uId;
    public TextView lg;
    public TextView ip;
    /**
     * The adapter wraps this list and the click handler indexes it by position, so a row position
     * is always the index of its History entry.
     */
    private List<History> HistoryList = new ArrayList<History>();
    /**
     * Comes from the "memId" extra and is forwarded to HistoryView as "userId".
     */
    private int userId;
    /**
     * Scratch value, overwritten for each JSON element that getData visits.
     */
    private int currentUserId;
    private int historyId;
    public String LoginDate;
    public String ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histroy);
        StrictMode.enableDefaults();

        // getExtras() must return a bundle here; getInt gives 0 when the bundle has no "memId"
        // key.
        userId = getIntent().getExtras().getInt("memId");

        // Attaches the adapter before loading data. registerClickCallback then looks up the same
        // ListView to add the tap handler.
        populateHistoryList();
        registerClickCallback();
    }
    /**
     * Returns false when no active network is connected or connecting, and shows a toast in that
     * case, so each call can show a message to the user.
     */
    protected boolean isOnline() {

        boolean online = true;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network at all.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            Toast.makeText(this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
            online = false;
        }
        return online;

    }//end of isOnline()

    /**
     * Appends matching entries to HistoryList without clearing it first. A call when online reads
     * the HTTP reply, and a call when offline reads R.raw.history; both then apply the same uid
     * filter.
     */
    private void getData() {
        if(isOnline()) {
            String result = "";
            try {
                URL url = new URL(HistoryURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // If either timeout is exceeded, an exception is thrown. The catch below then
                // leaves result as "", new JSONArray("") throws, and the error toast appears.
                con.setReadTimeout(10000); //milliseconds
                con.setConnectTimeout(15000); // milliseconds
                con.setDoInput(true);
                con.connect();

                InputStream is = con.getInputStream();
                //content: acquire the result and convert into string
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String data = null;
                String webPage = "";
                while ((data = reader.readLine()) != null) {
                    // Each line gets its newline back; JSON parsing ignores that whitespace.
                    webPage += data + "\n";
                }
                is.close();
                result = webPage;
            } catch (Exception e) {
            }

            try {
                // A missing key or bad element ends the loop. Entries added before that element
                // stay in the list.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    currentUserId = jsonObject.getInt("uid");
                    // Example: with userId 7, {"uid":7,...} is added and {"uid":3,...} is skipped.
                    if (currentUserId == userId) {
                        historyId = jsonObject.getInt("id");
                        LoginDate = jsonObject.getString("login_date");
                        ipAddress = jsonObject.getString("ipaddress");
                        HistoryList.add(new History(LoginDate, ipAddress, historyId));
                    }
                }
            } catch (Exception e) {
                Toast.makeText(this, "Unable to load your login history, please try again!", Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Offline: fall back to the bundled history data
            InputStream inputStream = getResources().openRawResource(R.raw.history);
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try {
                // Copies the resource one byte at a time until read() returns -1 at end of stream.
                for (int ctr = inputStream.read(); ctr != -1; ctr = inputStream.read())
                    result.write(ctr);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // toString() decodes the bytes with the platform default charset. Parse errors on
                // this path show no toast.
                JSONArray jsonArray = new JSONArray(result.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    currentUserId = jsonObject.getInt("uid");
                    if(currentUserId == userId) {
                        historyId = jsonObject.getInt("id");
                        LoginDate = jsonObject.getString("login_date");
                        ipAddress = jsonObject.getString("ipaddress");
                        HistoryList.add(new History(LoginDate, ipAddress, historyId));
                    }
                }
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Binding first lets the adapter read the entries that getData appends to the shared list.
     */
    private void populateHistoryList() {
        ArrayAdapter<History> adapter = new HistoryListAdapter();
        ListView list = (ListView)findViewById(R.id.HistoryListView);
        list.setAdapter(adapter);
        getData();
    }
    private void registerClickCallback() {
        ListView list = (ListView)findViewById(R.id.HistoryListView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into HistoryList because the adapter is built over that
                // list.
                History CurrentHistory = HistoryList.get(position);
                int historyId = CurrentHistory.getId();
                String LoginDate = CurrentHistory.getLoginDate();
                String ipAddress = CurrentHistory.getIpAddress();
                Intent his = new Intent(HistoryActivity.this, HistoryView.class);
                // HistoryView reads back these four extras under the same keys.
                his.putExtra("userId", userId);
                his.putExtra("historyId", historyId);
                his.putExtra("LoginDate", LoginDate);
                his.putExtra("ipAddress", ipAddress);
                startActivity(his);
            }
        });
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    /**
     * The layout id passed to super is used only by the base getView; this getView inflates
     * history_list itself.
     */
    private class HistoryListAdapter extends ArrayAdapter<History> {
        private HistoryListAdapter() {
            super(HistoryActivity.this, R.layout.history_list, HistoryList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View HistoryView = convertView;
            // Inflates only when no recycled view is offered.
            if(HistoryView == null) {
                HistoryView = getLayoutInflater().inflate(R.layout.history_list, parent, false);
            }
            History CurrentHistory = HistoryList.get(position);
            // Rebinds the activity's uId, lg and ip fields on every call, so afterwards they point
            // at the views of the row drawn last.
            uId = (TextView) HistoryView.findViewById(R.id.aId);
            // Prefixing "" turns the int into text; setText(int) would treat it as a resource id.
            uId.setText("" + CurrentHistory.getId());
            lg = (TextView) HistoryView.findViewById(R.id.process);
            lg.setText(CurrentHistory.getLoginDate());
            ip = (TextView) HistoryView.findViewById(R.id.ipAddressData);
            ip.setText(CurrentHistory.getIpAddress());
            return HistoryView;
        }
    }
}
