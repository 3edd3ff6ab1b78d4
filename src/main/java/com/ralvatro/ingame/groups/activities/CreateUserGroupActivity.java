/*
 * Runs a three-page wizard for creating a user group: choose a channel, enter a name and rules,
 * then pick members to invite. The pages report back through listener callbacks. These store the
 * channel, name and rules on the activity and move the pager forward. The final callback checks
 * those values, creates the group, sends any invites and then closes. The pager adapter keeps one
 * fragment per page in a list, so page indexes double as positions in that list.
 */
package com.ralvatro.ingame.groups.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.models.Channel;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.groups.fragments.GroupInfoFragment;
import com.ralvatro.ingame.groups.fragments.GroupInviteMembersFragment;
import com.ralvatro.ingame.groups.fragments.SelectChannelFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

public class CreateUserGroupActivity extends BaseFragmentActivity implements SelectChannelFragment.SelectChannelListFragmentListener, GroupInfoFragment.GroupInfoFragmentListener, GroupInviteMembersFragment.GroupInviteMembersFragmentListener {
  @BindView(R.id.top_menu_container)
  protected TopMenu topMenu;
  @BindView(R.id.create_user_group_pager)
  protected SmoothViewPager pager;

  /**
   * Pager positions of the three wizard pages; they match the order in which the adapter's
   * initialize adds the fragments.
   */
  private static int SELECT_CHANNEL_INDEX = 0;
  private static int GROUP_INFO_INDEX = 1;
  private static int INVITE_MEMBERS_INDEX = 2;

  /**
   * Wizard state gathered from the page callbacks and read only when invites are sent; each stays
   * null until its callback runs.
   */
  private Channel channel;
  private String groupName;
  private String groupRules;

  private CreateUserGroupPagerAdapter pagerAdapter;
  /**
   * Held so onDestroy can cancel a create request that is still in flight.
   */
  private Subscription createSubscription;

  @Override
  public void onBackPressed() {
    // Back steps one page toward the start, e.g. from page 2 to page 1; only on the first page
    // does it fall through to the default behaviour.
    if (pager.getCurrentItem() == SELECT_CHANNEL_INDEX) {
      super.onBackPressed();
    } else {
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
  }

  @Override
  public void onChannelClicked(Channel channel) {
    // A null channel is ignored, leaving the wizard on the channel page.
    if (channel == null) { return; }
    this.channel = channel;
    pager.setCurrentItem(GROUP_INFO_INDEX);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.create_user_group);

    ButterKnife.bind(this);

    topMenu.loadSidebar(this);
    topMenu.loadCreateUserGroup();

    pagerAdapter = new CreateUserGroupPagerAdapter(getSupportFragmentManager());

    pager.setAdapter(pagerAdapter);
  }

  @Override
  protected void onDestroy() {
    if (createSubscription != null) {
      // Unsubscribing keeps the success callback from calling finish on an activity that is
      // already being destroyed.
      createSubscription.unsubscribe();
    }
    super.onDestroy();
  }

  @Override
  public void onGroupNameChanged(String name) {
    groupName = name;
  }

  @Override
  public void onGroupRulesChanged(String rules) {
    groupRules = rules;
  }

  @OnPageChange(R.id.create_user_group_pager)
  public void onPageChange(int index) {
    if (index == INVITE_MEMBERS_INDEX) {
      // getItem returns the list entry that instantiateItem replaced with the live fragment, so
      // initializeContacts reaches the fragment actually shown; this runs every time the invite
      // page is selected.
      GroupInviteMembersFragment fragment = (GroupInviteMembersFragment)pagerAdapter.getItem(index);
      fragment.initializeContacts();
    }
  }

  @Override
  public void onSelectFriendsSelected() {
    pager.setCurrentItem(INVITE_MEMBERS_INDEX);
  }

  @Override
  public void onSendInvitesClicked(List<String> members) {
    // Checks run in wizard order. A missing channel sends the user back to page 0, and a null or
    // empty name sends them to page 1 and runs that page's validate. Only complete input reaches
    // the create request.
    if (channel == null) {
      pager.setCurrentItem(SELECT_CHANNEL_INDEX);
    } else if (TextUtils.isEmpty(groupName)) {
      pager.setCurrentItem(GROUP_INFO_INDEX);

      GroupInfoFragment fragment = (GroupInfoFragment)pagerAdapter.getItem(GROUP_INFO_INDEX);
      fragment.validate();
    } else {
      // The chosen members, if any, are invited to the created group, then the wizard closes.
      // A failure is only logged.
      createSubscription = DataManager.getInstance(this)
                 .createUserGroup(groupName, channel.getChannelId(), groupRules)
                 .flatMap(userGroup -> members.isEmpty() ? Observable.just(userGroup)
                     : DataManager.getInstance(this).inviteUsersToGroup(userGroup.getId(), members))
                 .subscribe(userGroup -> finish(), throwable -> {
                   Timber.e(throwable.getMessage());
                 });
    }
  }

  /**
   * Fixed list of three fragments; returning POSITION_NONE from getItemPosition makes every
   * notifyDataSetChanged rebuild the pages instead of keeping the old ones.
   */
  private class CreateUserGroupPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> views;

    public CreateUserGroupPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
      initialize();
    }

    public void addView(Fragment view) {
      views.add(view);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return views.size();
    }

    @Override
    public Fragment getItem(int position) {
      return views.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Fragment fragment = (Fragment)super.instantiateItem(container, position);
      // The fragment manager may hand back a restored instance rather than the one created in
      // initialize; storing it keeps getItem pointing at the fragment on screen.
      views.set(position, fragment);
      return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    public void initialize() {
      // Each addView notifies the adapter, so the count grows 1, 2, 3 as the pages are added.
      views = new ArrayList<>();

      addView(SelectChannelFragment.newInstance());
      addView(GroupInfoFragment.newInstance());
      addView(GroupInviteMembersFragment.newInstance());
    }

    public void removeViewAtIndex(int position) {
      views.remove(position);
      notifyDataSetChanged();
    }
  }
}
