package com.melriNor.saoma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.saoma.MySaoMaActivity;
import com.melriNor.ui.saoma.SaoMaMyFindEndActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyScansTest {
	@Before
	public void up() {
		S.up();
	}

	@Test
	public void tabsShowCountsAndRecognisedScans() throws Exception {
		Phone.login("13800000001");
		MySaoMaActivity my = S.open(MySaoMaActivity.class, S.intent(MySaoMaActivity.class).putExtra("uid", "101").putExtra("scanCount", "2"));
		S.see(my, "1已识别");
		final SaoMaMyFindEndActivity end = SaoMaMyFindEndActivity.getInstance();
		final ListView lv = (ListView) end.findViewById(R.id.listview_saoma_my_end);
		S.until(() -> lv.getAdapter().getCount() > 2);
		S.run(500);
		System.out.println("MY " + S.texts(my));
		System.out.println("END " + S.texts(end));
		Phone.shot(my.getWindow().getDecorView(), "/tmp/w7my.png");
	}
}
