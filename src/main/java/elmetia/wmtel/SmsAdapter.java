/*
 * Binds contact rows that each have a check box for group messaging, and keeps the checks in step
 * with WMtel_Activity_Sms.sendlistphone. Checking a row adds its number once, unchecking removes
 * it, and each change posts RESENDPHONE to sms_Handler. A row position indexes both the adapter
 * list and WMtel_Activity_Sms.listphone, so the two must stay aligned.
 */
package elmetia.wmtel;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/***
 * Message群发
 ***/

public class SmsAdapter extends SimpleAdapter  
{
    private LayoutInflater inflater = null;
    private List<HashMap<String, Object>> list = null;
    /**
     * Maps row position to checked state. It is static, so all instances share it, and it is
     * replaced whenever a new adapter is constructed.
     */
    public static HashMap<Integer, Boolean> isSelected;
   
	public SmsAdapter(Context context, List<HashMap<String, Object>> list,
			int resource, String[] from, int[] to)
    {
        super(context, list, resource, from, to);
        this.list = list;
        inflater = LayoutInflater.from(context);
        init();
    }
   
    /**
     * Puts false for each row of the list given at construction, so later lookups in getView find
     * a value for those positions.
     */
    public void init()
    {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++)
       {
		isSelected.put(i, false);
       }
   }
     
	public int getCount()
    {
        return list.size();
    }

	public Object getItem(int position)
    {
        return list.get(position);
    }

	public long getItemId(int position)
    {
        return 0;
    }

	public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder_sms holder;
        // Rows are recycled: a new view is inflated only when none is passed in, and its holder is
        // stored as the view's tag for reuse.
        if (convertView == null)
       {
           holder = new ViewHolder_sms();
           convertView = inflater.inflate(R.layout.listview_format_smscontact,null);
           	holder.contactname = (TextView) convertView.findViewById(R.id.contactname);
           	holder.contactphone = (TextView) convertView.findViewById(R.id.contactphone);
           	holder.contactcity = (TextView) convertView.findViewById(R.id.contactcity);
           	holder.cb =(CheckBox) convertView.findViewById(R.id.checkbox_sel);               
           	convertView.setTag(holder);
        }
       else
       {
    	   holder = (ViewHolder_sms) convertView.getTag();
        }
       
       HashMap<String, Object> item = list.get(position);
        if (item!=null)
        {
        	//姓名丢入实例中
	        String contactname = (String) item.get("contactname");
	        holder.contactname.setText(contactname);
	        //号码丢入实例中
	        String contactphone = (String) item.get("contactphone");
	        holder.contactphone.setText(contactphone);
	        //归属地丢入实例中
	        String contactcity = (String) item.get("contactcity");
	        holder.contactcity.setText(contactcity);
        }
		// A new listener is attached on every bind so that it refers to this row's position. It is
		// set before setChecked below, so restoring the state of a recycled view reaches this
		// listener and not one bound to the view's earlier row.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                isSelected.put(position, isChecked);
                if (isChecked)
                {
                	int ischeckphone=0;
           	    	// This linear scan keeps each number in sendlistphone at most once.
           	    	for (String cur_phone_str:WMtel_Activity_Sms.sendlistphone) 
            	    {
            	    	if (cur_phone_str.equals(WMtel_Activity_Sms.listphone.get(position)))
            	    	{
            	    		//如果存在则退出
            	    		ischeckphone=1;
            	    		break;
            	    	}
            	    }
           	    	if (ischeckphone==0)
           	    	{
           	    		WMtel_Activity_Sms.sendlistphone.add(WMtel_Activity_Sms.listphone.get(position));
            	    }
                }
                else
                {
                	for (String cur_phone_str:WMtel_Activity_Sms.sendlistphone) 
            	    {
            	    	if (cur_phone_str.equals(WMtel_Activity_Sms.listphone.get(position)))
            	    	{
            	    		// The loop stops right after removing, so iteration does not continue
            	    		// over the changed collection.
            	    		WMtel_Activity_Sms.sendlistphone.remove(cur_phone_str);
            	    		break;
            	    	}
            	    }
                }	
                Message tMsg =new Message();
    	     	Bundle tBundle =new Bundle();
    	     	tBundle.putString("CMD", "RESENDPHONE");
    	     	tMsg.setData(tBundle); //把指令放入消息
    	     	WMtel_Activity_Sms.sms_Handler.sendMessage(tMsg); //发送msg对象。
            }	
		});
		holder.cb.setChecked(isSelected.get(position));//恢复选中状态
		return convertView;
     }  
}
