/*
 * Shows the call log entries for one number, WMtel_Activity_Dial.dialcdr_phone, as a list inside
 * the parent ActivityGroup's LinearLayout_main. onCreate finds the list and starts
 * AsyncLoadcallrecord. Its doInBackground queries CallLog and builds one map per row, using
 * getdays with parseDate for the date label and formatDuring for the duration, then stores the
 * adapter in the shared field. onPostExecute then attaches listeners and that adapter on the UI
 * thread. The title back button notifies WMtel_Activity_Main and swaps the container back to
 * WMtel_Activity_Dial, while the hardware back key opens the exit dialog instead.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WMtel_Activity_DialCdr  extends Activity {
	
    /**
     * The list is bound in onCreate; the adapter is written by the background task and stays null
     * until onPostExecute hands it to the list.
     */
    public ListView listView_callrecord = null;
    public SimpleAdapter adapter = null;



	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        setContentView(R.layout.dialcdr);   
		
        listView_callrecord=(ListView)findViewById(R.id.listView_callrecord);


     
        
        //开启异步读取通话记录
        new AsyncLoadcallrecord().execute(1);
        

        
        Button button_title_back = (Button)findViewById(R.id.Button_title_back);  //返回按钮
        button_title_back.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
    			//发送显示拨号记录TAB消息
                Message msg=new Message();  
                Bundle b = new Bundle();  
                b.putString("CMD", "SHOWDIALCALL_ICO");
                msg.setData(b);  
                // The message carries its command under the "CMD" key and goes to the static
                // handler that WMtel_Activity_Main exposes.
                WMtel_Activity_Main.main_Handler.sendMessage(msg);  

                WMtel_Activity_Main.isdialcdr = 0;//变量 沲始化
               	
            	//取得整个窗口和 WMtel_main
            	LinearLayout linearLayout = (LinearLayout)(((ActivityGroup)getParent()).getWindow().findViewById(R.id.LinearLayout_main));
            	// Clearing the container first leaves only the dial screen's view in it once the
            	// new one is added below.
            	linearLayout.removeAllViews();
            	
            	//通过启动别的activity 显示出来这个界面
                Intent intent = new Intent(WMtel_Activity_DialCdr.this, WMtel_Activity_Dial.class);  
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                ((ActivityGroup)getParent()).getLocalActivityManager().removeAllActivities();
                Window subActivity = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("locallist", intent); 
                // The started activity's decor view is what gets shown, sized to fill the
                // container.
                linearLayout.addView(subActivity.getDecorView(),LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT); 
			
            }
        });   	
        
        
    }
	
	


	
	
	
	//重写返回键，判断是否按下返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Only the first KEYCODE_BACK event is handled, so holding the key does not stack dialogs;
        // returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) { 

        	Dialog_ExitMsg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_exitinfo), this);
            return true;  
        } 

        return super.onKeyDown(keyCode, event);  

    }
	
	
	
	//格式化通话时长（秒）
	private String formatDuring(long mss) {
		// Splits seconds into parts and skips any part that is zero; 3725 gives hours 1, minutes
		// (3725-3600)/60 = 2, seconds 5, and 3600 gives the hours part alone.
		String calltime = "";
		long hours = (mss  / 3600);
		long minutes = (mss - hours * 3600) / 60;
		long seconds = mss % 60;
		if(hours>0)
			calltime += hours + getResources().getString(R.string.dial_cdrtime_hot);
		if(minutes>0)
			calltime += minutes + getResources().getString(R.string.dial_cdrtime_min);
		if(seconds>0)
			calltime += seconds + getResources().getString(R.string.dial_cdrtime_sec);
		// With 0 seconds every part above is skipped, so this branch supplies the "0" plus seconds
		// text.
		if(mss==0)
			calltime = "0"+getResources().getString(R.string.dial_cdrtime_sec);
		return calltime;
	}
	
	/**
	 * Formats the timestamp to a full date string for parseDate's day label, then appends HH:mm,
	 * giving the label, a space and a time such as 14:05.
	 */
	private String getdays(long callTime) {
		SimpleDateFormat mdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
		String value = mdate.format(new Date(callTime));
		SimpleDateFormat mtime = new SimpleDateFormat("HH:mm");
		String newvalue =  parseDate(value)+" "+mtime.format(new Date(callTime));
		return newvalue;
	}
	
	
		
	/**
	 * Parses the string back to milliseconds and labels it by distance from the last local
	 * midnight; if parsing fails it returns "00-00".
	 */
	private String parseDate(String createTime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long create = sdf.parse(createTime).getTime();
			Calendar now  = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			int minute = now.get(Calendar.MINUTE);
			int second = now.get(Calendar.SECOND);
			// ms0 is the time since local midnight; at 10:00:00 it is 36,000,000, and even at
			// 23:59:59 the product stays within int range.
			long ms0 = (hour*3600 + minute*60 + second) * 1000;
			long ms_now = now.getTimeInMillis();
			String strtime ="";
			// A call at 23:00 yesterday, seen at 10:00, is 39,600,000 ms old, which is not below
			// ms0 but is below ms0 + 86,400,000, so it gets the day1 label; timestamps later than
			// now also land in the first branch.
			if (ms_now - create < ms0) {
				strtime = getResources().getString(R.string.dial_cdrtime_day);
			} else if (ms_now - create < ms0 + 86400000) { // 一天时间
				strtime = getResources().getString(R.string.dial_cdrtime_day1);
			} else if (ms_now - create < ms0 + 86400000 * 2) { // 两天时间
				strtime = getResources().getString(R.string.dial_cdrtime_day2);
			} else {// 超过两天
				// Anything older than the start of the day before yesterday shows only its month
				// and day.
				SimpleDateFormat mdate = new SimpleDateFormat("MM-dd");
				strtime = mdate.format(new Date(create));
			}

			return strtime;
		} catch (Exception e) {
			e.printStackTrace();
			return "00-00";
		}

	}
	
	
	
    
    //异步读取与当前号码的通话记录
    class AsyncLoadcallrecord  extends  AsyncTask<Integer, Integer, String>
    {
    	
    
		@Override
		protected String doInBackground(Integer... params) {

			
		    //开始读取通话记录
	        ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
	        
	        
	        // Matches rows whose stored number equals the dialed string exactly, in CallLog's
	        // default order, with "limit 200" appended to the sort clause to cap the rows.
	        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
	                new String[] {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
	                "number = ?",
	                new String[] {String.valueOf(WMtel_Activity_Dial.dialcdr_phone)}, CallLog.Calls.DEFAULT_SORT_ORDER+" limit 200");
			
	        for (int iseek = 0; iseek < cursor.getCount(); iseek++) {
	            cursor.moveToPosition(iseek);
	            
	            
	            // Rows whose number is shorter than 3 bytes are skipped.
	            if(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)).getBytes().length>=3)
	            {

	            	// DATE is read as a string and parsed to a long before formatting.
	            	Date date = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE))));  
	            	String time = getdays(date.getTime());
	                HashMap<String, Object> map = new HashMap<String, Object>();
	                
	    		    // Outgoing, incoming and missed rows each set an icon and status text; a row
	    		    // of any other type gets neither key.
	    		    if(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.OUTGOING_TYPE)//0x2
	    		    {
	                    map.put("calltypeimages", R.drawable.imgcallout);
	                    map.put("recordstats", getResources().getString(R.string.dial_cdr_callout)+formatDuring(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION))));
	    		    }
	    		    if(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.INCOMING_TYPE)//0x1
	    		    {
	                    map.put("calltypeimages", R.drawable.imgcallin);
	                    map.put("recordstats", getResources().getString(R.string.dial_cdr_callin)+formatDuring(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION))));
	    		    }
	    		    if(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE))==CallLog.Calls.MISSED_TYPE)//0x3
	    		    {
	                    map.put("calltypeimages", R.drawable.imgcallmiss);
	                    map.put("recordstats", getResources().getString(R.string.dial_cdr_noanswer));
	    		    }
	                
	                // recordphone may be replaced by the cached name below, so hidecallphone keeps
	                // the raw number for the row.
	                map.put("recordcity", "");
	                map.put("recordphone", cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
	                map.put("hidecallphone", cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
	                map.put("recorddate", time);
	                
	                if(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME))!=null)
	                	map.put("recordphone", cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME))); //串显信息
	                
	                arr.add(map);  
	            }
	            
			}  

	        
	        // 返回包含数据的这个数据项
	    	adapter = new CallRecordCdrAdapter(WMtel_Activity_DialCdr.this,arr,R.layout.listview_format_recordcdr, 
	    			new String[] {"calltypeimages", "recordphone","recorddate","recordstats", "recordcity", "hidecallphone"},
	    			new int[] {R.id.calltypeimages, R.id.recordphone, R.id.recorddate, R.id.recordstats, R.id.recordcity, R.id.hidecallphone});			

	    	// The activity takes over the cursor's lifecycle from here.
	    	WMtel_Activity_DialCdr.this.startManagingCursor(cursor); //管理游标

	    	return null;
		}
	
		
	    @Override  
	    protected void onPostExecute(String result) { 	    	

	    	////点击通话记录列表  

	    	listView_callrecord.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	        	// List item clicks do nothing.
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 

	        		

	            } 
	        }); 
	    	
	    	
	    	
	    	//按下listview事件
	    	listView_callrecord.setOnTouchListener(new ListView.OnTouchListener() { 
	    		// Returning false for every action leaves touch handling to the list itself.
	    		public boolean onTouch(View v, MotionEvent event) { 
	    			int action = event.getAction(); 
	    			switch (action) { 
	    			default: 
	    				return false;
	    			} 
	    		}


	    	});

	    	
	    	            	        	
	        //设置视图哟  
	    	listView_callrecord.setAdapter(adapter); 
	    	
	    } 	
	
    }	

}
