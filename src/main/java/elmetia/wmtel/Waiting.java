/*
 * Acts on a phone-state broadcast only in the ringing state: it answers through TelecomManager
 * when curee_autoanswer is "yes" or unset, then sends END to WMtel_Activity_CallBack.mwaitHandler.
 * Idle and off-hook broadcasts return at once.
 */
package elmetia.wmtel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

/**
 * Registered by WMtel_Activity_CallBack while it waits for the server's call: when the phone rings,
 * answers it if curee_autoanswer is "yes", then ends the wait screen.
 */
public class Waiting extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the constant's side means a broadcast without the state extra just
		// returns.
		if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			return;
		}
		String curee_autoanswer = context.getSharedPreferences("zhtcast", Context.MODE_PRIVATE).getString("curee_autoanswer", "yes");
		if (curee_autoanswer.equals("yes")) {
			TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			telecom.acceptRingingCall();
		}
		// END goes out whether or not the call was answered, so the wait screen closes either way.
		Message tMsg = new Message();
		Bundle tBundle = new Bundle();
		tBundle.putString("CMD", "END");
		tMsg.setData(tBundle);
		WMtel_Activity_CallBack.mwaitHandler.sendMessage(tMsg);
	}
}
