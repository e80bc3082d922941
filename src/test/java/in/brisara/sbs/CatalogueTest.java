/*
 * Robolectric tests of the online catalogue against the test portal: the category, course, chapter
 * and topic lists and their labels, the links from the main screen, the once-only banner, and how
 * a topic dialog weighs the member's points and expiry before handing a video to an outside
 * player. Rows that are not ready answer a tap with a "Launching Soon.." toast naming the row.
 * Ready rows start the next screen with the tapped id.
 */
package in.brisara.sbs;

import static in.brisara.sbs.Portal.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Builds the row view straight from the adapter, so a row's labels can be read without the
     * list laying anything out.
     */
    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesOnlineWithTheirLinks() throws Exception {
        String email = Portal.member();
        Portal.signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView categories = main.findViewById(R.id.CategoryList);
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Programming", text(categories, 0, R.id.CategoryName));
        // Singular or plural follows the count: 2 gives "2 Courses", 1 gives "1 Course".
        assertEquals("2 Courses", text(categories, 0, R.id.CourseCount));
        assertEquals("1 Course", text(categories, 1, R.id.CourseCount));
        // The third category answers with a Launching Soon toast, and the null from next shows
        // that it started no screen.
        shadowOf(categories).performItemClick(2);
        assertEquals("Data Science\nLaunching Soon..", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));

        // Share goes through a chooser: the real send intent sits inside as EXTRA_INTENT, and its
        // text must carry the member's userid as the server stores it.
        main.findViewById(R.id.Share).performClick();
        Intent share = next(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Portal.server().member("email", email).getString("userid")));

        NavigationView nav = main.findViewById(R.id.nav_view);
        // The drawer and menu links start intents whose data is a portal page URL; the store item
        // instead opens KeyActivity inside the app.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_web_home));
        assertEquals("http://portal.example/site/page/home.php", next(main).getDataString());
        shadowOf(main).clickMenuItem(R.id.action_ticket);
        assertEquals("http://portal.example/Hall/index.php", next(main).getDataString());
        shadowOf(main).clickMenuItem(R.id.action_store);
        assertEquals(KeyActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void bannerShowsOnTheFirstStartOnly() throws Exception {
        Portal.signIn(Portal.member());
        // Setting bannerId to 0 makes this launch count as the first start for the banner.
        Portal.context().getSharedPreferences("SBS_PREFERENCES", Context.MODE_PRIVATE).edit().putInt("bannerId", 0).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The banner is dismissed with its dialog_ok button before the second launch.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        // getShownDialogs counts every dialog shown in the test, so a banner on the second launch
        // would make this 2.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void coursesAndChaptersOfTheTappedRowOnly() throws Exception {
        Portal.signIn(Portal.member());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.CategoryList)).performItemClick(0);
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, next(main)).setup().get();
        ListView courses = course.findViewById(R.id.CourseList);
        assertEquals(2, courses.getAdapter().getCount());
        assertEquals("Java Basics", text(courses, 0, R.id.CourseName));
        // Each course row uses fixed labels; for course 101 they read "COURSE ID - 101", "12 Hrs",
        // "40 Credits" and "2 Chapters".
        assertEquals("COURSE ID - 101", text(courses, 0, R.id.courseID));
        assertEquals("12 Hrs", text(courses, 0, R.id.duration));
        assertEquals("40 Credits", text(courses, 0, R.id.credits));
        assertEquals("2 Chapters", text(courses, 0, R.id.chapterCount));
        // The second course is not ready and only toasts, so the intent that next(course) returns
        // below comes from the tap on row 0.
        shadowOf(courses).performItemClick(1);
        assertEquals("Android Apps\nLaunching Soon..", ShadowToast.getTextOfLatestToast());
        shadowOf(courses).performItemClick(0);

        ChapterActivity chapter = Robolectric.buildActivity(ChapterActivity.class, next(course)).setup().get();
        ListView chapters = chapter.findViewById(R.id.ChapterList);
        assertEquals(2, chapters.getAdapter().getCount());
        assertEquals("CHAPTER ID  - 1001", text(chapters, 0, R.id.chapterID));
        assertEquals("4 Topics", text(chapters, 0, R.id.topicCount));
        shadowOf(chapters).performItemClick(1);
        assertEquals("Objects and Classes\nLaunching Soon..", ShadowToast.getTextOfLatestToast());
        shadowOf(chapters).performItemClick(0);
        // A chapter tap passes its id as the ChapId extra, the same extra the topic test builds by
        // hand.
        assertEquals(1001, next(chapter).getIntExtra("ChapId", 0));
    }

    /**
     * Clicks a topic row and returns the newest alert dialog; the caller must tap a row that opens
     * one, or it gets whichever dialog was shown before.
     */
    private AlertDialog tap(ListView topics, int position) {
        shadowOf(topics).performItemClick(position);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Confirms a topic dialog with its positive button; callers check the result right after, as a
     * toast or a started screen.
     */
    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.idle();
    }

    @Test
    public void topicsAskForCreditsAndPlay() throws Exception {
        String email = Portal.member();
        Portal.signIn(email);
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, new Intent().putExtra("ChapId", 1001)).setup().get();
        ListView topics = topic.findViewById(R.id.TopicList);
        assertEquals(4, topics.getAdapter().getCount());
        // The credits label reads PROMOTIONAL VIDEO for the free topic; otherwise it shows the
        // cost, with CREDIT for 1 and CREDITS for 5.
        assertEquals("PROMOTIONAL VIDEO", text(topics, 0, R.id.credits));
        assertEquals("1 CREDIT", text(topics, 1, R.id.credits));
        assertEquals("5 CREDITS", text(topics, 2, R.id.credits));
        assertEquals("Variables\nYOU NEED 1 CREDIT", shadowOf(tap(topics, 1)).getMessage().toString());
        shadowOf(topics).performItemClick(3);
        assertEquals("Arrays\nLaunching Soon..", ShadowToast.getTextOfLatestToast());

        // At the member's starting points, confirming the 5-credit Loops topic is refused with a
        // toast and starts nothing.
        AlertDialog loops = tap(topics, 2);
        assertEquals("Loops\nYOU NEED 5 CREDITS", shadowOf(loops).getMessage().toString());
        ok(loops);
        assertEquals("You need 5 credits to play this topic", ShadowToast.getTextOfLatestToast());
        assertNull(next(topic));

        AlertDialog free = tap(topics, 0);
        assertEquals("Welcome to Java\nPROMOTIONAL VIDEOS !", shadowOf(free).getMessage().toString());
        ok(free);
        Intent play = next(topic);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // VideoActivity only hands off: it starts an ACTION_VIEW intent typed video/mp4 for the
        // topic's URL.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        Intent player = next(video);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/mp4", player.getType());
        assertEquals("http://learnhub.example/video/welcome.mp4", player.getDataString());

        // After the server is set to 57 points, Loops plays and the server keeps 7, so this play
        // took 50 points (57 − 50 = 7).
        Portal.server().setPoints(email, 57);
        ok(tap(topics, 2));
        assertEquals(VideoActivity.class.getName(), next(topic).getComponent().getClassName());
        assertEquals(7, Portal.server().member("email", email).getInt("points"));

        // Once the expiry is yesterday, even the free topic leads to the key screen instead of the
        // video screen.
        Portal.server().setExpiry(email, LocalDate.now().minusDays(1));
        ok(tap(topics, 0));
        assertEquals(KeyActivity.class.getName(), next(topic).getComponent().getClassName());

        // checkActivities(true) makes startActivity fail when no activity matches the intent; with
        // no player to take it, VideoActivity toasts and finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(Robolectric.buildActivity(VideoActivity.class, play).setup().get().isFinishing());
        assertEquals("No video player found to play this topic", ShadowToast.getTextOfLatestToast());
    }
}
