/*
 * Contract for list rows: a view-type index and a method that builds the row's view.
 */
package destiny.applock.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Item {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView, ViewGroup p,int resid);
}
