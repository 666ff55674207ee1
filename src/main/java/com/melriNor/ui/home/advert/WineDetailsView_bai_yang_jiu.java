/*
 * Shows the detail page for one wine, embedding an image gallery, a field table, the price, seller
 * count and an optional recommendation. onCreate reads the launch extras, registers a receiver and
 * either fetches at once or starts MyService and waits for its locate broadcast. myThread
 * downloads JSON on a worker thread, and jsonP fills the fields map, map_buy_tuijian, list_imgs
 * and is_json. It then posts MSG_GET_AD to mHandler, which calls setData on the main thread only
 * when parsing succeeded. Broadcasts and the add-to-cart result (message 11) also pass through
 * mHandler, and some of them start a fresh fetch.
 */
package com.melriNor.ui.home.advert;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.BuyListAdapter_offline;
import com.melriNor.adapter.BuyListAdapter_online;
import com.melriNor.been.Logininfo;
import com.melriNor.manager.Const;
import com.melriNor.manager.MyService;
import com.melriNor.ui.car.ShoppingCarActivity;
import com.melriNor.ui.home.jiuku.JiukuDetails;
import com.melriNor.ui.set.WebActivity;
import com.melriNor.ui.tuan.ProductDetailView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 酒产品详情整个布局
 */
@SuppressWarnings("deprecation")
public class WineDetailsView_bai_yang_jiu extends ActivityGroup implements View.OnClickListener 
{
	//酒名称
		private TextView txt_cname;
	//title 布局
	private TextView txt_title_cname;
	private Button bt_back;
	
	//介绍图片布局
	private LinearLayout lin_images;
	//更多卖家布局
	private LinearLayout lin_more_sellers;
	//有几家卖家
	private TextView sellers_count;
	//卖家最低报价
	private TextView minPrice;
	//官网价布局
	private TextView tv_price;
	//推荐布局
	private View lin_gobuy_bg;
	//有推荐的时候的goLin
	private View lin_tuijian_shangou;
	
	//图文详情布局
	private LinearLayout lin_tuwenxiangqing;
	private ImageLoader mImageLoader;
	//图文详情 文字布局
	private LinearLayout lin_tuwenxiangqing_content;
	
	//品牌、产地、酒类别、度数、容量、原料、荣誉奖项   布局 
	TextView  tv_pinpai,tv_chandi,tv_sort,tv_degree,tv_rongliang,tv_yuanliao,tv_jiangxiang;
	//白酒 香型 布局
	TextView  tv_pinpai1;
	TextView  tv_xiangxing;
	TextView  tv_chandi1;
	TextView  tv_degree1;
	TextView  tv_rongliang1;
	TextView  tv_yuanliao1;
	TextView  tv_jiangxiang1;
	TextView  tv_gongyi1;
	TextView  tv_shangpinmiaoshu1;
	
	/**
	 * Badge over the cart icon: hidden when the stored count is "0" or "-1", otherwise it shows
	 * the count, e.g. "3"; updated again by handler message 11.
	 */
	private TextView cartnum;//购物车数量
	private ImageView cartImg;
	//json 数据
	String data="";
	
	//url
	String url="";
	
	/**
	 * Set to true by the NOTE_SUCESS or DEL_NOTE_SUCESS broadcast; from then on setData skips
	 * setDataBuy on each re-fetch, so the seller count is not rewritten.
	 */
	boolean go_jiuping_login_success=false;
	
	//网络请求处理消息
	private final int MSG_GET_AD=1;
	/**
	 * MSG_GET_AD is sent after a non-empty response has been parsed, MSG_GET_FAIL when the
	 * response is empty, MSG_LOGIN_JIUPING_SUCESS after a note broadcast, and MSG_LOCATE_SUCCESS
	 * after either locate broadcast; the add-to-cart result uses the literal 11 in mHandler.
	 */
	private final int MSG_GET_FAIL=5;
	private final int MSG_LOGIN_JIUPING_SUCESS=7;
	private final int MSG_LOCATE_SUCCESS=8;
	
	/**
	 * Taken from the "id" extra; it is put into url and passed on to shopListView.
	 */
	String wine_id="";
	JiupingApp jiuping_app=null;
	/**
	 * Created in initView and again in each onResume; supplies the uid for url, the cart count and
	 * the "mid" for JsonBuild.
	 */
	Logininfo in=null;
	
