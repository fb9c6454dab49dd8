/*
 * Exercises note sync between the local records store and the server at the serverUrl property.
 * Sync is started from the home list's menu or a pull gesture, through login, and through
 * RecordManager.syncRecords directly. otherDevice and onServer call the server over HTTP to stand
 * in for a second device and to inspect server state, while rows reads the local table including
 * deleted rows. Each test uses a fresh contact and nanoTime-suffixed text, so rows left by other
 * tests on the same server and database never match. The cases cover matching by server id and
 * then by content, deletes and pins made elsewhere, account switching and failed syncs.
 */
package com.quadeza.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.DBRecordOperator_records;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.HexCodec;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.MyApplication;
import com.quadeza.xsj.util.ProperUtil;
import com.quadeza.xsj.util.RecordManager;

import appserver.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sync of notes with the server, its merge rules and a failed sync. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The same singleton the app uses, so rows inserted here are what the sync code sees.
     */
    private static final DBRecordOperator_records DB = DBRecordOperator_records.getInstance();

    private static JSONArray server(String path, String body) throws Exception {
        String url = ProperUtil.getProperties(MyApplication.getContext()).getProperty("serverUrl") + path;
        // A null body means GET and any other body means POST. The reply is parsed as a JSONArray,
        // so every endpoint called here must answer with an array.
        return new JSONArray(body == null ? new GetJSONReturn().get(url) : new GetJSONReturn().post(url, body));
    }

    /** Another device of the same user uploads one note (id null: a new one). */
    private static void otherDevice(String contact, String content, long time, int deleted, String totop, String id) throws Exception {
        // Builds one record in upload form. deleted is 0 or 1 and an empty totop means not pinned.
        // With an id the server's note of that id is targeted; without one a new note is created.
        JSONObject r = new JSONObject().put("content", content).put("readed", "").put("totop", totop)
                .put("author", contact).put("recordtime", time).put("deleted", deleted);
        if (id != null) {
            r.put("id", id);
        }
        server("/uploadrecords", new JSONObject().put("contact", contact).put("user_records", new JSONArray().put(r)).toString());
    }

    /** The server's notes of the contact with this content. */
    private static JSONArray onServer(String contact, String content) throws Exception {
        // Fetches all of the contact's notes and keeps those whose content equals the text
        // exactly.
        JSONArray all = server("/getrecords?contact=" + contact, null);
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("content").equals(content)) {
                found.put(all.getJSONObject(i));
            }
        }
        return found;
    }

    /** Local rows (deleted ones too) with this content: {_id, server id, totop, deleted, recordtime} each. */
    private static String[][] rows(String content) {
        Cursor c = DB.selectAllRecords();
        List<String[]> found = new ArrayList<String[]>();
        while (c.moveToNext()) {
            if (content.equals(c.getString(2))) {
                // The cursor values are strings, so deleted reads as "0" or "1" and recordtime
                // needs Long.parseLong.
                found.add(new String[]{c.getString(0), c.getString(7), c.getString(4), c.getString(8), c.getString(6)});
            }
        }
        c.close();
        return found.toArray(new String[0][]);
    }

    private static boolean listed(MainActivity activity, String content) {
        return position(activity, content, 1) >= 0;
    }

    /** The home list's position of the nth note with this content, or -1. */
    private static int position(MainActivity activity, String content, int nth) {
        ListAdapter list = AppHarness.homeList(activity).getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItem(i);
            // --nth counts down the matches, so nth 2 returns the second match. A result of -1 for
            // nth 2 therefore proves the note is listed at most once. Items that are not Maps are
            // skipped.
            if (item instanceof Map && content.equals(((Map<?, ?>) item).get("record_content")) && --nth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Starts a sync from the home list (menu 同步 or a pull down) and waits until its indicator closes. */
    private static void syncFromHome(MainActivity activity, boolean byMenu) {
        // Clears old toasts, so a null latest toast afterwards means this sync showed none.
        ShadowToast.reset();
        PullToRefreshListView p = (PullToRefreshListView) AppHarness.fragment(activity, HomeFragment.class).getView()
                .findViewById(R.id.pull_to_refresh_listview);
        if (byMenu) {
            shadowOf(activity).clickMenuItem(1);
        } else {
            // Pull gesture: down at y 10, moves in 30-pixel steps to 1200, then up. The refreshing
            // check that follows requires it to start a refresh.
            long t = SystemClock.uptimeMillis();
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
            for (int y = 30; y <= 1200; y += 30) {
                p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1200, 0));
        }
        assertTrue(p.isRefreshing());
        AppHarness.waitFor(() -> !p.isRefreshing());
    }

    @Test
    public void syncFromTheHomeList() throws Exception {
        AppServer.start();
        String contact = AppHarness.newContact(), n = " " + System.nanoTime();
        // The password is sent as its hex MD5, with the same plain text that is typed into the
        // login screen later.
        server("/register?contact=" + contact + "&password=" + HexCodec.getMD5("secret1"), null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        // Logged out: 同步 asks to log in; 确定 opens LoginActivity.
        syncFromHome(home, true);
        // Logged out: no toast; instead a dialog asks to log in.
        assertNull(ShadowToast.getTextOfLatestToast());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录或注册", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Logging in syncs under a progress dialog, then MainActivity.
        long now = System.currentTimeMillis();
        // A note made on the server before login must arrive during the login sync. By the time
        // login starts the next activity, the progress dialog is closed and the note is stored
        // once.
        otherDevice(contact, "before" + n, now, 0, "", null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((TextView) login.findViewById(R.id.id_text)).setText(contact);
        ((TextView) login.findViewById(R.id.pd_text)).setText("secret1");
        login.findViewById(R.id.ButtonLog).performClick();
        AppHarness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在同步...", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertEquals(1, rows("before" + n).length);
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        // 同步: a note made on the server shows up, one made here reaches it, one both have stays single.
        DB.insert("here" + n, "", "", contact, now, "", 0);
        DB.insert("both" + n, "", "", contact, now, "", 0);
        otherDevice(contact, "there" + n, now, 0, "", null);
        otherDevice(contact, "both" + n, now, 0, "", null);
        syncFromHome(home, true);
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        assertTrue(listed(home, "there" + n) && listed(home, "here" + n) && listed(home, "both" + n));
        assertEquals(1, onServer(contact, "here" + n).length());
        assertEquals(1, onServer(contact, "both" + n).length());
        assertEquals(1, rows("both" + n).length);

        // Pull down: a note deleted here and one deleted on the other device are gone on both sides.
        DB.delete("here" + n);
        // "there" is re-uploaded with its server id, deleted set to 1 and a time 1000 ms later, so
        // the server's copy is newer than the local one.
        otherDevice(contact, "there" + n, now + 1000, 1, "", onServer(contact, "there" + n).getJSONObject(0).getString("id"));
        syncFromHome(home, false);
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        assertFalse(listed(home, "here" + n) || listed(home, "there" + n));
        // The local delete of "here" reached the server, and the remote delete of "there" is
        // stored locally as deleted "1".
        assertEquals(1, onServer(contact, "here" + n).getJSONObject(0).getInt("is_deleted"));
        assertEquals("1", rows("there" + n)[0][3]);
    }

    @Test
    public void aDeleteRestorePinOrUnpinOnAnotherDeviceEndsTheSameHereAndOnTheServer() throws Exception {
        String contact = AppHarness.newContact(), text = "other " + System.nanoTime();
        AppHarness.loggedIn(contact);
        // The record time is a minute in the past, so each later change carries a newer time.
        DB.insert(text, "", "", contact, System.currentTimeMillis() - 60000, "", 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        syncFromHome(home, true);
        // The changes run in order (delete, restore, pin with the next top value, unpin), each
        // starting from the state the previous one left.
        Runnable[] changes = {() -> DB.delete(text), () -> DB.restore(text),
                () -> DB.settop_content(DB.biggesttopitemvalue() + 1, text), () -> DB.resettotop(text)};
        for (Runnable change : changes) {
            // The other device makes the change with this app's store and uploads its row; this
            // device still has the row as it was before.
            String[] before = rows(text)[0];
            change.run();
            String[] after = rows(text)[0];
            otherDevice(contact, text, Long.parseLong(after[4]), Integer.parseInt(after[3]), after[2], after[1]);
            // Writes the snapshot back into the same local row, so this device holds the stale
            // state and the sync has to adopt the uploaded one.
            DB.update(text, "", before[2], contact, Long.parseLong(before[4]), Integer.parseInt(before[0]), before[1],
                    Integer.parseInt(before[3]));
            syncFromHome(home, true);
            // The note is listed exactly when deleted is "0", and totop must agree locally and on
            // the server.
            assertEquals(after[3].equals("0"), listed(home, text));
            assertEquals(after[2], rows(text)[0][2]);
            assertEquals(after[3], onServer(contact, text).getJSONObject(0).getString("is_deleted"));
            assertEquals(after[2], onServer(contact, text).getJSONObject(0).getString("totop"));
        }
    }

    @Test
    public void aNoteDeletedAndTypedAgainIsListedOnceAfterASync() throws Exception {
        String contact = AppHarness.newContact(), text = "买两斤橘子和一把香菜 " + System.nanoTime();
        AppHarness.loggedIn(contact);
        DB.insert(text, "", "", contact, System.currentTimeMillis() - 60000, "", 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = main.get();
        syncFromHome(home, true);
        String oldId = rows(text)[0][1];
        // Long press → 删除, then + with the same text and Back.
        ListView list = AppHarness.homeList(home);
        int p = position(home, text, 1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(p, null, list), p, p);
        AppHarness.idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog's third entry is the delete choice.
        items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
        home.findViewById(R.id.fab_image_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The home screen is paused and stopped before the new-note screen and restarted
        // afterwards, as when leaving and returning.
        main.pause().stop();
        NewRecordActivity screen = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.text_content)).setText(text);
        screen.onBackPressed();
        main.restart().resume();
        AppHarness.idle();
        syncFromHome(home, true);
        // A second sync, by pull, checks that the result stays the same.
        syncFromHome(home, false);
        assertTrue(listed(home, text));
        assertEquals(-1, position(home, text, 2));
        JSONArray kept = onServer(contact, text);
        // The server keeps two notes with this text: the old id marked deleted and a new one live.
        assertEquals(2, kept.length());
        for (int i = 0; i < 2; i++) {
            assertEquals(kept.getJSONObject(i).getString("id").equals(oldId) ? 1 : 0, kept.getJSONObject(i).getInt("is_deleted"));
        }
    }

    /** Logs out on the account screen, logs the contact in and syncs a new home screen. */
    private static MainActivity switchTo(String contact) {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Logs out first, so AppHarness.loggedIn then sets up a different account.
        account.findViewById(R.id.button_logout).performClick();
        AppHarness.loggedIn(contact);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        syncFromHome(home, true);
        return home;
    }

    @Test
    public void switchingAccountsKeepsOneRowPerNoteAndEachAccountsOwnNotes() throws Exception {
        String a = AppHarness.newContact(), b = AppHarness.newContact(), n = " " + System.nanoTime();
        String typed = "给房东发三月水电读数" + n, copied = "复印身份证两份，带去银行" + n;
        long now = System.currentTimeMillis();
        // typed has an empty author and is stored before any login; copied has author a.
        DB.insert(typed, "", "", "", now, "", 0);
        AppHarness.loggedIn(a);
        DB.insert(copied, "", "", a, now, "", 0);
        syncFromHome(Robolectric.buildActivity(MainActivity.class).setup().get(), true);
        MainActivity home = switchTo(b);
        syncFromHome(home, false);
        assertTrue(listed(home, typed));
        assertEquals(-1, position(home, typed, 2));
        // Under b, copied is neither listed nor uploaded to b's notes, while typed shows once.
        assertFalse(listed(home, copied));
        assertEquals(0, onServer(b, copied).length());
        home = switchTo(a);
        assertEquals(-1, position(home, typed, 2));
        assertTrue(listed(home, copied));
        assertEquals(-1, position(home, copied, 2));
        // After switching back to a, the local table still holds one row for each text.
        assertEquals(1, rows(typed).length);
        assertEquals(1, rows(copied).length);
    }

    private static boolean sync() {
        // A one-element array, because the anonymous callback can only write through an
        // effectively final reference. It stays null until afterExecute runs, and the wait polls
        // for that.
        final Boolean[] result = {null};
        RecordManager.getInstance().syncRecords(new RecordManager.CallBack() {
            @Override
            public void preExecute() {
            }

            @Override
            public void afterExecute(boolean ok) {
                result[0] = ok;
            }
        });
        AppHarness.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void mergeMatchesByServerIdThenByContentAndKeepsNewerLocalState() throws Exception {
        // b and c are built by prefixing a, so all three texts differ and share its unique suffix.
        String contact = AppHarness.newContact(), a = "a " + System.nanoTime(), b = "b" + a, c = "c" + a;
        AppHarness.loggedIn(contact);
        long t = System.currentTimeMillis() - 60000;
        // a exists only on the server, b on both sides without a shared id, and c only locally.
        otherDevice(contact, a, t, 0, "", null);
        otherDevice(contact, b, t, 0, "", null);
        DB.insert(b, "", "", contact, t, "", 0);
        DB.insert(c, "", "", contact, t, "", 0);
        assertTrue(sync());
        // By content: the local copy takes the server id, neither side doubles it.
        assertEquals(1, rows(b).length);
        assertEquals(onServer(contact, b).getJSONObject(0).getString("id"), rows(b)[0][1]);
        assertEquals(1, onServer(contact, b).length());
        assertEquals(1, onServer(contact, c).length());

        // By server id: the other device's later edit replaces the row; a local pin not yet
        // uploaded (newer than the server's copy) survives the download and is uploaded.
        String rowA = rows(a)[0][0];
        otherDevice(contact, a + " edited", t + 1000, 0, "", rows(a)[0][1]);
        // Pins b locally after the last sync, so the local state is newer than the server's copy.
        DB.settop_content(DB.biggesttopitemvalue() + 1, b);
        assertTrue(sync());
        assertEquals(0, rows(a).length);
        assertEquals(rowA, rows(a + " edited")[0][0]);
        assertNotEquals("", rows(b)[0][2]);
        assertNotEquals("", onServer(contact, b).getJSONObject(0).getString("totop"));
    }

    @Test
    public void failedSyncShowsNoToastAndClosesTheIndicator() throws Exception {
        AppServer.start();
        // The contact is set locally without being registered on the server, so this sync fails.
        UserInfo unknown = new UserInfo();
        unknown.setContact(AppHarness.newContact());
        LocalUserInfo.setUserInfo(unknown);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();
        syncFromHome(home, true);
        assertNull(ShadowToast.getTextOfLatestToast());

        // A known user whose upload fails: the download went through, but the sync is not reported done.
        AppHarness.loggedIn(AppHarness.newContact());
        // syncFromHome still waits for the indicator to close, so the failure path must end the
        // refresh.
        AppHarness.withFailingServer(() -> syncFromHome(home, true));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
