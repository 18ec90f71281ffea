/*
 * super.onCreate must run first: it reads the config that sets launchUrl, and loadUrl then opens
 * that page.
 */
package com.ixtevan.ucbconnect;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova reads config.xml, creates the plug-ins and loads the page.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
