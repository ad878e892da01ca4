/*
 * Shows a fixed list of recharge packages and passes the tapped one on to the card-type screen.
 * onCreate sets a fixed caption, builds six rows of literal title and message text and binds them
 * with a SimpleAdapter. On a tap it swaps WMtel_Activity_Acct into the parent ActivityGroup's
 * LinearLayout_main container, with the row title in ACCTPOSTSTR. The hardware back key opens the
 * exit dialog.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class WMtel_Activity_AcctSel extends Activity{
	// 定义ListView对象
	public ListView listView_acctsel = null;
	public static String str_acctmoney;
	public static String str_acctdnid;
	// 定义SimpleAdapter适配器对象
	public SimpleAdapter adapter = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acctsel);
		// 添加ListView数据
		listView_acctsel = (ListView) this.findViewById(R.id.list_acctsel);
		TextView Textview_accttype = (TextView)this.findViewById(R.id.Textview_accttype);
		Textview_accttype.setText("购买充值");
		// 定义ArrayList存放listview的内容
		ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
		// 局数对应内容的HashMap
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The rows hold literal text, not resources. Only acctseltitle is forwarded, so editing a
		// title changes the caption that WMtel_Activity_Acct and then WMtel_Activity_AcctPost
		// carry along.
		map.put("acctseltitle", "30元送10元");
		map.put("acctselmsg", "");
		arr.add(map);
		// 局数对应内容的HashMap
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("acctseltitle", "充50元送30元 ");
		map1.put("acctselmsg", "");
		arr.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("acctseltitle", "充100元送100元");
		map2.put("acctselmsg", " ");
		arr.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("acctseltitle", "充200元送230元");
		map3.put("acctselmsg", "");
		arr.add(map3);
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("acctseltitle", "充300元送380");
		map4.put("acctselmsg", "");
		arr.add(map4);
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("acctseltitle", "充500元送750");
		map5.put("acctselmsg", " ");
		arr.add(map5);
		// The from keys and to view ids pair up by position: acctseltitle goes to
		// R.id.acctseltitle and acctselmsg to R.id.acctselmsg in listview_format_acctmoney.
		adapter = new SimpleAdapter(this, arr,
				R.layout.listview_format_acctmoney,
				new String[] { "acctseltitle", "acctselmsg" }, new int[] {
						R.id.acctseltitle, R.id.acctselmsg });
		listView_acctsel.setAdapter(adapter);
		// 为ListView的子项点击事件绑定事件监听器
		listView_acctsel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 在ListView的子项被单击之后执行
				TextView textView_accttitle = (TextView) view
						.findViewById(R.id.acctseltitle);
				// The parent must be an ActivityGroup holding LinearLayout_main. Its views are
				// cleared and all local activities destroyed before WMtel_Activity_Acct is started
				// fresh as "locallist" and its decor view fills the container.
				LinearLayout container = (LinearLayout) ((ActivityGroup) WMtel_Activity_AcctSel.this
						.getParent()).getWindow().findViewById(
						R.id.LinearLayout_main);
				container.removeAllViews();
				Intent intent = new Intent(WMtel_Activity_AcctSel.this,
						WMtel_Activity_Acct.class);
				intent.putExtra("ACCTPOSTSTR", textView_accttitle.getText().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ActivityGroup) WMtel_Activity_AcctSel.this.getParent())
						.getLocalActivityManager().removeAllActivities();
				Window subActivity = ((ActivityGroup) WMtel_Activity_AcctSel.this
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
					this.getResources().getString(R.string.dialog_titie_exitinfo), WMtel_Activity_AcctSel.this);
            return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
}
