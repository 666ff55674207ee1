/*
 * Shows a list of WineInfo tasting notes as recycled rows, each with an avatar, up to three
 * thumbnails, wine names, a price, a rating, text, praise and reply counts, and up to two inline
 * comments. getView fills a row from its Viewhold tag and attaches click handlers that open other
 * activities, confirm a delete, or toggle a praise. Praise and delete requests run on a background
 * thread in initThread. The thread reads the position and praiseView fields, parses the reply into
 * JsonParseUtil's static fields, and then posts a Message to the handler field. The handler reads
 * those static results, edits list items in place and calls notifyDataSetChanged, so parsing must
 * finish before the message is sent.
 */
package com.melriNor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.been.PriseInfo;
import com.melriNor.been.TestNoteCommentInfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.personal.Personal_listView;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.ui.shops.ShopPictureDetailView;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.util.AtUtil;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.SmileyParser;
import com.melriNor.util.Tools;
import com.melriNor.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a caller-supplied list; the list is edited in place by the handler and by
 * changeItem, so the caller's reference sees every change.
 */
public class TestNotinglistAdapter extends BaseAdapter {

	/**
	 * getCount and getView dereference this directly, so it must be non-null; an empty list gives
	 * zero rows.
	 */
	private ArrayList<WineInfo> list = null;
	private Activity context;
	/**
	 * When true, notes written by the logged-in user show the delete control instead of the
	 * comment row.
	 */
	private boolean is_delete = false;
	/**
	 * An empty value makes dialogs use context.getParent() as their owner; any other value uses
	 * context itself. It is also handed to atutil before note text is rendered.
	 */
	String from = "";
	private Logininfo logininfo;
	ImageLoader mImageLoad;
	private AtUtil atutil;
	/**
	 * Leaves from empty, so dialogs from this adapter are owned by the parent activity.
	 */
	public TestNotinglistAdapter(Activity context,ArrayList<WineInfo> list,boolean is_delete)
	{
		this.list = list;
		this.context = context;
		this.is_delete = is_delete;
		logininfo = new Logininfo(context);
		mImageLoad = new ImageLoader(context);
		atutil = new AtUtil(context);
	}

	public TestNotinglistAdapter(Activity context,ArrayList<WineInfo> list,boolean is_delete,String from)
	{
		this.list = list;
		this.context = context;
		this.is_delete = is_delete;
		this.from = from;
		logininfo = new Logininfo(context);
		mImageLoad = new ImageLoader(context);
		atutil = new AtUtil(context);
	}
	
