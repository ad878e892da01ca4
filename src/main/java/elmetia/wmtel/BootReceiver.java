/*
 * Reads curee_boot from the zhtcast preferences on each broadcast it gets and, when the value is
 * "autoboot" or the key is unset, opens AutoToBak.
 */
package elmetia.wmtel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts AutoToBak after the phone boots when curee_boot (Dialog_BootMsg) is "autoboot".
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String curee_boot = context.getSharedPreferences("zhtcast", Context.MODE_PRIVATE).getString("curee_boot", "autoboot");
		if (curee_boot.equals("autoboot")) {
			Intent intent_bak = new Intent(context, AutoToBak.class);
			// A receiver's context has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent_bak.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent_bak);
		}
	}
}
