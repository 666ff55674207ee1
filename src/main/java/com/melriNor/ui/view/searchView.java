/*
 * A search panel widget that switches between saved search history and live suggestions as the
 * user types. Each text change starts a background HTTP request, and the reply comes back through
 * mHandler, where a sequence number drops stale replies before the JSON is parsed into list_wine
 * and shown. Submitting a keyword saves it through SQList and opens SearchWineResultView with it;
 * a keyword is submitted by the keyboard action, by the cancel button when labelled "搜索", or by
 * tapping a history row. The cancel button's label ("搜索" or "取消") also acts as the mode flag that
 * onClick and the handler read.
 */
package com.melriNor.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.adapter.HomeSearchWineAdapter;
import com.melriNor.manager.Const;
import com.melriNor.sqlmanager.SQList;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.ui.home.search.SearchWineResultView;
import com.melriNor.ui.saoma.SaoMaActivity;
import com.melriNor.util.Net;
import com.melriNor.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class searchView  extends LinearLayout implements View.OnClickListener{
    /**
     * Lets the host close itself when the back button is pressed; setListener must be called
     * before that button is used, because onClick calls the listener directly.
     */
    public interface callBackListener{
        void finishActivity();
    }
    private callBackListener listener;

    public callBackListener getListener() {
        return listener;
    }

    public void setListener(callBackListener listener) {
        this.listener = listener;
    }

    /**
     * Both constructors store context before initView, because initView, its listeners and
     * setEtFousce all use it; setEtFousce casts it to Activity, so the view needs an Activity
     * context.
     */
    public searchView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }
    public searchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public EditText et_search;
    private Button clear, cancel, search;
    private ListView search_listview;
    /**
     * Parsed suggestions, each map holding cname, fname and id; the suggestion adapter is given
     * this same list object, so jsonWine's clear and add change what it shows.
     */
    List<Map<String, String>> list_wine = new ArrayList<Map<String, String>>();
    private String url_search;
    /**
     * Last raw response accepted by the handler; the empty string means no suggestions.
     */
    private String data_search;

    private TextView txt_history;
    private Button bt_clear_history;
    private ListView listview_search_history;
    private LinearLayout lin_search_history;
    private LinearLayout lin_search_hide;
    private HomeSearchWineAdapter adapter_history;
    private RelativeLayout rel_search_history_action;
    private LinearLayout home_search_lin_background, home_search_history_background;
    private Button bt_saoma;
    private Button bt_clear_search_history;
    private TextView txt_search_history;

    private static final int MSG_GET_SEA = 0;
    /**
     * Raised once per request in start_search; the handler accepts a reply only if its arg1 equals
     * the current value. Example: typing "a" then "ab" issues 1 then 2, so a late reply tagged 1
     * is dropped.
     */
    private int searchSeq = 0;
    private ImageButton recomendlist_mbt_back;

    private void initView(Context context) {
        View.inflate(context, R.layout.search_layout, this);
        et_search = (EditText) findViewById(R.id.edittext_saoma_notfind_search2);
        // Must follow the et_search lookup, since setEtFousce dereferences it.
        setEtFousce(context);
        clear = (Button) findViewById(R.id.btn_saoma_notfind_clear);
        cancel = (Button) findViewById(R.id.btn_saoma_notfind_cancel);
        search = (Button) findViewById(R.id.home_saomiao);
        search_listview = (ListView) findViewById(R.id.home_search_listview);
        // Scrolling either list closes the keyboard so it doesn't cover the rows.
        search_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CloseKeyBoard();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if ((Tools.IsNetWork(context) != 0)) {
                    // The modulo keeps the index inside list_wine; with 3 entries, position 4 maps
                    // to index 1.
                    String wineId = list_wine.get(position % list_wine.size()).get("id");
                    Intent it = new Intent(context, WineDetailsView.class);
                    it.putExtra("from", "other");
                    it.putExtra("id", wineId);
                    context.startActivity(it);
                } else {
                    Tools.setToast(context, context.getString(R.string.net_fail));
                }

            }
        });

        txt_search_history = (TextView) findViewById(R.id.txt_search_history);
        bt_clear_search_history = (Button) findViewById(R.id.bt_clear_search_history);
        lin_search_hide = (LinearLayout) findViewById(R.id.home_search_lin_background);
        lin_search_history = (LinearLayout) findViewById(R.id.home_search_history_background);
        listview_search_history = (ListView) findViewById(R.id.home_search_history_listview);
        rel_search_history_action = (RelativeLayout) findViewById(R.id.rel_clear_history);
        recomendlist_mbt_back=(ImageButton) findViewById(R.id.recomendlist_mbt_back);
        recomendlist_mbt_back.setOnClickListener(this);

        listview_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if ((Tools.IsNetWork(context) == 0)) {
                    Tools.setToast(context, context.getString(R.string.net_fail));
                } else {
                    // History rows are maps keyed "name", as loaded by selectData.
                    String keyword = ((Map<String, String>) listview_search_history.getItemAtPosition(position)).get("name")
                            .toString();

                    et_search.setText(keyword);

                    lin_search_history.setVisibility(View.GONE);

                    lin_search_hide.setVisibility(View.GONE);
                    // The first selectData reloads list_search after the delete so
                    // saveSearchData's duplicate check no longer finds the keyword and stores it
                    // again; the second reload shows the updated history.
                    delectItemData(keyword);// 去除该条信息
                    selectData();
                    saveSearchData(keyword);
                    selectData();
                    Intent intent = new Intent(context, SearchWineResultView.class);
                    intent.putExtra("searchContent", keyword);
                    context.startActivity(intent);
                }
            }
        });


        listview_search_history.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                CloseKeyBoard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        et_search.setOnClickListener(this);
        clear.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Same id as the search field, so bt_saoma and search refer to one button.
        bt_saoma = (Button) findViewById(R.id.home_saomiao);
        bt_saoma.setOnClickListener(this);
        bt_clear_search_history.setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action; for key events only ACTION_DOWN of Enter
                // searches, so one key press does not search twice. Returning false leaves default
                // handling in place.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text sets the label to "取消" and posts an empty MSG_GET_SEA; that message
                // has no obj, so the handler skips the sequence check and hides the suggestion
                // list. Otherwise, each keystroke starts a new request.
                if (et_search.getText().toString().trim().equals("")) {
                    cancel.setText("取消");
                    clear.setVisibility(View.GONE);
                    data_search = "";
                    lin_search_hide.setVisibility(View.GONE);
                    lin_search_history.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessage(MSG_GET_SEA);
                } else {
                    cancel.setText("搜索");
                    clear.setVisibility(View.VISIBLE);
                    lin_search_hide.setVisibility(View.VISIBLE);
                    lin_search_history.setVisibility(View.GONE);
                    start_search();
                }
            }
        });
    }

    private void start_search() {
        // Clears stale suggestions at once while the new request runs.
        list_wine.clear();
        if (search_listview.getAdapter() != null) {
            ((HomeSearchWineAdapter) search_listview.getAdapter()).notifyDataSetChanged();
        }
        String str_search = et_search.getText().toString().trim();
        try {
            // UTF-8 is always supported, so the catch only falls back to an empty keyword.
            str_search = URLEncoder.encode(str_search, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str_search = "";
        }
        url_search = "http://api.shop.example/index.php?m=api/jiuping/wine.search_list_v291&access_token="
                + Const.access_token + "&token_secret=" + Const.token_secret
                + "&keyword=" + str_search + "&page=" + 1;
        final String url = url_search;
        // Captured as finals for the worker thread; the page is fixed at 1.
        final int seq = ++searchSeq;
        new Thread() {
            @Override
            public void run() {
                super.run();
                String result = Net.getHttpResult(url);
                // A null result posts nothing, leaving the list cleared above.
                if (result != null) {
                    // Carries the sequence in arg1 and the body in obj to mHandler, which runs on
                    // the thread that built the view.
                    mHandler.obtainMessage(MSG_GET_SEA, seq, 0, result).sendToTarget();
                }
            }
        }.start();
    }

    // json解析
    private List<Map<String, String>> jsonWine() {
        // Refills and returns list_wine itself. An empty data_search or an errno other than "0"
        // leaves it empty. A JSONException stops the loop but keeps the rows already added: a bad
        // third row leaves two entries.
        list_wine.clear();
        try {
            if (data_search.equals("")) {
                return list_wine;
            }
            JSONObject json = new JSONObject(data_search);
            if (!json.getString("errno").equals("0")) {
                return list_wine;
            }
            JSONArray jsonArray = json.getJSONArray("rst");
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject object = jsonArray.getJSONObject(i);
                String cname = object.getString("cname");
                map.put("cname", cname);
                String name = object.getString("fname");
                map.put("fname", name);
                String id = object.getString("id");
                map.put("id", id);
                list_wine.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list_wine;
    }


    /**
     * Submits the trimmed text. An empty box shows a toast asking for a wine name, and no network
     * shows the failure toast. The keyword is read before hideSearchView clears the box, so the
     * intent still carries it.
     */
    private void searchWine() {
        if (!(et_search.getText().toString().trim().equals(""))) {
            if ((Tools.IsNetWork(context) != 0)) {
                String str_search = et_search.getText().toString().trim();
                hideSearchView();
                saveSearchData(str_search);
                Intent intent = new Intent(context, SearchWineResultView.class);
                intent.putExtra("searchContent", str_search);
                context.startActivity(intent);
            } else {
                Tools.setToast(context, context.getString(R.string.net_fail));
            }
        } else {
            Tools.setToast(context, "请输入要搜索的酒名");
        }
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 清除
            case R.id.btn_saoma_notfind_clear:
                if (!Tools.isFastDoubleClick()) {
                    // Clearing fires the watcher's empty branch, and selectData then reloads the
                    // history it shows.
                    et_search.setText("");
                    selectData();
                }
                break;
            // 点击搜索框
            case R.id.edittext_saoma_notfind_search2:
                setEdittextFoucsed();
                break;
            // 搜索,取消
            case R.id.btn_saoma_notfind_cancel:
                if (!Tools.isFastDoubleClick()) {
                    // The label set by the watcher decides between submitting and collapsing.
                    if (cancel.getText().toString().trim().equals("搜索")) {
                        if ((Tools.IsNetWork(context) != 0)) {
                            // Read before the box is cleared below, because clearing empties the
                            // text.
                            String str_search = et_search.getText().toString().trim();
                            CloseKeyBoard();// 关闭键盘
                            et_search.setText("");// 清空搜索框
                            selectData();// 显示搜索记录
                            saveSearchData(str_search);
                            selectData();
                            Intent intent = new Intent(context, SearchWineResultView.class);
                            intent.putExtra("searchContent", str_search);
                            context.startActivity(intent);

                        } else {
                            Tools.setToast(context, context.getString(R.string.net_fail));
                        }
                    } else if (cancel.getText().toString().trim().equals("取消")) {
                        // Collapses the whole panel and hides both buttons.
                        clear.setVisibility(View.GONE);
                        cancel.setVisibility(View.GONE);
                        et_search.setText("");
                        lin_search_hide.setVisibility(View.GONE);
                        lin_search_history.setVisibility(View.GONE);
                        CloseKeyBoard();
                        setEtFousce(context);
                    }
                }
                break;
            case R.id.txt_search_history:
                break;
            // 关闭搜索框
            case R.id.home_search_lin_background:
                if (!Tools.isFastDoubleClick()) {
                    hideSearchView();
                }
                break;
            // 扫描条形码
            case R.id.home_saomiao:
                Intent it = new Intent(context, SaoMaActivity.class);
                context.startActivity(it);
                break;
            // 清空历史记录
            case R.id.bt_clear_search_history:
                if (!Tools.isFastDoubleClick()) {
                    // The size check also ensures selectData has run, so adapter_history exists
                    // when delectData notifies it.
                    if (list_search != null && list_search.size() > 0) {
                        delectData();
                    }
                }
                break;
            case R.id.recomendlist_mbt_back:
                listener.finishActivity();
                break;
        }
    }

    /**
     * History rows from the database, in reversed order; selectData replaces the object on each
     * reload.
     */
    private List<Map<String, String>> list_search = new ArrayList<Map<String, String>>();

    /**
     * Stores the keyword unless list_search already holds a map equal to {"name": keyword}. The
     * check relies on list_search matching the database, so callers reload it first. Example: with
     * history ["merlot"], saving "merlot" stores nothing.
     */
    private void saveSearchData(String str_search) {
        if (list_search.size() == 0) {
            new SQList(context).saveSearchHistory(str_search);
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", str_search);
            if (!list_search.contains(map)) {
                new SQList(context).saveSearchHistory(str_search);
            }
        }
    }

    private void selectData() {
        list_search.clear();
        String sql = "select * from search_history";
        // The clear above empties the previous list, which the old adapter still holds, before the
        // variable is pointed at the fresh result.
        list_search = new SQList(context).getSearchList(sql);
        Collections.reverse(list_search);
        // A new adapter per reload; the third argument is 2 here and 1 for suggestions.
        adapter_history = new HomeSearchWineAdapter(list_search, context, 2);
        listview_search_history.setAdapter(adapter_history);
        // The clear-history row shows only when there is history.
        if (list_search.size() == 0) {
            rel_search_history_action.setVisibility(View.GONE);
        } else {
            rel_search_history_action.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setText("") triggers the watcher, which shows the history panel, so the visibility calls
     * must come after it to leave both panels hidden.
     */
    private void hideSearchView() {
        clear.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        bt_saoma.setVisibility(View.VISIBLE);

        et_search.setText("");
        lin_search_hide.setVisibility(View.GONE);
        lin_search_history.setVisibility(View.GONE);

        CloseKeyBoard();
    }

    private Context context;
    /**
     * Clears focus, then hides the keyboard using the field's window token.
     */
    public void CloseKeyBoard() {
        et_search.clearFocus();
        // 关闭键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }

    /**
     * adapter_history wraps this same list_search object, so clearing it in place and notifying
     * empties the shown history.
     */
    private void delectData() {
        String deleteSql = "delete from search_history";
        new SQList(context).DeleteNote(deleteSql);
        list_search.clear();
        adapter_history.notifyDataSetChanged();
    }

    private void delectItemData(String data) {
        // escape single quotes so the value stays inside the SQL string literal
        String escaped = data == null ? null : data.replace("'", "''");
        // Example: the keyword a'b produces where name = 'a''b'.
        String deleteSql = "delete from search_history where name = '" + escaped + "'";
        new SQList(context).DeleteNote(deleteSql);
    }

    /**
     * Handles two kinds of MSG_GET_SEA: replies from start_search with a body and sequence, and
     * empty posts from the watcher.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_SEA:
                    if (msg.obj != null) {
                        if (msg.arg1 != searchSeq) {
                            break;
                        }
                        data_search = (String) msg.obj;
                    }
                    // Suggestions render only while the label is "搜索", which means non-empty text;
                    // if the box was emptied before a reply arrived, the list is hidden.
                    if (cancel.getText().equals("搜索")) {
                        jsonWine();
                        if (list_wine.size() > 0) {
                            search_listview.setVisibility(View.VISIBLE);
                        } else {
                            search_listview.setVisibility(View.GONE);
                        }
                        HomeSearchWineAdapter adapter = new HomeSearchWineAdapter(list_wine, context, 1);
                        search_listview.setAdapter(adapter);
                    } else {
                        search_listview.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Focuses the field but sets the window's soft input mode to always hidden, so focus alone
     * does not open the keyboard.
     */
    private void setEtFousce(Context context) {
        et_search.setFocusableInTouchMode(true);
        et_search.setFocusable(true);
        et_search.requestFocus();
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Collapses both panels and swaps the scan button for the cancel button.
     */
    public void hideSearchList() {
        lin_search_hide.setVisibility(View.GONE);
        lin_search_history.setVisibility(View.GONE);
        bt_saoma.setVisibility(View.GONE);
        cancel.setVisibility(View.VISIBLE);
        setEtFousce(context);
    }

    /**
     * Acts only on an empty box: it shows and reloads the history and swaps the scan button for
     * cancel; with text present, the current state is kept.
     */
    public void setEdittextFoucsed() {

        if (et_search.getText().toString().trim().equals("")) {
            bt_saoma.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
            setEtFousce(context);

            lin_search_hide.setVisibility(View.GONE);
            lin_search_history.setVisibility(View.VISIBLE);
            selectData();
        }

    }
}
