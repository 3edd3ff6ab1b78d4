/*
 * Shows one group on a two-page pager: page 0 is the overview and page 1 is the details page. Page
 * 1 only exists after the rules are requested. The subscription comes from saved state or the
 * launch intent. Its group id drives a server load, and each loaded group goes to the top menu and
 * the pager adapter through processNewGroup. Results from the edit screen and an accepted
 * invitation go through that same method. Back first returns to the overview before leaving the
 * screen.
 */
package com.ralvatro.ingame.groups.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.groups.fragments.GroupDetailsFragment;
import com.ralvatro.ingame.groups.fragments.GroupOverviewFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class GroupViewActivity extends BaseFragmentActivity implements TopMenu.TopMenuSettingsListener,
        GroupOverviewFragment.GroupOverviewFragmentListener,
        GroupDetailsFragment.GroupDetailsFragmentListener {

    /**
     * Key for the subscription bundle, used both in the launch intent and in the saved instance
     * state.
     */
    public static final String INTENT_EXTRA_USER_GROUP_SUBSCRIPTION = "USER_GROUP_SUBSCRIPTION";
    /**
     * Serves as both the pager page and the index into the adapter's fragment list, where
     * GroupDetailsFragment sits.
     */
    private static final int RULES_INDEX = 1;

    private final static int MAIN_PANEL_INDEX = 0;
    /**
     * Request code for the edit screen; onActivityResult only acts on results carrying it.
     */
    private final int EDIT_REQUEST_CODE = 0x2009;

    @BindView(R.id.top_menu_container) protected TopMenu topMenu;
    @BindView(R.id.user_group_view_pager) protected SmoothViewPager pager;
    @BindView(R.id.progress_bar) protected ProgressBarView progressBar;

    private UserGroup userGroup;
    private UserGroupSubscription userGroupSubscription;
    private GroupViewPagerAdapter pagerAdapter;
    private String groupId;

    /**
     * On the first call this builds the adapter with the current subscription and makes the pager
     * visible. On later calls only the overview fragment is given the new group, through the
     * existing adapter.
     */
    private void processNewGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
        topMenu.loadUserGroup(this.userGroup);
        if (pagerAdapter == null) {
            pagerAdapter = new GroupViewPagerAdapter(getSupportFragmentManager(), userGroup, userGroupSubscription);
            pager.setAdapter(pagerAdapter);
            pager.setVisibility(View.VISIBLE);
        } else {
            pagerAdapter.setUserGroup(userGroup);
        }
    }

    /**
     * A null id closes the screen before any request is made.
     */
    protected void loadGroup(String groupId) {
        if (groupId == null) {
            finish();
            return;
        }

        Timber.d("Loading Group");
        // A load error closes the screen. Success and completion hide the spinner. Read from the
        // server, since the stored row keeps neither the scoreboard nor the members.
        DataManager.getInstance(this).getUserGroup(groupId, true)
                .doOnSubscribe(() -> progressBar.show())
                .doOnCompleted(() -> progressBar.hide())
                .subscribe(this::processNewGroup, e -> {
                    Timber.e(e.getMessage());
                    finish();
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the edit request is applied. The "USER_GROUP" key matches the
        // extra that onSettingsClicked sends.
        if(requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getBundleExtra("USER_GROUP");
            if (b != null) {
                processNewGroup(UserGroup.fromBundle(b));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from page 0. From page 1 it just returns the pager to the
        // overview.
        if (pager.getCurrentItem() == MAIN_PANEL_INDEX) {
            super.onBackPressed();
        } else {
            pager.setCurrentItem(MAIN_PANEL_INDEX);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_group_view);

        // Restored state is preferred over the intent. A role change made after accepting an
        // invitation, which onSaveInstanceState stores, therefore survives recreation.
        if (savedInstanceState != null) {
            Bundle b = savedInstanceState.getBundle(INTENT_EXTRA_USER_GROUP_SUBSCRIPTION);
            if (b != null) {
                userGroupSubscription = UserGroupSubscription.fromBundle((b));
            }
        } else {
            Bundle b = getIntent().getBundleExtra(INTENT_EXTRA_USER_GROUP_SUBSCRIPTION);
            if (b != null) {
                userGroupSubscription = UserGroupSubscription.fromBundle((b));
            }
        }

        // The subscription must have come from one of the two bundles, since the id and the header
        // are both read from it.
        groupId = userGroupSubscription.getGroupId();

        // The bound view fields are only set from here on, so this must follow setContentView and
        // precede any use of topMenu, pager or progressBar.
        ButterKnife.bind(this);

        topMenu.loadSidebar(this);
        topMenu.loadHeader(userGroupSubscription.getGroupName());

        // Only this role gets the settings listener, so only such users can reach
        // onSettingsClicked from the top menu.
        if (userGroupSubscription.getRole().equals("master")) {
            topMenu.setTopMenuSettingsListener(this);
        }

        loadGroup(groupId);
    }

    @Override
    public void onLeaveGroupClicked() {
        // Uses the loaded group's id, so a group must have been loaded first. Completion hides the
        // spinner and closes the screen. An error keeps the screen open and shows a toast, and the
        // emitted values themselves are ignored.
        DataManager.getInstance(this).leaveUserGroup(userGroup.getId())
                .doOnSubscribe(() -> progressBar.show())
                .doOnCompleted(() -> {
                    progressBar.hide();
                    finish();
                })
                .subscribe(g -> {
                    // Do nothing
                }, e -> {
                    Timber.e(e.getMessage());
                    progressBar.hide();
                    Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    public void onPause() {
        // Hides any spinner left visible by a request still running when the screen goes to the
        // background.
        progressBar.hide();
        super.onPause();
    }

    @Override
    public void onResponseToInvitationClicked() {
        // The group returned by the server replaces the shown one through processNewGroup before
        // the role is updated.
        DataManager.getInstance(this).acceptGroupInvitation(userGroup.getId())
                .doOnSubscribe(() -> progressBar.show())
                .doOnCompleted(() -> progressBar.hide())
                .subscribe(group -> {
                    processNewGroup(group);
                    // The viewer is a member now, so the overview drops the invitation's button.
                    userGroupSubscription.setRole(UserGroupSubscription.Role.MEMBER);
                    pagerAdapter.setUserGroupSubscription(userGroupSubscription);
                }, e -> {
                    Timber.e(e.getMessage());
                    progressBar.hide();
                    Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current subscription, including any role change, under the same key that
        // onCreate reads back.
        outState.putBundle(INTENT_EXTRA_USER_GROUP_SUBSCRIPTION, userGroupSubscription.toBundle());
    }

    @Override
    public void onSettingsClicked() {

        // Settings clicks before the group has loaded are ignored, because the edit screen needs
        // the group bundle.
        if(userGroup == null) {
            return;
        }

        Intent intent = new Intent(this, EditUserGroupActivity.class);
        intent.putExtra("USER_GROUP", userGroup.toBundle());
        startActivityForResult(intent, EDIT_REQUEST_CODE);
    }

    @Override
    public void onTauntGroupClicked() {

    }

    @Override
    public void onViewRulesClicked() {
        // The child index is set first so that getCount becomes 2 and page 1 exists before the
        // pager is moved to it.
        pagerAdapter.setCurrentChildIndex(RULES_INDEX);
        pager.setCurrentItem(RULES_INDEX);
    }

    /**
     * Page 0 always shows views[0], and page 1 shows views[currentChildIndex]. With
     * currentChildIndex 0 the count is 1, so the second page is hidden. For example, after
     * setCurrentChildIndex(1), getCount gives 2 and getItem(1) returns views[1], the details
     * fragment.
     */
    private class GroupViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> views;
        private int currentChildIndex;
        private UserGroup group;
        private UserGroupSubscription userGroupSubscription;

        public GroupViewPagerAdapter(FragmentManager fm, UserGroup g, UserGroupSubscription s) {
            super(fm);

            group = g;
            userGroupSubscription = s;

            initialize(g, s);
        }

        public void addView(Fragment fragment) {
            views.add(fragment);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return currentChildIndex == MAIN_PANEL_INDEX ? 1 : 2;
        }

        public int getCurrentChildIndex() {
            return currentChildIndex;
        }

        @Override
        public Fragment getItem(int position) {
            return views.get(position == MAIN_PANEL_INDEX ? MAIN_PANEL_INDEX : currentChildIndex);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild its pages on every
            // notifyDataSetChanged, so count changes and swapped children take effect.
            return POSITION_NONE;
        }

        /**
         * Overview goes at index 0 and details at index 1, and currentChildIndex is reset so that
         * only the overview page is counted.
         */
        public void initialize(UserGroup g, UserGroupSubscription s) {
            views = new ArrayList<>();

            addView(GroupOverviewFragment.newInstance(g, s));
            addView(GroupDetailsFragment.newInstance(g, s));

            currentChildIndex = MAIN_PANEL_INDEX;
        }

        /**
         * Removing an entry shifts every later fragment down one index, which changes what
         * currentChildIndex points at.
         */
        public void removeViewAtIndex(int index) {
            views.remove(index);
            notifyDataSetChanged();
        }

        public void setCurrentChildIndex(int index) {
            currentChildIndex = index;
            notifyDataSetChanged();
        }

        /**
         * getItem(MAIN_PANEL_INDEX) returns the stored overview instance, so the new group is
         * pushed straight into that fragment. The same pattern updates the subscription below.
         */
        public void setUserGroup(UserGroup userGroup) {
            group = userGroup;
            ((GroupOverviewFragment)getItem(MAIN_PANEL_INDEX)).setUserGroup(userGroup);
        }

        public void setUserGroupSubscription(UserGroupSubscription subscription) {
            userGroupSubscription = subscription;
            ((GroupOverviewFragment)getItem(MAIN_PANEL_INDEX)).setUserGroupSubscription(subscription);
        }
    }
}
