/*
 * Shows one tasting note, picked by the "id" intent extra, and lets the user browse its comments
 * and praises, like or praise it, comment, share it, open the linked wine or the author's profile,
 * and play an attached audio clip. Every network request goes through initThread: a new worker
 * thread runs the request for an ACT_ code and posts one Message with a MSG_ code to handler,
 * which updates the views on the main thread. The note details must arrive first, because the
 * comment, praise, like and download requests all read fields of wine, so setData starts those
 * requests. Paging state (cursors, totals, first-page flags, load-more flags) is written on worker
 * threads and read in handler. A broadcast reloads the comments from the first page.
 */
package com.melriNor.ui.testnote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.Comment_listAdapter;
import com.melriNor.adapter.LinearLayoutForTestNoteDetail_praiseList;
import com.melriNor.adapter.MyListview;
import com.melriNor.adapter.Praise_listAdapter;
import com.melriNor.been.CommentInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.been.NetInfo;
import com.melriNor.been.PriseInfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.pass.LoginActivity;
import com.melriNor.ui.personal.Personal_otherView;
import com.melriNor.util.AtUtil;
import com.melriNor.util.HttpDownloaderSound;
import com.melriNor.util.ImageLoader;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.SmileyParser;
import com.melriNor.util.Tools;
import com.melriNor.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Testnote_WineDetail extends BaseActivity implements OnClickListener {

	/**
	 * ACT_ codes pick the request that initThread runs, and MSG_ codes are what the worker puts in
	 * msg.what; handler switches only on the MSG_ values and the 0 that a fresh Message carries.
	 */
	private static final int ACT_GET_INFO = 1;
	private static final int ACT_GET_COMMENT = 6;
	private static final int MSG_GET_COMMENT = 7;
	private static final int MSG_NET_FAIL = 0;
	private static final int MSG_GET_INFO = 2;
	private static final int ACT_LIKE = 3;
	private static final int MSG_LIKE = 4;
	private static final int ACT_DOWNLOAD = 5;
	private static final int ACT_PRAISE = 8;
	private static final int MSG_PRAISE = 9;
	private static final int ACT_GET_PRAISE = 100;
	private static final int MSG_GET_PRAISE = 101;
	private Logininfo logininfo;
	/**
	 * Set to this activity in onCreate; the praise-row listener, the smiley parser and the name1
	 * click use it as their Context.
	 */
	public static Context context;
	public ImageView user_avatar, wine_video, back, buy_car;
	public TextView user_name, conent, wine_name, wine_ename, wine_name2, wine_ename2, year, time, comment_number, praise_number;
	public TextView comment_numbertv, praise_numbertv;
	public TextView price, price01;
	public Button share, comment, like, praise;
	public RatingBar score;

	public View comment_false, praise_false, scrollview,  name1, name2;
	private View cmt_praisebg;
	private ImageView cmtCard, praiseCard;
	public View commentView, praiseView;
	private Praise_listAdapter praiseadp;

	private boolean cmtflag = false;

	public WineInfo wine;
	MyListview listview_comment;
	Handler mHandler;
	private Handler handler;
	private String jp_info_url;

	/**
	 * Five image slots that setData fills in order from wine.getWine_image640().
	 */
	public ImageView wine_image[];
	AtUtil atutil;

	/**
	 * commentlist backs the comment adapter, commentlist2 holds the page that just arrived, and
	 * commentlist2_size keeps that page's count so the list can be told which rows were appended.
	 */
	private int commentlist2_size = 0;
	private ArrayList<CommentInfo> commentlist = new ArrayList<CommentInfo>();
	private ArrayList<CommentInfo> commentlist2 = new ArrayList<CommentInfo>();

	/**
	 * These play the same roles for the praise list as the three comment fields above.
	 */
	private int praiselist2_size = 0;
	private ArrayList<PriseInfo> praiselist = new ArrayList<PriseInfo>();
	private ArrayList<PriseInfo> praiselist2 = new ArrayList<PriseInfo>();

	/**
	 * Created and prepared by download() on a worker thread, so it stays null until the audio is
	 * ready; onDestroy releases it.
	 */
	MediaPlayer mPlayer = null;
	long exitTime = 0;
	boolean isclick = true;

	private ImageLoader imageloader;
	/**
	 * next_cursor and total are set by get_jpComment, and total2 by get_jpPraise, on the worker
	 * thread before handler reads them.
	 */
	int next_cursor = 0, next_cursor2 = 0, total = 0, total2 = 0;
	private String id;
	/**
	 * Written by download() on a worker thread and read by onClick on the main thread. It is
	 * "true" only after the player is prepared, and it stays null while the download runs, so taps
	 * on the audio button do nothing until then.
	 */
	private volatile String down_falg;
	/**
	 * When isfirst is true, the next comment reply replaces the list and builds a new adapter;
	 * when it is false, the reply is appended.
	 */
	private boolean isfirst = true, isfirst2 = true;
	private Testnote_WineDetail.Myreceiver myreceiver;
	private Comment_listAdapter commentadp;
	LinearLayout pro_comment;
	ProgressBar pro_praise;
	/**
	 * A flag is set in handler when a full page arrives, and the scroll listener clears it before
	 * it asks for more. That keeps at most one load-more request pending at a time.
	 */
	boolean can_loadmore_comment = false;
	boolean can_loadmore_praise = false;
	View lin_comment;
	View lin_praise;
	TextView tv_more_comment, tv_more_praise;
	LinearLayoutForTestNoteDetail_praiseList listview_praise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testnote_winedetail);
		context = this;
		atutil = new AtUtil(this);
		// id must be read before initView, because initView builds jp_info_url from it.
		id = getIntent().getStringExtra("id");
		getIntent().getStringExtra("cmtflag");
		cmtflag = getIntent().getBooleanExtra("cmtflag", false);

		initView();

		// The Handler is created on the main thread, so handleMessage runs there even though every
		// Message is sent from a worker thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Any request that fails or finds no network ends up here, and that includes a
				// later comment page or a like. The spinners are hidden and the like button is
				// re-enabled, then the activity closes.
				case MSG_NET_FAIL:
					if (pro_comment.getVisibility() == View.VISIBLE) {
						pro_comment.setVisibility(View.GONE);
					}
					if (pro_praise.getVisibility() == View.VISIBLE) {
						pro_praise.setVisibility(View.GONE);
					}
					like.setClickable(true);
					Tools.setToast(
							getApplicationContext(),
							""
									+ getString(R.string.net_fail));
					finish();
					break;
				case MSG_GET_INFO:
					// JsonParseUtil.tag and failMessage hold the outcome of the parse that the
					// worker ran just before it sent this message.
					if (JsonParseUtil.tag) {
						wine = (WineInfo) msg.obj;
						setData();
					} else {
						Tools.dismissProgressDialog();
						Tools.setToast(getApplicationContext(), ""
								+ JsonParseUtil.failMessage);
						finish();
					}
					break;

				case MSG_LIKE:
					// The worker chose "like" or "unlike" from this same is_like value, so
					// flipping it here after a success keeps the local state in step with the
					// server's.
					if (JsonParseUtil.tag) {
						if (wine.getIs_like().equals("true")) {
							like.setBackgroundResource(R.drawable.btn_detail_like);
							wine.setIs_like("false");

						} else {
							like.setBackgroundResource(R.drawable.btn_detail_like_true);
							wine.setIs_like("true");
						}

					} else {
						Tools.setToast(getApplicationContext(), ""
								+ JsonParseUtil.failMessage);
					}

					like.setClickable(true);

					break;
				case MSG_PRAISE:
					// After a successful toggle, page 1 of the praise list is fetched again so the
					// user's own entry appears or disappears.
					if (JsonParseUtil.tag) {
						if (wine.getIs_praised().equals("true")) {
							praise.setBackgroundResource(R.drawable.btn_detail_praise);
							wine.setIs_praised("false");

						} else {
							praise.setBackgroundResource(R.drawable.btn_detail_praise_true);
							wine.setIs_praised("true");
						}

						// Resetting the page to 1 makes the MSG_GET_PRAISE reply replace the list
						// and rebuild the adapter instead of appending.
						page_praise = 1;
						initThread(ACT_GET_PRAISE);

					} else {
						Tools.setToast(getApplicationContext(), ""
								+ JsonParseUtil.failMessage);
					}

					praise.setClickable(true);

					break;

				case MSG_GET_COMMENT:
					pro_comment.setVisibility(View.GONE);
					commentlist2 = (ArrayList<CommentInfo>) msg.obj;
					// total was stored by get_jpComment on the worker before this message was
					// sent.
					comment_number.setText("" + total);

					if (total > 0) {
						lin_comment.setVisibility(View.VISIBLE);
						comment_false.setVisibility(View.GONE);
						commentlist2_size = commentlist2.size();
						if (isfirst == true) {

							commentlist.clear();
						}

						// A page with fewer than 10 rows counts as the last one. For example, 23
						// comments arrive as pages of 10, 10 and 3, and the third reply turns
						// load-more off.
						if (commentlist2_size < 10) {
							can_loadmore_comment = false;
							tv_more_comment.setVisibility(View.GONE);
						} else {
							can_loadmore_comment = true;
							tv_more_comment.setVisibility(View.VISIBLE);
						}

						commentlist.addAll(commentlist2);
						commentlist2.clear();

						// The first page gets a fresh adapter. A later page only adds the new
						// rows: after a second page of 10, len is 20 and addItem(10, 20) is
						// called.
						if (isfirst) {
							commentadp = new Comment_listAdapter(
									Testnote_WineDetail.this, commentlist);
							listview_comment.removeAllViews();
							listview_comment.setAdapter(commentadp);
						} else {
							commentadp.setDataChanged(commentlist);
							int len = commentadp.getCount();
							listview_comment.addItem(len
									- commentlist2_size, len);
						}
					} else {
						lin_comment.setVisibility(View.GONE);
						comment_false.setVisibility(View.VISIBLE);
					}

					break;
				case MSG_GET_PRAISE:

					pro_praise.setVisibility(View.GONE);
					praiselist2 = (ArrayList<PriseInfo>) msg.obj;
					listview_praise.setVisibility(View.VISIBLE);
					praise_number.setText("" + total2);
					// total2 comes from get_jpPraise. With 0, the empty-state view is shown in
					// place of the list.
					if (total2 > 0) {
						lin_praise.setVisibility(View.VISIBLE);
						praise_false.setVisibility(View.GONE);
						praiselist2_size = praiselist2.size();
						if (page_praise == 1) {
							praiselist.clear();
						}

						// For praises the page-size threshold is 100 rows, not 10.
						if (praiselist2_size < 100) {
							can_loadmore_praise = false;
							tv_more_praise.setVisibility(View.GONE);
						} else {
							can_loadmore_praise = true;
							tv_more_praise.setVisibility(View.VISIBLE);
						}

						praiselist.addAll(praiselist2);
						praiselist2.clear();

						if (page_praise == 1) {
							praiseadp = new Praise_listAdapter(praiselist,
									Testnote_WineDetail.this);
							listview_praise.removeAllViews();
							listview_praise.setAdapter(praiseadp);

						} else {
							praiseadp.setDataChanged(praiselist);
							int len = praiseadp.getCount();
							listview_praise.addItem(len
									- praiselist2_size, len);

						}

					} else {
						lin_praise.setVisibility(View.GONE);
						praise_false.setVisibility(View.VISIBLE);
					}

					break;

				default:
					break;
				}
			}
		};

		// Paired with the Tools.dismissProgressDialog calls in setData and in the failure branch
		// of MSG_GET_INFO.
		Tools.setDialog(this);
		initThread(ACT_GET_INFO);

		// Registered after the first request has started and unregistered in onDestroy; each
		// broadcast with this action reloads the comments.
		myreceiver = new Testnote_WineDetail.Myreceiver();
		registerReceiver(myreceiver,
				new IntentFilter("com.eswine.COMMENT_REFFESH"));
	}

	public void initView() {
		listview_comment = (MyListview) this
				.findViewById(R.id.testnotedetails_commentlist);

		tv_more_comment = (TextView) this.findViewById(R.id.txt_more_comment);
		pro_comment = (LinearLayout) this
				.findViewById(R.id.xlistview_footer_progressbar1);

		listview_praise = (LinearLayoutForTestNoteDetail_praiseList) this
				.findViewById(R.id.testnotedetails_praiseList);

		tv_more_praise = (TextView) this.findViewById(R.id.txt_more_praise);

		pro_praise = (ProgressBar) this
				.findViewById(R.id.xlistview_footer_progressbar2);

		lin_comment = this.findViewById(R.id.lin_comment);
		lin_praise = this.findViewById(R.id.lin_praise);

		// The comment section starts out visible, and the praise section stays hidden until its
		// data arrives.
		lin_comment.setVisibility(View.VISIBLE);
		lin_praise.setVisibility(View.GONE);

		// The clicked row's view id is used as its index into praiselist. The profile screen opens
		// only when that uid is not the logged-in user's. logininfo is assigned further down, but
		// the listener can only run after initView returns.
		listview_praise.setOnclickLinstener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = praiselist.get(v.getId()).getUid();
				if (!uid.equals(logininfo.getUid())) {
					Intent it = new Intent(Testnote_WineDetail.context,
							Personal_otherView.class);
					it.putExtra("uid", uid);
					Testnote_WineDetail.context.startActivity(it);
				}
			}
		});
		mHandler = new Handler();
		imageloader = new ImageLoader(getApplicationContext());
		logininfo = new Logininfo(getApplicationContext());

		// Const.token goes between the method name and the id and uid parameters, so logininfo
		// must already exist here.
		jp_info_url = "jiuping.jp_info" + Const.token + "&id=" + id + "&uid="
				+ logininfo.getUid();

		scrollview = (View) findViewById(R.id.testnote_detail_scrollview);
		// index counts ACTION_MOVE events, so a plain tap never triggers loading. The view is at
		// the bottom when the child's height is no more than scrollY plus the viewport height:
		// with a child of 2000, a viewport of 800 and scrollY of 1200, 2000 <= 2000 holds. The
		// listener returns false, so the ScrollView still scrolls.
		scrollview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index++;
					break;
				default:
					break;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (index > 0) {
						index = 0;
						View view = ((ScrollView) v).getChildAt(0);
						if (view.getMeasuredHeight() <= v.getScrollY()
								+ v.getHeight()) {
							// scrolled to the bottom: load the next page of comments
							if (lin_comment.getVisibility() == View.VISIBLE && can_loadmore_comment) {
								// The flag is cleared before the delayed request so further swipes
								// can't queue more requests. Setting isfirst to false makes the
								// reply append; the 1000 ms delay keeps the spinner on screen
								// first.
								can_loadmore_comment = false;
								tv_more_comment.setVisibility(View.GONE);
								pro_comment.setVisibility(View.VISIBLE);
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {

										isfirst = false;
										initThread(ACT_GET_COMMENT);
									}
								}, 1000);
							}
						}
					}
				}

				return false;
			}

		});

		user_avatar = (ImageView) findViewById(R.id.testnote_detail_userhead);
		user_name = (TextView) findViewById(R.id.testnote_detail_username);
		wine_video = (ImageView) findViewById(R.id.testnote_detail_video);
		conent = (TextView) findViewById(R.id.testnote_detail_info);

		name1 = findViewById(R.id.testnote_detail_name1);
		name2 = findViewById(R.id.testnote_detail_name2);

		wine_name = (TextView) findViewById(R.id.testnote_detail_wineName);
		wine_ename = (TextView) findViewById(R.id.testnote_detail_wineEname);

		wine_name2 = (TextView) findViewById(R.id.testnote_detail_wineName2);
		wine_ename2 = (TextView) findViewById(R.id.testnote_detail_wineEname2);

		wine_name = (TextView) findViewById(R.id.testnote_detail_wineName);

		time = (TextView) findViewById(R.id.testnote_detail_time);
		year = (TextView) findViewById(R.id.testnote_detail_wineYear);
		comment_number = (TextView) findViewById(R.id.testnote_detail_commentNum);
		praise_number = (TextView) findViewById(R.id.testnote_detail_praiseNum);
		comment_numbertv = (TextView) findViewById(R.id.testnote_detail_commenttv);
		praise_numbertv = (TextView) findViewById(R.id.testnote_detail_praisetv);

		wine_ename = (TextView) findViewById(R.id.testnote_detail_wineEname);
		price = (TextView) findViewById(R.id.testnote_detail_winePrice);
		price01 = (TextView) findViewById(R.id.testnote_detail_winePrice01);
		score = (RatingBar) findViewById(R.id.testnote_detail_wineScore);
		cmt_praisebg = findViewById(R.id.testnote_detail_CmtPraise);
		cmtCard = (ImageView) findViewById(R.id.testnote_detail_comment_card);
		praiseCard = (ImageView) findViewById(R.id.testnote_detail_praise_card);

		wine_image = new ImageView[5];
		wine_image[0] = (ImageView) findViewById(R.id.testnote_detail_img1);
		wine_image[1] = (ImageView) findViewById(R.id.testnote_detail_img2);
		wine_image[2] = (ImageView) findViewById(R.id.testnote_detail_img3);
		wine_image[3] = (ImageView) findViewById(R.id.testnote_detail_img4);
		wine_image[4] = (ImageView) findViewById(R.id.testnote_detail_img5);
		commentView = findViewById(R.id.testnotedetails_commentView);
		praiseView = findViewById(R.id.testnotedetails_praiseView);
		comment_false = findViewById(R.id.testnote_detail_comment_false);
		praise_false = findViewById(R.id.testnote_detail_praise_false);
		commentView.setVisibility(View.VISIBLE);
		praiseView.setVisibility(View.GONE);
		back = (ImageView) findViewById(R.id.testnote_detail_back);
		share = (Button) findViewById(R.id.testnote_detail_tab01);
		comment = (Button) findViewById(R.id.testnote_detail_tab02);
		like = (Button) findViewById(R.id.testnote_detail_tab03);
		praise = (Button) findViewById(R.id.testnote_detail_tab04);
		buy_car = (ImageView) findViewById(R.id.testnote_detail_lianjie_car);

		cmtCard.setOnClickListener(this);
		praiseCard.setOnClickListener(this);
		wine_video.setOnClickListener(this);
		back.setOnClickListener(this);
		user_avatar.setOnClickListener(this);
		share.setOnClickListener(this);
		comment.setOnClickListener(this);
		like.setOnClickListener(this);
		praise.setOnClickListener(this);
		name1.setOnClickListener(this);
		// A long press passes the note text to Tools.longclickDialog; returning false leaves the
		// event unconsumed.
		conent.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Tools.longclickDialog(Testnote_WineDetail.this,conent.getText().toString());
				return false;
			}
			
		});
	}

	public void setData() {
		// Both list requests start right away, because handler assigned wine just before it called
		// this method. Their replies may arrive in either order.
		initThread(ACT_GET_COMMENT);
		initThread(ACT_GET_PRAISE);

		scrollview.setVisibility(View.VISIBLE);

		user_name.setText(wine.getUser_nick());

		String str = wine.getWine_content();
		if (!str.equals("")) {

			conent.setText(SmileyParser.getInstance().parseSmileySpans(str,
					Testnote_WineDetail.context));
			atutil.setViewText(null, str, conent);

		}

		// A wine_cname_id of "0" means the note has no linked wine entry, so name2 is shown. Only
		// name1 has a click listener, so only linked wines open WineDetailsView.
		if (!wine.getWine_cname_id().equals("0")) {
			name1.setVisibility(View.VISIBLE);
			name2.setVisibility(View.GONE);
			if (!wine.getWine_name().equals("")) {
				wine_name.setVisibility(View.VISIBLE);
				wine_name.setText(wine.getWine_name().trim());
			} else {
				wine_name.setVisibility(View.GONE);
			}
			if (!wine.getWine_e_name().trim().equals("")) {
				wine_ename.setVisibility(View.VISIBLE);
				wine_ename.setText(wine.getWine_e_name().trim());
			} else {
				wine_ename.setVisibility(View.GONE);
			}
		} else {
			name2.setVisibility(View.VISIBLE);
			name1.setVisibility(View.GONE);
			if (!wine.getWine_name().equals("")) {
				wine_name2.setVisibility(View.VISIBLE);
				wine_name2.setText(wine.getWine_name().trim());
			} else {
				wine_name2.setVisibility(View.GONE);
			}
			if (!wine.getWine_e_name().trim().equals("")) {
				wine_ename2.setVisibility(View.VISIBLE);
				wine_ename2.setText(wine.getWine_e_name().trim());
			} else {
				wine_ename2.setVisibility(View.GONE);
			}
		}

		// The cart icon is hidden only for the exact string "false"; any other value leaves the
		// layout's visibility as it is.
		if (wine.getHave_price().equals("false")) {
			buy_car.setVisibility(View.GONE);
		}

		comment_number.setText(wine.getWine_replys());
		praise_number.setText(wine.getWine_praises() + "");
		time.setText(wine.getWine_time());
		year.setText("年份： " + wine.getWine_year());
		// Any of these placeholder values hides both price views. INVISIBLE keeps their space in
		// the layout.
		if (wine.getPrice().equals("无") || wine.getPrice().equals("0")
				|| wine.getPrice().trim().equals("(null)")
				|| wine.getPrice().equals("") || wine.getPrice().equals("-1")) {
			price.setVisibility(View.INVISIBLE);
			price01.setVisibility(View.INVISIBLE);
		} else {
			price.setVisibility(View.VISIBLE);
			price01.setVisibility(View.VISIBLE);
			price.setText("¥ " + wine.getPrice());
		}
		// The score must be a whole-number string: a value like "3.5" makes Integer.valueOf throw
		// NumberFormatException.
		score.setRating(Integer.valueOf(wine.getWine_score()));
		if (wine.getIs_praised().equals("true")) {
			praise.setBackgroundResource(R.drawable.btn_detail_praise_true);
		} else {
			praise.setBackgroundResource(R.drawable.btn_detail_praise);
		}
		if (wine.getIs_like().equals("true")) {
			like.setBackgroundResource(R.drawable.btn_detail_like_true);
		} else {
			like.setBackgroundResource(R.drawable.btn_detail_like);
		}
		String avatarUrl = wine.getUser_avatar();
		if (avatarUrl != null && !avatarUrl.equals("")) {
			imageloader.DisplayImage(avatarUrl, user_avatar, false);
		} else {
			user_avatar
					.setBackgroundResource(R.drawable.bg_headimage_mask_middle);
		}
		// The audio button appears at once, but it only plays after ACT_DOWNLOAD has finished and
		// set down_falg.
		if (!wine.getVideo().trim().equals("")) {
			wine_video.setVisibility(View.VISIBLE);
			initThread(ACT_DOWNLOAD);
		}

		if (wine.getWine_image640() != null) {
			// Index i addresses one of the five wine_image slots, so the list must hold no more
			// than five URLs.
			for (int i = 0; i < wine.getWine_image640().size(); i++) {
				wine_image[i].setVisibility(View.VISIBLE);
				String imgUrl = wine.getWine_image640().get(i);
				if (imgUrl != null && !imgUrl.equals("")) {
					// The default image shows until the loader replaces it with the fetched one.
					wine_image[i]
							.setImageResource(R.drawable.bg_jiuku_wineimg_default);
					imageloader.DisplayImage(imgUrl, wine_image[i], false);
				} else {
					wine_image[i]
							.setBackgroundResource(R.drawable.bg_jiuku_wineimg_default);
				}
			}
		}

		Tools.dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == R.id.testnote_detail_back) {
			finish();
		} else if (viewId == R.id.testnote_detail_video) {
			// Checking down_falg first ensures mPlayer exists before it is used. Each tap toggles
			// pause and play and swaps the icon to match.
			if ("true".equals(down_falg)) {
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					wine_video
							.setBackgroundResource(R.drawable.btn_testingnote_sound_play);
				} else {
					mPlayer.start();
					wine_video
							.setBackgroundResource(R.drawable.btn_testingnote_sound_pause);
				}
			}
		} else if (viewId == R.id.testnote_detail_userhead) {
			if (wine != null) {
				// Tapping your own avatar does nothing.
				if (!wine.getUser_uid().equals(logininfo.getUid())) {
					Intent it = new Intent(getApplicationContext(),
							Personal_otherView.class);
					it.putExtra("uid", wine.getUser_uid());
					startActivity(it);
				}
			}
		} else if (viewId == R.id.testnote_detail_tab01) {
			// Share stays disabled until onResume re-enables it. The share screen gets its data
			// through static Const fields, not intent extras.
			share.setClickable(false);
			if (wine != null) {
				MobclickAgent.onEvent(this,
						"HOME_NAVIGATION_ECOMMNET_ENTERDETAIL_SHARE");
				// 分享到微信
				Intent share = new Intent(this, WXEntryActivity.class);
				Const.SHARE_TYPE = "酒评";
				Const.SHATR_TID = wine.getTid();
				Const.SHATR_WINE_TEXT = wine.getWine_content();
				startActivity(share);
			} else {
				share.setClickable(true);
			}
		} else if (viewId == R.id.testnote_detail_tab02) {
			if (wine != null) {
				// An empty mid means the user is not logged in, so the login screen opens.
				if (!logininfo.getMid().equals("")) {
					MobclickAgent.onEvent(this,
							"HOME_NAVIGATION_ECOMMNET_ENTERDETAIL_COMMNET");
					Intent it3 = new Intent(getApplicationContext(),
							CommentView.class);
					it3.putExtra("tid", wine.getTid());
					it3.putExtra("replyId", "");
					startActivity(it3);
				} else {
					Tools.setToast(this, "您还未登录，请先登录！");
					Intent login = new Intent(this, LoginActivity.class);
					startActivity(login);
				}
			}
		} else if (viewId == R.id.testnote_detail_tab03) {
			// Like stays unclickable until MSG_LIKE, MSG_NET_FAIL or onResume re-enables it, so
			// two toggle requests can't overlap.
			like.setClickable(false);
			isclick = true;
			if (wine != null) {
				if (!logininfo.getMid().equals("")) {
					MobclickAgent.onEvent(this,
							"HOME_NAVIGATION_ECOMMNET_ENTERDETAIL_COLECTED");

					initThread(ACT_LIKE);

					exitTime = System.currentTimeMillis();

				} else {
					like.setClickable(true);
					Tools.setToast(this, "您还未登录，请先登录！");
					Intent login = new Intent(this, LoginActivity.class);
					startActivity(login);
				}
			} else {
				like.setClickable(true);

			}
		} else if (viewId == R.id.testnote_detail_tab04) {
			// Praise follows the same disable-until-reply rule as like.
			praise.setClickable(false);
			if (wine != null) {
				if (!logininfo.getMid().equals("")) {
					MobclickAgent.onEvent(this,
							"HOME_NAVIGATION_ECOMMNET_ENTERDETAIL_PRAISE");

					initThread(ACT_PRAISE);
				} else {
					praise.setClickable(true);
					Tools.setToast(this, "您还未登录，请先登录！");
					Intent login = new Intent(this, LoginActivity.class);
					startActivity(login);
				}

			} else {
				praise.setClickable(true);
			}
		} else if (viewId == R.id.testnote_detail_name1) {
			// name1 is visible only for linked wines (see setData). Extra "buy" is set to 1 only
			// when have_price is "true".
			Intent itbuy = new Intent(context, WineDetailsView.class);
			itbuy.putExtra("from", "other");
			itbuy.putExtra("id", wine.getWine_cname_id());
			if (wine.getHave_price().equals("true")) {
				itbuy.putExtra("buy", 1);
			}
			startActivity(itbuy);
		} else if (viewId == R.id.testnote_detail_comment_card) {
			// Switching between the comments and praises tabs highlights the chosen count, swaps
			// the background and swaps which list view is visible.
			comment_number.setTextColor(getResources().getColor(R.color.yellow));
			praise_number.setTextColor(getResources().getColor(
					R.color.contenttext3));

			comment_numbertv.setTextColor(getResources().getColor(
					R.color.contenttext2));
			praise_numbertv.setTextColor(getResources().getColor(
					R.color.contenttext3));
			cmt_praisebg.setBackgroundResource(R.drawable.bg_testnote_cmt);

			commentView.setVisibility(View.VISIBLE);
			praiseView.setVisibility(View.GONE);
		} else if (viewId == R.id.testnote_detail_praise_card) {

			comment_number.setTextColor(getResources().getColor(
					R.color.contenttext3));
			praise_number.setTextColor(getResources()
					.getColor(R.color.yellow));

			comment_numbertv.setTextColor(getResources().getColor(
					R.color.contenttext3));
			praise_numbertv.setTextColor(getResources().getColor(
					R.color.contenttext2));
			cmt_praisebg.setBackgroundResource(R.drawable.bg_testnote_praise);

			commentView.setVisibility(View.GONE);
			praiseView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The page number sent with the praise request. It is reset to 1 after a praise toggle and
	 * decremented when the request fails.
	 */
	int page_praise = 1;
	/**
	 * Counts move events between ACTION_UP events for the scroll listener.
	 */
	private int index = 0;

	/**
	 * Each call starts its own thread and sends exactly one Message. With no network, msg.what is
	 * MSG_NET_FAIL whatever the state is. Several threads can run at once, so their replies reach
	 * handler in any order.
	 */
	private void initThread(final int state) {

		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				String jsonstr;
				List<NetInfo> Netlist;
				if (Tools.IsNetWork(getApplicationContext())==0) {
					msg.what = MSG_NET_FAIL;
				} else {
					switch (state) {
					case ACT_GET_INFO:
						jsonstr = Net.setNet(jp_info_url);

						if (jsonstr != null) {

							WineInfo jpinfo = JsonParseUtil.get_jpinfo(jsonstr,
									Testnote_WineDetail.this);
							msg.obj = jpinfo;
							msg.what = MSG_GET_INFO;

						} else {
							msg.what = MSG_NET_FAIL;
						}

						break;

					case ACT_GET_COMMENT:

						// next_cursor comes from the previous comment reply. It starts at 0, and
						// the refresh broadcast sets it back to 0.
						String url = "weibo.reply_list_v28" + Const.token
								+ "&id=" + wine.getTid() + "&next_cursor="
								+ next_cursor;
						jsonstr = Net.setNet(url);
						if (jsonstr != null) {
							ArrayList<CommentInfo> jpinfo = get_jpComment(jsonstr);
							msg.obj = jpinfo;
							msg.what = MSG_GET_COMMENT;
						}

						else {
							msg.what = MSG_NET_FAIL;
						}

						break;

					case ACT_GET_PRAISE:

						String url_praise = "praise.show" + Const.token
								+ "&id=" + wine.getTid() + "&page=" + page_praise;
						String jsonstr_praise = Net.setNet(url_praise);

						// Here an empty reply also counts as a failure, unlike the other cases,
						// which test only for null.
						if (!TextUtils.isEmpty(jsonstr_praise)) {
							msg.obj = get_jpPraise(jsonstr_praise);
							msg.what = MSG_GET_PRAISE;
						}

						else {
							msg.what = MSG_NET_FAIL;
							page_praise--;
						}

						break;
					// The download blocks this worker thread until the file is fetched and the
					// player is prepared.
					case ACT_DOWNLOAD:

						download();
						msg.what = ACT_GET_PRAISE;
						break;
					case ACT_LIKE:
						Netlist = NetParameters.setLike(logininfo.getUid(),
								wine.getTid(), wine.getUser_uid());

						// The endpoint is chosen from the current state, and handler flips that
						// state once the reply succeeds.
						if (wine.getIs_like().equals("true")) {
							jsonstr = Net.setNet(Netlist, "jiuping.unlike");
						} else {
							jsonstr = Net.setNet(Netlist, "jiuping.like");
						}

						if (jsonstr != null) {
							msg.what = MSG_LIKE;
							// The parse result is not kept; handler reads JsonParseUtil.tag and
							// failMessage for the outcome.
							JsonParseUtil.getFollowWine(jsonstr);
						} else {
							msg.what = MSG_NET_FAIL;
						}
						break;
					case ACT_PRAISE:

						List<NetInfo> Netlist3 = NetParameters.setPraise(
								logininfo.getUid(), wine.getTid(),
								wine.getUser_uid());

						if (wine.getIs_praised().equals("true")) {
							jsonstr = Net.setNet(Netlist3, "praise.unpraise");
						} else {
							jsonstr = Net.setNet(Netlist3, "praise.hit");
						}

						if (jsonstr != null) {
							msg.what = MSG_PRAISE;
							JsonParseUtil.getFollowWine(jsonstr);
						} else {
							msg.what = MSG_NET_FAIL;
						}
						break;
					default:
						break;
					}
				}

				// A state with no matching case leaves msg.what at 0, which is MSG_NET_FAIL.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Rows are parsed only when errno is "0". Otherwise an empty list comes back and total2 keeps
	 * its old value. total2 is set as a side effect before the rows are read. Because an exception
	 * is caught, a bad row returns the rows parsed before it.
	 */
	public ArrayList<PriseInfo> get_jpPraise(String data) {
		ArrayList<PriseInfo> list = new ArrayList<PriseInfo>();
		try {
			list = new ArrayList<PriseInfo>();
			JSONObject jsonObj = new JSONObject(data);
			if (jsonObj.getString("errno").equals("0")) {
				if (jsonObj.has("rst") && !jsonObj.getString("rst").equals("")
						&& jsonObj.getString("rst") != null) {
					JSONObject object_rst = jsonObj.getJSONObject("rst");
					total2 = Integer.valueOf(object_rst.getString("total"));
					JSONArray array_ = object_rst.getJSONArray("data");
					int lenth = array_.length();
					for (int i = 0; i < lenth; i++) {
						JSONObject item = array_.getJSONObject(i);
						PriseInfo praise = new PriseInfo();

						praise.setNickname(item.getString("nickname"));
						praise.setAvatar_filename(item
								.getString("avatar_filename"));
						praise.setGender(item.getString("gender"));
						praise.setUid(item.getString("uid"));
						praise.setAvatar_url(item.getString("avatar_url"));
						list.add(praise);

					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * If the reply has a "rst" object, parsing moves into it; otherwise total, next_cursor and
	 * data are read from the top level. total and next_cursor are shared fields written here on
	 * the worker. The list is created first, so it is never null: a missing "total" returns it
	 * empty and leaves total unchanged.
	 */
	public ArrayList<CommentInfo> get_jpComment(String jsonstr) {
		ArrayList<CommentInfo> list = null;
		try {
			list = new ArrayList<CommentInfo>();

			JSONObject jsonObj = new JSONObject(jsonstr);
			if (jsonObj.has("rst")
					&& !jsonObj.getString("rst").equals("")
					&& jsonObj.getString("rst") != null) {
				jsonObj = jsonObj.getJSONObject("rst");
			}

			total = Integer.valueOf(jsonObj.getString("total"));
			// This cursor is sent with the next load-more request.
			next_cursor = Integer.valueOf(jsonObj.getString("next_cursor"));
			if (next_cursor == 0 && !isfirst)
				isfirst = false;
			if (jsonObj.has("data")) {
				if (jsonObj.getJSONArray("data").length() != 0) {
					JSONArray array = jsonObj.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);

						CommentInfo comment = new CommentInfo();

						comment.setUid(item.getString("uid"));
						comment.setNickname(item.getString("nickname"));
						comment.setAvatar(item.getString("avatar_url"));
						comment.setMid(item.getString("m_id"));
						comment.setTo_uid(item.getString("to_uid"));
						comment.setId(item.getString("id"));
						comment.setRoot_topic_id(item.getString("root_topic_id"));
						comment.setTo_reply_id(item.getString("to_reply_id"));
						comment.setTime(item.getString("format_time"));
						comment.setContent(item.getString("content"));

						list.add(comment);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The file name is everything from the last slash on, slash included: a URL ending in "/b.mp3"
	 * gives "/b.mp3". The player opens the same name under Const.IMGFILE + "sound/". prepare() is
	 * synchronous, which is fine because this runs on a worker thread.
	 */
	public void download() {

		String url = wine.getVideo().trim();
		if (!url.equals("")) {
			HttpDownloaderSound netSound = new HttpDownloaderSound();
			String result = netSound.download(url, "sound/",
					url.substring(url.lastIndexOf("/")));

			// The player is set up both when the file was just downloaded and when it already
			// existed; any other result leaves the audio button inert.
			if (result.equals("downloadOk") || result.equals("fileExist")) {
				try {
					mPlayer = new MediaPlayer();
					mPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							wine_video
									.setBackgroundResource(R.drawable.btn_testingnote_sound_play);
						}
					});
					File file = new File(Const.IMGFILE + "sound/",
							url.substring(url.lastIndexOf("/")));
					FileInputStream fis = new FileInputStream(file);
					try {
						// setDataSource gets its descriptor before the stream is closed, which
						// MediaPlayer allows.
						mPlayer.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
					mPlayer.prepare();
					// down_falg becomes "true" only after prepare succeeds, so onClick never
					// starts an unprepared player.
					down_falg = "true";

					mPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							wine_video
									.setBackgroundResource(R.drawable.btn_testingnote_sound_play);
						}
					});
				} catch (Exception e) {
					down_falg = "false";
					e.printStackTrace();
				}

			} else {
				down_falg = "false";
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Re-enables the three buttons that are disabled on tap, for example after coming back from
	 * the login or share screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		like.setClickable(true);
		share.setClickable(true);
		praise.setClickable(true);

	}

	/**
	 * The receiver is unregistered and the player released here, and both fields are nulled so a
	 * second pass does nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myreceiver != null) {
			unregisterReceiver(myreceiver);
			myreceiver = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Back simply finishes the activity and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The receiver is an inner class so it can reach the activity's paging fields. onReceive runs
	 * on the main thread, and the new request's reply comes back through handler.
	 */
	class Myreceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.eswine.COMMENT_REFFESH")) {
				// Reloads from the first page: the reply replaces the list and adapter.
				isfirst = true;
				// With the cursor at 0, the request asks for the first page again.
				next_cursor = 0;
				initThread(ACT_GET_COMMENT);
			}
		}
	}

}
