/*
 * Adds to the stock row binding for call entries. After the parent fills the row, it highlights
 * the searched digits in the phone number. Both row buttons hand that number to
 * WMtel_Activity_Dial through the static dialcdr_phone and a message to dial_Handler.
 */
package elmetia.wmtel;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SpecialAdapter extends SimpleAdapter 
{

	public SpecialAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) 
	{
		super(context, data, resource, from, to);
	}
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = super.getView(position, convertView, parent);
		//获取显示的电话号码
		final TextView number = (TextView) view.findViewById(R.id.contactphone);
		//右边的按钮
		Button btn = (Button) view.findViewById(R.id.Button_dialright);
		//列表项按钮
		Button listview_bak = (Button) view.findViewById(R.id.Button_listview_bak);
	
		// A non-empty search string triggers highlighting. replace marks every occurrence, so
		// searching 138 in 13800138000 colours both. The text is rendered through Html.fromHtml,
		// so the buttons later read the plain digits without the tags.
		if (WMtel_Activity_Dial.find_phone.getBytes().length>0)
		{
			//高亮显示匹配的号码部分
			String replacestr= number.getText().toString().replace(WMtel_Activity_Dial.find_phone, "<font color='#e5670b'>"+WMtel_Activity_Dial.find_phone+"</font>");
			number.setText(Html.fromHtml(replacestr));	
		}
		//呼叫
		listview_bak.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Message tMsg =new Message();
		     	Bundle tBundle =new Bundle();
		     	tBundle.putString("CMD", "LISTVIEWCALL");
		     	// The number is stored before the message is sent, so the handler can read it. The
		     	// two buttons differ only in the command, LISTVIEWCALL or DIALCDR.
		     	WMtel_Activity_Dial.dialcdr_phone=number.getText().toString();
		     	tMsg.setData(tBundle); //把指令放入消息
		     	WMtel_Activity_Dial.dial_Handler.sendMessage(tMsg); //发送msg对象。
			}	
		});
		//显示详细的通话信息列表
		btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Message tMsg =new Message();
		     	Bundle tBundle =new Bundle();
		     	tBundle.putString("CMD", "DIALCDR");
		     	WMtel_Activity_Dial.dialcdr_phone=number.getText().toString();
		     	tMsg.setData(tBundle); //把指令放入消息
		     	WMtel_Activity_Dial.dial_Handler.sendMessage(tMsg); //发送msg对象。
			}	
		});
		return view;
	}
}
