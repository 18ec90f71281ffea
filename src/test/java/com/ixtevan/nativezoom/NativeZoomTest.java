/*
 * Checks the zoom plug-in against a WebView to which the Device shadow gives a size, a fixed
 * content height and zoom steps it counts. One test feeds layout sizes and scale changes to the
 * web view client and reads the JavaScript loaded into the page. The other test sends zoom calls
 * and counts the steps the plug-in takes once its animation has run.
 */
package com.ixtevan.nativezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;

import com.ixtevan.ucbconnect.Page;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeZoomTest.Device.class)
public class NativeZoomTest {
    /** The device's part that Robolectric's WebView lacks: a size, a page 2000 px high, and zoom steps that always move. */
    @Implements(WebView.class)
    public static class Device extends ShadowWebView {
        /**
         * Number of times the plug-in has called zoomIn and zoomOut on this web view.
         */
        int zoomIns, zoomOuts;

        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Runs View's own setFrame, so layout calls give the web view the width and height
            // that the test sets.
            return reflector(Frame.class, realView).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected int getContentHeight() { return 2000; }

        /**
         * Counts the step and answers true while the count stays positive, so every step seems to
         * succeed.
         */
        @Implementation
        protected boolean zoomIn() { return ++zoomIns > 0; }

        @Implementation
        protected boolean zoomOut() { return ++zoomOuts > 0; }
    }

    private final Page page = new Page();

    @Test
    public void scaleChangesArePushedRelativeToTheFirstMeasuredScale() {
        page.webView.layout(0, 0, 500, 1000);
        page.webView.getWebViewClient().onScaleChanged(page.webView, 1f, 1f);
        assertEquals("javascript: zoom && zoom.setScale(2.0);", shadowOf(page.webView).getLastLoadedUrl());
        page.webView.layout(0, 0, 500, 500);
        // The height halves to 500, yet the value pushed is 3.0: 1.5 times the first 2.0, as the
        // new scale 1.5 is to the first scale 1.
        page.webView.getWebViewClient().onScaleChanged(page.webView, 1f, 1.5f);
        assertEquals("javascript: zoom && zoom.setScale(3.0);", shadowOf(page.webView).getLastLoadedUrl());
        // The scale action answers the last value pushed, and 12 is the length of 'S01 cb1 s3.0'.
        assertEquals("12 S01 cb1 s3.0", page.exec("NativeZoom", "scale", "[]"));
    }

    @Test
    public void zoomAnimatesAndStepsTheWebView() {
        Device device = Shadow.extract(page.webView);
        assertEquals("11 S01 cb1 sOK", page.exec("NativeZoom", "zoom", "[\"in\"]"));
        assertTrue(page.webView.getAnimation() instanceof ScaleAnimation);
        // One second of main-thread time lets the animation finish and the steps run, and one zoom
        // in gives eleven zoomIn calls.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(11, device.zoomIns);
        assertEquals("11 S01 cb2 sOK", page.exec("NativeZoom", "zoom", "[\"out\"]"));
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(11, device.zoomOuts);
    }

    @Test
    public void unknownActionIsReportedInvalid() {
        assertEquals("23 F07 cb1 sInvalid action", page.exec("NativeZoom", "pan", "[]"));
    }
}
