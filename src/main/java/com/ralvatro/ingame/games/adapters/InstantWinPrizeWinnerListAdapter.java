/*
 * Shows one row per PrizeEntry: a winner's user name in a plain TextView, or, for a non-winner,
 * the same name in a BlurTextView at 30% opacity with the plain text hidden. Views are looked up
 * by id on every call instead of being held in the row, and each branch sets the visibility of
 * both views so a recycled row does not keep the state of its previous entry.
 */
package com.ralvatro.ingame.games.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.PrizeEntry;
import com.ralvatro.ingame.common.views.BlurTextView;

import java.util.List;

public class InstantWinPrizeWinnerListAdapter extends ArrayAdapter<PrizeEntry> {

    public InstantWinPrizeWinnerListAdapter(Context context, List<PrizeEntry> prizeEntries) {
        super(context, 0, prizeEntries);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_win_prize_winner_row, parent, false);
        }

        BlurTextView blurImage = (BlurTextView) ButterKnife.findById(convertView, R.id.instant_win_prize_winner_row_blurtext);
        PrizeEntry prizeEntry = getItem(position);

        if (prizeEntry.isWinner()) {
            TextView textView = (TextView) ButterKnife.findById(convertView, R.id.instant_win_prize_winner_row_text);
            textView.setText(prizeEntry.getUserName());
            textView.setVisibility(View.VISIBLE);
            blurImage.setVisibility(View.GONE);
        } else {
            ButterKnife.findById(convertView, R.id.instant_win_prize_winner_row_text).setVisibility(View.GONE);
            blurImage.setVisibility(View.VISIBLE);
            // Alpha 0.3 fades the blurred name so non-winners read as dimmed next to winners.
            blurImage.setAlpha(0.3f);
            blurImage.setText(prizeEntry.getUserName());
        }

        return convertView;
    }

    /**
     * Callback shape for producing a Bitmap for a cell from its text, its view and whether it is
     * selected.
     */
    public interface InstantWinBlurImageHandler {
        public Bitmap cellImage(String text, View cellView, boolean selected);
    }


}
