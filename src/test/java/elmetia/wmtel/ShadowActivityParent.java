/*
 * Robolectric shadow for Activity whose getParent keeps the shadow's own answer, and only when
 * that is null reads the real activity's mParent field by reflection.
 */
package elmetia.wmtel;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: ShadowActivity.getParent() answers a field of its own, not the mParent that attach()
 * set, so an ActivityGroup's child would see no parent. This falls back to the real mParent.
 */
@Implements(Activity.class)
public class ShadowActivityParent extends ShadowActivity {

	/**
	 * Robolectric injects the Activity being shadowed, so the reflection reads that instance's
	 * field.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
