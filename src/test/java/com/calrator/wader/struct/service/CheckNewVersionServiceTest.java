/*
 * Runs the version-check service under Robolectric against the stub host, with the installed
 * version name varied. When the installed name is older, the test accepts the first dialog and
 * waits for the install dialog. It checks that the progress dialog and the file on the SD card
 * both reached the full size served at the apk URL. Accepting the install must then delete the
 * file without starting any activity. An equal version must show no dialog and write no file.
 */
package com.calrator.wader.struct.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrarex.Host;
import com.dorrarex.ui.homepage.HomePageActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the version check, the apk download and the install dialog. */
@RunWith(RobolectricTestRunner.class)
public class CheckNewVersionServiceTest {

    /**
     * The path the service is expected to download the apk to. setUp deletes it so a file left by
     * an earlier test can't satisfy the checks.
     */
    private final File apk = new File("/sdcard/DorraRexLunJian.apk");

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        apk.delete();
        // A home screen is built before each check, so the service runs with the app's main screen
        // already set up.
        Robolectric.buildActivity(HomePageActivity.class).setup();
    }

    private static void checkVersion() {
        // Starts the service by its action with flags 0 and start id 1, as the system would
        // deliver a start command.
        Robolectric.buildService(CheckNewVersionService.class,
                new Intent("com.calrator.service.CHECK_VERSION_SERVICE")).create().startCommand(0, 1);
    }

    private static AlertDialog dialogTitled(String title) {
        // Runs the main looper until the newest alert dialog carries this exact title, and fails
        // after 20 s.
        Host.waitUntil(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressButAForeignSignatureIsNotInstalled() throws Exception {
        // the newest is 1.10: newer by its number, though "1.9" sorts after it as text
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dorrarex").versionName = "1.9";
        checkVersion();
        dialogTitled("程序更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog install = dialogTitled("安装程序");
        // The progress dialog is looked up among every shown dialog, because it isn't the latest
        // alert dialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        // The size fetched directly from the same URL is the reference. Progress max, progress and
        // file length all equal it only after a complete download.
        int size = Host.fetchBytes("http://api.example/apk/hslj.apk").length;
        assertEquals(size, progress.getMax());
        assertEquals(size, progress.getProgress());
        assertEquals(size, apk.length());

        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the foreign apk to be deleted", () -> !apk.exists());
        // No activity may be started for an apk whose signature differs from the app's.
        assertNull(Host.next());
    }

    @Test
    public void theSameVersionShowsNothing() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dorrarex").versionName = "1.10";
        checkVersion();
        // Idles 1.5 s so the service has time to act before the absence of a dialog and a file is
        // checked.
        Host.idleFor(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(apk.exists());
    }
}
