/*
 * Binds scan records, given as string maps keyed scan_img, scan_time, isLeftMove and scan_id, into
 * rows that can be swiped sideways inside a HorizontalScrollView. Every bound scroll view is
 * recorded in list_hs. A touch listener sets isReset when a leftward drag exceeds the viewport,
 * and the list's scroll listener then scrolls every recorded row back to the left and clears the
 * flag. A delete tap sends the request on a worker thread. The Handler, back on the thread that
 * created the adapter, finds the row by scan_id, parses the JSON reply, removes the row from both
 * lists and asks MySaoMaActivity to switch to page 1 and reload. The write-review icon hands the
 * row's map to the SaoMaMyFindIngActivity instance captured at construction.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.saoma.MySaoMaActivity;
import com.melriNor.ui.saoma.SaoMaMyFindIngActivity;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @类描述：正在扫描页面适配器，用来装载正在扫描数据
 */
public class MySaoMaIngListAdapter extends BaseAdapter {

	private List<Map<String,String>> list=null;
	private Context context;
	/**
	 * Holds the map of the row being bound; every getView overwrites it, so it is only meaningful
	 * during that call.
	 */
	private Map<String, String> map;
	private ImageLoader mImageload;
	private LinearLayout lin_noJiubiao;
	private XListView listview;
	/**
	 * Every HorizontalScrollView bound here is collected so one list scroll can reset them all.
	 * Each getView records its view at the row's position, so the list stays aligned with the data.
	 */
	private List<HorizontalScrollView> list_hs = new ArrayList<HorizontalScrollView>();
	/**
	 * Shared flag: any row's touch listener can set it, and the single list scroll listener
	 * consumes it.
	 */
	private boolean isReset=false;
	private SaoMaMyFindIngActivity saoMaIng;

	 
    public MySaoMaIngListAdapter(Context context, List<Map<String, String>> list ,XListView listview, LinearLayout lin_noJiubiao) {
    	this.list = list;
    	this.context=context;
    	this.listview = listview;
    	this.mImageload = new ImageLoader(context);
    	this.lin_noJiubiao = lin_noJiubiao;
    	// The instance is captured once here, so later write-review taps go to whichever activity
    	// was current when the adapter was built.
    	this.saoMaIng=SaoMaMyFindIngActivity.getInstance();
    }
    
    
	@Override
	public int getCount() {
		return list == null ? 0: list.size();
	}
	@Override
	public Object getItem(int position) {
		// The index wraps modulo the list size; for example, position 5 on a 3-item list gives
		// index 2.
		return list.get(position%list.size());
	}
	@Override
	public long getItemId(int position) {
		return position%list.size();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewhold vd;
		if (convertView == null) {
			convertView=View.inflate(context, R.layout.saoma_my_ing_item, null);
			vd=new Viewhold();
			vd.image=(ImageView) convertView.findViewById(R.id.scaning_item_image);
			vd.time=(TextView) convertView.findViewById(R.id.tv_scan_time);
			vd.rl_ing_scanInfo=(RelativeLayout) convertView.findViewById(R.id.rl_ing_scanInfo);
			vd.tv_scanState=(TextView) convertView.findViewById(R.id.tv_scan_time);
			vd.iv_scanState=(ImageView) convertView.findViewById(R.id.iv_scanState);
			vd.iv_writeJiuping=(ImageView) convertView.findViewById(R.id.iv_writeJiuping);
			vd.iv_delete_item=(Button) convertView.findViewById(R.id.iv_delete_item);
			vd.hs_scrollview=(HorizontalScrollView) convertView.findViewById(R.id.hs_scrollview);
			convertView.setTag(vd);
		}else {
			vd = (Viewhold) convertView.getTag();
		}
		/*为HorizontalScrollView对象赋值*/
		while(list_hs.size() <= position){
			list_hs.add(vd.hs_scrollview);
		}
		list_hs.set(position, vd.hs_scrollview);
		// On every bind, the info block is widened to the full display width, and the touch
		// listener's drag test below compares against that width.
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) vd.rl_ing_scanInfo.getLayoutParams();//获取布局参数
        WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取WindowManager对象
        Display dis=wm.getDefaultDisplay();//通过WindowManager获取Display对象
        lp.width=dis.getWidth();//设置宽度为屏幕宽度
        vd.rl_ing_scanInfo.setLayoutParams(lp);//重新为布局设置宽高
        
		map= list.get(position);
		// The default image is set before the asynchronous load, so a recycled row does not show
		// the previous row's picture while loading.
		vd.image.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageload.DisplayImage(map.get("scan_img"), vd.image, false);
		vd.time.setText(Tools.distanceBetweenCurren(map.get("scan_time"))); //这里扫描时间转换
		
