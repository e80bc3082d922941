/*
 * Handles the install-referrer broadcast. It ignores null intents, other actions and missing
 * extras, reduces the referrer string to a referral code and stores it with a timestamp through
 * Application. It then sends a local ACTION_UPDATE_DATA broadcast so in-process listeners can
 * reload.
 */
package in.brisara.sbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.Date;

public class ReferrerReceiver extends BroadcastReceiver {

    private static final String KEY_REFERRER = "referrer";
    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String SBS_ADMIN_CODE = "SBSADM001";

    /**
     * Action of the local broadcast sent after the referrer is saved; receivers registered through
     * LocalBroadcastManager listen for it.
     */
    public static final String ACTION_UPDATE_DATA = "ACTION_UPDATE_DATA";

    public String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Log.e("ReferrerReceiver", "Intent is null");
            return;
        }
        else if (!ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
            Log.e("ReferrerReceiver", "Wrong action! Expected: " + ACTION_INSTALL_REFERRER + " but was: " + intent.getAction());
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e("ReferrerReceiver", "No data in intent");
            return;
        }
        String params = extras.getString(KEY_REFERRER);
        // With a utm_source= prefix the code is the rest of the string; for example,
        // "utm_source=ABC123" stores "ABC123". The organic-install value maps to SBS_ADMIN_CODE,
        // and any other referrer is stored whole.
        if(params.startsWith("utm_source=")) {
            String content = params.substring("utm_source=".length());
            if(content.equals("google-play&utm_medium=organic")) {
                Application.setReferrerData(context.getApplicationContext(), SBS_ADMIN_CODE);
            }
            else {
                Application.setReferrerData(context.getApplicationContext(), content);
            }
        }
        else {
            Application.setReferrerData(context.getApplicationContext(), params);
        }
        // Stores the save time as milliseconds since the epoch.
        Application.setReferrerDate(context.getApplicationContext(), new Date().getTime());

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_DATA));
    }
}
