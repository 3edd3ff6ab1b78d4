/*
 * Shows the details of one instant-win prize: its name, count, colour, image and a message built
 * from the number of instant-win chances. On first creation the values come from the launching
 * intent, and on recreation from the saved state under the same keys. They are copied into
 * prizeState so that onSaveInstanceState writes back exactly what was shown.
 */
package com.ralvatro.ingame.games.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.MessageHelper;
import com.ralvatro.ingame.common.helpers.ThemeHelper;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseActivity;
import com.ralvatro.ingame.core.RequestManager;

public class InstantWinDetailsActivity extends BaseActivity {
    /**
     * Each key names both an intent extra and a saved-state entry.
     */
    public final static String INTENT_EXTRA_PRIZE_NAME = "prizeName";
    public final static String INTENT_EXTRA_PRIZE_COLOR = "prizeColor";
    public final static String INTENT_EXTRA_PRIZE_COUNT = "prizeCount";
    public final static String INTENT_EXTRA_CHANCES = "instantWinChances";
    public final static String INTENT_EXTRA_PRIZE_IMAGE_URL = "prizeImageUrl";
    public final static String INTENT_EXTRA_THEME = "theme";

    @SuppressWarnings("unused") @BindView(R.id.prizeboard_group_header_logo) protected NetworkImageView prizeLogo;
    @SuppressWarnings("unused") @BindView(R.id.prizeboard_group_header_season_points) protected TextView seasonPrizePoints;
    @SuppressWarnings("unused") @BindView(R.id.prizeboard_group_header_count) protected TextView gamePrizeCount;
    @SuppressWarnings("unused") @BindView(R.id.prizeboard_footer_row_message) protected TextView gamePrizeMessage;
    @SuppressWarnings("unused") @BindView(R.id.instant_win_details_message) protected TextView detailsMessage;
    @SuppressWarnings("unused") @BindView(R.id.prizeboard_group_header_season_prizename) protected TextView seasonPrizeName;
    @SuppressWarnings("unused") @BindView(R.id.prizeboard_group_header_prizename) protected TextView gamePrizeName;
    @SuppressWarnings("unused") @BindView(R.id.top_menu_container) protected TopMenu topMenu;

    /**
     * Snapshot of the values read in onCreate, written whole into the saved state.
     */
    private final Bundle prizeState = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String prizeName, prizeImageUrl, theme;
        int prizeColor, prizeCount, instantWinChances;

        // When restoring, a missing int entry reads as 0; from the intent, a missing count
        // defaults to 1 and the colour and chances default to 0.
        if (savedInstanceState != null) {
            prizeName = savedInstanceState.getString(INTENT_EXTRA_PRIZE_NAME);
            prizeColor = savedInstanceState.getInt(INTENT_EXTRA_PRIZE_COLOR);
            prizeCount = savedInstanceState.getInt(INTENT_EXTRA_PRIZE_COUNT);
            instantWinChances = savedInstanceState.getInt(INTENT_EXTRA_CHANCES);
            prizeImageUrl = savedInstanceState.getString(INTENT_EXTRA_PRIZE_IMAGE_URL);
            theme = savedInstanceState.getString(INTENT_EXTRA_THEME);
        } else {
            prizeName = getIntent().getStringExtra(INTENT_EXTRA_PRIZE_NAME);
            prizeColor = getIntent().getIntExtra(INTENT_EXTRA_PRIZE_COLOR, 0);
            prizeCount = getIntent().getIntExtra(INTENT_EXTRA_PRIZE_COUNT, 1);
            instantWinChances = getIntent().getIntExtra(INTENT_EXTRA_CHANCES, 0);
            prizeImageUrl = getIntent().getStringExtra(INTENT_EXTRA_PRIZE_IMAGE_URL);
            theme = getIntent().getStringExtra(INTENT_EXTRA_THEME);
        }
        // Copied after reading, so every later save restores the same values however many times
        // the activity is recreated.
        prizeState.putString(INTENT_EXTRA_PRIZE_NAME, prizeName);
        prizeState.putInt(INTENT_EXTRA_PRIZE_COLOR, prizeColor);
        prizeState.putInt(INTENT_EXTRA_PRIZE_COUNT, prizeCount);
        prizeState.putInt(INTENT_EXTRA_CHANCES, instantWinChances);
        prizeState.putString(INTENT_EXTRA_PRIZE_IMAGE_URL, prizeImageUrl);
        prizeState.putString(INTENT_EXTRA_THEME, theme);

        // set theme
        ThemeHelper.setTheme(this, theme);

        // init ui
        setContentView(R.layout.instant_win_details);
        // Binding needs the inflated layout, so it follows setContentView.
        ButterKnife.bind(this);
        topMenu.loadSidebar(this);
        // The header title is fixed text, tinted with the prize colour.
        topMenu.loadHeader("Instant Win", prizeColor);

        // bind data
        gamePrizeName.setVisibility(View.VISIBLE);
        // Only the game prize header fields are shown; the season prize name and points are
        // hidden.
        gamePrizeCount.setVisibility(View.VISIBLE);
        seasonPrizeName.setVisibility(View.GONE);
        seasonPrizePoints.setVisibility(View.GONE);
        gamePrizeName.setText(prizeName);
        gamePrizeCount.setText(String.valueOf(prizeCount));
        gamePrizeCount.setTextColor(prizeColor);
        // The top padding is 60 pixels, since setPadding takes pixel values.
        gamePrizeMessage.setPadding(0, 60, 0, 0);
        // The footer message is built from the prize name and the chance count.
        gamePrizeMessage.setText(MessageHelper.instantWinPrizeInfoMessage(prizeName, instantWinChances, this));

        RequestManager requestManager = RequestManager.getInstance(this);
        // The image is fetched through the shared RequestManager's Volley image loader.
        prizeLogo.setImageUrl(prizeImageUrl, requestManager.getImageLoader());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putAll writes all six keys into the outgoing bundle.
        outState.putAll(prizeState);
    }
}
