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

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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

    /**
     * Runs the action with the app's requests sent, through the JVM's proxy settings, to a server
     * that answers every GET with an empty array and every other request with 500.
     */
    static void withFailingServer(Runnable action) throws IOException {
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            boolean get = exchange.getRequestMethod().equals("GET");
            exchange.sendResponseHeaders(get ? 200 : 500, get ? 2 : -1);
            if (get) {
                exchange.getResponseBody().write("[]".getBytes());
            }
            exchange.close();
        });
        failing.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        try {
            action.run();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            failing.stop(0);
        }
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
