/*
 * Activity for writing and publishing a wine tasting note. The note holds a Chinese and an English
 * wine name with live suggestion search, a vintage year, a price and a score, up to five photos,
 * and a text or audio comment. onCreate registers the broadcast receiver, binds the views and the
 * Handler in init, reads the "upORadd" mode to prefill fields, and ends with setData. Worker
 * threads started by SearchThread and initThread post Messages to the Handler, which updates the
 * UI and starts the next upload step: each image in turn, then the note, then the audio. The draft
 * lives in the ListInfo singleton's BasicInfo and the application's bitmap list, which the photo
 * and comment screens share; their broadcasts and results make this screen rebuild its image
 * slots.
 */
package com.melriNor.ui.testnote.add;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.adapter.Newtestnote_addsearchAdapter;
import com.melriNor.been.BasicInfo;
import com.melriNor.been.ImgInfo;
import com.melriNor.been.ListInfo;
import com.melriNor.been.Logininfo;
import com.melriNor.been.WineInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.ui.personal.Personal_note_save_View;
import com.melriNor.ui.testnote.CommentView;
import com.melriNor.ui.testnote.add.photo.LocalPhoto;
import com.melriNor.ui.testnote.add.photo.PhotoSelect;
import com.melriNor.ui.testnote.add.photo.TakePhoto;
import com.melriNor.ui.testnote.add.photo.WatchPhoto;
import com.melriNor.util.JiupingApp;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Net;
import com.melriNor.util.NetParameters;
import com.melriNor.util.Tools;
import com.melriNor.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches on view id. The Handler built in
 * init is the only place where worker-thread results reach the views.
 */
public class AddView extends BaseActivity implements View.OnClickListener {
	// 发布&完成
	private Button back, send, addimg_from,addimg_pick;
	private TextView year, add_text;
	private RatingBar score;
	private Logininfo logininfo;
	private EditText china, engish, price;
	private ImageView img1, img2, img3, img4, img5, search_c, search_e,
			delete_c, delete_e;
	private View addimage, aaView;

	private Bitmap getBit1, getBit2;
	private ProgressDialog pro;

	/**
	 * The five image slots in display order, so index i is slot i; the slot just past the last
	 * image acts as the place to add the next one.
	 */
	private List<ImageView> viewList = new ArrayList<ImageView>();
	/**
	 * Images encoded as strings for upload, in slot order; check() rebuilds this list before every
	 * publish.
	 */
	private List<String> imgstrlist = new ArrayList<String>();
	/**
	 * Bitmaps of the attached images in slot order; its size enforces the five-image limit and
	 * counts toward the "picture or text" requirement in check().
	 */
	public List<Bitmap> imgbitmaplist = new ArrayList<Bitmap>();

	/**
	 * Shared singleton whose BasicInfo is also read and replaced by the photo and comment screens.
	 */
	private ListInfo listInfo = null;
	private BasicInfo addbasicInfo = null;// 新添加酒评基础信息
	private int tag = 1;

	/**
	 * keyword is the current search text, which SearchThread overwrites with its URL-encoded form;
	 * tid is the note id returned by the publish call and later used to attach the audio.
	 */
	private String keyword = "", wine_id = "", content = "", tid = ""; // 搜关键字
	private String wine_id_sh = "", cname_sh = "", ename_sh = "";// 搜索回来的酒款信息
	private String wine_id_it = "", cname_it = "", ename_it = "";// 从其他页面获取的酒款信息
	/**
	 * Message codes shared by the worker threads and the Handler; MSG_NET_FAILE is 0, the default
	 * what of a fresh Message.
	 */
	private static final int MSG_NET_FAILE = 0; // 网络异常
	private static final int ACT_SEND = 1;
	private static final int ACT_SEND_IMG = 2;
	private static final int ACT_SEARCH_T = 5;
	private static final int ACT_SEND_SOUND = 3, ACT_SEARCH = 4, ACT_GETWINE_BUYID=6;
	private static final int MSGID_ADD_TESTNOTE = 100, MSGID_FINISH = 101;
	/**
	 * Public codes; the receiver maps the photo broadcasts to them.
	 */
	public static final int MSGID_TAKEPHOTOFAIEL = 13,
			MSGID_TAKEPHOTOSUCCESS = 14, MSGID_TAKINGPHTO = 15;
	/**
	 * Position in imgstrlist of the image currently being uploaded.
	 */
	private int imgindex = 0;
	/**
	 * Every returned id is appended with a leading comma, so ACT_SEND drops the first character;
	 * ids 11 and 12 give ",11,12", which is sent as "11,12".
	 */
	private StringBuffer imgidstr;// 发布相册返回id
	private Handler handler;

	/**
	 * Static; set to "ch" or "en" by the text watchers and used both to pick which suggestion list
	 * to fill and as the parser argument.
	 */
	public static String ETtag; // 中英标志

	private JiupingApp appcation;
	/**
	 * yearstr is the year sent to the server without the trailing 年, and pricestr is the price
	 * with leading zeros removed, or "无" when empty.
	 */
	private String yearstr,pricestr;
	/**
	 * Year picker items, built in init.
	 */
	private String[] strs;

	private ListView cnamelistview, enamelistview;// 中文/英文搜索结果列表
	private String ywine_id = "";

	private List<String> img_noteid = new ArrayList<String>();// 存储数据库图片id

	/**
	 * Entry mode from the "upORadd" extra: 0 new note, 1 edit a saved draft, 2 prefilled names and
	 * wine id, 3 starts with one image, 4 fetches the wine names by id.
	 */
	private int decide = 0;
	private Bitmap getBit = null;
	/**
	 * Filled by getjson on a worker thread with "cname" and "fname", and read by the Handler on
	 * ACT_GETWINE_BUYID.
	 */
	Map<String, String> map = new HashMap<String, String>();
	Newtestnote_addsearchAdapter adp;
	private String url;
	/**
	 * Last wine chosen on the search results screen, read in onActivityResult.
	 */
	private WineInfo wine;

