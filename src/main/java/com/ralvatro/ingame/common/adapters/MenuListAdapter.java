/*
 * Backs a list of menu rows drawn from one ordered list of strings, where some positions are
 * marked as separators. addItem and addSeparatorItem append entries and trigger a redraw.
 * getItemViewType reads the separator positions so that getView inflates or reuses the matching
 * row view and sets its text.
 */
package com.ralvatro.ingame.common.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.MenuListItem;
import com.ralvatro.ingame.common.views.MenuListItemSeparator;

import java.util.ArrayList;
import java.util.TreeSet;

public class MenuListAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * The list recycles views per type, so the type values must run from 0 up to one less than
     * this count; that gives 2 here.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

    private ArrayList<String> mData = new ArrayList<>();
    /**
     * Holds indices into mData. Entries are only ever appended, so a recorded index keeps pointing
     * at the same separator.
     */
    private TreeSet mSeparatorSet = new TreeSet();

    public void addItem(String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSeparatorItem(String item) {
        mData.add(item);
        // save separator position
        mSeparatorSet.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, after addItem("A"), addSeparatorItem("B") and addItem("C"), the set holds
        // {1}. Position 1 then maps to TYPE_SEPARATOR, and positions 0 and 2 map to TYPE_ITEM.
        return mSeparatorSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its index, so ids hold no meaning beyond the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);

        switch(type) {
            case TYPE_ITEM:
                // A recycled view is reused only when its class matches this row's type; otherwise
                // a fresh row is inflated so that the cast below succeeds.
                if (view == null || !(view instanceof MenuListItem))
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item, parent, false);

                ((MenuListItem) view).setText(mData.get(position));
                break;

            case TYPE_SEPARATOR:
                if (view == null || !(view instanceof MenuListItemSeparator))
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item_separator, parent, false);

                ((MenuListItemSeparator) view).setText(mData.get(position));
                break;
        }

        return view;
    }
}
