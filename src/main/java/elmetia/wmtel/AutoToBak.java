/*
 * Activity that shows its layout, then sends its whole task to the background each time it starts.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.os.Bundle;

public class AutoToBak extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.autotobak);

    }
 
	@Override
	protected void onStart() {
		super.onStart();
		moveTaskToBack(true);
	}
}
