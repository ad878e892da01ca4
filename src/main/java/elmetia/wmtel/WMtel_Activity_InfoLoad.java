/*
 * Shows the infoload layout and nothing more; it has no handlers, state or navigation of its own.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.os.Bundle;

public class WMtel_Activity_InfoLoad extends Activity {
    
    
    /** 当活动第一次被创建的时候会调用此方法。 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoload);
        
    }
    
    
	

}
