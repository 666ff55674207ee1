/*
 * Binds a winery's wines, given as JIuzhuangwineInfo objects plus a parallel list of strings, into
 * jiuzhuangdetail_item rows. Each row shows the two names, the annual yield and the matching
 * list_count string. Each row's detail button opens WineDetailsView for that wine's id, skipping
 * taps that come too quickly and showing a toast instead when Tools.IsNetWork returns 0.
 */
package com.melriNor.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melriNor.R;
import com.melriNor.been.datainfo.JIuzhuangwineInfo;
import com.melriNor.ui.home.advert.WineDetailsView;
import com.melriNor.util.Tools;

import java.util.List;

public class JiuzhuangDetailLinAda extends BaseAdapter {
	private List<JIuzhuangwineInfo> list;
	/**
	 * Parallel to list: entry i is shown in row i, so it needs at least list.size() entries.
	 */
	private List<String> list_count;
	private Context context;

	public JiuzhuangDetailLinAda(Context context, List<JIuzhuangwineInfo> list,
			List<String> list_count) {
		this.context = context;
		this.list = list;
		this.list_count = list_count;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the wine object.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View converView, ViewGroup parent) {
		ViewHodler hodler;
		if (converView == null) {
			converView = LayoutInflater.from(context).inflate(
					R.layout.jiuzhuangdetail_item, null);
			hodler = new ViewHodler();
			hodler.txt_cname = (TextView) converView.findViewById(R.id.cname);
			hodler.txt_fname = (TextView) converView.findViewById(R.id.fname);
			hodler.txt_chanliang = (TextView) converView
					.findViewById(R.id.chanliang);
			hodler.txt_size = (TextView) converView.findViewById(R.id.size);
			hodler.mbt_xiangqing = (ImageButton) converView
					.findViewById(R.id.mbt_xiangqing);
			converView.setId(position);
			converView.setTag(hodler);
		} else {
			hodler = (ViewHodler) converView.getTag();
		}
		JIuzhuangwineInfo info = list.get((position) % list.size());
		hodler.txt_cname.setText(info.getCname());
		hodler.txt_fname.setText(info.getFname());
		// A null or empty yield shows the placeholder text instead of a number.
		if (TextUtils.isEmpty(info.getYield())) {
			hodler.txt_chanliang.setText("年产量：     暂无");
		} else {
			hodler.txt_chanliang.setText("年产量：     " + info.getYield());
		}
		// Indexed with the same position as the wine list; the modulo uses list.size(), not
		// list_count.size().
		hodler.txt_size.setText(list_count.get((position) % list.size()));
		final int id = info.getId();
		// A new listener is set on every bind, so a recycled row's button always opens the wine it
		// currently shows.
		hodler.mbt_xiangqing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that Tools.isFastDoubleClick flags are dropped, so a quick double tap opens
				// one screen.
				if (Tools.isFastDoubleClick()) {
					return;
				} else {
					// A result of 0 from Tools.IsNetWork shows the net_fail string as a toast
					// instead of opening the details.
					if (Tools.IsNetWork(context) != 0) {
						Intent intent = new Intent(context,
								WineDetailsView.class);
						intent.putExtra("from", "jiuzhuang");
						// The id is sent as a string (42 becomes "42"), together with
						// from="jiuzhuang".
						intent.putExtra("id", id + "");
						context.startActivity(intent);
					} else {
						Tools.setToast(context,
								context.getString(R.string.net_fail));
					}
				}

			}
		});
		return converView;
	}

	static class ViewHodler {
		TextView txt_cname;

		TextView txt_fname;

		TextView txt_chanliang;

		TextView txt_size;

		ImageButton mbt_xiangqing;
	}
}
