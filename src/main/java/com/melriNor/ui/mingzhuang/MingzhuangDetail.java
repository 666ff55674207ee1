/*
 * Shows one winery's detail screen from the JiuZhuangDetailInfo passed in the launching intent. It
 * fills the text fields and an HTML body straight from that object, and loads the winery's wines
 * and grape varieties from the local database. Two background jobs then run one after another on a
 * single-thread executor: the first builds a year-by-year score table for up to two wines, and the
 * second fetches the winery's image URLs over HTTP. Each job stores its result in fields and posts
 * a message to the Handler, which updates the views on the main thread. The wine list must be
 * loaded before the score job is submitted, because that job reads it.
 */
package com.melriNor.ui.mingzhuang;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.JiuzhuangDetailLinAda;
import com.melriNor.adapter.JiuzhuangScoreAdapter;
import com.melriNor.adapter.LinearLayoutForMingzhuangDetail;
import com.melriNor.adapter.LinearLayoutForMingzhuangScore;
import com.melriNor.adapter.jiuzhuangGridAda;
import com.melriNor.been.datainfo.JIuzhuangwineInfo;
import com.melriNor.been.datainfo.JiuZhuangDetailInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.ui.view.OursGridView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MingzhuangDetail extends BaseActivity implements View.OnClickListener{
	
	
	TextView txt_winename1,txt_winename2;
	ImageButton mbt_back;
	JiuZhuangDetailInfo info=null;
	LinearLayoutForMingzhuangDetail listview_jiu;
	LinearLayoutForMingzhuangScore listview_score;
	ImageLoader mImageloader;
	
	OursGridView grid_grape;
	WebView webview;
	
	ScrollView  scr_description ,scr_history ,scr_pingfen;//介绍
	Button bt_description ,bt_history ,bt_pingfen;
	
	TextView  txt_description ,txt_mianji ,txt_age ,txt_tel, txt_wangzhi,txt_adress,txt_parent;
	ImageView img_home;
	
	TextView txt_title_cname,txt_cname,txt_fname;
	
	String data;
	String parent_name;
	/**
	 * Query address for the winery image list; thread_img appends the winery id to its end.
	 */
	private final String url_getImg  = "http://api.example/index.php?m=api/jiuping/wine.get_winery_img&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET&wid=";
	int winery_id,wine_id;
	JiuzhuangDetailLinAda adapter_jiu;
	String data_jp_count;
	List<String> imgurl_list = new ArrayList<String>();;
	List<JIuzhuangwineInfo> list_wineInfo = new ArrayList<JIuzhuangwineInfo>();
	List<String> list_jp_count = new ArrayList<String>();
	
	List<Map<String, String>> list_putao = new ArrayList<Map<String,String>>(),list_score1 = new ArrayList<Map<String,String>>(),
			list_score2 = new ArrayList<Map<String,String>>();
	
	List<Map<String, List<Map<String, String>>>> list_score = new ArrayList<Map<String,List<Map<String,String>>>>();
	List<String> list_winename = new ArrayList<String>();
	/**
	 * A single worker runs submitted jobs in submission order and never two at once, so the score
	 * job always finishes before the image job starts.
	 */
	ExecutorService service = Executors.newFixedThreadPool(1);
	
	/**
	 * Runs on the executor and stores the raw response in data, which may be null. Message 1 then
	 * makes the Handler parse it and show the image on the main thread.
	 */
	Thread thread_img = new Thread(new Runnable() {		
		@Override
		public void run() {
			data = Net.getHttpResult(url_getImg +info.getId());
			hand.sendEmptyMessage(1);
		}
	});
	
	/**
	 * Builds list_score and list_winename off the main thread; message 4 then renders them on the
	 * main thread.
	 */
	Thread thread_score = new Thread(new Runnable() {	
		@Override
		public void run() {
			getScoreList();
			hand.sendEmptyMessage(4);
		}
	});
	
	/**
	 * Created while the activity is being constructed on the main thread, so every case below runs
	 * on the UI thread and may touch views.
	 */
	Handler hand= new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// A null response skips parsing, so imgurl_list stays empty and the load-fail
				// drawable is shown. Otherwise only the first URL is displayed.
				if(data != null){
					jsonImg(data);
				}
				if(imgurl_list.size() > 0){
					mImageloader.DisplayImage(imgurl_list.get(0), img_home, false);
				}else{
					img_home.setBackgroundResource(R.drawable.bg_1855_details_img_loadfail);
				}
				break;
			case 2:
				if(list_wineInfo.size() > 0){
					listview_jiu.removeAllViews();
					listview_jiu.invalidate();
					adapter_jiu = new JiuzhuangDetailLinAda(MingzhuangDetail.this, list_wineInfo , list_jp_count);
					listview_jiu.setAdapter(adapter_jiu);
					adapter_jiu.notifyDataSetChanged();
				}
				
				Tools.dismissProgressDialog();
				break;
			case 3:
				img_home.setBackgroundResource(R.drawable.bg_1855_details_img_loadfail);
				break;
			case 4:
				setScoreData();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiuzhaungdetails);
		
		// The key must match the one MingzhuangAmericaView puts. info is also read later by
		// thread_img on the worker thread.
		info =(JiuZhuangDetailInfo) getIntent().getSerializableExtra("detail_Info");
		winery_id = info.getId();
		
		initView();
		// Runs before setData so the wine and grape lists handed to the adapters there are already
		// filled.
		getDataFromDB();
		setData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown still lets jobs that were already submitted finish. Those jobs then post to
		// hand after the screen is gone.
		service.shutdown();
	}
	
	private void getDataFromDB() {
		getDataGrape();
		getDataWineInfo();
		// The two database reads above run synchronously on the main thread. The score job is
		// submitted only after getDataWineInfo has filled list_wineInfo, which getScoreList reads.
		service.submit(thread_score);
		service.submit(thread_img);
	}
	private void initView() {
		txt_winename1 =(TextView)findViewById(R.id.wine_name1);
		txt_winename2 =(TextView)findViewById(R.id.wine_name2);
		listview_jiu =(LinearLayoutForMingzhuangDetail)findViewById(R.id.listview_jiuinfo);
		listview_score =(LinearLayoutForMingzhuangScore)findViewById(R.id.score_item);
		grid_grape =(OursGridView)findViewById(R.id.GridView2);
		// A ColorDrawable of colour 0 is fully transparent, so grid items show no selection
		// highlight.
		grid_grape.setSelector(new ColorDrawable(0));
		webview =(WebView)findViewById(R.id.webview);
		mImageloader =new ImageLoader(MingzhuangDetail.this);
		scr_description  = (ScrollView)findViewById(R.id.scr_zhuangyuanjeshao); 
		scr_history = (ScrollView)findViewById(R.id.scr_xiangxilishi);
		scr_pingfen = (ScrollView)findViewById(R.id.scr_pingfen);
		img_home =(ImageView)findViewById(R.id.img);
		txt_title_cname =(TextView)findViewById(R.id.winedetails_title_cname);
		txt_cname =(TextView)findViewById(R.id.cname);
		txt_fname =(TextView)findViewById(R.id.fname);
		txt_parent =(TextView)findViewById(R.id.parent_name);
		bt_description =(Button)findViewById(R.id.bt_description);
		bt_history =(Button)findViewById(R.id.bt_history);
		bt_pingfen =(Button)findViewById(R.id.bt_pingfen);
		mbt_back = (ImageButton)findViewById(R.id.recomendlist_mbt_back);
		mbt_back.setOnClickListener(this);
		bt_description.setOnClickListener(this);
		bt_history.setOnClickListener(this);
		bt_pingfen.setOnClickListener(this);
		txt_description =(TextView)findViewById(R.id.txt_desription);
		txt_mianji =(TextView)findViewById(R.id.txt_mianji);
		txt_age =(TextView)findViewById(R.id.txt_average);
		txt_tel =(TextView)findViewById(R.id.tel);
		txt_wangzhi =(TextView)findViewById(R.id.wangzhi);
		txt_adress =(TextView)findViewById(R.id.adress);

	}
	private void setData() {
		txt_title_cname.setText(info.getCname());
		txt_cname.setText(info.getCname());
		txt_fname.setText(info.getFname());
		txt_parent.setText(info.getParentNmae());		
		// TextUtils.isEmpty is true for both null and "", and either case shows the "暂无"
		// placeholder. This applies to description, acreage and plant age only; tel, url and
		// address are set as they are.
		if(TextUtils.isEmpty(info.getDescription())){
			txt_description.setText("暂无");
		}else{
			txt_description.setText(info.getDescription());
		}
		if(TextUtils.isEmpty(info.getAcreage())){
			txt_mianji.setText("暂无");
		}else{
			txt_mianji.setText(info.getAcreage());	
		}
		if(TextUtils.isEmpty(info.getPlant_age())){
			txt_age.setText("暂无");
		}else{
			txt_age.setText(info.getPlant_age());
		}
		txt_tel.setText(info.getTel());
		txt_wangzhi.setText(info.getUrl());
		txt_adress.setText(info.getAddress());
		
		// The content string is inserted into the HTML unescaped by generateHtml1, so any markup
		// it contains is rendered by the WebView.
		webview.loadDataWithBaseURL(null,generateHtml1(info.getContent()),"text/html", "utf-8", null);
		
		adapter_jiu = new JiuzhuangDetailLinAda(MingzhuangDetail.this, list_wineInfo , list_jp_count);
		listview_jiu.setAdapter(adapter_jiu);
		
		jiuzhuangGridAda adapter_putao = new jiuzhuangGridAda(list_putao, MingzhuangDetail.this);
		grid_grape.setAdapter(adapter_putao);
		int[] location = new int[2];  
        scr_description.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标  
        scr_description.smoothScrollTo(0, location[1]);
	}
	/**
	 * Chooses the body font size from Const.SCREEN_WEITH using strict bounds: above 300 and below
	 * 500 gives 13px, above 500 and below 820 gives 15px, and above 820 and below 1200 gives 13px.
	 * For example, a width of 720 gives 15px. A width of exactly 300, 500 or 820, or one outside
	 * 300–1200, writes no body tag, so the span follows the head directly.
	 */
	public String generateHtml1(String context){
		StringBuilder stringBuilder=new StringBuilder();
		stringBuilder.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		stringBuilder.append("<style type='text/css'>strong {color: #e8a35e;}>");
		stringBuilder.append("</style>");
		stringBuilder.append("</head>");
		if(300<Const.SCREEN_WEITH  && 500 > Const.SCREEN_WEITH){
			stringBuilder.append("<body style=\"line-height:21px;letter-spacing:1px;color:#999;font-size:13px;\">");
		}else if(500<Const.SCREEN_WEITH && 820 > Const.SCREEN_WEITH){
			stringBuilder.append("<body style=\"line-height:21px;letter-spacing:1px;color:#999;font-size:15px;\">");
		}else if(1200 > Const.SCREEN_WEITH && 820 < Const.SCREEN_WEITH){
			stringBuilder.append("<body style=\"line-height:21px;letter-spacing:1px;color:#999;font-size:13px;\">");
		}
		stringBuilder.append("<span><font style='color:#8d8070'>" + context + "</font></span>");
		
		stringBuilder.append("</body>");
		stringBuilder.append("</html>");
		return stringBuilder.toString();
	}
	
	/**
	 * Fills the shared imgurl_list and returns that same list. The list is cleared first and only
	 * filled when errno is the string "0"; each element of the rst array is cast to String. On a
	 * JSONException the list keeps whatever was added before the failure.
	 */
	private List<String> jsonImg(String str_data){
		imgurl_list.clear();
		JSONObject object;
		try {
			object = new JSONObject(str_data);
			if(object.getString("errno").equals("0")){
				JSONArray array = object.getJSONArray("rst");
				for (int i = 0; i < array.length(); i++) {
					imgurl_list.add((String) array.get(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
		return imgurl_list;
	}
	/**
	 * For each join row of this winery, looks up the grape's name by grape_id. The name is stored
	 * under "grape_name" in the same map that the grid adapter later reads.
	 */
	private void getDataGrape(){//得到葡萄品种
		String sql = "SELECT * FROM join_winery_grape WHERE winery_id = "+winery_id;
		SQList sq = new SQList(MingzhuangDetail.this);
		list_putao = sq.getJiuzhuangGrapeList(sql);
		for (int i = 0; i < list_putao.size(); i++) {
			Map<String, String> map = list_putao.get(i);
			String sql1 = "SELECT * FROM grape WHERE id = "+map.get("grape_id");
			SQList sq1 = new SQList(MingzhuangDetail.this);
			map.put("grape_name", sq1.getGrapeName(sql1).toString());
		}
	}
	/**
	 * Finds the wines linked to this winery through the join_wine_winery subquery. list_jp_count
	 * then gets one empty string per wine, so it lines up index by index with list_wineInfo for
	 * JiuzhuangDetailLinAda.
	 */
	private void getDataWineInfo(){//得到酒酿信息
		String sql= "SELECT * FROM wine WHERE id IN (SELECT wine_id FROM join_wine_winery WHERE winery_id = "+winery_id+")";
		SQList sq = new SQList(MingzhuangDetail.this);
		list_wineInfo = sq.getJiuZhuangjiuList(sql);
		
		
		if(list_wineInfo.size() >0){
			int len = list_wineInfo.size();
			for (int i = 0; i < len; i++) {
				list_jp_count.add("");
			}
		}
	}
	/**
	 * Uses at most the first two wines. Each wine's label is its type followed by its cname, and
	 * its rows come from ywine sorted by year ascending.
	 */
	private void getScoreList() {//得到评分一览表
		int len = list_wineInfo.size();
		if(len != 0){
			if(len == 1){
				JIuzhuangwineInfo info = list_wineInfo.get(0);
				list_winename.add(info.getType()+info.getCname());
				String sql = "SELECT * FROM ywine WHERE wine_id = "+info.getId()+" ORDER BY year ASC";
				SQList sq = new SQList(MingzhuangDetail.this);
				list_score1 = sq.getScoreList(sql);
				// combineScore runs here while list_score2 is still empty. Each year in list_score
				// therefore pairs the wine's row with a blank row built inside combineScore, and
				// the padding added to list_score2 afterwards does not reach list_score.
				combineScore(list_score1, list_score2);
				//第二款酒用同样条数的空评分填充
				int score_size = list_score1.size();
				for (int i = 0; i < score_size; i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", "");
					map.put("year", "");
					map.put("rp", "");
					map.put("ws", "");
					map.put("jr", "");
					map.put("wine_id", "");
					list_score2.add(map);
				}
			}
			if(len >=2){//大于两条的时候，默认取第一条和第二条
				for (int i = 0; i < 2; i++) {
					JIuzhuangwineInfo info = list_wineInfo.get(i);
					list_winename.add(info.getType()+info.getCname());
					String sql = "SELECT * FROM ywine WHERE wine_id = "+info.getId()+" ORDER BY year ASC";
					SQList sq = new SQList(MingzhuangDetail.this);	
					if(i==0){
						list_score1 =sq.getScoreList(sql);	
					}
					if(i==1){
						list_score2 = sq.getScoreList(sql);
					}
				}	
				
				combineScore(list_score1, list_score2);
			}
		}
	}
	
	/**
	 * Works on the list_score1 and list_score2 fields and appends one entry per year to
	 * list_score. For example, wine 1 with years 2005 and 2007 and wine 2 with 2006 and 2007 gives
	 * 2005 → [wine 1 row, blank], 2006 → [blank, wine 2 row] and 2007 → [both rows]. The blank
	 * rows carry the year and empty rp, ws and jr values.
	 */
	private List<Map<String, List<Map<String, String>>>>  combineScore(List<Map<String, String>> list1 , List<Map<String, String>> list2){
		List<String> list_year1 = new ArrayList<String>(),list_year2 = new ArrayList<String>(),
				list_year = new ArrayList<String>();
		int i = 0;
		//合并两款酒的年份，缺少的年份用空评分补齐
		
		for (i = 0; i < list_score1.size(); i++) {
			String year = list_score1.get(i).get("year");
			list_year1.add(year);
		}
		
		for (i = 0; i < list_score2.size(); i++) {
			String year = list_score2.get(i).get("year");
			list_year.add(year);
		}
		// list_year2 keeps wine 2's years in row order, so indexOf on it maps a year back to its
		// row. list_year then grows into the union of both wines' years.
		list_year2.addAll(list_year);
		for (String year : list_year1) {
			if(!list_year.contains(year)){
				list_year.add(year);
			}
		}
		
		// Sorts years as strings; four-digit years therefore come out in numeric order.
		Collections.sort(list_year);
		for (String year : list_year) {
			Map<String, List<Map<String, String>>> map = new HashMap<String, List<Map<String,String>>>();
			List<Map<String, String>> list_result = new ArrayList<Map<String,String>>();
			Map<String, String> map_score1 = new HashMap<String, String>(),map_score2 = new HashMap<String, String>();
			
			if(list_year1.contains(year)){
				// If a wine has two rows for the same year, indexOf picks the first one.
				int index = list_year1.indexOf(year);
				map_score1 = list_score1.get(index);
			}else{
				map_score1.put("year", year);
				map_score1.put("rp", "");
				map_score1.put("ws", "");
				map_score1.put("jr", "");
			}
			if(list_year2.contains(year)){
				int index = list_year2.indexOf(year);
				map_score2 = list_score2.get(index);
			}else{
				map_score2.put("year",year);
				map_score2.put("rp", "");
				map_score2.put("ws", "");
				map_score2.put("jr", "");
			}
			list_result.add(map_score1);
			list_result.add(map_score2);
			
			map.put(year, list_result);
			// list_score is never cleared here, so every call adds more rows. Each entry is a
			// one-key map from a year to a list of two rows, with wine 1's row first.
			list_score.add(map);
		}
		
		return list_score;
	}
	
	/**
	 * Must run on the UI thread, which is why it is reached through message 4. getScoreList adds
	 * at most two names, so only the one-name and two-name cases set labels.
	 */
	private void setScoreData(){
		JiuzhuangScoreAdapter adpter = new JiuzhuangScoreAdapter(list_score, MingzhuangDetail.this);
		listview_score.setAdapter(adpter);
		
		if(list_winename.size() != 0){
			if(list_winename.size() == 1){
				txt_winename1.setText(list_winename.get(0));
			}
			if(list_winename.size() == 2 ){
				txt_winename1.setText(list_winename.get(0));
				txt_winename2.setText(list_winename.get(1));
			}
			
		}
	}
	private void jsonWine(String data_jiuping){
		JSONObject object_wine;
		try {
			object_wine = new JSONObject(data_jiuping);
			if(!object_wine.getString("errno").equals("0")){
				list_jp_count.add("");//解析不成功
			}else{
				list_jp_count.add(object_wine.getString("rst"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String getUrl(int id) {
		return  "http://api.example/index.php?m=api/jiuping/jiuping.jiuping_count&access_token=YOUR_ACCESS_TOKEN&token_secret=YOUR_TOKEN_SECRET&wine_id="+id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recomendlist_mbt_back:
			MingzhuangDetail.this.finish();
			break;
		case R.id.bt_description:
			swichScr(1);
			break;
		case R.id.bt_history:
			swichScr(2);
			break;
		case R.id.bt_pingfen:
			swichScr(3);
			break;
		default:
			break;
		}
	}
	/**
	 * Highlights the chosen button, shows its panel and hides the other two. Values other than 1,
	 * 2 and 3 change nothing.
	 */
	private void swichScr(int i) {
		if(i == 1){
			bt_description.setBackgroundResource(R.drawable.btn_1855_details_leftbutton_over);
			bt_history.setBackgroundResource(R.drawable.btn_1855_details_middlebutton_normal);
			bt_pingfen.setBackgroundResource(R.drawable.btn_1855_details_rightbutton_normal);
			
			scr_description.setVisibility(View.VISIBLE);
			scr_history.setVisibility(View.GONE);
			scr_pingfen.setVisibility(View.GONE);
		}else if(i==2){
			bt_description.setBackgroundResource(R.drawable.btn_1855_details_leftbutton_normal);
			bt_history.setBackgroundResource(R.drawable.btn_1855_details_middlebutton_over);
			bt_pingfen.setBackgroundResource(R.drawable.btn_1855_details_rightbutton_normal);
			
			scr_description.setVisibility(View.GONE);
			scr_history.setVisibility(View.VISIBLE);
			scr_pingfen.setVisibility(View.GONE);
		}else if(i==3){
			bt_description.setBackgroundResource(R.drawable.btn_1855_details_leftbutton_normal);
			bt_history.setBackgroundResource(R.drawable.btn_1855_details_middlebutton_normal);
			bt_pingfen.setBackgroundResource(R.drawable.btn_1855_details_rightbbutton_over);
			
			scr_description.setVisibility(View.GONE);
			scr_history.setVisibility(View.GONE);
			scr_pingfen.setVisibility(View.VISIBLE);
		}
	}
	int size_thread =0;
	List<Runnable> list = new ArrayList<Runnable>();
	private void getJiuPingSize() {//根据酒瓶的信息来获得评论数量
		list_jp_count.clear();
		Runnable r = new ThreadJiuPing();
		int lenth = list_wineInfo.size();
		for (int i = 0; i < lenth; i++) {
			list.add(new Thread(r));
		}
		for (int i = 0; i < list.size(); i++) {
			size_thread = i+1;
			wine_id = list_wineInfo.get(i).getId(); 
			Thread t = (Thread) list.get(i);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
	class ThreadJiuPing implements Runnable{
		@Override
		public void run() {
			synchronized (this) {
				data_jp_count = "";
				data_jp_count = Net.getHttpResult(getUrl(wine_id));
				if(data_jp_count != null){
					jsonWine(data_jp_count);
				}else{
					list_jp_count.add("");
				}
				
				if(size_thread == list_wineInfo.size()){
					hand.sendEmptyMessage(2);
				}
			}
		}
		
	}
}
