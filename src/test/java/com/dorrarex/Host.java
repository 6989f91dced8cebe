/*
 * Sets up the emulated device for every Robolectric test: stub server, SD card, network, app
 * statics and a media provider. prepare must run at the start of each test. It keeps the server
 * that StubServer.ensureRunning reports and clears the app's SD folder once per JVM. It marks both
 * the system ConnectivityManager and the one cached in NetInfoParams as connected. It also resets
 * the LogicMain and ShareDataUtils statics, which outlive each test's application. Other helpers
 * drive the main looper, pop started activities and perform logins and weibo authorizations over
 * HTTP.
 */
package com.dorrarex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.calrator.wader.struct.diyclasses.NetInfoParams;
import com.calrator.wader.struct.utils.JsonParserUtil;
import com.calrator.wader.struct.utils.ShareDataUtils;
import com.dorrarex.bean.User;
import com.dorrarex.bean.UserReusltJson;
import com.weibo.qq.QQWeibo;
import com.weibo.sina.SinaWeibo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** Plays the device and the host for the tests: SD card, network, the stub server, the main looper. */
public final class Host {

    /**
     * A non-null result from ensureRunning replaces it, and a null keeps the server from an
     * earlier call.
     */
    public static StubServer server;
    /**
     * Static, so the SD folder is wiped once per JVM, and only after a server is known.
     */
    private static boolean cardCleared;

