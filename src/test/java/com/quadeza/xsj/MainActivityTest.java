/*
 * Launches MainActivity twice under Robolectric and checks the first launch's screen and side
 * effects: the toolbar title, three bottom tabs backed by a three-page pager, the start of the
 * CheckClipBoard service and a welcome note in the home list. welcomeNotes reads the notes store
 * directly, so the second launch can be checked against the count taken before it and shown to add
 * no further welcome row.
 */
package com.quadeza.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListAdapter;

import com.quadeza.xsj.service.CheckClipBoard;
import com.quadeza.xsj.util.DBRecordOperator_records;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String WELCOME = "🎈欢迎来到向上记";

    private static int welcomeNotes() {
        int n = 0;
        Cursor c = DBRecordOperator_records.getInstance().selectall();
        while (c.moveToNext()) {
            // Counts by prefix, so a welcome note with more text after the opening line still
            // counts.
            n += c.getString(2).startsWith(WELCOME) ? 1 : 0;
        }
        c.close();
        return n;
    }

    @Test
    public void firstLaunchShowsTabsAndTheWelcomeNoteOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();

        assertEquals("向上记", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        assertEquals("首页", tabs.getItem(0).getTitle());
        assertEquals("发现", tabs.getItem(1).getTitle());
        assertEquals("我", tabs.getItem(2).getTitle());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.content_view_pager)).getAdapter().getCount());
        // The first service the activity asked to start must be CheckClipBoard.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CheckClipBoard.class.getName(), service.getComponent().getClassName());

        ListAdapter list = AppHarness.homeList(activity).getAdapter();
        boolean shown = false;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItem(i);
            // Items that are not Maps carry no note and are skipped; the instanceof test runs
            // before the cast, so they never reach it.
            shown |= item instanceof Map && ((Map<?, ?>) item).get("record_content").toString().startsWith(WELCOME);
        }
        assertTrue(shown);

        // A later launch keeps the flag and adds no second welcome note.
        int before = welcomeNotes();
        // Compared with the count taken just before rather than with 1, so the check holds
        // whatever the store already held.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.idle();
        assertEquals(before, welcomeNotes());
    }
}
