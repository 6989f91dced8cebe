package com.dorrarex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.calrator.wader.struct.diyclasses.NetInfoParams;
import com.calrator.wader.struct.utils.JsonParserUtil;
import com.calrator.wader.struct.utils.ShareDataUtils;
import com.dorrarex.bean.User;
import com.dorrarex.bean.UserReusltJson;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.StubServer;

/** Plays the device and the host for the tests: SD card, network, the stub server, the main looper. */
public final class Host {

    public static StubServer server;

    public static void prepare() throws Exception {
        StubServer started = StubServer.ensureRunning();
        if (started != null) {
            server = started;
        }
        new File("/sdcard").mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        network((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        ConnectivityManager cached = ReflectionHelpers.getStaticField(NetInfoParams.class, "cwjManager");
        if (cached != null) {
            network(cached);
        }
        // statics that outlive one test's application
        ReflectionHelpers.setStaticField(ShareDataUtils.class, "instance", null);
        LogicMain.user = new User();
        LogicMain.hasLogin = false;
        LogicMain.signed = false;
        LogicMain.userFrom = "ask";
        LogicMain.askAutoShare = false;
        LogicMain.ywbdUserName = "";
        LogicMain.ywbdPassWord = "";
        LogicMain.commentCategorysRemovedStatus = new boolean[7];
    }

    private static void network(ConnectivityManager cm) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitUntil(String what, BooleanSupplier condition) {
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
        fail("timed out waiting for " + what);
    }

    /** Opens the launcher activity the way the host does and returns the screen it hands over to. */
    public static Intent launch() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil("the loading screen to hand over", loading::isFinishing);
        return next();
    }

    /** The next activity the app started, or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in as a weibo user the way a restored login leaves the app: the backend's user record. */
    public static User loginAs(String type, String externalId, String name) throws Exception {
        String url = "http://mapi.example/hslj/user/get?type=" + type + "&id=" + URLEncoder.encode(externalId, "UTF-8")
                + "&username=" + URLEncoder.encode(name, "UTF-8") + "&sex=" + URLEncoder.encode("男", "UTF-8");
        try (InputStream in = new URL(url).openStream()) {
            LogicMain.user = ((UserReusltJson) JsonParserUtil.parseStreamToObject(in, UserReusltJson.class)).getData();
        }
        LogicMain.userFrom = type;
        LogicMain.hasLogin = true;
        return LogicMain.user;
    }

    /** Reads what a URL serves, as the host's browser would. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
