/*
 * Logs in three ways: an app account over TLS, QQ weibo through an authorize page in a WebView,
 * and Sina weibo through a redirect to the app's callback. It runs under HttpsHostRunner so the
 * app's HttpClient can make the TLS calls. Each test gets a fresh LoginActivity controller.
 * Authorize activities are built from the intent the login screen started. Their finished intent
 * is fed back with login.newIntent, after which the test waits for LogicMain.hasLogin.
 */
package com.dorrarex.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorrarex.Host;
import com.dorrarex.HttpsHostRunner;
import com.dorrarex.LogicMain;
import com.dorrarex.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8 and 9: login with an app account, QQ weibo and Sina weibo. */
@RunWith(HttpsHostRunner.class)
public class LoginTest {

    /**
     * Created anew in setUp, so every test starts from an untouched screen.
     */
    private ActivityController<LoginActivity> login;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        login = Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /**
     * The same "sharedata" file the launch reads, so values written here are what the next launch
     * restores.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", Context.MODE_PRIVATE);
    }

    private void askLogin(String name, String password) {
        ((EditText) login.get().findViewById(R.id.login_username)).setText(name);
        ((EditText) login.get().findViewById(R.id.login_password)).setText(password);
        login.get().findViewById(R.id.login_ibtn_ask_login).performClick();
    }

    @Test
    public void appAccountLogsInOverTlsAndItsNameIsFilledInOnTheNextLaunch() {
        // The ampersand and equals sign must be encoded to reach the server as one password.
        askLogin("健康测试", "p&ss=123");
        Host.waitUntil("the login", () -> LogicMain.hasLogin);
        assertEquals("健康小助手", LogicMain.user.getUname());
        assertEquals("女", LogicMain.user.getSex());
        assertTrue(login.get().isFinishing());
        assertEquals("ask", prefs().getString("user_from", ""));
        // No stored value holds the password.
        assertFalse(prefs().getAll().toString().contains("p&ss=123"));

        // Login is cleared and the next run marked not first, so the launch below can show what it
        // restores for an app account.
        LogicMain.hasLogin = false;
        prefs().edit().putInt(LogicMain.FIRST_INSTALL, 1).commit();
        Host.launch();
        // An app-account login is not restored at launch. Only the user name is filled back into
        // the login form, and the password field stays empty.
        assertFalse(LogicMain.hasLogin);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("健康测试", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        askLogin("", "x");
        assertEquals(login.get().getString(R.string.input_username), ShadowToast.getTextOfLatestToast());
        // A password of only a space counts as empty.
        askLogin("健康测试", " ");
        assertEquals(login.get().getString(R.string.input_password), ShadowToast.getTextOfLatestToast());
        askLogin("健康测试", "wrong");
        // The refusal text comes from the server's reply.
        Host.waitUntil("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LogicMain.hasLogin);
    }

    @Test
    public void qqWeiboLoginGoesThroughTheAuthorizePage() throws Exception {
        login.get().findViewById(R.id.login_ibtn_qq_login).performClick();
        QQWeiboAuthActivity auth = Robolectric.buildActivity(QQWeiboAuthActivity.class, Host.next()).setup().get();
        WebView web = auth.findViewById(R.id.webview);
        Host.waitUntil("the authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);

        // the WebView's part, played by the host: load the page, then run the page script
        String url = shadowOf(web).getLastLoadedUrl();
        String page = Host.fetch(url);
        assertTrue(page, page.contains("授权码："));
        // The shadow WebView neither loads pages nor runs scripts, so the test fetches the page
        // itself, fires onPageFinished, and calls the page's JavaScript interface.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // 6 is the length of "<body>". The body is then wrapped in head tags, which is the form
        // getHTML is handed here.
        String body = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
        ((QQWeiboAuthActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Methods"))
                .getHTML("<head>" + body + "</head>");
        assertTrue(auth.isFinishing());

        // The intent the finished auth screen started goes to the existing login screen as a new
        // intent.
        login.newIntent(Host.next());
        Host.waitUntil("the login", () -> LogicMain.hasLogin);
        assertEquals("qq", LogicMain.userFrom);
        assertEquals("腾讯用户", LogicMain.user.getUname());
        assertEquals("男", LogicMain.user.getSex());
        assertEquals("qq", prefs().getString("user_from", ""));
        // The stored access token starts with "at".
        assertTrue(prefs().getString("user_access_token", "").startsWith("at"));
        assertTrue(prefs().getString("user_json", "").contains("腾讯用户"));
    }

    @Test
    public void sinaWeiboLoginTakesTheCallbackWithItsVerifier() throws Exception {
        login.get().findViewById(R.id.login_ibtn_sina_login).performClick();
        ActivityController<SinaWeiboAuthActivity> auth = Robolectric.buildActivity(SinaWeiboAuthActivity.class,
                Host.next()).setup();
        WebView web = auth.get().findViewById(R.id.webview);
        Host.waitUntil("the authorize page", () -> shadowOf(web).getLastLoadedUrl() != null);

        // the browser's part: the authorize page sends it to the app's callback
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header can be read and delivered to the app
        // as a view intent.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("weiboandroidsdk://TimeLineActivity?"));
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        assertTrue(auth.get().isFinishing());

        login.newIntent(Host.next());
        Host.waitUntil("the login", () -> LogicMain.hasLogin);
        assertEquals("sina", LogicMain.userFrom);
        assertEquals("新浪用户", LogicMain.user.getUname());
        assertEquals("女", LogicMain.user.getSex());
        assertEquals("sina", prefs().getString("user_from", ""));
        assertTrue(prefs().getString("user_json", "").contains("新浪用户"));
    }
}
