package com.ralvatro.ingame.games.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.games.views.ActiveGamesRow;

import java.util.Comparator;
import java.util.List;

public class ActiveGamesListAdapter extends ArrayAdapter<Game> {

    private ActiveStateChangeListener listener = null;
    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext() already returns
     * the context passed in.
     */
    private AppData appData = AppData.getInstance(getContext());


    public ActiveGamesListAdapter(Context context, List<Game> data) {
        super(context, 0, data);

        sortActiveGames();
    }

    /**
     * The new state is the inverse of the stored value, which is only read here. The row and the
     * listener get the new state. Only called from the click handler, which is installed only when
     * a listener is set.
     */
    private void updateViewState(ActiveGamesRow rowView, Game game) {
        // Toggle the game's stored active state, then update the row and notify the listener
        boolean isActive = !appData.isActiveGame(game.getId());

        rowView.setIsPlaying(isActive);
        listener.onActiveStateChange(game, isActive);
    }

    public ActiveStateChangeListener getListener() {
        return listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ActiveGamesRow row = (ActiveGamesRow) convertView;

        if (row == null) {
            row = (ActiveGamesRow) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.active_games_row, parent, false);
        }

        Game theGame = getItem(position);

        row.setGame(theGame);

        ImageView playPauseButton = row.playPauseButton;
        // The click handler is installed only when a listener is set at bind time. A listener set
        // later reaches rows only once they are bound again.
        if (listener != null) {
            final ActiveGamesRow rowView = row;
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Active state is reversed when active button is showing - we show the action that will be performed when clicked
                    Game game = getItem(position);
                    updateViewState(rowView, game);
                }
            });
        }

        return row;
    }

    public void setListener(ActiveStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Order by rank: not completed before completed, active first, then subscribed, then current
     * before future games, and finally by start time ascending. Active and subscribed flags are
     * read from AppData when the sort runs. Call this again after they change.
     */
    public void sortActiveGames() {
        this.sort(new Comparator<Game>() {
            @Override
            public int compare(Game lhs, Game rhs) {
                boolean lhsCompleted = appData.isGameCompleted(lhs.getId());
                boolean rhsCompleted = appData.isGameCompleted(rhs.getId());
                boolean lhsIsActive = appData.isActiveGame(lhs.getId());
                boolean rhsIsActive = appData.isActiveGame(rhs.getId());
                boolean lhsSubscribed = appData.hasSubscribedToGame(lhs.getId());
                boolean rhsSubscribed = appData.hasSubscribedToGame(rhs.getId());
                boolean lhsIsNotYetActive = lhs.getIsFutureGame();
                boolean rhsIsNotYetActive = rhs.getIsFutureGame();


                // if one is finished and the other is not, the finished should go to the end
                if (lhsCompleted && !rhsCompleted) {
                    return 1;
                }
                if (!lhsCompleted && rhsCompleted) {
                    return -1;
                }

                // If one is active, and the other isn't, the active one goes to top
                if (lhsIsActive && !rhsIsActive) {
                    return -1;
                }
                if (!lhsIsActive && rhsIsActive) {
                    return 1;
                }

                // if not active then is one subscribed?
                if (lhsSubscribed && !rhsSubscribed) {
                    return -1;
                }
                if (!lhsSubscribed && rhsSubscribed) {
                    return 1;
                }

                // if one is not yet active and the other is, then the one that is active should go above
                if (lhsIsNotYetActive && !rhsIsNotYetActive) {
                    return 1;
                }
                if (!lhsIsNotYetActive && rhsIsNotYetActive) {
                    return -1;
                }

                // finally, order by start time
                return lhs.getGameActiveTime().compareTo(rhs.getGameActiveTime());

            }
        });
    }

    /**
     * Sorting must follow addAll, or the new games keep the order they were given in.
     */
    public void updateGames(List<Game> games) {
        clear();
        addAll(games);
        sortActiveGames();
        notifyDataSetChanged();
    }

    // Used to notify fragment when state changes
    public interface ActiveStateChangeListener {
        void onActiveStateChange(Game game, boolean active);
    }

}
