package in.brisara.sbs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ActivityView extends AppCompatActivity {

    public TextView uId,lg,ip;
    int historyId,userId;
    String LoginDate,ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        Bundle extras = getIntent().getExtras();
        userId = extras.getInt("userId");
        historyId = extras.getInt("historyId");
        LoginDate = extras.getString("LoginDate");
        ipAddress = extras.getString("ipAddress");

        uId = (TextView) findViewById(R.id.aId);
        uId.setText(""+historyId);
        lg = (TextView) findViewById(R.id.process);
        lg.setText(LoginDate);
        ip = (TextView) findViewById(R.id.aDate);
        ip.setText(ipAddress);
    }
}
