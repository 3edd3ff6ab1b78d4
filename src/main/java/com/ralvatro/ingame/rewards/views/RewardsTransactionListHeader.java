/*
 * Heads one section of the rewards transaction list, showing a title and a row count. Both
 * TextViews are found once inflation finishes, and both setters expect that to have happened
 * first.
 */
package com.ralvatro.ingame.rewards.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatro.ingame.R;

/**
 * Section header of the rewards transaction list: the section title and how many rows it holds.
 */
public class RewardsTransactionListHeader extends RelativeLayout {

    private TextView textView;
    private TextView countView;

    public RewardsTransactionListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = findViewById(R.id.rewards_transaction_list_header_text);
        // Before this runs, both fields are null and either setter would throw a
        // NullPointerException.
        countView = findViewById(R.id.rewards_transaction_list_header_count);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setCount(int count) {
        // String.valueOf keeps the int from reaching setText(int), which would treat it as a
        // string resource id.
        countView.setText(String.valueOf(count));
    }
}
