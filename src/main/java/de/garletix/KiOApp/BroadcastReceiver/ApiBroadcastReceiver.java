/*
 * Picks the first non-null string from three intent extras, tried in a fixed order, and hands it
 * to notifyUI; the base notifyUI only logs a warning, so the message has effect only when a
 * subclass overrides it.
 */
package de.garletix.KiOApp.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ApiBroadcastReceiver extends BroadcastReceiver {
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
	    // The order sets precedence: GCM_RECEIVED_MESSAGE_DATA beats API_BROADCAST_INTENT_EXTRA,
	    // which beats API_BROADCAST_EXTRA_ERROR.
	    String message = intent.getExtras().getString("GCM_RECEIVED_MESSAGE_DATA", null);
	    if(message ==null){
	    	message = intent.getExtras().getString("API_BROADCAST_INTENT_EXTRA", null);
	    }
	    if(message ==null){
	    	message = intent.getExtras().getString("API_BROADCAST_EXTRA_ERROR", null);
	    }
	    if(message != null){
	    	notifyUI(message);
	    }else{
	    	Log.e(getClass().getName(), "UNKNOWN INTENT !");
	    }
	}

	protected void notifyUI(String message) {
		Log.w(getClass().getName(), "NO RECEIVER IN THIS ACTIVITY ?");
	}
}
