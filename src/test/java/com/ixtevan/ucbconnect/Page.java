/*
 * Fields initialise in order: the activity is built and resumed, its web view is found, and then
 * an init prompt fetches the bridge secret that every later call must carry. exec and bridgeExec
 * share one counter, so callback ids run cb1, cb2 and on across both kinds of call.
 */
package com.ixtevan.ucbconnect;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;

import java.util.concurrent.FutureTask;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;

/**
 * The started app, called as its page calls it: cordova.exec's prompts through the web view's
 * chrome client, or its calls through Cordova's JavaScript interface, with the results read as the
 * page gets them: the call's answer, or the JavaScript that Cordova sends later.
 */
public class Page {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final SystemWebView webView = activity.findViewById(100);
    /**
     * This field uses webView, so it must stay below that field; the init prompt answers with the
     * secret as text.
     */
    private final String secret = prompt("", "gap_init:3");
    private int calls;

    private String prompt(String message, String defaultValue) {
        JsPromptResult result = new JsPromptResult(r -> {});
        webView.getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, defaultValue, result);
        return result.getStringResult();
    }

    /** Sends one call; answers the results that it gives the page at once, in Cordova's encoding. */
    public String exec(String service, String action, String args) {
        // Service and action go into the JSON unescaped, so they must hold no quotes, and args
        // travels as the prompt message.
        return prompt(args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"cb" + ++calls + "\"]");
    }

    /** Sends one call as a device's page does: through Cordova's JavaScript interface, on a thread of its own. */
    public String bridgeExec(String service, String action, String args) throws Exception {
        ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // The secret is parsed as an int here, so anything other than decimal digits throws
        // NumberFormatException.
        FutureTask<String> call = new FutureTask<>(() -> bridge.exec(Integer.parseInt(secret), service, action, "cb" + ++calls, args));
        new Thread(call).start();
        // Blocks until exec returns on the other thread, and an exception thrown there comes back
        // wrapped in ExecutionException.
        return call.get();
    }

    /** The last result that reached the page. */
    public String result() {
        // Null until the page has been sent any JavaScript.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
