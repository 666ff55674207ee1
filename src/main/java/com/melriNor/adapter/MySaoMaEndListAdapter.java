/*
 * Lists finished scan records as rows that scroll sideways to reveal a delete button. Each bind
 * fills names, star rating, score, image, time and scan state from the row's map and wires clicks:
 * the info area opens WineDetailsView, the report icon (armed only when scan_error is "1")
 * confirms and sends an error report, and delete sends a delete request. Both requests run on a
 * background thread and post their result to mHandler, which finds the row by scan_id and then
 * updates list and views. A touch listener raises isReset when a drag carries a row past its
 * scroller's width, and the next list scroll returns every recorded row to the left.
 */
package com.melriNor.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.saoma.MySaoMaActivity;
import com.melriNor.ui.saoma.SaoMaMyFindEndActivity;
import com.melriNor.ui.view.XListView;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySaoMaEndListAdapter extends BaseAdapter{
	private List<Map<String, String>> list = null;
	private Context context;
	private ImageLoader mImageload;
	private Viewhold vd = null;
	/**
	 * Map of the row being bound in getView.
	 */
	private Map<String, String> map;
	/**
	 * Raised by a row's touch listener and cleared by the list's scroll listener once all rows are
	 * scrolled back.
	 */
	private boolean isReset = false;
	/**
	 * One scroller per list position, kept at the same indices as list so jsonDelete can remove
	 * both together.
	 */
	private List<HorizontalScrollView> list_hs = new ArrayList<HorizontalScrollView>();
	private XListView listview;
	/**
	 * Empty-state layout shown in place of the list when jsonDelete finds nothing left.
	 */
	private LinearLayout lin_noJiubiao;
	private SaoMaMyFindEndActivity saoMaEnd;
	public MySaoMaEndListAdapter(Context context,List<Map<String, String>> list,XListView listview,LinearLayout ll) {
		this.list = list;
		this.context = context;
		this.listview = listview;
		mImageload = new ImageLoader(context);
		lin_noJiubiao = ll;
		saoMaEnd = SaoMaMyFindEndActivity.instanceActivity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return list == null ? 0 :list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position%list.size());
	}

	@Override
	public long getItemId(int position) {
		return position%list.size();
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = View.inflate(context, R.layout.saoma_my_end_item,null);
			vd = new Viewhold();
	        vd.image = (ImageView) convertView.findViewById(R.id.scan_item_image);
	        // Only on a screen of exactly 480 by 854 is the image height set to 90dp, converted to
	        // pixels by Tools.dip2px.
	        if(Const.SCREEN_WEITH == 480 && Const.SCREEN_HEIGHT == 854 ){
	        	RelativeLayout.LayoutParams lop = (RelativeLayout.LayoutParams) vd.image.getLayoutParams();
	        	lop.height = Tools.dip2px(context, 90);
	        	vd.image.setLayoutParams(lop);
	        }
	        vd.cname = (TextView) convertView.findViewById(R.id.tv_wineCname);
	        vd.ename = (TextView) convertView.findViewById(R.id.tv_wineEname);
	        vd.comment_cn = (TextView) convertView.findViewById(R.id.tv_comment_count);
	        vd.score = (TextView) convertView.findViewById(R.id.tv_scan_score);
	        vd.time = (TextView) convertView.findViewById(R.id.tv_scan_time);
	        vd.ratingBar = (RatingBar) convertView.findViewById(R.id.scan_wineScore);
	        vd.tv_scanState = (TextView) convertView.findViewById(R.id.tv_scanState);
	        vd.iv_scanState = (ImageView) convertView.findViewById(R.id.iv_scanState);
	        vd.rl_scanInfo = (RelativeLayout) convertView.findViewById(R.id.rl_scanInfo);
	        vd.tv_delete_item = (Button) convertView.findViewById(R.id.tv_delete_item);
	        vd.iv_baocuo = (ImageView) convertView.findViewById(R.id.iv_baocuo);
	        vd.hs_scrollview = (HorizontalScrollView) convertView.findViewById(R.id.hs_scrollview);
	        convertView.setTag(vd);
		} else{
			vd = (Viewhold) convertView.getTag();
		}
		// Every bind records this row's scroller at its position, so the scroll listener below can
		// reset them all. jsonDelete removes from it by the same index as list.
		while(list_hs.size() <= position){
			list_hs.add(vd.hs_scrollview);
		}
		list_hs.set(position, vd.hs_scrollview);
		map = list.get(position);
		vd.cname.setText(map.get("cname"));
		vd.ename.setText(map.get("ename"));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vd.rl_scanInfo.getLayoutParams();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		// The info area is sized to the full display width on every bind.
		lp.width = dis.getWidth();
		vd.rl_scanInfo.setLayoutParams(lp);
		float fs = Float.parseFloat(map.get("jp_avg_score"));
		// jp_avg_score is on a ten-point scale and the bar on five, so "8.6" gives 4.3 stars; a
		// value that does not parse as a float throws.
		float fscore = (float) (fs / 10.0 * 5);
		vd.ratingBar.setRating(fscore);
		vd.score.setText(map.get("jp_avg_score")+"分");
		// The default picture is set first so a recycled row does not show the previous row's
		// image while the new one loads.
		vd.image.setImageResource(R.drawable.bg_jiuku_wineimg_default);
		mImageload.DisplayImage(map.get("scan_img"), vd.image, false);
		vd.comment_cn.setText(map.get("jp_count"));
		vd.time.setText(Tools.distanceBetweenCurren(map.get("scan_time")));
		
		
		// "3" marks a report already sent: the report icon shows its used state and is disabled so
		// the report cannot be sent twice.
		if(map.get("scan_error").equals("3")){
			vd.iv_scanState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ico_wait));
			vd.tv_scanState.setText("您已报错，正在识别...");
			vd.tv_scanState.setTextColor(context.getResources().getColor(R.color.red3));
			vd.iv_baocuo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_re_yet));
			vd.iv_baocuo.setEnabled(false);
		}else if (map.get("scan_error").equals("1")) {
			vd.iv_scanState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ico_already));
			vd.iv_baocuo.setBackground(context.getResources().getDrawable(R.drawable.btn_re_selector));
			vd.tv_scanState.setText("已识别");
			vd.tv_scanState.setTextColor(context.getResources().getColor(R.color.green2));
			vd.iv_baocuo.setEnabled(true);
			vd.iv_baocuo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("确定报错？");
					builder.setPositiveButton("报错", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row's scan_id is passed through, and jsonBaocuo's row is looked up
							// by it when the result arrives.
							threadBaocuo(Const.uid,list.get(position).get("scan_id"), position);
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create();
					builder.show();
				}
			});
		}
	    
	    //删除条目
	    if(map.get("isLeftMove").equals("0")){
	        vd.hs_scrollview.fullScroll(HorizontalScrollView.FOCUS_LEFT );
	    }
        vd.tv_delete_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Tools.isFastDoubleClick filters repeated taps so one tap sends one delete
            	// request.
            	if(!Tools.isFastDoubleClick()){
            		// position is the one captured at bind time; the result is matched back by
            		// scan_id, not by this index.
            		threadDelete(Const.uid,list.get(position).get("scan_id"), position);
            	}
            }
        });
	    vd.rl_scanInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent=new Intent(context,WineDetailsView.class);
			    intent.putExtra("id", list.get(position).get("alias_wine_id"));
			    intent.putExtra("scan_id", list.get(position).get("scan_id"));
			    intent.putExtra("scan_error", list.get(position).get("scan_error"));
			    intent.putExtra("path", list.get(position).get("scan_img"));
			    context.startActivity(intent);
            }
        });
	    vd.hs_scrollview.setOnTouchListener(new View.OnTouchListener() {
	    	// Drag origin for this row's listener, reset on each ACTION_DOWN.
	    	int startX = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 switch (event.getAction()) {
				  case MotionEvent.ACTION_DOWN:
				    startX = (int) event.getX();
				    break;
				  case MotionEvent.ACTION_MOVE:
				    // Example: scroller measured at 720, info width 720 and a drag of 10 gives 720
				    // < 730, so isReset is raised. Returning false leaves the scroller to handle
				    // the touch itself.
				    int x = (int) (event.getX() - startX);
				    if(vd.hs_scrollview.getMeasuredWidth() <vd.rl_scanInfo.getWidth()+x ){
				    	isReset = true;
				    }
				    break;
				}
				return false;
			}
		});
	    // Each bind installs this listener again, replacing the previous one; every copy acts the
	    // same way.
	    listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			    if(isReset){
			    	// Every recorded scroller is sent back to the left once, then the flag is
			    	// cleared so later scrolls do nothing until the next qualifying drag.
			    	for (HorizontalScrollView scrollView : list_hs) {
			    		scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
					}
					isReset = false;
					return;
			    }
			}
		});
	    
		return convertView;
	}
	
	public class Viewhold {
		public TextView cname;
		public TextView ename;
		public RatingBar ratingBar;
		public TextView score;
		public TextView time;
		public TextView comment_cn;
		public ImageView image;
		public TextView tv_scanState;
		public ImageView iv_scanState;
		public RelativeLayout rl_scanInfo;
		public Button tv_delete_item;
		public ImageView iv_baocuo;
		public HorizontalScrollView hs_scrollview;
	}
	
	/**
	 * The network call runs off the UI thread. The result and scan_id go to mHandler, and a null
	 * result means failure.
	 */
	private void threadDelete(final String uid,final String scan_id,final int position){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = Net.getHttpResult(getUrl_delete(uid,scan_id));
				if (result != null) {
					Message msg = Message.obtain();
					msg.what = MSG_SUCCESS_DELETE;
					msg.obj = result;
					msg.getData().putString("scan_id", scan_id);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_FIAL);
				}
			}
		}).start();
	}

	/**
	 * Same pattern as threadDelete, but the result is tagged MSG_SUCCESS and ends in jsonBaocuo.
	 */
	private void threadBaocuo(final String uid,final String scan_id,final int position){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = Net.getHttpResult(getUrl(uid,scan_id));
				if (result != null) {
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = MSG_SUCCESS;
					msg.getData().putString("scan_id", scan_id);
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_FIAL);
				}
			}
		}).start();
	}
	/**
	 * The delete endpoint path is appended to Net.url_saomiao, then uid and scan_id as given, then
	 * Const.token.
	 */
	private String getUrl_delete(String uid,String scan_id) {
		StringBuilder sb = new StringBuilder(String.valueOf(Net.url_saomiao));
		sb.append("api/dzjp/scan.scan_delete").append("&user_id=").append(uid)
		.append("&scan_id=").append(scan_id).append(Const.token);
		return sb.toString();
		
	}
	/**
	 * Built like getUrl_delete but with the scan_error endpoint.
	 */
	private String getUrl(String uid,String scan_id) {
		StringBuilder sb = new StringBuilder(String.valueOf(Net.url_saomiao));
		sb.append("api/dzjp/scan.scan_error").append("&user_id=").append(uid)
		.append("&scan_id=").append(scan_id).append(Const.token);
		return sb.toString();
		
	}
	protected static final int MSG_SUCCESS = 0;
	protected static final int MSG_FIAL = 1;
	protected static final int MSG_SUCCESS_DELETE = 3;
	
	/**
	 * Handler built without a Looper argument, so it binds to the thread that constructs the
	 * adapter and its handleMessage runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				// The list may have changed while the request ran, so the row is found again; a
				// negative index means the row is gone and the result is dropped.
				int index = MySaoMaNoListAdapter.indexOfScanId(list, msg.getData().getString("scan_id"));
				if (index >= 0) {
					jsonBaocuo((String) msg.obj,index);
				}
				break;
			case MSG_FIAL:
				Tools.setToast(context, "操作失败");
				break;
			case MSG_SUCCESS_DELETE:
				int deleteIndex = MySaoMaNoListAdapter.indexOfScanId(list, msg.getData().getString("scan_id"));
				if (deleteIndex >= 0) {
					jsonDelete((String) msg.obj, deleteIndex);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * errno "0" means success, and any other value shows the failure toast. A parse error also
	 * shows the failure toast.
	 */
	private void jsonDelete(String result, int position) {
		try {
			JSONObject json = new JSONObject(result);
			String error = json.getString("errno");
			if("0".equals(error )){
				Tools.setToast(context,"删除成功");
				// Removing from list and list_hs at the same index keeps the two aligned.
				list.remove(position);
				list_hs.remove(position);
				// The row now at the freed index is told to scroll left. With 3 rows and index 2
				// deleted, size becomes 2 and equals position, so no row moved and the step is
				// skipped.
				if(list.size() != 0 && position != list.size()){
					list.get(position).put("isLeftMove", "0");
				}
				notifyDataSetChanged();
				// The activity's count_iend decides between the empty-state layout and the list.
				if(MySaoMaActivity.instance.count_iend == 1){
					listview.setVisibility(View.GONE);
					lin_noJiubiao.setVisibility(View.VISIBLE);
				}else{
					listview.setVisibility(View.VISIBLE);
					lin_noJiubiao.setVisibility(View.GONE);
				}
				// After a delete, the activity fetches the finished list again and its pager is
				// moved to page 0.
				MySaoMaActivity.getInstance().threadFindEnd();
				MySaoMaActivity.getInstance().mTabPager.setCurrentItem(0);
				
			}else{
				mHandler.sendEmptyMessage(MSG_FIAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_FIAL);
		}
	}
	private void jsonBaocuo(String result,int position) {
		try {
			JSONObject json = new JSONObject(result);
			String error = json.getString("errno");
			if("0".equals(error )){
				Tools.setToast(context,"报错成功，稍后将正确的酒款信息反馈给您。");
				// Setting scan_error to "3" makes the rebind show the pending state and disable
				// the report icon.
				list.get(position).put("scan_error", "3");
				notifyDataSetChanged();
			}else{
				mHandler.sendEmptyMessage(MSG_FIAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_FIAL);
		}
	}
	
	
}
