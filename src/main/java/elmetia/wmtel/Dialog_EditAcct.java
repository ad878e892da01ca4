/*
 * Shows a dialog for switching to another account. It displays the stored user name, checks the
 * typed phone number and password, then posts a login request on a background task. The entered
 * values live in static fields so that the nested AsyncHttpPostEditAcct can read them after the
 * dialog is dismissed. alertdialog must set mActivity before the task runs, because onPostExecute
 * uses it for resources and preferences. Only an answer whose stats node is ok overwrites the
 * saved user name and password; the other answers are shown in a message dialog.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/*****************************************************************
 * 网络电话帐号修改窗口
 *****************************************************************/

public class Dialog_EditAcct 
{
	
	/**
	 * Every call to alertdialog sets this and the task's result handler reads it later, so it
	 * always holds the most recent caller.
	 */
	static Activity mActivity = null;//activity对象
	
	//帐号编辑框
	private static EditText EditText_account = null;
	//密码编辑框
	private static EditText EditText_pass = null;
	//输入的帐号
	private static String str_account = "";
	//输入的密码
	private static String str_pass = "";
	
	static void alertdialog(final Activity msgActivity)
	{
		mActivity=msgActivity;//全局化Activity对象
		//生成自定义Dialog，带样式msg_dialog
		final Dialog dialog = new Dialog(msgActivity, R.style.msg_dialog);
		//对话框内容页面
		dialog.setContentView(R.layout.dialog_editacctmsg);
		//对话框显示
		dialog.show();
		//获取对话框中的对话值对象
		EditText_account=(EditText)dialog.findViewById(R.id.new_acct);
		EditText_pass=(EditText)dialog.findViewById(R.id.new_pass);
		//获取本地储存的帐户名
		SharedPreferences sharedPreferences_data= mActivity.getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
		String str_tmpaccount=sharedPreferences_data.getString("userinfo_username", "");
		//获取显示当前帐户的TextView，并显示
		TextView curr_username=(TextView)dialog.findViewById(R.id.curr_username);
		curr_username.setText(str_tmpaccount);
		//确定按钮事件
		Button button_yes = (Button)dialog.findViewById(R.id.Button_yes);
		button_yes.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//判断用户输入合法
				str_account=EditText_account.getText().toString();
				str_pass=EditText_pass.getText().toString();
				// The checks run in order and stop at the first failure, each showing a message
				// and moving focus to the field to correct. A blank account reuses the
				// phone-format message.
				if (str_account.trim().length()==0)
				{
					Dialog_AlertMSg.alertdialog(msgActivity.getResources().getString(R.string.dialog_titie_default), msgActivity.getResources().getString(R.string.dialog_titie_phoneformat), msgActivity);
					EditText_account.requestFocus();
				}
				else
				{
					//用正则表达式判断帐号是手机号
					String expression="(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}";
					Pattern pattern= Pattern.compile(expression); 
					Matcher matcher= pattern.matcher(str_account); 
					if(!matcher.matches())  
					{
						Dialog_AlertMSg.alertdialog(msgActivity.getResources().getString(R.string.dialog_titie_default), msgActivity.getResources().getString(R.string.dialog_titie_phoneformat), msgActivity);
						EditText_account.requestFocus();
					}
					else if (str_pass.trim().length()==0)
					{
						Dialog_AlertMSg.alertdialog(msgActivity.getResources().getString(R.string.dialog_titie_default), msgActivity.getResources().getString(R.string.dialog_titie_inputpass), msgActivity);
						EditText_pass.requestFocus();
					}
					else if (str_pass.trim().length()<3 || str_pass.trim().length()>18)
					{
						Dialog_AlertMSg.alertdialog(msgActivity.getResources().getString(R.string.dialog_titie_default), msgActivity.getResources().getString(R.string.dialog_titie_passformat), msgActivity);
						EditText_pass.requestFocus();
					}
					else
					{
						//弹出等待信息框
						Dialog_WaitMsg.waitdialog(msgActivity.getResources().getString(R.string.dialog_titie_default), msgActivity.getResources().getString(R.string.dialog_post), msgActivity);				
						//手机登录
						new AsyncHttpPostEditAcct().execute(1);
						//关闭窗口
						dialog.dismiss();//关闭对话框
					}
				}
			}
		});
		//取消事件
		Button button_no = (Button)dialog.findViewById(R.id.Button_no);
		button_no.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//关闭
				dialog.dismiss();				
			}
		});			
	}
	
	//网络电话POST
	static class AsyncHttpPostEditAcct extends AsyncTask<Integer, Integer, String> 
	{
		/**
		 * doInBackground fills this and onPostExecute reads it. The result parameter is unused
		 * because doInBackground returns null, and the argument given to execute is not read
		 * either.
		 */
		String request_http_results;
		//重载后台post方法
		@Override
		protected String doInBackground(Integer... params) 
		{	
			//访问url地址
			String url="http://api.voipdialer.example/interface5/d_android_interface.php";
			//post参数
			String postread_xmlstr="action=login&username="+WMtel_Activity_EditPass.formEncode(str_account)+"&userpass="+WMtel_Activity_EditPass.formEncode(str_pass)+"&version=2.5";
			//发送并返回结果
            request_http_results=HttpRequest.HttpPost(url,postread_xmlstr);
			return null;		
		}
		//重载post方法结束处理方法
		@Override
		protected void onPostExecute(String result) 
		{
			
			//关闭等待框
			Dialog_WaitMsg.waitdialog_close();
			
			//处理post返回的网页内容
			//判断结果并回运信息
		    if (request_http_results.equals("404"))
		    {
				// The literal 404 counts as a failed post. For it the try block below is skipped
				// entirely, since that block is the body of the unbraced else.
				Dialog_AlertMSg.alertdialog(mActivity.getResources().getString(R.string.dialog_titie_default), mActivity.getResources().getString(R.string.dialog_titie_posterror), mActivity);
		    }
		    else

		    try 
		    {
		        //将xml字符串转换为输入流
		        InputStream inStream = DOMPersonService.String2InputStream(request_http_results);
					
		        //创一个新的DocumentBuilderFactory
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        //禁止DOCTYPE声明，防止外部实体注入；解析器不支持该特性时忽略
		        try
		        {
		        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		        }
		        catch (ParserConfigurationException ignored)
		        {
		        }
				//使用DocumentBuilderFactory构建DocumentBuilder
				DocumentBuilder builder = factory.newDocumentBuilder();
				//使用DocumentBuilder对xml进行解析，获取到Document
				Document document = builder.parse(inStream);
				//获取stats节点
				String xml_stats=DOMPersonService.readXml(document, "stats");
				
				// The stats text picks the branch. For errormsg, closemsg and notice, msg is split
				// at the bar and the part after the first bar is shown, so Error|Locked shows
				// Locked. A msg with no bar puts index 1 out of range, which the catch turns into
				// the post-error message. Any other stats value shows nothing.
				if (xml_stats.equals("errormsg"))//错误信息
				{
					String[] str_title_msg=DOMPersonService.readXml(document, "msg").split("\\|");
					Dialog_AlertMSg.alertdialog(mActivity.getResources().getString(R.string.dialog_titie_default), str_title_msg[1], mActivity);
				}
				else if (xml_stats.equals("closemsg"))//系统关闭信息
				{
					String[] str_title_msg=DOMPersonService.readXml(document, "msg").split("\\|");
					Dialog_AlertMSg.alertdialog(mActivity.getResources().getString(R.string.dialog_titie_default), str_title_msg[1], mActivity);
				}
				else if (xml_stats.equals("notice"))//系统通知信息
				{
					String[] str_title_msg=DOMPersonService.readXml(document, "msg").split("\\|");
					Dialog_AlertMSg.alertdialog(mActivity.getResources().getString(R.string.dialog_titie_default), str_title_msg[1], mActivity);
				}
				else if (xml_stats.equals("ok"))//登录成功
				{
					//将帐号与密码保存
					SharedPreferences sharedPreferences_data= mActivity.getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
			        // commit writes synchronously, so both values are stored before the success
			        // message appears, and the next alertdialog call shows the new name.
			        SharedPreferences.Editor editor = sharedPreferences_data.edit();
			        editor.putString("userinfo_username", str_account);
			        editor.putString("userinfo_userpass", str_pass);
			        editor.commit();
			        Dialog_AlertMSg.alertdialog(mActivity.getResources().getString(R.string.dialog_titie_default), mActivity.getResources().getString(R.string.dialog_editacct_ok), mActivity);			        
				}
				
			} 
		    catch (Exception e) 
			{
				// Parse failures and the missing-bar case end here, with the generic post-error
				// message.
				e.printStackTrace();
				Dialog_AlertMSg.alertdialog(mActivity.getResources().getString(R.string.dialog_titie_default), mActivity.getResources().getString(R.string.dialog_titie_posterror), mActivity);
			}
		}
	}
}
