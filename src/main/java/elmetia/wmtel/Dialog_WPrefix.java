/*
 * Shows a dialog for editing the dial prefix kept under add_prefix in the zhtcast preferences. The
 * field starts with the saved value, or empty when none exists, and confirming overwrites it with
 * whatever was typed.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/****************************************************
 * 拨号前缀窗口
 ****************************************************/

public class Dialog_WPrefix 
{
	static void alertdialog(final Activity msgActivity)
	{
		
		//生成自定义Dialog，带样式msg_dialog
		final Dialog dialog = new Dialog(msgActivity, R.style.msg_dialog);
		//对话框内容页面
		dialog.setContentView(R.layout.dialog_prefixmsg);
		//对话框显示
		dialog.show();
		
		//读取本地保存的前缀
		SharedPreferences sharedPreferences_data= msgActivity.getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
		String add_prefix=sharedPreferences_data.getString("add_prefix", "");
		//赋值
		EditText EditText_prefix=(EditText)dialog.findViewById(R.id.add_prefix);
		EditText_prefix.setText(add_prefix);
		
		//确定
		Button button_yes = (Button)dialog.findViewById(R.id.Button_yes);
		button_yes.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//赋值
				EditText EditText_prefix=(EditText)dialog.findViewById(R.id.add_prefix);
				// No validation is applied, so an empty field stores an empty prefix instead of
				// removing the key.
				String add_prefix=EditText_prefix.getText().toString();
				//保存			
				SharedPreferences sharedPreferences_data= msgActivity.getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = sharedPreferences_data.edit();
		        editor.putString("add_prefix", add_prefix);
		        // commit writes synchronously, so the new prefix is stored before the dialog
		        // closes.
		        editor.commit();
				//关闭
				dialog.dismiss();
			}
		});	
		
		// Cancel leaves the stored prefix untouched even if the field was edited.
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
