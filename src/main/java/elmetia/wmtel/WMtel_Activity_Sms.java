/*
 * Lets the user pick phone contacts and send them a text message, and shows each contact's region,
 * looked up in a number database shipped in the app's assets. onCreate copies and opens that
 * database, then starts AsyncLoadaddr, whose onPostExecute installs the list adapter and starts
 * AsyncLoadCity to fill in regions; typing in the search box reruns the load through
 * AsyncLoadaddrfind instead. Tapping a row updates the static sendlistphone and posts a
 * RESENDPHONE message, which SmsHandler turns into the comma-joined recipient field that the send
 * button reads. listphone must stay aligned with the rows shown, because row clicks read it by
 * position.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

public class WMtel_Activity_Sms extends Activity {
	
	public static ArrayList<String> listphone=null; //联系人电话列表
	/**
	 * Selected numbers, kept free of duplicates by the row click handler; loads and searches never
	 * clear it, so picks made before a search stay selected after it.
	 */
	public static ArrayList<String> sendlistphone=null; //要发送手机列表
	/**
	 * Opened read-only by openaddr and queried by AsyncLoadCity for both fixed-line and mobile
	 * regions.
	 */
	public static SQLiteDatabase db_addr=null;//定义地址库
	/**
	 * Built in onCreate on the main thread, so its messages are handled there and it may set view
	 * text.
	 */
	public static SmsHandler sms_Handler = null; // 事件
	
    private ListView personList =null;
    /**
     * Assigned by each load task while it runs in the background, and put on the list only in that
     * task's onPostExecute.
     */
    private BaseAdapter  adapter=null;
    public RelativeLayout RelativeLayout_newsmssenddownbg=null;
    
    private EditText edittext_search=null;
    /**
     * Read by AsyncLoadaddrfind as the middle of a LIKE pattern, so "li" matches any display name
     * that contains li.
     */
    private String  find_name="";//按姓名搜索
    
    private String str_msg="";//发送信息内容
	private String str_phone="";
	private EditText EditText_msg=null;
	private EditText Edittext_sendphone=null;
	  @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sms);
        
        sms_Handler=new SmsHandler();        
        RelativeLayout_newsmssenddownbg=(RelativeLayout)findViewById(R.id.newsmssenddownbg);
        
        personList = (ListView)findViewById(R.id.listview_cantact);//联系人列表
        // Both lists exist before the first load shows its rows; each load then replaces listphone
        // with the numbers of the rows it shows.
        listphone=new ArrayList<String>();
        sendlistphone=new ArrayList<String>();
        // Must be open before the first AsyncLoadCity runs, which the load started below launches
        // when it finishes.
        db_addr=openaddr();
        
        new AsyncLoadaddr().execute(1);
        
        //发信短信息内容
        final EditText edit_msg=(EditText)findViewById(R.id.edit_msg);
        Edittext_sendphone=(EditText)findViewById(R.id.Edittext_sendphone);

        edit_msg.setText("亲，给你推荐一款很便宜的手机节费电话，我一直在用，觉得很不错，你也用用看。下载wap.example");
        // While the message box has focus it gets a fixed height of 120 and the bottom bar a
        // minimum of 150; losing focus removes the height limits and lowers the bar minimum to 50.
        edit_msg.setOnFocusChangeListener(new View.OnFocusChangeListener(){
    		public void onFocusChange(View v, boolean hasFocus) {
    			if(hasFocus==false){
    				edit_msg.setMinHeight(0);
    				edit_msg.setMaxHeight(Integer.MAX_VALUE);
    				RelativeLayout_newsmssenddownbg.setMinimumHeight(50);
    			}else{
    				edit_msg.setHeight(120);
    				RelativeLayout_newsmssenddownbg.setMinimumHeight(150);
    			}
    		}
    	});
        
        EditText_msg=(EditText)findViewById(R.id.edit_msg);//发信
        Button Button_send=(Button)findViewById(R.id.Button_send);//发信
        Button_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				
				str_phone=Edittext_sendphone.getText().toString();//发信的电话
				// Text made only of spaces counts as empty; the alert is shown, focus moves to the
				// missing field and nothing is sent.
				if(str_phone.trim().length()==0){Dialog_AlertMSg.alertdialog("温馨提示", "请输入接收短信号码!", WMtel_Activity_Sms.this);Edittext_sendphone.requestFocus();return;}
				str_msg=EditText_msg.getText().toString();//发信的消息
				if(str_msg.trim().length()==0){Dialog_AlertMSg.alertdialog("温馨提示", "请输入发送短信内容!", WMtel_Activity_Sms.this);EditText_msg.requestFocus();return;}
				SmsManager smsManager = SmsManager.getDefault();//群发短信
				// Recipients are comma separated, the same separator SmsHandler uses when it fills
				// this field. Each non-empty "_"-separated part of the text goes out as its own
				// message to every number, so "a_b" sent to "111,222" makes four; a part longer
				// than one SMS is divided and sent as a multipart message.
				String[] array_phone=str_phone.split(",");
				for (String sendphone : array_phone) {
					String[] array_msg=str_msg.split("_");
					for(String send_msg : array_msg){
					  if(send_msg.length()==0){continue;}
					  smsManager.sendMultipartTextMessage(sendphone, null, smsManager.divideMessage(send_msg), null,null);
					}
				}
				
				// Clearing the field leaves sendlistphone as it is, so the next row tap refills
				// the field with the earlier picks as well.
				Dialog_AlertMSg.alertdialog("温馨提示", "信息发送完成!", WMtel_Activity_Sms.this);
				Edittext_sendphone.setText("");
			}
		});    
	            
        edittext_search=(EditText)findViewById(R.id.Edittext_search);
        edittext_search.addTextChangedListener(new TextWatcher() {//输入姓名查找
    		public void afterTextChanged(Editable s) {}
    		public void beforeTextChanged(CharSequence s, int start, int count,
    				int after) {	
    		}
    		public void onTextChanged(CharSequence s, int start, int before,
    				int count) {
    		          find_name=edittext_search.getText().toString();
    		          // getBytes gives length below 1 only for an empty string, so clearing the
    		          // box reloads all contacts and any text starts a filtered load; each
    		          // keystroke starts a new task.
    		          if(find_name.getBytes().length<1){new AsyncLoadaddr().execute(1);}
    		          else if(find_name.getBytes().length>=1){new AsyncLoadaddrfind().execute(1);}
    		}
    	});
	        
	        personList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					   // The row's tag holds its checkbox, and toggling it here changes its state
					   // before the check below reads it.
					   ViewHolder_sms holder = (ViewHolder_sms) view.getTag();
					   holder.cb.toggle();

					int ischeckphone=0;
					if(holder.cb.isChecked()){
						// The row is looked up by position in listphone, which lists the numbers
						// of the rows now shown, in their order.
						for (String tempphone : sendlistphone) {
							if(tempphone.equals(listphone.get(position))){
								ischeckphone=1;break;
							}
						}
						// A number is added only when absent, so tapping the same contact again in
						// a later search does not list it twice.
						if(ischeckphone==0){
							sendlistphone.add(listphone.get(position));
						}
					}else{
						for (String tempphone : sendlistphone) {
							if(tempphone.equals(listphone.get(position))){
								// Breaking right after the removal keeps the for-each over the
								// ArrayList from going on after it changed, which would throw a
								// ConcurrentModificationException; only the first equal entry is
								// removed.
								sendlistphone.remove(tempphone);break;
							}
						}
					}
					Message tMsg = new Message();
					Bundle tBundle = new Bundle();
					tBundle.putString("CMD", "RESENDPHONE");
					tMsg.setData(tBundle);
				    // The handler rewrites the whole recipient field from sendlistphone, which
				    // replaces any number typed there by hand.
				    sms_Handler.sendMessage(tMsg);
				}
	        });
	        
	        Button button_title_back=(Button)findViewById(R.id.Button_title_back);
			button_title_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Assumes this activity runs inside an ActivityGroup: the group's container is
					// emptied, all its local activities are removed, and WMtel_Activity_More is
					// started under the id "locallist" with its window filling the container.
					LinearLayout container = (LinearLayout)((ActivityGroup)getParent()).getWindow().findViewById(R.id.LinearLayout_main);
		  			container.removeAllViews();
		  			Intent intent  = new  Intent(WMtel_Activity_Sms.this,WMtel_Activity_More.class);
		  			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  			((ActivityGroup)getParent()).getLocalActivityManager().removeAllActivities();	
		  			Window window = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("locallist",intent);			  		
		  			container.addView(window.getDecorView(),LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
				}
	    	});       
    }

	
	/**
	 * Returning true for the first back press consumes it, so back does not leave this screen;
	 * repeats of a held key and all other keys take the default path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// 按下键盘上返回按钮
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		return true;
    	}
		return super.onKeyDown(keyCode, event);
	}

	
	/*打开号码归属地库（assets中的numberaddr.db，先复制到数据库目录）*/
	private SQLiteDatabase openaddr() {
		// The asset is copied only when no file exists yet at the database path, so later launches
		// reuse the copy; if the copy fails the error is printed and the read-only open is still
		// tried.
		File dbfile = getDatabasePath("numberaddr.db");
		if (!dbfile.exists()) {
			try {
				dbfile.getParentFile().mkdirs();
				InputStream in = getAssets().open("numberaddr.db");
				Files.copy(in, dbfile.toPath());
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return SQLiteDatabase.openDatabase(dbfile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/*对当前电话列表中电话号码查找属于哪个省那个市*/
    class  AsyncLoadCity extends AsyncTask<Integer,Integer,String>{
    	@Override  
        protected String doInBackground(Integer... params) {

    		// Works on the adapter's row maps and writes contactcity into them, so rows bound
    		// later show the region; onPostExecute repeats the same lookup for the rows on screen
    		// and sets their text directly.
    		SimpleAdapter la =  (SimpleAdapter)personList.getAdapter();
			for (int i = 0; i <la.getCount(); i++)
			{
				HashMap<String, Object> map = (HashMap<String, Object>) la.getItem(i);
				String findphone=(String)map.get("contactphone");
				String recordcity="";
				// Country-code prefixes are cut off; if what remains starts with neither 1 nor 0
				// and is longer than 8 characters, a 0 is put in front, so +862187654321 becomes
				// 2187654321 and then 02187654321.
				if(findphone.startsWith("+86")){
					findphone=findphone.substring(3);
					if(!findphone.substring(0, 1).equals("1") && !findphone.substring(0, 1).equals("0") && findphone.length()>8){findphone="0"+findphone;}
				}
				if(findphone.startsWith("0086")){
					findphone=findphone.substring(4);
					if(!findphone.substring(0, 1).equals("1") && !findphone.substring(0, 1).equals("0") && findphone.length()>8){findphone="0"+findphone;}
				}
				if(findphone.startsWith("86")){
					findphone=findphone.substring(2);
					if(!findphone.substring(0, 1).equals("1") && !findphone.substring(0, 1).equals("0") && findphone.length()>8){findphone="0"+findphone;}
				}
				// One of four listed five-character prefixes is removed, then a leading 0 before
				// 13, 14, 15 or 18 is dropped, so 013912345678 becomes 13912345678.
				if(findphone.startsWith("17909") || findphone.startsWith("17911") ||  findphone.startsWith("17950") ||  findphone.startsWith("17951")){findphone=findphone.substring(5);}
				if(findphone.startsWith("013") || findphone.startsWith("015") ||  findphone.startsWith("018") ||  findphone.startsWith("014")){findphone=findphone.substring(1);}
				
					//查找固定电话区号
					int isfixed=0;
					// code||'%' matches a fixedbook row whose code is a prefix of the number, such
					// as code 021 for 02187654321; limit 1 keeps a single row, and a match sets
					// isfixed so the mobile lookup is skipped.
					Cursor cursor_addr = db_addr.rawQuery("SELECT * FROM fixedbook WHERE ? like code||'%' limit 1" , new String[]{findphone});
			 		while(cursor_addr.moveToNext())
			 		{
			 			recordcity=cursor_addr.getString(cursor_addr.getColumnIndex("city"));
			 			isfixed=1;
			 		}
			 		cursor_addr.close();
			 		//查移动电话号码
			 		if(isfixed==0 && findphone.length()>=7){
				 		Cursor cursor_addr_mobile = db_addr.rawQuery("SELECT * FROM t_numberattribution WHERE number=? limit 1" , new String[]{findphone.substring(0, 7)});			 		
				 		while(cursor_addr_mobile.moveToNext())
				 		{
				 			String province=cursor_addr_mobile.getString(cursor_addr_mobile.getColumnIndex("province"));
				 			String city=cursor_addr_mobile.getString(cursor_addr_mobile.getColumnIndex("city"));
				 			if(province.equals(city)){
				 				recordcity=province;
				 			}else{
				 				recordcity=province+city;
				 			}
				 		}
				 		cursor_addr_mobile.close();
			 		}
	 		   // An empty string is stored when neither table matched.
	 		   map.put("contactcity", recordcity);

			}
			return null;
		}
    	
        @Override  
        protected void onPostExecute(String result) { 
     	   		
         	// Only the views now attached to the list are visited, and each number is read from
         	// the row's own phone TextView rather than from the adapter maps.
         	for (int i = 0; i < personList.getChildCount(); i++) {
		    	View view  = personList.getChildAt(i);
		    	TextView textView_recordcity = (TextView)view.findViewById(R.id.contactcity);
		    	TextView hidecallphone = (TextView)view.findViewById(R.id.contactphone);
		    	
		    	String findphone=hidecallphone.getText().toString();
		    	String recordcity="";
		    	
		    	if(findphone.startsWith("+86")){
					findphone=findphone.substring(3);
					if(!findphone.substring(0, 1).equals("1") && !findphone.substring(0, 1).equals("0") && findphone.length()>8){findphone="0"+findphone;}
				}
				if(findphone.startsWith("0086")){
					findphone=findphone.substring(4);
					if(!findphone.substring(0, 1).equals("1") && !findphone.substring(0, 1).equals("0") && findphone.length()>8){findphone="0"+findphone;}
				}
				if(findphone.startsWith("86")){
					findphone=findphone.substring(2);
					if(!findphone.substring(0, 1).equals("1") && !findphone.substring(0, 1).equals("0") && findphone.length()>8){findphone="0"+findphone;}
				}
				if(findphone.startsWith("17909") || findphone.startsWith("17911") ||  findphone.startsWith("17950") ||  findphone.startsWith("17951")){findphone=findphone.substring(5);}
				if(findphone.startsWith("013") || findphone.startsWith("015") ||  findphone.startsWith("018") ||  findphone.startsWith("014")){findphone=findphone.substring(1);}
				//查找固定电话区号
				
				int isfixed=0;
				Cursor cursor_addr = db_addr.rawQuery("SELECT * FROM fixedbook WHERE ? like code||'%' limit 1" , new String[]{findphone});
		 		while(cursor_addr.moveToNext())
		 		{
		 			recordcity=cursor_addr.getString(cursor_addr.getColumnIndex("city"));
		 			isfixed=1;
		 		}
		 		cursor_addr.close();
		 		//查移动电话号码
		 		if(isfixed==0 && findphone.length()>=7){		 		
			 		Cursor cursor_addr_mobile = db_addr.rawQuery("SELECT * FROM t_numberattribution WHERE number=? limit 1" , new String[]{findphone.substring(0, 7)});			 		
			 		while(cursor_addr_mobile.moveToNext())
			 		{
			 			String province=cursor_addr_mobile.getString(cursor_addr_mobile.getColumnIndex("province"));
			 			String city=cursor_addr_mobile.getString(cursor_addr_mobile.getColumnIndex("city"));
			 			if(province.equals(city)){
			 				recordcity=province;
			 			}else{
			 				recordcity=province+city;
			 			}
			 		}
			 		cursor_addr_mobile.close();
		 		}
		 		
		 		// Rows with no match get an empty region text.
		 		textView_recordcity.setText(recordcity);
			}
        }   
    }
    
	/*载入联系人*/
    class  AsyncLoadaddr extends AsyncTask<Integer,Integer,String>{
    	/**
    	 * Collected apart from listphone and swapped in, together with the adapter, only in
    	 * onPostExecute on the main thread.
    	 */
    	private ArrayList<String> phones=new ArrayList<String>();
    	
        @Override  
        protected String doInBackground(Integer... params) {
			ArrayList<HashMap<String, Object>> contactarr=new ArrayList<HashMap<String, Object>>();
			Uri uri=Uri.parse("content://com.android.contacts/data/phones");
			String[] projection={"_id","display_name","sort_key","data1"};
			// Sorted ascending by sort_key with localized collation, and the rows keep this order
			// in the list.
			Cursor cursor=getContentResolver().query(uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");//升序
			for(int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				if(cursor.getString(cursor.getColumnIndexOrThrow("data1")).length()>=7){
					// phones gets numbers in row order and with the same 7-character filter as
					// the adapter rows, which keeps list positions and listphone indexes aligned.
					phones.add(cursor.getString(cursor.getColumnIndexOrThrow("data1")));
					
					  HashMap<String, Object> map = new HashMap<String, Object>();
				          
					  map.put("contactname", cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
					  map.put("contactphone", cursor.getString(cursor.getColumnIndexOrThrow("data1")));
					  map.put("contactcity", "");
					  contactarr.add(map);
				
				}
			}	
			// SmsAdapter binds the three keys of each map to the row's three TextViews, pairing
			// the two arrays by position.
			adapter= new SmsAdapter(WMtel_Activity_Sms.this,
					contactarr, R.layout.listview_format_smscontact, new String[] {"contactname", "contactphone", "contactcity"}, new int[] {R.id.contactname, R.id.contactphone, R.id.contactcity});
			cursor.close();
	
			
            return null;
        }  
        @Override  
        protected void onPostExecute(String result) {        	
        	// listphone and the adapter change together here so their positions match;
        	// AsyncLoadCity then fills in the regions for the new rows.
        	listphone=phones;
        	personList.setAdapter(adapter);         	 
        	new AsyncLoadCity().execute(1);
        } 
    }
    
    /*载入搜索联系人*/
    class  AsyncLoadaddrfind extends AsyncTask<Integer,Integer,String>{
    	private ArrayList<String> phones=new ArrayList<String>();
    	
        @Override  
        protected String doInBackground(Integer... params) {
        	ArrayList<HashMap<String, Object>> contactarr=new ArrayList<HashMap<String, Object>>();
			Uri uri=Uri.parse("content://com.android.contacts/data/phones");
			String[] projection={"_id","display_name","sort_key","data1"};
			// The search text goes in as a bound argument wrapped in %, so it matches anywhere in
			// display_name; the 7-character filter and the order are the same as in the full load.
			Cursor cursor=getContentResolver().query(uri, projection, " display_name LIKE ?", new String[]{"%"+find_name+"%"}, "sort_key COLLATE LOCALIZED asc");//升序
			for(int i=0;i<cursor.getCount();i++){
				cursor.moveToPosition(i);
				if(cursor.getString(cursor.getColumnIndexOrThrow("data1")).length()>=7){
					  phones.add(cursor.getString(cursor.getColumnIndexOrThrow("data1")));
					  HashMap<String, Object> map = new HashMap<String, Object>();
				          
					  map.put("contactname", cursor.getString(cursor.getColumnIndexOrThrow("display_name")));
					  map.put("contactphone", cursor.getString(cursor.getColumnIndexOrThrow("data1")));
					  map.put("contactcity", "");
					  contactarr.add(map);
				}
			}	
			adapter= new SmsAdapter(WMtel_Activity_Sms.this,
					contactarr, R.layout.listview_format_smscontact, new String[] {"contactname", "contactphone", "contactcity"}, new int[] {R.id.contactname, R.id.contactphone, R.id.contactcity});
			cursor.close();
 
            return null;
        }  
        @Override  
        protected void onPostExecute(String result) {        	
        	// Same swap as the full load; the filtered rows replace listphone, while sendlistphone
        	// keeps the earlier picks.
        	listphone=phones;
        	personList.setAdapter(adapter);         	 
        	new AsyncLoadCity().execute(1);
        } 
    }
    
	//把已选号码拼接后填入接收号码框
	public class SmsHandler extends Handler {
		/**
		 * With no argument, the handler uses the looper of the thread that creates it, here the
		 * main thread in onCreate.
		 */
		public SmsHandler() {
			super();
		}
		public SmsHandler(Looper L) {
			super(L);
		}
	
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle tBundle = msg.getData();
			String cmd = tBundle.getString("CMD");
			// Only RESENDPHONE is acted on; messages with any other CMD do nothing.
			if (cmd.equals("RESENDPHONE")) {
				 String temsenphone="";
			    	// Joins with commas, the separator the send button splits on, so ["111","222"]
			    	// gives 111,222 and an empty list gives an empty field.
			    	for(String tempsendphone : sendlistphone)
			    	{
			    		if(temsenphone.length()==0){temsenphone=temsenphone+tempsendphone;continue;}
			    		temsenphone=temsenphone+","+tempsendphone;
			    	}
			    	Edittext_sendphone.setText(temsenphone);
	    		return;
			}
		}
	}
}
