/*
 * Lists the topics of one chapter and lets the user ask for a topic's video. onCreate reads the
 * chapter ID extra and user details from preferences. populateTopicList attaches an adapter backed
 * by TopicList and fills the list with getData. When online, getData posts the chapter ID and
 * parses the returned JSON array; when offline, it reads a bundled raw resource and filters it by
 * chapter. A row click copies the chosen topic into fields and shows a credit confirmation dialog.
 * CheckCredit then posts member, topic and role, and acts on the returned code: it opens the
 * video, opens KeyActivity, or shows the server message. Both network calls run synchronously
 * inside the calling method.
 */
package in.brisara.sbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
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
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements SBSConstants {

    /**
     * These fields serve as scratch space while parsing; after getData they hold the last parsed
     * row. ChapId is first set from the intent and then overwritten by the parse loop.
     */
    public int ChapId;
    public int TopicId;
    public int AuthorImage;
    public String TopicName;
    public String description;
    public String Author;
    public String path;
    public int price;
    public String user_name;
    public String user_email;
    public String user_photo;
    /**
     * Only index 0 is ever read, so every topic gets the first drawable.
     */
    int[] imageId = {R.drawable.logo, R.drawable.logo, R.drawable.logo, R.drawable.logo};
    /**
     * String form of the chapter ID from the intent, fixed in onCreate before parsing starts. It
     * is sent as the "ChapterId" form field and compared with each offline row's chapter_id.
     */
    public String ChapterId;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_PATH = "path";
    private static final String TAG_ROLE = "role";
    /**
     * Endpoint that CheckCredit posts id, topic and role to.
     */
    private static String VideoURL = "http://api.example/admin/json/videosales.php";
    public int TopCredits;
    public String CurrentId;
    public String accountId;
    /**
     * Static member ID loaded from preferences in onCreate; CheckCredit sends it as the "id" form
     * field.
     */
    public static int memId;
    public String UserRole;
    public String VideoPath;
    public String Video;
    public String TopName;
    public int TopId;
    /**
     * Last result code parsed by CheckCredit; CheckCredit also returns it.
     */
    public int success;
    private int roleId;
    private String userId;
    private String loginName;
    private AVLoadingIndicatorView progressBar;
    /**
     * The same list instance is handed to TopicListAdapter, so rows added by getData are the rows
     * the ListView shows, and click positions index into it directly.
     */
    private List<Topic> TopicList = new ArrayList<>();
    public static final String TopicURL = "http://api.example/admin/json/topiclist.php";
    JSONParser jsonParser = new JSONParser();
    public String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        StrictMode.enableDefaults();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Bundle.getInt returns 0 when the extra is absent.
        ChapId = extras.getInt("ChapId");
        memId = getPreferencesMemId();
        user_name = getPreferencesName();
        user_email = getPreferencesEmailId();
        roleId = getPreferencesRoleId();
        userId = getPreferencesUserCode();
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.loading_bar);
        progressBar.setVisibility(View.GONE);
        // Computed once here; later updates to roleId inside CheckCredit do not change the role
        // that gets sent.
        UserRole = String.valueOf(roleId);
        // Taken before populateTopicList runs, so the parse loop's changes to ChapId cannot alter
        // the filter value.
        ChapterId = String.valueOf(ChapId);
        populateTopicList();
        registerClickCallback();
    }

    @Override
    protected boolean isOnline() {
        // Same check as in SalesActivity: true for a connected or connecting active network,
        // otherwise a toast and false.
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
     * Appends topics for ChapterId to TopicList, from the server when online or from the bundled
     * raw resource when offline.
     */
    private void getData() {
        if (isOnline()) {
            // If the request throws, is stays null and result stays "". Reading a null stream then
            // throws inside the next catch, and parsing "" throws in the third, which shows the
            // load-failure toast.
            InputStream is = null;
            String result = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(TopicURL);
                List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                nameValuePairs.add(new BasicNameValuePair("ChapterId", ChapterId));
                // Sends the chapter ID as a URL-encoded form body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception ignored) {

            }

            try {
                // Decodes the body as ISO-8859-1 with an 8-character buffer, putting a newline
                // back after each line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception ignored) {

            }

            try {
                // Expects a JSON array of objects with chapter_id, topicname, id, credit,
                // description, path and author. This branch adds every row without filtering by
                // chapter.
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    ChapId = jObject.getInt("chapter_id");
                    TopicName = jObject.getString("topicname");
                    TopicId = jObject.getInt("id");
                    price = jObject.getInt("credit");
                    description = jObject.getString("description");
                    path = jObject.getString("path");
                    Author = jObject.getString("author");
                    AuthorImage = imageId[0];
                    TopicList.add(new Topic(TopicName, description, Author, path, ChapId, TopicId, price, AuthorImage));
                }
            } catch (Exception ignored) {
                // Shown on any failure while parsing; rows added before the failing element stay
                // in the list.
                Toast.makeText(getApplicationContext(), "Unable to load the topics, please try again!", Toast.LENGTH_LONG).show();

            }
        } else {
            // Offline fallback: copies the bundled raw resource into memory one byte at a time
            // until read returns -1.
            InputStream raw = getResources().openRawResource(R.raw.topic);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int i;
            try {
                i = raw.read();
                while (i != -1) {
                    stream.write(i);
                    i = raw.read();
                }
                raw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                JSONArray jArray = new JSONArray(stream.toString());
                for (i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    ChapId = jObject.getInt("chapter_id");
                    TopicName = jObject.getString("topicname");
                    TopicId = jObject.getInt("id");
                    price = jObject.getInt("credit");
                    description = jObject.getString("description");
                    path = jObject.getString("path");
                    Author = jObject.getString("author");
                    AuthorImage = imageId[0];
                    // Keeps only rows whose chapter_id as text equals ChapterId. For example,
                    // ChapterId "3" keeps rows with chapter_id 3 and skips one with 12. Parse
                    // errors in this branch show no toast.
                    if (String.valueOf(ChapId).equals(ChapterId))
                        TopicList.add(new Topic(TopicName, description, Author, path, ChapId, TopicId, price, AuthorImage));
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The adapter wraps TopicList before getData fills it, so no separate copy of the rows has to
     * be handed over.
     */
    private void populateTopicList() {
        ArrayAdapter<Topic> adapter = new TopicListAdapter();
        ListView list = (ListView) findViewById(R.id.TopicList);
        list.setAdapter(adapter);
        getData();
    }

    public void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.TopicList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes TopicList in the same order the adapter draws the rows.
                Topic clickTopic = TopicList.get(position);
                TopId = clickTopic.getTopicId();
                Video = clickTopic.getPath();
                TopCredits = clickTopic.getPrice();
                TopName = clickTopic.getTopicName();
                // String form of the chosen topic ID, sent as the "topic" form field by
                // CheckCredit.
                CurrentId = String.valueOf(TopId);
                // An empty path marks a topic without a video yet, so only a toast is shown.
                if (Video.isEmpty()) {
                    Toast.makeText(TopicActivity.this, TopName + "\nLaunching Soon..", Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TopicActivity.this);
                    builder.setTitle("SBS LIVE");
                    // Wording depends on the price: 0 gives the promotional text, 1 gives "1
                    // CREDIT", and 3 gives "YOU NEED 3 CREDITS".
                    if (TopCredits == 0)
                        builder.setMessage(TopName + "\nPROMOTIONAL VIDEOS !");
                    else if (TopCredits == 1)
                        builder.setMessage(TopName + "\nYOU NEED " + TopCredits + " CREDIT");
                    else
                        builder.setMessage(TopName + "\nYOU NEED " + TopCredits + " CREDITS");
                    // Back and outside taps do not close the dialog; the user must choose Ok or
                    // Cancel.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (isOnline()) {
                                // The returned code is not used here; CheckCredit itself starts
                                // the next screen or shows the message.
                                CheckCredit();
                            } else {
                                Toast.makeText(getApplicationContext(), "Network is not Available", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(TopicActivity.this, TopName + "\nTHANK YOU, VISIT AGAIN", Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Posts member, topic and role to VideoURL and acts on each element of the returned JSON
     * array. It returns the last parsed success code, or the earlier field value when nothing was
     * parsed.
     */
    private int CheckCredit() {
        accountId = String.valueOf(memId);
        if (isOnline()) {
            InputStream is = null;
            String result = "";
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(VideoURL);
                List<NameValuePair> nameValuePairs = new ArrayList<>(3);
                nameValuePairs.add(new BasicNameValuePair("id", accountId));
                nameValuePairs.add(new BasicNameValuePair("topic", CurrentId));
                nameValuePairs.add(new BasicNameValuePair("role", UserRole));
                // Logs the three values joined without separators.
                Log.d("Sending Value!", accountId + CurrentId + UserRole);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();
            } catch (Exception ignored) {

            }

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                is.close();
                result = sb.toString();
            } catch (Exception ignored) {

            }

            // Each element needs success, message, path and role; a missing key throws, and the
            // failure toast is shown.
            try {
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    success = jObject.getInt(TAG_SUCCESS);
                    message = jObject.getString(TAG_MESSAGE);
                    VideoPath = jObject.getString(TAG_PATH);
                    roleId = jObject.getInt(TAG_ROLE);
                    // Code 1 opens VideoActivity with the returned path as the "path" extra, code
                    // 2 opens KeyActivity, and any other code only shows the server message.
                    if (success == 1) {
                        Intent vid = new Intent(this, VideoActivity.class);
                        vid.putExtra("path", VideoPath);
                        startActivity(vid);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
                        Intent exp = new Intent(this, KeyActivity.class);
                        startActivity(exp);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ignored) {
                Toast.makeText(getApplicationContext(), "Unable to check your credits, please try again!", Toast.LENGTH_LONG).show();

            }
        }
        return success;
    }

    @Override
    public void onBackPressed() {
        // Closes this screen and returns to the one below it.
        finish();
    }

    /**
     * Draws each TopicList row into the topic_list layout.
     */
    private class TopicListAdapter extends ArrayAdapter<Topic> {
        private TopicListAdapter() {
            super(TopicActivity.this, R.layout.topic_list, TopicList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View TopicView = convertView;
            // Reuses the recycled row view when one is given. Otherwise it inflates a new one
            // without attaching it, because the ListView adds it.
            if (TopicView == null) {
                LayoutInflater inflater = getLayoutInflater();
                TopicView = inflater.inflate(R.layout.topic_list, parent, false);
            }
            Topic CurrentTopic = TopicList.get(position);
            TextView TopicName = (TextView) TopicView.findViewById(R.id.TopicName);
            TopicName.setText(CurrentTopic.getTopicName());
            TextView TopicID = (TextView) TopicView.findViewById(R.id.TopicID);
            TopicID.setText("TOPIC ID  - " + CurrentTopic.getTopicId());
            TextView Credits = (TextView) TopicView.findViewById(R.id.credits);
            // Same credit wording as the confirmation dialog.
            if (CurrentTopic.getPrice() == 0) {
                Credits.setText("PROMOTIONAL VIDEO");
            } else if (CurrentTopic.getPrice() == 1) {
                Credits.setText(CurrentTopic.getPrice() + " CREDIT");
            } else {
                Credits.setText(CurrentTopic.getPrice() + " CREDITS");
            }
            ImageView IconView = (ImageView) TopicView.findViewById(R.id.AuthorImageId);
            IconView.setImageResource(CurrentTopic.getAuthorImage());
            // The animation length is set to 500 ms, and it replays every time a row is bound,
            // including recycled rows while scrolling.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
            animation.setDuration(500);
            TopicView.startAnimation(animation);
            return TopicView;
        }
    }
}
