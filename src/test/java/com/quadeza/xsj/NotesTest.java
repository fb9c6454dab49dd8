/*
 * Drives MainActivity and its note screens under Robolectric and checks the records store behind
 * them: list order and pins, saving from the new-note, shared-text and edit screens, the
 * long-press menu with delete and undo, search, owner filtering, the Me tab count and day labels.
 * Each test seeds rows straight into the store with nanoTime-unique text, then calls launch, which
 * keeps the controller in main for every helper to use. Screens opened from MainActivity go
 * through open, which stops main, and are left through back, which restarts and resumes it before
 * shown() reads the list again.
 */
package com.quadeza.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iamhabib.easy_preference.EasyPreference;
import com.quadeza.xsj.util.DBRecordOperator_records;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The home list, new and shared-in notes, the note menu, edit, search and the Me tab's note count,
 * from MainActivity, with the rules of the notes store.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private static final DBRecordOperator_records DB = DBRecordOperator_records.getInstance();
    /**
     * Controller of the latest launch; each launch() replaces it, and every helper acts on its
     * activity.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void homeListShowsPinsFirstThenNewestAndTapTogglesFullText() {
        // old is the oldest unpinned note and fresh the newest; pinA and pinB get tiny times, so
        // only their pin values can put them first.
        long now = System.currentTimeMillis(), id = System.nanoTime();
        String old = note("old " + id, now - 2), pinA = note("pinA " + id, 5);
        String pinB = note("pinB " + id, 6), fresh = note("new " + id, now - 1);
        // Each pin takes the current biggest pin value plus one, so pinB outranks pinA: from no
        // pins, pinA gets 1 and pinB 2, and the list shows the higher value first.
        DB.settop_content(DB.biggesttopitemvalue() + 1, pinA);
        DB.settop_content(DB.biggesttopitemvalue() + 1, pinB);
        launch();
        List<String> notes = shown();
        assertEquals(Arrays.asList(pinB, pinA), notes.subList(0, 2));
        // fresh (now - 1) sits directly above old (now - 2), so unpinned notes run newest first.
        assertEquals(notes.indexOf(fresh) + 1, notes.indexOf(old));
        assertEquals("置顶", label(pinA, R.id.main_text1Z));
        assertEquals("", label(fresh, R.id.main_text1Z));

        ListView list = AppHarness.homeList(main.get());
        View row = row(fresh);
        // List position is the index in shown() plus the two leading rows that hold no note.
        int p = notes.indexOf(fresh) + 2;
        // Clicking the same row view twice switches it from the short text to the full text in
        // desc and back.
        list.performItemClick(row, p, p);
        assertEquals(View.VISIBLE, row.findViewById(R.id.desc).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.name).getVisibility());
        assertEquals(fresh, ((TextView) row.findViewById(R.id.desc)).getText().toString());
        list.performItemClick(row, p, p);
        assertEquals(View.GONE, row.findViewById(R.id.desc).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.name).getVisibility());
    }

    @Test
    public void newNoteSavesTrimmedTextOnBackKeyAndArrowButNotBlank() {
        String key = "key " + System.nanoTime(), arrow = "arrow " + System.nanoTime();
        NewRecordActivity screen = fab(launch());
        assertEquals("记录向上记", screen.getSupportActionBar().getTitle());
        // Padded with spaces and a newline; rows(key) finding exactly one row with the bare key
        // proves the saved text is trimmed.
        editor(screen).setText("  " + key + " \n");
        back(screen, false);
        assertEquals(1, rows(key));
        assertTrue(shown().contains(key));

        screen = fab(main.get());
        editor(screen).setText(arrow);
        back(screen, true);
        assertTrue(shown().contains(arrow));

        int before = live();
        screen = fab(main.get());
        // Whitespace-only text trims to nothing and must add no row, so live() stays unchanged.
        editor(screen).setText("  \n ");
        back(screen, false);
        assertEquals(before, live());
    }

    @Test
    public void textSharedInFromAnotherAppIsSavedOnBack() {
        String text = "shared " + System.nanoTime();
        // The intent another app sends when it shares plain text; NewRecordActivity fills its
        // editor from EXTRA_TEXT.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        NewRecordActivity screen = Robolectric.buildActivity(NewRecordActivity.class, send).setup().get();
        assertEquals(text, editor(screen).getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        launch();
        assertTrue(shown().contains(text));
    }

    @Test
    public void noteMenuPinsUnpinsEditsDeletesWithUndoCopiesAndShares() {
        String text = note("menu " + System.nanoTime(), System.currentTimeMillis());
        Context app = launch();
        ListAdapter items = menu(text).getAdapter();
        // The five menu entries in order; the steps below show the indexes pick() uses: 0 toggles
        // the pin, 1 edits, 2 deletes, 3 copies, 4 shares.
        assertEquals("置顶编辑删除复制分享", "" + items.getItem(0) + items.getItem(1) + items.getItem(2)
                + items.getItem(3) + items.getItem(4));
        // Dismissed so the next menu() reads its own new dialog as the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        pick(text, 0);
        assertEquals(text, shown().get(0));
        assertEquals("置顶", label(text, R.id.main_text1Z));
        // A pinned note's first entry changes to the unpin label; picking it clears both the row
        // label and the stored pin value.
        assertEquals("取消置顶", menu(text).getAdapter().getItem(0));
        ShadowDialog.getLatestDialog().dismiss();
        pick(text, 0);
        assertEquals("", label(text, R.id.main_text1Z));
        assertEquals("", top(text));

        pick(text, 1);
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(EditrecordActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(text, edit.getStringExtra("content"));

        pick(text, 3);
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());

        pick(text, 4);
        Intent chooser = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));

        // Delete takes the note out of the list and out of selectitem results, then shows a
        // Snackbar whose action restores exactly one row.
        pick(text, 2);
        assertFalse(shown().contains(text));
        assertEquals(0, rows(text));
        TextView undo = snackAction("笔记已删除");
        assertEquals("撤销", undo.getText().toString());
        undo.performClick();
        AppHarness.idle();
        assertTrue(shown().contains(text));
        assertEquals(1, rows(text));
    }

    @Test
    public void undoBringsBackOnlyTheNoteJustDeletedNotAnOlderCopy() {
        // This first copy is deleted, a new note with the same text is saved and deleted too,
        // leaving two deleted rows sharing one text.
        String text = note("again " + System.nanoTime(), 1000);
        launch();
        pick(text, 2);
        NewRecordActivity screen = fab(main.get());
        editor(screen).setText(text);
        back(screen, false);
        pick(text, 2);
        // Undo must restore only the second deletion, so the relaunched list holds the text once.
        snackAction("笔记已删除").performClick();
        launch();
        assertEquals(1, Collections.frequency(shown(), text));

        // Another note long-pressed while the undo bar shows: undo still brings back the deleted one.
        String other = note("other " + System.nanoTime(), 1000);
        launch();
        pick(text, 2);
        // Opening and dismissing another note's menu must not change which note the pending undo
        // restores.
        menu(other);
        ShadowDialog.getLatestDialog().dismiss();
        snackAction("笔记已删除").performClick();
        assertEquals(1, Collections.frequency(shown(), text));
        assertEquals(1, Collections.frequency(shown(), other));
        assertEquals(1, rows(text));
    }

    @Test
    public void editSavesAChangeWithANewTimeAndEmptiedTextDeletes() {
        String text = note("edit " + System.nanoTime(), 1000), changed = text + " changed";
        launch();
        pick(text, 1);
        // The edit screen opens on the note text; saving changed, padded text replaces the old row
        // instead of adding one.
        EditrecordActivity screen = open(EditrecordActivity.class);
        assertEquals("编辑记录", screen.getSupportActionBar().getTitle());
        assertEquals(text, editor(screen).getText().toString());
        editor(screen).setText(" " + changed + " ");
        back(screen, false);
        assertEquals(0, rows(text));
        assertEquals(1, rows(changed));
        assertFalse(shown().contains(text));
        // The old time was 1000, so a today label proves the edit gave the note a new time.
        assertEquals("今天", label(changed, R.id.text_time));

        pick(changed, 1);
        screen = open(EditrecordActivity.class);
        // Emptying the text and leaving by the arrow deletes the note outright.
        editor(screen).setText("  ");
        back(screen, true);
        assertEquals(0, rows(changed));
        assertFalse(shown().contains(changed));
    }

    @Test
    public void searchShowsMatchesAndClearIconOrBackKeyShowsAll() {
        long now = System.currentTimeMillis();
        String key = "search" + System.nanoTime();
        // a is older than b and other is newest; other lacks the key, so the filtered list must be
        // exactly b then a, newest first.
        String a = note(key + " a", now - 2000), b = note("b " + key, now - 1000), other = note("unmatched", now);
        launch();
        assertEquals(View.INVISIBLE, clearIcon().getVisibility());
        search().setText(key);
        assertEquals(Arrays.asList(b, a), shown());
        assertEquals(View.VISIBLE, clearIcon().getVisibility());

        // A bare ACTION_DOWN on the clear icon is enough to empty the search and hide the icon.
        clearIcon().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("", search().getText().toString());
        assertEquals(View.INVISIBLE, clearIcon().getVisibility());
        assertTrue(shown().containsAll(Arrays.asList(a, b, other)));

        search().setText(key);
        // With a search shown, Back clears it and the activity stays open instead of finishing.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        assertFalse(main.get().isFinishing());
        assertEquals("", search().getText().toString());
        assertTrue(shown().containsAll(Arrays.asList(a, b, other)));

        // The same after the activity is made anew (a rotation): Back clears the search shown.
        main.recreate();
        search().setText(key);
        // Only the down event is sent this time, so after recreate the clearing must come from
        // key-down alone.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
        assertFalse(main.get().isFinishing());
        assertEquals("", search().getText().toString());
    }

    @Test
    public void meTabCountsTheNotes() {
        launch();
        int before = meCount();
        assertEquals(live(), before);
        // meCount() left the Me tab selected; the home tab is selected again before a note is
        // added.
        main.get().findViewById(R.id.item_home).performClick();
        AppHarness.idle();
        NewRecordActivity screen = fab(main.get());
        editor(screen).setText("count " + System.nanoTime());
        back(screen, false);
        // meCount() re-reads the label after back() resumed MainActivity, so the new note must be
        // counted by then.
        assertEquals(before + 1, meCount());
    }

    @Test
    public void pinsStayInPinOrderAndAreRenumberedAfterAChange() {
        long id = System.nanoTime();
        // Pin order follows the order of picking, not the note times 1, 2 and 3; the last one
        // pinned shows first.
        String p1 = note("pin1 " + id, 1), p2 = note("pin2 " + id, 2), p3 = note("pin3 " + id, 3);
        launch();
        pick(p1, 0);
        pick(p2, 0);
        pick(p3, 0);
        assertEquals(Arrays.asList(p3, p2, p1), shown().subList(0, 3));
        int n = pins();
        pick(p2, 0);
        assertEquals(Arrays.asList(p3, p1), shown().subList(0, 2));
        // Unpinning the middle pin renumbers the rest without a gap: with no other pins, p1, p2,
        // p3 hold 1, 2, 3; after unpinning p2, p1 keeps 1 and p3 drops to 2, which is n - 1 with n
        // = 3.
        assertEquals(n - 1, pins());
        assertEquals(String.valueOf(n - 1), top(p3));
    }

    @Test
    public void savingTheTextOfANoteAgainPinsThatNoteWithANewTime() {
        String text = note("dup " + System.nanoTime(), 1000);
        NewRecordActivity screen = fab(launch());
        // The same text padded with spaces, which after trimming equals the existing note.
        editor(screen).setText("  " + text + "  ");
        back(screen, false);
        // No second row: the existing note is pinned with the biggest pin value, moves to the top
        // and its time of 1000 becomes today.
        assertEquals(1, rows(text));
        assertEquals(String.valueOf(DB.biggesttopitemvalue()), top(text));
        assertEquals(text, shown().get(0));
        assertEquals("今天", label(text, R.id.text_time));
    }

    @Test
    public void deletedNotesAreLeftOutOfListSearchAndCount() {
        String key = "del" + System.nanoTime(), text = note(key + " gone", System.currentTimeMillis());
        note(key + " kept", 1);
        launch();
        // With prompt_switch off, a delete shows no undo Snackbar, so snackAction finds none.
        EasyPreference.with(main.get()).addBoolean("prompt_switch", false).save();
        int before = meCount();
        // meCount() switched to the Me tab; the home tab is selected again before picking from the
        // list.
        main.get().findViewById(R.id.item_home).performClick();
        pick(text, 2);
        assertNull(snackAction("笔记已删除"));
        assertFalse(shown().contains(text));
        search().setText(key);
        // Only the kept note matches, so the deleted one stays out of search too.
        assertEquals(Arrays.asList(key + " kept"), shown());
        assertEquals(before - 1, meCount());
    }

    @Test
    public void aLoggedInUserSeesOwnAndUnownedNotesOnly() {
        String contact = AppHarness.newContact(), key = "own" + System.nanoTime();
        AppHarness.loggedIn(contact);
        // The fourth insert argument is the owner contact; note() leaves it empty, so its notes
        // have no owner.
        DB.insert(key + " mine", "", "", contact, 1, "", 0);
        DB.insert(key + " theirs", "", "", AppHarness.newContact(), 1, "", 0);
        String unowned = note(key + " unowned", 1);
        launch();
        assertTrue(shown().containsAll(Arrays.asList(key + " mine", unowned)));
        assertFalse(shown().contains(key + " theirs"));
        search().setText(key);
        // Search keeps the owner filter: mine and unowned match, theirs does not.
        assertEquals(2, shown().size());

        NewRecordActivity screen = fab(main.get());
        editor(screen).setText(key + " new");
        back(screen, true);
        Cursor c = DB.selectitem("", key + " new");
        c.moveToFirst();
        // Column 5 holds the owner: a note saved while logged in takes the logged-in contact.
        assertEquals(contact, c.getString(5));
        c.close();
    }

    @Test
    public void rowsShowDayLabels() {
        String id = " " + System.nanoTime();
        // late picks the fifth note's day in the current year: the first of the year once the day
        // of year is past 8, else the last day of the year, either more than 7 days away. On day
        // 9, for example, the first of the year is 8 days back and must already show month-day
        // rather than a day count.
        boolean late = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 8;
        String[] labels = {"今天", "昨天", "3天前", "7天前", late ? "01-01" : "12-31", "2001-05-06"};
        int[] back = {0, 1, 3, 7};
        for (int i = 0; i < 6; i++) {
            Calendar day = Calendar.getInstance();
            if (i < 4) {
                day.add(Calendar.DAY_OF_MONTH, -back[i]);
            } else {
                // Calendar months start at 0, so 4 is the fifth month; a day in another year shows
                // the full year-month-day label.
                day.set(i == 5 ? 2001 : day.get(Calendar.YEAR), i == 5 ? 4 : late ? 0 : 11, i == 5 ? 6 : late ? 1 : 31);
            }
            note("day " + i + id, day.getTimeInMillis());
        }
        launch();
        for (int i = 0; i < 6; i++) {
            assertEquals(labels[i], label("day " + i + id, R.id.text_time));
        }
    }

    /**
     * Builds a fresh MainActivity through create, start and resume, runs pending work and makes it
     * the activity every helper uses.
     */
    private MainActivity launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.idle();
        return main.get();
    }

    private static String note(String text, long time) {
        // Empty strings for the owner and the other text fields; the caller picks the time.
        DB.insert(text, "", "", "", time, "", 0);
        return text;
    }

    /** The notes of the home list, top first. */
    private List<String> shown() {
        // Idles first so pending list updates land before the adapter is read.
        AppHarness.idle();
        ListAdapter ad = AppHarness.homeList(main.get()).getAdapter();
        List<String> out = new ArrayList<>();
        // Positions 0 and 1 hold no note, 1 being the search row; reading stops at the first item
        // that is not a Map.
        for (int i = 2; ad.getItem(i) instanceof Map; i++) {
            out.add(((Map<?, ?>) ad.getItem(i)).get("record_content").toString());
        }
        return out;
    }

    private View row(String text) {
        ListView list = AppHarness.homeList(main.get());
        // indexOf gives -1 for a missing note, making p 1, so the assert fails and names the text.
        int p = shown().indexOf(text) + 2;
        assertTrue(text, p >= 2);
        // A view the adapter builds fresh for that position, not the one on screen, so it shows
        // what the adapter binds now.
        return list.getAdapter().getView(p, null, list);
    }

    private String label(String text, int id) {
        return ((TextView) row(text).findViewById(id)).getText().toString();
    }

    /** Long-presses the note: the menu's items. */
    private ListView menu(String text) {
        ListView list = AppHarness.homeList(main.get());
        int p = shown().indexOf(text) + 2;
        // Calls the long-click listener directly, passing the row's list position as both position
        // and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(text), p, p);
        AppHarness.idle();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private void pick(String text, int which) {
        ListView items = menu(text);
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        AppHarness.idle();
    }

    private NewRecordActivity fab(MainActivity activity) {
        activity.findViewById(R.id.fab_image_button).performClick();
        return open(NewRecordActivity.class);
    }

    private <T extends Activity> T open(Class<T> type) {
        // Takes the activity MainActivity asked to start last; main is paused and stopped as when
        // a new screen covers it.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        AppHarness.idle();
        return screen;
    }

    /** Leaves the screen by the Back key or the toolbar's up arrow, back to MainActivity. */
    private void back(Activity screen, boolean arrow) {
        if (arrow) {
            Toolbar bar = screen.findViewById(R.id.toolbar);
            ArrayList<View> up = new ArrayList<>();
            // The up arrow is found by the toolbar's navigation content description.
            bar.findViewsWithText(up, bar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            up.get(0).performClick();
        } else {
            screen.onBackPressed();
        }
        AppHarness.idle();
        assertTrue(screen.isFinishing());
        // main was stopped by open(); restart and resume bring it back to the foreground.
        main.restart().resume();
        AppHarness.idle();
    }

    private static EditText editor(Activity screen) {
        return screen.findViewById(R.id.text_content);
    }

    private EditText search() {
        ListView list = AppHarness.homeList(main.get());
        return list.getAdapter().getView(1, null, list).findViewById(R.id.tvsearch);
    }

    private View clearIcon() {
        // The clear icon sits beside the search box in the same parent.
        return ((View) search().getParent()).findViewById(R.id.image_delete);
    }

    private static int rows(String text) {
        // Deleted rows are not counted, as the delete checks show.
        Cursor c = DB.selectitem("", text);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static String top(String text) {
        Cursor c = DB.selectitem("", text);
        c.moveToFirst();
        // Column 4 is the pin value, empty when the note is not pinned.
        String top = c.getString(4);
        c.close();
        return top;
    }

    private static int live() {
        Cursor c = DB.selectall();
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The number of live pinned notes, checked to be numbered 1..n. */
    private static int pins() {
        List<Integer> pins = new ArrayList<>();
        Cursor c = DB.selectall();
        while (c.moveToNext()) {
            // Empty means unpinned; any other value must parse as an int.
            if (!c.getString(4).isEmpty()) {
                pins.add(Integer.valueOf(c.getString(4)));
            }
        }
        c.close();
        Collections.sort(pins);
        for (int i = 0; i < pins.size(); i++) {
            // Sorted pin values must run 1, 2, ... n with no gap or duplicate.
            assertEquals(i + 1, (int) pins.get(i));
        }
        return pins.size();
    }

    private int meCount() {
        main.get().findViewById(R.id.item_me).performClick();
        AppHarness.idle();
        View me = AppHarness.fragment(main.get(), MeFragment.class).getView();
        return Integer.parseInt(((TextView) me.findViewById(R.id.text_record_number)).getText().toString());
    }

    /** The action button of the Snackbar showing this text, or null. */
    private TextView snackAction(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Looks for the message anywhere in the window; the action button is a sibling inside the
        // message's parent.
        main.get().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null
                : (TextView) ((View) found.get(0).getParent()).findViewById(android.support.design.R.id.snackbar_action);
    }
}
