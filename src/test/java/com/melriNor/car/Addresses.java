/*
 * Works the address form the way its own pickers do. pick taps a region field, finds the row with
 * the wanted label in the dialog that opens, and clicks it. fill sets name and phone, then
 * province, city and district in that order, then the street. The order matters because a city
 * can't be chosen before a province (see the "请先选择省份" toast in AddressTest).
 */
package com.melriNor.car;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import com.melriNor.Phone;
import com.melriNor.R;
import com.melriNor.ui.tuan.AddressEditeView;
import org.robolectric.shadows.ShadowDialog;

/** Filling in the address form as a person does: name, phone, province → city → district pickers, street. */
final class Addresses {
	/**
	 * Static helpers only; never instantiated.
	 */
	private Addresses() {
	}

	/** Picks the row named name in the region dialog that tapping the field opens. */
	static void pick(AddressEditeView a, int field, String name) throws Exception {
		a.findViewById(field).performClick();
		// The dialog that the click just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.listView_address_detail);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Builds each row through the adapter rather than reading the ListView's children, so
			// rows not yet laid out still count.
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.textView_address_item_name)).getText().toString().equals(name)) {
				lv.performItemClick(row, i, i);
				// Lets the choice reach the form before the next field is tapped.
				Phone.settle(300);
				return;
			}
		}
		// No row carries the label, e.g. a district outside the chosen city.
		throw new AssertionError("no region " + name);
	}

	static void fill(AddressEditeView a, String name, String phone, String province, String city, String district,
			String street) throws Exception {
		((TextView) a.findViewById(R.id.edittext_address_edite_uname)).setText(name);
		((TextView) a.findViewById(R.id.edittext_address_edite_phone)).setText(phone);
		// Each picker's choices depend on the one before, so this order is required.
		pick(a, R.id.textview_address_edite_province, province);
		pick(a, R.id.textview_address_edite_city, city);
		pick(a, R.id.textview_address_edite_town, district);
		((TextView) a.findViewById(R.id.edittext_address_edite_street)).setText(street);
	}
}