		/*添加点击事件，写酒评*/
		vd.iv_writeJiuping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is read from the list when the tap happens, using the position captured
				// at bind time.
				saoMaIng.writeWine(list.get(position)); //调用写酒评方法
			}
		});
		/*判断HorizontalScrollView是否在左边*/
		  if(map.get("isLeftMove").equals("0")){
			vd.hs_scrollview.fullScroll(HorizontalScrollView.FOCUS_LEFT);
		  }
		
		/*添加点击事件，删除正在扫描item*/
		vd.iv_delete_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rapid repeat taps are ignored so that one tap sends only one delete request.
				if(!Tools.isFastDoubleClick()){
				  threadDelete(Const.uid, list.get(position).get("scan_id"), position);
				}
			}
		});
		// This copy gives the anonymous touch listener a stable reference to this bind's holder.
		Viewhold viewhold = vd;
		/*HorizontalScrollView对象监听*/
		vd.hs_scrollview.setOnTouchListener(new View.OnTouchListener() {
			// Each listener keeps its own drag origin, recorded on ACTION_DOWN.
			int startX = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://捕获手指按下的动作
					startX = (int) event.getX();
					break;											
				case MotionEvent.ACTION_MOVE://捕获手指滑动的动作
					// moveX is positive when the finger moves left. For example, with a 1080-wide
					// info block, a start at 500 and the finger now at 300, moveX is 200 and
					// width3 is 1280; a 1080-wide viewport is smaller, so isReset is set.
					int moveX =(int) (startX-event.getX());
					float width3= viewhold.rl_ing_scanInfo.getWidth()+moveX;
					//判断HorizontalScrollView控件的宽度是否小于于自定义布局的宽度
					if(viewhold.hs_scrollview.getMeasuredWidth()<width3){
					 isReset=true;
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event to the HorizontalScrollView, so it still
				// scrolls normally.
				return false;
			}
		});
		/*listView对象监听*/
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState){		
			};
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once a swipe has been flagged, the next list scroll returns every recorded row
				// to its left edge, and the flag is cleared so later scrolls do nothing.
				if(isReset){
					for (HorizontalScrollView mhs_scrollview : list_hs) {
					mhs_scrollview.fullScroll(HorizontalScrollView.FOCUS_LEFT);
				}	
					isReset=false;
				}
			}
		});
		
		return convertView;
	}
	public class Viewhold{
		public ImageView image; //图片显示
		public TextView time; //扫描时间
		public RelativeLayout rl_ing_scanInfo; //正在扫描item的总布局
		public TextView tv_scanState; //扫描状态
		public ImageView iv_scanState; //扫描的标签状态
		public ImageView iv_writeJiuping; //写酒评的图标
		public Button iv_delete_item; //删除的按钮图标
		public HorizontalScrollView hs_scrollview; //item项的布局对象
	}
	
	protected static final int MSG_SUCCESS_DELETE = 0; //成功消息置位
	protected static final int MSG_FIAL = 1; //失败消息置位
	/**
	 * Created with no Looper argument, the Handler runs on the thread that constructs the adapter,
	 * so the list and view changes in jsonDelete happen there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS_DELETE:
				// The row is looked up again by scan_id, because the list may have changed while
				// the request was running; if the id is no longer found, the reply is dropped.
				int index = MySaoMaNoListAdapter.indexOfScanId(list, msg.getData().getString("scan_id"));
				if (index >= 0) {
					jsonDelete(msg.obj+"",index);
				}
				break;
			case MSG_FIAL:
				Tools.setToast(context, "操作失败");
				break;
			}
		};
	};
	/**
	 * The request runs off the calling thread. A null response posts the failure message, and the
	 * row's scan_id travels in the message data.
	 */
	private void threadDelete(final String uid, final String scan_id, final int position) {
		new Thread(new Runnable() {
			public void run() {
				 String url= getUrl_delete(uid,scan_id);
				 String resStr= Net.getHttpResult(url);
				 if(resStr!=null){
					 Message msg=Message.obtain();
					 msg.what=MSG_SUCCESS_DELETE;
					 msg.obj=resStr;
					 // The scan_id rides in the message Bundle, and the raw response body travels
					 // in obj.
					 msg.getData().putString("scan_id", scan_id);
					 mHandler.sendMessage(msg);
				 }else {
					 mHandler.sendEmptyMessage(MSG_FIAL);
				 }
			};
		}).start();
		
	}
	  private String getUrl_delete(String uid, String scan_id) {
		  		// The delete endpoint is built by plain concatenation of the base URL, the path,
		  		// the user id, the scan id and Const.token.
		  		return Net.url_saomiao + "api/dzjp/scan.scan_delete" 
		  				+ "&user_id=" + uid 
		  				+ "&scan_id=" + scan_id 
		  				+ Const.token ; //直接返回删除url
	}
	  
	  /**
	   * Only errno "0" counts as success. Any other code shows the failure toast, and a parse
	   * error is printed and also shows the failure toast.
	   */
	  private void jsonDelete(String resStr, int position) {
			try {	 
				JSONObject jsonobj=new JSONObject(resStr);
		     String resultCode= jsonobj.getString("errno"); 
		     if ("0".equals(resultCode)) {
					Tools.setToast(context, "删除成功");
					// Removing the same index from list and list_hs keeps each scroll view aligned
					// with its data row.
					list.remove(position); //删除list中的数据
					list_hs.remove(position);
					// If a row now occupies the deleted slot, it is flagged to scroll left when
					// rebound. For example, deleting index 1 of 3 leaves size 2, so the row
					// formerly at index 2 is flagged; deleting index 2 leaves size 2, which equals
					// the position, so nothing is flagged.
					if (list.size() != 0 && position != list.size() ) {
						list.get(position).put("isLeftMove","0");
					}
					notifyDataSetChanged(); //刷新页面
					// count_iing is read before threadFindIng reloads the data; a value of 1 shows
					// the empty placeholder instead of the list.
					if ((MySaoMaActivity.instance.count_iing)==1) {
						listview.setVisibility(View.GONE);
						lin_noJiubiao.setVisibility(View.VISIBLE);
					}else {
						listview.setVisibility(View.VISIBLE);
						lin_noJiubiao.setVisibility(View.GONE);
					}
					// The pager is moved to page 1 first, then the in-progress data is fetched
					// again.
					MySaoMaActivity.getInstance().mTabPager.setCurrentItem(1);
					MySaoMaActivity.getInstance().threadFindIng(); //刷新正在扫描页面数据
		     }else {
				mHandler.sendEmptyMessage(MSG_FIAL);
			}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_FIAL);
			}
	  }
}
