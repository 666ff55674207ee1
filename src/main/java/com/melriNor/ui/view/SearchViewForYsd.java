/*
 * A compound search bar for wine lists: it inflates search_layout_ysd into itself, keeps past
 * search terms in a KwDao store, and reports events to the host through the callBackYsdListener
 * given to setListener. Typing toggles the cancel button's label between 取消 and 搜索 and swaps the
 * history panel for the clear button; onClick later reads that label back to choose between
 * cancelling and searching. A search trims the text, stores it once in history, URL-encodes it as
 * UTF-8 and passes it to getKeywordResult. The listener must be set before the clear button, the
 * text box or the back button is tapped, as those call it directly.
 */
package com.melriNor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.melriNor.R;
import com.melriNor.adapter.YsdSearchWineAdapter;
import com.melriNor.sqlmanager.KwDao;
import com.melriNor.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class SearchViewForYsd extends RelativeLayout implements OnClickListener {

	private Button clear;
	private Button cancel;
	private Button search;
	public EditText et_search;
	private Button bt_saoma;
	public LinearLayout lin_search_history;
	private ListView search_listview;
	private YsdSearchWineAdapter adapter_history;
	private ImageButton recomendlist_mbt_back;
	private Button bt_clear_search_history;
	private RelativeLayout rel_search_history_action;
	/**
	 * Used for the history store, toasts, the input method service and the Activity cast in
	 * setEtFousce, so it must be an Activity.
	 */
	private Context context;
	// 数据库connect
	private KwDao dao;

	// 回调接口
	private callBackYsdListener listener;

	public callBackYsdListener getListener() {
		return listener;
	}

	public void setListener(callBackYsdListener listener) {
		this.listener = listener;
	}

	/**
	 * Each constructor creates dao before initView, because the handlers wired there read the
	 * history store.
	 */
	public SearchViewForYsd(Context context) {
		super(context);
		this.context = context;
		dao = new KwDao(context);
		initView(context);
	}

	public SearchViewForYsd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		dao = new KwDao(context);
		initView(context);
	}

	public SearchViewForYsd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dao = new KwDao(context);
		initView(context);
	}

	/**
	 * getKeywordResult receives the keyword already URL-encoded; finishActivity comes from the
	 * back button; hideWineShow comes just before the history list is rebuilt.
	 */
	public interface callBackYsdListener {
		public void getKeywordResult(String key);

		public void finishActivity();

		public void hideWineShow();
	}

	private void initView(Context context) {
		/**
		 * 加载XML文件
		 */
		View view = View.inflate(context, R.layout.search_layout_ysd, this);
		et_search = (EditText) view
				.findViewById(R.id.edittext_saoma_notfind_search2);
		// Must follow the et_search lookup, since it focuses that field while keeping the soft
		// keyboard hidden.
		setEtFousce(context);
		clear = (Button) view.findViewById(R.id.btn_saoma_notfind_clear);
		cancel = (Button) view.findViewById(R.id.btn_saoma_notfind_cancel);
		search = (Button) view.findViewById(R.id.home_saomiao);
		search_listview = (ListView) view
				.findViewById(R.id.home_search_history_listview);
		search_listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the start of a drag, closes the keyboard and
				// drops focus from the text box.
				CloseKeyBoard();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		search_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Reads the whole history again and picks by row, so the adapter must list the
				// same terms in the same order as findAll().
				String search_history = dao.findAll().get(index);
				lin_search_history.setVisibility(GONE);
				et_search.setText(search_history);
				// Puts the cursor after the term; the setText above also fires afterTextChanged,
				// which flips the label to 搜索 for non-empty text.
				et_search.setSelection(search_history.length());
			}
		});
		lin_search_history = (LinearLayout) view
				.findViewById(R.id.home_search_history_background);

		bt_clear_search_history = (Button) view
				.findViewById(R.id.bt_clear_search_history);
		rel_search_history_action = (RelativeLayout) view
				.findViewById(R.id.rel_clear_history);
		recomendlist_mbt_back = (ImageButton) view
				.findViewById(R.id.recomendlist_mbt_back);

		recomendlist_mbt_back.setOnClickListener(this);
		et_search.setOnClickListener(this);
		clear.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// The same home_saomiao view as search, found again here and wired to onClick.
		bt_saoma = (Button) findViewById(R.id.home_saomiao);
		bt_saoma.setOnClickListener(this);
		bt_clear_search_history.setOnClickListener(this);
		// 搜索点击事件
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// An IME action button (null event) or Enter key down searches.
				// Returning false keeps the default editor handling.
				if (event == null) {
					searchWine();
				} else if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_ENTER:
						searchWine();
						break;
					}
				}
				return false;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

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
				// Logs an analytics event on every change, including programmatic setText calls
				// such as clearing the box.
				MobclickAgent.onEvent(SearchViewForYsd.this.context,
						"YSD_WINE_LIST_SEARCH");
				// Whitespace-only text counts as empty: the label becomes 取消 and history shows;
				// otherwise the label becomes 搜索, clear shows and history hides. onClick compares
				// against these exact labels.
				if (et_search.getText().toString().trim().equals("")) {
					cancel.setText("取消");
					clear.setVisibility(GONE);
					lin_search_history.setVisibility(View.VISIBLE);
				} else {
					cancel.setText("搜索");
					clear.setVisibility(View.VISIBLE);
					lin_search_history.setVisibility(GONE);
				}
			}
		});
	}

	/**
	 * 搜索
	 */
	private void searchWine() {
		// Empty input shows a prompt toast and IsNetWork returning 0 shows the network toast; in
		// both cases nothing is stored or sent.
		if (!et_search.getText().toString().trim().equals("")) {
			if (Tools.IsNetWork(context) != 0) {
				// Read before hideSearchView, which empties the text box.
				String str_search = et_search.getText().toString().trim();
				// 隐藏搜索框
				hideSearchView();
				// 存储搜索词
				if (!dao.findAll().contains(str_search)) {
					dao.add(str_search);
				}
				// UTF-8 encoding turns "red wine" into "red+wine" and non-ASCII characters into
				// %XX bytes; the catch also swallows anything the listener throws.
				try {
					// 执行搜索
					listener.getKeywordResult(URLEncoder.encode(str_search,
							"UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Tools.setToast(context, context.getString(R.string.net_fail));
			}
		} else {
			Tools.setToast(context, "请输入要搜索的酒名");
		}
	}

	/**
	 * 隐藏搜索View
	 */
	private void hideSearchView() {
		clear.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		bt_saoma.setVisibility(View.VISIBLE);
		et_search.setText("");
		// Must come after setText(""), because afterTextChanged on empty text has just made the
		// history panel visible.
		lin_search_history.setVisibility(GONE);
		CloseKeyBoard();
	}

	/**
	 * 搜索框定位方法
	 * 
	 * @param context
	 */
	private void setEtFousce(Context context) {
		et_search.setFocusableInTouchMode(true);
		et_search.setFocusable(true);
		et_search.requestFocus();
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 隐藏键盘
	 */
	public void CloseKeyBoard() {
		et_search.clearFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}

	/**
	 * 查询所有搜索词
	 */
	private void selectData() {
		// Builds a new adapter over a fresh findAll() on every call; the clear-history row shows
		// only when the store holds at least one term.
		adapter_history = new YsdSearchWineAdapter(dao.findAll(), context);
		search_listview.setAdapter(adapter_history);
		search_listview.setVisibility(View.VISIBLE);
		if (dao.findAll().size() == 0) {
			rel_search_history_action.setVisibility(View.GONE);
		} else {
			rel_search_history_action.setVisibility(View.VISIBLE);
		}
	}

	private void delectData() {
		dao.deleteAll();
		adapter_history.notifyDataSetChanged();
		// The list stays hidden until selectData shows it again.
		search_listview.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_saoma_notfind_clear) {
			// A fast double click is ignored; the cancel and clear-history buttons use the same
			// guard.
			if (Tools.isFastDoubleClick()) {
			} else {
				et_search.setText("");
				listener.hideWineShow();
				selectData();
			}
		} else if (v.getId() == R.id.edittext_saoma_notfind_search2) {
			// Tapping the box opens history only when the box is empty; with text present the tap
			// changes nothing here.
			if (et_search.getText().toString().trim().equals("")) {
				bt_saoma.setVisibility(View.GONE);
				cancel.setVisibility(View.VISIBLE);
				lin_search_history.setVisibility(View.VISIBLE);
				listener.hideWineShow();
				selectData();
			}
		} else if (v.getId() == R.id.btn_saoma_notfind_cancel) {
			if (Tools.isFastDoubleClick()) {
			} else {
				// Relies on the label afterTextChanged set: 搜索 means the box has text, 取消 means it
				// is empty.
				if (cancel.getText().toString().trim().equals("搜索")) {
					if (Tools.IsNetWork(context) != 0) {
						// Unlike searchWine, this path leaves the typed text in the box and the
						// cancel button visible.
						String str_search = et_search.getText().toString()
								.trim();
						CloseKeyBoard();
						selectData();
						if (!dao.findAll().contains(str_search)) {
							dao.add(str_search);
						}
						try {
							listener.getKeywordResult(URLEncoder.encode(
									str_search, "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Called again after dao.add so the rebuilt list includes the new term;
						// the call above ran before it was stored.
						selectData();
						lin_search_history.setVisibility(GONE);
					} else {
						Tools.setToast(context, context.getString(R.string.net_fail));
					}
				} else if (cancel.getText().toString().trim().equals("取消")) {
					clear.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					et_search.setText("");
					// After setText(""), afterTextChanged has shown the history panel again, so it
					// is hidden here.
					lin_search_history.setVisibility(GONE);
					CloseKeyBoard();
					setEtFousce(context);
				}
			}
		} else if (v.getId() == R.id.bt_clear_search_history) {
			if (Tools.isFastDoubleClick()) {
			} else {
				if (dao.findAll() != null && dao.findAll().size() > 0) {
					delectData();
				}
			}
		} else if (v.getId() == R.id.recomendlist_mbt_back) {
			listener.finishActivity();
		}
	}

	/**
	 * Puts the bar into editing state: history and scan button hidden, cancel shown, box focused;
	 * the cancel label keeps whatever afterTextChanged last set.
	 */
	public void hideSearchList() {
		lin_search_history.setVisibility(GONE);
		bt_saoma.setVisibility(GONE);
		cancel.setVisibility(View.VISIBLE);
		setEtFousce(context);
	}

}
