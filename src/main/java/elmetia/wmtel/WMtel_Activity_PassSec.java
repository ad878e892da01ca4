/*
 * Shows the passsec screen inside the parent ActivityGroup, and its title back button swaps the
 * parent's main container over to WMtel_Activity_User. The back key asks for exit confirmation and
 * does not navigate.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class WMtel_Activity_PassSec extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passsec);
		
        Button button_title_back =(Button) findViewById(R.id.Button_title_back);  
	 
        button_title_back.setOnClickListener(new View.OnClickListener() {  
			
			@Override
			public void onClick(View v) {
		    	// Uses the same swap as the menu screen: clear LinearLayout_main, remove all local
		    	// activities, then start the user activity as "locallist" and add its decor view.
		    	LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) WMtel_Activity_PassSec.this.getParent())
		          .getWindow().findViewById(R.id.LinearLayout_main);
		    	linearLayout.removeAllViews(); 
		    	Intent intent = new Intent(WMtel_Activity_PassSec.this, WMtel_Activity_User.class);
		    	 intent.addFlags(
		    	 Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	 ((ActivityGroup) WMtel_Activity_PassSec.this.getParent())
		           .getLocalActivityManager().removeAllActivities();
		    	 Window w = ((ActivityGroup) WMtel_Activity_PassSec.this.getParent()).getLocalActivityManager().startActivity("locallist", intent);
		    	 linearLayout.addView(w.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			}
        });
	}  
	
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
	    // Only a first, non-repeated back press opens the exit dialog, with title and message
	    // hard-coded here rather than taken from resources.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	
	    	 Dialog_ExitMsg.alertdialog("温馨提示", "你真的要退出中韩通吗?", WMtel_Activity_PassSec.this);
	    	
	         return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
    
    
    
}
