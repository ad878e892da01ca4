/*
 * Shows a dialog with two radio choices, a boot mode and a login mode, preselected from the
 * private preferences file "zhtcast" and written back when the confirm button is tapped.
 * alertdialog stores the radio buttons in static fields so the confirm listener can read them, and
 * each call replaces them with the new dialog's buttons. The cancel button only dismisses.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class Dialog_BootMsg extends Activity{
	    /**
	     * Set by alertdialog on each opening and null before the first one.
	     */
	    static RadioButton radioButton_bootset_autoboot = null ;
	    static RadioButton radioButton_bootset_mconboot = null;
	    static RadioButton radioButton_bootset_autologin = null ;
	    static RadioButton radioButton_bootset_mconlogin = null;
	    
	static void alertdialog(final Activity msgActivity) {  	
		final Dialog dialog = new Dialog(msgActivity,R.style.msg_dialog);  
	    dialog.setContentView(R.layout.dialog_boottmsg); 
	    dialog.show();
	              
        radioButton_bootset_autoboot =(RadioButton) dialog.findViewById(R.id.radioButton_bootset_autoboot);
        radioButton_bootset_mconboot =(RadioButton) dialog.findViewById(R.id.radioButton_bootset_mconboot);
        radioButton_bootset_autologin=(RadioButton) dialog.findViewById(R.id.radioButton_bootset_autologin);
        radioButton_bootset_mconlogin =(RadioButton) dialog.findViewById(R.id.radioButton_bootset_mconlogin);
        
        SharedPreferences sharedPreferences = msgActivity.getSharedPreferences("zhtcast",Activity.MODE_PRIVATE); 
	    String curee_boot;
	    String curee_login;
	    // Missing keys fall back to autoboot and autologin; a stored value that matches none of
	    // the checks leaves that group with no radio checked.
	    curee_boot = sharedPreferences.getString("curee_boot", "autoboot");
	    curee_login = sharedPreferences.getString("curee_login", "autologin");
	    
	    if(curee_boot.equals("autoboot")){
	    	radioButton_bootset_autoboot.setChecked(true);
	    }
	    if(curee_boot.equals("mconboot")){
	    	radioButton_bootset_mconboot.setChecked(true);
	    }
	    if(curee_login.equals("autologin")){
	    	radioButton_bootset_autologin.setChecked(true);
	    }
	    if(curee_login.equals("mconlogin")){
	    	radioButton_bootset_mconlogin.setChecked(true);
	    }
        
        
        Button button_yes = (Button) dialog.findViewById(R.id.Button_yes);
        button_yes.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		    // Starts from the defaults, so a group with nothing checked is saved as
        		    // autoboot or autologin; a later matching check overrides an earlier one.
        		    String curee_boot = "autoboot";
        		    String curee_login = "autologin";
        		    
        		    if(radioButton_bootset_autoboot.isChecked()){
        		    	curee_boot = "autoboot";
        		    }
        		    if(radioButton_bootset_mconboot.isChecked()){
        		    	curee_boot = "mconboot";
        		    }
        		    if(radioButton_bootset_autologin.isChecked()){
        		    	curee_login = "autologin";
        		    }
        		    if(radioButton_bootset_mconlogin.isChecked()){
        		    	curee_login = "mconlogin";
        		    }
        		    
        		     // Both keys are written through one editor, and commit writes synchronously
        		     // before the dialog closes, so a reader afterwards sees the new values.
        		     SharedPreferences sharedPreferencese = msgActivity.getSharedPreferences("zhtcast",Activity.MODE_PRIVATE); 
					 SharedPreferences.Editor editor = sharedPreferencese.edit();
					 editor.putString("curee_boot",curee_boot);
					 editor.putString("curee_login",curee_login);
					 editor.commit();
				dialog.dismiss();
			}
        });
        

        Button button_no = (Button) dialog.findViewById(R.id.Button_no);
        button_no.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		 dialog.dismiss();
			}
        });
	}
	
	
	
}
