/*
 * Shows one referral's name, date and points, read from the extras that ReferralActivity's click
 * handler puts, and uses the referral_list row layout as the whole screen.
 */
package in.brisara.sbs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ReferralView extends AppCompatActivity {
    TextView t1, t2,t3;
    String Uname;
    String Udate;
    int Upoints;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_list);

        Bundle extras = getIntent().getExtras();
        Uname = extras.getString("userName");
        Udate = extras.getString("userDate");
        Upoints = extras.getInt("userPoints");


        t1 = (TextView) findViewById(R.id.uName);
        t1.setText(Uname);

        t2 = (TextView)findViewById(R.id.uDate);
        t2.setText(Udate);

        t3 = (TextView)findViewById(R.id.uPoints);
        // Concatenating with "" avoids setText(int), which expects a resource id.
        t3.setText("" + Upoints);


    }

}
