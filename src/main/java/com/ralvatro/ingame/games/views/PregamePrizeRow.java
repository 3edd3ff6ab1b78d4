/*
 * Displays one prize in a pregame list as a row with its image, name, remaining count and an
 * "available" label. After inflation, onFinishInflate binds the annotated child views through
 * ButterKnife and takes a RequestManager from the context. loadPrize then fills those views from a
 * Prize, so it needs both to have happened and must only be called on a row that has finished
 * inflating.
 */
package com.ralvatro.ingame.games.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.Prize;
import com.ralvatro.ingame.core.RequestManager;

public class PregamePrizeRow extends RelativeLayout{

    @BindView(R.id.pregame_prize_row_bg)
    public View rowbg;
    @BindView(R.id.pregame_prize_row_name)
    public TextView prizeName;
    @BindView(R.id.pregame_prize_row_image)
    protected NetworkImageView image;
    @BindView(R.id.pregame_prize_row_divider)
    public View divider;
    @BindView(R.id.pregame_prize_row_count)
    public TextView prizeCount;
    @BindView(R.id.pregame_prize_row_available)
    public TextView prizeAvailable;

    /**
     * Null until onFinishInflate runs; loadPrize uses its image loader to fetch the prize image.
     */
    private RequestManager requestManager;

    public PregamePrizeRow(Context context) {
        this(context, null);
    }

    public PregamePrizeRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PregamePrizeRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * The last row hides its divider and takes the bottom-border background, so a stack of rows
     * closes with one edge; color tints only the count and "available" labels.
     */
    public void loadPrize(Prize prize, int color, boolean last) {
        image.setImageUrl(prize.getImageUrl(2), requestManager.getImageLoader());
        divider.setVisibility(last ? GONE : VISIBLE);
        rowbg.setBackgroundResource(last ? R.drawable.pregame_prize_row_borders_bottom : R.drawable.pregame_prize_row_borders);
        prizeName.setText(prize.getName());
        prizeCount.setText(String.valueOf(prize.getCount()));
        prizeAvailable.setText("available");



        prizeAvailable.setTextColor(color);
        prizeCount.setTextColor(color);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every @BindView field stays null until this call, so it must run before loadPrize.
        ButterKnife.bind(this);
        requestManager = RequestManager.getInstance(getContext());
    }
}
