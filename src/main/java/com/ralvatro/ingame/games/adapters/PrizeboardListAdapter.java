/*
 * Lays out a prizeboard for one Game as a flat list of string keys, built once in the constructor
 * from either its season or its game prizes. Each prize gives an "N_header" key, then "N_M" keys
 * for its winners (none for instant-win prizes), then in some cases an "N_footer" key, where N
 * indexes the prizes list and M that prize's winner list. getView parses keys back through
 * getPrizeAt, getWinnerIndex and getWinnerAt to fill header, footer and winner rows. The
 * constructor also records one row position to highlight for the current user, and instant-win
 * footers report taps to the InstantWinRowListener.
 */
package com.ralvatro.ingame.games.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.helpers.MessageHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Prize;
import com.ralvatro.ingame.common.models.PrizeWinner;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.core.RequestManager;
import com.ralvatro.ingame.games.views.PrizeboardRow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PrizeboardListAdapter extends ArrayAdapter<String> {


    /**
     * Mode strings for the constructor; only Season is tested, and any other value builds the game
     * prizeboard.
     */
    public static class Modes {
        public static String Season = "season";
        public static String Game = "game";
    }

    /**
     * Receives taps on the footer row of an instant-win prize.
     */
    public static interface InstantWinRowListener {
        public void onInstantWinSelected(Prize instantWinPrize);
    }
    private String mode;
    /**
     * Prizes of the chosen mode; the leading number of every key is an index into this list.
     */
    private List<Prize> prizes = new ArrayList<>();
    private RequestManager requestManager;
    /**
     * The user's season or game points, depending on mode, compared with winners' points when
     * choosing the highlight row.
     */
    private int userpoints;
    private AppData appData;
    private Game game;
    private User currentUser;
    private int userHighlightIndex = -1; // -1 until the row to highlight for the current user is found
    private InstantWinRowListener listener;

    public PrizeboardListAdapter(Context context, Game theGame, String mode, User currentUser) {
        super(context, 0);
        this.requestManager = RequestManager.getInstance(context);
        this.currentUser = currentUser;
        this.mode = mode;
        this.appData = AppData.getInstance();

        // Only an exact "season" selects season prizes and points; any other mode string takes the
        // game branch.
        if (mode.equals(PrizeboardListAdapter.Modes.Season)) {
            this.prizes = new ArrayList<>(theGame.getSortedSeasonPrizes());
            this.userpoints = theGame.getSeasonPoints();
        }
        else { // game
            this.prizes = new ArrayList<>(theGame.getSortedGamePrizes());
            this.userpoints = theGame.getGamePoints();
        }

        List<String> prizeEntries = new ArrayList<>();

        // Completion is read once here, so the highlight choice does not change if the game
        // completes after the adapter is built.
        boolean gameCompleted = appData.isGameCompleted(theGame.getId());

        // Counts up with the loop so each key's number matches the prize's position in
        // this.prizes.
        int prizeIndex = 0;
        for (Prize prize : this.prizes) {
            prizeEntries.add(prizeIndex + "_header");

            List<PrizeWinner> winners =  prize.getWinners();

            if (winners != null) {
                int winnerIndex = 0;
                for (PrizeWinner winner : winners) {

                    // Only the first match is kept. A match is the current user's id, or, for a
                    // game prize before the game completes, a winner whose points equal the user's
                    // points. The stored value is the position the winner's row is about to take.
                    // Instant-win winners add no row, so they are not matched.
                    if (this.userHighlightIndex == -1 && !prize.isInstantWinPrize()) {
                        if (winner.getUser() != null && this.currentUser.getId().equals(winner.getUser().getId())) {
                            // prizeEntries.size() is the index the next row will take, e.g. after
                            // "0_header" and "0_0" the winner "0_1" lands at 2; this equals the
                            // adapter position because the adapter is empty before addAll.
                            this.userHighlightIndex = prizeEntries.size();
                        } else if (!prize.isInstantWinPrize() && !prize.isSeasonPrize() && !gameCompleted && this.userpoints == winner.getPoints()) {
                            this.userHighlightIndex = prizeEntries.size();
                        }
                    }

                    // Instant-win winners still advance winnerIndex but add no row.
                    if (!prize.isInstantWinPrize()) {
                        prizeEntries.add(prizeIndex + "_" + winnerIndex);
                    }
                    winnerIndex++;
                }
                // A game prize with more winners than its count gets a footer, e.g. count 3 with 4
                // winners; getView then shows the tie message.
                if (!prize.isSeasonPrize() && !prize.isInstantWinPrize() && winners.size() > prize.getCount()) {
                    prizeEntries.add(prizeIndex + "_footer");
                }

                // A prize other than instant-win with an empty winner list gets a footer so the
                // group shows that nobody has qualified.
                if (winners.size() == 0 && !prize.isInstantWinPrize()) {

                    prizeEntries.add(prizeIndex + "_footer");
                }

                // Instant-win prizes always end in a footer, which carries the winner or prize
                // details and the tap listener.
                if (prize.isInstantWinPrize()) {
                    prizeEntries.add(prizeIndex + "_footer");
                }

            } else {
                // With a null winner list the prize gets only its header and a footer.
                prizeEntries.add(prizeIndex + "_footer");
            }
            prizeIndex++;
        }
        addAll(prizeEntries);
        this.game = theGame;
    }

    /**
     * Three types matching the header, footer and winner values from getItemViewType.
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Header and footer keys are found by substring; every other key is a winner row.
     */
    public int getItemViewType(int position) {
        String entry = getItem(position);
        if (entry.contains("header")) {
            return 0;
        } else if (entry.contains("footer")){
            return 1;
        }
        else {
            return 2;
        }
    }

    public InstantWinRowListener getListener() {
        return listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View thisView = convertView;

        int itemType = getItemViewType(position);
        // Every key begins with its prize index, so the prize can be looked up for all three row
        // types.
        final Prize prize = getPrizeAt(position);

        // Footers use a separate layout for instant-win prizes, so one view type covers two
        // layouts.
        int layout = itemType == 0 ? R.layout.prizeboard_group_header : itemType == 1 ? (prize.isInstantWinPrize() ? R.layout.prizeboard_instantwin_footer_row : R.layout.prizeboard_footer_row) : R.layout.prizeboard_row;

        // Because two footer layouts share a view type, the inflated layout id is kept as a tag
        // and a recycled footer with the other layout is inflated again.
        if (thisView == null || (itemType == 1 && !Integer.valueOf(layout).equals(thisView.getTag(R.id.prizeboard_footer_row_message)))) {
            thisView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            thisView.setTag(R.id.prizeboard_footer_row_message, layout);
        }

        if (itemType == 0) {
            // group header
            NetworkImageView prizeLogo = (NetworkImageView) ButterKnife.findById(thisView, R.id.prizeboard_group_header_logo);
            prizeLogo.setImageUrl(prize.getImageUrl(2), this.requestManager.getImageLoader());

            TextView seasonPrizeName = (TextView) ButterKnife.findById(thisView, R.id.prizeboard_group_header_season_prizename);
            TextView seasonPointsName = (TextView) ButterKnife.findById(thisView, R.id.prizeboard_group_header_season_points);
            TextView prizeName = (TextView) ButterKnife.findById(thisView, R.id.prizeboard_group_header_prizename);
            TextView prizeCount = (TextView) ButterKnife.findById(thisView, R.id.prizeboard_group_header_count);

            boolean isInstantWin = prize.isInstantWinPrize();

            // Visibility is reset on every bind so a recycled header does not keep an earlier
            // state.
            prizeName.setVisibility(View.VISIBLE);
            prizeCount.setVisibility(View.VISIBLE);
            seasonPrizeName.setVisibility(View.GONE);
            seasonPointsName.setVisibility(View.GONE);

            if (isInstantWin) {
                prizeName.setText("Instant Win Prize");
            } else {
                prizeName.setText(prize.getName());
            }

            prizeCount.setTextColor(Color.parseColor(this.game.getSponsorColor()));
            // Formatted with the default locale's grouping, e.g. 1000 becomes "1,000" in a US
            // locale.
            prizeCount.setText(NumberFormat.getNumberInstance().format(prize.getCount()));
        } else if (itemType == 1) {
            // group footer
            List<PrizeWinner> prizeWinners = prize.getWinners();
            // A null winner list counts as zero winners.
            int existingWinnerCount = prizeWinners != null ? prizeWinners.size():0;
            int awardsLeft = prize.getCount() - existingWinnerCount;
            TextView footerText = (TextView) ButterKnife.findById(thisView, R.id.prizeboard_footer_row_message);

            // Season footers show a message only while nobody has qualified, otherwise empty text.
            if (prize.isSeasonPrize()) {
                if (existingWinnerCount == 0) {
                    footerText.setText("No players have qualified yet");
                } else {
                    footerText.setText("");
                }
            } else if (prize.isInstantWinPrize()) {

                if (existingWinnerCount > 0){
                    // With at least one winner the message names the first winner's username.
                    footerText.setText(MessageHelper.instantWinCongratulationsMessage(prize.getName(), prize.getWinners().get(0).getUser().getUsername(), getContext()));
                } else {
                    footerText.setText(MessageHelper.instantWinPrizeDetailsMessage(prize.getName(), this.game.getGameChances(), getContext()));
                }
                // The listener is set on every bind and checked at tap time, so a listener set
                // later still receives taps.
                footerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onInstantWinSelected(prize);
                        }
                    }
                });
            } else if (existingWinnerCount == 0) {
                footerText.setText("No players have qualified yet");
            } else {
                footerText.setText("multiple users tied");
            }

        } else {
            // prize entry
            PrizeboardRow prizeboardRow = (PrizeboardRow) thisView;

            PrizeWinner prizeWinner = getWinnerAt(position);
            int winnerIndex = getWinnerIndex(position);
            // Compares against the prize's full winner list, which is the list the winner keys
            // were numbered from.
            boolean lastWinner = winnerIndex == prize.getWinners().size() - 1;
            // a following footer is the last row for this prize instead
            boolean lastRowForThisPrize = position < getCount() - 1 && getItem(position + 1).contains("footer")
                    ? false
                    : lastWinner;

            // The highlight is on only at the position recorded in the constructor for the current
            // user.
            prizeboardRow.loadWinner(prizeWinner, false, position == this.userHighlightIndex, lastRowForThisPrize);

        }
        return thisView;
    }

    public void setListener(InstantWinRowListener listener) {
        this.listener = listener;
    }

    protected Prize getPrizeAt(int position) {
        String entryKey = getItem(position);

        // For "2_header", "2_1" or "2_footer" the leading 2 selects the third prize.
        int prizeIndex = Integer.parseInt(entryKey.split("_")[0]);
        return this.prizes.get(prizeIndex);
    }

    /**
     * Meant for winner keys only: for "2_1" it returns 1, while a header or footer key would make
     * Integer.parseInt throw NumberFormatException.
     */
    protected int getWinnerIndex(int position) {
        return Integer.parseInt(getItem(position).split("_")[1]);
    }

    protected PrizeWinner getWinnerAt(int position) {
        Prize prize = getPrizeAt(position);
        int prizeWinnerIndex = getWinnerIndex(position);

        // The winner index was taken from this same list when the keys were built, so it is in
        // range while the list is unchanged.
        return prize.getWinners().get(prizeWinnerIndex);
    }

}
