/*
 * Adapts the mixed list of headers and app rows to a ListView. Each Item reports its view type as
 * a RowType ordinal, and the adapter picks the matching layout and lets the item fill in a new row
 * or reuse a recycled one.
 */
package destiny.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import destiny.applock.util.Item;

import java.util.List;

/**
 * The app list's adapter: each row is drawn by its Item, in the layout of its RowType.
 */
public class CustomListViewAdapter extends ArrayAdapter<Item> {
    public enum RowType { LIST_ITEM, HEADER_ITEM }

    private final LayoutInflater inflater;

    public CustomListViewAdapter(Context context, List<Item> items) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types makes the ListView pass getView a recycled row of the same kind
        // only, so a header layout is never handed to an app row.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        int layout = item.getViewType() == RowType.HEADER_ITEM.ordinal() ? R.layout.header_item : R.layout.list_item;
        return item.getView(inflater, convertView, parent, layout);
    }
}
