/*
 * Builds the "more" menu screen, which runs inside a parent ActivityGroup, and routes each tapped
 * row to a dialog, a background update check, or a different activity swapped into the parent's
 * main container. setListData fills the row maps, and onCreate binds them to the list through a
 * SimpleAdapter. The click listener decides what to do by comparing the tapped row's text with the
 * same strings used to build the rows. The update check shows a wait dialog, posts in the
 * background with AsyncHttpPostIsUpdate, then parses the XML reply on the UI thread and shows the
 * result.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WMtel_Activity_More extends Activity {
	
	/**
	 * Must be found in onCreate before the adapter and click listener are attached to it.
	 */
	private CornerListView cornerListView = null;
	
	/**
	 * Each row is a map holding an "image" drawable id and a "text" label; the adapter reads these
	 * by key.
	 */
	private ArrayList<HashMap<String, Object>> listData = null;
	
	private SimpleAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		cornerListView = (CornerListView)findViewById(R.id.list_more);
		
		// Has to run before the adapter is built, because the adapter is given this listData
		// reference.
		setListData();
		
		// Binds "text" to item_text and "image" to item_image; any other key in a row map is
		// ignored.
		adapter = new SimpleAdapter(
				getApplicationContext(),
				listData,
				R.layout.listview_format_more,
				new String[]{"text", "image"},
				new int[]{R.id.item_text, R.id.item_image});
		
		cornerListView.setAdapter(adapter);
		
		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Rows are matched by their displayed label, not by position, so reordering
				// setListData keeps every action working, but each label must equal the string
				// compared below.
				TextView textView_item_text = (TextView) view.findViewById(R.id.item_text);
				
				String sel_text = textView_item_text.getText().toString();
				
				if(sel_text.equals(getResources().getString(R.string.more_info_callcdr))) {
					
			    	// Every navigation branch follows these steps: clear the parent's
			    	// LinearLayout_main, drop all local activities, start the target under the id
			    	// "locallist", then add its decor view so it fills the container. Removing the
			    	// old activities first means the container only hosts the newly started one.
			    	LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) WMtel_Activity_More.this.getParent())
			          .getWindow().findViewById(R.id.LinearLayout_main);
			    	linearLayout.removeAllViews(); 
			    	
			    	Intent intent = new Intent(WMtel_Activity_More.this, WMtel_Activity_SeviceCdr.class);
			    	 intent.addFlags(
			    	 Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	 
			    	 ((ActivityGroup) WMtel_Activity_More.this.getParent())
			           .getLocalActivityManager().removeAllActivities();
			    	 
			    	 Window w = ((ActivityGroup) WMtel_Activity_More.this.getParent()).getLocalActivityManager().startActivity("locallist", intent);
			    	 linearLayout.addView(w.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			    	 
				}
				
				if(sel_text.equals(getResources().getString(R.string.more_info_prifix))) {
					
					// The dialog helpers receive this activity as their context, so each dialog
					// opens over this screen.
					Dialog_WPrefix.alertdialog(WMtel_Activity_More.this);
					
				}
				
				if(sel_text.equals(getResources().getString(R.string.more_info_acctset))) {
					
					Dialog_EditAcct.alertdialog(WMtel_Activity_More.this);
					
				}
				
				if(sel_text.equals(getResources().getString(R.string.more_info_calltype))) { 
					
					Dialog_CallTypeSet.alertdialog(WMtel_Activity_More.this);
					
				}
				
				if(sel_text.equals(getResources().getString(R.string.more_info_bootset))) {
					
					Dialog_BootMsg.alertdialog(WMtel_Activity_More.this);
					
				}

				if(sel_text.equals(getResources().getString(R.string.more_info_checkupdate))) {
					
					// The wait dialog stays up until onPostExecute closes it, whether the request
					// succeeds or fails.
					Dialog_WaitMsg.waitdialog(
			    			 getResources().getString(R.string.dialog_titie_default), 
			    			 getResources().getString(R.string.dialog_check_update),
			    			 WMtel_Activity_More.this
			    	 );
					 // The argument 1 is never read by doInBackground.
					 new AsyncHttpPostIsUpdate().execute(1);
				}  
				
				// Matched against a literal rather than a resource, so it must stay identical to
				// the label put in setListData.
				if(sel_text.equals("推荐亲友")) {
					
			    	LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) WMtel_Activity_More.this.getParent())
			          .getWindow().findViewById(R.id.LinearLayout_main);
			    	linearLayout.removeAllViews(); 
			    	
			    	Intent intent = new Intent(WMtel_Activity_More.this, WMtel_Activity_Sms.class);
			    	 intent.addFlags(
			    	 Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	 
			    	 ((ActivityGroup) WMtel_Activity_More.this.getParent())
			           .getLocalActivityManager().removeAllActivities();
			    	 
			    	 Window w = ((ActivityGroup) WMtel_Activity_More.this.getParent()).getLocalActivityManager().startActivity("locallist", intent);
			    	 linearLayout.addView(w.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				    
				  
				}

				if(sel_text.equals(getResources().getString(R.string.more_info_about))) {
					
			    	LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) WMtel_Activity_More.this.getParent())
			          .getWindow().findViewById(R.id.LinearLayout_main);
			    	linearLayout.removeAllViews(); 
			    	
			    	Intent intent = new Intent(WMtel_Activity_More.this, WMtel_Activity_Aubot.class);
			    	 intent.addFlags(
			    	 Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	 
			    	 ((ActivityGroup) WMtel_Activity_More.this.getParent())
			           .getLocalActivityManager().removeAllActivities();
			    	 
			    	 Window w = ((ActivityGroup) WMtel_Activity_More.this.getParent()).getLocalActivityManager().startActivity("locallist", intent);
			    	 linearLayout.addView(w.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				    
				  
				}

				if(sel_text.equals(getResources().getString(R.string.more_info_gonggao))) {
					
			    	LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) WMtel_Activity_More.this.getParent())
			          .getWindow().findViewById(R.id.LinearLayout_main);
			    	linearLayout.removeAllViews(); 
			    	
			    	Intent intent = new Intent(WMtel_Activity_More.this, WMtel_Activity_Announ.class);
			    	 intent.addFlags(
			    	 Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	 
			    	 ((ActivityGroup) WMtel_Activity_More.this.getParent())
			           .getLocalActivityManager().removeAllActivities();
			    	 
			    	 Window w = ((ActivityGroup) WMtel_Activity_More.this.getParent()).getLocalActivityManager().startActivity("locallist", intent);
			    	 linearLayout.addView(w.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				    
				  
				}
				
			}
	        
	    });
		
	}
	
    /**
     * Only the first press of back, with repeat count 0, opens the exit dialog and is consumed;
     * held-key repeats and other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	
	    	 Dialog_ExitMsg.alertdialog(
	    			 getResources().getString(R.string.dialog_titie_default), 
	    			 getResources().getString(R.string.dialog_titie_exitinfo),
	    			 WMtel_Activity_More.this
	    	 );
	    	 
	         return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}

    
    /**
     * Builds nine rows in display order, with a new map for each row so rows never share entries.
     */
    private void setListData() {
		
		listData = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_user);
		map.put("text", getResources().getString(R.string.more_info_acctset));
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_announ);
		map.put("text", getResources().getString(R.string.more_info_gonggao));
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_callset);
		map.put("text", getResources().getString(R.string.more_info_calltype));
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_preset);
		map.put("text", getResources().getString(R.string.more_info_prifix));
		listData.add(map);
		
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_callcdr);
		map.put("text", getResources().getString(R.string.more_info_callcdr));
		listData.add(map);


		// The extra "msg" key is not part of the adapter's from-list, so it never appears on
		// screen.
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_agent);
		map.put("text", "推荐亲友");
		map.put("msg", "推荐此软件给亲友..");
		listData.add(map);
		
		 
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_bootset);
		map.put("text", getResources().getString(R.string.more_info_bootset));
		listData.add(map);

		map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_isupdate);
		map.put("text", getResources().getString(R.string.more_info_checkupdate));
		listData.add(map);
		map = new HashMap<String, Object>();
		map.put("image", R.drawable.ico_listview_about);
		map.put("text", getResources().getString(R.string.more_info_about));
		listData.add(map);
	}
    
    /**
     * doInBackground stores the reply in request_http_results and returns null. onPostExecute then
     * reads the field on the UI thread and ignores its own result argument.
     */
    class AsyncHttpPostIsUpdate extends AsyncTask<Integer, Integer, String>  { 
       
        String request_http_results;

		@Override  
        protected String doInBackground(Integer... params) {
			
           // Sends a fixed form body with the action and version fields; nothing from the activity
           // changes the request.
           request_http_results = HttpRequest.HttpPost(
        		   "http://sj.voip-service.example/interface5/d_android_interface.php",
        		   "action=isupdate&version=1.0"
        );
       
   	       return null;
        }
		

		@Override
		protected void onPostExecute(final String result) {
			
			Dialog_WaitMsg.waitdialog_close();
			
			// The string "404" is the value this code treats as a failed request, which gets the
			// generic post-error dialog.
			if(request_http_results.equals("404")) {
				
				Dialog_AlertMSg.alertdialog(
						getResources().getString(R.string.dialog_titie_default),
						getResources().getString(R.string.dialog_titie_posterror),
						WMtel_Activity_More.this
				);
	
				
			} else {
					
				try {
						   
					  InputStream tInputStringStream = DOMPersonService.String2InputStream(request_http_results);
					  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					  // Entity references in the reply are left unexpanded while it is parsed.
					  factory.setExpandEntityReferences(false);
			          DocumentBuilder builder = factory.newDocumentBuilder();
			          Document document = builder.parse(tInputStringStream);
			          
			          // The "stats" element picks the branch: "noupdate" shows a message, and
			          // other values show nothing.
			          String xml_stats = DOMPersonService.readXml(document, "stats");
			          
			          if(xml_stats.equals("noupdate")) {
			        	  
			        	  String xml_msg = DOMPersonService.readXml(document, "msg");
			        	  
			        	  // The message is split on '|' and its second part becomes the dialog
			        	  // text; for example, "x|No update" shows "No update". A message without
			        	  // '|' throws here, and the catch shows the post-error dialog.
			        	  String[] str_title_msg = xml_msg.split("\\|");
			        	  
			        	  Dialog_AlertMSg.alertdialog(
									getResources().getString(R.string.dialog_titie_default),
									str_title_msg[1],
									WMtel_Activity_More.this
						);
			        	  
			        	  
			          } else if (xml_stats.equals("update")) {
			        	  
			          }
					  
				 } catch (Exception e) {
					 
					 // Any parse or lookup failure ends with the same dialog as a "404" reply.
					 Dialog_AlertMSg.alertdialog(
								getResources().getString(R.string.dialog_titie_default),
								getResources().getString(R.string.dialog_titie_posterror),
								WMtel_Activity_More.this
					);
					e.printStackTrace();
				 }
					 
			}
		} 
   }
    
   
}
