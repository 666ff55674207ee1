package com.melriNor.testnote;

import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.testnote.Testnote_MainView;
import com.melriNor.ui.testnote.Testnote_NewView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreTest {
	@Before
	public void up() {
		Tn.up();
	}

	@Test
	public void explore() throws Exception {
		Testnote_MainView m = Tn.notesTab();
		Testnote_NewView n = (Testnote_NewView) m.getCurrentActivity();
		ListView l = (ListView) n.findViewById(R.id.testnote_listview1);
		Tn.until(() -> Tn.count(l) > 0);
		Tn.run(500);
		System.out.println("COUNT " + Tn.count(l));
		System.out.println("ROWS " + Tn.rows(l));
		System.out.println("TEXTS " + Tn.texts(m));
		Phone.shot(m.getWindow().getDecorView(), "/tmp/tn_new.png");
	}
}
