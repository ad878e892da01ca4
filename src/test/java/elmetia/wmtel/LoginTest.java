package elmetia.wmtel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenLoginForm() throws Exception {
		WMtel_Activity_Login login = Robolectric.buildActivity(WMtel_Activity_Login.class).setup().get();
		assertEquals(View.VISIBLE, login.relativeLayout_infoload.getVisibility());
		assertEquals(View.GONE, login.LinearLayout_login.getVisibility());
		waitFor(() -> login.LinearLayout_login.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, login.relativeLayout_infoload.getVisibility());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
