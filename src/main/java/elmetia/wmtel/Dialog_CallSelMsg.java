/*
 * Call-method chooser dialog. seldialog shows a list of three call types and sends the chosen one
 * as a CMD message to WMtel_Activity_Main.main_Handler. A help button swaps the list between
 * titles only and titles with descriptions, and another button closes this dialog and opens
 * Dialog_CallTypeSet. The dialog, activity, list and adapter live in static fields shared by the
 * listeners and the two loaders, so loadtitle and loadtitlemsg may only run after seldialog has
 * set them.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Dialog_CallSelMsg {

	 /**
	  * Replaced on each seldialog call; the listeners and loaders act on the most recent dialog.
	  */
	 static Dialog dialog;
	 static Activity mActivity;
	 public static ListView listView_callsel = null;
     public static SimpleAdapter adapter = null;
     /**
      * Toggle for the help view: 0 shows titles only, 1 adds the description line. Each opening
      * starts with the titles-only list and sets it back to 0.
      */
     public static int  selmode = 0;
     
	/**
	 * Each call builds a new dialog and rebinds every static field to it; the list is filled only
	 * at the end, after all listeners are attached.
	 */
	static void seldialog(Activity sActivity) {  	
		mActivity = sActivity;
		dialog = new Dialog(sActivity,R.style.msg_dialog);  
	    dialog.setContentView(R.layout.dialog_callselmsg); 
	    dialog.show();
	    
	    listView_callsel = (ListView)dialog.findViewById(R.id.listView_callsel);
	    listView_callsel.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	          // The choice is matched by the row's displayed title against string resources, not
	          // by position, so it works in either list mode because both row layouts use
	          // callseltitle. A tap on the softcall title posts POST_SOFTCALL; a title matching
	          // none of the three only closes the dialog.
	          public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	          {
	        	   TextView  textView_calltitle = (TextView)view.findViewById(R.id.callseltitle);
	        	   String calltypestr = textView_calltitle.getText().toString();
	        	   
	        	   if(calltypestr.equals(mActivity.getResources().getString(R.string.dialog_sel_calltype_callback))){
	        		   Message tMsg = new Message();
	   				   Bundle tBundle = new Bundle();
	   				   tBundle.putString("CMD", "POST_CALLBACK");
	   				   tMsg.setData(tBundle);
	   				   WMtel_Activity_Main.main_Handler.sendMessage(tMsg);
	        	   }
	        	 
	        	   if(calltypestr.equals(mActivity.getResources().getString(R.string.dialog_sel_calltype_softcall))){
	        		   Message tMsg = new Message();
	   				   Bundle tBundle = new Bundle();
	   				   tBundle.putString("CMD", "POST_SOFTCALL");
	   				   tMsg.setData(tBundle);
	   				   WMtel_Activity_Main.main_Handler.sendMessage(tMsg);
	        	   }
	        	   
	        	   if(calltypestr.equals(mActivity.getResources().getString(R.string.dialog_sel_calltype_mobilecall))){
	        		   Message tMsg = new Message();
	   				   Bundle tBundle = new Bundle();
	   				   tBundle.putString("CMD", "POST_MOBILECALL");
	   				   tMsg.setData(tBundle);
	   				   WMtel_Activity_Main.main_Handler.sendMessage(tMsg);
	        	   }
	        	  // Dismissal follows every item tap, whether or not a message was posted.
	        	  dialog.dismiss();  
	          }	            
	     });
	    
        Button button_icohelp = (Button) dialog.findViewById(R.id.Button_icohelp);
        button_icohelp.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		// Each tap installs a new adapter rather than changing rows, so the list redraws
        		// in the other row layout.
        		if(selmode == 0){
        		  loadtitlemsg();
        		  selmode = 1;
        		}else{
        		  loadtitle();
        		  selmode = 0;
               }
			}
        });

        Button button_callclose = (Button) dialog.findViewById(R.id.Button_callclose);
        button_callclose.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
			  dialog.dismiss();
			}
        });
        
        Button button_callsettype = (Button) dialog.findViewById(R.id.Button_callsettype);
        button_callsettype.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
			  // Closes this dialog before opening the type settings, using the activity saved at
			  // open time.
			  dialog.dismiss();
			  Dialog_CallTypeSet.alertdialog(mActivity);
			}
        });
        
        loadtitle();
        selmode = 0;

	}
	
   /**
    * Builds a fresh list in the order softcall, callback, mobilecall, each map holding only
    * calltitle, and installs a new adapter; this order sets the position each type shows at.
    */
   private static void loadtitle(){  
	    ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>(); 
	    HashMap<String, Object> map1 = new HashMap<String, Object>();
	        map1.put("calltitle", mActivity.getResources().getString(R.string.dialog_sel_calltype_softcall));
	    arr.add(map1);
	    HashMap<String, Object> map2 = new HashMap<String, Object>();
	        map2.put("calltitle", mActivity.getResources().getString(R.string.dialog_sel_calltype_callback));
	    arr.add(map2);
	    HashMap<String, Object> map3 = new HashMap<String, Object>();
	         map3.put("calltitle", mActivity.getResources().getString(R.string.dialog_sel_calltype_mobilecall));
	    arr.add(map3);
	         
        adapter  = new SimpleAdapter(mActivity,arr,
        	    R.layout.listview_format_callselnomsg,
                new String[]{"calltitle"}, 
                new int[]{R.id.callseltitle});
        listView_callsel.setAdapter(adapter);
   }

   /**
    * Same three types in the same order, adding the callmsg description bound to callselmsg in the
    * two-line row layout.
    */
   private static void loadtitlemsg(){

   ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>(); 
   
   HashMap<String, Object> map1 = new HashMap<String, Object>();
   map1.put("calltitle", mActivity.getResources().getString(R.string.dialog_sel_calltype_softcall));
   map1.put("callmsg", mActivity.getResources().getString(R.string.dialog_sel_calltype_softcall_msg));
   arr.add(map1);

   HashMap<String, Object> map2 = new HashMap<String, Object>();
      map2.put("calltitle", mActivity.getResources().getString(R.string.dialog_sel_calltype_callback));
      map2.put("callmsg", mActivity.getResources().getString(R.string.dialog_sel_calltype_callback_msg));
   arr.add(map2);

   HashMap<String, Object> map3 = new HashMap<String, Object>();
   map3.put("calltitle", mActivity.getResources().getString(R.string.dialog_sel_calltype_mobilecall));
   map3.put("callmsg", mActivity.getResources().getString(R.string.dialog_sel_calltype_mobilecall_msg));
   arr.add(map3);
   
   adapter  = new SimpleAdapter(mActivity,arr,
    	    R.layout.listview_format_callsel,
            new String[]{"calltitle","callmsg"},
            new int[]{R.id.callseltitle,R.id.callselmsg});
   listView_callsel.setAdapter(adapter);
}

}
