/*
 * Starts FairytailService whenever this receiver gets a broadcast, without checking the intent's
 * action.
 */
package com.game.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver{
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 Intent mBootIntent = new Intent(context, FairytailService.class);
		 context.startService(mBootIntent);
	 }
}
