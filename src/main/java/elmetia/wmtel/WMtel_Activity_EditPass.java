/*
 * Lets the stored user change their password on a remote service. Button_ok checks both fields,
 * hides the keyboard, shows a wait dialog and starts AsyncHttpPostEditPass. The oldpass and
 * newpass fields carry the text read at click time into the background thread. doInBackground
 * posts a form-encoded editpass request built from the preferences and those fields. onPostExecute
 * closes the wait dialog, parses the XML reply and, on "ok", clears the fields and saves the new
 * password so later requests use it.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WMtel_Activity_EditPass  extends Activity {
	
	EditText EditText_oldpass; //原密码
	EditText EditText_newpass; //新密码
	
	/**
	 * Set in the click handler and read by the background task; the untrimmed text is what gets
	 * sent.
	 */
	String oldpass;
	String newpass;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
        setContentView(R.layout.editpass);   

		EditText_oldpass =(EditText)findViewById(R.id.edit_oldpass); //原密码
		EditText_newpass =(EditText)findViewById(R.id.edit_newpass); //新密码
		
		
		//新密码输入完成后隐藏软键盘
		EditText_newpass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				//隐藏软键盘
				imm.hideSoftInputFromWindow(EditText_newpass.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Returning false lets the editor's default action handling run after the keyboard
				// is hidden.
				return false;

			}
		});
		
		
        
        Button Button_ok = (Button)findViewById(R.id.Button_ok);
        Button_ok.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
        		
            	oldpass = EditText_oldpass.getText().toString();
            	newpass = EditText_newpass.getText().toString();
            	
        		//判断文本框中旧的密码
        		if(oldpass.trim().length()==0)
        		{
        			Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.editpass_info_oldpass), WMtel_Activity_EditPass.this);
        			// Focus moves back to the field that failed so the user can correct it.
        			EditText_oldpass.requestFocus();
        			return;
        		}     			

        		
        		// Length is checked on trimmed text: "  ab " trims to 2 and is rejected, 18
        		// characters pass, 19 fail.
        		if((oldpass.trim().length()<3) || (oldpass.trim().length()>18))
        		{
        			Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_passformat), WMtel_Activity_EditPass.this);
        			EditText_oldpass.requestFocus();
        			return;
        		}   
        
        		//判断文本框中新的密码
        		if(newpass.trim().length()==0)
        		{
        			Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.editpass_info_newpass), WMtel_Activity_EditPass.this);
        			EditText_newpass.requestFocus();
        			return;
        		}        		
        		
        		if((newpass.trim().length()<3) || (newpass.trim().length()>18))
        		{
        			Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_passformat), WMtel_Activity_EditPass.this);
        			EditText_newpass.requestFocus();
        			return;
        		}        		
        		
        		//隐藏软键盘
        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        		// Both fields' window tokens are used so the keyboard is hidden whichever field
        		// had focus.
        		imm.hideSoftInputFromWindow(EditText_oldpass.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        		imm.hideSoftInputFromWindow(EditText_newpass.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        		
				// The wait dialog opened here is closed first thing in onPostExecute.
				Dialog_WaitMsg.waitdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_post), WMtel_Activity_EditPass.this);

				new AsyncHttpPostEditPass().execute(1);
    		
            }
        });	
        
        Button button_title_back = (Button)findViewById(R.id.Button_title_back);  //返回按钮
        button_title_back.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	
            	
            	//取得整个窗口和 WMtel_main
            	LinearLayout linearLayout = (LinearLayout)(((ActivityGroup)getParent()).getWindow().findViewById(R.id.LinearLayout_main));
            	linearLayout.removeAllViews();
            	
            	//通过启动别的activity 显示出来这个界面
                Intent intent = new Intent(WMtel_Activity_EditPass.this, WMtel_Activity_User.class);  
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
                ((ActivityGroup)getParent()).getLocalActivityManager().removeAllActivities(); 
                Window subActivity = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("locallist", intent); 
                linearLayout.addView(subActivity.getDecorView(),LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT); 
			
            }
        });   	
        
        
        
    }
	
	
	
	//重写返回键，判断是否按下返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Only the first back press opens the exit dialog, and returning true keeps the activity
        // from finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) { 

        	Dialog_ExitMsg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_exitinfo), this);
            return true;  
        } 

        return super.onKeyDown(keyCode, event);  

    }
	
	
	/**
	 * Encodes for form bodies in UTF-8, so "a b&c" becomes "a+b%26c"; the checked exception is
	 * rethrown unchecked.
	 */
	static String formEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	//http 异步请求 处理请求
	class AsyncHttpPostEditPass  extends  AsyncTask<Integer, Integer, String>
    {
    	
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step completes.
		 */
		String request_http_results;
		
		@Override
		protected String doInBackground(Integer... params) {

	    	SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE); 	
	    	String struser = sharedPreferences.getString("userinfo_username", "");
	    	String strpass = sharedPreferences.getString("userinfo_userpass", "");
	    	
	    	// Sends the stored username and current password along with the typed old and new
	    	// passwords, each form-encoded.
	    	request_http_results = HttpRequest.HttpPost("http://sj.voipservice.example/interface5/d_android_interface.php", "action=editpass&username="+formEncode(struser)+"&userpass="+formEncode(strpass)+"&oldpass="+formEncode(oldpass)+"&newpass="+formEncode(newpass));
            return null;
		}
	
		
	    @Override  
	    protected void onPostExecute(String result) { 

	    	
			Dialog_WaitMsg.waitdialog_close();

			
			// A result of exactly "404" shows the post error dialog without parsing.
			if(request_http_results.equals("404"))
			{
				Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_posterror), WMtel_Activity_EditPass.this);
			}
			else
			{
	    		try { 
	    			
		    	    InputStream inStream = DOMPersonService.String2InputStream(request_http_results); 
		            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
		            // Entity references are left unexpanded in the parsed tree.
		            factory.setExpandEntityReferences(false);
		            DocumentBuilder builder = factory.newDocumentBuilder();  
		            Document document = builder.parse(inStream);  
		            String xml_stats = DOMPersonService.readXml(document, "stats");	
			            
		            if(xml_stats.equals("errormsg"))
		            {
		    			String xml_msg = DOMPersonService.readXml(document, "msg");
		    		    // The pipe is escaped because split takes a regex; "x|Done" shows "Done".
		    		    String[] str_title_msg=xml_msg.split("\\|"); //以 | 分隔，显示第二段
		    		    Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),str_title_msg[1], WMtel_Activity_EditPass.this);
		            }	
		            
		            else if(xml_stats.equals("ok"))
		            {
		            	
		    			// A stats value other than errormsg or ok produces no dialog.
		    			String xml_msg = DOMPersonService.readXml(document, "msg");
		    		    String[] str_title_msg=xml_msg.split("\\|"); //以 | 分隔，显示第二段
		    		    Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),str_title_msg[1], WMtel_Activity_EditPass.this);
		    		    
		    		    EditText_oldpass.setText("");
			            EditText_newpass.setText("");
			            
			    		SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE); 	
			    		SharedPreferences.Editor editor = sharedPreferences.edit();	
			        	// Storing the new password keeps the preferences in step with the account
			        	// for later requests.
			        	editor.putString("userinfo_userpass", newpass);
			    		editor.commit();
		            }

	    	    }catch(Exception e){
	    	            e.printStackTrace();
	    	            // Any failure while parsing or reading the reply ends in the same post
	    	            // error dialog.
	    	            Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_posterror), WMtel_Activity_EditPass.this);
	    	    } 
	    	    
			}
			
	    } 	
	
    }	

}
