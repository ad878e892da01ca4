/*
 * Lets the user view and change the phone number bound to their account. The field is prefilled
 * with the number saved in the zhtcast preferences. Pressing OK validates the number, shows a wait
 * dialog and runs AsyncHttpPostBind, which posts the stored username and password with the number
 * and, on success, writes the number back to the same preferences. The title back button returns
 * the hosting ActivityGroup to WMtel_Activity_User, and the hardware back key prompts to exit.
 */
package elmetia.wmtel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WMtel_Activity_Bind extends Activity {

	EditText editText_bindphone;
	/**
	 * Set when OK is pressed and read later by the background task and by the success branch, so
	 * it must be filled before the task is executed.
	 */
	String bindphone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);

		editText_bindphone = (EditText) findViewById(R.id.edit_bindphone);
		SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
		String userinfo_bindphone = sharedPreferences.getString("userinfo_bindphone", "");
		editText_bindphone.setText(userinfo_bindphone);

		// The soft keyboard is hidden for any editor action; returning false keeps the default
		// action handling.
		editText_bindphone.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText_bindphone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		Button Button_ok = (Button) findViewById(R.id.Button_ok);
		Button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bindphone = editText_bindphone.getText().toString();
				// Blank input skips validation and is submitted as it is. Any other input must be
				// exactly 11 characters after trimming, so "1391234567" (10 digits) stops here
				// with the format alert.
				if (bindphone.trim().length() > 0 && bindphone.trim().length() != 11) {
					Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_phoneformat), WMtel_Activity_Bind.this);
					editText_bindphone.requestFocus();
				} else {
					if (bindphone.trim().length() > 0) {
						// Accepts 13, 14, 15 or 18 followed by any digit, then eight more digits:
						// "13912345678" passes and "12912345678" fails. The match runs on the
						// untrimmed text, so leading or trailing spaces fail here even when the
						// trimmed length is 11.
						String expression = "(13[0-9]|14[0-9]|15[0-9]|18[0-9])[0-9]{8}";
						Pattern pattern = Pattern.compile(expression);
						Matcher matcher = pattern.matcher(bindphone);
						if(!matcher.matches()){
							Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_titie_phoneformat), WMtel_Activity_Bind.this);
							editText_bindphone.requestFocus();							
							return;
						}
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText_bindphone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// The wait dialog opened here is closed as the first step of onPostExecute.
					Dialog_WaitMsg.waitdialog(getResources().getString(R.string.dialog_titie_default), getResources().getString(R.string.dialog_post), WMtel_Activity_Bind.this);
					new AsyncHttpPostBind().execute(1);
				}

			}
		});

		// 返回
		Button button_title_back = (Button) findViewById(R.id.Button_title_back);
		button_title_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获取LinearLayout容器
				LinearLayout container = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.LinearLayout_main);
				// 移除之前显示的view
				container.removeAllViews();
				// This is the same container swap as the other pages: clear the views, drop all
				// local activities, then start WMtel_Activity_User as locallist and fill the
				// container with its decor view.
				Intent intent = new Intent(WMtel_Activity_Bind.this,WMtel_Activity_User.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 注意调用这个方法
				((ActivityGroup) getParent()).getLocalActivityManager().removeAllActivities();
				Window window = ((ActivityGroup) getParent()).getLocalActivityManager().startActivity("locallist", intent);
				container.addView(window.getDecorView(),ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			}
		});
	}

	/**
	 * A first back press is consumed and shows the exit dialog; other keys fall through to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {

			Dialog_ExitMsg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_exitinfo),this);

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * The post runs off the UI thread. The raw response is kept in request_http_results and
	 * doInBackground always returns null, so onPostExecute reads the field and not its argument.
	 */
	class AsyncHttpPostBind extends AsyncTask<Integer, Integer, String> {
		String request_http_results;

		@Override
		protected String doInBackground(Integer... params) {
			SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
			String struser = sharedPreferences.getString("userinfo_username","");
			String strpass = sharedPreferences.getString("userinfo_userpass", "");
			String request_http_url = "http://api.dialer.example/interface5/d_android_interface.php";
			String request_http_param = "action=setbindphone&username="+ WMtel_Activity_EditPass.formEncode(struser) + "&userpass=" + WMtel_Activity_EditPass.formEncode(strpass) + "&bindphone="+ bindphone;

			request_http_results = HttpRequest.HttpPost(request_http_url, request_http_param);

			return null;
		}

		protected void onPostExecute(String result) {
			Dialog_WaitMsg.waitdialog_close();
			// A response of exactly "404" counts as a post failure. Otherwise the body is parsed
			// as XML and its stats element picks the branch; a stats value other than errormsg or
			// ok shows nothing.
			if (request_http_results.equals("404")) {
				Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_Bind.this);
			} else {
				try {
					InputStream inStream = DOMPersonService.String2InputStream(request_http_results);
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(inStream);
					String xml_stats = DOMPersonService.readXml(document, "stats");
					if (xml_stats.equals("errormsg")) {
						String str_msg = DOMPersonService.readXml(document, "msg");
						// msg is expected as two parts joined by "|", and only the second part is
						// shown, so "Title|Bound" displays "Bound". A msg without "|" throws on
						// index 1 and lands in the catch, which shows the generic post error.
						String[] str_title_msg = str_msg.split("\\|");
						Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), str_title_msg[1], WMtel_Activity_Bind.this);
					} else if (xml_stats.equals("ok")) {
						String str_msg = DOMPersonService.readXml(document, "msg");
						String[] str_title_msg = str_msg.split("\\|");
						Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default), str_title_msg[1], WMtel_Activity_Bind.this);
						// Only an ok response stores the new number, and that stored number is
						// what onCreate prefills next time.
						SharedPreferences sharedPreferences = getSharedPreferences("zhtcast", Context.MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();// 获取编辑器
						editor.putString("userinfo_bindphone",bindphone);
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Dialog_AlertMSg.alertdialog(getResources().getString(R.string.dialog_titie_default),getResources().getString(R.string.dialog_titie_posterror),WMtel_Activity_Bind.this);
				}
			}

		}
	}

}
