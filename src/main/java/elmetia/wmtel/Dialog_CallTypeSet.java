/*
 * Settings dialog for a call type and a yes/no answer setting. alertdialog reads curee_calltype
 * and curee_autoanswer from the private preferences file "zhtcast", checks the matching radio
 * buttons, and on confirm writes the checked choices back; cancel dismisses without saving. The
 * radio buttons are kept in static fields, replaced on each call, which the confirm listener
 * reads.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

public class Dialog_CallTypeSet{
	 /**
	  * Null until the first alertdialog call; afterwards they hold the last opened dialog's
	  * buttons.
	  */
	 static RadioButton radioButton_calltype_softcall = null ;
	 static RadioButton radioButton_calltype_callback = null;
	 static RadioButton radioButton_calltype_mobile = null ;
	 static RadioButton radioButton_calltype_mconsel= null ;
	 static RadioButton radioButton_calltype_autosel= null ;
	 static RadioButton radioButton_callback_autoanswer= null ;
	 static RadioButton radioButton_callback_mcoanswers= null ;
	 
	static void alertdialog(final Activity msgActivity) {  	
		final Dialog dialog = new Dialog(msgActivity,R.style.msg_dialog);  
	    dialog.setContentView(R.layout.dialog_calltypesetmsg); 
	    dialog.show();
        radioButton_calltype_softcall =(RadioButton) dialog.findViewById(R.id.radioButton_calltype_softcall);
        radioButton_calltype_callback =(RadioButton) dialog.findViewById(R.id.radioButton_calltype_callback);
        radioButton_calltype_mobile=(RadioButton) dialog.findViewById(R.id.radioButton_calltype_mobile);
        radioButton_calltype_mconsel=(RadioButton) dialog.findViewById(R.id.radioButton_calltype_mconsel);
        radioButton_calltype_autosel=(RadioButton) dialog.findViewById(R.id.radioButton_calltype_autosel);
        radioButton_callback_autoanswer=(RadioButton) dialog.findViewById(R.id.radioButton_callback_autoanswer);
        radioButton_callback_mcoanswers=(RadioButton) dialog.findViewById(R.id.radioButton_callback_mcoanswers);

	    SharedPreferences sharedPreferences = msgActivity.getSharedPreferences("zhtcast",Activity.MODE_PRIVATE); 
	    String curee_calltype;
	    String curee_autoanswer;
	    // Missing keys default to mconsel and yes; an unknown stored value checks nothing in its
	    // group.
	    curee_calltype = sharedPreferences.getString("curee_calltype", "mconsel");
	    curee_autoanswer = sharedPreferences.getString("curee_autoanswer", "yes");
	    if(curee_calltype.equals("mconsel")){
	    	radioButton_calltype_mconsel.setChecked(true);
	    }
	    if(curee_calltype.equals("softcall")){
	    	radioButton_calltype_softcall.setChecked(true);
	    }
	    if(curee_calltype.equals("callback")){
	    	radioButton_calltype_callback.setChecked(true);
	    }
	    if(curee_calltype.equals("mobile")){
	    	radioButton_calltype_mobile.setChecked(true);
	    }
	    if(curee_calltype.equals("autosel")){
	    	radioButton_calltype_autosel.setChecked(true);
	    }
	    if(curee_autoanswer.equals("yes")){
	    	radioButton_callback_autoanswer.setChecked(true);
	    }
	    if(curee_autoanswer.equals("no")){
	    	radioButton_callback_mcoanswers.setChecked(true);
	    }

	    Button button_yes = (Button) dialog.findViewById(R.id.Button_yes);
        button_yes.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		// With these defaults, a group with nothing checked is saved as mconsel or yes.
        		// The checks run in the order softcall, callback, mobile, autosel, mconsel and the
        		// last checked one wins; for example, with only callback checked, setcalltypestr
        		// becomes callback and no later test changes it.
        		String setcalltypestr ="mconsel";
        		String setanswerstr = "yes";
        		
        		if(radioButton_calltype_softcall.isChecked()){
        			setcalltypestr ="softcall";
        		}
        		if(radioButton_calltype_callback.isChecked()){
        			setcalltypestr ="callback";
        		}
        		if(radioButton_calltype_mobile.isChecked()){
        			setcalltypestr ="mobile";
        		}
        		if(radioButton_calltype_autosel.isChecked()){
        			setcalltypestr ="autosel";
        		}
        		if(radioButton_calltype_mconsel.isChecked()){
        			setcalltypestr ="mconsel";
        		}
        		if(radioButton_callback_autoanswer.isChecked()){
        			setanswerstr ="yes";
        		}
        		if(radioButton_callback_mcoanswers.isChecked()){
        			setanswerstr ="no";
        		}
        		// Both values go through one commit, so the two keys are saved together before the
        		// dialog closes.
        		SharedPreferences sharedPreferencese = msgActivity.getSharedPreferences("zhtcast",Activity.MODE_PRIVATE); 
				SharedPreferences.Editor editor = sharedPreferencese.edit();
				editor.putString("curee_calltype",setcalltypestr);
				editor.putString("curee_autoanswer",setanswerstr);
				editor.commit();
				dialog.dismiss();
			}
        });
        

        // Cancel leaves the stored settings untouched; the radio fields still point at this
        // dialog's buttons.
        Button button_no = (Button) dialog.findViewById(R.id.Button_no);
        button_no.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		 dialog.dismiss();
			}
        });
	}
	
	
}
