/*
 * Shows a two-button switch that toggles between a list of channels and a list of the user's group
 * subscriptions, with only one list visible at a time. onCreate binds the views and adds a header
 * to the channel list. It also adds a create-group footer to the groups list, styles the switch
 * and sets the first visibility. onResume fetches channels and subscriptions through DataManager
 * and builds fresh adapters from each result. updateVisibility reads the checked switch button and
 * runs again on every switch change and after each subscriptions update, while row taps start the
 * game-list or group-view screen with the item packed into an intent bundle.
 */
package com.ralvatro.ingame.games.activities;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseActivity;
import com.ralvatro.ingame.games.adapters.ActiveChannelsListAdapter;
import com.ralvatro.ingame.games.views.ActiveChannelsRow;
import com.ralvatro.ingame.groups.activities.CreateUserGroupActivity;
import com.ralvatro.ingame.groups.activities.GroupViewActivity;
import com.ralvatro.ingame.groups.adapters.MyGroupsListAdapter;
import com.ralvatro.ingame.groups.views.UserGroupsRow;

import java.util.List;

import timber.log.Timber;

public class ActiveChannelsActivity extends BaseActivity {

    @BindView(R.id.active_channel_list) protected ListView channelList;
    @BindView(R.id.channels_switch) protected RadioGroup channelGroupSwitch;
    @BindView(R.id.my_groups_empty_list_text) protected TextView groupsEmptyText;
    @BindView(R.id.top_menu_container) protected TopMenu topMenu;
    @BindView(R.id.my_groups_list) protected ListView myGroupsList;
    @BindView(R.id.channels_switch_groups) protected RadioButton groupSwitch;
    @BindView(R.id.channels_switch_channels) protected RadioButton channelSwitch;

    /**
     * Read in onCreate and used by getConvertedState to turn dp into pixels, so it must be set
     * before loadSegmentedBar runs.
     */
    private float density;
    /**
     * Replaced on every channels result; the click listener reads this field, so taps always
     * resolve against the latest adapter.
     */
    private ActiveChannelsListAdapter channelsListAdapter;
    private MyGroupsListAdapter myGroupsListAdapter;
    private View headerView;
    private View groupsFooterView;
    private Button createGroupButton;

