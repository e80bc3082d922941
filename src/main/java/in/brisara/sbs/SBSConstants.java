/*
 * Holds shared constants: endpoint URLs built on Domain, intent-extra and preference key names,
 * the package name, a store link built from it, and the text used when sharing a referral.
 */
package in.brisara.sbs;

public interface SBSConstants {
    String Domain = "http://www.learnhub.example";
    String VERIFY_EMAIL_POST = Domain +"/admin/json/verifyemail.php";
    String VERIFY_OTP_POST = Domain +"/admin/json/verifyotp.php";
    String SEND_KEY_POST = Domain +"/admin/json/sendkey.php";
    String EMAIL_ID = "emailAddress";
    String BANNER_ID = "bannerId";
    /**
     * Same memId key that MyActivity and ReferralActivity read from their extras.
     */
    String MEM_ID = "memId";
    String ROLE_ID = "RoleId";
    String USER_CODE = "userId";
    String USER_NAME = "user_name";
    String IMAGE_PATH = "ImagePath";
    String REFERRAL_CODE = "referralCode";
    String PACKAGE_NAME = "in.brisara.sbs";
    String SBS_PREFERENCES = "SBS_PREFERENCES";
    String PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
    String REFERRAL_MESSAGE = "Welcome to SBS Live !\na smart way to learn new technologies.\n\nDownload SBS Live App and get 100 points for your premium course activation.\n\nYou can further earn up to 10000 points in your SBS Wallet by getting your friends to activate premium course.";

}
