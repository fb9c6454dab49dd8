/*
 * Drives MainActivity, SettingActivity and the CheckClipBoard service under Robolectric. The tests
 * check that copied clipboard text becomes a stored note with a toast and a badge count, that the
 * ongoing notification and the settings switches act and persist, and that a Huawei brand brings
 * up a prompt only once. The helpers share the default SharedPreferences and the records singleton
 * with the app, so tests can seed or read the app's state directly. Each action is followed by
 * AppHarness.idle so that posted work runs before the assertions. runService has to come after
 * MainActivity is built, because it takes the service intent that activity started.
 */
package com.quadeza.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allenliu.badgeview.BadgeView;
import com.quadeza.xsj.service.CheckClipBoard;
import com.quadeza.xsj.util.DBRecordOperator_records;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Settings, clipboard capture, the badge, the notification and the EMUI prompt. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndSettingsTest {

    /**
     * The preferences the app itself reads, so a value committed here (NEW_RECORD, the switch
     * keys, first_launch) is what the activities see.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The clipboard service as MainActivity starts it. */
    private static void runService(MainActivity main) {
        // Reuses the next service intent MainActivity started, so it must run after setup and
        // before anything else takes that intent. create then startCommand gives the service its
        // normal start, with start id 1.
        Robolectric.buildService(CheckClipBoard.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
    }

    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", text));
        // Idling lets the service react to the clip change, and any toast or database write it
        // posts, finish before the caller asserts.
        AppHarness.idle();
    }

    /** Author and server id of each live note with this text. */
    private static String rows(String text) {
        // Columns 2, 5 and 7 of each row are content, author and server id. A match with no author
        // and no server id yields "[|]", and two matches concatenate, e.g. "[x|][x|]".
        StringBuilder found = new StringBuilder();
        Cursor c = DBRecordOperator_records.getInstance().selectall();
        while (c.moveToNext()) {
            if (c.getString(2).equals(text)) {
                found.append('[').append(c.getString(5)).append('|').append(c.getString(7)).append(']');
            }
        }
        c.close();
        return found.toString();
    }

    private static BadgeView badge(MainActivity main) {
        // The badge is found as a direct child of the tabbed root rather than by id. Its content
        // description carries the count it shows.
        ViewGroup root = main.findViewById(R.id.activity_tabbed);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    private static void tab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.content_view_pager)).setCurrentItem(position);
        // Idling runs the pager's page-change callbacks, which are what hide the badge and reset
        // the stored count.
        AppHarness.idle();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent click(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        AppHarness.idle();
        // The intent of the activity the click started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static SettingActivity settings() {
        // Each call builds a new screen whose checkboxes are read from the stored prefs, so a
        // second instance shows whether earlier clicks were saved.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void copiedTextBecomesANoteCountedAnnouncedAndSynced() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppHarness.idle();
        // The service is started while still logged out.
        runService(main);
        // Logged in only now, so the only sync that follows is the one of the copy.
        String contact = AppHarness.newContact();
        AppHarness.loggedIn(contact);
        View list = AppHarness.fragment(main, HomeFragment.class).getView().findViewById(R.id.pull_to_refresh_listview);
        list.scrollTo(0, 40);

        String text = "copied " + System.nanoTime();
        // Leading spaces and a trailing newline are added. The row is then looked up by the bare
        // text, so the stored note must be trimmed.
        copy("  " + text + "\n");

        // The author is the logged-in contact and the server id is still empty, so the note has
        // not been synced yet.
        assertEquals("[" + contact + "|]", rows(text));
        assertEquals("已保存到向上记", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getScrollY());
        // The badge count is read on resume, so a pause/resume cycle is needed before it shows
        // "1".
        controller.pause().resume();
        AppHarness.idle();
        assertEquals("1", badge(main).getContentDescription());
        // Waits until the row has a server id, which means the sync that followed the copy has
        // uploaded it.
        AppHarness.waitFor(() -> !rows(text).endsWith("|]"));
    }

    @Test
    public void copyOfAnExistingNoteOrBlankTextAddsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runService(main);
        String text = "kept once " + System.nanoTime();
        copy(text);
        // The first copy shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());

        // The same text with padding matches the existing note once trimmed, and all-blank text is
        // ignored. Neither copy adds a row, raises NEW_RECORD past 1 or shows another toast.
        copy(" " + text + " ");
        copy("   ");
        // Empty author, because nobody is logged in during this test.
        assertEquals("[|]", rows(text));
        assertEquals(1, prefs().getInt(MainActivity.NEW_RECORD, 0));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void overlaySwitchDecidesTheToast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runService(main);
        SettingActivity settings = settings();
        settings.findViewById(R.id.checkbox_overlay).performClick();
        String quiet = "quiet " + System.nanoTime();
        copy(quiet);
        assertEquals("[|]", rows(quiet));
        assertEquals(0, ShadowToast.shownToastCount());

        settings.findViewById(R.id.checkbox_overlay).performClick();
        copy("loud " + System.nanoTime());
        assertEquals("已保存到向上记", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badgeShowsStoredCountAndLeavingHomeResetsIt() {
        // commit writes synchronously, so onCreate already reads the count of 3.
        prefs().edit().putInt(MainActivity.NEW_RECORD, 3).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        assertEquals("3", badge(main).getContentDescription());
        assertEquals(View.VISIBLE, badge(main).getVisibility());

        // Leaving Home through the bottom item hides the badge and zeroes the stored count.
        main.findViewById(R.id.item_me).performClick();
        AppHarness.idle();
        assertEquals(View.INVISIBLE, badge(main).getVisibility());
        assertEquals(0, prefs().getInt(MainActivity.NEW_RECORD, -1));
    }

    @Test
    public void badgeHidesAtZeroAndResetsOnlyAfterHomeWasSeen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppHarness.idle();
        // A stored count of 0 (or none) keeps the badge invisible.
        assertEquals(View.INVISIBLE, badge(main).getVisibility());

        // The count is set while page 2 is showing, and the resume makes the badge visible. Moving
        // on to page 1 keeps both the badge and the count. Only showing page 0 (Home) and then
        // leaving it resets them.
        tab(main, 2);
        prefs().edit().putInt(MainActivity.NEW_RECORD, 2).commit();
        controller.pause().resume();
        AppHarness.idle();
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        tab(main, 1);
        assertEquals(View.VISIBLE, badge(main).getVisibility());
        assertEquals(2, prefs().getInt(MainActivity.NEW_RECORD, 0));

        tab(main, 0);
        tab(main, 1);
        assertEquals(View.INVISIBLE, badge(main).getVisibility());
        assertEquals(0, prefs().getInt(MainActivity.NEW_RECORD, -1));
    }

    @Test
    public void serviceStartPostsOngoingNotificationWhoseTapPostsItAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runService(main);
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        // The notification is ongoing, and its content intent opens MainActivity with
        // from_notification set to true.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("from_notification", false));

        ((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // After every notification is cancelled, launching through the tap intent posts the
        // notification again.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(1, notifications().size());
    }

    @Test
    public void notificationSwitchOffRemovesTheNotification() {
        runService(Robolectric.buildActivity(MainActivity.class).setup().get());
        SettingActivity settings = settings();
        settings.findViewById(R.id.checkbox_notification).performClick();
        assertTrue(notifications().isEmpty());
        assertFalse(prefs().getBoolean("notification_switch", true));

        settings.findViewById(R.id.checkbox_notification).performClick();
        assertEquals(1, notifications().size());
    }

    @Test
    public void settingsKeepSwitchesAndRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        tab(main, 2);
        // The settings row lives on page 2.
        Intent open = click(main, R.id.layout_setting);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertEquals("应用设置", settings.getSupportActionBar().getTitle());

        // All three switches start checked, so one click each turns them off. A fresh
        // SettingActivity reading them as unchecked shows that the clicks were persisted.
        int[] switches = {R.id.checkbox_overlay, R.id.checkbox_prompt, R.id.checkbox_notification};
        for (int id : switches) {
            settings.findViewById(id).performClick();
        }
        SettingActivity again = settings();
        for (int id : switches) {
            assertFalse(((CheckBox) again.findViewById(id)).isChecked());
        }
        assertFalse(prefs().getBoolean("prompt_switch", true));

        // The same SettingActivity opens LoginActivity while logged out and AccountActivity after
        // login, so the target is chosen at click time.
        assertEquals(LoginActivity.class.getName(), click(settings, R.id.layout_person_setting).getComponent().getClassName());
        AppHarness.loggedIn(AppHarness.newContact());
        assertEquals(AccountActivity.class.getName(), click(settings, R.id.layout_person_setting).getComponent().getClassName());

        // Each row holds the view id, the screen class, the expected title and the string resource
        // expected in text_info.
        Object[][] rows = {
                {R.id.layout_user_guide, UserGuideActivity.class, "使用说明", R.string.user_guide},
                {R.id.layout_about_product, AboutProductActivity.class, "关于产品", R.string.about_product},
                {R.id.layout_about_us, AboutUsActivity.class, "关于我们", R.string.about_us}};
        for (Object[] row : rows) {
            Intent intent = click(settings, (Integer) row[0]);
            // An unchecked cast, because the class is stored in an Object array.
            @SuppressWarnings("unchecked")
            BaseActivity screen = Robolectric.buildActivity((Class<? extends BaseActivity>) row[1], intent).setup().get();
            assertEquals(row[2], screen.getSupportActionBar().getTitle());
            assertEquals(screen.getString((Integer) row[3]), ((TextView) screen.findViewById(R.id.text_info)).getText().toString());
        }
    }

    @Test
    public void laterLaunchOnHuaweiPromptsAndOpensProtectedAppScreen() {
        // The Huawei brand together with first_launch set to false stands for a later launch,
        // which shows the dialog. Its positive button closes the dialog and starts the Huawei
        // protected-app screen.
        ShadowBuild.setBrand("Huawei");
        prefs().edit().putBoolean("first_launch", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("开启锁屏不清理", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertFalse(dialog.isShowing());
        assertEquals("com.huawei.systemmanager.optimize.process.ProtectActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The version code is now stored: the next launch does not ask again.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.idle();
        // The same dialog instance is still the latest, so the second launch created none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
