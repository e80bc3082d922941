/*
 * Robolectric smoke tests of the built app. One checks the launcher screen's sign-up text and its
 * email check. The other walks the category, course, chapter and topic screens after Portal has
 * been put into offline mode.
 */
package in.brisara.sbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void launcherShowsSignUpAndRefusesAnInvalidEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((TextView) login.findViewById(R.id.signUp)).getText().toString().contains("Sign up Now !"));
        ((EditText) login.findViewById(R.id.TypeEmail)).setText("not-an-email");
        login.findViewById(R.id.LoginSubmit).performClick();
        assertEquals("Please Type Valid Email Id!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineListsComeFromRaw() throws Exception {
        // offline() runs before signIn and before any activity is built, so every list in this
        // test loads in that mode.
        Portal.offline();
        Portal.signIn(Portal.member());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = main.findViewById(R.id.CategoryList);
        // The counts 3, 2, 2 and 4 are the same ones CatalogueTest expects online, so the offline
        // data must match the server's catalogue in size.
        assertEquals(3, categories.getAdapter().getCount());
        shadowOf(categories).performItemClick(0);
        Intent courses = Portal.next(main);
        assertEquals(CourseActivity.class.getName(), courses.getComponent().getClassName());
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, courses).setup().get();
        assertEquals(2, ((ListView) course.findViewById(R.id.CourseList)).getAdapter().getCount());
        // Chapters and topics are opened with hand-built intents carrying only the ids 101 and
        // 1001, so those screens must load from the id extra alone.
        Intent chapters = new Intent().putExtra("CourId", 101);
        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, chapters).setup().get();
        assertEquals(2, ((ListView) chapter.findViewById(R.id.ChapterList)).getAdapter().getCount());
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("ChapId", 1001)).setup().get();
        assertEquals(4, ((ListView) topic.findViewById(R.id.TopicList)).getAdapter().getCount());
    }
}
