/*
 * Robolectric tests that drive the login, third-party login, register, forgot-password, reset and
 * account screens against AppServer, checking toasts, the next started activity, LocalUserInfo and
 * the server's own answers. Each test starts the server first, and most use fresh random phone
 * contacts from AppHarness so accounts do not collide. Helpers type into fields, click and idle
 * the main looper, and waitFor polls until results posted back by the app's background threads
 * arrive. The server is also queried directly to confirm that passwords, sex and records really
 * changed there.
 */
package com.quadeza.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quadeza.xsj.bean.UserInfo;
import com.quadeza.xsj.util.DBRecordOperator_records;
import com.quadeza.xsj.util.GetJSONReturn;
import com.quadeza.xsj.util.HexCodec;
import com.quadeza.xsj.util.LocalUserInfo;
import com.quadeza.xsj.util.MyApplication;
import com.quadeza.xsj.util.ProperUtil;

import appserver.AppServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, third-party log in, register, forgot password, account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before every test so the server answers the app's requests.
     */
    @Before
    public void startServer() {
        AppServer.start();
    }

    /**
     * Sends a GET to the configured serverUrl plus the given path and query, giving the body or
     * null as GetJSONReturn does.
     */
    private static String server(String query) {
        return new GetJSONReturn().get(ProperUtil.getProperties(MyApplication.getContext())
                .getProperty("serverUrl") + query);
    }

    /**
     * The server takes the MD5 hex of the password, as the app stores it; the first object of the
     * answer array is read, and a wrong password shows as an empty contact there.
     */
    private static JSONObject serverLogin(String contact, String password) throws Exception {
        return new JSONArray(server("/login?contact=" + contact + "&password="
                + HexCodec.getMD5(password))).getJSONObject(0);
    }

    /** Builds the activity the given one started, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(from, type).get();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each started screen is opened
     * once; setup() creates, starts and resumes it.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Toasts are reset first so a later toast() can only match one shown after this click; idling
     * runs what the click posted.
     */
    private static void click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppHarness.idle();
    }

    private static void toast(final String text) {
        // Polls until the latest toast has exactly this text, letting posts from the app's threads
        // run meanwhile.
        AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the toast and the activity started after it. */
    private static <T extends Activity> T toastThen(final Activity from, String text, Class<T> type) {
        toast(text);
        // peek leaves the intent queued so next() can still take it.
        AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    private static ActivityController<MainActivity> meTab() {
        // Opens the main screen and switches to the me tab so MeFragment is shown.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.item_me).performClick();
        AppHarness.idle();
        return c;
    }

    private static String meName(MainActivity main) {
        return ((TextView) AppHarness.fragment(main, MeFragment.class).getView().findViewById(R.id.id_dl))
                .getText().toString();
    }

    private static LoginActivity loginFromMeTab(ActivityController<MainActivity> main) {
        // With nobody logged in, llayout1 leads to LoginActivity; pausing main lets a later
        // resume() refresh the me tab as on returning from login.
        click(main.get(), R.id.llayout1);
        main.pause();
        return next(main.get(), LoginActivity.class);
    }

    @Test
    public void logInFromTheMeTab() throws Exception {
        String contact = AppHarness.newContact();
        // The account exists on the server with password secret1, but the local user is then
        // cleared, so the app starts logged out.
        AppHarness.loggedIn(contact);
        LocalUserInfo.setUserInfo(null);
        String note = "note before login " + System.nanoTime();
        // A record saved while logged out; after login it must reach the server under this
        // contact.
        DBRecordOperator_records.getInstance().insert(note, "0", "", "", new Date().getTime(), "", 0);
        ActivityController<MainActivity> main = meTab();
        // The logged-out me tab shows the login prompt.
        assertEquals("登录/注册", meName(main.get()));

        LoginActivity login = loginFromMeTab(main);
        type(login, R.id.id_text, contact);
        type(login, R.id.pd_text, "secret1");
        click(login, R.id.ButtonLog);
        toastThen(login, "登录成功", MainActivity.class);

        UserInfo user = LocalUserInfo.getUserInfo();
        assertEquals(contact, user.getContact());
        // The stored password is the MD5 hex, not the typed text.
        assertEquals(HexCodec.getMD5("secret1"), user.getPassword());
        // The note saved before login now appears among the server's records for this contact.
        assertTrue(server("/getrecords?contact=" + contact).contains(note));
        main.resume();
        // loggedIn stored an empty name, so after resuming the me tab shows the contact instead.
        assertEquals(contact, meName(main.get()));
    }

    @Test
    public void thirdPartyLogInThroughTheSignInStandIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The QQ button logs in without any typed contact or password.
        click(login, R.id.image_qq);
        toastThen(login, "登录成功", MainActivity.class);

        UserInfo user = LocalUserInfo.getUserInfo();
        // The contact gets a QQ prefix and the name a user prefix.
        assertTrue(user.getContact().startsWith("QQ"));
        assertTrue(user.getName().startsWith("user"));
        // The server knows the new account, accepts the password qq, and holds the same name.
        JSONObject known = new JSONArray(server("/login?contact=" + user.getContact()
                + "&password=qq")).getJSONObject(0);
        assertEquals(user.getName(), known.getString("name"));
        ActivityController<MainActivity> main = meTab();
        assertEquals(user.getName(), meName(main.get()));
    }

    @Test
    public void registerANewContact() throws Exception {
        String contact = AppHarness.newContact();
        LoginActivity login = loginFromMeTab(meTab());
        click(login, R.id.ButtonReg);
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.id_text, contact);
        // newpass_1 fits the rule of 6 to 16 letters, digits or underscores.
        type(reg, R.id.pd_text, "newpass_1");
        click(reg, R.id.ButtonReg);
        // Registering also logs in locally and returns to the main screen.
        toastThen(reg, "注册成功", MainActivity.class);

        assertEquals(contact, LocalUserInfo.getUserInfo().getContact());
        // The new password logs in on the server.
        assertEquals(contact, serverLogin(contact, "newpass_1").getString("contact"));
    }

    @Test
    public void forgotPasswordFromLogin() throws Exception {
        String contact = AppHarness.newContact();
        AppHarness.loggedIn(contact);
        LocalUserInfo.setUserInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // kuanTextView1 opens the forgot-password screen.
        click(login, R.id.kuanTextView1);
        GetPWActivity get = next(login, GetPWActivity.class);
        type(get, R.id.id_text, contact);
        // The code is read while the request is sent, before the toast is awaited.
        String code = requestCode(get, contact);
        ResetPasswordActivity reset = toastThen(get, "验证码已经发送，请查收", ResetPasswordActivity.class);

        type(reset, R.id.id_code, code);
        type(reset, R.id.id_text, "reset_22");
        type(reset, R.id.id_text2, "reset_22");
        click(reset, R.id.ButtonCF);
        toastThen(reset, "密码重置成功", LoginActivity.class);
        // The reset screen finishes itself on success.
        assertTrue(reset.isFinishing());
        assertEquals(contact, serverLogin(contact, "reset_22").getString("contact"));
        // The old password now gets an answer with an empty contact.
        assertEquals("", serverLogin(contact, "secret1").getString("contact"));
    }

    /** Clicks the request button of GetPWActivity and reads the code the server prints for the contact. */
    private static String requestCode(GetPWActivity get, String contact) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The server prints the code to System.out, so it is captured for the click and restored
        // in finally, even on a timeout.
        System.setOut(new PrintStream(out, true));
        try {
            click(get, R.id.ButtonLog);
            // The contact goes into the pattern unquoted, so it must hold no regex metacharacters;
            // the digit-only contacts of newContact meet this.
            final Pattern p = Pattern.compile("code for " + contact + ": (\\d{6})");
            // Polls because the request runs on the app's background threads.
            AppHarness.waitFor(() -> p.matcher(out.toString()).find());
            // A new matcher is needed, as the one inside the lambda is not kept.
            Matcher m = p.matcher(out.toString());
            m.find();
            return m.group(1);
        } finally {
            System.setOut(old);
        }
    }

    @Test
    public void accountShowsChangesSexAndLogsOut() throws Exception {
        String contact = AppHarness.newContact();
        UserInfo user = AppHarness.loggedIn(contact);
        // A name is stored so the me tab shows it instead of the contact.
        user.setName("Ann" + contact);
        LocalUserInfo.setUserInfo(user);
        ActivityController<MainActivity> main = meTab();
        assertEquals("Ann" + contact, meName(main.get()));
        // Logged in, llayout1 opens the account screen instead of login.
        click(main.get(), R.id.llayout1);
        ActivityController<AccountActivity> ac = open(main.get(), AccountActivity.class);
        AccountActivity account = ac.get();
        assertEquals(contact, text(account, R.id.text_contact));
        assertEquals("Ann" + contact, text(account, R.id.text_name));

        click(account, R.id.layout_sex);
        // Pausing the account screen lets the later resume() show the new sex.
        ac.pause();
        ActivityController<ChangeSEXActivity> sex = open(account, ChangeSEXActivity.class);
        click(sex.get(), R.id.male);
        click(sex.get(), R.id.ButtonCF);
        // The sex screen finishes once the change is done.
        AppHarness.waitFor(() -> sex.get().isFinishing());
        assertEquals("男", serverLogin(contact, "secret1").getString("sex"));
        assertEquals("男", LocalUserInfo.getUserInfo().getSex());
        ac.resume();
        assertEquals("男", text(account, R.id.text_sex));

        click(account, R.id.layout_password);
        // The password row opens the same screen as forgotten passwords.
        next(account, GetPWActivity.class);
        click(account, R.id.button_logout);
        // Logout returns to the main screen and clears the stored user.
        next(account, MainActivity.class);
        assertNull(LocalUserInfo.getUserInfo());
        // Pausing and resuming refreshes the me tab to the login prompt.
        main.pause().resume();
        assertEquals("登录/注册", meName(main.get()));
    }

    /** Types the two fields and clicks the button; the toast must follow. */
    private static void check(Activity a, int button, String contact, String password, String toast) {
        type(a, R.id.id_text, contact);
        type(a, R.id.pd_text, password);
        click(a, button);
        toast(toast);
    }

    @Test
    public void loginAndRegisterChecksWrongPasswordAndTakenContact() throws Exception {
        String contact = AppHarness.newContact();
        AppHarness.loggedIn(contact);
        LocalUserInfo.setUserInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Login and register share the same empty and format checks, each with its own button.
        for (Activity a : new Activity[] {login, reg}) {
            int button = a == login ? R.id.ButtonLog : R.id.ButtonReg;
            check(a, button, "", "secret1", "用户名或密码不能为空");
            check(a, button, contact, "", "用户名或密码不能为空");
            // Changing the leading 1 to 2 breaks the phone rule of 11 digits starting with 1.
            check(a, button, "2" + contact.substring(1), "secret1", "用户名或密码格式不正确");
            // abc is too short for the 6-to-16 password rule.
            check(a, button, contact, "abc", "用户名或密码格式不正确");
        }
        // A registered contact with the wrong password fails at login, and the same pair fails at
        // register as taken.
        check(login, R.id.ButtonLog, contact, "secret2", "用户名或密码不正确");
        check(reg, R.id.ButtonReg, contact, "secret2", "用户名已被注册");
        assertNull(LocalUserInfo.getUserInfo());
        // Neither attempt changed the password on the server.
        assertEquals("", serverLogin(contact, "secret2").optString("contact"));

        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric then reports no active network, and each screen must show the network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        check(login, R.id.ButtonLog, contact, "secret1", "哎呀，网络不给力~");
        check(reg, R.id.ButtonReg, AppHarness.newContact(), "secret1", "哎呀，网络不给力~");
        // The WeChat login also stops at the network check and starts no screen.
        click(login, R.id.image_weixin);
        toast("哎呀，网络不给力~");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(LocalUserInfo.getUserInfo());
    }

    @Test
    public void getPasswordChecks() {
        GetPWActivity get = Robolectric.buildActivity(GetPWActivity.class).setup().get();
        type(get, R.id.id_text, "");
        click(get, R.id.ButtonLog);
        toast("帐号不能为空");
        type(get, R.id.id_text, "abc");
        click(get, R.id.ButtonLog);
        toast("用户名格式不正确");
        type(get, R.id.id_text, AppHarness.newContact());
        click(get, R.id.ButtonLog);
        // An unregistered fresh contact gives 帐号错误 and opens no reset screen.
        toast("帐号错误");
        assertNull(shadowOf(get).getNextStartedActivity());
    }

    @Test
    public void resetFromTheAccountScreenChecksTheCodeOncePerMinute() throws Exception {
        String contact = AppHarness.newContact();
        AppHarness.loggedIn(contact);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The password row of the account screen starts the same code request.
        click(account, R.id.layout_password);
        GetPWActivity get = next(account, GetPWActivity.class);
        type(get, R.id.id_text, contact);
        String code = requestCode(get, contact);
        ResetPasswordActivity reset = toastThen(get, "验证码已经发送，请查收", ResetPasswordActivity.class);
        // Again within the minute: no request (the first code stays valid), the toast and the screen at once.
        click(get, R.id.ButtonLog);
        // Checked at once without waitFor.
        assertEquals("验证码已经发送，请查收", ShadowToast.getTextOfLatestToast());
        next(get, ResetPasswordActivity.class);

        // Each try gives the code, password, repeat and expected toast; the last uses a wrong
        // code, 111111 only if the real one is 000000.
        String[][] tries = {{"", "new_pw1", "new_pw1", "验证码不能为空"}, {code, "", "new_pw1", "密码不能为空"},
                {code, "new_pw1", "", "密码不能为空"}, {code, "new_pw1", "new_pw2", "两次输入密码不一致"},
                {code.equals("000000") ? "111111" : "000000", "new_pw1", "new_pw1", "密码重置失败，请检查验证码是否正确"}};
        for (String[] t : tries) {
            type(reset, R.id.id_code, t[0]);
            type(reset, R.id.id_text, t[1]);
            type(reset, R.id.id_text2, t[2]);
            click(reset, R.id.ButtonCF);
            toast(t[3]);
        }
        // The failed tries left the old password in place.
        assertEquals(contact, serverLogin(contact, "secret1").getString("contact"));
        // Both password fields still hold new_pw1 from the last try, so the real code is what
        // changes.
        type(reset, R.id.id_code, code);
        type(reset, R.id.id_text2, "new_pw1");
        click(reset, R.id.ButtonCF);
        // Started from the account screen, the reset returns there.
        toastThen(reset, "密码重置成功", AccountActivity.class);
        // The stored password follows the reset as MD5 hex.
        assertEquals(HexCodec.getMD5("new_pw1"), LocalUserInfo.getUserInfo().getPassword());
        assertEquals(contact, serverLogin(contact, "new_pw1").getString("contact"));
    }

    @Test
    public void aContactWithAPlusLogsInAndChangesSex() throws Exception {
        // An email contact holding a plus; the plus is percent-encoded for the direct register
        // call, since in a query it decodes as a space.
        String contact = "n" + System.nanoTime() + "+x@example.com";
        server("/register?contact=" + URLEncoder.encode(contact, "UTF-8") + "&password=" + HexCodec.getMD5("secret1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The app's own login and sex change must both work with this contact.
        check(login, R.id.ButtonLog, contact, "secret1", "登录成功");
        ChangeSEXActivity sex = Robolectric.buildActivity(ChangeSEXActivity.class).setup().get();
        click(sex, R.id.male);
        click(sex, R.id.ButtonCF);
        AppHarness.waitFor(() -> sex.isFinishing());
        assertEquals("男", LocalUserInfo.getUserInfo().getSex());
    }

    @Test
    public void aServerThatAnswersBadlyIsReported() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The reset screen is opened directly with a contact extra and no code request.
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("contact", AppHarness.newContact())).setup().get();
        type(reset, R.id.id_code, "123456");
        type(reset, R.id.id_text, "new_pw1");
        type(reset, R.id.id_text2, "new_pw1");
        // The failing server answers GET with an empty array and anything else with 500; login
        // then reports a wrong password, register the network toast and reset a failure.
        AppHarness.withFailingServer(() -> {
            check(login, R.id.ButtonLog, AppHarness.newContact(), "secret1", "用户名或密码不正确");
            check(reg, R.id.ButtonReg, AppHarness.newContact(), "secret1", "哎呀，网络不给力~");
            click(reset, R.id.ButtonCF);
            toast("密码重置失败，请检查验证码是否正确");
        });
        // No failed answer logged anyone in.
        assertNull(LocalUserInfo.getUserInfo());
    }

    /** Only reached with no radio checked: the screen checks the stored sex whenever a user is stored. */
    @Test
    public void changeSexNeedsAChoice() {
        ChangeSEXActivity sex = Robolectric.buildActivity(ChangeSEXActivity.class).setup().get();
        click(sex, R.id.ButtonCF);
        // This error goes to the erroinfo text, not to a toast.
        assertEquals("性别选择不能为空", text(sex, R.id.erroinfo));
    }
}
