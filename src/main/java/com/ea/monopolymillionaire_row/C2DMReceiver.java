package com.ea.monopolymillionaire_row;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Set;

public class C2DMReceiver extends com.ea.blast.C2DMReceiver {

	static final String TAG = "C2DMReceiver";

	/**
	 * Tags the notification intent so a launch from it reports LAUNCH_TYPE_FROM_C2DM.
	 */
	@Override
	protected void GenerateNotification(Context context, int icon, String title, String body, Intent payloadIntent, int devconId) {
        payloadIntent.putExtra(C2DMConstants.LAUNCH_TYPE_TAG, 
        					   MonopolyMillionaire.LAUNCH_TYPE_FROM_C2DM);
		super.GenerateNotification(context, icon, title, body, payloadIntent, devconId);
	}
	
    /**
     * Returns the URL-decoded value of the first extra whose key starts with "renmelor-message".
     * Returns an empty string if no key matches or decoding throws. Key set order is unspecified,
     * so with several matching keys the one used is not fixed.
     */
    @Override
    protected String ExtractPayload(Intent payloadIntent)  {
        
        Log.d(TAG, "C2DMReceiver.ExtractPayload()...");
        
        String contentString = "";
        
        // Retrieve the key/value pairs
        Bundle extras = payloadIntent.getExtras();
        Set<String> keys = extras.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith("renmelor-message")) {
                String data = extras.getString(key);

                try {
                    // Data is URL encoded
                    contentString = URLDecoder.decode(data, "UTF-8");
                }
                catch (Exception e) {
                }
                // Only the first matching key is used.
                break; 
            }
        }        


        Log.d(TAG, "...C2DMReceiver.ExtractPayload()");

        return contentString;
    }
}
