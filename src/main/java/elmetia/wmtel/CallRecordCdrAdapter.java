/*
 * Row adapter for a call-record list without buttons: SimpleAdapter binds each row from its map,
 * and getView then sets text colors from the bound status text.
 */
package elmetia.wmtel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class CallRecordCdrAdapter extends SimpleAdapter{
	
	public CallRecordCdrAdapter(Context context,List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {  
        super(context, data, resource, from, to); 
   }  
  
	public View getView(int position,View convertView, ViewGroup parent) {  
		View view = super.getView(position, convertView, parent);  
	    TextView recordphone = (TextView) view.findViewById(R.id.recordphone);  
	    TextView recorddate = (TextView) view.findViewById(R.id.recorddate);  
	    TextView recordstats = (TextView) view.findViewById(R.id.recordstats);  
	    TextView recordcity = (TextView) view.findViewById(R.id.recordcity); 

	    // An exact match on the status literal turns status, phone and city red (#fe0000); any
	    // other text, including empty, gets the darker default colors. Both branches set every
	    // color so a recycled row view drops the previous row's styling.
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
	  
	   return view;  
	 }
}
