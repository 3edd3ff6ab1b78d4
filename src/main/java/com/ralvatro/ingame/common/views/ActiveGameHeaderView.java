/*
 * Header view for the active game. Once the layout is inflated, ButterKnife binds its child views,
 * and loadGame then fills them from a Game with team colours, names, the formatted start time and
 * the team logo. setShowPendingRow toggles a pending row made of a spinner and a text, separately
 * from loadGame. Both need onFinishInflate to have run, since the bound fields are null before
 * that.
 */
package com.ralvatro.ingame.common.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidnetworking.widget.ANImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.Game;

import java.text.SimpleDateFormat;

public class ActiveGameHeaderView
        extends ConstraintLayout {

    @BindView(R.id.game_view_topbar)
    protected View topBar;
    @BindView(R.id.game_view_team_name)
    protected TextView teamName;
    @BindView(R.id.game_view_opponent)
    protected TextView opponentName;
    @BindView(R.id.game_view_team_city)
    protected TextView teamCity;
    @BindView(R.id.game_view_datetime)
    protected TextView gameDate;
    @BindView(R.id.game_view_team_logo)
    protected ANImageView logoImage;
    @BindView(R.id.game_view_bottombar)
    protected View bottomBar;
    @BindView(R.id.pending_question_row_text)
    protected TextView pendingTextView;
    @BindView(R.id.pending_question_row_spinner)
    protected ImageView spinnerView;

    public ActiveGameHeaderView(Context context) {
        super(context);
    }

    public ActiveGameHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiveGameHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This will convert dp units into pixels based on the current screen density.
     *
     * @param dp value in density-independent pixels
     * @return the pixel-value of dp
     */
    private int dpToPixels(float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void loadGame(Game game) {
        // Game computes both shades from the team colour: 32 percent brightness for the top bar
        // and 22 percent for the bottom bar.
        topBar.setBackgroundColor(game.getTeamColorWithBrightnessPct(32));
        bottomBar.setBackgroundColor(game.getTeamColorWithBrightnessPct(22));

        teamCity.setText(game.getTeamCity());
        teamName.setText(game.getTeamNameShort());
        opponentName.setText(game.getOpponentNameLong());

        // A start of 7:30 PM on 5 March gives "March 05 at 7:30PM". The month name and the AM/PM
        // markers follow the default locale.
        String gameDateStr = new SimpleDateFormat("MMMM dd 'at' h:mma").format(game.getGameDateTime());
        // Lowercases the marker, so the example reads "March 05 at 7:30pm". Markers from other
        // locales are left as they are.
        gameDateStr = gameDateStr.replace("AM", "am").replace("PM", "pm");
        gameDate.setText(gameDateStr);

        logoImage.setImageUrl(game.getTeamLogoUrl(2));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setShowPendingRow(boolean show) {
        // GONE rather than INVISIBLE, so the hidden row takes no layout space.
        spinnerView.setVisibility(show ? View.VISIBLE : View.GONE);
        pendingTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
