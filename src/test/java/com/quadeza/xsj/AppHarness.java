package com.quadeza.xsj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.HexCodec;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.MyApplication;
import com.quadeza.xsj.util.ProperUtil;

import appserver.AppServer;

import java.util.Random;

import java.util.concurrent.Callable;

/** What the tests share: finding the app's views and waiting for its background work. */
final class AppHarness {

    private AppHarness() {
    }

    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the home tab, its pull-to-refresh header at position 0. */
    static ListView homeList(AppCompatActivity activity) {
        return ((PullToRefreshListView) fragment(activity, HomeFragment.class).getView()
                .findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
    }

    /** A phone number no test has used yet in this run. */
    static String newContact() {
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** Registers the contact with password "secret1" on the server stand-in and logs it in here. */
    static UserInfo loggedIn(String contact) {
        AppServer.start();
        String password = HexCodec.getMD5("secret1");
        new GetJSONReturn().get(ProperUtil.getProperties(MyApplication.getContext()).getProperty("serverUrl")
                + "/register?contact=" + contact + "&password=" + password);
        UserInfo user = new UserInfo();
        user.setContact(contact);
        user.setPassword(password);
        user.setName("");
        user.setSex("");
        user.setLocation("");
        LocalUserInfo.setUserInfo(user);
        return user;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: the app's threads post back to it. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
