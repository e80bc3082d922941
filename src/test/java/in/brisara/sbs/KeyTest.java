/*
 * Robolectric tests of the licence screens against the test portal server. They cover checking a
 * product key, asking for a free key by email and OTP, confirming a mobile number through a code
 * sent as a notification, and finishing the sale, whose paid state the test switches on and off.
 */
package in.brisara.sbs;

import static in.brisara.sbs.Portal.next;
import static in.brisara.sbs.Portal.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyTest {

    /**
     * Every toast check in this class goes through this helper, so Portal.idle() always runs
     * before the latest toast is read.
     */
    private static String toast() {
        Portal.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void productKeyIsCheckedAgainstTheLicenceServer() throws Exception {
        Portal.server();
        KeyActivity key = Robolectric.buildActivity(KeyActivity.class).setup().get();
        // A key the server reports as already activated is refused, and the key is echoed after a
        // newline.
        type(key, R.id.TypeKey, "SBS-N8V5-2RT6-WE1J");
        key.findViewById(R.id.Verify).performClick();
        assertEquals("Key Already Activated - Buy New Key\nSBS-N8V5-2RT6-WE1J", toast());
        // An unknown key gets a different message, and Activate without a verified key only toasts
        // and starts nothing.
        type(key, R.id.TypeKey, "SBS-0000-0000-0000");
        key.findViewById(R.id.Verify).performClick();
        assertEquals("Buy Original Key\nSBS-0000-0000-0000", toast());
        key.findViewById(R.id.Activate).performClick();
        assertEquals("Your Product Key is not verified !", toast());
        assertNull(next(key));
        key.findViewById(R.id.GetKeyFree).performClick();
        assertEquals(GetKeyActivity.class.getName(), next(key).getComponent().getClassName());
    }

    @Test
    public void freeKeyByEmailIsRefused() throws Exception {
        Portal.server();
        GetKeyActivity get = Robolectric.buildActivity(GetKeyActivity.class).setup().get();
        // Pressing GetKey before any email and OTP check is refused.
        get.findViewById(R.id.GetKey).performClick();
        assertEquals("Your Email Id and OTP is not verified !", toast());
        type(get, R.id.TypeEmail, "nobody@mail.test");
        // Only an address registered on the server is sent an OTP.
        get.findViewById(R.id.SendOTP).performClick();
        assertEquals("Email Id is not registered", toast());

        type(get, R.id.TypeEmail, Portal.member());
        get.findViewById(R.id.SendOTP).performClick();
        assertEquals("OTP sent to your Email Id", toast());
        // A successful send fills the PIN field with six characters by itself, so the following
        // Verify succeeds without typing.
        assertEquals(6, ((EditText) get.findViewById(R.id.TypePin)).getText().length());
        get.findViewById(R.id.VerifyOTP).performClick();
        assertEquals("OTP verified", toast());
        get.findViewById(R.id.GetKey).performClick();
        // Even with the OTP verified, the server has no free key to give, so the flow ends with a
        // toast and no screen.
        assertEquals("No free product key is available", toast());
        assertNull(next(get));
    }

    /** The code of the latest notification, which must name the mobile number. */
    private static String notifiedCode(String number) {
        // Takes the first notification in the shadow's list. The text must look like "Code:
        // X\nMobile No: 9123456780", so the code is whatever lies between the "Code: " prefix and
        // the first newline.
        NotificationManager manager = (NotificationManager) Portal.context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text.endsWith("\nMobile No: " + number));
        return text.substring("Code: ".length(), text.indexOf('\n'));
    }

    @Test
    public void mobileIsCheckedAndItsCodeNotified() throws Exception {
        Portal.server();
        // key and kno are the extras MobileActivity starts with; kno must reappear on the sales
        // intent at the end.
        Intent start = new Intent().putExtra("key", "SBS-NEW").putExtra("kno", "K2001");
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, start).setup().get();
        // Nine digits fail the mobile check, and the typed number is echoed in the toast.
        type(mobile, R.id.TypeMobile, "987650123");
        mobile.findViewById(R.id.Send).performClick();
        assertEquals("Check Valid Mobile Number\n987650123", toast());
        // Typing mobile.p[0] as the PIN after the failed send must still start nothing.
        type(mobile, R.id.TypePin, mobile.p[0]);
        mobile.findViewById(R.id.Verify).performClick();
        assertNull(next(mobile));

        type(mobile, R.id.TypeMobile, "9123456780");
        mobile.findViewById(R.id.Send).performClick();
        // A valid number leaves the PIN field empty and posts the code in a notification instead.
        assertEquals("", ((EditText) mobile.findViewById(R.id.TypePin)).getText().toString());
        String code = notifiedCode("9123456780");
        // A number the server already activated is refused. The earlier code, verified after this
        // refused send, still starts nothing.
        type(mobile, R.id.TypeMobile, "9876505678");
        mobile.findViewById(R.id.Send).performClick();
        assertEquals("Mobile Already Activated\n9876505678", toast());
        type(mobile, R.id.TypePin, code);
        mobile.findViewById(R.id.Verify).performClick();
        assertNull(next(mobile));

        // A fresh send for 9123456780, followed straight away by its own notified code, opens the
        // sales screen with kno and the number passed on.
        type(mobile, R.id.TypeMobile, "9123456780");
        mobile.findViewById(R.id.Send).performClick();
        type(mobile, R.id.TypePin, notifiedCode("9123456780"));
        mobile.findViewById(R.id.Verify).performClick();
        Intent sale = next(mobile);
        assertEquals(SalesActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("K2001", sale.getStringExtra("kno"));
        assertEquals("9123456780", sale.getStringExtra("mobile"));
    }

    @Test
    public void saleIsUnpaidUnlessTheTestPays() throws Exception {
        Intent start = new Intent().putExtra("key", "SBS-NEW").putExtra("kno", "K2001").putExtra("mobile", "9123456780");
        SalesActivity sales = Robolectric.buildActivity(SalesActivity.class, start).setup().get();
        // The sales text shows the key and key id from the start intent as soon as the screen is
        // set up, before the test touches the server.
        String shown = ((TextView) sales.findViewById(R.id.TypeSales)).getText().toString();
        assertTrue(shown.contains("YOUR PRODUCT KEY\nSBS-NEW") && shown.contains("YOUR KEY ID : K2001"));
        Portal.server();
        sales.findViewById(R.id.Finish).performClick();
        // While the sale is unpaid, Finish shows the processing toast and returns to the login
        // screen.
        assertEquals("Your request is under processing !", toast());
        assertEquals(LoginActivity.class.getName(), next(sales).getComponent().getClassName());
        Portal.server().setPaid(true);
        // The finally block resets paid to false even when the assertion fails.
        try {
            sales.findViewById(R.id.Finish).performClick();
            assertEquals("Thanks for Purchasing !", toast());
        } finally {
            Portal.server().setPaid(false);
        }
    }
}
