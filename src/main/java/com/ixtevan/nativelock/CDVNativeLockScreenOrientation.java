/*
 * Exposes three Cordova actions through execute: toggling the keep-screen-on window flag, locking
 * the activity's requested orientation, and a gallery refresh that moves a project folder aside,
 * broadcasts a media scan, then moves it back. Window and dialog work is posted to the UI thread,
 * and every branch but the delayed rename reports success before returning. Unhandled actions, and
 * a refresh without arguments, return false.
 */
package com.ixtevan.nativelock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CDVNativeLockScreenOrientation extends CordovaPlugin{
	
	/**
	* Executes the request.
	*/
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		
		// Stays true for every recognised action, even when an error was reported; false tells
		// Cordova the call was not handled.
		boolean result = true;
		
		final Activity activity = cordova.getActivity();
		
		if (action.equals("preventSleep")) {
			boolean status = false;
			// With no argument status stays false, so a bare call clears the flag.
			if (args.length() > 0){
				status = args.getBoolean(0);
            }
			if(status){
				Log.d("preventSleep", "Keeping screen on");
				// Window flags are changed inside a runnable on the UI thread; the success below
				// is sent before that runnable runs.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
				
			} else {
				Log.d("preventSleep", "Keeping screen off");
				activity.runOnUiThread(new Runnable() {
					public void run() {	
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						
					}
				});
			}
			callbackContext.success();

		} else if (action.equals("lockScreenTo")) {
			if (args.length() == 0) {
				callbackContext.error("Missing lock screen parameter");
			} else {		
				
				String lockTo = args.getString(0);
				
			
	        	// Any other value, such as "auto", returns the activity to full-sensor rotation in
	        	// any direction.
	        	if(lockTo.equals("portrait")){
	        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	        	} else if(lockTo.equals("landscape")){
	        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        	} else {
	        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	        	}
	        	
				callbackContext.success();
	        	
			}
		} else if (action.equals("refreshGallery")){
			
			if (args.length() == 0) {
				callbackContext.error("Missing refresh gallery parameter");
				result = false;
			} else {		
				
				String projectName = (String) args.get(0);
	
				// Both paths sit in the app's external files folder; a project "photos" is moved
				// aside to "photos_tmp".
				final File oldFolder = new File(activity.getExternalFilesDir(null), projectName);
				final File newFolder = new File(activity.getExternalFilesDir(null), projectName + "_tmp");
				
				boolean reboot = true;
				
				if(args.length() > 1){
					
					// Only the string "true" clears reboot; a JSON boolean true is a Boolean,
					// which never equals a String, so it leaves reboot set.
					if(args.get(1).equals("true")){
						reboot = false;
					} else {
						reboot = true;
					}
					
					
				}
					
				// The folder is renamed aside, a media-scan broadcast is sent, and a background
				// thread renames it back after 5 s.
				if (oldFolder.isDirectory() && reboot) {
					oldFolder.renameTo(newFolder); // Rename using the variable we set
					activity.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.parse("file://" + Environment
									.getExternalStorageDirectory())));
					
					
					// The dialog is shown on the UI thread and cannot be cancelled, so the UI stays
					// blocked until the thread dismisses it.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							final ProgressDialog dialog = ProgressDialog.show(activity, "Por favor, aguarde", "Otimizando imagens...", true);
							dialog.setCancelable(false);
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(5000);
									} catch (Exception e) {
									}
									newFolder.renameTo(oldFolder); // Rename using the variable we set
									dialog.dismiss();
									// Success reaches the caller only after the 5 s wait and the
									// rename back, so this callback is delayed.
									callbackContext.success();
								}
							}).start();
						}
					});
					

				} else if(newFolder.isDirectory() && !oldFolder.exists()){
					
					// Restores a folder still left under its _tmp name, and runs only when the
					// original name is free.
					newFolder.renameTo(oldFolder); // Rename using the variable we set
					
					callbackContext.success();
					
				} else {
					// Nothing to rename: the folder is already in place, or there is none.
					callbackContext.success();
				}
						
		        	
	        	}
			
		} else {
			  result = false;
	      }

		return result;
	}
	

	
}
