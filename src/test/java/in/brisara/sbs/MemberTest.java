/*
 * Robolectric tests of the member screens. The drawer header opens the dashboard, and each
 * dashboard button passes memId on to its screen. The account screen shows the member's figures
 * from the server. The history, activity and referral lists each open a detail view for the tapped
 * row.
 */
package in.brisara.sbs;

import static in.brisara.sbs.Portal.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Logs in through the real login screen with the shared test password, so the server records a
     * login for that member as the history test needs.
     */
    private static void logIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Portal.type(login, R.id.TypeEmail, email);
        Portal.type(login, R.id.TypePassword, "secret1");
        login.findViewById(R.id.LoginSubmit).performClick();
        Portal.idle();
    }

    @Test
    public void drawerHeaderOpensTheDashboardAndItsButtons() throws Exception {
        PortalServer server = Portal.server();
        String email = Portal.member();
        logIn(email);
        // Points are set after the login but before the dashboard is built, so the dashboard must
        // show the server's current 57.
        server.setPoints(email, 57);
        JSONObject member = server.member("email", email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Intent open = next(main);
        assertEquals(DashboardActivity.class.getName(), open.getComponent().getClassName());
        // The header hands the dashboard both the numeric id as memId and the userid string as
        // userId.
        assertEquals(member.getInt("id"), open.getIntExtra("memId", 0));
        assertEquals(member.getString("userid"), open.getStringExtra("userId"));

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
        assertEquals(member.getString("username"), text(dashboard, R.id.name));
        assertEquals("5 CREDITS", text(dashboard, R.id.lastCredit));
        assertEquals("POINTS :57", text(dashboard, R.id.lastPoint));
        assertEquals("LAST LOGIN :" + member.getString("last_login"), text(dashboard, R.id.lastLogin));
        // A new member is 365 days from renewal, which matches the 365 validity shown on the
        // account screen.
        assertEquals("365 days to renew your account! ", text(dashboard, R.id.expire));
        int[] buttons = {R.id.myAccount, R.id.myHistory, R.id.myActivity, R.id.myRefer};
        Class<?>[] screens = {AccountActivity.class, HistoryActivity.class, MyActivity.class, ReferralActivity.class};
        // The two arrays pair up by index, so each button must open the screen at the same
        // position and pass the same memId.
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            Intent screen = next(dashboard);
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertEquals(member.getInt("id"), screen.getIntExtra("memId", 0));
        }
    }

    @Test
    public void accountShowsTheMembersFigures() throws Exception {
        String email = Portal.member();
        // With 120 points set and none redeemed, the account shows 120 in hand and 0 redeemed.
        Portal.server().setPoints(email, 120);
        JSONObject member = Portal.server().member("email", email);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                new Intent().putExtra("memId", member.getInt("id"))).setup().get();
        assertEquals(member.getString("userid"), text(account, R.id.aId));
        assertEquals(member.getString("username"), text(account, R.id.userDataName));
        assertEquals("MEMBER", text(account, R.id.userPrivilege));
        assertEquals("365", text(account, R.id.validity));
        assertEquals(member.getString("created"), text(account, R.id.rDate));
        assertEquals(member.getString("exp"), text(account, R.id.jDate));
        assertEquals("120", text(account, R.id.pDataHand));
        assertEquals("0", text(account, R.id.pDataRedeemed));
        assertFalse(Portal.server().overHttp("account.php"));

        // memId 0 matches no member, so the account screen only toasts a load failure.
        Robolectric.buildActivity(AccountActivity.class, new Intent().putExtra("memId", 0)).setup();
        assertEquals("Unable to load your account, please try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyActivityAndReferralsOpenTheirRows() throws Exception {
        String email = Portal.member();
        logIn(email);
        // A second member logs in as well, and the history must still hold a single row, that of
        // the first member's own login.
        logIn(Portal.member());
        JSONObject member = Portal.server().member("email", email);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("memId", member.getInt("id"))).setup().get();
        ListView rows = history.findViewById(R.id.HistoryListView);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        HistoryView view = Robolectric.buildActivity(HistoryView.class, next(history)).setup().get();
        assertEquals(member.getString("last_login"), text(view, R.id.process));
        // The test server records the login as coming from 127.0.0.1.
        assertEquals("127.0.0.1", text(view, R.id.ipAddressData));

        MyActivity log = Robolectric.buildActivity(MyActivity.class, new Intent().putExtra("memId", member.getInt("id"))).setup().get();
        rows = log.findViewById(R.id.ActivityListView);
        shadowOf(rows).performItemClick(rows.getAdapter().getCount() - 1);
        Intent open = next(log);
        // The activity detail takes the member id under the userId extra, not memId.
        assertEquals(member.getInt("id"), open.getIntExtra("userId", 0));
        ActivityView activity = Robolectric.buildActivity(ActivityView.class, open).setup().get();
        assertEquals("Login", text(activity, R.id.process));

        // Registering Ravi with this member's userid as the referral code adds a referral, which
        // the test expects as the list's last row.
        Portal.server().register("Ravi", "ravi" + System.nanoTime() + "@mail.test", "pw", "pw", "", member.getString("userid"));
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class,
                new Intent().putExtra("memId", member.getInt("id"))).setup().get();
        rows = referral.findViewById(R.id.ReferralListView);
        shadowOf(rows).performItemClick(rows.getAdapter().getCount() - 1);
        ReferralView referred = Robolectric.buildActivity(ReferralView.class, next(referral)).setup().get();
        assertEquals("Ravi", text(referred, R.id.uName));
    }
}
