/*
 * Edits an existing user group through a two-page pager: page 0 is a menu, and page 1 shows
 * whichever of four panels the menu picked (rules, new manager, add members, remove members). The
 * group arrives as a bundle in the launching intent or in saved state, and it is saved again on
 * each state save. Panel callbacks send update, invite or remove requests through DataManager
 * while a progress bar shows. A successful reply replaces the stored group, refreshes the menu and
 * returns to page 0. Leaving from the menu hands the latest group back to the caller as the
 * result.
 */
package com.ralvatro.ingame.groups.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.groups.fragments.EditGroupMenuFragment;
import com.ralvatro.ingame.groups.fragments.GroupAssignManagerFragment;
import com.ralvatro.ingame.groups.fragments.GroupInfoFragment;
import com.ralvatro.ingame.groups.fragments.GroupInviteMembersFragment;
import com.ralvatro.ingame.groups.fragments.GroupRemoveMembersFragment;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class EditUserGroupActivity extends BaseFragmentActivity implements GroupInfoFragment.GroupInfoFragmentListener, EditGroupMenuFragment.EditGroupMenuFragmentListener, GroupInviteMembersFragment.GroupInviteMembersFragmentListener, GroupRemoveMembersFragment.GroupRemoveMembersListener, GroupAssignManagerFragment.GroupAssignManagerListener {
  @BindView(R.id.edit_user_group_pager)
  protected SmoothViewPager pager;
  @BindView(R.id.top_menu_container)
  protected TopMenu topMenu;
  @BindView(R.id.progress_bar)
  protected ProgressBarView progressBar;

  /**
   * Key used for the group bundle both in the intent extras and in the saved instance state.
   */
  public final static String INTENT_EXTRA_USER_GROUP = "USER_GROUP";

  /**
   * Index 0 is both the menu's pager position and its slot in the adapter's list; indexes 1 to 4
   * are list slots only, each shown through pager position 1.
   */
  private static int MAIN_PANEL_INDEX = 0;
  private static int UPDATE_RULES_INDEX = 1;
  private static int ASSIGN_NEW_MANAGER_INDEX = 2;
  private static int ADD_MEMBERS_INDEX = 3;
  private static int REMOVE_MEMBERS_INDEX = 4;

  private UserGroup group;
  private EditUserGroupPagerAdapter pagerAdapter;
  private String newName;
  private String newRules;

  @Override
  public void onAddMembersClicked() {
    // Choosing the panel first raises the adapter count to 2, so position 1 exists when the pager
    // moves there; e.g. ADD_MEMBERS_INDEX 3 puts views[3], the invite fragment, on page 1.
    pagerAdapter.setCurrentChildIndex(ADD_MEMBERS_INDEX);
    pager.setCurrentItem(1);
  }

  @Override
  public void onAssignManagerClicked() {
    pagerAdapter.setCurrentChildIndex(ASSIGN_NEW_MANAGER_INDEX);
    pager.setCurrentItem(1);
  }

  @Override
  public void onAssignManagerClicked(UserGroupSubscription subscription) {
    // Only returns to the main panel
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    // From the menu the activity finishes with RESULT_OK and the current group as a bundle, so the
    // caller receives any changes; from the panel page it goes back to the menu.
    if (pager.getCurrentItem() == MAIN_PANEL_INDEX) {
      Intent updatedGroup = new Intent();
      updatedGroup.putExtra(INTENT_EXTRA_USER_GROUP, group.toBundle());
      setResult(RESULT_OK, updatedGroup);

      finish();
    } else {
      pager.setCurrentItem(MAIN_PANEL_INDEX);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.edit_user_group);

    // Saved state wins over the intent extra, so a group updated before recreation is not replaced
    // by the launch value; if neither holds a bundle, group stays null.
    if (savedInstanceState != null) {
      Bundle groupBundle = savedInstanceState.getBundle(INTENT_EXTRA_USER_GROUP);
      if (groupBundle != null) {
        group = UserGroup.fromBundle(groupBundle);
      }
    } else {
      Bundle groupBundle = getIntent().getBundleExtra(INTENT_EXTRA_USER_GROUP);
      if (groupBundle != null) {
        group = UserGroup.fromBundle(groupBundle);
      }
    }

    ButterKnife.bind(this);

    topMenu.loadSidebar(this);
    topMenu.loadEditUserGroup();

    // The adapter is built with the group read above, so reading it must come first.
    pagerAdapter = new EditUserGroupPagerAdapter(getSupportFragmentManager(), group);

    pager.setAdapter(pagerAdapter);
  }

  @Override
  public void onGroupNameChanged(String name) {
    newName = name;
  }

  @Override
  public void onGroupRulesChanged(String rules) {
    newRules = rules;
  }

  @OnPageChange(R.id.edit_user_group_pager)
  public void onPageChange(int index) {
    // Position 1 alone does not identify the panel, so the child index is checked too; contacts
    // load each time the add-members panel is selected.
    if (index == 1 && pagerAdapter.getCurrentChildIndex() == ADD_MEMBERS_INDEX) {
      GroupInviteMembersFragment fragment = (GroupInviteMembersFragment)pagerAdapter.getItem(1);
      fragment.initializeContacts();
    }
  }

  @Override
  public void onPause() {
    // Hides the bar on pause, even if a request is still in flight.
    progressBar.hide();
    super.onPause();
  }

  @Override
  public void onRemoveMembersClicked() {
    pagerAdapter.setCurrentChildIndex(REMOVE_MEMBERS_INDEX);
    pager.setCurrentItem(1);
  }

  @Override
  public void onRemoveMembersClicked(List<UserGroupSubscription> members) {
    // The request takes user ids, so each subscription is reduced to its user id.
    List<String> mutableMembers = new ArrayList<>();

    for (UserGroupSubscription subscription : members) {
      mutableMembers.add(subscription.getUserId());
    }

    // The bar shows on subscribe and hides when the request ends. A failure is shown to the user.
    DataManager.getInstance(this)
               .removeUsersFromGroup(group.getId(), mutableMembers)
               .doOnSubscribe(() -> progressBar.show())
               .doOnTerminate(() -> progressBar.hide())
               .subscribe(updatedGroup -> {
                 updateGroup(updatedGroup);
               }, throwable -> {
                 Timber.e(throwable.getMessage());
                 Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
               });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Stores the latest group, including updates from replies, under the key that onCreate reads
    // first.
    outState.putBundle(INTENT_EXTRA_USER_GROUP, group.toBundle());
  }

  @Override
  public void onSelectFriendsSelected() {
    // A request goes out only if a new name or new rules were entered; with neither, nothing is
    // sent and the page stays as it is. The value that was not entered may still be null when
    // passed on.
    if (!TextUtils.isEmpty(newRules) || !TextUtils.isEmpty(newName)) {
      DataManager.getInstance(this)
                 .updateUserGroup(group.getId(), newName, newRules)
                 .doOnSubscribe(() -> progressBar.show())
                 .doOnTerminate(() -> progressBar.hide())
                 .subscribe(updatedGroup -> {
                   updateGroup(updatedGroup);
                 }, throwable -> {
                   Timber.e(throwable.getMessage());
                   Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
                 });
    }
  }

  @Override
  public void onSendInvitesClicked(List<String> members) {
    // The member list is passed to the request as given, even when empty; the reply becomes the
    // new group through updateGroup.
    DataManager.getInstance(this)
               .inviteUsersToGroup(group.getId(), members)
               .doOnSubscribe(() -> progressBar.show())
               .doOnTerminate(() -> progressBar.hide())
               .subscribe(updatedGroup -> {
                 updateGroup(updatedGroup);
               }, throwable -> {
                 Timber.e(throwable.getMessage());
                 Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
               });
  }

  @Override
  public void onUpdateRulesClicked() {
    pagerAdapter.setCurrentChildIndex(UPDATE_RULES_INDEX);
    pager.setCurrentItem(1);
  }

  /**
   * Shared success path for all three requests. The reply replaces the stored group that
   * onBackPressed and onSaveInstanceState hand on, the menu fragment receives it, and the pager
   * returns to the menu. The child index is left as it was, so the adapter keeps two pages.
   */
  private void updateGroup(UserGroup group) {
    this.group = group;

    pagerAdapter.setGroup(this.group);
    pager.setCurrentItem(MAIN_PANEL_INDEX);
  }

  /**
   * Holds five fragments but exposes at most two pages. currentChildIndex chooses which list entry
   * backs page 1. POSITION_NONE makes each notifyDataSetChanged rebuild the pages, so a panel
   * switch shows the new fragment.
   */
  private class EditUserGroupPagerAdapter extends FragmentStatePagerAdapter {
    private int currentChildIndex;
    private UserGroup group;
    private List<Fragment> views;

    public EditUserGroupPagerAdapter(FragmentManager fragmentManager, UserGroup group) {
      super(fragmentManager);

      initialize(group);
    }

    public void addView(Fragment view) {
      views.add(view);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      // One page while the child index equals the menu's, two once any panel has been chosen.
      return currentChildIndex == MAIN_PANEL_INDEX ? 1 : 2;
    }

    public int getCurrentChildIndex() { return currentChildIndex; }

    // Page 0 is the menu; page 1 shows the currently selected child panel
    @Override
    public Fragment getItem(int position) {
      // Example: with currentChildIndex 4, position 0 returns views[0], the menu, and position 1
      // returns views[4], the remove-members panel.
      return views.get(position == MAIN_PANEL_INDEX ? MAIN_PANEL_INDEX : currentChildIndex);
    }

    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    public void initialize(UserGroup group) {
      views = new ArrayList<>();

      // List order must match the index constants above, since those constants are used as list
      // positions.
      addView(EditGroupMenuFragment.newInstance(group));
      addView(GroupInfoFragment.newInstance(group));
      addView(GroupAssignManagerFragment.newInstance(group));
      addView(GroupInviteMembersFragment.newInstance(group));
      addView(GroupRemoveMembersFragment.newInstance(group));

      // Starting at the menu keeps only the menu page visible until a panel is chosen.
      currentChildIndex = MAIN_PANEL_INDEX;
    }

    public void removeViewAtIndex(int position) {
      views.remove(position);
      notifyDataSetChanged();
    }

    public void setCurrentChildIndex(int index) {
      // Notifying lets getCount and getItem pick up the new index before the pager moves.
      currentChildIndex = index;
      notifyDataSetChanged();
    }

    public void setGroup(UserGroup group) {
      this.group = group;
      // Only the menu fragment is given the new group; the panel fragments keep the group they
      // were created with.
      EditGroupMenuFragment fragment = (EditGroupMenuFragment)getItem(MAIN_PANEL_INDEX);
      fragment.setGroup(this.group);
    }
  }
}
