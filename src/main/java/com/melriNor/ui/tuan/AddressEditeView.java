/*
 * Edits or creates a delivery address using a three-level province, city and district picker
 * backed by a remote regions API. onCreate makes the endpoint URLs absolute, reads the mode flag,
 * prefills the form in "update" mode and starts loading provinces. Region fetches and the final
 * submit run on plain threads and post results to the main-thread handler. That handler parses
 * region JSON into the three shared lists and refreshes any open picker dialog. A pick in the
 * dialog stores that level's id and fetches the next level's list. The OK button validates the
 * form, posts an add or update request, and on status "1" returns RESULT_OK and finishes.
 */
package com.melriNor.ui.tuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.been.SerializableMap;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditeView extends Activity implements View.OnClickListener {
	private EditText eText_uname;
	private EditText eText_uphone;
	private EditText eText_street;
	
	private TextView tView_province;
	private TextView tView_city;
	private TextView tView_town;
	private LinearLayout layout_commit;
	private ImageView imageView_set_default;
	
	private SerializableMap serializableMap;
	private Intent it;
	
	//省、市、区的值
	private String p_id;
	private String c_id;
	private String t_id;
	
	/**
	 * Relative query strings; onCreate prefixes each with Net.getTuanURL().
	 */
	private String URL_ADD_ADDRESS = "?mod=openapi&code=MobileApi&act=addressadd";
	private String URL_UPDATE_ADDRESS = "?mod=openapi&code=MobileApi&act=addressupdate";
	private String URL_GET_ADDRESS = "?mod=openapi&code=MobileApi&act=getregins&parent=";
	
	private ListView listView_dialog;
	private View view;
	private Dialog dialog;
	
	/**
	 * 1 marks the address as default, 0 does not; it is toggled by the star image and sent as a
	 * string.
	 */
	private int defalult = 0;
 	
	/**
	 * Filled by the handler (what 1, 2, 3) and shown by the picker dialog, which binds to these
	 * same list objects.
	 */
	private List<Map<String, String>> list_province = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_city = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list_town = new ArrayList<Map<String, String>>();
	/**
	 * "update" edits an existing address from the passed map; any other value creates a new one.
	 */
	private  String flag= "add";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_address_edite); 
		
		
		// Must run before initView, because update mode starts region fetches there.
		URL_ADD_ADDRESS = Net.getTuanURL() + URL_ADD_ADDRESS;
		URL_GET_ADDRESS = Net.getTuanURL() + URL_GET_ADDRESS;
		URL_UPDATE_ADDRESS = Net.getTuanURL() + URL_UPDATE_ADDRESS;
		
		it = getIntent();
		flag =it.getStringExtra("flag");
		initTile();
		initView();
		initEvent();
		
		// Parent "0" requests the top-level regions; message code 1 routes the reply into
		// list_province.
		initAddressData("0",1);
	}
	
	/**
	 * Fetches the children of parent on a background thread and posts the raw JSON with the given
	 * what code; parsing happens later on the main thread. A null or empty reply posts nothing,
	 * while a bad status or malformed JSON posts -1.
	 */
	private void initAddressData(final String parent,final int what) {
		if(Tools.IsNetWork(this) == 0){
			Tools.setToast(this, getString(R.string.net_fail));
			return;
		}
		
		new Thread(){

			@Override
			public void run() {
				String url =URL_GET_ADDRESS + parent;
				String result = Net.getHttpResult(url);
				
				if(result == null || TextUtils.isEmpty(result))
					return;
				
				try {
					JSONObject json = new JSONObject(result);
					
					if(json.has("status") && json.getString("status").equals("1")){
						Message msg = handler.obtainMessage();
						msg.what = what;
						msg.obj = result;
						
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(-1);
					}
					
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
					e.printStackTrace();
				}
			}
			
		}.start();
	}
	
	private void initEvent() {
		layout_commit.setOnClickListener(this);
		imageView_set_default.setOnClickListener(this);
		tView_province.setOnClickListener(this);
		tView_city.setOnClickListener(this);
		tView_town.setOnClickListener(this);
	}
	
	private void initTile() {
		Button btn_back = (Button) findViewById(R.id.btn_back);
		TextView textView_title = (TextView) findViewById(R.id.textview_title);
		
		textView_title.setText("地址编辑");
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		
		eText_uname = (EditText) findViewById(R.id.edittext_address_edite_uname);
		eText_uphone = (EditText) findViewById(R.id.edittext_address_edite_phone);
		eText_street = (EditText) findViewById(R.id.edittext_address_edite_street);
		tView_province = (TextView) findViewById(R.id.textview_address_edite_province);
		tView_city = (TextView) findViewById(R.id.textview_address_edite_city);
		tView_town = (TextView) findViewById(R.id.textview_address_edite_town);
		layout_commit = (LinearLayout) findViewById(R.id.layout_address_edite_ok);
		imageView_set_default = (ImageView) findViewById(R.id.imageview_address_edite_set_default);
		
		if("update".equals(flag)){
			// Prefills every field from the map and moves the cursor to the end of the name and
			// street text.
			serializableMap = (SerializableMap)it.getExtras().get("map");
			Map<String, String> map = serializableMap.getMap();
			
			eText_uname.setText(map.get("name"));
			eText_uname.setSelection(map.get("name").length());
			eText_uphone.setText(map.get("phone"));
			tView_province.setText(map.get("loc_province"));
			tView_city.setText(map.get("loc_city"));
			tView_town.setText(map.get("loc_country"));
			
			eText_street.setText(map.get("address"));
			eText_street.setSelection(map.get("address").length());
			
			p_id = map.get("province_id");
			c_id = map.get("city_id");
			t_id = map.get("country_id");
			// Preloads the city and town lists for the saved province and city, so those pickers
			// open with data without a new pick.
			initAddressData(p_id, 2);
			initAddressData(c_id, 3);
			
			// Throws NumberFormatException if the map's "default" is not an integer string.
			defalult = Integer.parseInt(map.get("default"));
			
			if(defalult == 1){
				imageView_set_default.setImageResource(R.drawable.icon_address_edite_select);
			}else{
				imageView_set_default.setImageResource(R.drawable.icon_address_edite_unselect);
			}
			
		}
	}
	
	private void commit(){
		if(Tools.IsNetWork(this) ==0){
			Tools.setToast(this, getString(R.string.net_fail));
			return ;
		}
		
		// Builds the request off the main thread and reports by code: -999 for an empty reply, 99
		// for status "1", -99 otherwise. Only 99 has a handler case.
		new Thread(){
			@Override
			public void run() {
				Logininfo info = new Logininfo(AddressEditeView.this);
				
				String uid = info.getMid();
				String uname = eText_uname.getEditableText().toString().trim();
				String phone = eText_uphone.getEditableText().toString().trim();
				// Sent as a fixed value with every add and update.
				String code = "100000";
				String detail = eText_street.getEditableText().toString().trim();
				
				List<NetInfo> list = null;
				String url = null;
				
				if(flag.equals("update")){
					url = URL_UPDATE_ADDRESS;
					list = NetParameters.getUpdateAddress(AddressEditeView.this, uid, uname, phone, code, detail, p_id, c_id, serializableMap.getMap().get("id"), t_id, String.valueOf(defalult));
				} else {
					url = URL_ADD_ADDRESS;
					list = NetParameters.getAddAddress(AddressEditeView.this, uid, uname, phone, code, detail, p_id, c_id, t_id, String.valueOf(defalult));
				}
				
				String result =  Net.setTuanGou(list,url);
				
				if(result == null || "".equals(result)){
					handler.sendEmptyMessage(-999);
					return;
				}
				
				try {
					JSONObject json = new JSONObject(result);
					
					if(json.getString("status").equals("1")){
						handler.sendEmptyMessage(99);
					}else{
						handler.sendEmptyMessage(-99);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}.start();
		
	}
	/**
	 * 解析返回json
	 */
	private List<Map<String, String>> parseJsonStr(String jsonStr , List<Map<String, String>> list){// 解析返回json
		// Fills list with one map per item of "data", copying six fields as strings. It clears the
		// list only after status "1" is confirmed, so a failed reply keeps the old entries. On
		// malformed JSON it returns null, but the caller's list keeps its contents.
		if(jsonStr == null || "".equals(jsonStr))
			return list;
			
		try {
			JSONObject json = new JSONObject(jsonStr);
			Map<String, String> map = null;
			
			if(json.has("status") && json.getString("status").equals("1")){
				JSONArray jarray = json.getJSONArray("data");
				list.clear();
				
				for(int i = 0 ; i < jarray.length() ; i++){
					JSONObject item  =jarray.getJSONObject(i);
					map = new HashMap<String, String>();
					
					map.put("id", item.getString("id"));
					map.put("parent", item.getString("parent"));
					map.put("path", item.getString("path"));
					map.put("grade", item.getString("grade"));
					map.put("name", item.getString("name"));
					map.put("enabled", item.getString("enabled"));
					
					list.add(map);
				}
				
				return list;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * The level code says what the pick does: 2 is province, 3 is city and 4 is district. A pick
	 * at level 2 or 3 fetches the next level with that same code, which the handler maps to
	 * list_city or list_town.
	 */
	public void showMyDialog(final TextView tView , final List<Map<String, String>> list , final int what){
		view = getLayoutInflater().inflate(R.layout.address_list_dialog, null);
		listView_dialog = (ListView) view.findViewById(R.id.listView_address_detail);

		// The adapter holds the live list, so when the handler later refills it, notifyDialogList
		// updates the open dialog.
		listView_dialog.setAdapter(new DialogListAdapter(list));
		listView_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				dialog.cancel();
				dialog.dismiss();
				
				tView.setText(list.get(position).get("name"));
				
				// 省、市选中后加载下一级列表
				if(what <= 3){
					// Example: picking a province with id "5" calls initAddressData("5", 2), and
					// its cities land in list_city.
					initAddressData(list.get(position).get("id"), what);
				}
				
				// A new province resets the city and town labels to the placeholder, which
				// validataForm and the town picker check.
				if(what == 2){
					tView_city.setText("请选择");
					tView_town.setText("请选择");
					p_id = list.get(position).get("id");
				}
				if(what == 3){
					tView_town.setText("请选择");
					c_id = list.get(position).get("id");
				}
				
				if(what == 4){
					t_id = list.get(position).get("id");
				}
				
			}
		});
		
		dialog = new Dialog(this);
		dialog.setTitle("请选择");
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	
	class DialogListAdapter extends BaseAdapter{
		List<Map<String, String>> list;
		
		public DialogListAdapter(List<Map<String, String>> list){
			this.list = list;
		}
		
		/**
		 * A null list shows as empty; parseJsonStr never hands the adapter null, because the
		 * handler ignores its return value.
		 */
		public int getCount() {
			return list==null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are read straight from list in getView and onItemClick, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates a row only when no recycled view exists and keeps its TextView in the tag,
			// so scrolling reuses rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.address_list_dialog_item, null);

				holder.tView_name = (TextView) convertView.findViewById(R.id.textView_address_item_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> map = list.get(position);
			holder.tView_name.setText(map.get("name") + "");
			
			return convertView;
		}

		class ViewHolder {
			TextView tView_name;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every picker first checks the network; city and town also require that the level above
		// no longer shows the placeholder "请选择".
		if ( v.getId() == R.id.textview_address_edite_province){
			if(Tools.IsNetWork(this) ==0){
				Tools.setToast(this, getString(R.string.net_fail));
	        } else {
	        	showMyDialog(tView_province, list_province, 2);
	        }
		} else if (v.getId() == R.id.textview_address_edite_city) {
			if(Tools.IsNetWork(this) ==0){
				Tools.setToast(this, getString(R.string.net_fail));
	        } else {
	        	
	        	if(tView_province.getText().toString().trim().equals("请选择")){
	        		Tools.setToast(this, "请先选择省份");
	        		return;
	        	}
	        	
	        	showMyDialog(tView_city,list_city, 3);
	        }
		} else if (v.getId() == R.id.textview_address_edite_town) {
			if(Tools.IsNetWork(this) ==0){
				Tools.setToast(this, getString(R.string.net_fail));
	        } else {
	        	if(tView_city.getText().toString().trim().equals("请选择")){
	        		Tools.setToast(this, "请先选择城市");
	        		return;
	        	}
	        	
	        	showMyDialog(tView_town, list_town, 4);
	        }
		} else if (v.getId() == R.id.layout_address_edite_ok) {
			if (validataForm()){
				commit();
	        }
		} else if (v.getId() == R.id.imageview_address_edite_set_default) {
			// Flips between 0 and 1 and swaps the icon to match.
			if(defalult == 0){
				imageView_set_default.setImageResource(R.drawable.icon_address_edite_select);
				defalult = 1;
			} else {
				imageView_set_default.setImageResource(R.drawable.icon_address_edite_unselect);
				defalult = 0;
			}
		}
	}

	private void notifyDialogList() {
		// listView_dialog stays null until the first picker opens, so a fetch that finishes
		// earlier only fills the list.
		if (listView_dialog != null && listView_dialog.getAdapter() != null) {
			((BaseAdapter) listView_dialog.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * 表单验证
	 */
	private boolean validataForm() {

		// Checks run in order and only the first failure is shown. The phone must be exactly 11
		// characters after trimming, so "138 0000 0000" with 13 characters fails. It returns true
		// only when every check passes.
		boolean flag = false;
		if (TextUtils.isEmpty(eText_uname.getEditableText().toString().trim())) {
			Tools.setToast(this, "姓名不能为空");
		} else if (TextUtils.isEmpty(eText_uphone.getEditableText().toString().trim())) {
			Tools.setToast(this, "联系电话不能为空");
		} else if (eText_uphone.getEditableText().toString().trim().length() != 11) {
			Tools.setToast(this, "手机号码格式不正确");
		} else if (tView_province.getText().toString().trim().equals("请选择")) {
			Tools.setToast(this, "省份不能为空");
		} else if (tView_city.getText().toString().trim().equals("请选择")) {
			Tools.setToast(this, "城市不能为空");
		} else if (tView_town.getText().toString().trim().equals("请选择")) {
			Tools.setToast(this, "区/县不能为空");
		} else if (TextUtils.isEmpty(eText_street.getEditableText().toString().trim())) {
			Tools.setToast(this, "详细地址不能为空");
		} else {
			flag = true;
		}
		return flag;
	}
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and the shared lists.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes 1, 2 and 3 fill the province, city and town lists, and 99 is a successful
			// submit; -1, -99 and -999 match no case.
			switch (msg.what) {
			case 1:
				parseJsonStr((String) msg.obj, list_province);
				break;
			case 2:
				parseJsonStr((String) msg.obj, list_city);
				break;
			case 3:
				parseJsonStr((String) msg.obj, list_town);
				break;
			case 99:
				setResult(RESULT_OK);
				finish();
				break;
			}
			// Runs for every message, including the failure codes, so an open dialog always
			// redraws from its list.
			notifyDialogList();
		}
	};
}
