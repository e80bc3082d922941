/*
 * Stores the install referrer and its time under two keys in the app's private preferences file.
 * Each static helper opens that file from the Context it is given. The writers use apply, so the
 * file is written in the background, while a read later in the same process already sees the new
 * value.
 */
package in.brisara.sbs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's Application: keeps the install referrer that ReferrerReceiver takes from the store.
 */
public class Application extends android.app.Application {
    private static final String KEY_REFERRER = "referrer";
    private static final String KEY_REFERRER_DATE = "referrerDate";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SBSConstants.SBS_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getReferrerDataRaw(Context context) {
        // Returns the literal "Undefined" when no referrer has ever been stored.
        return getPreferences(context).getString(KEY_REFERRER, "Undefined");
    }

    public static void setReferrerData(Context context, String referrer) {
        getPreferences(context).edit().putString(KEY_REFERRER, referrer).apply();
    }

    public static void setReferrerDate(Context context, long date) {
        getPreferences(context).edit().putLong(KEY_REFERRER_DATE, date).apply();
    }
}
