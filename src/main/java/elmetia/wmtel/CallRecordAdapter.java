/*
 * Call-record list adapter: SimpleAdapter binds each row from its map, then getView recolors the
 * row by its status text and wires two row buttons. Both buttons copy the row's hidden phone text
 * into the static WMtel_Activity_Dial.dialcdr_phone and post a CMD message to
 * WMtel_Activity_Dial.dial_Handler, which must already be set when a button is tapped.
 */
package elmetia.wmtel;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class CallRecordAdapter extends SimpleAdapter{
	public CallRecordAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {  
        super(context, data, resource, from, to);  
   }  
  
	public View getView(int position,View convertView, ViewGroup parent) {  
		View view = super.getView(position, convertView, parent);  
	    final TextView recordphone = (TextView) view.findViewById(R.id.recordphone);  
	    final TextView hidecallphone = (TextView) view.findViewById(R.id.hidecallphone);  
	    TextView recorddate = (TextView) view.findViewById(R.id.recorddate);  
	    TextView recordstats = (TextView) view.findViewById(R.id.recordstats);  
	    TextView recordcity = (TextView) view.findViewById(R.id.recordcity); 
	    Button btn = (Button) view.findViewById(R.id.Button_dialright);
	    Button listview_bak = (Button) view.findViewById(R.id.Button_listview_bak);
	    // The status is read after super.getView has bound the text; both branches set all four
	    // colors because a recycled row view would otherwise keep the previous row's red.
	    if(recordstats.getText().toString().equals("未接电话")){
	          recordstats.setTextColor(Color.parseColor("#fe0000"));
	          recorddate.setTextColor(Color.parseColor("#666666"));
	          recordphone.setTextColor(Color.parseColor("#fe0000"));
	          recordcity.setTextColor(Color.parseColor("#fe0000"));
	    }else {
	          recordphone.setTextColor(Color.parseColor("#222222"));
	          recorddate.setTextColor(Color.parseColor("#666666"));
	          recordstats.setTextColor(Color.parseColor("#555555"));
	          recordcity.setTextColor(Color.parseColor("#555555"));
	    }
	    
	    // Posts CMD LISTVIEWCALL; the phone is read from the hidden field at click time, so it
	    // matches the row currently bound to this view.
	    listview_bak.setOnClickListener(new View.OnClickListener(){
	    	@Override
			public void onClick(View v) {
	    		Message  tMsg = new Message();
				Bundle tBundle = new Bundle();
				tBundle.putString("CMD", "LISTVIEWCALL");
				// The bundle carries only CMD, so the number travels through this static field,
				// which is set before the message is sent.
				WMtel_Activity_Dial.dialcdr_phone = hidecallphone.getText().toString();
				tMsg.setData(tBundle);
				WMtel_Activity_Dial.dial_Handler.sendMessage(tMsg);
			}
	    });
	    btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message  tMsg = new Message();
				Bundle tBundle = new Bundle();
				// Same path as the other button, but with CMD DIALCDR.
				tBundle.putString("CMD", "DIALCDR");
				WMtel_Activity_Dial.dialcdr_phone = hidecallphone.getText().toString();
				tMsg.setData(tBundle);
				WMtel_Activity_Dial.dial_Handler.sendMessage(tMsg);
				
			}
		});
	    
	   return view;  
	 }
}
