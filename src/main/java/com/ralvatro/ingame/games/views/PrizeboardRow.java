/*
 * Shows one prize-leaderboard row with a winner's name, or a tie notice, and their points. Two
 * static typefaces are loaded from assets by the first row built outside the layout editor, and
 * every later row reuses them. onFinishInflate binds the child views through ButterKnife, so it
 * must run before loadWinner. loadWinner then sets the background, the text, a bold or regular
 * font and whether points show.
 */
package com.ralvatro.ingame.games.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.PrizeWinner;

import java.text.NumberFormat;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class PrizeboardRow extends RelativeLayout {
    @BindView(R.id.prizeboard_row_label)
    public TextView label;
    @BindView(R.id.prizeboard_row_divider)
    public View divider;
    @BindView(R.id.prizeboard_row_points)
    public TextView points;
    @BindView(R.id.prizeboard_row_bg)
    public View rowbg;

    public PrizeboardRow(Context context) {
        this(context, null);
    }

    /**
     * Shared by all rows so the font files are read only once; both are set together, so checking
     * boldFont alone also covers regularFont.
     */
    static Typeface regularFont;
    static Typeface boldFont;
    public PrizeboardRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrizeboardRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the constructor returns before touching assets, so it loads no
        // fonts there.
        if(isInEditMode())
            return;

        if(boldFont == null) {
            boldFont = TypefaceUtils.load(getResources().getAssets(), "fonts/OpenSans-Bold.ttf");
            regularFont = TypefaceUtils.load(getResources().getAssets(), "fonts/OpenSans-Regular.ttf");
        }
    }


    public void loadWinner(PrizeWinner prizeWinner, boolean first, boolean highlighted, boolean last) {
        rowbg.setBackgroundResource(last ? R.drawable.pregame_prize_row_borders_bottom : R.drawable.pregame_prize_row_borders);
        // A missing user is shown as a tie, so getUser is dereferenced only when it is non-null.
        if(prizeWinner.isTied() || prizeWinner.getUser() == null) {
            label.setText("multiple users tied");
        } else {
            label.setText(prizeWinner.getUser().getUsername());
        }
        // The US locale fixes comma grouping whatever the device locale is, e.g. 12345 becomes
        // "12,345".
        points.setText(NumberFormat.getNumberInstance(Locale.US).format(prizeWinner.getPoints()));

        if(highlighted) {
            // Both branches set a font, so a row loaded again keeps no bold left over from an
            // earlier call.
            CalligraphyUtils.applyFontToTextView(points, boldFont);
            CalligraphyUtils.applyFontToTextView(label, boldFont);
        } else {
            CalligraphyUtils.applyFontToTextView(points, regularFont);
            CalligraphyUtils.applyFontToTextView(label, regularFont);
        }

        // Points are hidden for instant-win prizes and shown for all others.
        points.setVisibility(prizeWinner.getPrize().isInstantWinPrize() ? GONE : VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }
}
