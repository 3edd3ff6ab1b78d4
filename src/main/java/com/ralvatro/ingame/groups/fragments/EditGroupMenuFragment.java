/*
 * Shows a menu for managing one user group: a header with the group name and member count, and a
 * list of settings and member actions whose taps go to the host activity. The group is kept in the
 * fragment's arguments as a bundle. setGroup writes it there, and onCreateView reads it back
 * before it builds the list. The header can only be filled once the views are bound, so
 * updateHeader does nothing until onCreateView, which calls it at its end. The host activity must
 * implement EditGroupMenuFragmentListener, because onAttach casts the activity to it.
 */
package com.ralvatro.ingame.groups.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.adapters.MenuListAdapter;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.core.BaseFragment;

public class EditGroupMenuFragment extends BaseFragment {

    /**
     * These labels are both what the list shows and what the click handler compares against, so
     * renaming one changes the text and the match together.
     */
    private final String MENU_ITEM_UPDATE_RULES = "Update Rules";
    private final String MENU_ITEM_ASSIGN_MANAGER = "Assign a New Manager";

    private final String MENU_ITEM_ADD_MEMBERS = "Add Members";
    private final String MENU_ITEM_REMOVE_MEMBERS = "Remove Members";

    /**
     * Callbacks the host activity receives, one for each of the four menu entries.
     */
    public interface EditGroupMenuFragmentListener {
        public void onUpdateRulesClicked();
        public void onAssignManagerClicked();
        public void onAddMembersClicked();
        public void onRemoveMembersClicked();
    }

    private static final String GROUP = "group";

    private EditGroupMenuFragmentListener listener;
    private UserGroup group;

    @BindView(R.id.edit_user_group_menu_list)
    protected ListView menuListView;
    @BindView(R.id.edit_user_group_menu_header)
    protected TextView headerView;

    private MenuListAdapter listAdapter;

    /**
     * The arguments bundle must be set before setGroup, which puts the group into it. The header
     * update inside setGroup does nothing here because no view is bound yet.
     */
    public static EditGroupMenuFragment newInstance(UserGroup group) {
        EditGroupMenuFragment fragment = new EditGroupMenuFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setGroup(group);

        return fragment;
    }

    /**
     * Counts every subscription whose role is not "invited". For example, the roles master, member
     * and invited give 2.
     */
    private void updateHeader() {
        // headerView stays null until ButterKnife binds the views in onCreateView, so early calls
        // from setGroup skip the text.
        if(headerView != null) {
            UserGroupSubscription[] subscriptions = group.getUserSubscriptions();
            int memberCount = 0;
            for(UserGroupSubscription subscription : subscriptions) {
                if(!subscription.getRole().equals("invited")) {
                    ++memberCount;
                }
            }

            headerView.setText(String.format("\"%s\" has %s members and you are the manager. The group is playing games in 3 channels.", group.getName(), memberCount));
        }
    }

    public EditGroupMenuFragment() {
    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting an activity that lacks the interface throws ClassCastException, which is
            // rethrown with the activity's toString in the message.
            listener = (EditGroupMenuFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = getActivity().getLayoutInflater().inflate(R.layout.edit_user_group_menu, null);
        ButterKnife.bind(this, view);
        // The arguments hold the latest group, also for a fragment the system recreated.
        group = UserGroup.fromBundle(getArguments().getBundle(GROUP));

        // A new adapter is built on each onCreateView, in display order: the GROUP SETTINGS
        // heading, two items, the MEMBERS heading, then two more items.
        listAdapter = new MenuListAdapter();

        listAdapter.addSeparatorItem("GROUP SETTINGS");
        listAdapter.addItem(MENU_ITEM_UPDATE_RULES);
        listAdapter.addItem(MENU_ITEM_ASSIGN_MANAGER);

        listAdapter.addSeparatorItem("MEMBERS");
        listAdapter.addItem(MENU_ITEM_ADD_MEMBERS);
        listAdapter.addItem(MENU_ITEM_REMOVE_MEMBERS);

        menuListView.setAdapter(listAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position is turned into the adapter's string. Any string that matches
                // none of the four labels triggers no callback.
                String item = listAdapter.getItem(position);

                if(item.equals(MENU_ITEM_UPDATE_RULES)) {
                    listener.onUpdateRulesClicked();
                }
                else if(item.equals(MENU_ITEM_ASSIGN_MANAGER)) {
                    listener.onAssignManagerClicked();
                }
                else if(item.equals(MENU_ITEM_ADD_MEMBERS)){
                    listener.onAddMembersClicked();
                }
                else if(item.equals(MENU_ITEM_REMOVE_MEMBERS)) {
                    listener.onRemoveMembersClicked();
                }
            }
        });

        // Fills the header now that headerView is bound and group has been read from the
        // arguments.
        updateHeader();

        return view;
    }

    /**
     * Requires the arguments to be set already, as newInstance does. It keeps the group in memory
     * and in the arguments, so a later onCreateView reads this group, and it refreshes the header
     * if the view exists.
     */
    public void setGroup(UserGroup group) {
        this.group = group;
        getArguments().putBundle(GROUP, group.toBundle());
        updateHeader();
    }
}
