/*
 * Footer for a game screen that shows the player's points, instant-win and double-down counts,
 * coin balance and purchase prices, and forwards taps on its buy and more-coins buttons to a
 * GameFooterViewListener. Views are bound in onFinishInflate, then loadGame must supply the Game,
 * because setCoins, setInstantWins and setDoubleDowns call updatePurchaseButtons, which reads the
 * game field. loadGame colors the bars and buttons from the theme or team color, fills in prices
 * and counts, and hides the reward or instant-win parts the game does not support.
 */
package com.ralvatro.ingame.games.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.helpers.MessageHelper;
import com.ralvatro.ingame.common.models.Game;

import java.text.NumberFormat;
import java.util.Locale;

import timber.log.Timber;

public class GameFooterView extends RelativeLayout {

    /**
     * Alpha given to a buy button when the game says the user cannot buy it; enabled buttons use
     * the fully opaque value below.
     */
    private final float BUTTON_DISABLED_ALPHA = 0.5f;
    private final float BUTTON_ENABLED_ALPHA = 1f;

    /**
     * Positional format for the balance label; setCoins fills it with the grouped coin count, so
     * 12345 gives "You have 12,345".
     */
    private final String coinsRemainingLabelFormat = "You have %1$s";
    private boolean canBuyDoubleDowns;
    private boolean canBuyInstantWins;

    @BindView(R.id.game_footer_view_coins_remaining_wrapper)
    protected View coinsRemainingWrapper;
    @BindView(R.id.game_view_footer_instant_wins_count)
    protected TextView instantWinsCountView;
    @BindView(R.id.game_footer_view_points)
    protected TextView pointsView;
    @BindView(R.id.game_view_footer_coins_count_wrapper)
    protected View coinsCountWrapper;
    @BindView(R.id.game_footer_view_dd_price)
    protected TextView doubleDownPriceView;
    @BindView(R.id.game_footer_view_coins_remaining)
    protected TextView coinsRemainingLabel;
    @BindView(R.id.game_view_footer_coins_count)
    protected TextView coinsCountView;
    @BindView(R.id.game_footer_view_more_coins_button)
    protected View getMoreCoinsButton;
    @BindView(R.id.game_view_footer_instant_wins_count_wrapper)
    protected View instantWinsWrapper;
    @BindView(R.id.game_footer_view_get_iw_button)
    protected View getInstantWinButton;
    @BindView(R.id.game_footer_view_iw_price)
    protected TextView instantWinPriceView;
    @BindView(R.id.game_view_footer_double_downs_count)
    protected TextView doubleDownsCountView;
    @BindView(R.id.game_footer_view_help)
    protected TextView helpView;
    @BindView(R.id.game_footer_view_get_dd_button)
    protected View getDoubleDownButton;
    @BindView(R.id.game_footer_view_top_bar)
    protected View topBarView;
    @BindView(R.id.game_footer_view_content)
    protected View contentView;

    private Game game;
    /**
     * Receives the buy and more-coins taps; while it is null the click handlers do nothing.
     */
    private GameFooterViewListener listener;

    public GameFooterView(Context context) {
        this(context, null);
    }

