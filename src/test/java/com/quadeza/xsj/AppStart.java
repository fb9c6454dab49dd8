package com.quadeza.xsj;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListAdapter;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The app's start, not a test: brings up the server stand-in (stubs/server) on this machine, starts
 * MainActivity under Robolectric as the Android host would, and prints what the home screen shows.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("server stand-in at http://localhost:" + AppServer.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle();

        System.out.println("toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            titles.append(i > 0 ? " / " : "").append(tabs.getItem(i).getTitle());
        }
        System.out.println("tabs: " + titles);
        ListAdapter notes = AppHarness.homeList(activity).getAdapter();
        System.out.println("home list:");
        for (int i = 0; i < notes.getCount(); i++) {
            if (notes.getItem(i) instanceof Map) {
                Map<?, ?> note = (Map<?, ?>) notes.getItem(i);
                System.out.println("  [" + note.get("record_top") + "] " + note.get("record_content"));
            }
        }
    }
}
