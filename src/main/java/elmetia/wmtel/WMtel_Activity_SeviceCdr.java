/*
 * Shows a web page inside a WebView, passing the account and password stored in the "zhtcast"
 * preferences as form-encoded query parameters, with a progress bar hidden when loading ends. It
 * runs as a child of an ActivityGroup: the title back button swaps the parent's LinearLayout_main
 * content for WMtel_Activity_More, while the hardware back key shows an exit dialog.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WMtel_Activity_SeviceCdr extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.servicecdr);
		
		//加载显示信息页面
		WebView webView_servicecdr = (WebView)findViewById(R.id.webView_servicecdr);
    	// Declared final so the anonymous WebViewClient can hide it.
    	final ProgressBar progressbar_acctload = (ProgressBar)findViewById(R.id.progressBar_helpload);
    	
    	//启动JavaScript支持
    	webView_servicecdr.getSettings().setJavaScriptEnabled(true);
		 // 对link标签的触发进行重写
		webView_servicecdr.setWebViewClient(new WebViewClient() {
			// 页面加载完成后隐藏进度条
			@Override
			public void onPageFinished(WebView view, String url) {
				progressbar_acctload.setVisibility(View.GONE);
			}
		});

		 //读取信息
  		 SharedPreferences sharedPreferences = getSharedPreferences("zhtcast",Activity.MODE_PRIVATE);
  		 // Both values fall back to "" when nothing has been stored, so the page is still
  		 // requested, with empty parameters.
  		 String struser = sharedPreferences.getString("userinfo_username", "");
  		 String strpass = sharedPreferences.getString("userinfo_userpass", "");
  		 
		webView_servicecdr.loadUrl("http://app.example/interface5/d_android_interface.php?username="+WMtel_Activity_EditPass.formEncode(struser)+"&passwd="+WMtel_Activity_EditPass.formEncode(strpass)+"");
		
		
		//标题栏返回键
		Button button_title_back = (Button)findViewById(R.id.Button_title_back);
		button_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast assumes the parent is an ActivityGroup whose window contains
				// LinearLayout_main.
				LinearLayout linearLayout = (LinearLayout) (((ActivityGroup) WMtel_Activity_SeviceCdr.this.getParent()).getWindow()
						.findViewById(R.id.LinearLayout_main));
				linearLayout.removeAllViews();
				//返回
				Intent intent = new Intent(WMtel_Activity_SeviceCdr.this,WMtel_Activity_More.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ActivityGroup) WMtel_Activity_SeviceCdr.this.getParent()).getLocalActivityManager().removeAllActivities();       
				Window window = (((ActivityGroup) WMtel_Activity_SeviceCdr.this.getParent()).getLocalActivityManager().startActivity(
				"locallist", intent));       
				linearLayout.addView(window.getDecorView(), LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
			}
		});
		
		
	}

	//按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	            if (event.getRepeatCount() == 0) 
	            {
	                   // The first back press opens the exit dialog and is consumed; repeated
	                   // events fall through to the default handling.
	                   Dialog_ExitMsg.alertdialog(getResources().getString(R.string.dialog_titie_default),
	                		   getResources().getString(R.string.dialog_titie_exitinfo),WMtel_Activity_SeviceCdr.this);
	                   return true;
	            }
	    } 
	    return super.onKeyDown(keyCode, event);
	}
	
}
