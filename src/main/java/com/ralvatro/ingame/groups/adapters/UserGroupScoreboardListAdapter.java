/*
 * Shows a scoreboard row per UserScore, with place, display name and points. The row for the user
 * whose id matches currentUserId is highlighted.
 */
package com.ralvatro.ingame.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.groups.views.UserGroupScoreboardRow;

import java.util.List;

public class UserGroupScoreboardListAdapter extends ArrayAdapter<UserScore> {

    private String currentUserId;

    public UserGroupScoreboardListAdapter(Context context, List<UserScore> players, String currentUserId) {

        super(context, 0, players);

        this.currentUserId = currentUserId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserGroupScoreboardRow vw = (UserGroupScoreboardRow)convertView;
        UserScore userScore = getItem(position);

        if(vw == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            vw = (UserGroupScoreboardRow)inflater.inflate(R.layout.user_group_scoreboard_row, parent, false);
        }

        // The place comes from list order, not from points. Position 0 shows place 1, so the list
        // must already be sorted by rank.
        vw.setPlace(position + 1);
        vw.setUsername(userScore.getUser().getDisplayUsername());
        // Points are cast to int for display, so any part beyond an int value is dropped.
        vw.setPoints((int)userScore.getPoints());
        // equals is called on the score's user id, so a null currentUserId only means no row is
        // highlighted.
        vw.setIsHighlighted(userScore.getUser().getId().equals(currentUserId));

        return vw;
    }
}
