/*
 * Lets a group's manager pick one member who is not "master" and pass the manager role to them
 * through the host activity. newInstance stores the group in the arguments. onCreateView reads it
 * back, filters the subscriptions and sets up a single-choice list. A tap records the chosen
 * subscription and enables the assign button, and the button hands that subscription to
 * GroupAssignManagerListener, which the host activity must implement.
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

public class GroupAssignManagerFragment extends BaseFragment {

    public interface GroupAssignManagerListener {
        public void onAssignManagerClicked(UserGroupSubscription subscription);
    }

    UserGroup group;
    private GroupAssignManagerListener listener;
    /**
     * Stays null until a row is tapped, and while it is null onAssignClicked does nothing.
     */
    private UserGroupSubscription selectedSubscription;

    @BindView(R.id.group_assign_manager_list)
    protected ListView membersList;

    @BindView(R.id.group_assign_manager_button)
    protected Button assignButton;

    /**
     * Holds only the subscriptions whose role is not "master", in the group's order. List
     * positions index into this list through the adapter.
     */
    private List<UserGroupSubscription> subscriptions;
    private GroupMembersListAdapter adapter;

    private static final String GROUP = "group";

    public GroupAssignManagerFragment() {
    }

    public static GroupAssignManagerFragment newInstance(UserGroup group) {
        GroupAssignManagerFragment fragment = new GroupAssignManagerFragment();
        // The group goes in the arguments, so a fragment the system recreates gets it back for
        // onCreateView, which reads its subscriptions.
        Bundle args = new Bundle();
        args.putBundle(GROUP, group.toBundle());
        fragment.setArguments(args);

        return fragment;
    }

    @OnClick(R.id.group_assign_manager_button)
    public void onAssignClicked() {
        // Ignores a press made before any row has been chosen.
        if(selectedSubscription != null) {
            listener.onAssignManagerClicked(selectedSubscription);
        }
    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (GroupAssignManagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = getActivity().getLayoutInflater().inflate(R.layout.group_assign_manager, null);
        ButterKnife.bind(this, view);
        // Read again each time the view is built, so the list always comes from the group passed
        // to newInstance.
        group = UserGroup.fromBundle(getArguments().getBundle(GROUP));

        // list every member except the current master
        UserGroupSubscription[] groupSubscriptions = group.getUserSubscriptions();
        subscriptions = new ArrayList<>();
        // For example, the roles master, member and invited leave two rows: the member and the
        // invited one.
        for(UserGroupSubscription subscription : groupSubscriptions) {
            if(!subscription.getRole().equals("master")) {
                subscriptions.add(subscription);
            }
        }

        adapter = new GroupMembersListAdapter(getContext(), subscriptions);
        membersList.setAdapter(adapter);
        membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A fresh one-element set on each tap makes the choice single, dropping the
                // previously highlighted row.
                Set<Integer> selected = new HashSet<>();
                selected.add(position);
                selectedSubscription = adapter.getItem(position);

                adapter.setSelectedPositions(selected);

                // The button is enabled as soon as the adapter returns a subscription for the
                // tapped row.
                assignButton.setEnabled(selectedSubscription != null);
            }
        });

        return view;
    }
}
