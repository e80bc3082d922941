package in.brisara.sbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

/** The tests' one helper: the stand-in portal, members, preferences and the looper. */
class Portal {
    private static int members;

    /** Starts the stand-in once and runs each AsyncTask inline on the test's thread. */
    static PortalServer server() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        return PortalServer.start();
    }

    /** Registers a new member through the stand-in's own call and returns the email. */
    static String member() throws Exception {
        String email = "member" + (++members) + "." + System.nanoTime() + "@mail.test";
        server().register("Member " + members, email, "secret1", "secret1", "", "");
        return email;
    }

    /** Stores a member in the preferences as LoginActivity does, with the banner seen. */
    static int signIn(String email) throws Exception {
        JSONObject member = server().member("email", email);
        context().getSharedPreferences("SBS_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putInt("memId", member.getInt("id")).putInt("RoleId", 1).putString("user_name", member.getString("username"))
                .putString("emailAddress", email).putString("userId", member.getString("userid"))
                .putInt("bannerId", 1).commit();
        return member.getInt("id");
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that activity started last. */
    static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
