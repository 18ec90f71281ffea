/*
 * Drives the lock-screen plug-in the way the page calls it, and checks each answer along with what
 * the call changes: the window's keep-screen-on flag, the requested orientation, or a gallery
 * folder under external files. Answers use Cordova's encoding: a length, then S or F with a
 * keep-callback digit and a status, then the callback id and an s-prefixed message. Callback ids
 * count every call in a test, including calls whose answer is ignored.
 */
package com.ixtevan.nativelock;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Dialog;
import android.content.Intent;

import com.ixtevan.ucbconnect.Page;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CDVNativeLockScreenOrientationTest {
    private final Page page = new Page();

    private String exec(String action, String args) {
        return page.exec("CDVNativeLockScreenOrientation", action, args);
    }

    private boolean keepsScreenOn() {
        return (page.activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void preventSleepSetsAndClearsTheKeepScreenOnFlag() {
        // The leading 11 is the length of 'S01 cb1 sOK': success, no kept callback, status 1.
        assertEquals("11 S01 cb1 sOK", exec("preventSleep", "[true]"));
        assertTrue(keepsScreenOn());
        assertEquals("11 S01 cb2 sOK", exec("preventSleep", "[false]"));
        assertFalse(keepsScreenOn());
        exec("preventSleep", "[true]");
        // This fourth call passes no argument and still answers OK, and the flag set by the third
        // call is clear afterwards.
        assertEquals("11 S01 cb4 sOK", exec("preventSleep", "[]"));
        assertFalse(keepsScreenOn());
    }

    @Test
    public void lockScreenToLocksOrReleasesAndNeedsItsParameter() {
        assertEquals("11 S01 cb1 sOK", exec("lockScreenTo", "[\"portrait\"]"));
        assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, page.activity.getRequestedOrientation());
        exec("lockScreenTo", "[\"landscape\"]");
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.activity.getRequestedOrientation());
        exec("lockScreenTo", "[\"any\"]");
        assertEquals(SCREEN_ORIENTATION_FULL_SENSOR, page.activity.getRequestedOrientation());
        // A missing argument fails with status 9, and 38 is the length of 'F09 cb4 sMissing lock
        // screen parameter'.
        assertEquals("38 F09 cb4 sMissing lock screen parameter", exec("lockScreenTo", "[]"));
    }

    @Test
    public void refreshGalleryRenamesTheFolderAsideUntilTheBroadcastHadTime() throws Exception {
        File folder = new File(page.activity.getExternalFilesDir(null), "name");
        File aside = new File(folder.getPath() + "_tmp");
        File photo = new File(folder, "photo.jpg");
        assertTrue(folder.mkdirs() && photo.createNewFile());

        // Through the JavaScript interface the call answers null at once, and its result reaches
        // the page later as evaluated JavaScript.
        assertEquals(null, page.bridgeExec("CDVNativeLockScreenOrientation", "refreshGallery", "[\"name\"]"));
        // While the scan broadcast is out, the folder sits renamed with a _tmp suffix and nothing
        // is left at the original path.
        assertTrue(aside.isDirectory() && !folder.exists());
        Intent broadcast = shadowOf(page.activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcast.getAction());
        shadowMainLooper().idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Polls up to 100 times at 100 ms, about ten seconds, and idles the main looper each time
        // so that work the plug-in posted can run.
        for (int i = 0; i < 100 && page.result() == null; i++) {
            Thread.sleep(100);
            shadowMainLooper().idle();
        }
        // By the time cb1 succeeds with message OK, the folder is back under its name and the
        // dialog is closed.
        assertEquals("cordova.callbackFromNative('cb1',true,1,[\"OK\"],false);", page.result());
        assertTrue(photo.exists());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refreshGalleryRestoresALeftoverFolderAnswersForNoneAndNeedsItsParameter() {
        File folder = new File(page.activity.getExternalFilesDir(null), "name");
        assertTrue(new File(folder.getPath() + "_tmp").mkdirs());
        // Before this call only the _tmp folder exists; the two-argument form answers at once and
        // brings the folder back under its name.
        assertEquals("11 S01 cb1 sOK", exec("refreshGallery", "[\"name\",\"true\"]"));
        assertTrue(folder.isDirectory());
        assertEquals("11 S01 cb2 sOK", exec("refreshGallery", "[\"none\"]"));
        assertEquals("42 F09 cb3 sMissing refresh gallery parameter", exec("refreshGallery", "[]"));
    }

    @Test
    public void unknownActionIsReportedInvalid() {
        assertEquals("23 F07 cb1 sInvalid action", exec("rotate", "[]"));
    }
}