    public static void prepare() throws Exception {
        StubServer started = StubServer.ensureRunning();
        if (started != null) {
            server = started;
        }
        if (server != null && !cardCleared) {
            // a fresh SD card for each run: nothing cached by an earlier one
            cardCleared = true;
            clear(new File("/sdcard/DorraRexLunJian"));
        }
        // The SD root is recreated and marked mounted, so code writing to /sdcard finds a card.
        new File("/sdcard").mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        network((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // NetInfoParams keeps its own manager in a static. It is marked connected too, otherwise a
        // manager cached by an earlier test's application would still report its old state.
        ConnectivityManager cached = ReflectionHelpers.getStaticField(NetInfoParams.class, "cwjManager");
        if (cached != null) {
            network(cached);
        }
        // statics that outlive one test's application
        ReflectionHelpers.setStaticField(ShareDataUtils.class, "instance", null);
        // Every LogicMain field is set back to a visitor's defaults, with no login, no user data
        // and a fresh seven-entry array.
        LogicMain.user = new User();
        LogicMain.hasLogin = false;
        LogicMain.signed = false;
        LogicMain.userFrom = "ask";
        LogicMain.askAutoShare = false;
        LogicMain.ywbdUserName = "";
        LogicMain.ywbdPassWord = "";
        LogicMain.commentCategorysRemovedStatus = new boolean[7];
        LogicMain.askExamples = null;
        LogicMain.curExample = 0;
        // Registers MediaScanner under the media store authority so calls into the media provider
        // reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The device's media provider, as far as a camera request with a file Uri needs it: scanning a file. */
    public static class MediaScanner extends ContentProvider {
        /**
         * The arg of the last call(), so a test can read which file was scanned.
         */
        public static String lastScanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            lastScanned = arg;
            Bundle out = new Bundle();
            // Returns a content Uri whose last segment is derived from the argument's hash code,
            // so the same path always gives the same Uri.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + Math.abs(arg.hashCode())));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Deletes children depth-first so each folder is empty before its own delete. A missing path
     * gives null children and is left alone.
     */
    private static void clear(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            clear(children[i]);
        }
        file.delete();
    }

    /**
     * Reports a connected Wi-Fi network as the active network.
     */
    private static void network(ConnectivityManager cm) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A tap made while the network is down, which the screen reports, then made again with it back. */
    public static void tapOfflineThenOnline(Activity screen, Runnable tap) {
        // Relies on NetInfoParams having cached its manager already, because this helper never
        // sets it.
        ConnectivityManager cm = ReflectionHelpers.getStaticField(NetInfoParams.class, "cwjManager");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // The first tap runs offline. The wait below requires the screen to show the
        // set_net_connect toast.
        tap.run();
        waitUntil("the network error",
                () -> screen.getString(R.string.set_net_connect).equals(ShadowToast.getTextOfLatestToast()));
        // Connectivity is restored before the second tap, which is expected to go through.
        network(cm);
        tap.run();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The main looper is idled, then the condition checked, then 20 ms slept, so background
        // threads can progress between checks.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with the caller's description, such as "timed out waiting for home to close".
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for a while, for checks that something does not happen. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the launcher activity the way the host does and returns the screen it hands over to. */
    public static Intent launch() {
        // Builds the launcher screen and waits for it to finish, then returns the next started
        // intent.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil("the loading screen to hand over", loading::isFinishing);
        return next();
    }

    /** The next activity the app started, or null. */
    public static Intent next() {
        // Each call removes the intent it returns, so two clicks need two calls.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in as a weibo user the way a restored login leaves the app: the backend's user record. */
    public static User loginAs(String type, String externalId, String name) throws Exception {
        // The name and the fixed sex value are URL-encoded because they are non-ASCII text.
        String url = "http://mapi.example/hslj/user/get?type=" + type + "&id=" + URLEncoder.encode(externalId, "UTF-8")
                + "&username=" + URLEncoder.encode(name, "UTF-8") + "&sex=" + URLEncoder.encode("男", "UTF-8");
        // The JSON reply is parsed as UserReusltJson, and its data becomes LogicMain.user.
        try (InputStream in = new URL(url).openStream()) {
            LogicMain.user = ((UserReusltJson) JsonParserUtil.parseStreamToObject(in, UserReusltJson.class)).getData();
        }
        // Sets the login source and flag the way a restored login would.
        LogicMain.userFrom = type;
        LogicMain.hasLogin = true;
        return LogicMain.user;
    }

    /** A QQ weibo authorization: access tokens got through the app's QQWeibo helper and the authorize page. */
    public static void qqAuthorized() throws Exception {
        QQWeibo qq = new QQWeibo();
        Map<String, String> request = qq.getRequestToken();
        // Fetches the authorize page for the request token, from which the verifier code is read.
        String page = fetch("https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + request.get("oauth_token"));
        // The regex keeps only the six digits after the label. If the label is missing, the whole
        // page passes through unchanged.
        Map<String, String> access = qq.getAccessToken(request.get("oauth_token_secret"), request.get("oauth_token"),
                page.replaceAll("(?s).*授权码：(\\d{6}).*", "$1"));
        // The access token and secret are stored under the keys the app reads from "sharedata".
        RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", Context.MODE_PRIVATE).edit()
                .putString("user_access_token", access.get("oauth_token"))
                .putString("user_access_token_secret", access.get("oauth_token_secret")).commit();
    }

    /** A Sina weibo authorization: the SDK's tokens, with the verifier the authorize page redirects to. */
    public static void sinaAuthorized() throws Exception {
        SinaWeibo sina = SinaWeibo.getInstance();
        String authorize = SinaWeibo.URL_AUTHORIZE + "?oauth_token="
                + sina.generateRequestToken(RuntimeEnvironment.getApplication(), "weiboandroidsdk://TimeLineActivity").getToken();
        HttpURLConnection page = (HttpURLConnection) new URL(authorize).openConnection();
        // Redirects are not followed, so the Location header with the verifier can be read from
        // this response.
        page.setInstanceFollowRedirects(false);
        // The greedy pattern keeps everything after the last "oauth_verifier=" in the redirect
        // target.
        sina.addOauthverifier(page.getHeaderField("Location").replaceAll(".*oauth_verifier=", ""));
        sina.generateAccessToken(RuntimeEnvironment.getApplication());
    }

    /** Reads what a URL serves, as the host's browser would. */
    public static String fetch(String url) throws Exception {
        return new String(fetchBytes(url), "UTF-8");
    }

    /**
     * Reads the whole response into memory and closes the stream even when reading fails.
     */
    public static byte[] fetchBytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
