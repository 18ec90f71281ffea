/*
 * Starts the app once and checks what start-up wires together: a web view client declared inside
 * NativeZoom, built-in zoom with its on-screen controls hidden, and both plug-ins registered in
 * Cordova's plugin manager.
 */
package com.ixtevan.ucbconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtevan.nativelock.CDVNativeLockScreenOrientation;
import com.ixtevan.nativezoom.NativeZoom;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersBothPluginsAndInitializesZoom() {
        Page page = new Page();
        assertEquals(NativeZoom.class, page.webView.getWebViewClient().getClass().getEnclosingClass());
        assertTrue(page.webView.getSettings().getBuiltInZoomControls());
        assertFalse(page.webView.getSettings().getDisplayZoomControls());
        // The plug-ins are looked up by the same service names that page calls send.
        PluginManager plugins = page.webView.getCordovaWebView().getPluginManager();
        assertTrue(plugins.getPlugin("CDVNativeLockScreenOrientation") instanceof CDVNativeLockScreenOrientation);
        assertTrue(plugins.getPlugin("NativeZoom") instanceof NativeZoom);
    }
}
