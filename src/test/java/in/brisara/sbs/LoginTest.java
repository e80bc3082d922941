/*
 * Robolectric tests of the entry screens. They cover registering and logging in against the test
 * portal, the server's refusals, the redirect for an expired account, the offer banner and the
 * exit dialog. The last test follows the install referrer from the broadcast receiver into the
 * login, key and register screens.
 */
package in.brisara.sbs;

import static in.brisara.sbs.Portal.next;
import static in.brisara.sbs.Portal.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Builds a fresh login screen on each call and submits it; callers then check what it started
     * or toasted.
     */
    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.TypeEmail, email);
        type(login, R.id.TypePassword, password);
        login.findViewById(R.id.LoginSubmit).performClick();
        return login;
    }

    @Test
    public void signUpThenLogIn() throws Exception {
        PortalServer server = Portal.server();
        // nanoTime keeps the address unique, so registering it cannot clash with an earlier member
        // on the same server.
        String email = "new" + System.nanoTime() + "@mail.test";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With no referrer stored in this test, the referral field starts with SBSADM001.
        assertEquals("SBSADM001", ((EditText) register.findViewById(R.id.TypeReferralCode)).getText().toString());
        type(register, R.id.TypeName, "Asha");
        type(register, R.id.TypeEmail, email);
        type(register, R.id.TypePassword, "secret1");
        type(register, R.id.TypeConfirm, "secret1");
        register.findViewById(R.id.RegisterSubmit).performClick();
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());

        LoginActivity login = logIn(email, "secret1");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertFalse(server.overHttp("login.php"));
        // A successful login must store the server's id for that email as memId in the
        // SBS_PREFERENCES file.
        assertEquals(server.member("email", email).getInt("id"),
                Portal.context().getSharedPreferences("SBS_PREFERENCES", Context.MODE_PRIVATE).getInt("memId", 0));

        // A second sign-up with the same email is refused with a toast and starts no screen.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.TypeName, "Asha");
        type(register, R.id.TypeEmail, email);
        type(register, R.id.TypePassword, "secret1");
        type(register, R.id.TypeConfirm, "secret1");
        register.findViewById(R.id.RegisterSubmit).performClick();
        assertNull(next(register));
        assertEquals("Email Id already registered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // Members made by Portal.member() use the password secret1 in these tests, so "wrong" must
        // fail.
        LoginActivity login = logIn(Portal.member(), "wrong");
        assertNull(next(login));
        assertEquals("Invalid Email Id or Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredMemberGoesToTheKeyScreen() throws Exception {
        String email = Portal.member();
        // An expiry of yesterday still lets the login through, but it goes to the key screen with
        // an expiry toast.
        Portal.server().setExpiry(email, LocalDate.now().minusDays(1));
        LoginActivity login = logIn(email, "secret1");
        assertEquals(KeyActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("Your account has expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offerOpensTheBannerAndBackAsksBeforeExit() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Offer button shows the banner dialog, and its dialog_ok button hides it again.
        login.findViewById(R.id.Offer).performClick();
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        banner.findViewById(R.id.dialog_ok).performClick();
        assertTrue(!banner.isShowing());

        // Back does not leave at once: it asks for confirmation, and only the positive button
        // finishes the activity.
        login.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void installReferrerIsStoredAndShown() {
        ReferrerReceiver receiver = new ReferrerReceiver();
        // The receiver ignores any other action, so the stored value stays at the "Undefined"
        // default.
        receiver.onReceive(Portal.context(), new Intent("other.ACTION").putExtra("referrer", "utm_source=WRONG"));
        assertEquals("Undefined", Application.getReferrerDataRaw(Portal.context()));
        // For the INSTALL_REFERRER action, only the utm_source value is kept:
        // "utm_source=SBSMEM042" stores "SBSMEM042".
        receiver.onReceive(Portal.context(), new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=SBSMEM042"));
        assertEquals("SBSMEM042", Application.getReferrerDataRaw(Portal.context()));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Once stored, the referrer is appended as the referral code on the login and key screens,
        // and replaces the SBSADM001 default on the register screen.
        assertTrue(((TextView) login.findViewById(R.id.signUp)).getText().toString().endsWith("Referral Code : SBSMEM042"));
        KeyActivity key = Robolectric.buildActivity(KeyActivity.class).setup().get();
        assertTrue(((TextView) key.findViewById(R.id.signUp)).getText().toString().endsWith("Referral Code : SBSMEM042"));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("SBSMEM042", ((EditText) register.findViewById(R.id.TypeReferralCode)).getText().toString());
    }
}
