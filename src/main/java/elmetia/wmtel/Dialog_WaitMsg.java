/*
 * Shows a wait dialog with a title and message and keeps it in a static field, so another class
 * can later dismiss it through waitdialog_close.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public class Dialog_WaitMsg 
{
	
	/**
	 * Only the latest dialog is held, so an earlier one left open can no longer be closed here.
	 */
	static Dialog dialog = null;
	
	static void waitdialog(String title,String msg,Activity msgActivity)
	{
		
		//生成自定义Dialog，带样式msg_dialog
		dialog = new Dialog(msgActivity, R.style.msg_dialog);
		//对话框内容页面
		dialog.setContentView(R.layout.dialog_waitmsg);
		//对话框显示
		dialog.show();

		TextView str_title=(TextView)dialog.findViewById(R.id.msg_title);
		TextView str_msg=(TextView)dialog.findViewById(R.id.msg_msg);
		str_title.setText(title);
		str_msg.setText(msg);
		
	}
	
	//关闭窗口
	static void waitdialog_close()
	{
		if (dialog!=null)
		{
			dialog.dismiss();//关闭对话框
		}
	}
	
}
