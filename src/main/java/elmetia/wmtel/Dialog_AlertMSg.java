/*
 * Static helper that shows a styled dialog with the given title and message and closes it when its
 * close button is tapped.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Dialog_AlertMSg {
	
	/**
	 * A new Dialog is built on every call, so repeated calls stack separate dialogs.
	 */
	static void alertdialog(String title,String msg,Activity msgActivity) {  	
		final Dialog dialog = new Dialog(msgActivity,R.style.msg_dialog);  
	    dialog.setContentView(R.layout.dialog_alertmsg); 
	    dialog.show();
        TextView str_title =(TextView) dialog.findViewById(R.id.msg_title);
        TextView str_msg =(TextView) dialog.findViewById(R.id.msg_msg);
        str_title.setText(title);
        str_msg.setText(msg);
        
        Button button_closemsg = (Button) dialog.findViewById(R.id.Button_closeok);
        button_closemsg.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
        });

	}
}