	/**
	 * Detail fields as strings, keyed by JSON names plus the derived keys price, is_t, is_t_id,
	 * is_t_price, buy_tuijian and buy_tuijian_fangshi. setData calls equals on these values, so
	 * jsonP must have put each key that setData reads; "type" is filled only when wine_type is 0
	 * and "flavor" only otherwise, matching setData's branches.
	 */
	Map<String, String> map=new HashMap<String , String>();
	//推荐购买 
	Map<String, String> map_buy_tuijian=new HashMap<String , String>();
	//图片list
	ArrayList<String> list_imgs=new ArrayList<String>();
	/**
	 * setData sets this ScrollView to VISIBLE only if it is INVISIBLE at that point.
	 */
	private ScrollView src;
	private int currIndex=0;
	/**
	 * The "buy" extra, default 0; the value 1 calls setAnimation(1) in onCreate, and the value is
	 * passed on to the seller list.
	 */
	private int buy;
	int one = 0;
	/**
	 * -1 means no shop was given; getUrl adds shop_id to the request only for other values.
	 */
	int shop_id=-1;
	/** 0 是洋酒，否则是白酒 */
	int wine_type=0;
	/**
	 * A non-empty "price" extra is shown in tv_price instead of the price built by jsonP.
	 */
	private String price_shop;
	BuyListAdapter_online adapter_xianshang=null;
	BuyListAdapter_offline adapter_xianxia=null;
	//取出来的数据是否是json
	private boolean is_json=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winedetails_bai_yang_jiu);

		// Extras are read before initView because initView chooses the view set from wine_type. A
		// missing winetype extra gives -1, which is non-zero and so selects the baijiu views.
		Intent intent = this.getIntent();
		wine_id = intent.getStringExtra("id");
		buy = intent.getIntExtra("buy", 0); // 接收以前是否点击了购买按钮
		shop_id=intent.getIntExtra("shop_id", -1);
		wine_type=intent.getIntExtra("winetype", -1);
		price_shop=intent.getStringExtra("price");
		// The receiver is registered before MyService may be started below, because the fetch can
		// wait on that service's locate broadcasts.
		registerBroadcast();
		
		initView();
		
         // Built after initView, because `in` is only created there. Latitude, longitude and
         // shop_id are left to getUrl, so each fetch uses the coordinates that Const holds at that
         // moment.
         url=JiukuDetails.host+"/index.php?m=api/jk/jk.bldetail"+Const.token+"&wineid="+wine_id+"&uid="+in.getUid();
         
         if(buy==1)
		 {
			setAnimation(1);
		 }
	
	  // Paired with the Tools.dismissProgressDialog calls in mHandler, which run on a parsed
	  // result, on a parse failure and on an empty response.
	  Tools.setDialog(this);
      // With no city known yet, loading waits for the service's LOCATE_SUCCESS or LOCATE_FAILED
      // broadcast, which reaches myThread through MSG_LOCATE_SUCCESS. Otherwise the request starts at once with the
      // current coordinates.
      if(TextUtils.isEmpty(Const.locate_city))
	  {
	    startService(new Intent(this,MyService.class));
	  }else
	  {
		  myThread();
	  }
	}
	
	@Override
	protected void onDestroy() 
	{
		
		super.onDestroy();
		// Undoes registerBroadcast from onCreate; stopService is called whether or not onCreate
		// started MyService.
		unregisterReceiver(receiver);
		stopService(new Intent(this,MyService.class));
	}
	/**
	 * 购买和详情的跳转   1,购买   0,详情
	 * @param i
	 */
    private void setAnimation(int i) {
    	
	}
	
	private void initTitle()
	{
		bt_back=(Button)findViewById(R.id.btn_back);
		
		bt_back.setOnClickListener(this);
		
		// Its text is set later by setData, once data has arrived.
		txt_title_cname=(TextView)findViewById(R.id.textview_title);
	}
	
	@SuppressWarnings("deprecation")
	private void initView()
	{
		// Only one of lin_yangjiu or lin_baijiu is made visible, and only that group's TextViews
		// are looked up; the other group's fields stay null, so setData must branch on the same
		// wine_type.
		initTitle();
		src = (ScrollView)findViewById(R.id.winedetails_src);
		lin_images=(LinearLayout)findViewById(R.id.lin_jiukuan_images);

		// Used by the add-to-cart dialog to set the cart refresh flag before opening
		// ShoppingCarActivity.
		jiuping_app=(JiupingApp)getApplication();
		in=new Logininfo(this);
		mImageLoader=new ImageLoader(this);

		lin_more_sellers=(LinearLayout)findViewById(R.id.lin_more_sellers);
		lin_more_sellers.setOnClickListener(this);
		sellers_count=(TextView)findViewById(R.id.tv_sellers_count);
		minPrice=(TextView)findViewById(R.id.tv_minprice);
		tv_price=(TextView)findViewById(R.id.price);
		
		txt_cname=(TextView)findViewById(R.id.winedetails_cname);

		// The result is cast to LinearLayout here, although the field is declared as View.
		lin_gobuy_bg=(LinearLayout)findViewById(R.id.winedetails_lin_gobuy_bg);
		lin_tuijian_shangou=findViewById(R.id.tuijian_shangou);
		lin_tuijian_shangou.setOnClickListener(this);
		
		lin_tuwenxiangqing=(LinearLayout)findViewById(R.id.winedetails_lin_tuwenxiangqing);
		lin_tuwenxiangqing.setOnClickListener(this);
		lin_tuwenxiangqing_content=(LinearLayout)findViewById(R.id.winedetails_lin_tuwenxiangqing_content);
		
		if(wine_type==0)
		{  
		
		  findViewById(R.id.lin_yangjiu).setVisibility(View.VISIBLE);	
		  tv_pinpai=(TextView)findViewById(R.id.winedetails_txt_pinpai);
		  tv_chandi=(TextView)findViewById(R.id.winedetails_txt_chandi);
		  tv_sort=(TextView)findViewById(R.id.winedetails_txt_leibie);
		  tv_degree=(TextView)findViewById(R.id.winedetails_txt_degree);
		  tv_rongliang=(TextView)findViewById(R.id.winedetails_txt_rongliang);
		  tv_yuanliao=(TextView)findViewById(R.id.winedetails_txt_yuanliao);
		  tv_jiangxiang=(TextView)findViewById(R.id.winedetails_txt_rongyujiangxiang);
		  
		}else
		{
			findViewById(R.id.lin_baijiu).setVisibility(View.VISIBLE);	
			
		    tv_pinpai1=(TextView)findViewById(R.id.winedetails_txt_pinpai1);
			tv_xiangxing=(TextView)findViewById(R.id.winedetails_txt_xiangxing1);
			tv_chandi1=(TextView)findViewById(R.id.winedetails_txt_chandi1);
			tv_degree1=(TextView)findViewById(R.id.winedetails_txt_degree1);
			tv_rongliang1=(TextView)findViewById(R.id.winedetails_txt_rongliang1);
			tv_yuanliao1=(TextView)findViewById(R.id.winedetails_txt_yuanliao1);
			tv_jiangxiang1=(TextView)findViewById(R.id.winedetails_txt_rongyujiangxiang1);
			tv_gongyi1=(TextView)findViewById(R.id.winedetails_txt_gongyi1);
			tv_shangpinmiaoshu1=(TextView)findViewById(R.id.winedetails_txt_description1);
		
		}
		
		cartImg = (ImageView)findViewById(R.id.iv_shopCart);
		cartnum = (TextView)findViewById(R.id.iv_shopCart_count);
		// Example: a stored count of "-1" or "0" hides the badge, while "5" shows "5".
		if(in.getCartnum().equals("0")||in.getCartnum().equals("-1"))
		{
			cartnum.setVisibility(View.GONE);
		}else
		{
		   cartnum.setText(""+in.getCartnum());
		   cartnum.setVisibility(View.VISIBLE);
		}
		cartImg.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void setData()
	{
		// Runs on the main thread from mHandler, and only when jsonP left is_json true, so every
		// key read below has been put into map.
		setDataImages();
		
		txt_cname.setText(map.get("cname"));
		minPrice.setText("￥"+map.get("min_price"));
		txt_title_cname.setText("酒款详情");
		// 最低价再次筛选  能匹配商家就显示商家的 价格，匹配不到默认显示最低价
		if(TextUtils.isEmpty(price_shop))
		{
			// map "price" comes from jsonP: min 88 and max 128 give "88-128", and equal values
			// give "88". The value "0" or an empty value shows "暂无" in 16-size text. Equal min and
			// max of "0" produce "0" and therefore also show "暂无".
			if(!map.get("price").equals("0")&&!map.get("price").equals(""))
			{
				tv_price.setText(map.get("price"));
			}else
			{
				tv_price.setText("暂无");
				tv_price.setTextSize(16);
			}
		}else
		{
			tv_price.setText(price_shop);
		}
		
		// In both branches an empty field is shown as "--" and any other value is shown as it is.
		if(wine_type==0)
		{
			if(map.get("brand_name").equals(""))
			{
				tv_pinpai.setText("--");
			}else 
			{
				tv_pinpai.setText(map.get("brand_name"));
			}
			
			if(map.get("type").equals(""))
			{
				tv_sort.setText("--");
			}else 
			{
				tv_sort.setText(map.get("type"));
			}
			
			if(map.get("region").equals(""))
			{
				tv_chandi.setText("--");
			}else 
			{
				tv_chandi.setText(map.get("region"));
			}
			
			if(map.get("alcohol_degree").equals(""))
			{
				tv_degree.setText("--");
			}else 
			{
				tv_degree.setText(map.get("alcohol_degree"));
			}
			
			if(map.get("capacity").equals(""))
			{
				tv_rongliang.setText("--");
			}else 
			{
				tv_rongliang.setText(map.get("capacity"));
			}
			
			if(map.get("raw_material").equals(""))
			{
				tv_yuanliao.setText("--");
			}else 
			{
				tv_yuanliao.setText(map.get("raw_material"));
			}
			
			if(map.get("honor_awards").equals(""))
			{
				tv_jiangxiang.setText("--");
			}else 
			{
				tv_jiangxiang.setText(map.get("honor_awards"));
			}
			
		}else
		{
			    if(map.get("brand_name").equals(""))
			    {
			    	tv_pinpai1.setText("--");
			    }else 
			    {
			    	tv_pinpai1.setText(map.get("brand_name"));
				}
		        
			    if(map.get("flavor").equals(""))
			    {
			    	tv_xiangxing.setText("--");
			    }else 
			    {
			    	tv_xiangxing.setText(map.get("flavor"));
				}
		        
			    if(map.get("region").equals(""))
			    {
			    	tv_chandi1.setText("--");
			    }else 
			    {
			    	tv_chandi1.setText(map.get("region"));
				}
		        
			    if(map.get("alcohol_degree").equals(""))
			    {
			    	tv_degree1.setText("--");
			    }else 
			    {
			    	tv_degree1.setText(map.get("alcohol_degree"));
				}
		        
			    if(map.get("capacity").equals(""))
			    {
			    	tv_rongliang1.setText("--");
			    }else 
			    {
			    	tv_rongliang1.setText(map.get("capacity"));
				}
		        
			    if(map.get("raw_material").equals(""))
			    {
			    	tv_yuanliao1.setText("--");
			    }else 
			    {
			    	tv_yuanliao1.setText(map.get("raw_material"));
				}
		        
			    if(map.get("honor_awards").equals(""))
			    {
			    	tv_jiangxiang1.setText("--");
			    }else 
			    {
			    	tv_jiangxiang1.setText(map.get("honor_awards"));
				}
		        
			    if(map.get("brew_process").equals(""))
			    {
			    	tv_gongyi1.setText("--");
			    }else 
			    {
			    	tv_gongyi1.setText(map.get("brew_process"));
				}
		        
			    if(map.get("description").equals(""))
			    {
			    	tv_shangpinmiaoshu1.setText("--");
			    }else 
			    {
			    	tv_shangpinmiaoshu1.setText(map.get("description"));
				}
		}
		
	   // The recommendation area appears if either flag is "true". The flash-sale row inside it
	   // appears only when is_t is "true", showing is_t_price, which jsonP already prefixed with
	   // "￥".
	   if(map.get("buy_tuijian").equals("true")|| map.get("is_t").equals("true")) // 有
		{
			lin_gobuy_bg.setVisibility(View.VISIBLE);
			
			if(map.get("is_t").equals("true"))
			{
				lin_tuijian_shangou.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.winedetails_shangou_price)).setText(map.get("is_t_price"));
			}
		}else
		{
			lin_gobuy_bg.setVisibility(View.GONE);
		}
	   
	   // After a note broadcast has set the flag, re-fetches leave the seller count as it was
	   // shown before.
	   if(!go_jiuping_login_success)
	   {
		   setDataBuy();
	   }
	   
	   // 当访问反应完数据的时候，才显示布局
		if(src.getVisibility()==View.INVISIBLE)
		{
		    src.setVisibility(View.VISIBLE);
		}
	}
	
	private void setDataImages()
	  {
		 // Clearing the container first keeps a repeat fetch from stacking a second gallery under
		 // the first.
		 lin_images.removeAllViews();  
		 
		 // 图片加载
		 Intent intent_imgs=new Intent(this,WineDetails_Images.class);
		 intent_imgs.putStringArrayListExtra("imgs",list_imgs);
		 // The gallery runs as a child activity under the id "wineimages". Its window's decor view
		 // is added here, and it receives list_imgs through the "imgs" extra.
		 lin_images.addView(WineDetailsView_bai_yang_jiu.this.getLocalActivityManager()
				    .startActivity("wineimages", intent_imgs).getDecorView());
	}
	 private void setDataBuy()
	 {
		 // A missing count leaves the text as it was; Integer.valueOf throws NumberFormatException
		 // for a value that is not a number.
		 if(map.get("shop_count")!=null)
		 {
			int sum=Integer.valueOf(map.get("shop_count"));
			 sellers_count.setText(sum+""); 
		 }
	 }
	
	
	/**
	 * 解析酒款详情及推荐购买的数据
	 * 
	 * @param data
	 */
	private void jsonP(String data)
	{
		// Runs on the worker thread started by myThread. is_json starts out true and becomes false
		// when errno is not "0" or when any lookup or parse throws. "rst" is read before errno is
		// checked, so a response without "rst" goes to the catch block.
		list_imgs.clear();
		is_json=true;
		try 
		{
			JSONObject object = new JSONObject(data);

			JSONObject object1 = object.getJSONObject("rst");
			if (object.getString("errno").equals("0"))
			{
				map.put("id", object1.getString("id"));
				map.put("region_id", object1.getString("region_id"));
				map.put("cname", object1.getString("cname"));
				map.put("ename", object1.getString("ename"));
				map.put("alcohol_degree", object1.getString("alcohol_degree"));
				map.put("capacity", object1.getString("capacity"));
				map.put("specificat", object1.getString("specificat"));
				map.put("official_price", object1.getString("official_price"));
				map.put("brew_house", object1.getString("brew_house"));
				map.put("raw_material", object1.getString("raw_material"));
				map.put("description", object1.getString("description"));
				map.put("product_features", object1.getString("product_features"));
				map.put("brand_culture", object1.getString("brand_culture"));
				map.put("brew_process", object1.getString("brew_process"));
				map.put("honor_awards", object1.getString("honor_awards"));
				map.put("status", object1.getString("status"));
				map.put("ln_img", object1.getString("ln_img"));
				map.put("region", object1.getString("region"));
				map.put("wine_score", object1.getString("wine_score"));
				map.put("region", object1.getString("region"));
				map.put("min_price", object1.getString("min_price"));
				map.put("max_price", object1.getString("max_price"));

				map.put("brand_name", object1.getString("brand_name"));
				map.put("image_info", object1.getString("image_info"));
				map.put("shop_count", object1.getString("shop_count"));
				
				if(wine_type==0){
					map.put("type", object1.getString("type"));
				}else{
					map.put("flavor", object1.getString("flavor"));
				}
				
				//最低价格如果和最高价格相等就只显示一个否则的话显示一个区间
				StringBuffer str_buffer=new StringBuffer();
				// Produces the "price" key that setData shows when no price extra was passed.
				if(object1.getString("min_price").equals(object1.getString("max_price")))
                {
                	map.put("price", object1.getString("min_price"));
                }else
                {
                	str_buffer.append(object1.getString("min_price")).append("-").append(object1.getString("max_price"));
                	map.put("price", str_buffer.toString());
                }
				// A null or missing is_t gives "false". Otherwise its string form must be longer
				// than seven characters before it is parsed as an object; e.g. "{}" has length 2
				// and gives "false".
				if(!object1.isNull("is_t")) //判断object_rst 里面是否有数据为空的字段，如果有就不获取了。不然会异常
				{
				 if(object1.getString("is_t").length()>7)
				 {
					 JSONObject ob_is_t = object1.getJSONObject("is_t");
					 map.put("is_t", "true");
					 map.put("is_t_id",ob_is_t.getString("id"));
					 map.put("is_t_price", "￥"+ob_is_t.getString("t_price"));
				 }else
				 {
					 map.put("is_t", "false");
				 }
				}
				else
				{
				  map.put("is_t", "false"); 
				}
				
				// A missing "buy" object throws, which sets is_json to false and shows the
				// network-failure toast.
				JSONObject object_buy_tuijian = object1.getJSONObject("buy");
				if (object_buy_tuijian.getString("data").length() > 7)// 是否存在推荐
				{
					map.put("buy_tuijian", "true");
					JSONObject object_tuijian_data = object_buy_tuijian.getJSONObject("data");
					// Any source other than online, offline_shop, offline or ad_guide still sets
					// buy_tuijian to "true" but puts no buy_tuijian_fangshi.
					if(object_buy_tuijian.getString("source").equals("online"))  //线上
					{
						map.put("buy_tuijian_fangshi", "online");
						map_buy_tuijian.put("cname",object_tuijian_data.getString("cname"));
						map_buy_tuijian.put("url", object_tuijian_data.getString("url"));
						map_buy_tuijian.put("wap_url", object_tuijian_data.getString("wap_url"));

						map_buy_tuijian.put("name",object_tuijian_data.getString("name"));
						map_buy_tuijian.put("min_price",object_tuijian_data.getString("min_price"));
						map_buy_tuijian.put("agent_logo",object_tuijian_data.getString("agent_logo"));
						
					}else if(object_buy_tuijian.getString("source").equals("offline_shop")||object_buy_tuijian.getString("source").equals("offline"))  // 线下	
					{
						map.put("buy_tuijian_fangshi", "offline");
						// Only the part before the first dot, in metres, is used. For example
						// "2560.7" gives 2560, then 2.56, which is above 1, so DecimalFormat("#")
						// rounds it to "3km". "850.3" gives 0.85 and so "850m". Exactly "1000"
						// gives 1.0, which is not above 1, so it shows "1000m".
						String[] strs=object_tuijian_data.getString("distance").split("[.]");
						double distance = Double.parseDouble(strs[0])/1000;
						if(distance>1){
							DecimalFormat df = new DecimalFormat("#");//取整
							String km = df.format(distance);
							map_buy_tuijian.put("distance",new StringBuilder(String.valueOf(km)).append("km").toString());
						}else{
							map_buy_tuijian.put("distance",new StringBuilder(String.valueOf(strs[0])).append("m").toString());
						}
						map_buy_tuijian.put("goods_id",object_tuijian_data.getString("goods_id"));
						map_buy_tuijian.put("id", object_tuijian_data.getString("id"));
						map_buy_tuijian.put("name",object_tuijian_data.getString("name"));
						map_buy_tuijian.put("cname",object_tuijian_data.getString("cname"));
						map_buy_tuijian.put("price",object_tuijian_data.getString("price"));
						map_buy_tuijian.put("tel", object_tuijian_data.getString("tel"));
						// The year is stored with "年" and two spaces appended, e.g. "2010" becomes
						// "2010年  ".
						map_buy_tuijian.put("year",new StringBuilder(String.valueOf(object_tuijian_data.getString("year"))).append("年  ").toString());
					}else if(object_buy_tuijian.getString("source").equals("ad_guide"))  // 广告联盟	
					{
						map.put("buy_tuijian_fangshi", "ad_guide");
						map_buy_tuijian.put("agent_logo",object_tuijian_data.getString("agent_logo"));// 商家logo
						map_buy_tuijian.put("buy_url", object_tuijian_data.getString("buy_url"));//buy_url 
						map_buy_tuijian.put("wine_id", object_tuijian_data.getString("wine_id"));//wine_id 
						map_buy_tuijian.put("wine_name", object_tuijian_data.getString("wine_name"));//wine_name 
						map_buy_tuijian.put("outofdate_time", Tools.friendly_time2(object_tuijian_data.getString("outofdate_time")));//outofdate_time
						map_buy_tuijian.put("origin_price", object_tuijian_data.getString("origin_price"));//origin_price  之前价格
						map_buy_tuijian.put("discount_prie", object_tuijian_data.getString("discount_price"));//discount_prie  折扣价格
						map_buy_tuijian.put("promotion_content", object_tuijian_data.getString("promotion_content"));// promotion_content 优惠内容
						map_buy_tuijian.put("sales_num", object_tuijian_data.getString("sales_num"));//sales_num  销售数量
						
					}
				}else
				{
					map.put("buy_tuijian", "false");
				}
				
				// Each element's "big_img" is added in array order; JsonBuild uses the first of
				// them as the cart picture.
				JSONArray imgs_array = object1.getJSONArray("images");
				int len = imgs_array.length();
				list_imgs.clear();
				for (int i = 0; i < len; i++)
				{
					JSONObject object_img = imgs_array.getJSONObject(i);
					
					list_imgs.add(object_img.getString("big_img"));
				}
			}else
			{
				is_json=false;
			}
		} catch (Exception e) 
		{
			is_json=false;
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so that the analytics session brackets
		// the visible period.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	    
		// Each resume resets the parse flag and builds a new Logininfo, which later requests and
		// cart badges then use.
		is_json=true;
		in=new Logininfo(this);
	}
	
	private void myThread() 
	{
		// Each call starts a new thread. The response is stored in the data field and parsed
		// before MSG_GET_AD is posted, so setData runs only after jsonP has finished.
		new Thread(new Runnable() 
        {
           public void run() 
          {
             data = Net.getHttpResult(getUrl());
             
             if(!TextUtils.isEmpty(data))
             {
                jsonP(data);
                mHandler.sendEmptyMessage(MSG_GET_AD);
             }else
             {
            	mHandler.sendEmptyMessage(MSG_GET_FAIL); 
             }
          }
       }).start();
		
	}
	
	/**
	 *  如果shop_id为-1 就不添加 
	 * @return  
	 */
	private String getUrl()
	{
		String a="";
		// Example: with shop_id 12 the result is url + "&lat=<lat>&lng=<lng>&shop_id=12"; with -1
		// the shop_id part is left off.
		if(shop_id!=-1) 
		{
			a=url+"&lat="+Const.latitude+"&lng="+Const.longitude+"&shop_id="+shop_id;
		}
		
		else
		{
			a=url+"&lat="+Const.latitude+"&lng="+Const.longitude;
		}
		return a;
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case MSG_GET_AD:
				if(is_json)
				{
				  // The progress dialog is dismissed after the views are filled, and also on the
				  // failure path below.
				  setData();
				  Tools.dismissProgressDialog();
				}
				else
				{
				  Tools.dismissProgressDialog();
				  Tools.setToast(WineDetailsView_bai_yang_jiu.this ,getString(R.string.net_fail));
				}
				break;
			case MSG_LOGIN_JIUPING_SUCESS:	
				Tools.dismissProgressDialog(); 
				// Starts a full re-fetch; setData then skips setDataBuy because the receiver has
				// already set the flag.
				myThread();
				break;
			case MSG_LOCATE_SUCCESS:
				myThread();
				break;
			
		    case MSG_GET_FAIL:
			    Tools.dismissProgressDialog();
			    Tools.setToast(getApplicationContext(), getString(R.string.net_fail));
		    	break;
		    	
			case 11:
				// 加入购物车结果，obj 为购物车数量
				if(!msg.obj.equals("-1"))
				{
			        showDialog(2);
		            in.setCartnum(msg.obj+"");
			        if(!msg.obj.equals("0"))
			        {
				      cartnum.setText(msg.obj+"");
				      cartnum.setVisibility(View.VISIBLE);
			        }else
			        {
			        	cartnum.setVisibility(View.GONE);
					}
				}
				
			   break;	
			}
		}
	};

	/**
	 * 加入购物车 广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Both note actions show the dialog, set the flag and re-fetch. A locate success or
			// failure each post MSG_LOCATE_SUCCESS, so after a failure the fetch runs with
			// whatever coordinates Const holds.
			if(intent.getAction().equals("com.eswine.NOTE_SUCESS"))
			{
				Tools.setDialog(WineDetailsView_bai_yang_jiu.this);
			   go_jiuping_login_success=true;
			   mHandler.sendEmptyMessage(MSG_LOGIN_JIUPING_SUCESS);
			}else if(intent.getAction().equals("com.eswine.DEL_NOTE_SUCESS"))
			{
				Tools.setDialog(WineDetailsView_bai_yang_jiu.this);
				go_jiuping_login_success=true;
				mHandler.sendEmptyMessage(MSG_LOGIN_JIUPING_SUCESS);
			}else if(intent.getAction().equals("com.eswine.LOCATE_SUCCESS"))
			{
				mHandler.sendEmptyMessage(MSG_LOCATE_SUCCESS);
			}else if(intent.getAction().equals("com.eswine.LOCATE_FAILED"))
			{
				mHandler.sendEmptyMessage(MSG_LOCATE_SUCCESS);
			}
		}
	};
	/**
	 * 注册广播
	 */
	private void registerBroadcast() 
	{
		// These four actions are the only ones onReceive checks for.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.eswine.NOTE_SUCESS");// 加入购物车成功接收广播
		filter.addAction("com.eswine.DEL_NOTE_SUCESS");
		filter.addAction("com.eswine.LOCATE_SUCCESS");
		filter.addAction("com.eswine.LOCATE_FAILED");
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{ 
		    // Opens WebActivity with the recommendation's url and cname from map_buy_tuijian.
		    case R.id.tuijian_online:	
		    	// 跳转到推荐的链接
		    	Intent intent=new Intent(this,WebActivity.class);
				intent.putExtra("url",map_buy_tuijian.get("url"));
				intent.putExtra("title",map_buy_tuijian.get("cname"));
				startActivity(intent);
		    	break;
		    case R.id.btn_back:	
		    	finish();
		    	break;
		    
		    case R.id.winedetails_lin_tuwenxiangqing:
		    	
		    	MobclickAgent.onEvent(WineDetailsView_bai_yang_jiu.this, "WINDEDETAIL_DETAIL");
		    	setAnimation(0);
		    	break;
		    case R.id.tuijian_shangou:
				Intent intent_shangou=new Intent(this,ProductDetailView.class);
				intent_shangou.putExtra("id", map.get("is_t_id"));
				startActivity(intent_shangou);
				break;
		    // Integer.valueOf throws NumberFormatException if shop_count is missing or not a
		    // number, e.g. when it is tapped before any data has loaded.
		    case R.id.lin_more_sellers:
		    	
		    	MobclickAgent.onEvent(WineDetailsView_bai_yang_jiu.this, "WINDEDETAIL_RECOMENT");
		    	
		    	Intent intent_sellers_list=new Intent(this,shopListView.class);
		    	intent_sellers_list.putExtra("wine_id", wine_id);
		    	
		    	int count=Integer.valueOf(map.get("shop_count"));
				intent_sellers_list.putExtra("offLine_shop_count", count);
				intent_sellers_list.putExtra("buy", buy);
				
		    	startActivity(intent_sellers_list);
		    	break;
		    case R.id.iv_shopCart:
		    	// The "other" flag value is the same one passed from the add-to-cart dialog.
		    	Intent intent_cart=new Intent(this,ShoppingCarActivity.class);
		    	intent_cart.putExtra("flag", "other");
		    	startActivity(intent_cart);
		    	break;
		}
	}
    /**
     * The number dialed by dialog 1, as a "tel:" URI.
     */
    String tel="";
	/**
	 * 拨打电话和加入购物车成功的对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Id 1 asks whether to call tel, id 2 is shown by handler message 11 after an add to cart,
		// and any other id returns null.
		Dialog dialog = null;
		switch (id) 
		{
		case 1:
			dialog = new AlertDialog.Builder(this).setMessage("是否拨打电话")
			.setPositiveButton("取消", new DialogInterface.OnClickListener() 
			{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
			})
			.setNegativeButton("拨号", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ tel));
					startActivity(intent);
				}
			}).create();
			break;
		case 2:
			    dialog = new AlertDialog.Builder(this).setTitle("\t添加成功！")
				.setMessage("商品已成功加入购物车")
				.setPositiveButton("去购物车", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{	
						// Sets the app's cart refresh flag before ShoppingCarActivity is opened.
						jiuping_app.setGouwuFresh(true);
						Intent intent_cart=new Intent(WineDetailsView_bai_yang_jiu.this,ShoppingCarActivity.class);
						intent_cart.putExtra("flag", "other");
						startActivity(intent_cart);
					}
				})
				.setNegativeButton("再逛逛", null).create();
               break;
		}
		return dialog;
	}
    
	/**
	 * 提交购物车的json
	 */
	public String JsonBuild() 
	{
		// Builds {"mid": ..., "goods": {...}} from the offline recommendation's fields in
		// map_buy_tuijian, with a quantity of "1" and the first image as "pic" when there is one.
		// On a JSONException the object built up to that point is returned.
		JSONObject data = new JSONObject();
		JSONObject goods = new JSONObject();
		try {
			data.put("mid",in.getMid());
			
			goods.put("goods_name", map_buy_tuijian.get("cname"));
			goods.put("shop_id", map_buy_tuijian.get("id"));
			goods.put("goods_id", map_buy_tuijian.get("goods_id"));
			goods.put("price", map_buy_tuijian.get("price"));
			goods.put("quantity", "1");
			if(list_imgs.size()>0)
			{
			  goods.put("pic", list_imgs.get(0));
			}
			goods.put("quantity", "1");
			goods.put("wine_caname_id",map.get("ywineid"));
			
			
			data.put("goods", goods);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();

	}
	

}
