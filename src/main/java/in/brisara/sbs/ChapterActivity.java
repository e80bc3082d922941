/*
 * Shows the chapters of one course in a list and opens the topics of a tapped chapter. onCreate
 * reads the course id from the launching intent and binds ChapterListAdapter to ChapterList.
 * getData then fills that same list, either from a form POST to ChapterURL or, when offline, from
 * a bundled raw resource filtered by course. The adapter wraps ChapterList directly and is
 * attached before getData runs, so rows added during onCreate show when the list first lays out.
 * Tapping a row whose topic count is zero shows a toast; any other row starts TopicActivity with
 * the chapter id.
 */
package in.brisara.sbs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.Toolbar;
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

public class ChapterActivity extends BaseActivity implements SBSConstants {

    /**
     * Endpoint that takes a CourseId form field; getData expects a JSON array of chapter objects
     * back.
     */
    public static final String ChapterURL = "http://learning-portal.example/admin/json/chapter.php";

    /**
     * Single icon used for every chapter row; getData always takes index 0.
     */
    int imageId[]={R.drawable.logo};

    /**
     * Scratch fields that getData overwrites for each parsed JSON row before building a Chapter,
     * so after loading they hold the last row's values.
     */
    public int AuthorImage;
    public int CourId;
    public int ChapterId;
    public int Count;
    public int position;
    /**
     * ChapId and ChapName are set by the click listener from the tapped row.
     */
    public int ChapId;

    public String ChapterName;
    public String ChapName;
    /**
     * Text form of CourId, sent as the POST field and compared with each offline row's course id.
     */
    public String CourseId;

    /**
     * Shared by the adapter and the click listener; a ListView position indexes this list
     * directly, so both rely on the same order.
     */
    private List<Chapter> ChapterList = new ArrayList<Chapter>();

    /**
     * Static, so the value read from preferences is shared by every instance of this activity.
     */
    public static int memId;
    public String accountId;
    public String user_name;
    public String user_email;
    public String user_photo;
    private String userId,loginName;
    private int roleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        // Turns on StrictMode's default detection, which logs policy violations; getData's HTTP
        // request runs on this same thread.
        StrictMode.enableDefaults();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        memId = getPreferencesMemId();
        user_name = getPreferencesName();
        user_email = getPreferencesEmailId();
        roleId = getPreferencesRoleId();
        userId = getPreferencesUserCode();

        // Requires the launcher to supply extras; a missing CourId key yields 0, which then
        // selects no rows offline.
        CourId = getIntent().getExtras().getInt("CourId");
        accountId = String.valueOf(memId);
        CourseId = String.valueOf(CourId);

