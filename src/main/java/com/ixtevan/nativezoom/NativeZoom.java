/*
 * Turns on the WebView's pinch zoom without on-screen buttons and reports the zoom level relative
 * to the first measured scale. On KitKat and later a replacement WebViewClient recomputes
 * mCurrentScale on each scale change and pushes it to page script; older versions record the
 * starting scale once and compute the ratio when asked. The zoom action plays a short scale
 * animation and then steps the WebView in or out, and the scale action returns the stored ratio as
 * a string.
 */
package com.ixtevan.nativezoom;

import android.os.Build;
import android.util.Log;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;

public class NativeZoom extends CordovaPlugin{

	private boolean mZoomEnabled = true;
	/**
	 * -1 means not yet measured; on KitKat and later the first scale change fills it in.
	 */
	private float mInitialScale = -1;
	private float mCurrentScale = 1;
	
	@Override
	public void initialize(CordovaInterface cordova, final CordovaWebView webView){
		super.initialize(cordova,webView);

		final SystemWebView systemWebView = (SystemWebView) webView.getView();
		
		systemWebView.getSettings().setBuiltInZoomControls(true);
		systemWebView.getSettings().setDisplayZoomControls(false);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			systemWebView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) webView.getEngine()) {

				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					super.onScaleChanged(view, oldScale, newScale);
					
					if(mInitialScale == -1){
						// Ratio of view height to content height: a 1000 px view showing 2000
						// units of content gives 0.5, so a later newScale of 1.0 reports 2.0.
						mInitialScale = (float) systemWebView.getHeight() / systemWebView.getContentHeight();
					}
					
					mCurrentScale = newScale/mInitialScale;
					
					// The script calls setScale only when zoom is truthy.
					webView.loadUrl("javascript: zoom && zoom.setScale(" + mCurrentScale + ");");
				}
			});
			
			
		} else {
			Log.d("debug","initial scale: " + systemWebView.getScale());
			mInitialScale = systemWebView.getScale();
		}
		
		
		
	} 
	
	@Override
	public boolean execute(final String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

		final SystemWebView systemWebView = (SystemWebView) webView.getView(); 
		
		if (action.equals("zoom")) {
			
			if(!mZoomEnabled){
				callbackContext.success();
			} else {
				// A mode other than in or out changes nothing but still reports success.
				String mode = args.getString(0);
				
				if (mode.equals("in")){				
					
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								
								// Grows the view from half size to full about its centre over 300
								// ms.
								ScaleAnimation anim = new ScaleAnimation(.5f, 1f, .5f, 1f, systemWebView.getWidth()/2, systemWebView.getHeight()/2);
								anim.setDuration(300);
								systemWebView.startAnimation(anim);
								
								systemWebView.postOnAnimation(new Runnable() {
									public void run() {
										
										int counter = 0;
										
										// The counter is checked after each zoomIn, so at most 11
										// steps run: the loop stops when zoomIn returns false or
										// the counter reaches 10.
										while(systemWebView.zoomIn()&& counter < 10){
											counter++;
										};
										
									};
								});
								
								
							} else {
								systemWebView.scrollTo(systemWebView.getWidth() / 4, systemWebView.getHeight() / 4);
								systemWebView.zoomIn();
								systemWebView.zoomIn();
								systemWebView.zoomIn();
							}
						}
					});
					

				} else if (mode.equals("out")){
					
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

								ScaleAnimation anim = new ScaleAnimation(2f, 1f, 2f, 1f, systemWebView.getWidth()/2, systemWebView.getHeight()/2);
								anim.setDuration(300);
								systemWebView.startAnimation(anim);

								systemWebView.postOnAnimation(new Runnable() {
									public void run() {

										int counter = 0;
										
										while(systemWebView.zoomOut()&& counter < 10){
											counter++;
										};
										
									};
								});
								
							} else {
								systemWebView.scrollTo(systemWebView.getWidth() / 8, systemWebView.getHeight() / 8);
								systemWebView.zoomOut();
								systemWebView.zoomOut();
								systemWebView.zoomOut();
								systemWebView.zoomOut();
							}
						}
					});
					
				}
				
				// Success is sent once the work is posted, before the animation or zoom steps run.
				callbackContext.success();
			}
		} else if (action.equals("scale")) {
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Log.d("debug","mCurrentScale: " + mCurrentScale);
			} else {
				// Older versions derive the ratio here: a current scale of 3.0 over an initial 1.5
				// returns "2.0".
				mCurrentScale = systemWebView.getScale() / mInitialScale;
			}
			
			callbackContext.success("" + mCurrentScale);
		} else {
			return false;
		}
		
		return true;
	}
	
}
