/*
 * Binds not-yet-scanned records, given as string maps, into swipeable rows that offer two delete
 * controls. Each bind appends its row's HorizontalScrollView to list_hs. A leftward drag past the
 * viewport sets isReset, and the next list scroll snaps every recorded row back left. Deletes run
 * the network call on a worker thread. The Handler then locates the row by scan_id with
 * indexOfScanId, which the in-progress adapter also uses, parses the JSON reply, removes the row,
 * clears list_hs and asks MySaoMaActivity to reload and show page 2.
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
import com.melriNor.ui.view.XListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 扫码主界面 - 未扫描
 *
 *	还未扫描适配器，用来装载未扫描数据
 */
public class MySaoMaNoListAdapter extends BaseAdapter {
	
   
	private List<Map<String,String>> list=null;
    private Context context;
    private Map<String, String> map;
    private ImageLoader mImageload;
    private LinearLayout lin_noJiubiao;
    /**
     * Unlike the in-progress adapter, views are appended in bind order rather than stored by
     * position, and the whole list is cleared after each successful delete.
     */
    private List<HorizontalScrollView> list_hs = new ArrayList<HorizontalScrollView>();
    private boolean  isReset=false;
    private XListView listview;
    
    public MySaoMaNoListAdapter(Context context,List<Map<String,String>> list,XListView listview, LinearLayout lin_noJiubiao){
    	this.list=list;
    	this.context=context;
    	this.listview=listview;
    	this.mImageload=new ImageLoader(context);
    	this.lin_noJiubiao = lin_noJiubiao;
    }
    
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position%list.size());
	}

	@Override
	public long getItemId(int position) {
		return position%list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewhold vd;
		if (convertView==null) {
			convertView=View.inflate(context, R.layout.saoma_my_no_item, null);
			vd=new Viewhold();
			vd.scan_no_item_image=(ImageView) convertView.findViewById(R.id.scan_no_item_image);
			vd.rl_no_scanInfo=(RelativeLayout) convertView.findViewById(R.id.rl_no_scanInfo);
			vd.iv_delete=(ImageView) convertView.findViewById(R.id.iv_delete);
			vd.iv_delete_item=(Button) convertView.findViewById(R.id.iv_delete_item);
			vd.tv_scan_time=(TextView) convertView.findViewById(R.id.tv_scan_time);
			vd.tv_scanState=(TextView) convertView.findViewById(R.id.tv_scanState);
			vd.iv_scanState=(ImageView) convertView.findViewById(R.id.iv_scanState);
			vd.hs_scrollview=(HorizontalScrollView) convertView.findViewById(R.id.hs_scrollview);
			convertView.setTag(vd);
		}else {
			vd = (Viewhold) convertView.getTag();
		}
		
		// Every bind appends, so the same recycled scroll view can appear many times; the scroll
		// reset simply scrolls each entry left.
		list_hs.add(vd.hs_scrollview);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) vd.rl_no_scanInfo.getLayoutParams();//获取布局参数
        WindowManager wm=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取WindowManager对象
        Display dis=wm.getDefaultDisplay();//通过WindowManager获取Display对象
        lp.width=dis.getWidth();//设置宽度为屏幕宽度
        vd.rl_no_scanInfo.setLayoutParams(lp);//重新为布局设置宽高
		map=list.get(position);
		vd.scan_no_item_image.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageload.DisplayImage(map.get("scan_img"), vd.scan_no_item_image, false);
		vd.tv_scan_time.setText(Tools.distanceBetweenCurren(map.get("scan_time"))); //扫描时间转换
		
		// Both the iv_delete image and the iv_delete_item button start the same delete for this
		// row.
		vd.iv_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Tools.isFastDoubleClick()){
				   threadDelete(Const.uid,list.get(position).get("scan_id"),position);
				}
			}
		});
		vd.iv_delete_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Tools.isFastDoubleClick()){
					threadDelete(Const.uid,list.get(position).get("scan_id"),position);
				}
			}
		});
		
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
					int moveX =(int) (startX-event.getX());
					//判断HorizontalScrollView控件的宽度是否小于于自定义布局的宽度
					float width3= viewhold.rl_no_scanInfo.getWidth()+moveX;
					if(viewhold.hs_scrollview.getMeasuredWidth()<width3){
					  isReset=true;
					}
					break;
				default:
					break;
				}
				// Returning false lets the HorizontalScrollView keep handling the drag.
				return false;
			}
		});
		
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState){		
			};
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// The flagged reset runs once on the next list scroll, then the flag is cleared.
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
	public class Viewhold
	{
		public ImageView scan_no_item_image; //图片显示
		public ImageView iv_delete; //删除按钮
		public RelativeLayout rl_no_scanInfo; //未扫描item的总布局
		public TextView tv_scan_time; //未扫描时间
		public TextView tv_scanState;  //扫描状态
		public ImageView iv_scanState; //扫描状态
		public Button iv_delete_item; //删除图标
		public HorizontalScrollView hs_scrollview; //item项的布局对象
	}
	
	protected static final int MSG_SUCCESS_DELETE = 0;//成功消息置位
	protected static final int MSG_FIAL = 1;  //失败消息置位
	private Handler mHandler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS_DELETE:
				// The row is located by scan_id, not by the tapped position, since rows may have
				// moved during the request; a miss drops the reply.
				int index = indexOfScanId(list, msg.getData().getString("scan_id"));
				if (index >= 0) {
					jsonDelete(msg.obj+"", index);
				}
				break;
			case MSG_FIAL:
				Tools.setToast(context, "操作失败"); 
				break;
			}
		};
	};
	/**
	 * A null network result posts the failure message; the row's scan_id travels in the message data.
	 */
	private void threadDelete(final String uid, final String scan_id, final int position) {
		new Thread(new Runnable() {
			public void run() {
			   String url= getUrl_delete(uid,scan_id);	
			   String resStr= Net.getHttpResult(url);
			   if(resStr!=null){
				   Message msg=Message.obtain();
				   msg.what= MSG_SUCCESS_DELETE;
				   msg.obj= resStr;
				   msg.getData().putString("scan_id", scan_id);
				   mHandler.sendMessage(msg);
			   }else{
				   mHandler.sendEmptyMessage(MSG_FIAL);
			   }
			};
		}).start();
		
	}
	  private String getUrl_delete(String uid, String scan_id) {
		  		return Net.url_saomiao + "api/dzjp/scan.scan_delete" 
		  				+ "&user_id=" + uid 
		  				+ "&scan_id=" + scan_id 
		  				+ Const.token; //返回删除的URL
	}
	/**
	 * Linear search that returns the first index whose scan_id equals the given one, or -1 if
	 * there is no match or scan_id is null. For example, ids [a, b, c] searched for "b" return 1.
	 */
	static int indexOfScanId(List<Map<String,String>> list, String scan_id) {
		for (int i = 0; i < list.size(); i++) {
			if (scan_id != null && scan_id.equals(list.get(i).get("scan_id"))) {
				return i;
			}
		}
		return -1;
	}
    private void jsonDelete(String resStr, int position) { //解析删除结果并移除对应数据
    	try {	 
  		JSONObject jsonobj=new JSONObject(resStr);
  		// Only errno "0" is treated as success; any other code posts the failure toast.
  		String resultCode= jsonobj.getString("errno");
  		 if ("0".equals(resultCode)) {
 				Tools.setToast(context, "删除成功");
 				list.remove(position); //删除掉数据
 				// The recorded views are discarded rather than removed by index; the rebinds
 				// triggered by notifyDataSetChanged fill the list again.
 				list_hs.clear();
 				// If a row slides into the deleted slot, it is flagged "0" so it is scrolled left
 				// on rebind; deleting the last row flags nothing.
 				if (list.size() != 0 && position != list.size()) {
 					list.get(position).put("isLeftMove", "0");
 				}
 				notifyDataSetChanged(); //刷新页面
 				// count_ino is read before threadNoFind reloads the data; a value of 1 shows the
 				// empty placeholder.
 				if ((MySaoMaActivity.instance.count_ino)==1) {
 					listview.setVisibility(View.GONE);
 					lin_noJiubiao.setVisibility(View.VISIBLE);
 				}else {
 					listview.setVisibility(View.VISIBLE);
 					lin_noJiubiao.setVisibility(View.GONE);
 				}
 				// Here the reload is started before the pager moves to page 2.
 				MySaoMaActivity.getInstance().threadNoFind(); //刷新未扫描页面的数据
 				MySaoMaActivity.getInstance().mTabPager.setCurrentItem(2); 
  		      }else {
  				mHandler.sendEmptyMessage(MSG_FIAL);
  			  }
  		}catch (Exception e) {
  			// A parse failure is only printed; no toast is shown in this case.
  			e.printStackTrace();
  		}
}
}
