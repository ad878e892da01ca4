/*
 * Shows the list of card types for recharging and hands the user's choice on to the posting
 * screen. It reads the package text chosen on the previous screen from the ACCTPOSTSTR extra and
 * builds three fixed rows from drawable and string resources. On a tap it replaces itself inside
 * the parent ActivityGroup's LinearLayout_main container with WMtel_Activity_AcctPost, passing
 * that text plus the tapped row's title. The title-bar back button swaps in WMtel_Activity_AcctSel
 * the same way, and the hardware back key opens the exit dialog.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class WMtel_Activity_Acct extends Activity {
	// 定义ListView对象
	public ListView listView_acct = null;
	//定义话费充值类型
    String str_acctpoststr;
	// 定义SimpleAdapter适配器对象
	public SimpleAdapter adapter = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acct);
		Intent intent=getIntent();
		Bundle bundle =intent.getExtras();
		// The launching intent must carry extras, or getExtras gives null and this line throws;
		// WMtel_Activity_AcctSel puts the tapped package title here. It is kept in a field so the
		// item-click listener can forward it.
		str_acctpoststr=bundle.getString("ACCTPOSTSTR");
		// 添加ListView数据
		listView_acct = (ListView) this.findViewById(R.id.list_acct);
		// 定义ArrayList存放listview的内容
		ArrayList<HashMap<String, Object>> acctarr = new ArrayList<HashMap<String, Object>>();
		// 局数对应内容的HashMap
		HashMap<String, Object> mapmobile = new HashMap<String, Object>();
		// Each row map uses the same three keys that the SimpleAdapter below binds, by position,
		// to the image and two text views of listview_format_accttype, so a key added here must
		// also be added to that from array.
		mapmobile.put("acctimage", R.drawable.mobile_acct);
		mapmobile.put("accttitle", getResources().getString(R.string.acct_info_mobilecard));
		mapmobile.put("acctmsg", getResources().getString(R.string.acct_info_mobilecard_msg));
		acctarr.add(mapmobile);
		// 局数对应内容的HashMap
		HashMap<String, Object> mapunicom = new HashMap<String, Object>();
		mapunicom.put("acctimage", R.drawable.unicom_acct);
		mapunicom.put("accttitle", getResources().getString(R.string.acct_info_unicomcard));
		mapunicom.put("acctmsg",getResources().getString(R.string.acct_info_unicomcard_msg));
		acctarr.add(mapunicom );
		HashMap<String, Object> mapvvall = new HashMap<String, Object>();
		mapvvall.put("acctimage", R.drawable.zhcall_acct);
		mapvvall.put("accttitle", getResources().getString(R.string.acct_info_zhcallcard));
		mapvvall.put("acctmsg",getResources().getString(R.string.acct_info_zhcallcard_msg));
		acctarr.add(mapvvall );
		adapter = new SimpleAdapter(this, acctarr,
				R.layout.listview_format_accttype,
				new String[] { "acctimage", "accttitle", "acctmsg" }, new int[] {
						R.id.acctimage, R.id.accttitle, R.id.acctmsg });


		listView_acct.setAdapter(adapter);
		// 为ListView的子项点击事件绑定事件监听器
		listView_acct.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 在ListView的子项被单击之后执行
				WMtel_Activity_Acct.this.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				// The title read here is the resource string bound for the tapped row.
				// WMtel_Activity_AcctPost compares it against the same three resources to choose a
				// card type, so the rows and that check stay in step only while both use these
				// resources.
				TextView textView_accttitle = (TextView) view
						.findViewById(R.id.accttitle);
				// Navigation swaps content instead of opening a new window. The parent must be an
				// ActivityGroup, or the cast throws, and its window must hold LinearLayout_main.
				// The old views are cleared and every local activity is destroyed; then the target
				// is started under the single id "locallist" and its decor view is added to fill
				// the container.
				LinearLayout container = (LinearLayout) ((ActivityGroup) WMtel_Activity_Acct.this
						.getParent()).getWindow().findViewById(
						R.id.LinearLayout_main);
				container.removeAllViews();
				Intent intent = new Intent(WMtel_Activity_Acct.this,
						WMtel_Activity_AcctPost.class);
				intent.putExtra("ACCTPOSTSTR", str_acctpoststr);
				intent.putExtra("ACCTTYPESTR",textView_accttitle.getText().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ActivityGroup) WMtel_Activity_Acct.this.getParent())
						.getLocalActivityManager().removeAllActivities();

				// Because all local activities were removed just above, starting under "locallist"
				// creates a fresh instance instead of returning an earlier one.
				Window subActivity = ((ActivityGroup) WMtel_Activity_Acct.this
						.getParent()).getLocalActivityManager().startActivity(
						"locallist", intent);
				container.addView(subActivity.getDecorView(), LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);

			}

		});
		
		
		// The title-bar back button returns to the package list without any extras.
		Button button_title_back =(Button)findViewById(R.id.Button_title_back);
		button_title_back.setOnClickListener(new Button.OnClickListener(){

			public void onClick(View v) {
				LinearLayout container = (LinearLayout) ((ActivityGroup) WMtel_Activity_Acct.this
						.getParent()).getWindow().findViewById(
						R.id.LinearLayout_main);
				container.removeAllViews();
				Intent intent = new Intent(WMtel_Activity_Acct.this,
						WMtel_Activity_AcctSel.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ActivityGroup) WMtel_Activity_Acct.this.getParent())
						.getLocalActivityManager().removeAllActivities();

				Window subActivity = ((ActivityGroup) WMtel_Activity_Acct.this
						.getParent()).getLocalActivityManager().startActivity(
						"locallist", intent);
				container.addView(subActivity.getDecorView(), LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				
			}});	
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Only the first press of the hardware back key opens the exit dialog, and returning true
		// consumes it; repeats and all other keys go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			Dialog_ExitMsg.alertdialog(this.getResources().getString(R.string.dialog_titie_default),
					this.getResources().getString(R.string.dialog_titie_exitinfo), WMtel_Activity_Acct.this);
            return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
}