	// 为true时跳过下一次输入框变化引起的联想搜索
	private boolean search_tag_c = false;
	private boolean search_tag_e = false;

	// 修改酒评或带图片进入时，回显已有数据
	private void setData() {
		// Mode 1 restores every field from the saved BasicInfo; its setText calls skip one
		// suggestion search because onCreate already set both search_tag flags.
		if (decide == 1) {
			engish.setText(String.valueOf(addbasicInfo.getEname()));
			china.setText(String.valueOf(addbasicInfo.getCname()));
			yearstr = "";
			yearstr = addbasicInfo.getWyear();
			year.setText(yearstr);
			// Saved years end in 年, so "2010年" becomes "2010"; the two label texts without a year
			// are kept as they are.
			if (!yearstr.equals("无年份") && !yearstr.equals("选择年份")) {
				// 去掉末尾的“年”
				yearstr = yearstr.substring(0, yearstr.length() - 1);
			}
			price.setText(String.valueOf(addbasicInfo.getPrice()));
			wine_id = addbasicInfo.getWine_id();
			// A stored score of "0" means unrated and shows zero stars; any other value is parsed
			// as an integer such as "4".
			if (!addbasicInfo.getScore().equals("0")) {
				score.setRating(Integer.valueOf(addbasicInfo.getScore()));
			} else {
				score.setRating(0.0f);
			}

			// Images of the saved note are found by note id in the local database, and img_noteid
			// keeps their database ids in the same order, so slot i matches database id i.
			String sql = "select * from image where noteid = " + addbasicInfo.getId();
			List<ImgInfo> list = new SQList(AddView.this).getImgList(sql);
			if (list != null && list.size() > 0) {
				addimage.setVisibility(View.VISIBLE);
				List<String> img_list = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					ImgInfo imgInfo = list.get(i);
					String path = imgInfo.getPath();
					img_list.add(path);
					img_noteid.add(String.valueOf(imgInfo.getId()));
					getBit = BitmapFactory.decodeFile(Const.IMGFILE + "big/" + path.trim(), null);
					imgbitmaplist.add(getBit);
					viewList.get(i).setVisibility(View.VISIBLE);
					viewList.get(i).setImageBitmap(getBit);
				}
				// Slots past the loaded images are hidden; with fewer than five images the next
				// slot is shown again so a new image can be added. With two images, slots 0 to 2
				// are visible and 3 and 4 are hidden.
				for (int i = list.size(); i < viewList.size(); i++) {
					viewList.get(i).setVisibility(View.INVISIBLE);
				}
				if (list.size() != 5) {
					viewList.get(list.size()).setVisibility(View.VISIBLE);
				}
				// The shared bitmap list and the draft's name and local lists are updated together
				// so the photo and comment screens see the same images.
				appcation.setImg_list_bitmap(imgbitmaplist);
				addbasicInfo.setImg_list(img_list);
				addbasicInfo.setLocal_img(list);
			}
		} else if (decide == 3) {
			// Mode 3 has exactly one image, put into the draft by onCreate; it fills slot 0 and
			// opens slot 1 for the next one.
			String path = listInfo.getAddbasicInfo().getImg_list().get(0);
			getBit1 = Tools.getImg1(Const.IMGFILE + "big/" + path);
			imgbitmaplist.clear();
			imgbitmaplist.add(getBit1);
			appcation.setImg_list_bitmap(imgbitmaplist);
			viewList.get(0).setImageBitmap(getBit1);
			viewList.get(1).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * init must run before the mode branches, because they use its views and listInfo, and setData
	 * runs last because it reads the BasicInfo each branch installs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alladdnote);
		registerAct();
		init();

		decide = getIntent().getIntExtra("upORadd", 0);

		// 如果是0则是添加酒评，1为修改酒评，2是写酒评，跳转带了相关信息规则同修改酒评
		if (decide == 0) {
			addbasicInfo = new BasicInfo();
			listInfo.setAddbasicInfo(addbasicInfo);
		} else if (decide == 1) {
			// The flags make the watchers skip the search that the prefilling setText calls would
			// start.
			search_tag_c = true;
			search_tag_e = true;

			addbasicInfo = (BasicInfo) getIntent().getSerializableExtra("basic");
			listInfo.setAddbasicInfo(addbasicInfo);
		} else if (decide == 2) {
			search_tag_c = true;
			search_tag_e = true;

			cname_it = getIntent().getStringExtra("cname");
			china.setText(cname_it);
			ename_it = getIntent().getStringExtra("fname");
			engish.setText(ename_it);
			wine_id_it = getIntent().getStringExtra("wineid");
			// The years extra sets both the label and yearstr, which is what gets sent.
			if (getIntent().getStringExtra("years") != null)
				year.setText(""+(yearstr = getIntent().getStringExtra("years")));
			if (getIntent().getStringExtra("price") != null)
				price.setText("" + getIntent().getStringExtra("price"));

			addbasicInfo = new BasicInfo();
			listInfo.setAddbasicInfo(addbasicInfo);

		} else if (decide == 3) {
			addbasicInfo = new BasicInfo();

			// The image name goes into both the name list and the local image list of the new
			// draft.
			addbasicInfo.getImg_list().add(getIntent().getStringExtra("imgname"));
			
			ImgInfo imgInfo=new ImgInfo();
			imgInfo.setPath(getIntent().getStringExtra("imgname"));
			addbasicInfo.getLocal_img().add(imgInfo);
			
			
			listInfo.setAddbasicInfo(addbasicInfo);
		
		}else if (decide == 4) {
			search_tag_c = true;
			search_tag_e = true;
			
			wine_id_it = getIntent().getStringExtra("wineid");
			addbasicInfo = new BasicInfo();
			listInfo.setAddbasicInfo(addbasicInfo);
			// The wine names arrive asynchronously and are filled in by the Handler on
			// ACT_GETWINE_BUYID.
			initThread(ACT_GETWINE_BUYID, wine_id_it);
		}