    public GameFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Timber.d("Creating new game footer instance");
    }

    /**
     * Tints the more-coins button's background with the rewards button theme color, passing the
     * team color at brightness 80 as the default. mutate() gives this drawable its own state, so
     * the tint does not reach other drawables loaded from the same resource.
     */
    private GradientDrawable getButtonBackgroundDrawable() {
        GradientDrawable drawable = (GradientDrawable) this.getMoreCoinsButton.getBackground().mutate();
        drawable.setColor(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.gameScreenRewardsButtonColor, game.getTeamColorWithBrightnessPct(80)));
        return drawable;
    }

    /**
     * Sets each buy button's enabled state and alpha from the game's checks, so loadGame must
     * already have set game; the null checks skip a button that was not bound.
     */
    private void updatePurchaseButtons() {
        if (getInstantWinButton != null) {
            getInstantWinButton.setEnabled(game.canCurrentUserBuyInstantWins());
            getInstantWinButton.setAlpha(game.canCurrentUserBuyInstantWins() ? BUTTON_ENABLED_ALPHA : BUTTON_DISABLED_ALPHA);
        }
        if (getDoubleDownButton != null) {
            getDoubleDownButton.setEnabled(game.canCurrentUserBuyDoubleDowns());
            getDoubleDownButton.setAlpha(!game.canCurrentUserBuyDoubleDowns() ? BUTTON_DISABLED_ALPHA : BUTTON_ENABLED_ALPHA);
        }
    }

    /**
     * Applies a game to the whole footer; the child views must already be bound by
     * onFinishInflate.
     */
    public void loadGame(Game g) {
        game = g;

        topBarView.setBackgroundColor(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.countdownBarBackgroundColor, game.getTeamColorWithBrightnessPct(32)));
        contentView.setBackgroundColor(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.countdownBarRewardsBackgroundColor, game.getTeamColorWithBrightnessPct(22)));

        // One drawable instance is assigned to all three buttons, so they always show the same
        // color.
        GradientDrawable buttonDrawable = getButtonBackgroundDrawable();
        getMoreCoinsButton.setBackground(buttonDrawable);
        getDoubleDownButton.setBackground(buttonDrawable);
        getInstantWinButton.setBackground(buttonDrawable);

        // Prices are turned into text by string concatenation, not through NumberFormat like the
        // counts below.
        doubleDownPriceView.setText(game.getCoinsToBuyDoubleDowns() + "");
        instantWinPriceView.setText(game.getCoinsToBuyInstantWins() + "");

        // setInstantWins and setDoubleDowns also refresh the buy buttons, which is why game is
        // assigned before these calls.
        setPoints(game.getGamePoints());
        setInstantWins(game.getGameChances());
        setDoubleDowns(game.getGameDoubleDowns());

        // Without rewards support every purchase button and coin display is hidden; nothing in
        // this class sets these views back to VISIBLE.
        if (g.getSupportRewards() == false) {
            getMoreCoinsButton.setVisibility(View.GONE);
            getDoubleDownButton.setVisibility(View.GONE);
            getInstantWinButton.setVisibility(View.GONE);
            coinsCountWrapper.setVisibility(View.GONE);
            coinsRemainingWrapper.setVisibility(View.GONE);
        }

        // Without an instant-win prize the instant-win count is hidden and the help label switches
        // to the no-instant-win title.
        if (game.hasInstantWinPrize() == false) {
            instantWinsWrapper.setVisibility(View.GONE);
            helpView.setText(getResources().getString(R.string.game_footer_help_title_no_iws));
        }
    }

    @OnClick(R.id.game_footer_view_get_dd_button)
    public void onDoubleDownClick() {
        if (listener != null) listener.onBuyDoubleDown();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to wait until inflation has added the child views it looks up.
        try {
            ButterKnife.bind(this);
        } catch (Exception ex) {
            // binding failures are logged
            Timber.e(ex, "Failed to bind game footer views");
        }
        // Runs after binding because helpView is only filled in by ButterKnife.bind.
        helpView.setTypeface(null, Typeface.ITALIC);
    }

    @OnClick(R.id.game_footer_view_more_coins_button)
    public void onGetMoreCoinsClick() {
        if (listener != null) listener.onGetMoreCoins();
    }

    @OnClick(R.id.game_footer_view_help)
    public void onHelpClick() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.getContext(), R.style.Theme_AppCompat_Dialog_Alert);
        // Title and message both depend on hasInstantWinPrize, matching the help label chosen in
        // loadGame; game must be set before the help view is tapped.
        alertBuilder.setTitle(getResources().getString(game.hasInstantWinPrize() ? R.string.game_footer_help_title : R.string.game_footer_help_title_no_iws));
        alertBuilder.setMessage(getResources().getString(game.hasInstantWinPrize() ? R.string.game_footer_help_message : R.string.game_footer_help_message_no_iws));
        // Back press can dismiss the dialog; the OK button below only cancels it.
        alertBuilder.setCancelable(true);
        alertBuilder.setNeutralButton(
                R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    @OnClick(R.id.game_footer_view_get_iw_button)
    public void onInstantWinClick() {
        if (listener != null) listener.onBuyInstantWin();
    }

    public void setCoins(int coins) {
        // Locale.US fixes the grouping whatever the device locale: 1234567 becomes "1,234,567" in
        // both the count and the balance label.
        String coinsString = NumberFormat.getNumberInstance(Locale.US).format(coins);
        coinsCountView.setText(coinsString);
        coinsRemainingLabel.setText(String.format(coinsRemainingLabelFormat, coinsString));
        updatePurchaseButtons();
    }

    public void setDoubleDowns(int dDowns) {
        this.doubleDownsCountView.setText(NumberFormat.getNumberInstance(Locale.US).format(dDowns));
        updatePurchaseButtons();
    }

    public void setGameFooterViewListener(GameFooterViewListener listener) {
        this.listener = listener;
    }

    public void setInstantWins(int iWins) {
        this.instantWinsCountView.setText(NumberFormat.getNumberInstance(Locale.US).format(iWins));
        updatePurchaseButtons();
    }

    /**
     * Unlike the other count setters, this does not refresh the buy buttons.
     */
    public void setPoints(int points) {
        String text = MessageHelper.plurize("point", points, NumberFormat.getNumberInstance(Locale.US).format(points));
        this.pointsView.setText(text);
    }

    /**
     * Callbacks for the three button click handlers, one call per tap that gets through.
     */
    public interface GameFooterViewListener {
        void onBuyDoubleDown();

        void onBuyInstantWin();

        void onGetMoreCoins();
    }
}
