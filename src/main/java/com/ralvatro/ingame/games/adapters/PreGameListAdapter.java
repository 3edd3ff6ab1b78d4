/*
 * Builds the pre-game prize screen as a flat list of string keys: one sponsor key, then for each
 * non-empty prize group (instant-win, game, season) a header key followed by keys such as
 * "gameprize_2" that index into that group's prize list. getItemViewType maps keys to three row
 * types, and getView inflates the sponsor, header or prize layout and fills it from the stored
 * Game. Prize rows find their Prize by parsing the key in getPrizeAt, and a header reads the key
 * below it to choose its title. The sponsor row's play button reports to the PregameListener.
 */
package com.ralvatro.ingame.games.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.events.DeferredEvent;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Prize;
import com.ralvatro.ingame.core.RequestManager;
import com.ralvatro.ingame.core.StringUtil;
import com.ralvatro.ingame.games.views.PregamePrizeRow;

import java.util.ArrayList;
import java.util.List;

public class PreGameListAdapter extends ArrayAdapter<String> {

    /**
     * Receives taps on the sponsor row's begin-playing button.
     */
    public static interface PregameListener {
        public void onPlayNowClicked();
    }

    private PregameListener listener;
    private List<Prize> seasonPrizes;
    private List<Prize> allGamePrizes;
    /**
     * Subset of allGamePrizes whose type is "game"; prize keys "gameprize_N" index into it.
     */
    private List<Prize> gamePrizes;
    /**
     * Subset of allGamePrizes whose type is "instant"; keys "instantprize_N" index into it.
     */
    private List<Prize> instantWinPrizes;
    private RequestManager requestManager;
    private Game game;


    public PreGameListAdapter(Context context, Game theGame, PregameListener listener) {
        super(context, 0);
        this.seasonPrizes = new ArrayList<>();
        this.allGamePrizes  = new ArrayList<>();
        this.gamePrizes = new ArrayList<>();
        this.instantWinPrizes = new ArrayList<>();
        this.listener = listener;
        this.requestManager = RequestManager.getInstance(context);

        List<String> prizes = new ArrayList<>();

        // The sponsor key is added first, so position 0 is always the sponsor row.
        prizes.add("sponsor");


        this.seasonPrizes = new ArrayList<>(theGame.getSortedSeasonPrizes());
        this.allGamePrizes = new ArrayList<>(theGame.getSortedGamePrizes());

        // getPrizesByType reads allGamePrizes, so both filters must run after that list is
        // assigned.
        this.gamePrizes = getPrizesByType("game");
        this.instantWinPrizes = getPrizesByType("instant");

        // A group adds its header only when it has prizes; for example 2 instant-win prizes and 1
        // season prize give sponsor, header, instantprize_0, instantprize_1, header,
        // seasonprize_0.
        if (this.instantWinPrizes.size() > 0) {
            prizes.add("header");
            for (int i = 0; i < this.instantWinPrizes.size(); i++) {
                prizes.add("instantprize_" + i);
            }
        }

        if (this.gamePrizes.size() > 0) {
            prizes.add("header");
            for (int i = 0; i < this.gamePrizes.size(); i++) {
                prizes.add("gameprize_" + i);
            }
        }

        if (this.seasonPrizes.size() > 0) {
            prizes.add("header");
            for (int i = 0; i < this.seasonPrizes.size(); i++) {
                prizes.add("seasonprize_" + i);
            }
        }


        addAll(prizes);
        // getView reads this.game for every sponsor, prize and header row, so it must be set
        // before the list is drawn.
        this.game = theGame;
    }

    /**
     * Three types matching the values 0, 1 and 2 that getItemViewType returns, which lets the list
     * recycle each kind of row separately.
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Any key other than sponsor or header counts as a prize row.
     */
    public int getItemViewType(int position) {
        String entry = getItem(position);
        if (entry.equals("sponsor")) {
            return 0;
        } else if (entry.equals("header")) {
            return 1;
        } else {
            return 2;
        }
    }

    protected Prize getPrizeAt(int position) {
        String prizeType = getItem(position);
        // The number after the underscore is the index inside that group's list, e.g.
        // "seasonprize_3" gives index 3 in seasonPrizes; calling this on the sponsor or header key
        // would fail because those keys have no underscore.
        int prizeIndex = Integer.parseInt(prizeType.split("_")[1]);

        // Matching is by substring, and any prize key that names neither season nor instant is
        // read from gamePrizes.
        if (prizeType.indexOf("season") != -1) {
            return this.seasonPrizes.get(prizeIndex);
        } else if (prizeType.indexOf("instant") != -1) {
            return this.instantWinPrizes.get(prizeIndex);
        } else { // game
            return this.gamePrizes.get(prizeIndex);
        }

    }

