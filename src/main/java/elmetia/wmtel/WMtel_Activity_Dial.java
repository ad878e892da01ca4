/*
 * Runs the dial-pad screen inside a parent ActivityGroup. On-screen keys type digits into a
 * read-only field and play DTMF tones. The list below shows either recent call-log entries or
 * contacts whose numbers contain the typed digits. A popup menu filters the call log by call type,
 * and a balance area fetches account data with an HTTP POST. The screen and the parent
 * WMtel_Activity_Main talk only through Handler messages whose Bundle carries a "CMD" string: this
 * class posts to WMtel_Activity_Main.main_Handler and receives on the static dial_Handler. Each
 * key press flows through sendKeyEvent, then iscallphonelen, then iscallrecord_addr, which picks
 * which list to load.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class WMtel_Activity_Dial extends Activity {
 
	/**
	 * Static so other screens can post commands here. It stays null until onCreate runs and is
	 * replaced by every new instance.
	 */
	public static DialHandler dial_Handler;
	/**
	 * Set to 1 by the KEYBACK command and never reset in this class. Once set, each time the
	 * number field becomes empty the main activity is also sent SHOWPOPMENUMARK_TIMER.
	 */
	static int is_back = 0;
	/**
	 * Copy of the field text taken in iscallrecord_addr; AsyncLoadaddr wraps it in % signs for a
	 * substring LIKE match on contact numbers.
	 */
	public static String find_phone = "";
	/**
	 * Read and then cleared by the CONTACTCALL command, so one stored number is dialled at most
	 * once.
	 */
	public static String addr_phone = "";
	/**
	 * Number loaded into the field by the LISTVIEWCALL command before startcall runs.
	 */
	public static String dialcdr_phone = "";
	
	public static String find_sortkey = "";
	
    public LinearLayout LinearLayout_keyboard = null;
	public RelativeLayout RelativeLayout_getmoney = null;
	public LinearLayout linearLayout_dial_mark = null;
	/**
	 * Holds the number being dialled. It is filled only by synthetic key events and setText,
	 * because onCreate disables the soft keyboard for it.
	 */
	private EditText edittext_callphone = null;
	private Button button_popmenu = null;
	private ToneGenerator mToneGenerator = null;
	
	public ListView listView_calllist = null;
	public ListView listView_popmenu = null;
	
	/**
	 * Built on the background thread by the call-log tasks and attached to listView_calllist in
	 * their onPostExecute.
	 */
	public SimpleAdapter adapter = null;
	/**
	 * Rebuilt from every contact search result in MyAsyncQueryHandler.onQueryComplete.
	 */
	public SimpleAdapter adapter_contact = null;

	public SimpleAdapter adapter_popmenu = null;
	
	/**
	 * 0 selects every call type; any other value is a CallLog.Calls type that
	 * AsyncLoadcallrecord_findcalltype puts into its selection.
	 */
	private int find_calltype = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   
	    setContentView(R.layout.dial);
	
	    // Created with the no-argument constructor on the UI thread, so commands from other
	    // screens run on the main looper and can touch views.
	    dial_Handler = new DialHandler ();
	    
	    LinearLayout_keyboard = (LinearLayout) findViewById(R.id.LinearLayout_keyboard);
	    RelativeLayout_getmoney = (RelativeLayout) findViewById(R.id.RelativeLayout_getmoney);
	    edittext_callphone = (EditText) findViewById(R.id.Edittext_callphone);
	    edittext_callphone.setInputType(InputType.TYPE_NULL);  //keep the soft keyboard away, the dial pad is used instead
	    
	    listView_calllist = (ListView) findViewById(R.id.listView_calllist);
	    listView_popmenu = (ListView) findViewById(R.id.listView_popmenu);
	    // Must follow the lookup of listView_popmenu, because loadpopmenu attaches its adapter to
	    // that view.
	    loadpopmenu();
	    
	    // Volume 80 of a 0–100 range on the DTMF stream; the generator is released in onDestroy.
	    mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
	    // Makes the hardware volume keys adjust the DTMF stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_DTMF);
	    
	    linearLayout_dial_mark=(LinearLayout)findViewById(R.id.LinearLayout_dial_mark);
	    // Tapping the dim overlay closes the popup and tells the parent to hide its own overlay,
	    // keeping the two overlays in step.
	    linearLayout_dial_mark.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                            	linearLayout_dial_mark.setVisibility(View.GONE);
                                            	hidepopmenu();
                                            	
                                            	Message tMsg = new Message();
	                                		    Bundle tBundle1 = new Bundle ();
	                                		    tBundle1.putString("CMD", "HIDEPOPMENUMARK" );
	                                		    tMsg.setData(tBundle1);
	                                		    WMtel_Activity_Main.main_Handler.sendMessage(tMsg );	
                                            }
                                    });
	    
	    
	    
	    // Picks the filter by comparing the tapped row's text with the same string resources
	    // loadpopmenu used, so both must change together. "All" reloads without a filter; the
	    // other rows set find_calltype before starting the filtered task, which reads it in the
	    // background.
	    listView_popmenu.setOnItemClickListener(new OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		// The row layout listview_format_popmenu supplies the popmenutypestr TextView that
	    		// the adapter filled.
	    		TextView textView_popmenutypestr = (TextView)view.findViewById(R.id.popmenutypestr);
	    		String popmenutypestr= textView_popmenutypestr.getText().toString();
	    		
	    		//all calls
	    		if (popmenutypestr.equals( getResources().getString(R.string.dial_menu_all)) )
	    		{
	    			find_calltype=0;
	    			new AsyncLoadcallrecord().execute(1);
	    		}
	    		
	    		//incoming calls
	    		if (popmenutypestr.equals( getResources().getString(R.string.dial_menu_answer)) )
	    		{
	    			find_calltype=CallLog.Calls.INCOMING_TYPE;
	    			new AsyncLoadcallrecord_findcalltype().execute(1);
	    		}
	    		//outgoing calls
	    		if (popmenutypestr.equals( getResources().getString(R.string.dial_menu_call)) )
	    		{
	    			find_calltype=CallLog.Calls.OUTGOING_TYPE;
	    			new AsyncLoadcallrecord_findcalltype().execute(1);
	    		}
	    		//missed calls
	    		if (popmenutypestr.equals( getResources().getString(R.string.dial_menu_noanswer)) )
	    		{
	    			find_calltype=CallLog.Calls.MISSED_TYPE;
	    			new AsyncLoadcallrecord_findcalltype().execute(1);
	    		}
	    		//hide main dial menu.
	    		hidepopmenu();  
	    		// Same close sequence as an overlay tap: overlay hidden, popup hidden, then the
	    		// parent told to hide its overlay.
	    		linearLayout_dial_mark.setVisibility(View.GONE);
            	hidepopmenu();
            	
            	Message tMsg = new Message();
    		    Bundle tBundle1 = new Bundle ();
    		    tBundle1.putString("CMD", "HIDEPOPMENUMARK" );
    		    tMsg.setData(tBundle1);
    		    WMtel_Activity_Main.main_Handler.sendMessage(tMsg );	
	    	}
	    });
	    
	    // Swaps the balance icon for a spinner and starts the account request. The REFRESHMONEY
	    // command swaps them back after a successful reply.
	    RelativeLayout_getmoney.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                            	//  http request post sys infos.
                                            	
                                            	ProgressBar moneypb = (ProgressBar)findViewById(R.id.ico_dial_money);
                                            	ImageView ico_dial_money_images = (ImageView)findViewById(R.id.ico_dial_money_images);
                                            	moneypb.setVisibility(View.VISIBLE);
                                            	ico_dial_money_images.setVisibility(View.GONE);
                                            	
                                            	new AsyncHttpPostGetInfo().execute(1);
                                            }
                                    });
	    
	    
		// Must exist before any contact search, because AsyncLoadaddr calls asyncQuery.startQuery.
		// Its callbacks arrive on the UI thread that created it.
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		
		
		// Fills the list with the call log on first display, matching the empty-field state.
		new AsyncLoadcallrecord().execute(1);
	    
	    //popup menu button
	    button_popmenu = (Button) findViewById(R.id.Button_popmenu);
		// Toggles the filter popup. Its current visibility decides the direction, and the parent
		// gets SHOWPOPMENUMARK or HIDEPOPMENUMARK to match the local overlay.
		button_popmenu.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {				
				// Both animations scale only vertically, about the view's top-left corner. The
				// show animation grows from height 0 to full, and the hide animation shrinks from
				// full to 0, over 200 ms.
				Animation showaction=new ScaleAnimation(1.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF, 0.f,Animation.RELATIVE_TO_SELF, 0.f);    
				Animation hideAction=new ScaleAnimation(1.0f,1.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF, 0.f,Animation.RELATIVE_TO_SELF, 0.f);    
				hideAction.setDuration(200);    
				showaction.setDuration(200);   
						
				LinearLayout LinearLayout_popmenu = (LinearLayout) findViewById(R.id.LinearLayout_popmenu);
				LinearLayout_popmenu.startAnimation(hideAction); 
				LinearLayout_popmenu.startAnimation(showaction);  
				// A visible popup is closed along with the overlay; otherwise both are shown.
				if ( LinearLayout_popmenu.getVisibility()==View.VISIBLE ) 
				{
				     Message tMsg = new Message();
  		   	         Bundle tBundle1 = new Bundle ();
  		   	         tBundle1.putString("CMD", "HIDEPOPMENUMARK" );
  		   	         tMsg.setData(tBundle1);
  		   	         WMtel_Activity_Main.main_Handler.sendMessage(tMsg );	
					 LinearLayout_popmenu.setVisibility(View.GONE);
					 linearLayout_dial_mark.setVisibility(View.GONE);
				}
				else
				{
					 Message tMsg = new Message();
  		    	     Bundle tBundle1 = new Bundle ();
  		    	     tBundle1.putString("CMD", "SHOWPOPMENUMARK" );
  		    	     tMsg.setData(tBundle1);
  		    	     WMtel_Activity_Main.main_Handler.sendMessage(tMsg );	
					 LinearLayout_popmenu.setVisibility(View.VISIBLE);
					 linearLayout_dial_mark.setVisibility(View.VISIBLE);
				}
			}
		});
		
		//dial pad keys
	    ImageButton button_key1 = (ImageButton) findViewById(R.id.Button_key1);
	    // Every dial key follows the same order. It plays the tone, inserts the key into the
	    // field, and then calls iscallphonelen, which must run after the insert so it sees the new
	    // length.
	    button_key1.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_1);
       	    	sendKeyEvent(KeyEvent.KEYCODE_1);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key5 = (ImageButton) findViewById(R.id.Button_key5);
	    button_key5.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_5);
       	    	sendKeyEvent(KeyEvent.KEYCODE_5);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key2 = (ImageButton) findViewById(R.id.Button_key2);
	    button_key2.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_2);
       	    	sendKeyEvent(KeyEvent.KEYCODE_2);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key3 = (ImageButton) findViewById(R.id.Button_key3);
	    button_key3.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_3);
       	    	sendKeyEvent(KeyEvent.KEYCODE_3);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key4 = (ImageButton) findViewById(R.id.Button_key4);
	    button_key4.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_4);
       	    	sendKeyEvent(KeyEvent.KEYCODE_4);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key6 = (ImageButton) findViewById(R.id.Button_key6);
	    button_key6.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_6);
       	    	sendKeyEvent(KeyEvent.KEYCODE_6);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key7 = (ImageButton) findViewById(R.id.Button_key7);
	    button_key7.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_7);
       	    	sendKeyEvent(KeyEvent.KEYCODE_7);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key8 = (ImageButton) findViewById(R.id.Button_key8);
	    button_key8.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_8);
       	    	sendKeyEvent(KeyEvent.KEYCODE_8);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key9 = (ImageButton) findViewById(R.id.Button_key9);
	    button_key9.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_9);
       	    	sendKeyEvent(KeyEvent.KEYCODE_9);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key0 = (ImageButton) findViewById(R.id.Button_key0);
	    button_key0.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	playTone(ToneGenerator.TONE_DTMF_0);
       	    	sendKeyEvent(KeyEvent.KEYCODE_0);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key11 = (ImageButton) findViewById(R.id.Button_key11);
	    button_key11.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// The star key plays the DTMF star tone and inserts '*'.
            	playTone(ToneGenerator.TONE_DTMF_S);
       	    	sendKeyEvent(KeyEvent.KEYCODE_STAR);
       	    	iscallphonelen();
            }
        });
	    
	    ImageButton button_key10 = (ImageButton) findViewById(R.id.Button_key10);
	    button_key10.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	// The pound key plays the DTMF pound tone and inserts '#'.
            	playTone(ToneGenerator.TONE_DTMF_P);
       	    	sendKeyEvent(KeyEvent.KEYCODE_POUND);
       	    	iscallphonelen();
            }
        });
	    
	} 
	
	/**
	 * Cleans and checks the typed number, then hands it to the parent to place the call. Spaces,
	 * '-' and '+' are removed and the cleaned text is written back into the field. For example,
	 * "+1 555-0100" becomes "15550100", 8 characters, which passes the 1–16 check.
	 */
	public void startcall()   //called by handle
	{
		String str_phone = edittext_callphone.getText().toString().replace(" ", "");
		str_phone = str_phone.replace("-", "");
		str_phone = str_phone.replace("+", "");
		edittext_callphone.setText(str_phone);
		
		// An empty number shows an alert asking the user to enter one, and nothing is stored or
		// sent.
		if (str_phone.trim().length()<1) { 
			Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dial_callphone),WMtel_Activity_Dial.this );
		}
		else 
		if (str_phone.trim().length()>16) 
		{	
			// More than 16 characters after cleaning shows the number-format alert instead of
			// calling.
			Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dial_callphoneformat),WMtel_Activity_Dial.this );
		}
		else
		{
			// The number is written and committed synchronously under "sytem_callphone" before
			// POST_CALLBACK is sent, so it is already stored when the parent handles that command.
			SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", MODE_PRIVATE); 
	    	SharedPreferences.Editor editor = sharedPreferences.edit();
	    	editor.putString("sytem_callphone",str_phone );
            // Commit the edits!
	    	editor.commit();
			
			Message tMsg = new Message();
		    Bundle tBundle = new Bundle ();
		    tBundle.putString("CMD", "POST_CALLBACK" );
		    tMsg.setData(tBundle);
		    WMtel_Activity_Main.main_Handler.sendMessage(tMsg );
		}
		
        
	}
	
	/**
	 * Runs after every edit to the field. It sizes the text by length, shows or hides the parent's
	 * call button, and reloads the list. The keys produce only ASCII digits, '*' and '#', so the
	 * byte length equals the character count.
	 */
	private void iscallphonelen() {
		//shrink the text as the number grows
		String tmp_phone = edittext_callphone.getText().toString();
		
		// The checks run in order and the last one that matches wins. For example, 15 bytes pass
		// the >12, >13 and >14 checks, so the size ends at 27. Up to 12 bytes stays at 30, and
		// anything over 17 bytes ends at 24.
		if (tmp_phone.getBytes().length <= 12 ){
			edittext_callphone.setTextSize(30);
		}
		
		if (tmp_phone.getBytes().length > 12 ){
			edittext_callphone.setTextSize(29);
		}
		if (tmp_phone.getBytes().length > 13 ){
			edittext_callphone.setTextSize(28);
		}
		if (tmp_phone.getBytes().length > 14 ){
			edittext_callphone.setTextSize(27);
		}
		if (tmp_phone.getBytes().length > 15 ){
			edittext_callphone.setTextSize(26);
		}
		if (tmp_phone.getBytes().length > 16) {
			edittext_callphone.setTextSize(25);
			
		}
		if (tmp_phone.getBytes().length > 17) {
			edittext_callphone.setTextSize(24);
		}
		
		//show call/hide call button 
		if ( tmp_phone.getBytes().length == 0 )
		{	
			//hide call button
			Message tMsg = new Message();
	    	// An empty field asks the parent to hide the call button.
	    	Bundle tBundle1 = new Bundle ();
	    	tBundle1.putString("CMD", "HIDEDIALCALL" );
	    	tMsg.setData(tBundle1);
	    	WMtel_Activity_Main.main_Handler.sendMessage(tMsg );
	    	
	    	
	    	// After a backspace has emptied the field, the parent is also asked to show its
	    	// overlay on a timer.
	    	if ( is_back==1)
	    	{
	    		Message tMsg1 = new Message();
		    	Bundle tBundle = new Bundle ();
		    	tBundle.putString("CMD", "SHOWPOPMENUMARK_TIMER" );
				tMsg1.setData(tBundle);
				WMtel_Activity_Main.main_Handler.sendMessage(tMsg1 );
	    	}
		}
		else
		{	//show call button
			// Any text asks the parent to show the call button.
			Message tMsg = new Message();
			Bundle tBundle1 = new Bundle ();
			tBundle1.putString("CMD", "SHOWDIALCALL" );
			tMsg.setData(tBundle1);
			WMtel_Activity_Main.main_Handler.sendMessage(tMsg );
		}	
		
		// Runs last so the list matches the length just measured.
		iscallrecord_addr(); 
	}
	
	/**
	 * Switches the screen between its two states. Empty text hides the field, shows the balance
	 * area and menu button, and reloads the call log. Any text does the reverse and starts a
	 * contact search. find_phone is updated first because the search task reads it.
	 */
	private void iscallrecord_addr()  //called by method
	{
    	find_phone = edittext_callphone.getText().toString();
    	if (find_phone.getBytes().length<1) 
        {
    		edittext_callphone.setVisibility(View.GONE);
    		RelativeLayout_getmoney.setVisibility(View.VISIBLE);
    		button_popmenu.setVisibility(View.VISIBLE);
    		new AsyncLoadcallrecord().execute(1);
        }
        else
        {
        	edittext_callphone.setVisibility(View.VISIBLE);
        	RelativeLayout_getmoney.setVisibility(View.GONE);
        	button_popmenu.setVisibility(View.GONE);
        	new AsyncLoadaddr().execute(1);
        }
	}
 
	
	/**
	 * Receives the contact search started by AsyncLoadaddr. Column indexes follow that task's
	 * projection: 1 is the display name, 2 is the number and 4 is the phone type, while 3
	 * (sort_key) is used only for ordering.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		  public MyAsyncQueryHandler(ContentResolver cr) {
			  super(cr);
		  }   

		  @Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				
				// A null or empty cursor leaves this list empty, so the attached adapter clears
				// the view when nothing matches.
				ArrayList<HashMap<String, Object>> listarr = new ArrayList<HashMap<String, Object>>();

				if ( cursor != null && cursor.getCount()>0 ) {
					
					cursor.moveToFirst(); 
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						
						String contactname = cursor.getString(1);
						String contactnumber = cursor.getString(2);
						
						//column 4 is the phone type
						String phonetype = getResources().getString(R.string.dial_calltye_other);
						// Home, mobile and work map to their labels; any other type keeps the
						// "other" label.
						if ( cursor.getInt(4)==ContactsContract.CommonDataKinds.Phone.TYPE_HOME ) { 

							phonetype = getResources().getString(R.string.dial_calltye_home) ; }
						if ( cursor.getInt(4)==ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ) {

							phonetype = getResources().getString(R.string.dial_calltye_mobile);}
						if ( cursor.getInt(4)==ContactsContract.CommonDataKinds.Phone.TYPE_WORK ) {

							phonetype = getResources().getString(R.string.dial_calltye_office);}

						
						// No city lookup is done, so the city column is always empty.
						String contactcity = ""; 
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("contactimage", R.drawable.contact_list_icon);
						map.put("contactname",contactname);
						map.put("contactphonetype", phonetype);
						map.put("contactcity",contactcity);
						map.put("contactphone",contactnumber);
						
						listarr.add(map);
					}
					
				}

				// The key array and the view-id array pair up by position, so an entry added to
				// one must be added to the other at the same index.
				adapter_contact = new SpecialAdapter( WMtel_Activity_Dial.this,listarr,R.layout.listview_format_calllist,
						new String[] {"contactimage","contactphone","contactname","contactphonetype","contactcity",},
						new int[] {R.id.contactimage,R.id.contactphone,R.id.contactname,R.id.contactphonetype,R.id.contactcity}
				);
				
				// Hands the cursor to the activity so it is deactivated and closed with the
				// activity's lifecycle.
				startManagingCursor(cursor);
				listView_calllist.setAdapter(adapter_contact);

				
		  }
		 }

	/**
	 * Set in onCreate; every later use must come after that.
	 */
	private AsyncQueryHandler asyncQuery;
	
	/**
	 * doInBackground only queues the query. startQuery is asynchronous itself, so the rows arrive
	 * in MyAsyncQueryHandler.onQueryComplete, and onPostExecute has nothing to do.
	 */
	class AsyncLoadaddr extends AsyncTask<Integer, Integer, String> { 
		@Override
		protected String doInBackground(Integer... params) {
			
			//find contact value 10
			  Uri uri =  Uri.parse("content://com.android.contacts/data/phones" );
			  
			  // Column order here sets the indexes onQueryComplete reads: 0 id, 1 name, 2 number,
			  // 3 sort_key, 4 type.
			  String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key", ContactsContract.CommonDataKinds.Phone.TYPE };
			  
			  // The ? placeholder is bound to "%digits%". For example, typing "55" matches every
			  // number that contains "55" anywhere.
			  String tmpfind = " "+ContactsContract.CommonDataKinds.Phone.NUMBER+" LIKE ?";
			  // "limit 10" is appended to the sort order, so at most ten matches come back,
			  // ordered by the localized sort key.
			  asyncQuery.startQuery(0, null, uri, projection,tmpfind, new String[] {"%"+find_phone+"%"}, "sort_key COLLATE LOCALIZED asc limit 10");     
			  return null; 
 
		}
		 
		@Override
		protected void onPostExecute(String result) {  
		}
	}
	
	
	/**
	 * Deletes through the field's own key handling. With the cursor at position 0, a DEL would
	 * remove nothing, so the cursor is first moved to the end. For example, "12345" with the
	 * cursor at 0 becomes "1234".
	 */
	private void sendKeyEventBack(int event){
		String tmp_dialphone = edittext_callphone.getText().toString();
		int index = edittext_callphone.getSelectionStart();
		if (index==0)
		{
			edittext_callphone.setSelection(tmp_dialphone.length());
		}
		
        // Only a key-down is delivered. The field inserts or deletes on key-down, so no key-up is
        // needed for the text to change.
        KeyEvent kev = new KeyEvent(KeyEvent.ACTION_DOWN,event);   
        edittext_callphone.onKeyDown(event, kev);  		
	}

	/**
	 * Inserts the key's character at the field's cursor, as if it had been typed.
	 */
	private void sendKeyEvent(int event){   
        KeyEvent kev = new KeyEvent(KeyEvent.ACTION_DOWN,event);   
        edittext_callphone.onKeyDown(event, kev);  
    }

    private void playTone(int tone) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // No tone is played when the ringer is silent or set to vibrate.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
            || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        // The system dial-tone setting is honoured. A missing setting reads as 1 (enabled).
        if (Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 0) {
            return;
        }

        // The tone lasts 80 ms and uses the generator created in onCreate.
        mToneGenerator.startTone(tone, 80);
    }
    
    /**
     * Runs only when the popup is visible, so calling it while the popup is already hidden does
     * nothing.
     */
    private void hidepopmenu()
    {
    	LinearLayout LinearLayout_popmenu = (LinearLayout) findViewById(R.id.LinearLayout_popmenu);
    	if (LinearLayout_popmenu.getVisibility()==View.VISIBLE ) 
		{
			Animation hideAction=new ScaleAnimation(1.0f,1.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF, 0.f,Animation.RELATIVE_TO_SELF, 0.f);
			hideAction.setDuration(200);   
			LinearLayout_popmenu.startAnimation(hideAction); 
			LinearLayout_popmenu.setVisibility(View.GONE);
		}
    }
    
    /**
     * Builds the four filter rows in the order all, incoming, outgoing, missed. The text of each
     * row is what the item click handler compares against.
     */
    private void loadpopmenu()
    {
		ArrayList<HashMap<String, Object>> acctarr = new ArrayList<HashMap<String, Object>>();   
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("popmenutypeimage", R.drawable.imgcallall);
		map.put("popmenutypestr", getResources().getString(R.string.dial_menu_all));
		acctarr.add(map);  
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("popmenutypeimage",R.drawable.imgcallin);
		map1.put("popmenutypestr", getResources().getString(R.string.dial_menu_answer));
		acctarr.add(map1);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("popmenutypeimage",R.drawable.imgcallout);
		map2.put("popmenutypestr", getResources().getString(R.string.dial_menu_call));
		acctarr.add(map2);
		
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("popmenutypeimage",R.drawable.imgcallmiss);
		map3.put("popmenutypestr", getResources().getString(R.string.dial_menu_noanswer));
		acctarr.add(map3);
		
		adapter_popmenu = new SimpleAdapter( this,acctarr,R.layout.listview_format_popmenu,
				new String[] {"popmenutypeimage","popmenutypestr",},
				new int[] {R.id.popmenutypeimage,R.id.popmenutypestr}
		);
		 
		listView_popmenu.setAdapter( adapter_popmenu );
    }
	

	
	private String formatDuring(long mss) {   //mss is in seconds
		// Splits a duration in seconds into hours, minutes and seconds. For example, 3725 gives
		// hours = 1, minutes = (3725 − 3600) / 60 = 2 and seconds = 3725 % 60 = 5.
		long hours = mss / 3600;
		// Zero parts are left out, so 120 seconds yields only the minutes part, "2" followed by
		// the minute unit.
		long minutes = (mss - 3600 * hours) / 60;
		long seconds = mss % 60;
		
		String calltime = "";
		if ( hours>0 ){ calltime = hours + getResources().getString(R.string.dial_cdrtime_hot); }
		if ( minutes>0 ){ calltime = calltime + minutes + getResources().getString(R.string.dial_cdrtime_min); }
	    if ( seconds>0 ){ calltime = calltime + seconds + getResources().getString(R.string.dial_cdrtime_sec); }

        // A zero duration would otherwise produce an empty string, so it is shown as 0 seconds.
        if ( mss == 0 ) {calltime = 0 + getResources().getString(R.string.dial_cdrtime_sec); }
	    
	    return calltime;
    }  
	
	private String getdays(long callTime)
	{
		// The full date-time string is passed to parseDate, which turns it back into a time to
		// choose the day label; HH:mm is appended separately.
		SimpleDateFormat mdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String value = mdate.format(new Date(callTime));   //e.g. 2010-12-23 16:45:33
		mdate = new SimpleDateFormat("HH:mm");
		String value1 = mdate.format(new Date(callTime));
		
		// The result reads as a "today" label or MM-dd, then a space, then HH:mm.
		return parseDate(value)+" "+value1;
	}
	
	private String parseDate(String createTime){ 
		String ret;
		
	   try {
	        SimpleDateFormat sdf = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
	        
	        // The text was produced with the same pattern in getdays, so it parses back to the
	        // call time rounded down to the whole second.
	        long create = sdf.parse(createTime).getTime();
	        
	        Calendar now=Calendar.getInstance();  
	        //milliseconds elapsed since today's midnight
	        int ms=(now.get(Calendar.HOUR_OF_DAY) *3600+ now.get(Calendar.MINUTE) *60+now.get(Calendar.SECOND) )*1000;
	        
	        // ms holds the milliseconds elapsed since local midnight. A call that happened less
	        // than ms ago is therefore on today's date.
	        long ms_now = now.getTimeInMillis();
	        
	        // Example at 10:00, where ms = 36,000,000. A call at 08:30 today is 5,400,000 ms ago
	        // and gets the "today" label. A call at 23:00 yesterday is 39,600,000 ms ago, so it
	        // shows MM-dd.
	        if ( (ms_now-create)< ms )
	        {
	        	ret = getResources().getString(R.string.dial_cdrtime_day); 
	        }
	        else
	        {
	        	 SimpleDateFormat mdate = new SimpleDateFormat("MM-dd");   
	        	 ret = mdate.format(new Date(create));
	        }
	        
	        return ret; 
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	  // Returned only when parsing throws, in place of a day label.
	  return "00-00";
	}
	
	
	/**
	 * The SDK string "3" means API level 3. Any other platform is read from Build.VERSION.SDK_INT
	 * by reflection, because that field first appeared in API level 4. A failed lookup returns 0.
	 */
	public static int getApiLevel(){
	        int api_level = 0;
	        if(api_level<=0){
	            if(Build.VERSION.SDK.equalsIgnoreCase("3")){
	                api_level = 3;
	            } else {
	                try{
	                    java.lang.reflect.Field field = Build.VERSION.class.getDeclaredField("SDK_INT");
	                    api_level = (Integer)field.get(null);
	                } catch (Exception e){
	                    api_level = 0;
	                }
	            }
	        }
	        return api_level;
	}   
	
	/**
	 * Runs the commands sent by other screens and by this screen's own tasks. Each "CMD" value is
	 * checked in its own if, so a message triggers at most the one branch whose name matches.
	 */
	public class DialHandler extends Handler {
		
	     public DialHandler() { }
	     public DialHandler(Looper L) { super(L); }
	 
	     @Override
	     public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	  		Bundle tBundle = msg.getData();
	  		String cmd = tBundle.getString("CMD");
	  		
	  		// Backspace from the parent marks is_back, deletes one character, plays the C tone and
	  		// refreshes the screen state.
	  		if ( cmd.equals("KEYBACK") )
	  		{
	  			is_back = 1;
	  			sendKeyEventBack(KeyEvent.KEYCODE_DEL);
	  			playTone(ToneGenerator.TONE_DTMF_C);
	  			iscallphonelen();
	  		}
	  		
	  		// The parent's call button: validates and hands over the current number.
	  		if ( cmd.equals("DIALCALL") )
	  		{
	  			startcall();
	  		}
	  		
	  		// Dials a number picked from a call-log row. The field is shown and filled with
	  		// dialcdr_phone, the parent shows its call button and icon, and then startcall runs.
	  		if ( cmd.equals("LISTVIEWCALL") )
	  		{
	  			    edittext_callphone.setVisibility(View.VISIBLE);
	  			    LinearLayout_keyboard.setVisibility(View.VISIBLE);
	  	    		RelativeLayout_getmoney.setVisibility(View.GONE);
	  	    		button_popmenu.setVisibility(View.GONE);
	  	    		
	  	    		edittext_callphone.setText(dialcdr_phone);
	  	    		// The cursor is placed at the end so further key presses append to the loaded
	  	    		// number.
	  	    		edittext_callphone.setSelection(dialcdr_phone.length());
	  	    		
	  	    		//show the call button
	  	    		Message tMsg = new Message();
		    	    Bundle tBundle1 = new Bundle ();
		    	    tBundle1.putString("CMD", "SHOWDIALCALL" );
		    	    tMsg.setData(tBundle1);
		    	    WMtel_Activity_Main.main_Handler.sendMessage(tMsg );
		    	  
		    	    Message tMsg2 = new Message();
		    	    Bundle tBundle2 = new Bundle ();
	  	        	tBundle2.putString("CMD", "SHOWDIALCALL_ICO" );
	  	        	tMsg2.setData(tBundle2);
	  	    		WMtel_Activity_Main.main_Handler.sendMessage(tMsg2 );
	  	    		  
	  	    		// Must run after setText, because startcall reads and cleans the field's text.
	  	    		startcall();
	  		}
	  		
	  		
	  		// Leaves the dial pad for the call-detail screen. The field is cleared, which also
	  		// reloads the call log, and WMtel_Activity_Main.isdialcdr is set to 1.
	  		if ( cmd.equals("DIALCDR") )
	  		{
	  			edittext_callphone.setText("");
	  			iscallphonelen();
	  			WMtel_Activity_Main.isdialcdr = 1;
	  			
	  			//replace the parent's main layout with the DialCdr activity
	  			LinearLayout container = (LinearLayout) ((ActivityGroup)getParent()).getWindow().findViewById(R.id.LinearLayout_main);
		    	container.removeAllViews();
		    	
		    	Intent tmpintent = new Intent(WMtel_Activity_Dial.this, WMtel_Activity_DialCdr.class);
		    	// All local activities are removed before the new one starts under the id
		    	// "locallist", so its decor view becomes the only content of the container.
		    	tmpintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	((ActivityGroup)getParent()).getLocalActivityManager().removeAllActivities(); 
		    	
		    	container.addView(((ActivityGroup)getParent()).getLocalActivityManager()
		    			.startActivity("locallist", tmpintent).getDecorView(),
		    	ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	  		
	  		}
	  		
	  		// Dials a number chosen from a contact. An empty addr_phone makes the command do
	  		// nothing.
	  		if ( cmd.equals("CONTACTCALL") )
	  		{
	  			if (addr_phone.length()>0)
	  			{
	  				//show the dial pad with the contact's number
	  				edittext_callphone.setVisibility(View.VISIBLE);
	  				RelativeLayout_getmoney.setVisibility(View.GONE);
	  				LinearLayout_keyboard.setVisibility(View.VISIBLE);
	  				button_popmenu.setVisibility(View.GONE);
	  				edittext_callphone.setText(addr_phone);
	  				edittext_callphone.setSelection(addr_phone.length());
	  				// Cleared once loaded into the field, so a repeated CONTACTCALL without a new
	  				// number does not dial again.
	  				addr_phone = "";
	  				
	  				Message tMsg = new Message();
	  				Bundle tBundle1 = new Bundle ();
	  				tBundle1.putString("CMD", "SHOWDIALCALL" );
	  				tMsg.setData(tBundle1);
	  				WMtel_Activity_Main.main_Handler.sendMessage(tMsg );
		    	   
	  				Message tMsg2 = new Message();
	  				Bundle tBundle2 = new Bundle ();
	  				tBundle2.putString("CMD", "SHOWDIALCALL_ICO" );
	  				tMsg2.setData(tBundle2);
	  				WMtel_Activity_Main.main_Handler.sendMessage(tMsg2 );
		    		   
		    		startcall();   
	  			}
	  		}
	  		
	  		// Empties the field, refreshes the screen state for zero length, and reloads the
	  		// unfiltered call log.
	  		if ( cmd.equals("KEYBACKEMPTY")  )
	  		{
	  			edittext_callphone.setText("");
	  			iscallphonelen();
	  			new AsyncLoadcallrecord().execute(1);
	  		}
	  		// Shows the dial pad and reapplies the length-based state, which can show the call
	  		// button again.
	  		if ( cmd.equals("SHOWKEYBORAD") )
	  		{
	  			LinearLayout_keyboard.setVisibility(View.VISIBLE);
	  			iscallphonelen();
	  		}
	  		// Hides the dial pad and asks the parent to hide its call button.
	  		if ( cmd.equals("HIDEKEYBORAD") )
	  		{
	  			LinearLayout_keyboard.setVisibility(View.GONE);
	  			
	  			//hide call button
	  			Message tMsg1 = new Message();
	  			Bundle tBundle1 = new Bundle ();
		    	tBundle1.putString("CMD", "HIDEDIALCALL" );
		    	tMsg1.setData(tBundle1);
		    	WMtel_Activity_Main.main_Handler.sendMessage(tMsg1 );
	  		}
	  		
	  		// Closes the filter popup and its overlay and brings the keypad back.
	  		if ( cmd.equals("HIDEPOPMENU") )
	  		{
	    		LinearLayout_keyboard.setVisibility(View.VISIBLE);
            	linearLayout_dial_mark.setVisibility(View.GONE);
            	hidepopmenu();
	  		}
	  		
	  		// Shows the balance that AsyncHttpPostGetInfo just committed. "0.00" is shown when no
	  		// balance is stored, and the spinner is swapped back for the icon.
	  		if ( cmd.equals("REFRESHMONEY") )      //sent by AsyncHttpPostGetInfo
	  		{
	  			SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", MODE_PRIVATE);  
	  			String userinfo_usermoney = sharedPreferences.getString("userinfo_balance","0.00" );
	  			 
    	    	TextView dial_money_value = (TextView) findViewById(R.id.dial_money_value);
  		        
    	    	ProgressBar moneypb = (ProgressBar)findViewById(R.id.ico_dial_money);
    	    	ImageView ico_dial_money_images = (ImageView)findViewById(R.id.ico_dial_money_images);
    	    	                                        	
    	    	dial_money_value.setText(userinfo_usermoney);
    	    	                                        	
    	    	moneypb.setVisibility(View.GONE);
    	    	ico_dial_money_images.setVisibility(View.VISIBLE);
	  		}
	    }
	}


	
	/**
	 * Fetches account data for the balance area. doInBackground stores the raw reply in
	 * request_http_results and returns null. onPostExecute then reads that field on the UI thread,
	 * parses the reply as XML and acts on its "stats" value.
	 */
	class AsyncHttpPostGetInfo extends AsyncTask<Integer, Integer, String> {
		  String request_http_results = "" ;
		  
		  @Override
		  protected String doInBackground(final Integer... params){
			  
			  // The stored username and password are read here; an unset value becomes an empty
			  // string.
			  SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", MODE_PRIVATE);  
			  String str_account = sharedPreferences.getString("userinfo_username", "");
	    	  String str_pass = sharedPreferences.getString("userinfo_userpass", "");

			  // Both values are form-encoded, so reserved characters in them do not break the
			  // key=value&… body.
			  String str_postdata  =  "action=getinfo&username="+WMtel_Activity_EditPass.formEncode(str_account)+"&userpass="+WMtel_Activity_EditPass.formEncode(str_pass);
			  String str_webPath     = "http://sj.callservice.example/interface5/d_android_interface.php";     
			  
			  // Runs on the background thread, so the network call does not block the UI.
			  request_http_results = HttpRequest.HttpPost(str_webPath,str_postdata);
		      
			  return null;
		  }
		  
		  @Override
		  protected void onPostExecute(String result) {
			  // A reply equal to the literal string "404" is treated as a failed connection and
			  // shows the post-error alert.
			  if ( request_http_results.equals("404") )
			  {
				  //connect server error here
				  Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_Dial.this );
			  }
			  else
			  { //xml stats msg
				  
				  try{
                     // The reply text is turned into a stream so the DOM parser can read it.
                     InputStream inStream = DOMPersonService.String2InputStream(request_http_results);
                     DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                     try {
                    	 // Forbids DOCTYPE declarations in the reply. A parser that does not
                    	 // support this feature throws ParserConfigurationException, which is
                    	 // ignored so parsing still goes on.
                    	 factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                     } catch (ParserConfigurationException e) {
                    	 //feature not supported by this parser
                     }
                     DocumentBuilder builder = factory.newDocumentBuilder();
                     Document document = builder.parse(inStream);
                     
                     // "errormsg", "closemsg" and "notice" each show a message to the user. "ok"
                     // stores the account fields. Any other value does nothing.
                     String xml_stats = DOMPersonService.readXml(document,"stats");
                     if ( xml_stats.equals("errormsg") )
                     {
                    	 String xml_msg = DOMPersonService.readXml(document,"msg");
                    	 // msg is split at '|' and the second part is shown. For example, "T|Text"
                    	 // shows "Text".
                    	 String[] str_title_msg = xml_msg.split("\\|"); 
                    	 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), str_title_msg[1],WMtel_Activity_Dial.this );
                     }
                     else
                     if ( xml_stats.equals("closemsg") )
                     {
                    	 String xml_msg = DOMPersonService.readXml(document,"msg");
                    	 String[] str_title_msg = xml_msg.split("\\|"); 
                    	 Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), str_title_msg[1],WMtel_Activity_Dial.this );
                     }
                     else
                     if ( xml_stats.equals("notice") )
                     {
                     	String xml_msg = DOMPersonService.readXml(document,"msg");
                    	String[] str_title_msg = xml_msg.split("\\|"); 
                    	Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), str_title_msg[1],WMtel_Activity_Dial.this );
                     }
                     else
                     if ( xml_stats.equals("ok") )
                     {
                    	    // Every returned field is copied into shared preferences under its
                    	    // userinfo_ key, and sipserver under its own key, then committed
                    	    // together.
                    	    SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", MODE_PRIVATE);
                        	SharedPreferences.Editor editor = sharedPreferences.edit();
                        	 
                        	 String xml_dnid = DOMPersonService.readXml(document,"dnid");
                        	 String xml_passsec = DOMPersonService.readXml(document,"passsec");
                        	 String xml_balance = DOMPersonService.readXml(document,"balance");
                        	 String xml_bindphone = DOMPersonService.readXml(document,"bindphone");
                        	 String xml_expired = DOMPersonService.readXml(document,"expired");
                        	 String xml_callerid = DOMPersonService.readXml(document,"callerid");
                        	 
                        	 String xml_sipid = DOMPersonService.readXml(document,"sipid");
                        	 String xml_sippwd = DOMPersonService.readXml(document,"sippwd");
                        	 
                        	 String sipserver = DOMPersonService.readXml(document,"sipserver");
                        	 editor.putString("sipserver", sipserver); 
                        	 
                        	 editor.putString("userinfo_dnid", xml_dnid);
                        	 editor.putString("userinfo_passsec", xml_passsec);
                        	 editor.putString("userinfo_balance", xml_balance);
                        	 editor.putString("userinfo_bindphone", xml_bindphone);
                        	 editor.putString("userinfo_expired", xml_expired);
                        	 editor.putString("userinfo_callerid", xml_callerid);
                        	 
                        	 editor.putString("userinfo_sipid", xml_sipid);
                        	 editor.putString("userinfo_sippwd", xml_sippwd);
                        	 // Commit the edits!
                        	 editor.commit();
                        	                                        	
                        	//refresh the balance view
                            Message tMsg1 = new Message();
	  		                Bundle tBundle = new Bundle ();
	  		                tBundle.putString("CMD", "REFRESHMONEY" );
	  		                tMsg1.setData(tBundle);
	  		                // Sent after the commit, so REFRESHMONEY reads the balance that was
	  		                // just stored.
	  		                dial_Handler.sendMessage(tMsg1 );
                     }
                     
                  } catch (Exception e){
                     // Any parse or read failure shows the same post-error alert as a failed
                     // connection.
                     e.printStackTrace();
        	         Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_Dial.this );
                  }
				  
			  }
			  
		  }

		  
	}
	 
	/**
	 * Consumes only the first Back press, showing the exit dialog. Auto-repeats from a held key
	 * fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
    
        switch( key )
        {
        	
	        case KeyEvent.KEYCODE_BACK:
	        	 if (event.getRepeatCount() == 0) {
            		 Dialog_ExitMsg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_exitinfo),WMtel_Activity_Dial.this );
	            	 return true;
	             }
	        	 break;
	        }
        
        return super.onKeyDown(key, event);

    }
	
	
	@Override
	protected void onRestart()
	{		super.onRestart();
	}
	
	@Override
	protected void onDestroy()
	{
		// Frees the tone generator created in onCreate before the activity goes away.
		mToneGenerator.release();
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
	        super.onResume();
	}
	@Override
	protected void onStart()
	{		
		super.onStart();
	}
	
	
	/**
	 * Returns 0 when there is no connection, 1 for the slow mobile types listed below, and 2 for
	 * any other mobile type or for Wi-Fi. For example, a connected EDGE link returns 1.
	 */
	public int CheckNetworkState() {   
		int stateCode=0;   
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
			
		NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Devices without a mobile radio give null here, so mobile stays null and the method falls
		// through to the Wi-Fi check.
		State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();    
         
		
		// Mobile is checked first, so Wi-Fi decides the result only when mobile is neither
		// connected nor connecting.
		if (mobile==NetworkInfo.State.CONNECTED||mobile==NetworkInfo.State.CONNECTING)   
		{
			
		    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);   
		    
		    int networkType = tm.getNetworkType();        
		    // EVDO_A, CDMA, 1xRTT, EDGE and GPRS count as slow (1); every other mobile type counts
		    // as fast (2).
		    if(TelephonyManager.NETWORK_TYPE_EVDO_A == networkType 
		               || TelephonyManager.NETWORK_TYPE_CDMA == networkType
		               || TelephonyManager.NETWORK_TYPE_1xRTT == networkType
		               || TelephonyManager.NETWORK_TYPE_EDGE == networkType
		               ||TelephonyManager.NETWORK_TYPE_GPRS == networkType)
		        {
		           stateCode = 1;
		        }
		    else
		    {
		    	stateCode = 2;
		    }
		}   
		else if(wifi==NetworkInfo.State.CONNECTED||wifi==NetworkInfo.State.CONNECTING)   
		{
			// Connected or connecting Wi-Fi counts as fast.
			stateCode = 2;
		    
		}
		
		else   
		{
			stateCode = 0; 
		}

		return stateCode;  
	}  
	
	
	/**
	 * Loads the 50 newest call-log entries on a background thread and builds a new adapter from
	 * them. onPostExecute attaches the adapter on the UI thread.
	 */
	class AsyncLoadcallrecord extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected String doInBackground(Integer... params) {

	    	ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
	    	
		    // "limit 50" is appended to the sort clause, so the newest 50 rows come back with no
		    // filter.
		    Cursor c = WMtel_Activity_Dial.this.getContentResolver( ).query( CallLog.Calls.CONTENT_URI, new String [ ] {
		    		CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE,CallLog.Calls.DATE,CallLog.Calls.DURATION
		     				}, null , null , CallLog.Calls.DATE+" DESC limit 50");
			
		    if(c!=null)
		    {
			   // Rows are read by position. A null cursor leaves the previous adapter in place.
			   for (int i = 0; i < c.getCount(); i++) {
			     c.moveToPosition(i); 

			     //skip numbers shorter than 3 bytes
			     if ( c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER) ).getBytes().length>=3 )
			     {
                    // DATE holds epoch milliseconds. It is read as a string, parsed and then
                    // turned into the day label plus HH:mm.
                    Date date = new Date(Long.parseLong(c.getString(c.getColumnIndexOrThrow(CallLog.Calls.DATE))));
				    String time = getdays(date.getTime());

				    HashMap<String, Object> map = new HashMap<String, Object>();
				    
				    // Outgoing and incoming rows show their duration. Missed rows show only the
				    // missed label. Rows of any other type get no icon or status text.
				    if( c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.OUTGOING_TYPE ){
				    	map.put("calltypeimages", R.drawable.imgcallout);
 					    map.put("recordstats", getResources().getString(R.string.dial_cdr_callout)+formatDuring(c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.DURATION))));
                    }
				    if( c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.INCOMING_TYPE ){
				    	map.put("calltypeimages", R.drawable.imgcallin);
 					    map.put("recordstats", getResources().getString(R.string.dial_cdr_callin) + formatDuring(c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.DURATION))));
                    }
				    if( c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.MISSED_TYPE ){
				    	map.put("calltypeimages", R.drawable.imgcallmiss);
				    	map.put("recordstats", getResources().getString(R.string.dial_cdr_noanswer) );
				    }
 					   
				    
				    String contactcity = "";
				    map.put("recordcity", contactcity);
				    // recordphone is what the row displays; hidecallphone always keeps the raw
				    // number.
				    map.put("recordphone",c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER)) );
			        map.put("hidecallphone",c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER)) );
			        map.put("recorddate", time);
			        	
			        // CACHED_NAME is null when the call log has no name for the number. When a
			        // name exists it replaces the displayed number, while hidecallphone still
			        // holds the number.
			        if ( c.getString(c.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME))!=null )
				    {
			        	map.put("recordphone",c.getString(c.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME) ) );
			        }
				  
				    arr.add(map);
			     } 
			   } 
			    
			   
			   // Keys and view ids pair up by position, as with the contact adapter.
			   adapter = new CallRecordAdapter( WMtel_Activity_Dial.this,arr,R.layout.listview_format_record,
			   			new String[] {"calltypeimages","recordphone","recorddate","recordstats","recordcity","hidecallphone","recorcount"},
			   			new int[] {R.id.calltypeimages,R.id.recordphone,R.id.recorddate,R.id.recordstats,R.id.recordcity,R.id.hidecallphone,R.id.recorcount}
			    );

               // The cursor is closed once the rows are copied into maps, because the adapter
               // holds only the maps.
               c.close();
			    
		     }
		    
           return null; 
		}
		 
		@Override
		protected void onPostExecute(String result) {  

			// Returning false leaves every touch to the list's normal scrolling and click
			// handling.
			listView_calllist.setOnTouchListener(new ListView.OnTouchListener() {
	    		   public boolean onTouch(View v, MotionEvent event)
	    		   {
	    		     return false;
	    		   }
	    		  });


			listView_calllist.setAdapter(adapter);
		}
	}
	
	
	/**
	 * Same as AsyncLoadcallrecord, except that only rows whose type equals find_calltype are
	 * returned. That value is read when doInBackground runs, so it must be set before execute.
	 */
	class AsyncLoadcallrecord_findcalltype extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected String doInBackground(Integer... params) {

	    	ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
	    	    	
		    // Selection "type='N'" keeps one call type. For example, with find_calltype set to
		    // CallLog.Calls.MISSED_TYPE only missed calls come back, still newest first and at
		    // most 50.
		    Cursor c = WMtel_Activity_Dial.this.getContentResolver( ).query( CallLog.Calls.CONTENT_URI, new String [ ] {
		    		CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,CallLog.Calls.TYPE,CallLog.Calls.DATE,CallLog.Calls.DURATION
		     				}, "type='"+find_calltype+"'", null , CallLog.Calls.DATE+" DESC limit 50");
			
		    if(c!=null)
		    {
			   for (int i = 0; i < c.getCount(); i++) {
			     c.moveToPosition(i); 
				 
			     //skip numbers shorter than 3 bytes
			     if ( c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER) ).getBytes().length>=3 )
			     {
				  
                    Date date = new Date(Long.parseLong(c.getString(c.getColumnIndexOrThrow(CallLog.Calls.DATE))));
				    // Rows are formatted the same way as in the unfiltered task, so both tasks
				    // fill the same row layout.
				    String time = getdays(date.getTime());
				    
				    HashMap<String, Object> map = new HashMap<String, Object>();
				    
				    if( c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.OUTGOING_TYPE ){
				    	map.put("calltypeimages", R.drawable.imgcallout);
 					    map.put("recordstats", getResources().getString(R.string.dial_cdr_callout)+formatDuring(c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.DURATION))));
                    }
				    if( c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.INCOMING_TYPE ){
				    	map.put("calltypeimages", R.drawable.imgcallin);
 					    map.put("recordstats", getResources().getString(R.string.dial_cdr_callin) + formatDuring(c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.DURATION))));
                    }
				    if( c.getInt(c.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.MISSED_TYPE ){
				    	map.put("calltypeimages", R.drawable.imgcallmiss);
				    	map.put("recordstats", getResources().getString(R.string.dial_cdr_noanswer) );
				    }
 					   
				    
				    String contactcity = "";
				    map.put("recordcity", contactcity);
				    map.put("recordphone",c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER)) );
			        map.put("hidecallphone",c.getString(c.getColumnIndexOrThrow(CallLog.Calls.NUMBER)) );
			        map.put("recorddate", time);
			        	
			        if ( c.getString(c.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME))!=null )
				    {
			        	map.put("recordphone",c.getString(c.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME) ) );
			        }
				  
				    arr.add(map);
			     } 
			   } 
			    
			   
			   adapter = new CallRecordAdapter( WMtel_Activity_Dial.this,arr,R.layout.listview_format_record,
			   			new String[] {"calltypeimages","recordphone","recorddate","recordstats","recordcity","hidecallphone","recorcount"},
			   			new int[] {R.id.calltypeimages,R.id.recordphone,R.id.recorddate,R.id.recordstats,R.id.recordcity,R.id.hidecallphone,R.id.recorcount}
			    );

               // As in the unfiltered task, the cursor is closed after copying and the adapter
               // keeps only the maps.
               c.close();
			    
		     }
		    
           return null; 
		}
		 
		@Override
		protected void onPostExecute(String result) {  

			listView_calllist.setOnTouchListener(new ListView.OnTouchListener() {
	    		   public boolean onTouch(View v, MotionEvent event)
	    		   {
	    		     return false;
	    		   }
	    		  });


			// Replaces whichever list was shown, contacts or the unfiltered log, with the filtered
			// call log.
			listView_calllist.setAdapter(adapter);
		}
	}
	
	
}
