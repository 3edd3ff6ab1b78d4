/*
 * Row view for one rewards transaction. Each setter stores its value and renders it straight into
 * the ButterKnife-bound children, so setters may only be called once inflation has finished. Coins
 * show as a signed number next to an icon, the date in the locale's long style, and the text as
 * given.
 */
package com.ralvatro.ingame.rewards.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class RewardsTransactionListItem extends RelativeLayout {
    /**
     * The positive and negative subpatterns force a sign: 5 renders as "+5" and -3 as "-3".
     */
    private final DecimalFormat coinFormat = new DecimalFormat("+#;-#");
    /**
     * Long date style of the default locale, with the month spelled out rather than given as a
     * number.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

    @BindView(R.id.rewards_transaction_list_item_coin_icon) protected ImageView coinIconView;
    @BindView(R.id.rewards_transaction_list_item_coins) protected TextView coinsTextView;
    @BindView(R.id.rewards_transaction_list_item_date) protected TextView dateView;
    @BindView(R.id.rewards_transaction_list_item_text) protected TextView textView;

    private Integer coins;
    private Date date;
    private String text;

    public RewardsTransactionListItem(final Context context) {
        this(context, null);
    }

    public RewardsTransactionListItem(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardsTransactionListItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setCoins(final Integer coins) {
        this.coins = coins;

        // coins must not be null, because the comparison with 0 unboxes it. Zero shows an empty
        // string and an INVISIBLE icon, which still keeps its space, so rows stay aligned.
        this.coinsTextView.setText(coins == 0 ? "" : coinFormat.format(coins));
        this.coinIconView.setVisibility(coins == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public void setDate(final Date date) {
        this.date = date;

        // A null date clears the text and uses GONE, so the date view gives up its space in the
        // layout instead of leaving a blank line.
        this.dateView.setText(date == null ? "" : dateFormat.format(date));
        this.dateView.setVisibility(date == null ? View.GONE : View.VISIBLE);
    }

    public void setText(final String text) {
        this.text = text;
        this.textView.setText(text);
    }
}
