/*
 * Shows one group's overview: the current user's points and rank in a banner, the season
 * scoreboard with a header row, a one-entry menu that opens the rules, and either a taunt button
 * or a respond-to-invite button. The group and the subscription come from newInstance or from the
 * setters. setUserGroup redraws the leaderboard part, and setUserGroupSubscription switches which
 * button is shown. Clicks go to the host activity's listener, which is dropped on detach, so each
 * forward checks it for null first.
 */
package com.ralvatro.ingame.groups.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.adapters.MenuListAdapter;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.common.models.UserScore;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.games.views.UserScoreBanner;
import com.ralvatro.ingame.groups.adapters.UserGroupScoreboardListAdapter;

import java.util.List;

public class GroupOverviewFragment
        extends BaseFragment {

    /**
     * This label is both what the menu shows and the value the click handler compares against.
     */
    private final String MENU_ITEM_RULES = "Rules, Prizes & Settings";

    @BindView(R.id.user_score_banner_container) protected UserScoreBanner userScoreBanner;
    @BindView(R.id.user_group_view_menu) protected ListView menuListView;
    @BindView(R.id.user_group_view_scoreboard) protected ListView scoreboardListView;
    @BindView(R.id.user_group_view_taunt_group) protected Button tauntGroupButton;
    @BindView(R.id.user_group_view_response_to_invite) protected Button responseToInviteButton;

    private MenuListAdapter menuListAdapter;
    private UserGroup userGroup;
    private UserGroupSubscription userGroupSubscription;
    private UserGroupScoreboardListAdapter scoreboardListAdapter;

    private GroupOverviewFragmentListener listener;

    private View headerView;

    public static GroupOverviewFragment newInstance(UserGroup userGroup, UserGroupSubscription userGroupSubscription) {
        GroupOverviewFragment f = new GroupOverviewFragment();

        f.userGroup = userGroup;
        f.userGroupSubscription = userGroupSubscription;

        return f;
    }

    /**
     * A null score shows "0" points.
     */
    private void onCurrentUserScoreLoaded(UserScore userScore) {
        userScoreBanner.setValue((userScore != null) ? "" + userScore.getPoints() : "0");
        userScoreBanner.setValueSubtitle("points");
    }

    /**
     * The user's own entry is found by matching user ids with the id from appData. A null list
     * returns at once and leaves the banner and scoreboard as they are.
     */
    private void onSeasonLeaderboardLoaded(List<UserScore> userScores) {
        if (userScores == null) {
            return;
        }

        String id = appData.getUser().getId();
        UserScore score = null;
        for (UserScore us : userScores) {
            if (us.getUser().getId().equals(id)) {
                score = us;
                break;
            }
        }

        onCurrentUserScoreLoaded(score);
        if (score != null) {
            // indexOf gives a zero-based position, so one is added to get the rank. For example,
            // five scores with the user at index 2 produce "Out of 5 people in the group, you
            // currently rank 3rd."
            int place = userScores.indexOf(score);
            userScoreBanner.setMessage(String.format("Out of %s people in the group, you currently rank %s.",
                    userScores.size(), toOrdinal((place >= 0) ? (place + 1) : userScores.size())));
        } else {
            // A user with no entry in the leaderboard gets the invitation prompt.
            userScoreBanner.setMessage("You are invited to the group, tap 'Accept group invite' below to join in the fun!");
        }

        scoreboardListAdapter = new UserGroupScoreboardListAdapter(getContext(), userScores, id);
        scoreboardListView.setAdapter(scoreboardListAdapter);
    }

    /**
     * Takes the suffix from the last digit, except for 11 to 13 of each hundred. So 1 gives "1st",
     * 23 gives "23rd", 112 gives "112th" and 101 gives "101st".
     */
    private String toOrdinal(final int n) {
        final String[] suffixes = {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"};
        switch (n % 100) {
            case 11:
            case 12:
            case 13: {
                return n + "th";
            }
            default:
                return n + suffixes[n % 10];
        }
    }

    private void updateButtonVisibility() {
        // The role is compared with "invited" ignoring case; a null subscription shows the taunt
        // button.
        if ((userGroupSubscription != null) && userGroupSubscription.getRole().equalsIgnoreCase("invited")) {
            responseToInviteButton.setVisibility(View.VISIBLE);
            tauntGroupButton.setVisibility(View.GONE);
        } else {
            responseToInviteButton.setVisibility(View.GONE);
            tauntGroupButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (GroupOverviewFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GroupOverviewFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.group_overview_fragment, null);
        ButterKnife.bind(this, view);

        // The header is added before any adapter is set on the scoreboard, which ListView requires
        // on older platform versions; the adapter is only set later in onSeasonLeaderboardLoaded.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.user_group_scoreboard_header, null);
        scoreboardListView.addHeaderView(headerView);

        menuListAdapter = new MenuListAdapter();
        menuListAdapter.addItem(MENU_ITEM_RULES);

        menuListView.setAdapter(menuListAdapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Menu taps are ignored until a group is known.
                if (userGroup == null) {
                    return;
                }

                if (menuListAdapter.getItem(i).equals(MENU_ITEM_RULES)) {
                    if (listener != null) {
                        listener.onViewRulesClicked();
                    }
                }
            }
        });

        // userGroup may be null here, as in the click handler above; the leaderboard then waits for setUserGroup.
        onSeasonLeaderboardLoaded((userGroup != null) ? userGroup.getSortedSeasonLeaderboard() : null);
        // This needs the buttons bound by ButterKnife above, which is why it runs here and not
        // earlier.
        updateButtonVisibility();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.user_group_view_taunt_group)
    public void onTauntGroupClicked() {
        if (listener != null) {
            listener.onTauntGroupClicked();
        }
    }

    @OnClick(R.id.user_group_view_response_to_invite)
    public void onRespondToInviteClicked() {
        if (listener != null) {
            listener.onResponseToInvitationClicked();
        }
    }

    /**
     * With a non-null leaderboard, this writes to the bound banner and list, so onCreateView must
     * have run first. A null group passes a null list and changes nothing on screen.
     */
    public void setUserGroup(UserGroup group) {
        userGroup = group;

        List<UserScore> userScores = null;
        if (userGroup != null) {
            userScores = userGroup.getSortedSeasonLeaderboard();
        }
        onSeasonLeaderboardLoaded(userScores);
    }

    /**
     * Always updates button visibility, so the buttons must already be bound.
     */
    public void setUserGroupSubscription(UserGroupSubscription userGroupSubscription) {
        this.userGroupSubscription = userGroupSubscription;
        updateButtonVisibility();
    }

    /**
     * Implemented by the host activity; onAttach throws if the activity does not implement it.
     */
    public interface GroupOverviewFragmentListener {

        void onTauntGroupClicked();

        void onResponseToInvitationClicked();

        void onViewRulesClicked();
    }
}
