/*
 * Receives a video location in the "path" extra and hands it to an external player through an
 * ACTION_VIEW intent typed video/mp4. If no app can handle it, it shows a toast and finishes.
 * onPause also finishes, so once the player comes to the front this activity closes, and going
 * back lands on the screen below it.
 */
package in.brisara.sbs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.wang.avi.AVLoadingIndicatorView;

public class VideoActivity extends AppCompatActivity {

    private VideoView videoView;
    private TextView textView;
    private String path;
    private AVLoadingIndicatorView progressBar;

    /**
     * The views stay null until onCreate looks them up.
     */
    public VideoActivity() {
        videoView = null;
        textView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sbslive_play);
        Bundle extras = getIntent().getExtras();
        // The caller must put a "path" extra holding a URI string the player can open.
        path = extras.getString("path");
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.loading_bar);
        videoView = (VideoView) findViewById(R.id.sbs_video_view);
        textView = (TextView) findViewById(R.id.liveInfo);
        Uri video = Uri.parse(path);
        // Hand the video off to an external player
        Intent intent = new Intent(Intent.ACTION_VIEW, video);
        // Sets data and type in one call; Intent.setType on its own would clear the data URI set
        // before it.
        intent.setDataAndType(video,"video/mp4");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No video player found to play this topic", Toast.LENGTH_LONG).show();
            finish();
        }
        // Hides the loading indicator whether or not a player was started.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing here keeps this activity out of the back stack once the external player takes
        // over.
        finish();
    }
}