        // The adapter must be attached before getData fills the list, and the click listener
        // indexes that same list.
        populateChapterList();
        registerClickCallback();
    }

    @Override
    protected boolean isOnline() {
        // Returns true for an active network that is connected or connecting; otherwise it also
        // shows a toast, so a single call both checks and notifies.
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        else {
            Toast.makeText(this, "Please Check Your Network Connection!", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Online it posts the course id and parses the response; offline it parses the bundled
     * resource and keeps only rows for this course.
     */
    private void getData(){
        if(isOnline()) {
            // If the request or the read fails, result stays empty, JSONArray then throws, and the
            // toast below is shown.
            String result = "";
            InputStream isr = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(ChapterURL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("CourseId", CourseId));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                isr = entity.getContent();
            } catch (Exception e) {
            }

            try {
                // Decodes the response as ISO-8859-1 with an 8-character buffer; the newline added
                // back per line is whitespace to the JSON parser.
                BufferedReader reader = new BufferedReader(new InputStreamReader(isr, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                isr.close();
                result = sb.toString();
            } catch (Exception e) {
            }

            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Overwrites the CourId read from the intent with each row's course id.
                    CourId = jsonObject.getInt("course_id");
                    ChapterName = jsonObject.getString("chapter_name");
                    ChapterId = jsonObject.getInt("chapter_id");
                    Count = jsonObject.getInt("count");
                    AuthorImage = imageId[0];
                    ChapterList.add(new Chapter(ChapterName, ChapterId, CourId, AuthorImage,Count));
                }
            } catch (Exception e) {
                // A row missing a key or holding a non-numeric value ends the loop; rows added
                // before it stay in the list.
                Toast.makeText(this, "Unable to load the chapters, please try again!", Toast.LENGTH_LONG).show();
            }
        }else{
            // Offline: read the bundled copy of the chapter list
            InputStream inputStream = getResources().openRawResource(R.raw.chapter);
            // Bytes are copied one at a time, and toString() decodes them with the platform
            // default charset rather than ISO-8859-1. Only the rows of the tapped course
            // (CourseId) are listed.
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // read() returns -1 at the end of the stream, which ends the copy loop.
            int ctr;
            try {
                ctr = inputStream.read();
                while (ctr != -1) {
                    result.write(ctr);
                    ctr = inputStream.read();
                }
                inputStream.close();
            } catch (IOException e) {
                // On an IOException, the bytes copied so far are still parsed below.
                e.printStackTrace();
            }
            try {
                JSONArray jsonArray = new JSONArray(result.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CourId = jsonObject.getInt("course_id");
                    ChapterName = jsonObject.getString("chapter_name");
                    ChapterId = jsonObject.getInt("chapter_id");
                    Count = jsonObject.getInt("count");
                    AuthorImage = imageId[0];
                    // Compared as strings: a row with course_id 3 gives "3", which matches when
                    // CourseId is "3".
                    if (String.valueOf(CourId).equals(CourseId))
                        ChapterList.add(new Chapter(ChapterName, ChapterId, CourId, AuthorImage,Count));
                }
            } catch (Exception e) {
            }
        }
    }

    private void populateChapterList(){
        ArrayAdapter<Chapter> adapter = new ChapterListAdapter();
        ListView list = (ListView) findViewById(R.id.ChapterList);
        list.setAdapter(adapter);
        getData();
    }

    private void registerClickCallback(){
        ListView list = (ListView) findViewById(R.id.ChapterList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight onto ChapterList because the adapter is backed by
                // that list.
                Chapter clickChapter = ChapterList.get(position);

                ChapId = clickChapter.getChapterId();
                ChapName = clickChapter.getChapterName();

                // A count of zero means the chapter has no topics yet, so no screen is opened.
                if(clickChapter.getCount()==0){
                    Toast.makeText(ChapterActivity.this, ChapName + "\nLaunching Soon..", Toast.LENGTH_SHORT).show();
                } else {

                    Intent top = new Intent(ChapterActivity.this, TopicActivity.class);
                    // TopicActivity receives the chapter id under the key "ChapId".
                    top.putExtra("ChapId", ChapId);
                    startActivity(top);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Renders each Chapter from ChapterList into the chapter_list row layout.
     */
    private class ChapterListAdapter extends ArrayAdapter<Chapter>{
        private ChapterListAdapter(){
            // Passing ChapterList itself makes the adapter's count follow rows that getData adds.
            super(ChapterActivity.this, R.layout.chapter_list, ChapterList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ChapterView = convertView;

            // Reuses a recycled row when the ListView supplies one and inflates a new row only
            // otherwise.
            if (ChapterView==null){
                ChapterView = getLayoutInflater().inflate(R.layout.chapter_list, parent, false);
            }

            Chapter CurrentChapter = ChapterList.get(position);

            TextView ChapterName = (TextView) ChapterView.findViewById(R.id.ChapterName);
            ChapterName.setText(CurrentChapter.getChapterName());
            ImageView IconView = (ImageView) ChapterView.findViewById(R.id.AuhtorImageId);
            IconView.setImageResource(CurrentChapter.getAuthorImage());
            TextView ChapterID = (TextView)ChapterView.findViewById(R.id.chapterID);
            ChapterID.setText("CHAPTER ID  - "+CurrentChapter.getChapterId());
            TextView TopicCount = (TextView)ChapterView.findViewById(R.id.topicCount);
            // 0 leaves the label blank, 1 gives "1 Topic", and 5 gives "5 Topics".
            if(CurrentChapter.getCount()==0){
                TopicCount.setText("");
            }else if(CurrentChapter.getCount()==1){
                TopicCount.setText(CurrentChapter.getCount() + " Topic");
            }else {
                TopicCount.setText(CurrentChapter.getCount() + " Topics");
            }

            // Plays on every getView call, including recycled rows shown while scrolling.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
            animation.setDuration(500);
            ChapterView.startAnimation(animation);

            return ChapterView;
        }
    }
}
