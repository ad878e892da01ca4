/*
 * Robolectric shadow for SmsManager that keeps ShadowSmsManager's behaviour and changes only how
 * the sending subscription is found.
 */
package elmetia.wmtel;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Host fix: Robolectric 4.18.1 has no SMS service, so SmsManager.divideMessage fails when it asks
 * that service which subscription sends; this answers the default one. Android's own code still
 * divides the text.
 */
@Implements(SmsManager.class)
public class ShadowSmsSubscription extends ShadowSmsManager {

	/**
	 * Answers the static default SMS subscription id and does not ask any service.
	 */
	@Implementation
	protected int getSubscriptionId() {
		return SubscriptionManager.getDefaultSmsSubscriptionId();
	}
}
