/*
 * Checks the read tab and the article page against the local AppServer, reading the articles store
 * back after each step. Fetches run as AsyncTasks, so before each test the server is started and
 * the serial executor drained through tasksDone, and after each step that fetches the tests wait
 * again; waitFor polls list or image state in between. storeIds lists or empties the store,
 * openRead launches a new MainActivity on the read tab, and rows turns each list row into its
 * title plus image tags so whole lists can be compared.
 */
package com.quadeza.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadeza.xsj.util.DBRecordOperator_articles;
import com.quadeza.xsj.util.MyApplication;
import com.quadeza.xsj.util.ProperUtil;

import appserver.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The read tab and the article page. */
@RunWith(RobolectricTestRunner.class)
public class ReadTabTest {

    private static final DBRecordOperator_articles STORE = DBRecordOperator_articles.getInstance();
    /**
     * The image views an article row may have; a row can lack some, which rows() and the image
     * wait both skip.
     */
    private static final int[] IMAGES = {R.id.img, R.id.img1, R.id.img2, R.id.img3};

    /** Waits for the app's AsyncTasks (earlier tests' too: they share the serial executor), then runs their posts. */
    private static void tasksDone() throws Exception {
        // An empty task: on the serial executor it runs only after every task queued before it, so
        // waiting for it waits for them all.
        FutureTask<Object> mark = new FutureTask<Object>(new Runnable() {
            public void run() {
            }
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(mark);
        // Throws TimeoutException if the queue has not drained within 300 seconds.
        mark.get(300, TimeUnit.SECONDS);
        // Then onPostExecute and other posts to the main looper run.
        AppHarness.idle();
    }

    @Before
    public void serverUpTasksDone() throws Exception {
        AppServer.start();
        tasksDone();
    }

    /** Article ids in the store, oldest row first. */
    private static List<String> storeIds(boolean delete) {
        List<String> ids = new ArrayList<String>();
        Cursor c = STORE.selectall();
        while (c.moveToNext()) {
            // Column 1 is the article id, column 0 the row key that delete() takes.
            ids.add(c.getString(1));
            if (delete) {
                STORE.delete(c.getInt(0));
            }
        }
        c.close();
        return ids;
    }

    /** Launches the app and taps the 发现 tab; its list, header at position 0. */
    private static PullToRefreshListView openRead() {
        // A new MainActivity on each call, so a repeat call shows what the tab loads at start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.item_read).performClick();
        AppHarness.idle();
        return AppHarness.fragment(activity, ReadFragment.class).getView().findViewById(R.id.pull_to_refresh_listview);
    }

    /** The title of each row, and per row the image URLs its image views are set for, without serverUrl1. */
    private static List<String> rows(ListView list) {
        String base = ProperUtil.getProperties(MyApplication.getContext()).getProperty("serverUrl1");
        List<String> rows = new ArrayList<String>();
        // Skips position 0, the header, and the last position.
        for (int p = 1; p < list.getCount() - 1; p++) {
            View row = list.getAdapter().getView(p, null, list);
            String s = ((TextView) row.findViewById(R.id.title)).getText().toString();
            for (int id : IMAGES) {
                // Each image view's tag is the URL it was set to load; views the row lacks add
                // nothing.
                s += row.findViewById(id) == null ? "" : " " + row.findViewById(id).getTag();
            }
            rows.add(s.replace(base, ""));
        }
        return rows;
    }

    /** A finger's pull down the list: past the touch slop, a little (pull to refresh), then far (release to refresh). */
    private static void pullDown(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        // Pairs of action and y: down at 10, moves to 40 and 60, then to 600 and up there, all at
        // x 50 with one timestamp.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        }
    }

    @Test
    public void firstOpenFetchesArticlesWithImagesAndLaterOpensShowThemAtOnce() throws Exception {
        storeIds(true);
        final ListView list = openRead().getRefreshableView();
        // Waits until the list has seven positions, header included.
        AppHarness.waitFor(() -> list.getCount() == 7);
        tasksDone();
        assertEquals("[1, 2, 3, 4, 5, 6]", storeIds(false).toString());

        List<String> seen = new ArrayList<String>();
        for (int p = 1; p <= 5; p++) {
            // Scrolls each row into view so it is laid out and its images start loading.
            list.setSelection(p);
            AppHarness.idle();
            // getChildAt counts from the first visible position.
            final View row = list.getChildAt(p - list.getFirstVisiblePosition());
            final List<ImageView> views = new ArrayList<ImageView>();
            for (int id : IMAGES) {
                if (row.findViewById(id) != null) {
                    views.add(row.findViewById(id));
                }
            }
            seen.add(views.size() + " " + ((TextView) row.findViewById(R.id.time)).getText());
            // Done once no image view still holds a drawable created from R.drawable.test, i.e.
            // every image has replaced it.
            AppHarness.waitFor(() -> {
                for (ImageView v : views) {
                    if (shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.test) {
                        return false;
                    }
                }
                return true;
            });
        }
        // Each entry is the row's image-view count, then its time text.
        assertEquals("[2 2026-11-27, 2 2026-11-20, 1 2026-11-14, 3 2026-11-09, 2 2026-11-05]", seen.toString());

        List<String> shown = rows(list);
        assertEquals("每周一次，把未读笔记整理干净 teal.png green.png", shown.get(0));
        // The next open shows the stored articles before anything is fetched.
        assertEquals(shown, rows(openRead().getRefreshableView()));
    }

    @Test
    public void theDaysFetchStillStoresItsArticlesWhenTheAppIsLeftWhileItWaits() throws Exception {
        storeIds(true);
        for (int id = 1; id <= 4; id++) {
            // Ids 1 to 4 are stored, so the day's fetch should ask only for what follows 4.
            STORE.insert(String.valueOf(id), "t", "s", "c", id + ".html", "a.png", "", "", "2026-11-01");
        }
        // The fetch of the day waits 2 s before it asks; the app is left meanwhile.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        tasksDone();
        // The fetch still stored 5 and 6 after the activity was destroyed.
        assertEquals("[1, 2, 3, 4, 5, 6]", storeIds(false).toString());
    }

    @Test
    public void tapOpensTheArticlePageWhichShares() throws Exception {
        ListView list = openRead().getRefreshableView();
        AppHarness.waitFor(() -> list.getCount() > 2);
        tasksDone();
        // Position 1 is the newest article, id 6, as the URL below shows.
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
        // The page is started through the application context, so its shadow holds the intent.
        Intent open = shadowOf(MyApplication.getContext()).getNextStartedActivity();
        String url = ProperUtil.getProperties(MyApplication.getContext()).getProperty("serverUrlarticle") + "6.html";
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());

        WebActivity page = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        AppHarness.idle();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        Toolbar bar = page.findViewById(R.id.toolbar);
        assertEquals("分享", bar.getMenu().findItem(1).getTitle());
        // Menu item 1 is the share action; it starts a chooser around a send intent with the title
        // as subject and title plus URL as text.
        bar.getMenu().performIdentifierAction(1, 0);
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("每周一次，把未读笔记整理干净", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("每周一次，把未读笔记整理干净 " + url, send.getStringExtra(Intent.EXTRA_TEXT));

        // With no active network a new WebActivity toasts and finishes at once.
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebActivity offline = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        assertEquals("哎呀，网络不给力~", ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    @Test
    public void fetchesAskForArticlesAfterTheStoresLastIdAndFillSlotsInOrder() throws Exception {
        storeIds(true);
        String seed = "seed" + System.nanoTime();
        // Only id 3 is stored; its third insert value shows as the row title, as the seed row
        // below proves.
        STORE.insert("3", "t", seed, "c", "3.html", "orange.png", "purple.png", "teal.png", "2026-11-09");
        PullToRefreshListView view = openRead();
        ListView list = view.getRefreshableView();

        // The weekday fetch of the first open asks for the articles after id 3 only.
        tasksDone();
        // The first open fetched only 4, 5 and 6, those after the last stored id.
        assertEquals("[3, 4, 5, 6]", storeIds(false).toString());
        List<String> fetched = rows(list);
        // Newest first: the three fetched rows, then the seeded one.
        assertEquals("[每周一次，把未读笔记整理干净 teal.png green.png, Keep each note to one idea blue.png red.png, "
                + "睡前五分钟，回顾今天的笔记 yellow.png, " + seed + " orange.png purple.png teal.png]", fetched.toString());
        // Read back from the store the same rows come out.
        assertEquals(fetched, rows(openRead().getRefreshableView()));

        // 5 and 6 leave the store.
        Cursor c = STORE.selectlastitem(2);
        while (c.moveToNext()) {
            STORE.delete(c.getInt(0));
        }
        c.close();
        // No network: the toast, the refresh ends and nothing is asked for.
        ConnectivityManager cm = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pullDown(view);
        AppHarness.idle();
        assertEquals("哎呀，网络不给力~", ShadowToast.getTextOfLatestToast());
        // Without network the pull ends its refresh at once.
        assertFalse(view.isRefreshing());
        tasksDone();
        assertEquals("[3, 4]", storeIds(false).toString());

        // Online, pull down asks for the articles after the store's last row: 5 and 6, on top.
        shadowOf(cm).setActiveNetworkInfo(network);
        pullDown(view);
        // With network the refresh lasts until the fetch finishes.
        assertTrue(view.isRefreshing());
        tasksDone();
        assertEquals("[3, 4, 5, 6]", storeIds(false).toString());
        // The open list still held its four earlier rows; the refetched 6 and 5 are added above
        // them, so it shows fetched's first two followed by all of fetched.
        List<String> shown = new ArrayList<String>(fetched.subList(0, 2));
        shown.addAll(fetched);
        assertEquals(shown, rows(list));
        assertFalse(view.isRefreshing());
    }
}
