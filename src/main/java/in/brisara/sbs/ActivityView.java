/*
 * Shows a single activity-log entry on screen. onCreate reads the entry's id, process and date
 * from the launching intent's extras and writes them into three TextViews of the activity_list
 * layout.
 */
package in.brisara.sbs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ActivityView extends AppCompatActivity {

    public TextView uId,lg,ip;
    int activityId,userId;
    String process,aDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // The intent must carry extras; a missing int key reads as 0 and a missing string key as
        // null.
        Bundle extras = getIntent().getExtras();
        userId = extras.getInt("userId");
        activityId = extras.getInt("activityId");
        process = extras.getString("process");
        aDate = extras.getString("aDate");

        uId = (TextView) findViewById(R.id.aId);
        // Concatenating with "" makes a String, since setText(int) would look the value up as a
        // resource id.
        uId.setText(""+activityId);
        lg = (TextView) findViewById(R.id.process);
        lg.setText(process);
        ip = (TextView) findViewById(R.id.aDate);
        ip.setText(aDate);
    }
}
