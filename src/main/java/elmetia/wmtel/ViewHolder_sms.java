/*
 * Holds the views of one contact row, so SmsAdapter can reuse them through the row's tag without
 * looking them up again.
 */
package elmetia.wmtel;

import android.widget.CheckBox;
import android.widget.TextView;

//短信联系人列表项的视图缓存
public class ViewHolder_sms 
{

    public CheckBox cb = null;//复选框
    public TextView contactname=null;//显示姓名Textview
    public TextView contactphone=null;//显示手机号码Textview
    public TextView contactcity=null;//显示归属地Textview
}
