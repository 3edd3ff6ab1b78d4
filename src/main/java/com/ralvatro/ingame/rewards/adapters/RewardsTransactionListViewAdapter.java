/*
 * Flattens rewards rows into one list for a ListView, with three row kinds: items, blank spacers
 * and section headers. Spacer and header positions are kept in two index lists, and
 * getItemViewType picks a row's kind by scanning them. Each addSeparatorItem appends a spacer then
 * a header, so a section reads spacer, header, items, which getView relies on to style a section's
 * last item and to count a header's items.
 */
package com.ralvatro.ingame.rewards.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.rewards.views.RewardsTransactionListHeader;
import com.ralvatro.ingame.rewards.views.RewardsTransactionListItem;

import java.util.ArrayList;
import java.util.Date;

public class RewardsTransactionListViewAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION_SPACER = 1;
	private static final int TYPE_SEPARATOR = 2;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	private ArrayList<TransactionItem> mData = new ArrayList<TransactionItem>();
	/**
	 * Positions in mData of spacer rows; filled in step with mSeparatorSet, so entry k of each
	 * belongs to the same section.
	 */
	private ArrayList<Integer> mSectionSpacerSet = new ArrayList<Integer>();
	private ArrayList<Integer> mSeparatorSet = new ArrayList<Integer>();

	private boolean isEndOfSection(int position) {
		int nextIndex = position + 1;
		// An item closes its section when it is the final row or the next row is a spacer.
		return nextIndex == (mData.size()) || getItemViewType(nextIndex) == TYPE_SECTION_SPACER;
	}

	public void addItem(String text) {
		// A text-only row gets 0 coins and, through the next overload, a null date.
		addItem(text, 0);
	}

	public void addItem(String text, Integer coins) {
		addItem(text, coins, null);
	}

	public void addItem(String text, Integer coins, Date date) {
		TransactionItem item = new TransactionItem();
		item.setText(text);
		item.setCoins(coins);
		item.setDate(date);
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addSeparatorItem(String text) {
		// Example: on an empty adapter, addSeparatorItem then two addItem calls give a spacer at
		// 0, the header at 1 and items at 2 and 3; the spacer and header rows have no coins or
		// date, and the spacer has no text.
		TransactionItem spacerItem = new TransactionItem();
		mData.add(spacerItem);

		mSectionSpacerSet.add(mData.size() - 1);

		TransactionItem item = new TransactionItem();
		item.setText(text);
		mData.add(item);
		// save separator position
		mSeparatorSet.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position).getText();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (mSectionSpacerSet.contains(position)) {
			return TYPE_SECTION_SPACER;
		}

		if (mSeparatorSet.contains(position)) {
			return TYPE_SEPARATOR;
		}

		return TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retval = convertView;
		switch (getItemViewType(position)) {
			case TYPE_ITEM:
				// A recycled view is reused only if it is already an item view; otherwise a fresh
				// item layout is inflated.
				if(convertView == null || !(convertView instanceof RewardsTransactionListItem)) {
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					retval = inflater.inflate(R.layout.rewards_transaction_list_item, parent, false);
				}
				((RewardsTransactionListItem) retval).setText(mData.get(position).getText());
				((RewardsTransactionListItem) retval).setCoins(mData.get(position).getCoins());
				((RewardsTransactionListItem) retval).setDate(mData.get(position).getDate());

				retval.setBackground(retval.getResources().getDrawable(
								isEndOfSection(position) ?
												R.drawable.bg_rewards_transaction_list_last_item :
												R.drawable.bg_rewards_transaction_list_item
				));

				break;
			case TYPE_SECTION_SPACER:
				// 20 dp to pixels with rounding: at density 2.0 this is 40.5, truncated to 40. A
				// new plain view is made each time, so convertView is never reused here.
				int heightPixels = (int)((20 * parent.getContext().getResources().getDisplayMetrics().density) + 0.5f);
				retval = new View(parent.getContext());
				retval.setMinimumHeight(heightPixels);
				break;
			case TYPE_SEPARATOR:
				if(convertView == null || !(convertView instanceof RewardsTransactionListHeader)) {
					LayoutInflater inflater = LayoutInflater.from(parent.getContext());
					retval = inflater.inflate(R.layout.rewards_transaction_list_header, parent, false);
				}
				((RewardsTransactionListHeader) retval).setText(mData.get(position).getText());

				// The count is the number of item rows under this header: up to the next section's
				// spacer, or to the end of the list for the last header.
				int separatorIndex = mSeparatorSet.indexOf(position);
				// Example: rows spacer 0, header 1, items 2 and 3, spacer 4, header 5, item 6.
				// Header 1 is not the last, so count = 4 - 1 - 1 = 2; header 5 is the last, so
				// count = 7 - 5 - 1 = 1.
				int count = separatorIndex == mSeparatorSet.size()-1 ?
								mData.size()-position-1 :
								mSectionSpacerSet.get(separatorIndex+1)-position-1;
				((RewardsTransactionListHeader) retval).setCount(count);

				retval.setBackground(retval.getResources().getDrawable(R.drawable.bg_rewards_transaction_list_header));
				break;
		}
		return retval;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every type value, 0 to 2, that getItemViewType returns.
		return TYPE_MAX_COUNT;
	}

	/**
	 * Does not call notifyDataSetChanged itself; the list refreshes on the next add call.
	 */
	public void reset(){
		mData.clear();
		mSectionSpacerSet.clear();
		mSeparatorSet.clear();
	}

	private class TransactionItem {

		private Integer coins;
		private Date date;
		private String text;

		public Integer getCoins() {
			return coins;
		}

		public Date getDate() {
			return date;
		}

		public String getText() {
			return text;
		}

		public void setCoins(Integer coins) {
			this.coins = coins;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

}
