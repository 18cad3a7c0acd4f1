/*
 * A list row that shows only a title. Its view type is the HEADER_ITEM ordinal, which makes the
 * adapter inflate the header layout. getView assumes that layout's root is a TextView and reuses a
 * recycled row by just setting its text.
 */
package destiny.applock.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import destiny.applock.CustomListViewAdapter;

/**
 * A section title row of the app list.
 */
public class Header implements Item {
	private final String name;

	public Header(String name) {
		this.name = name;
	}

	@Override
	public int getViewType() {
		return CustomListViewAdapter.RowType.HEADER_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int resid) {
		TextView view = (TextView) (convertView == null ? inflater.inflate(resid, parent, false) : convertView);
		view.setText(name);
		return view;
	}
}
