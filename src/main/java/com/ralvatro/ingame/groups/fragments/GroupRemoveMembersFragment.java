/*
 * Shows a group's removable members in a list, lets the user toggle rows on and off, and hands the
 * chosen subscriptions to the host activity when the remove button is pressed. The group travels
 * in the fragment arguments as a bundle. onCreateView rebuilds it, drops master and invited
 * subscriptions, builds the adapter and installs the row click handler. Selected rows are kept as
 * positions in that filtered list, so onCreateView must have run before onRemoveClicked looks them
 * up through the adapter.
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
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.groups.adapters.GroupMembersListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupRemoveMembersFragment extends BaseFragment {

  private static final String GROUP = "group";

  /**
   * The group goes in the arguments, so a fragment the system recreates gets it back. onCreateView
   * reads it from there.
   */
  public static GroupRemoveMembersFragment newInstance(UserGroup group) {
    GroupRemoveMembersFragment fragment = new GroupRemoveMembersFragment();
    Bundle args = new Bundle();
    args.putBundle(GROUP, group.toBundle());
    fragment.setArguments(args);

    return fragment;
  }

  private GroupMembersListAdapter adapter;
  private GroupRemoveMembersListener listener;

  @BindView(R.id.group_remove_members_list) protected ListView membersList;
  @BindView(R.id.group_remove_members_button) protected Button removeButton;

  /**
   * Positions index the filtered list held by the adapter, not the group's full subscription list,
   * and each position appears at most once.
   */
  private Set<Integer> selectedPositions = new HashSet<>();
  private List<UserGroupSubscription> subscriptions;

  UserGroup group;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The host activity must implement GroupRemoveMembersListener, so a wrong host fails here at
    // attach time rather than at the first remove click.
    try {
      listener = (GroupRemoveMembersFragment.GroupRemoveMembersListener) activity;
    } catch (ClassCastException exception) {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.group_remove_members_fragment, null);
    ButterKnife.bind(this, view);
    group = UserGroup.fromBundle(getArguments().getBundle(GROUP));

    // Only regular members can be removed; the group master and pending invitees are left out
    subscriptions = new ArrayList<>();
    for (UserGroupSubscription subscription : group.getUserSubscriptions()) {
      // Each subscription must carry a non-null role, since equals is called on it.
      if (!subscription.getRole().equals("master") && !subscription.getRole().equals("invited")) {
        subscriptions.add(subscription);
      }
    }
    adapter = new GroupMembersListAdapter(getContext(), subscriptions);
    membersList.setAdapter(adapter);
    membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A tap toggles the row: tapping position 2 once adds it, and tapping it again removes it.
        // Once the set is empty the button is disabled again.
        if (selectedPositions.contains(position)) {
          selectedPositions.remove(position);
        } else {
          selectedPositions.add(position);
        }

        adapter.setSelectedPositions(selectedPositions);
        removeButton.setEnabled(selectedPositions.size() > 0);
      }
    });

    return view;
  }

  @OnClick(R.id.group_remove_members_button)
  public void onRemoveClicked() {
    if (selectedPositions != null && selectedPositions.size() > 0) {
      List<UserGroupSubscription> subscriptions = new ArrayList<>();
      // Positions come out in the set's iteration order, so the listener gets the subscriptions in
      // no guaranteed list order.
      for(Integer position : selectedPositions) {
        subscriptions.add(adapter.getItem(position));
      }

      listener.onRemoveMembersClicked(subscriptions);
    }
  }

  public interface GroupRemoveMembersListener {
    void onRemoveMembersClicked(List<UserGroupSubscription> selectedSubscriptions);
  }
}