	/**
	 * Replaces the backing list reference without copying it and redraws the rows.
	 */
	public void setdata(ArrayList<WineInfo> list)
	{
		this.list = list;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row: it reuses or inflates the view, then resets every field whose visibility or
	 * text depends on the item, because a recycled view still shows the previous item's state.
	 */
	@Override
	public View getView(final int itemPosition, View convertView, ViewGroup parent) {
		
		Viewhold vd;
		if (convertView == null) 
		{
			convertView = View.inflate(context, R.layout.testintnote_item, null);
			vd = new Viewhold();
			vd.user_avatar = (ImageView)convertView.findViewById(R.id.testnote_userhead);
			vd.user_name = (TextView)convertView.findViewById(R.id.testnote_username);
			vd.time = (TextView)convertView.findViewById(R.id.testnote_time);
			vd.conent = (TextView)convertView.findViewById(R.id.testnote_info);
			vd.conent_all = (TextView)convertView.findViewById(R.id.testnote_infoAll);
			vd.name1 = convertView.findViewById(R.id.testnote_name1);
			vd.name2 = convertView.findViewById(R.id.testnote_name2);
			vd.wine_name = (TextView)convertView.findViewById(R.id.testnote_wineName);
			vd.wine_ename = (TextView)convertView.findViewById(R.id.testnote_wineEname);
			vd.wine_name2 = (TextView)convertView.findViewById(R.id.testnote_wineName2);
			vd.wine_ename2 = (TextView)convertView.findViewById(R.id.testnote_wineEname2);
			vd.price = (TextView)convertView.findViewById(R.id.testnote_winePrice);
			vd.price01 = (TextView)convertView.findViewById(R.id.testnote_winePrice01);
			vd.score = (RatingBar)convertView.findViewById(R.id.testnote_wineScore);
			vd.replys = (TextView)convertView.findViewById(R.id.testnote_commentNum);
			vd.imageview = convertView.findViewById(R.id.testnote_view03);
			vd.wine_image[0] = (ImageView)convertView.findViewById(R.id.testnote_wineImage01);
			vd.wine_image[1] = (ImageView)convertView.findViewById(R.id.testnote_wineImage02);
			vd.wine_image[2] = (ImageView)convertView.findViewById(R.id.testnote_wineImage03);
			vd.image03View = (View)convertView.findViewById(R.id.testnote_wineImage03_V);
			vd.image03Tv = (TextView)convertView.findViewById(R.id.testnote_wineImage03_tv);
			vd.layout_delete = convertView.findViewById(R.id.testnote_RelativeLayout_delete);
			vd.delete_click = (ImageView)convertView.findViewById(R.id.testnote_delete);
			vd.praises = (TextView)convertView.findViewById(R.id.testnote_praiseNum);
			vd.buy_car = (ImageView)convertView.findViewById(R.id.testnote_lianjie_car);
			
			vd.layout_comment = (RelativeLayout) convertView.findViewById(R.id.relativelayout_testnote_comment);
	        vd.layout_content2 = (RelativeLayout) convertView.findViewById(R.id.relayout_content2);
			vd.share = (TextView)convertView.findViewById(R.id.testnote_share);
			vd.tView_content1=(TextView) convertView.findViewById(R.id.textview_testnote_content1);
			vd.tView_content2=(TextView) convertView.findViewById(R.id.textview_testnote_content2);
			convertView.setTag(vd);
		}
		else
		{
			vd = (Viewhold)convertView.getTag();
		}
		// Because getCount equals list.size(), the modulo leaves positions unchanged; for example,
		// position 3 of 5 gives 3.
		vd.wine = list.get(itemPosition%list.size());
		
		//头像
		String avatarUrl = vd.wine.getUser_avatar();
		if(avatarUrl!=null&&!avatarUrl.equals("")){
			mImageLoad.DisplayImage(avatarUrl, vd.user_avatar,false);
		}
		else
		{
			vd.user_avatar.setImageResource(R.drawable.bg_headimage_mask_middle);
		}
		// A null image list hides the whole thumbnail strip. Otherwise all three slots are hidden
		// first, and only the slots the loop reaches are shown again.
		if(vd.wine.getWine_image100()!=null)
		{
			vd.wine_image[0].setVisibility(View.INVISIBLE);
			vd.wine_image[1].setVisibility(View.INVISIBLE);
			vd.wine_image[2].setVisibility(View.INVISIBLE);
			int size = vd.wine.getWine_image100().size();
			
			vd.image03Tv.setText("");
			vd.imageview.setVisibility(View.VISIBLE);
			for(int i = 0;i<size;i++)
			{
				if(i<=2)
				{
					vd.wine_image[i].setVisibility(View.VISIBLE);
					String imgUrl = vd.wine.getWine_image100().get(i);
					
					// The default image is set before loading, so a recycled slot does not keep
					// the previous row's picture while the new one loads.
					vd.wine_image[i].setImageResource(R.drawable.bg_jiuku_wineimg_default);
					if(i==2)
					{
						// With more than three images, the third slot shows a "more" image and
						// counts every image from the third onward. For example, 5 images give the
						// label with 3 (5 - 2).
						if(size>3)
						{
							vd.wine_image[2].setImageResource(R.drawable.bg_testnote_more);
							vd.image03Tv.setText("更多 "+(size-2)+"张");
						}
						else
						{
							// 下载图片 并显示
							mImageLoad.DisplayImage(imgUrl, vd.wine_image[i],false);
							vd.image03Tv.setText("");
						}
							
					}
					else
					{
						// 下载图片 并显示
						mImageLoad.DisplayImage(imgUrl, vd.wine_image[i],false);
					}
					
				}
			}
		}
		else
		{
			vd.imageview.setVisibility(View.GONE);
		}
		
		vd.user_name.setText(vd.wine.getUser_nick());
		vd.time.setText(vd.wine.getWine_time());
		
		// A cname id of "0" uses the name2 block, which has no click handler. Any other id uses
		// name1, which opens WineDetailsView, and shows the cart icon unless have_price is
		// "false".
		if(!vd.wine.getWine_cname_id().equals("0"))
		{
			if(vd.wine.getHave_price().equals("false"))
				vd.buy_car.setVisibility(View.GONE);
			else
				vd.buy_car.setVisibility(View.VISIBLE);
			vd.name1.setVisibility(View.VISIBLE);
			vd.name2.setVisibility(View.GONE);
			if(!vd.wine.getWine_name().equals(""))
			{
				vd.wine_name.setVisibility(View.VISIBLE);
				// The year is joined after three tabs. When wine_name is empty, the year moves to
				// the English-name line instead, so it appears only once.
				vd.wine_name.setText(vd.wine.getWine_name().trim()+"\t\t\t"+vd.wine.getWine_year());
			}
			else 
				vd.wine_name.setVisibility(View.GONE);
			if(!vd.wine.getWine_e_name().trim().equals(""))
			{
				vd.wine_ename.setVisibility(View.VISIBLE);
				if(vd.wine.getWine_name().equals(""))
				{
					vd.wine_ename.setText(vd.wine.getWine_e_name().trim()+"\t\t\t"+vd.wine.getWine_year());
				}
				else
				{
					vd.wine_ename.setText(vd.wine.getWine_e_name().trim());
				}
			}
			else
				vd.wine_ename.setVisibility(View.GONE);
		}
		else
		{
			vd.name2.setVisibility(View.VISIBLE);
			vd.name1.setVisibility(View.GONE);
			if(!vd.wine.getWine_name().equals(""))
			{
				vd.wine_name2.setVisibility(View.VISIBLE);
				vd.wine_name2.setText(vd.wine.getWine_name().trim()+"\t\t\t"+vd.wine.getWine_year());
			}
			else 
				vd.wine_name2.setVisibility(View.GONE);
			if(!vd.wine.getWine_e_name().trim().equals(""))
			{
				vd.wine_ename2.setVisibility(View.VISIBLE);
				vd.wine_ename2.setText(vd.wine.getWine_e_name().trim());
				if(vd.wine.getWine_name().equals(""))
				{
					vd.wine_ename2.setText(vd.wine.getWine_e_name().trim()+"\t\t\t"+vd.wine.getWine_year());
				}
				else
				{
					vd.wine_ename2.setText(vd.wine.getWine_e_name().trim());
				}
			}
			else
				vd.wine_ename2.setVisibility(View.GONE);
		}
		
		vd.replys.setText(vd.wine.getWine_replys());
		// The price is hidden for any of these five values. INVISIBLE keeps its space in the
		// layout, so the row height does not change.
		if(!vd.wine.getPrice().equals("无")&&!vd.wine.getPrice().equals("-1")&&!vd.wine.getPrice().equals("(null)")&&!vd.wine.getPrice().equals("")&&!vd.wine.getPrice().equals("0"))
		{			
			vd.price01.setVisibility(View.VISIBLE);
			vd.price.setVisibility(View.VISIBLE);
			vd.price.setText("¥ "+vd.wine.getPrice());
		}
		else
		{
			vd.price.setVisibility(View.INVISIBLE);
			vd.price01.setVisibility(View.INVISIBLE);
		}
		// Delete is offered only when the note's uid equals the logged-in uid and the adapter was
		// built with is_delete set.
		if(vd.wine.getUser_uid().equals(logininfo.getUid())&&is_delete)
		{
			vd.layout_comment.setVisibility(View.GONE);
			vd.layout_delete.setVisibility(View.VISIBLE);
		}
		else
		{
			vd.layout_comment.setVisibility(View.VISIBLE);
			vd.layout_delete.setVisibility(View.GONE);
		}
		vd.praises.setText(""+vd.wine.getWine_praises());
		if(vd.wine.getIs_praised().equals("true"))
		{
			vd.praises.setBackgroundResource(R.drawable.btn_testnote_praisetrue);
		}
		else
		{
			vd.praises.setBackgroundResource(R.drawable.btn_testnote_praisefalse);
		}
		
		// Listeners are reattached on every bind. Each closes over vd, whose wine field is
		// reassigned here, so a click acts on the item currently bound to that view.
		vd.name1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Tools.IsNetWork(context)>0)
				{
					Intent it = new Intent(context, WineDetailsView.class);
					it.putExtra("from", "other");
					it.putExtra("id", vd.wine.getWine_cname_id());
					if(vd.wine.getHave_price().equals("true"))
						it.putExtra("buy", 1);
					context.startActivity(it);
				}
				else
				{
					Tools.setToast(context, context.getString(R.string.net_fail));
				}
			}
		});
		vd.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share target reads its input from static Const fields, so they must be
				// assigned before startActivity.
				MobclickAgent.onEvent(context, "HOME_NAVIGATION_ECOMMNET_ENTERDETAIL_SHARE");
				Intent share = new Intent(context, WXEntryActivity.class);
				Const.SHARE_TYPE = "酒评";
				Const.SHATR_TID = vd.wine.getTid();
				Const.SHATR_WINE_TEXT = vd.wine.getWine_content();
				
				context.startActivity(share);
			}
		});
		vd.replys.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A reply text of "0" opens CommentView to write a reply with an empty replyId;
				// any other count opens the comment list for this tid.
				if(vd.replys.getText().equals("0"))
				{
					MobclickAgent.onEvent(context, "HOME_NAVIGATION_ECOMMNET_ENTERDETAIL_COMMNET");
					Intent it3 = new Intent(context, CommentView.class);
					it3.putExtra("tid", vd.wine.getTid());
					it3.putExtra("replyId", "");
					context.startActivity(it3);
				}
				else
				{
					Intent more = new Intent(context,Personal_listView.class);
					more.putExtra("tag", "更多评论列表");
					more.putExtra("wineid", vd.wine.getTid());
					context.startActivity(more);
				}
			}
		});
		vd.praises.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled until the handler re-enables it through msg.obj. The
				// row position and button are stored in fields because initThread copies them into
				// the message when it is called.
				vd.praises.setClickable(false);
				position = itemPosition;
				praiseView = v;
				// A non-empty mid counts as logged in.
				if(!logininfo.getMid().equals(""))
				{
					List<NetInfo> netlist3 = NetParameters.setPraise(logininfo.getUid(), vd.wine.getTid(),vd.wine.getUser_uid());
					// The current is_praised value picks the endpoint: "true" sends
					// praise.unpraise and anything else sends praise.hit.
					if(vd.wine.getIs_praised().equals("true"))
					{
						initThread(ACT_PRAISE,netlist3,"praise.unpraise");
					}
					else 
					{
						initThread(ACT_PRAISE,netlist3,"praise.hit");
					}
					
				}
				else
				{
					Tools.setToast(context, "您还未登录，请先登录！");
					Intent login = new Intent(context, LoginActivity.class);
					context.startActivity(login);
				}
			}
		});
		vd.delete_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Tools.IsNetWork(context)==0)
				{
					Tools.setToast(context, context.getString(R.string.net_fail));
				}
				else
				{
					Activity cxt;
					// The dialog owner follows the same rule as the from field.
					if(from.equals(""))
					{
						cxt = context.getParent();
					}
					else
					{
						cxt = context;
					}
					new AlertDialog.Builder(cxt)
				      .setMessage("删除后将不可恢复，是否确定删除？")
				      .setNeutralButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   dialog.dismiss();
				           }
				      }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   // A delete uses ACT_GET; on success the handler broadcasts a
				        	   // refresh instead of removing the item locally.
				        	   List<NetInfo> Netlist=NetParameters.setJiupingDelete(vd.wine.getTid(),logininfo.getUid());
				        	   initThread(ACT_GET, Netlist, "jiuping.delete");
				           }
				      }).show();
				}
			}
		});
		
		// Float.valueOf throws NumberFormatException if the score text is not numeric, and
		// NullPointerException if it is null.
		vd.score.setRating(Float.valueOf(vd.wine.getWine_score()));
		
		vd.str = vd.wine.getWine_content();
		
		if(!vd.str.equals(""))
		{
			vd.conent_all.setVisibility(View.VISIBLE);
			vd.conent.setVisibility(View.VISIBLE);
			// Text longer than 140 characters is cut to its first 140 plus "...". For example, 200
			// characters show as 143. str2 keeps the cut version for collapsing.
			if(vd.str.length()>140)
			{
				vd.conent_all.setVisibility(View.VISIBLE);
				vd.conent_all.setText("全文");
				vd.str2 = vd.str.subSequence(0, 140)+"...";
				atutil.setFrom(from);
				atutil.setViewText(null, vd.str2, vd.conent);
			}
			else
			{
				atutil.setFrom(from);
				atutil.setViewText(null, vd.str, vd.conent);
				vd.conent_all.setVisibility(View.GONE);
			}
		}
		else
		{
			vd.conent_all.setVisibility(View.GONE);
			vd.conent.setVisibility(View.GONE);
		}
		
		// The full text goes to the long-click dialog only when it is fully shown, that is when
		// the expander is hidden or labelled "收起". Returning false leaves the event unconsumed.
		vd.conent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(vd.conent_all.getVisibility()==View.GONE ||
						vd.conent_all.getText().toString().equals("收起"))
				{
					Tools.longclickDialog(from.equals("") ? context.getParent() : context, vd.str);
				}
				return false;
			}
		});
		
		// 内容展开按钮
		vd.conent_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(vd.conent_all.getText().equals("全文"))
				{
					vd.conent_all.setText("收起");
					vd.conent.setText(SmileyParser.getInstance().parseSmileySpans(vd.str, context));
				}
				else
				{
					vd.conent_all.setText("全文");
					vd.conent.setText(SmileyParser.getInstance().parseSmileySpans(vd.str2, context));
				}
			}
		});
		
		// Each thumbnail opens the picture viewer at its own index, passing both the small and the
		// original image lists.
		vd.wine_image[0].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,ShopPictureDetailView.class);
				it.putExtra("tag", 1);
				it.putExtra("index", 0);
				it.putStringArrayListExtra("imglistsmal", vd.wine.getWine_image100());
				it.putStringArrayListExtra("imglist",vd.wine.getWine_imageorg());
				context.startActivity(it);
			}
		});
		
		vd.wine_image[1].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,ShopPictureDetailView.class);
				it.putExtra("tag", 1);
				it.putExtra("index", 1);
				it.putStringArrayListExtra("imglistsmal", vd.wine.getWine_image100());
				it.putStringArrayListExtra("imglist",vd.wine.getWine_imageorg());
				context.startActivity(it);
			}
		});
		
		vd.wine_image[2].setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,ShopPictureDetailView.class);
				// With exactly 3 images the third slot opens at index 2. With more than three it
				// shows the "more" image and opens at index 0; for example, 5 images open at 0.
				if(vd.wine.getWine_image100().size()==3)
				{
					it.putExtra("index", 2);
				}
				else
				{
					it.putExtra("index", 0);
				}
				it.putExtra("tag", 1);
				it.putStringArrayListExtra("imglistsmal", vd.wine.getWine_image100());
				it.putStringArrayListExtra("imglist",vd.wine.getWine_imageorg());
				context.startActivity(it);
			}
		});
		
		vd.user_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(Tools.IsNetWork(context)==0)
				{
					Tools.setToast(context, context.getString(R.string.net_fail));
				}
				else
				{
					// Tapping the user's own avatar does nothing.
					if(!vd.wine.getUser_uid().equals(logininfo.getUid()))
					{
						Intent it = new Intent(context,Personal_otherView.class);
						it.putExtra("uid", vd.wine.getUser_uid());
						context.startActivity(it);
						
					}
				}
			}
		});
		// The handler is rebuilt on every bind and kept in one field, so replies go to the handler
		// of the last bound row. Praise results are applied through the position and button
		// carried by each message, captured when its request was sent.
		handler=new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) 
				{
				// Re-enables the button carried in the message, plus the reply and delete controls
				// of the row this handler's vd was bound to.
				case MSG_NET_FAILE:
					Tools.setToast(context, context.getString(R.string.net_fail));
					if(msg.obj!=null)
						((View)msg.obj).setClickable(true);
					vd.replys.setClickable(true);
					vd.delete_click.setClickable(true);
					break;
				case MSG_GET:
					// tag and failMessage are static results left by the parse call in initThread.
					if(JsonParseUtil.tag)
					{
						context.sendBroadcast(new Intent("com.eswine.TESGTNOTE_REFRESH"));
					}
					else
					{
						if(!JsonParseUtil.failMessage.equals(""))
							Tools.setToast(context, JsonParseUtil.failMessage);
					}
					break;
				case MSG_PRAISE:
					// The row comes from msg.arg1, fixed when the request was sent, not from the
					// field's current value.
					position = msg.arg1;
					if(JsonParseUtil.tag){
						// Unpraising decrements the count and drops the current user's PriseInfo
						// entries; hasPrise then records whether any entries remain. For example,
						// 7 praises marked "true" become 6 marked "false".
						if(list.get(position).getIs_praised().equals("true")){
							list.get(position).setWine_praises(list.get(position).getWine_praises()-1);
							list.get(position).setIs_praised("false");
							if(list.get(position).getPriseInfos()!=null){
								List<PriseInfo> pInfos = list.get(position).getPriseInfos();
								if(pInfos!=null){
									for(int i = 0 ;i<pInfos.size();i++){
										if(pInfos.get(i).getUid().equals(logininfo.getUid())){
											list.get(position).getPriseInfos().remove(pInfos.get(i));
										}
									}
									if(list.get(position).getPriseInfos().size()==0){
										list.get(position).setHasPrise(false);
									}else{
										list.get(position).setHasPrise(true);
									}
								}
							}
						}
						else{
							// Praising increments the count and inserts the current user's
							// PriseInfo at the front, creating the list if it is null.
							list.get(position).setWine_praises(list.get(position).getWine_praises()+1);
								list.get(position).setIs_praised("true");
								String nickName = new Logininfo(context).getNickname();
								PriseInfo pInfo = new PriseInfo();
								pInfo.setNickname(nickName);
								pInfo.setUid(logininfo.getUid());
								WineInfo wInfo = list.get(position);
								List<PriseInfo> priseInfos = wInfo.getPriseInfos();
								if(priseInfos==null){
									priseInfos = new ArrayList<PriseInfo>();
									wInfo.setPriseInfos(priseInfos);
								}
								priseInfos.add(0, pInfo);
								wInfo.setHasPrise(true);
						}
						notifyDataSetChanged();
					}
					else
					{
						// When the request fails, two server messages correct the local state:
						// "not praised" decrements and clears the flag, and "already praised"
						// increments and sets it.
						if(JsonParseUtil.failMessage.contains("you have not praised it")){
							list.get(position).setWine_praises(list.get(position).getWine_praises()-1);
							list.get(position).setIs_praised("false");
						}
						else if(JsonParseUtil.failMessage.contains("you have priaised it")){
							list.get(position).setWine_praises(list.get(position).getWine_praises()+1);
							list.get(position).setIs_praised("true");
						}
						notifyDataSetChanged();
					}
					if(msg.obj!=null)
						((View)msg.obj).setClickable(true);
					break;			
				}
			}
		};
		
		
		// Only comment lists of size one or two fill the text views; other sizes leave them
		// unchanged. With one comment the second line is hidden.
		if(vd.wine.getHasComment()){
			vd.layout_comment.setVisibility(View.VISIBLE);
			List<TestNoteCommentInfo> list = vd.wine.getTestNoteCommentInfos();
			if(list!=null&&list.size()==1){
				vd.layout_content2.setVisibility(View.GONE);
				TestNoteCommentInfo tInfo = list.get(0);
				String content = buildText(tInfo);
				atutil.setViewText(tInfo.getNickname(), content, vd.tView_content1);
			}else if(list!=null&&list.size()==2){
				vd.layout_content2.setVisibility(View.VISIBLE);
				TestNoteCommentInfo tInfo_0 = list.get(0);
				TestNoteCommentInfo tInfo_1 = list.get(1);
				String content1 = buildText(tInfo_0);
				String content2 = buildText(tInfo_1);
				atutil.setViewText(tInfo_0.getNickname(), content1, vd.tView_content1);
				atutil.setViewText(tInfo_1.getNickname(), content2, vd.tView_content2);
			}
		}else{
			vd.layout_comment.setVisibility(View.GONE);
		}
		
		return convertView;
		
	}
	
	private String buildText(TestNoteCommentInfo tInfo){
		String contentStr;
		if(tInfo.getContent().contains("回复")&&tInfo.getContent().contains("@")&&!"0".equals(tInfo.getTo_uid())){
			int index = tInfo.getContent().indexOf("回");
			// The text before the first "回" is removed from the stored comment itself, so later
			// binds find the "回" at index 0 and skip this step.
			if(index!=0){
				tInfo.setContent(tInfo.getContent().substring(index));
			}
			int start = tInfo.getContent().indexOf("@")+1;
			// If neither ":" nor "：" appears, end is -1 and substring throws
			// StringIndexOutOfBoundsException.
			int end = tInfo.getContent().indexOf(":");
			if(end<0){
				end = tInfo.getContent().indexOf("：");
			}
			String mentionedName = tInfo.getContent().substring(start, end);
			// replace swaps every occurrence of the mentioned name in the content, not only the
			// one after "@".
			contentStr = tInfo.getNickname()+tInfo.getContent().replace(mentionedName, tInfo.getTo_nickname());
		}else{
			contentStr = tInfo.getNickname()+":"+tInfo.getContent();
		}
		return contentStr;
	}
	
	/**
	 * Per-row holder stored as the view's tag. Besides the views, it keeps the bound item and its
	 * full (str) and cut (str2) text for the listeners.
	 */
	public class Viewhold
	{
		public ImageView user_avatar;
		public TextView user_name;
		public TextView time;
		public TextView conent;
		public WineInfo wine;
		/**
		 * Three thumbnail slots; the loop in getView never indexes past 2.
		 */
		public ImageView[]  wine_image = new ImageView[3];
		public TextView wine_name;
		public TextView wine_ename;
		public TextView wine_name2;
		public TextView wine_ename2;
		public TextView price;
		public RatingBar score;
		public TextView replys;
		public TextView conent_all;
		public View name1;
		public View name2;
		public String str;
		public String str2;
		public View imageview;
		public TextView price01;
		public View image03View;
		public TextView image03Tv;
		public View layout_delete;
		public View delete_click;
		public TextView praises;
		public ImageView buy_car;
		public RelativeLayout layout_prise;
		public TextView tView_priseNames;
		public RelativeLayout layout_comment;
		public RelativeLayout layout_content2;
		public TextView share;
		public TextView tView_content1;
		public TextView tView_content2;
	}
	/**
	 * Runs one request off the UI thread. position and praiseView are copied into finals at call
	 * time, so later taps cannot change which row this reply updates.
	 */
	private void initThread(final int state,final List<NetInfo> Netlist,final String url)
	{
		final int pos = position;
		final View btn = praiseView;
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				// handler is read when the thread runs, so the message goes to whichever handler
				// the latest bind created.
				Message msg = handler.obtainMessage();
				msg.arg1 = pos;
				msg.obj = btn;

				// The network check runs on the worker thread; a failure here sends MSG_NET_FAILE
				// without any request.
				if(Tools.IsNetWork(context)==0)
					msg.what=MSG_NET_FAILE;
				else
				{
					// A state other than the two cases leaves what at its default of 0, which the
					// handler treats as MSG_NET_FAILE.
					switch (state) 
					{
					case ACT_GET:
						String json2 = Net.setNet(Netlist, url);
						if(json2 != null)
						{
							msg.what = MSG_GET;
							// Parsing must happen before sendMessage because the handler reads the
							// parsed results from static fields.
							JsonParseUtil.getUserActResult(json2);
						}
						else
							msg.what = MSG_NET_FAILE;
						break;
					case ACT_PRAISE:
						String json3 = Net.setNet(Netlist, url);
						if(json3 != null)
						{
							msg.what = MSG_PRAISE;
							JsonParseUtil.getFollowWine(json3);
						}
						else
							msg.what = MSG_NET_FAILE;
						break;
					}
				}
				handler.sendMessage(msg);
			}

		};
		thread.start();
	}
	Handler handler ;
	/**
	 * ACT_ values pick the request in initThread, and MSG_ values are the Message.what codes the
	 * handler switches on.
	 */
	private static final int ACT_GET = 1;
	private static final int MSG_GET = 2;
	
	private static final int ACT_PRAISE=3;
	private static final int MSG_PRAISE=4;
	
	/**
	 * Zero is also the default what of an obtained Message.
	 */
	private static final int MSG_NET_FAILE = 0;
	/**
	 * Written by the praise click and read by initThread. A delete started later still carries the
	 * last stored values.
	 */
	int position;
	View praiseView;
	/**
	 * "refresh" clears and refills the same list object; any other type appends. For example, 10
	 * items plus 5 new with "more" give 15.
	 */
	public void changeItem(List<WineInfo> list_new,String type){
		if(type.equals("refresh")){
			list.clear();
			list.addAll(list_new);
		}else{
			list.addAll(list_new);
		}
		this.notifyDataSetChanged();
	}
}
