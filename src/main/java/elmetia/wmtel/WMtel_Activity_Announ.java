/*
 * Shows a remote announcement page in a WebView with JavaScript enabled and hides the progress bar
 * once the page finishes loading. The title-bar back button swaps WMtel_Activity_More into the
 * parent ActivityGroup's LinearLayout_main container, and the hardware back key opens the exit
 * dialog.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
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

public class WMtel_Activity_Announ extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announ);
		WebView webView_announ = (WebView) findViewById(R.id.webView_announ);
		// Declared final so the anonymous WebViewClient below can hide it.
		final ProgressBar progressbar_acctload = (ProgressBar) findViewById(R.id.progressBar_helpload);
		// 允许JS
		webView_announ.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView. The bar is hidden the first
		// time any page finishes and is never shown again.
		webView_announ.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				progressbar_acctload.setVisibility(View.GONE);
			}
		});
		webView_announ.loadUrl("http://sj.phonecall-service.example/interface5/announ.php");

		Button button_title_back = (Button) findViewById(R.id.Button_title_back);
		button_title_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// The parent must be an ActivityGroup holding LinearLayout_main. Its views are
				// cleared and all local activities destroyed before WMtel_Activity_More is started
				// fresh as "locallist" and its decor view fills the container.
				LinearLayout container = (LinearLayout) ((ActivityGroup) WMtel_Activity_Announ.this
						.getParent()).getWindow().findViewById(
						R.id.LinearLayout_main);
				container.removeAllViews();
				Intent intent = new Intent(WMtel_Activity_Announ.this,
						WMtel_Activity_More.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ActivityGroup) WMtel_Activity_Announ.this.getParent())
						.getLocalActivityManager().removeAllActivities();

				Window subActivity = ((ActivityGroup) WMtel_Activity_Announ.this
						.getParent()).getLocalActivityManager().startActivity(
						"locallist", intent);
				container.addView(subActivity.getDecorView(),
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only the first press of the hardware back key opens the exit dialog and is consumed;
		// repeats and other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			Dialog_ExitMsg.alertdialog(this.getResources().getString(R.string.dialog_titie_default),
					this.getResources().getString(R.string.dialog_titie_exitinfo), WMtel_Activity_Announ.this);
            return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
}