    private void createNewGroup() {
        // Go to the create group activity
        Intent intent = new Intent(this, CreateUserGroupActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the background for one half of the segmented switch. StateListDrawable uses the first
     * state set that matches. A checked button that isn't pressed, and a pressed button that isn't
     * checked, show the second drawable filled with borderColor. Pressed-and-checked and every
     * other state fall through to the first drawable, filled with selectedColor and outlined in
     * borderColor.
     */
    private StateListDrawable getConvertedState(int normalDrawableId, int pressedDrawableId, int borderColor, int selectedColor) {
        // mutate() gives this drawable its own state, so recoloring it does not change other
        // drawables loaded from the same resource.
        GradientDrawable normalState = (GradientDrawable) getResources().getDrawable(normalDrawableId).mutate();
        normalState.setColor(selectedColor);
        // The stroke is 2 dp in pixels; for example, a density of 3.0 gives a 6 px border.
        normalState.setStroke((int)(2 * density), borderColor);

        GradientDrawable pressedState = (GradientDrawable) getResources().getDrawable(pressedDrawableId).mutate();
        pressedState.setColor(borderColor);

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{ -android.R.attr.state_pressed, android.R.attr.state_checked }, pressedState);
        listDrawable.addState(new int[]{ android.R.attr.state_pressed, -android.R.attr.state_checked }, pressedState);
        listDrawable.addState(new int[]{ android.R.attr.state_pressed, android.R.attr.state_checked }, normalState);
        // An empty state set matches any state, so it has to be added last to act as the fallback.
        listDrawable.addState(new int[]{}, normalState);

        return listDrawable;
    }

    private void showUserGroup(UserGroupSubscription subscription) {
        // Go to the group view activity
        Intent intent = new Intent(this, GroupViewActivity.class);
        // GroupViewActivity has to read the subscription back under this same literal key.
        intent.putExtra("USER_GROUP_SUBSCRIPTION", subscription.toBundle());
        startActivity(intent);
    }

    private void updateChannelsAdapter(List<Channel> channels) {
        // A new adapter is built for every channels result rather than updating the old one.
        channelsListAdapter = new ActiveChannelsListAdapter(this, channels);

        channelList.setAdapter(channelsListAdapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View row, int i, long l) {
                // Only ActiveChannelsRow views map to channels; the header row added in onCreate
                // is a different view and is ignored.
                if (row.getClass().equals(ActiveChannelsRow.class)) {
                    // The position counts the header at index 0, so position 1 maps to adapter
                    // item 0.
                    Channel channel = channelsListAdapter.getItem(i - 1);
                    showActiveGames(channel);
                }
            }
        });
    }

    private void updateSubscriptions(List<UserGroupSubscription> subscriptions) {
        myGroupsListAdapter = new MyGroupsListAdapter(this, subscriptions);
        myGroupsList.setAdapter(myGroupsListAdapter);
        myGroupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View row, int i, long l) {
                // The groups list has a footer but no header, so positions map straight to adapter
                // items, and footer taps fail this class check.
                if (row.getClass().equals(UserGroupsRow.class)) {
                    UserGroupSubscription subscription = myGroupsListAdapter.getItem(i);
                    showUserGroup(subscription);
                }
            }
        });

        // Reruns visibility now that the subscription count is known, so the empty text matches
        // the new data.
        updateVisibility();
    }

    private void updateVisibility() {
        // The channels list is shown when the channels button is checked; any other checked id
        // shows the groups side.
        if (channelGroupSwitch.getCheckedRadioButtonId() == R.id.channels_switch_channels) {
            channelList.setVisibility(View.VISIBLE);
            myGroupsList.setVisibility(View.GONE);

            groupsEmptyText.setVisibility(View.GONE);
        } else {
            channelList.setVisibility(View.GONE);
            if (myGroupsListAdapter != null && myGroupsListAdapter.getCount() == 0) {
            }
             myGroupsList.setVisibility(View.VISIBLE);

            // The empty text shows while no adapter exists yet (before the first fetch ends) or
            // when it holds zero subscriptions; the list stays visible so its footer button can
            // still be used.
            int showEmpty = (myGroupsListAdapter == null || myGroupsListAdapter.getCount() == 0) ? View.VISIBLE : View.GONE;
            groupsEmptyText.setVisibility(showEmpty);
        }
    }

    protected void fetchUserGroups() {
        // Errors are only logged, and the groups list keeps whatever it showed before.
        DataManager.getInstance(this).getUserGroupSubsriptions(appData.getUser().getId(), false).subscribe(
            subscriptions -> { updateSubscriptions(subscriptions); },
            error -> { Timber.e(error.getMessage()); }
        );
    }

    protected void loadSegmentedBar() {
        int color = ContextCompat.getColor(this.getApplicationContext(), R.color.primary_button_color);
        // Both shades come from the primary button color; normalColor is passed as the border and
        // pressed fill, checkedColor as the main fill.
        int checkedColor = ColorHelper.getColorWithBrightness(color, 20);
        int normalColor = ColorHelper.getColorWithBrightness(color, 80);

        channelSwitch.setBackground(getConvertedState(R.drawable.channel_switch_left_normal, R.drawable.channel_switch_left_pressed, normalColor, checkedColor));
        groupSwitch.setBackground(getConvertedState(R.drawable.channel_switch_right_normal, R.drawable.channel_switch_right_pressed, normalColor, checkedColor));
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen, so it is
        // still there when the user returns.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.active_channels);
        ButterKnife.bind(this);

        density = getResources().getDisplayMetrics().density;

        topMenu.loadSidebar(this);
        topMenu.loadGamesList();

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // The header is inflated without a parent and added before any adapter is set on the list.
        this.headerView = layoutInflater.inflate(R.layout.active_channels_header, null);
        channelList.addHeaderView(headerView);

        // Build the footer with the create group button
        this.groupsFooterView = layoutInflater.inflate(R.layout.my_groups_footer, null);
        myGroupsList.addFooterView(groupsFooterView);

        // Bind click handler for create group button
        this.createGroupButton = (Button)groupsFooterView.findViewById(R.id.my_groups_create_group_button);
        this.createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewGroup();
            }
        });

        this.loadSegmentedBar();
        // Runs before any data is fetched, so the groups side shows the empty text until
        // subscriptions arrive.
        this.updateVisibility();

        // Set listeners
        channelGroupSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                updateVisibility();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetch channels
        DataManager.getInstance(this).getChannels(true).subscribe(
            channels -> { updateChannelsAdapter(channels); },
            error -> { Timber.e(error.getMessage()); }
        );
        fetchUserGroups();
    }

    protected void showActiveGames(Channel channel) {
        // Go to the active games activity
        Intent intent = new Intent(this, ActiveGamesActivity.class);
        // ActiveGamesActivity rebuilds the Channel from this bundle in its onCreate.
        intent.putExtra(ActiveGamesActivity.INTENT_EXTRA_CHANNEL, channel.toBundle());
        startActivity(intent);
    }
}
