/*
 * Describes one launchable activity as a list row, holding its explicit launcher intent, label,
 * subtext, icons and package name. getView inflates or reuses a row through a cached view holder,
 * then shows a locked or unlocked image according to whether packageName is in
 * Constants.lockedPackages.
 */
package destiny.applock.util;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import destiny.applock.CustomListViewAdapter;
import destiny.applock.R;

public class LaunchableAppInfo implements Item {

	public Intent intent = new Intent(Intent.ACTION_MAIN);
	public CharSequence label;
	public CharSequence subtext;
	public Drawable icon;
	public Drawable lockIcon;
	public String packageName;

	/**
	 * Targets the given activity explicitly, so starting intent opens exactly that activity.
	 */
	public LaunchableAppInfo(ComponentName componentName) {
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(componentName);
	}

	@Override
	public String toString() {
		return "LaunchableAppInfo{" + "intent=" + intent + ", label=" + label
				+ ", subtext=" + subtext + ", icon=" + icon + ", lockIcon="
				+ lockIcon + ", packageName=" + packageName + '}';
	}

	@Override
	public int getViewType() {
		// Tells the adapter which row layout this item uses, so recycled views are only handed
		// back to items of the same type.
		return CustomListViewAdapter.RowType.LIST_ITEM.ordinal();
	}

	/**
	 * Caches the row's child views in the row's tag, so reused rows skip findViewById.
	 */
	static class RecordHolder {
		TextView txtTitle;
		ImageView imageItem;
		TextView subtext;
		ImageView lockImage;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView,
			ViewGroup parent, int resid) {
		View row = convertView;
		RecordHolder holder = null;
		// A recycled convertView must have been inflated from the same resid by this method, or
		// its tag is not a RecordHolder.
		if (row == null) {
            row = inflater.inflate(resid, parent, false);
			holder = new RecordHolder();
			holder.txtTitle = row.findViewById(R.id.item_text);
			holder.subtext = row.findViewById(R.id.item_subtext);
			holder.imageItem = row.findViewById(R.id.item_image);
			holder.lockImage = row.findViewById(R.id.lock_image);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}
		holder.txtTitle.setText(label);

        holder.txtTitle.setTextColor(Color.WHITE);
        holder.txtTitle.setTypeface(Typeface.SERIF);
		holder.imageItem.setImageDrawable(icon);
		holder.lockImage.setImageDrawable(lockIcon);
		holder.subtext.setText(subtext);
        holder.subtext.setTextColor(Color.WHITE);
        holder.subtext.setTypeface(Typeface.SERIF);
		// Replaces lockIcon with the current lock state each time the row is bound; lockedPackages
		// must already be filled by Constants.initialize.
		if (Constants.lockedPackages.contains(packageName))
			holder.lockImage.setImageDrawable(inflater.getContext()
					.getResources().getDrawable(R.drawable.locked));
		else
			holder.lockImage.setImageDrawable(inflater.getContext()
					.getResources().getDrawable(R.drawable.unlocked));
		return row;
	}

}
