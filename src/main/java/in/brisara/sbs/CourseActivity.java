/*
 * Shows the courses of one category in a list and opens the chapters of a tapped course. onCreate
 * reads the category id from the launching intent and attaches CourseListAdapter to CourseList.
 * getData then fills that list, either from a form POST to CourseURL or, when offline, from a
 * bundled raw resource filtered by category. Because the adapter wraps CourseList itself and is
 * attached before loading, rows added during onCreate show on the first layout. Tapping a course
 * with a zero chapter count shows a toast; any other course starts ChapterActivity with its id,
 * which that screen reads as "CourId".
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

public class CourseActivity extends BaseActivity implements SBSConstants {

    /**
     * Endpoint that takes a CategoryId form field; getData expects a JSON array of course objects
     * back.
     */
    public static final String CourseURL = "http://learning-portal.example/admin/json/course.php";

    /**
     * Ten entries that all name the same drawable; getData only ever reads index 0.
     */
    int imageId[]={R.drawable.logo,
            R.drawable.logo,
            R.drawable.logo,
            R.drawable.logo,
            R.drawable.logo,
            R.drawable.logo,
            R.drawable.logo,
            R.drawable.logo,
            R.drawable.logo,
            R.drawable.logo};

    /**
     * Scratch fields that getData overwrites for each parsed row before building a Course, so
     * after loading they hold the last row's values.
     */
    public int CourseImage;
    public int duration;
    public int CatId;
    public int CourseId;
    public int price;
    public int Count;
    public int position;
    /**
     * CourId and CourName are set by the click listener from the tapped course.
     */
    public int CourId;

    public String CourseName;
    public String CourName;
    public String description;
    /**
     * Text form of CatId, sent as the POST field and compared with each offline row's category id.
     */
    public String CategoryId;

    /**
     * Shared by the adapter and the click listener, so a list position indexes it directly.
     */
    private List<Course> CourseList = new ArrayList<Course>();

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
        setContentView(R.layout.activity_course);
        // Turns on StrictMode's default detection, which logs policy violations; the HTTP request
        // in getData runs on this thread.
        StrictMode.enableDefaults();

        // Assumes the launching intent carries extras; calls on a null Bundle below would throw.
        Bundle extras=getIntent().getExtras();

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

        // Absent keys give 0; a category of 0 then matches no rows offline.
        CatId = extras.getInt("CatId");
        position = extras.getInt("position");
        accountId = String.valueOf(memId);
        CategoryId = String.valueOf(CatId);

        // The adapter is attached before getData fills the list, and the listener reads from that
        // same list.
        populateCourseList();
        registerClickCallback();
    }

    @Override
    protected boolean isOnline() {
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
     * Online it posts the category id and parses every returned course; offline it parses the
     * bundled resource and keeps only rows for this category.
     */
    private void getData(){
        if(isOnline()) {
            // If the request or the read fails, result stays empty, JSONArray then throws, and the
            // toast below is shown.
            String result = "";
            InputStream isr = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(CourseURL);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("CategoryId", CategoryId));
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                isr = entity.getContent();
            } catch (Exception e) {
            }

            try {
                // Decodes as ISO-8859-1 with an 8-character buffer; the newline added back per
                // line is harmless whitespace to the JSON parser.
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
                    // Overwrites the CatId read from the intent with each row's category id.
                    CatId = jsonObject.getInt("category_id");
                    CourseName = jsonObject.getString("course_name");
                    CourseId = jsonObject.getInt("course_id");
                    duration = jsonObject.getInt("duration");
                    price = jsonObject.getInt("course_price");
                    description = jsonObject.getString("description");
                    Count = jsonObject.getInt("count");
                    CourseImage = imageId[0];
                    CourseList.add(new Course(CatId, CourseName, description, CourseId, duration, price, CourseImage,Count));
                }
            } catch (Exception e) {
                // Any missing key or non-numeric value ends the loop; courses added before it stay
                // listed.
                Toast.makeText(this, "Unable to load the courses, please try again!", Toast.LENGTH_LONG).show();
            }
        }else{
            // Offline: read the bundled copy of the course list
            InputStream inputStream = getResources().openRawResource(R.raw.course);
            // Bytes are copied one at a time, and toString() decodes them with the platform
            // default charset rather than ISO-8859-1. Only the rows of the chosen category
            // (CategoryId) are listed.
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
                    CatId = jsonObject.getInt("category_id");
                    CourseName = jsonObject.getString("course_name");
                    CourseId = jsonObject.getInt("course_id");
                    duration = jsonObject.getInt("duration");
                    price = jsonObject.getInt("course_price");
                    description = jsonObject.getString("description");
                    Count = jsonObject.getInt("count");
                    CourseImage = imageId[0];
                    // Compared as strings: a row with category_id 2 gives "2", which matches when
                    // CategoryId is "2".
                    if (String.valueOf(CatId).equals(CategoryId))
                        CourseList.add(new Course(CatId, CourseName, description, CourseId, duration, price, CourseImage,Count));
                }
            } catch (Exception e) {
            }
        }
    }

    private void populateCourseList(){
        ArrayAdapter<Course> adapter = new CourseListAdapter();
        ListView list = (ListView) findViewById(R.id.CourseList);
        list.setAdapter(adapter);
        getData();
    }

    private void registerClickCallback(){
        ListView list = (ListView) findViewById(R.id.CourseList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly onto CourseList because the adapter is backed by that
                // list.
                Course clickCourse = CourseList.get(position);

                CourId = clickCourse.getCourseId();
                CourName = clickCourse.getCourseName();

                // A count of zero means the course has no chapters yet, so only a toast is shown.
                if(clickCourse.getCount()==0){
                    Toast.makeText(CourseActivity.this, CourName + "\nLaunching Soon..", Toast.LENGTH_SHORT).show();
                } else {
                    Intent chap = new Intent(CourseActivity.this, ChapterActivity.class);
                    // ChapterActivity reads this value with getInt("CourId"), so the key and int
                    // type must match there.
                    chap.putExtra("CourId", CourId);
                    startActivity(chap);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Renders each Course from CourseList into the course_list row layout.
     */
    private class CourseListAdapter extends ArrayAdapter<Course>{

        private CourseListAdapter(){
            // Passing CourseList itself lets the adapter's count follow rows that getData adds.
            super(CourseActivity.this, R.layout.course_list, CourseList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View CourseView = convertView;

            // Reuses a recycled row when one is supplied and inflates a new row only otherwise.
            if (CourseView==null){
                CourseView = getLayoutInflater().inflate(R.layout.course_list, parent, false);
            }

            Course CurrentCourse = CourseList.get(position);

            TextView CourseName = (TextView) CourseView.findViewById(R.id.CourseName);
            CourseName.setText(CurrentCourse.getCourseName());
            ImageView IconView = (ImageView) CourseView.findViewById(R.id.CourseImageId);
            IconView.setImageResource(CurrentCourse.getCourseImage());
            TextView CourseID = (TextView)CourseView.findViewById(R.id.courseID);
            CourseID.setText("COURSE ID - "+CurrentCourse.getCourseId());
            TextView Duration = (TextView)CourseView.findViewById(R.id.duration);
            // Duration is shown with an "Hrs" suffix and price with a "Credits" suffix, both as
            // plain integers.
            Duration.setText(CurrentCourse.getDuration() + " Hrs");
            TextView Credits = (TextView)CourseView.findViewById(R.id.credits);
            Credits.setText(CurrentCourse.getPrice() + " Credits");
            TextView description = (TextView)CourseView.findViewById(R.id.desp);
            description.setText(CurrentCourse.getDescription());
            TextView CourseCount = (TextView)CourseView.findViewById(R.id.chapterCount);
            // 0 leaves the label blank, 1 gives "1 Chapter", and 4 gives "4 Chapters".
            if(CurrentCourse.getCount()==0){
                CourseCount.setText("");
            }else if(CurrentCourse.getCount()==1){
                CourseCount.setText(CurrentCourse.getCount()+" Chapter");
            }else {
                CourseCount.setText(CurrentCourse.getCount() + " Chapters");
            }
            // Plays on every getView call, so recycled rows animate again while the list scrolls.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
            animation.setDuration(500);
            CourseView.startAnimation(animation);

            return CourseView;
        }
    }
}
