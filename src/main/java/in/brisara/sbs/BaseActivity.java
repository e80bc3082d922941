/*
 * Base activity that subclasses use for shared helpers, with message text, the store link and
 * preference keys taken from SBSConstants. Two methods build a referral text and open the system
 * share chooser, isOnline checks connectivity without showing any message, and isEmailValid runs a
 * regex check. The remaining methods store and read user details as key-value pairs in the private
 * SBS_PREFERENCES file. Every store call uses apply, so the value is visible to later reads at
 * once while the disk write finishes later. Every getter returns a fixed default when its key was
 * never stored.
 */
package in.brisara.sbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseActivity extends AppCompatActivity implements SBSConstants {

    /**
     * The code appears twice, as the promo code and after "utm_source%3D" (%3D is the URL encoding
     * of "="); for example "AB12" gives "...&referrer=utm_source%3DAB12".
     */
    public void getShare(String referralCode){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,REFERRAL_MESSAGE + "\n\n" +
                "Enter this promo code\n\n"+referralCode+"\n\n" +
                "while signing up or Click on this link to download : \n" +
                PLAY_STORE_LINK + "&referrer=utm_source%3D"+referralCode);
        intent.putExtra(Intent.EXTRA_SUBJECT, "CHECK OUT FROM GOOGLE PLAY STORE!");
        // createChooser makes the system show the app picker on every share instead of reusing a
        // remembered default.
        startActivity(Intent.createChooser(intent, "Share"));
    }
    /**
     * Same message as getShare, but built from the user id in place of a referral code.
     */
    public void getUserShare(String userId){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,REFERRAL_MESSAGE + "\n\n" +
                "Enter this promo code\n\n"+userId+"\n\n" +
                "while signing up or Click on this link to download : \n" +
                PLAY_STORE_LINK + "&referrer=utm_source%3D"+userId);
        intent.putExtra(Intent.EXTRA_SUBJECT, "CHECK OUT FROM GOOGLE PLAY STORE!");
        startActivity(Intent.createChooser(intent, "Share"));
    }
    /**
     * True only when an active network exists and is connected or connecting.
     */
    protected boolean isOnline()
    {
        boolean connected;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            connected = true;
        }
        else
        {
            connected = false;
        }
        return connected;
    }
    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if(matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }
    /**
     * Stored values are read back through the matching getPreferences methods using the same key.
     */
    public void storePreferencesMemId(int memId) {
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(MEM_ID, memId);
        editor.apply();
    }
    public int getPreferencesMemId(){
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        // Returns 0 when no id was stored.
        return sharedPref.getInt(MEM_ID,0);
    }
    public void storePreferencesRoleId(int RoleId) {
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(ROLE_ID, RoleId);
        editor.apply();
    }
    public int getPreferencesRoleId(){
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        return sharedPref.getInt(ROLE_ID,0);
    }
    public void storePreferencesName(String Name) {
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(USER_NAME, Name);
        editor.apply();
    }
    public String getPreferencesName(){
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        // When unset, the literal "user_name" is returned, not null, so callers cannot tell a
        // missing value from one stored with that text.
        return sharedPref.getString(USER_NAME,"user_name");
    }
    public void storePreferencesEmailId(String EmailId) {
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(EMAIL_ID, EmailId);
        editor.apply();
    }
    public void storePreferencesPhoto(String ImagePath) {
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(IMAGE_PATH, ImagePath);
        editor.apply();
    }
    public String getPreferencesPhoto(){
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        // The defaults here and in the getters below are fixed placeholder strings, not null.
        return sharedPref.getString(IMAGE_PATH,"ImagePath");
    }
    public String getPreferencesEmailId(){
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        return sharedPref.getString(EMAIL_ID,"emailAddress");
    }
    public void storePreferencesReferralCode(String referralCode) {
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(REFERRAL_CODE, referralCode);
        editor.apply();
    }
    public String getPreferencesReferralCode(){
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        return sharedPref.getString(REFERRAL_CODE,"referralCode");
    }
    public void storePreferencesUserCode(String userId) {
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(USER_CODE, userId);
        editor.apply();
    }
    public String getPreferencesUserCode(){
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        return sharedPref.getString(USER_CODE,"userId");
    }
    public void storePreferencesBannerId(int bannerId) {
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(BANNER_ID, bannerId);
        editor.apply();
    }
    public int getPreferencesBannerId(){
        SharedPreferences sharedPref = getSharedPreferences(SBS_PREFERENCES,Context.MODE_PRIVATE);
        // Returns 0 when no banner id was stored.
        return sharedPref.getInt(BANNER_ID,0);
    }
}