		setData();
	}

	// 删除本地保存的酒评
	private void delectData(int id) {
		// Called after a successful publish in mode 1, so the published draft no longer stays in
		// the local note table.
		String deleteSql = "delete from " + "note" + " where " + "id" + " = "
				+ id + "";
		SQList sq = new SQList(AddView.this);
		sq.DeleteNote(deleteSql);
	}

	// 获得组件对象
	private void init() {
		appcation = (JiupingApp) getApplication();
		imgidstr = new StringBuffer();
		listInfo = ListInfo.getInstance();
		addbasicInfo = new BasicInfo();
		// Clears images left in the application-wide list by an earlier note.
		appcation.getImg_list_bitmap().clear();
		listInfo.setAddbasicInfo(addbasicInfo);
		logininfo = new Logininfo(getApplicationContext());
		back = (Button) findViewById(R.id.add_back);
		send = (Button) findViewById(R.id.add_ok);
		year = (TextView) findViewById(R.id.add_year);
		score = (RatingBar) findViewById(R.id.add_scroe);
		addimg_from = (Button) findViewById(R.id.add_tab06);
		add_text = (TextView) findViewById(R.id.add_text);
		addimg_pick = (Button) findViewById(R.id.add_tab05);
		aaView = (View) findViewById(R.id.addnote_layout);
		addimage = (View) findViewById(R.id.add_imgview);
		china = (EditText) findViewById(R.id.add_china);
		engish = (EditText) findViewById(R.id.add_english);
		price = (EditText) findViewById(R.id.add_price);
		img1 = (ImageView) findViewById(R.id.add_img1);
		img2 = (ImageView) findViewById(R.id.add_img2);
		img3 = (ImageView) findViewById(R.id.add_img3);
		img4 = (ImageView) findViewById(R.id.add_img4);
		img5 = (ImageView) findViewById(R.id.add_img5);
		delete_c = (ImageView) findViewById(R.id.add_china_delete);
		delete_e = (ImageView) findViewById(R.id.add_english_delete);
		search_c = (ImageView) findViewById(R.id.add_china_search);
		search_e = (ImageView) findViewById(R.id.add_english_search);

		delete_c.setVisibility(View.GONE);
		delete_e.setVisibility(View.GONE);
		// 8 is View.GONE.
		search_e.setVisibility(8);
		search_c.setVisibility(8);

		viewList.add(img1);
		viewList.add(img2);
		viewList.add(img3);
		viewList.add(img4);
		viewList.add(img5);

		aaView.setOnClickListener(this);
		search_c.setOnClickListener(this);
		search_e.setOnClickListener(this);
		delete_c.setOnClickListener(this);
		delete_e.setOnClickListener(this);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		year.setOnClickListener(this);
		addimg_from.setOnClickListener(this);
		addimg_pick.setOnClickListener(this);
		add_text.setOnClickListener(this);
		img5.setOnClickListener(this);
		img4.setOnClickListener(this);
		img3.setOnClickListener(this);
		img2.setOnClickListener(this);
		img1.setOnClickListener(this);
		china.addTextChangedListener(textWatcherC);
		engish.addTextChangedListener(textWatcherE);

		// 点击下一项，收起搜索结果列表
		china.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					cnamelistview.setVisibility(8);
				}
				// Returning true marks every editor action as handled, so the default handling of
				// the action key does not run.
				return true;
			}
		});
		engish.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					enamelistview.setVisibility(8);
				}
				return true;
			}
		});

		price.addTextChangedListener(price_watcher);

		cnamelistview = (ListView) findViewById(R.id.add_cnamelist);
		enamelistview = (ListView) findViewById(R.id.add_enamelist);

		cnamelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				WineInfo wine = (WineInfo) cnamelistview.getItemAtPosition(arg2);
				wine_id_sh = wine.getId();
				cname_sh = wine.getWine_name();
				ename_sh = wine.getWine_e_name();

				// With both flags false, the two setText calls below don't start a suggestion
				// search; each watcher sets its flag back to true on that change.
				isSearchC = false;
				isSearchE = false;
				china.setText(cname_sh);
				engish.setText(ename_sh);
				wine_id = wine_id_sh;
				china.requestFocus();

				cnamelistview.setVisibility(8);

			}
		});

		enamelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				WineInfo wine = (WineInfo) enamelistview.getItemAtPosition(arg2);
				wine_id_sh = wine.getId();
				cname_sh = wine.getWine_name();
				ename_sh = wine.getWine_e_name();

				isSearchC = false;
				isSearchE = false;
				china.setText(cname_sh);
				engish.setText(ename_sh);
				wine_id = wine_id_sh;
				engish.requestFocus();

				enamelistview.setVisibility(8);

			}
		});

		// 年份设置
		int num = Integer.valueOf(Tools.getCurrentTime().substring(0, 4));
		// Gives "无年份" followed by the current year down to 1899; if the current year were 1900, n
		// is 3 and strs is "无年份", "1900", "1899".
		int n = num - 1899 + 1 + 1;

		strs = new String[n];
		strs[0] = "无年份";
		for (int i = 1; i < n; i++) {
			strs[i] = String.valueOf(num + 1 - i);

		}

		// 评分最低为1
		score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0) {
					rating = 1.0f;
				}
				score.setRating(rating);

			}
		});

		// Created on the main thread in onCreate, so every case below runs on the UI thread no
		// matter which worker posted the message.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Closes both kinds of progress dialog and re-enables send and search, so the user
				// can retry after any failed step.
				case MSG_NET_FAILE:
					dismissProgressDialog();
					Tools.dismissProgressDialog();
					search_c.setClickable(true);

					Tools.setToast(AddView.this, getString(R.string.net_fail));
					send.setEnabled(true);
					break;
				case ACT_SEND:

					// JsonParseUtil.tag is read as the outcome of the parse the worker just ran;
					// on success, obj is the new note id.
					if (JsonParseUtil.tag) {
						tid = (String) msg.obj;

						if (addbasicInfo.getAudio().equals("")) {
							dismissProgressDialog();
							if(decide==1){
								delectData(addbasicInfo.getId());
							}
							MobclickAgent.onEvent(AddView.this,
									"HOME_NAVIGATION_COMMNET_PUBLISH_SUCCESS");
							Const.isTestnote_refresh = true;
							setResult(RESULT_OK);
							finish();
							Intent broadcast = new Intent(
									"com.eswine.NOTE_SUCESS");
							sendBroadcast(broadcast);

						} else {
							initThread(ACT_SEND_SOUND, "");

						}

					} else {
						dismissProgressDialog();
						send.setEnabled(true);
						Tools.setToast(AddView.this, "发布失败！");
					}
					break;
				case ACT_SEND_IMG:
					// One image is uploaded per message. With three images, three ids are appended
					// and the third reply starts ACT_SEND.
					if (JsonParseUtil.tag) {
						String id = (String) msg.obj;
						imgidstr.append("," + id);
						imgindex++;
						if (imgindex < imgstrlist.size()) {
							initThread(ACT_SEND_IMG,
									imgstrlist.get(imgindex));
						} else {
							initThread(ACT_SEND, "");
						}
					} else {
						dismissProgressDialog();
						send.setEnabled(true);
						Tools.setToast(AddView.this, "发布失败!");
					}
					break;
				case ACT_SEND_SOUND:
					// 上传声音酒评
					dismissProgressDialog();
					// The audio upload is the last step; here a mode 1 draft is deleted and the
					// success broadcast is sent.
					if (JsonParseUtil.tag) {
						Const.isTestnote_refresh = true;

						setResult(RESULT_OK);
						finish();
						if(decide==1){
							delectData(addbasicInfo.getId());
						}
						Intent broadcast = new Intent("com.eswine.NOTE_SUCESS");
						sendBroadcast(broadcast);
					} else {
						send.setEnabled(true);
						Tools.setToast(AddView.this, "发布失败!");
					}
					break;
				case ACT_SEARCH:
					Tools.dismissProgressDialog();

					// The explicit search passes the raw JSON to SearchView; the chosen wine comes
					// back through onActivityResult.
					if (JsonParseUtil.tag) {
						String jsonstr = (String) msg.obj;
						Intent it = new Intent(AddView.this, SearchView.class);
						it.putExtra("jsonstr", jsonstr);
						startActivityForResult(it, 1);

					} else {
						search_c.setClickable(true);
						search_c.setClickable(true);
						Tools.setToast(AddView.this, "没有搜索到相关酒款！");
					}
					break;
				case ACT_SEARCH_T:
					Tools.dismissProgressDialog();

					// Suggestions appear only under the field named by ETtag, and the other list
					// is hidden.
					if (JsonParseUtil.tag) {
						ArrayList<WineInfo> list = (ArrayList<WineInfo>) msg.obj;
						// 中文
						if (ETtag.equals("ch")) {
							adp = new Newtestnote_addsearchAdapter(AddView.this, list, ETtag);
							cnamelistview.setVisibility(View.VISIBLE);
							enamelistview.setVisibility(View.GONE);
							cnamelistview.setAdapter(adp);
							Utility.setListViewHeightBasedOnChildren(cnamelistview);
						} else if (ETtag.equals("en")) {
							adp = new Newtestnote_addsearchAdapter(AddView.this, list, ETtag);
							enamelistview.setVisibility(View.VISIBLE);
							cnamelistview.setVisibility(View.GONE);
							enamelistview.setAdapter(adp);
							Utility.setListViewHeightBasedOnChildren(enamelistview);
						}

					} else {

						search_c.setClickable(true);
						search_c.setClickable(true);
					}
					break;

				case MSGID_TAKEPHOTOFAIEL:
					dismissProgressDialog();

					break;
				case MSGID_TAKEPHOTOSUCCESS:
					// Slots are rebuilt from the image names in the shared draft, read from the
					// big/ folder on external storage, or from the cache directory when storage is
					// not mounted.
					addbasicInfo = listInfo.getAddbasicInfo();
					List<String> img_list_name = addbasicInfo.getImg_list();
					int imgList_size = img_list_name.size();

					imgbitmaplist.clear();
					String IMGFILE;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						IMGFILE = android.os.Environment
								.getExternalStorageDirectory().toString()
								+ "/" + "come.eswine" + "/" + "PublicWine"
								+ "/";
					} else {
						IMGFILE = getApplicationContext().getCacheDir() + "/";
					}

					if (imgList_size != 0) {
						addimage.setVisibility(View.VISIBLE);
						for (int i = imgList_size; i < viewList.size(); i++) {
							viewList.get(i).setImageBitmap(getIcon());
							viewList.get(i).setVisibility(View.INVISIBLE);
						}

						for (int i = 0; i < imgList_size; i++) {

							String path = IMGFILE + "big/" + img_list_name.get(i);
							viewList.get(i).setVisibility(View.VISIBLE);

							dismissProgressDialog();
							getBit1 = Tools.getImg(path);
							if (getBit1 == null) {
								// The later images move up one place, and the freed last place
								// is cleared as the places past the images are.
								img_list_name.remove(i);
								i--;
								imgList_size--;
								viewList.get(imgList_size).setImageBitmap(getIcon());
								viewList.get(imgList_size).setVisibility(View.INVISIBLE);
								Tools.setToast(AddView.this, "加载失败,请重新尝试！");
							} else {
								viewList.get(i).setImageBitmap(getBit1);
								imgbitmaplist.add(getBit1);
								appcation.setImg_list_bitmap(imgbitmaplist);
							}

						}
						// Fewer than five images leaves the next slot visible as the place to add
						// one.
						if (imgList_size != 5) {
							viewList.get(imgList_size).setVisibility(
									View.VISIBLE);
						}

					} else {
						// With no images, slot 0 shows the add icon and slot 1 is hidden.
						viewList.get(0).setImageBitmap(getIcon());
						viewList.get(0).setVisibility(View.VISIBLE);
						viewList.get(1).setVisibility(View.INVISIBLE);
					}

					break;
				case MSGID_TAKINGPHTO:
					getProgressDialog("图片加载中...");
					break;
				case MSGID_ADD_TESTNOTE:

					// Slots are rebuilt from the shared bitmap list, and then check() validates
					// and publishes right away.
					addbasicInfo = listInfo.getAddbasicInfo();
					if (appcation.getImg_list_bitmap().size() != 0) {
						addimage.setVisibility(View.VISIBLE);
						imgbitmaplist = appcation.getImg_list_bitmap();
						for (int i = 0; i < imgbitmaplist.size(); i++) {
							viewList.get(i).setVisibility(View.VISIBLE);
							viewList.get(i).setImageBitmap(imgbitmaplist.get(i));
						}
						for (int i = imgbitmaplist.size(); i < viewList.size(); i++) {

							viewList.get(i).setImageBitmap(getIcon());
							viewList.get(i).setVisibility(View.INVISIBLE);
						}

						if (imgbitmaplist.size() != 5) {
							viewList.get(imgbitmaplist.size()).setVisibility(
									View.VISIBLE);
						}

					} else {
						viewList.get(0).setVisibility(View.VISIBLE);
						viewList.get(0).setImageBitmap(getIcon());
						viewList.get(1).setVisibility(View.INVISIBLE);
					}

					check();
					break;
				case MSGID_FINISH:
					Log.v("TAG", "setResult");
					setResult(RESULT_OK);
					finish();
					break;
				case ACT_GETWINE_BUYID:
				    // Without a "cname" entry the fields stay as they are; the flags stop the two
				    // setText calls from starting searches.
				    if(map.get("cname")!=null){
						search_tag_c = true;
						search_tag_e = true;
				    	china.setText(map.get("cname"));
				    	engish.setText(map.get("fname"));	
				    }
					break;
					
				}
			}
		};
	}

	// 把数据放入实体类
	private void saveBasic() {
		// Used only by back() to hand the draft to the save screen; the score is stored as the
		// RatingBar's progress.
		addbasicInfo.setCname(china.getText().toString());
		addbasicInfo.setEname(engish.getText().toString());
		addbasicInfo.setWyear(year.getText().toString().trim());
		addbasicInfo.setPrice(price.getText().toString());
		addbasicInfo.setScore(String.valueOf(score.getProgress()));
		addbasicInfo.setWine_id(wine_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addnote_layout:
			cnamelistview.setVisibility(8);
			enamelistview.setVisibility(8);
			break;
		case R.id.add_back:
			// Stays disabled until onResume, so repeated taps don't open the save screen more than
			// once.
			back.setClickable(false);
			back();
			break;
		case R.id.add_ok:
			check();
			break;
		case R.id.add_china_search:
			search_c.setClickable(false);
			cnamelistview.setVisibility(8);
			enamelistview.setVisibility(8);
			// The code treats an IsNetWork result of 0 as no network.
			if (Tools.IsNetWork(getApplicationContext()) == 0) {
				Tools.setToast(AddView.this, getString(R.string.net_fail));
				search_c.setClickable(true);
			} else {

				keyword = china.getText().toString().trim();
				// This dialog is closed by Tools.dismissProgressDialog in the ACT_SEARCH or
				// failure case.
				Tools.setDialog(AddView.this);
				SearchThread(ACT_SEARCH);

			}
			break;
		case R.id.add_china_delete:

			china.setText("");

			break;

		case R.id.add_english_search:
			search_c.setClickable(false);
			cnamelistview.setVisibility(8);
			enamelistview.setVisibility(8);

			if (Tools.IsNetWork(getApplicationContext()) == 0) {

				Tools.setToast(AddView.this, getString(R.string.net_fail));
				search_c.setClickable(true);
			} else {

				keyword = engish.getText().toString().trim();
				Tools.setDialog(AddView.this);
				SearchThread(ACT_SEARCH);

			}
			break;
		case R.id.add_english_delete:
			engish.setText("");

			break;
		case R.id.add_year:
			myDialog();
			break;
		case R.id.add_tab05:
			// Both photo buttons refuse a sixth image; Const.FALG_IMG is set to 1 before each
			// photo screen opens.
			if (imgbitmaplist.size() == 5) {
				Tools.setToast(getApplicationContext(), "最多可以添加5张图片！");
			} else {
				Const.FALG_IMG = 1;
				startActivity(new Intent(AddView.this, TakePhoto.class));
			}

			break;
		case R.id.add_tab06:

			if (imgbitmaplist.size() == 5) {
				Tools.setToast(getApplicationContext(), "最多可以添加5张图片！");
			} else {
				Const.FALG_IMG = 1;
				startActivity(new Intent(AddView.this, LocalPhoto.class));
			}
			break;
		case R.id.add_text:
			// In mode 1 the database image ids go to the comment screen as an array; its result
			// arrives with request code 10.
			Const.falg_new = true;
			Intent it=new Intent(AddView.this, CommentView.class);
			if(decide==1 && img_noteid.size()>0){
				String[] img = new String[img_noteid.size()];
				for(int i=0;i<img_noteid.size();i++){
					img[i]=img_noteid.get(i);
				}
				it.putExtra("noteid", img);
			}
			it.putExtra("decide", decide);
			startActivityForResult(it,10);
			break;
		case R.id.add_img1:
			getImage(0);

			break;

		case R.id.add_img2:
			getImage(1);

			break;
		case R.id.add_img3:
			getImage(2);

			break;
		case R.id.add_img4:
			getImage(3);

			break;
		case R.id.add_img5:
			getImage(4);

			break;
		default:
			break;
		}
	}

	// 进度条接收
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Each action becomes a Handler message, so the work runs on the UI thread.
			String action = arg1.getAction();
			if (action.equals("com.eswine.PHOTO_FAIEL")) {
				handler.sendEmptyMessage(MSGID_TAKEPHOTOFAIEL);

			} else if (action.equals("com.eswine.PHOTO_SUCCESS")) {

				handler.sendEmptyMessage(MSGID_TAKEPHOTOSUCCESS);
			} else if (action.equals("com.eswine.PHOTO_TAKING")) {

				handler.sendEmptyMessage(MSGID_TAKINGPHTO);

			} else if (action.equals("com.eswine.ADD_TESTNOTE")) {

				handler.sendEmptyMessage(MSGID_ADD_TESTNOTE);
			} else if (action.equals("com.eswine.FINISH_NOTE")) {
				handler.sendEmptyMessage(MSGID_FINISH);
			}
		}
	};

	/**
	 * Set to false for exactly one text change after a wine is picked; that change only sets it
	 * back to true and starts no search.
	 */
	private boolean isSearchC = true;

	// 中文输入框监听
	private TextWatcher textWatcherC = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			Log.v("tag", "beforeTextChanged   isSearchC==" + isSearchC);
		}

		@Override
		public void afterTextChanged(Editable s) {

			// An empty field hides its buttons and list. Otherwise one of three cases holds: a
			// false isSearchC is reset, a set search_tag_c is cleared, or else a suggestion search
			// starts. After prefilling, the first setText hits the second case and the next typed
			// letter searches.
			keyword = china.getText().toString().trim();
			if (keyword.equals("")) {
				search_c.setVisibility(View.GONE);
				delete_c.setVisibility(View.GONE);
				cnamelistview.setVisibility(View.GONE);

			} else {
				search_c.setVisibility(View.VISIBLE);
				delete_c.setVisibility(View.VISIBLE);
				ETtag = "ch";

				// The two guards are kept separate, so a pick and a prefill each suppress only
				// their own single change.
				if (isSearchC == true) {
					if (!search_tag_c) {
						SearchThread(ACT_SEARCH_T);
					} else {
						search_tag_c = false;
					}
				} else {
					isSearchC = true;
				}

			}

		}
	};

	private boolean isSearchE = true;

	// 英文输入框监听
	private TextWatcher textWatcherE = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.v("tag", "beforeTextChanged   isSearchE==" + isSearchE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			keyword = engish.getText().toString().trim();
			if (keyword.equals("")) {
				search_e.setVisibility(View.GONE);
				delete_e.setVisibility(View.GONE);
				enamelistview.setVisibility(View.GONE);

			} else {
				search_e.setVisibility(View.VISIBLE);
				delete_e.setVisibility(View.VISIBLE);
				ETtag = "en";
				if (isSearchE == true) {
					if (!search_tag_e) {

						search_tag_e = false;
						SearchThread(ACT_SEARCH_T);
					} else {
						search_tag_e = false;
					}
				} else {
					isSearchE = true;
				}
			}

		}
	};

	boolean tishi_flag = true;
	String pr1;
	String pr2;

	// 价格输入框监听
	private TextWatcher price_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// pr1 is the current text and pr2 the last accepted one.
			pr1 = price.getText().toString().trim();
			// Eight or more characters restores the last accepted text, which fires this watcher
			// again with the shorter value; typing "12345678" brings back "1234567". Exactly "0"
			// clears the field.
			if (pr1.length() >= 8) {
				Tools.setToast(AddView.this, "价格最多输入7位数！");
				price.setText(pr2);
				price.setSelection(price.getText().toString().length());

			} else {
				pr2 = pr1;
				if (pr1.equals("0")) {
					price.setText("");
					Tools.setToast(AddView.this, "价格不能为0，请从新输入！");
				}
			}

		}
	};

	/**
	 * Checks run in order, and the first failure shows a toast and sends nothing: a name, the
	 * year, the price length, then text or an image.
	 */
	private void check() {
		content = addbasicInfo.getContens();
		String sound = addbasicInfo.getAudio();
		// Leading zeros are removed, so "0050" becomes "50", and "000" becomes "", which is later
		// sent as "无".
		pricestr = price.getText().toString().trim().replaceAll("^(0+)", "");
		if (china.getText().toString().trim().equals("") && engish.getText().toString().trim().equals("")) {
			Tools.setToast(this, "中文名/英文名/必须填写一项！");
		} else if (year.getText().toString().trim().equals("")
				|| year.getText().toString().trim().equals("选择年份")) {
			Tools.setToast(this, "年份必须填写！");
		} else if (pricestr.length() >= 8) {
			Tools.setToast(AddView.this, "价格长度必须在8位数以内！");
		} else if (content.equals("") && imgbitmaplist.size() == 0) {
			Tools.setToast(AddView.this, "图片/文字必须填写一项！");
		} else {

			// A wine id from search is dropped if either name was edited after the pick.
			if (!wine_id_sh.equals("")) {
				if (!china.getText().toString().equals(cname_sh)
						|| !engish.getText().toString().equals(ename_sh)) {
					wine_id = "";
				}
			}
			// Names that still match those passed in by the caller use the caller's wine id, even
			// after a search pick.
			if (china.getText().toString().equals(cname_it)
					&& engish.getText().toString().equals(ename_it)) {
				wine_id = wine_id_it;
			}

			getProgressDialog("正在发布，请稍后...");
			// An empty comment gets placeholder text, chosen by whether audio is attached.
			if (content.equals("")) {
				if (sound.equals("")) {
					content = "#图片酒评#同样精彩";
				}else{
					content = "#语音酒评#同样精彩";
				}

			} 

			if (pricestr.equals("")) {
				pricestr = "无";
			}

			// Images are converted to strings in slot order and sent first. The note itself goes
			// out after the last image id arrives. A send after a failed one starts again from the
			// first image, with no ids.
			imgstrlist.clear();
			imgindex = 0;
			imgidstr = new StringBuffer();
			if (imgbitmaplist.size() > 0) {
				appcation.setWriteTestnote_imgNum(imgbitmaplist.size());
				for (int i = 0; i < imgbitmaplist.size(); i++) {
					imgstrlist.add(Tools.bitmaptoString(imgbitmaplist.get(i)));
				}

				// Send stays disabled until a failure case in the Handler re-enables it or the
				// activity finishes.
				send.setEnabled(false);
				initThread(ACT_SEND_IMG, imgstrlist.get(0));
			} else {
				appcation.setWriteTestnote_imgNum(0);
				send.setEnabled(false);
				initThread(ACT_SEND, "");
			}

		}
	}

	/**
	 * Any name, image, text or audio makes the draft go to the save screen, with this screen left
	 * open; an empty form just closes.
	 */
	private void back() {

		if (!(china.getText().toString().trim().equals("") && engish.getText().toString()
				.trim().equals(""))
				|| addbasicInfo.getImg_list().size() > 0
				|| !addbasicInfo.getContens().equals("")
				|| !addbasicInfo.getAudio().equals("")) {
			saveBasic();
			Intent intent = new Intent(AddView.this,Personal_note_save_View.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("basic", addbasicInfo);
			mBundle.putInt("decide", decide);
			intent.putExtras(mBundle);
			startActivity(intent);

		} else {
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);	
			// Only results with resultCode 1 are handled.
			if(resultCode==1){
			// Request 10 is the comment screen: its text is shown and the slots are rebuilt from
			// the shared bitmap list.
			if(requestCode==10){
				addbasicInfo = listInfo.getAddbasicInfo();
				if (addbasicInfo.getContens() != null) {
					String title_str = addbasicInfo.getContens();
					add_text.setText(title_str);
				}
				
				if (appcation.getImg_list_bitmap().size() != 0) {
					addimage.setVisibility(View.VISIBLE);
					imgbitmaplist = appcation.getImg_list_bitmap();
					for (int i = 0; i < imgbitmaplist.size(); i++) {
						viewList.get(i).setVisibility(View.VISIBLE);
						viewList.get(i).setImageBitmap(imgbitmaplist.get(i));
					}
					for (int i = imgbitmaplist.size(); i < viewList.size(); i++) {

						viewList.get(i).setImageBitmap(getIcon());
						viewList.get(i).setVisibility(View.INVISIBLE);
					}

					if (imgbitmaplist.size() != 5) {
						viewList.get(imgbitmaplist.size()).setVisibility(
								View.VISIBLE);
					}

				} else {
					viewList.get(0).setVisibility(View.VISIBLE);
					viewList.get(0).setImageBitmap(getIcon());
					viewList.get(1).setVisibility(View.INVISIBLE);

				}
				return;	
			}
			// Any other request carries the wine chosen on the search screen in the "wine" extra.
			wine = (WineInfo) data.getSerializableExtra("wine");
			wine_id_sh = wine.getId();
			cname_sh = wine.getWine_name();
			ename_sh = wine.getWine_e_name();

			// Both flags stop the next two setText calls from starting suggestion searches.
			isSearchE = false;
			isSearchC = false;
			china.setText(cname_sh);
			engish.setText(ename_sh);
			wine_id = wine_id_sh;
			china.clearFocus();
			engish.clearFocus();

			}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onEvent(AddView.this, "WINDEDETAIL_WRITE_COMMENT");
		// Re-enables the buttons disabled on tap while another screen was open, and shows the
		// draft text, which other screens may have changed.
		back.setClickable(true);
		search_e.setClickable(true);
		search_c.setClickable(true);
		if (addbasicInfo.getContens() != null) {
			String title_str = addbasicInfo.getContens();
			add_text.setText(title_str);

		}

		super.onResume();
	}

	// 注册广播
	private void registerAct() {
		// Registered in onCreate before init, but the receiver only uses the Handler when a
		// broadcast arrives, by which time init has built it.
		IntentFilter filter = new IntentFilter();

		// 进度条
		filter.addAction("com.eswine.PHOTO_FAIEL");
		filter.addAction("com.eswine.PHOTO_SUCCESS");
		filter.addAction("com.eswine.PHOTO_TAKING");
		filter.addAction("com.eswine.ADD_TESTNOTE");
		filter.addAction("com.eswine.FINISH_NOTE");

		registerReceiver(receiver, filter);

	}

	// 搜索
	private void SearchThread(final int state) {
		// Exactly one Message is always sent. If the reply is null, what stays at its default of
		// 0, which is MSG_NET_FAILE.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				String url;
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;

				} else {

					try {

						// Encodes as UTF-8, turns %20 back into + and keeps ':' and '/' literal,
						// so "a b:c" becomes "a+b:c".
						keyword = URLEncoder.encode(keyword, "utf-8");
						keyword = keyword.replaceAll("%20", "\\+");
						keyword = keyword.replaceAll("%3A", ":").replaceAll(
								"%2F", "/");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// 关键字搜索
					url = "wine.search_list_v285" + Const.token
							+ "&keyword=" + keyword;

					String jsonstr = Net.setNet(url);// 调用接口获取出参，是json对象
					if (jsonstr != null) {
						switch (state) {
						case ACT_SEARCH:
							// For the explicit search the parse only sets JsonParseUtil.tag, and
							// the raw JSON is forwarded.
							JsonParseUtil.get_newtestnote_serach(jsonstr, "");
							msg.what = ACT_SEARCH;
							msg.obj = jsonstr;
							break;
						case ACT_SEARCH_T:
							// 获取数据
							msg.obj = JsonParseUtil
									.get_newtestnote_serach(jsonstr, ETtag);
							msg.what = ACT_SEARCH_T;
							break;
						}

					}
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	private void initThread(final int state, final String img_str) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				// Unlike SearchThread, each action sets MSG_NET_FAILE explicitly when the reply is
				// null or empty.
				if (Tools.IsNetWork(getApplicationContext()) == 0) {
					msg.what = MSG_NET_FAILE;
				} else {
					switch (state) {
					case ACT_SEND_SOUND:
						String jsonstr3 = Net.setNet(NetParameters
								.setjiuping_sendVideo(tid,logininfo.getUid(),Const.IMGFILE+"sound/"+addbasicInfo.getAudio()),
								"jiuping.send_video");
						if (jsonstr3 != null) {
							msg.what = ACT_SEND_SOUND;
							JsonParseUtil.getUserActResult(jsonstr3);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;

					case ACT_SEND:
						String imgid = "";
						if (imgstrlist.size() > 0) {
							// Drops the leading comma of the accumulated ids; imgidstr is filled
							// only when images were uploaded first.
							imgid = imgidstr.substring(1).toString();
						}
						String jsonstr2 = Net.setNet(NetParameters
								.setJiuping(logininfo.getUid(),china.getText().toString(), engish.getText()
										.toString(), yearstr, imgid, wine_id,
										(int) score.getRating(), content,
										pricestr), "jiuping.send");
						if (jsonstr2 != null) {
							msg.what = ACT_SEND;
							msg.obj = JsonParseUtil.getNewTest(jsonstr2);

						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					case ACT_SEND_IMG:
						String jsonstr = Net.setNet(
								NetParameters.setJiupingImg(img_str),
								"jiuping.jiuping_img");
						if (jsonstr != null) {
							msg.what = ACT_SEND_IMG;
							msg.obj = JsonParseUtil.getSendImg(jsonstr);
						} else {
							msg.what = MSG_NET_FAILE;
						}
						break;
					case ACT_GETWINE_BUYID:
						// For this action, img_str carries the wine id.
						url = Net.url
								+ "wine.wine_info_v291"
								+ Const.token
								+ "&wineid="
								+ img_str
								+ "&uid="
								+ logininfo.getUid()
								+ "&lat="
								+ Const.latitude
								+ "&lng="
								+ Const.longitude;
						String data = Net.getHttpResult(url);
						if(!TextUtils.isEmpty(data)){
							getjson(data);
							msg.what = ACT_GETWINE_BUYID;
						}else{
							msg.what = MSG_NET_FAILE;
						}
						break;
					}
				}

				handler.sendMessage(msg);
			}
		}.start();
	}
	private void getjson(String data) {
		
		try {
			// Names are stored only when errno is "0". Any exception, including a missing "rst",
			// which is read before errno, leaves the map unchanged.
			JSONObject object=new JSONObject(data);
			JSONObject object1=object.getJSONObject("rst");
			if(object.getString("errno").equals("0")){
				map.put("cname", object1.getString("cname"));
				map.put("fname", object1.getString("fname"));
			}
		} catch (Exception e) {
			return;

		}
		
	}
	// 时间对话框
	private void myDialog() {

		// A chosen number such as "1999" is shown as "1999年" while yearstr keeps "1999"; "无年份"
		// already contains 年, so it is shown unchanged and yearstr keeps that text.
		AlertDialog ad = new AlertDialog.Builder(this).setTitle("请选择时间：")
				.setItems(strs, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						yearstr = strs[which];
						if (!yearstr.contains("年")) {
							year.setText(yearstr + "年");

							if (yearstr.equals("无年份")) {
								yearstr = "";
							}

						} else {
							year.setText(yearstr);
						}

					}
				}).create();
		ad.show();
	}

	/**
	 * Decodes the add-image drawable again on every call.
	 */
	private Bitmap getIcon() {
		Bitmap bitIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_newtestingnote_addimages_2_normal);
		return bitIcon;

	}

	public void getImage(int id) {

		// The slot index is compared with the image count. With two images, slot 1 opens the
		// viewer, slot 2 opens the photo selector and slot 3 asks for images to be added in order.
		List<String> img_list = ListInfo.getInstance().getAddbasicInfo().getImg_list();
		// In mode 1 the viewer gets the slot's database id, and it gets "new" for images added in
		// this session.
		if (id > img_list.size()) {
			Toast toast = Toast.makeText(AddView.this, "请依次添加图片", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (img_list.size() > id) {
			Const.FALG_IMG = 1;
			Intent intent = new Intent(AddView.this, WatchPhoto.class);
			if(decide==1 && img_noteid.size()>id){
				intent.putExtra("noteid",img_noteid.get(id));	
			}else{
				intent.putExtra("noteid","new");	
			}
			
			intent.putExtra("imagename", img_list.get(id) + "");
			startActivity(intent);

		} else {
			Const.FALG_IMG = 1;
			startActivity(new Intent(AddView.this, PhotoSelect.class));
		}

	}

	private void getProgressDialog(String msg) {
		// The dialog cannot be cancelled by back or an outside touch; only dismissProgressDialog
		// closes it, and it also drops the reference.
		pro = new ProgressDialog(AddView.this);
		pro.setCancelable(false);
		pro.setCanceledOnTouchOutside(false);
		pro.setMessage(msg);
		pro.show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and runs the same draft check as the back button; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void dismissProgressDialog() {
		// A dialog that is not showing stays referenced in pro.
		if (pro != null && pro.isShowing()) {
			pro.dismiss();
			pro = null;
		}
	}
	/**
	 * Clears the view's focus and hides the soft keyboard for that view's window.
	 */
	public void CloseKeyBoard(View v) {
		v.clearFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}
}
