/*
 * Checks, under Robolectric, which address forms BaseActivity.isEmailValid accepts, and that with
 * no network the history, activity-log and referral screens fill their lists for the member whose
 * id comes in the "memId" extra. No server call is made, so the expected counts rest only on what
 * the activities load while offline.
 */
package in.brisara.sbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void emailForms() {
        assertTrue(BaseActivity.isEmailValid("asha.rao-1@mail.co.in"));
        assertTrue(BaseActivity.isEmailValid("ASHA@MAIL.TEST"));
        assertTrue(BaseActivity.isEmailValid("asha@mail.example"));
        // A domain without a dot after the name is refused, though the longer ".example" ending
        // above still passes.
        assertFalse(BaseActivity.isEmailValid("asha@mail"));
        assertFalse(BaseActivity.isEmailValid("asha mail@mail.test"));
        assertFalse(BaseActivity.isEmailValid("@mail.test"));
    }

    @Test
    public void offlineHistoryIsTheMembersAndLogsAreBundled() {
        // Clearing the active network must come before the activities are built, since setup()
        // runs their loading at once.
        Portal.offline();
        Intent member1 = new Intent().putExtra("memId", 1);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, member1).setup().get();
        assertEquals(3, ((ListView) history.findViewById(R.id.HistoryListView)).getAdapter().getCount());
        // Member 2 gets one row against member 1's three, so the history is chosen by memId rather
        // than shown whole.
        HistoryActivity other = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("memId", 2)).setup().get();
        assertEquals(1, ((ListView) other.findViewById(R.id.HistoryListView)).getAdapter().getCount());
        MyActivity log = Robolectric.buildActivity(MyActivity.class, member1).setup().get();
        assertEquals(3, ((ListView) log.findViewById(R.id.ActivityListView)).getAdapter().getCount());
        ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class, member1).setup().get();
        assertEquals(3, ((ListView) referral.findViewById(R.id.ReferralListView)).getAdapter().getCount());
    }
}
