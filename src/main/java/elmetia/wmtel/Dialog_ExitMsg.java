/*
 * Shows a confirm dialog with the given title and message. Confirming stores islogininfo as yes in
 * the zhtcast preferences and then sends an EXIT command to the login screen's handler; cancelling
 * only closes the dialog.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/****************************************************
 * 提示信息窗口
 ****************************************************/

public class Dialog_ExitMsg 
{
	/**
	 * Returns right after showing the dialog. The Activity is captured so the confirm listener can
	 * reach its preferences.
	 */
	static void alertdialog(String title,String msg,final Activity msgActivity)
	{
		
		//生成自定义Dialog，带样式msg_dialog
		final Dialog dialog = new Dialog(msgActivity, R.style.msg_dialog);
		//对话框内容页面
		dialog.setContentView(R.layout.dialog_exitmsg);
		//对话框显示
		dialog.show();

		TextView str_title=(TextView)dialog.findViewById(R.id.msg_title);
		TextView str_msg=(TextView)dialog.findViewById(R.id.msg_msg);
		str_title.setText(title);
		str_msg.setText(msg);
		
		Button button_yes = (Button)dialog.findViewById(R.id.Button_yes);
		button_yes.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();//关闭对话框
				//保存整个登录信息
				SharedPreferences sharedPreferences_data= msgActivity.getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
		        // The flag is committed before the EXIT message is sent, so whatever handles that
		        // message finds islogininfo already stored. The message carries the command only
		        // in its data Bundle, under the key CMD.
		        SharedPreferences.Editor editor = sharedPreferences_data.edit();
		        editor.putString("islogininfo","yes");
		        editor.commit();
		        //发送退出指令
		        Message tMsg =new Message();
		        Bundle tBundle2 =new Bundle();
		        tBundle2.putString("CMD", "EXIT");
		        tMsg.setData(tBundle2);
		        WMtel_Activity_Login.login_Handler.sendMessage(tMsg);
			}
		});	
		
		Button button_no = (Button)dialog.findViewById(R.id.Button_no);
		button_no.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();//关闭对话框
			}
		});	
	}
}