    /**
     * Keeps only prizes whose type string equals the argument exactly, in the order they have in
     * allGamePrizes.
     */
    protected ArrayList<Prize> getPrizesByType(String type) {

        ArrayList<Prize> filteredPrizes = new ArrayList<>();

        for (Prize prize: this.allGamePrizes) {
            if (prize.getPrizeType().equals(type)) {
                filteredPrizes.add(prize);
            }
        }

        return filteredPrizes;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View thisView = convertView;

        int itemType = getItemViewType(position);

        // Prize rows (type 2) keep this default layout; the switch only swaps it for sponsor and
        // header rows.
        int layout = R.layout.pregame_prize_row;
        switch(itemType) {
            case 0:
                layout = R.layout.pregame_sponsor_row;
                break;
            case 1:
                layout = R.layout.pregame_header;
                break;
        }

        // A new view is inflated only when none is recycled; the list hands back views of the same
        // type, so a recycled view already has the matching layout.
        if (thisView == null) {
            thisView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        }

        // Prize rows are recognised by the class of the inflated root rather than by the item
        // type.
        if (thisView instanceof PregamePrizeRow) {
            Prize prize = getPrizeAt(position);
            PregamePrizeRow prizeRow = (PregamePrizeRow) thisView;
            // True when the prize is the final entry of its own group, where game prizes are those
            // that are neither season nor instant-win; e.g. with two game prizes only gameprize_1
            // is the last row.
            boolean lastRow =

                        (prize.isSeasonPrize() && this.seasonPrizes.indexOf(prize) == this.seasonPrizes.size() - 1 ||
                            prize.isInstantWinPrize() && this.instantWinPrizes.indexOf(prize) == this.instantWinPrizes.size() - 1 ||
                            !prize.isSeasonPrize() && !prize.isInstantWinPrize() && this.gamePrizes.indexOf(prize) == this.gamePrizes.size() - 1
                            );

            // Color.parseColor throws IllegalArgumentException if the sponsor colour string cannot
            // be parsed.
            int sponsorColor = Color.parseColor(this.game.getSponsorColor());

            prizeRow.loadPrize(prize, sponsorColor, lastRow);

        } else if (layout == R.layout.pregame_sponsor_row) {
            NetworkImageView sponsorLogo = (NetworkImageView) ButterKnife.findById(thisView, R.id.pregame_sponsor_row_logo);
            TextView sponsorMessage = (TextView) ButterKnife.findById(thisView, R.id.pregame_sponsor_row_text);

            String sponsorLogoUrl = this.game.getSponsorLogoUrl(3);

            // NetworkImageView loads the logo through the shared Volley ImageLoader from
            // RequestManager.
            sponsorLogo.setImageUrl(sponsorLogoUrl, this.requestManager.getImageLoader());
            sponsorMessage.setText(this.game.getSponsorMessage());

            Button button = (Button) ButterKnife.findById(thisView, R.id.pregame_begin_playing_button);

            // A null question list counts as no questions, and then the play button is hidden.
            boolean hasQuestions = this.game.getQuestions() != null && this.game.getQuestions().size() > 0;

            button.setVisibility(hasQuestions ? View.VISIBLE : View.GONE);
            // The cast requires the button background to be a GradientDrawable so its fill colour
            // can be changed in place.
            GradientDrawable myGrad = (GradientDrawable)button.getBackground();
            // The colour comes from the theme attribute, with getTeamColorWithBrightnessPct(80)
            // passed as the default.
            int themeColor = ColorHelper.getThemeColorWithDefault(getContext(), R.attr.prizeboardViewPrizeDetailsButtonColor, this.game.getTeamColorWithBrightnessPct(80));

            myGrad.setColor(themeColor);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked when the tap happens, so a null listener makes the
                    // button do nothing.
                    if (listener != null) {
                        listener.onPlayNowClicked();
                    }
                }
            });

        } else if (layout == R.layout.pregame_cue_message) {
            TextView cueMessage = (TextView) ButterKnife.findById(thisView, R.id.pregame_message);

            cueMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Builds an android.resource URI for the raw notification sound in this app's
                    // package and plays it as a Ringtone.
                    Uri notification = Uri.parse("android.resource://" + getContext().getApplicationInfo().packageName + "/" + R.raw.notification);
                    Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
                    r.play();

                    // After the sound starts, a DeferredEvent with this context and a vibrate
                    // duration of 500 is processed.
                    DeferredEvent event = new DeferredEvent();
                    event.setContext(getContext());
                    event.setVibrateDuration(500);
                    event.process();

                }
            });

        } else { // must be a header

            TextView headerText = (TextView) ButterKnife.findById(thisView, R.id.pregame_header_text);
            // Each header is added only together with at least one prize key after it, so position
            // + 1 is always inside the list.
            String nextCell = getItem(position + 1);
            // Only the first instant-win key follows a header, so matching instantprize_0 is
            // enough; keys that are neither instant nor game fall to the season title.
            if (nextCell.startsWith("instantprize_0")) {
                headerText.setText("Instant Win Prizes");
            }
            else if (nextCell.startsWith("gameprize_")) {
                // When the prizeboard title equals "session" ignoring case, game prizes are titled
                // Session Prizes, otherwise Game Prizes.
                headerText.setText(!StringUtil.isEmptyOrNull(this.game.getGamePrizeboardTitle())
                        && this.game.getGamePrizeboardTitle().toLowerCase().equals("session")
                        ? "Session Prizes" : "Game Prizes");
            } else {
                // The same "session" check renames season prizes to Event Prizes.
                headerText.setText(!StringUtil.isEmptyOrNull(this.game.getGamePrizeboardTitle()) && this.game.getGamePrizeboardTitle().toLowerCase().equals("session") ? "Event Prizes" : "Season Prizes");
            }
        }

        return thisView;
    }

}
