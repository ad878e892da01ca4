/*
 * Shows a web page in a WebView with JavaScript enabled, keeping a progress bar on screen until
 * the page finishes loading. The title back button swaps the hosting ActivityGroup's content back
 * to WMtel_Activity_More, and the hardware back key opens an exit prompt instead of leaving.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class WMtel_Activity_Aubot extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aubot);
		final WebView webView_about = (WebView) findViewById(R.id.webView_about);
		final ProgressBar progressbar_acctload = (ProgressBar) findViewById(R.id.progressBar_helpload);
		webView_about.getSettings().setJavaScriptEnabled(true);

		webView_about.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs for every finished page, including later navigations, and nothing shows the
				// bar again, so it stays hidden after the first load.
				progressbar_acctload.setVisibility(View.GONE); // 加载完毕让进度条消失

			}

		});

		webView_about.loadUrl("http://api.dialer.example/interface5/about.php");

		// 返回
		Button button_title_back = (Button) findViewById(R.id.Button_title_back);
		// Assumes the parent is an ActivityGroup whose window holds LinearLayout_main. Views are
		// cleared and every local activity removed before WMtel_Activity_More starts under the id
		// locallist, so the new decor view is the only child and fills the container.
		button_title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获取LinearLayout容器
				LinearLayout container = (LinearLayout) ((ActivityGroup) getParent())
						.getWindow().findViewById(R.id.LinearLayout_main);
				// 移除之前显示的view
				container.removeAllViews();
				Intent intent = new Intent(WMtel_Activity_Aubot.this,
						WMtel_Activity_More.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 注意调用这个方法
				((ActivityGroup) getParent()).getLocalActivityManager()
						.removeAllActivities();
				Window window = ((ActivityGroup) getParent()).getLocalActivityManager()
						.startActivity("locallist", intent);
				container.addView(window.getDecorView(),
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
			}
		});
	}

	/**
	 * A first back press is consumed by returning true and shows the exit dialog; repeats and
	 * other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			Dialog_ExitMsg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_exitinfo),this);

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
