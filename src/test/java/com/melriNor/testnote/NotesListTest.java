package com.melriNor.testnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.main.MainTableView;
import com.melriNor.ui.testnote.Testnote_MainView;
import com.melriNor.ui.testnote.Testnote_NewView;
import com.melriNor.ui.testnote.Testnote_WineDetail;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The notes tab: newest, followed-wine and own notes, the topic list and the personal note lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesListTest {
	@Before
	public void up() {
		Tn.up();
	}

	@Test
	public void newestNotesComeTenAPageRefreshOnTabTapAndOpenTheirDetail() throws Exception {
		for (int i = 1; i <= 6; i++)
			Tn.note("102", "1006", "长城干红", "新酒评" + i);
		Testnote_MainView m = Tn.notesTab();
		Testnote_NewView n = (Testnote_NewView) m.getCurrentActivity();
		final ListView l = (ListView) n.findViewById(R.id.testnote_listview1);
		assertTrue(Tn.until(() -> Tn.count(l) == 10));
		List<String> first = Phone.texts(Tn.row(l, 0));
		assertTrue(first.toString(), first.contains("新酒评6") && first.contains("酒友小李") && first.contains("¥ 88"));
		Tn.more(l);
		assertEquals(12, Tn.count(l));
		assertTrue(Phone.texts(Tn.row(l, 11)).contains("层次丰富，单宁细腻，回味很长 #波尔多# @品酒师小王"));
		assertEquals(null, Tn.find(l, "查看更多"));

		Tn.note("103", "1002", "玛歌酒庄", "刚写的酒评");
		MainTableView main = (MainTableView) m.getParent();
		main.findViewById(R.id.main_tab_testnote).performClick();
		assertTrue(Tn.until(() -> Phone.texts(Tn.row(l, 0)).contains("刚写的酒评")));
		assertEquals(10, Tn.count(l));

		Tn.tapRow(l, 1);
		Intent i = Tn.started(n);
		assertEquals(Testnote_WineDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(Tn.get("jiuping.get_jp&page=1").toString().contains("\"id\":\"" + i.getStringExtra("id") + "\""), true);
		Tn.offline();
		Tn.tapRow(l, 1);
		Tn.toast(n.getString(R.string.net_fail));
	}
}
