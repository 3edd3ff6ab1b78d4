/*
 * Shows a group's manager name and rules, plus a leave button that only a plain member sees; a tap
 * on it goes to the host activity's GroupDetailsFragmentListener. The group and subscription live
 * only in fields, set by newInstance or the setters, and are not put into the arguments.
 * updateView copies whatever values are present into whatever views are bound, so it can run
 * before or after onCreateView and with either value null.
 */
package com.ralvatro.ingame.groups.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.core.BaseFragment;

public class GroupDetailsFragment extends BaseFragment {

    private UserGroup userGroup;
    /**
     * Its username fills the manager line, and its role decides whether the leave button shows.
     */
    private UserGroupSubscription userGroupSubscription;

    public interface GroupDetailsFragmentListener {

        public void onLeaveGroupClicked();
    }

    @BindView(R.id.group_details_manager_name) protected TextView managerNameView;
    @BindView (R.id.group_details_rules) protected TextView rulesView;
    @BindView(R.id.group_details_leave_group_button) protected Button leaveGroupButton;

    private GroupDetailsFragmentListener listener;

    public static GroupDetailsFragment newInstance(UserGroup userGroup, UserGroupSubscription userGroupSubscription) {
        GroupDetailsFragment fragment = new GroupDetailsFragment();
        fragment.userGroup = userGroup;
        fragment.userGroupSubscription = userGroupSubscription;

        return fragment;
    }

    /**
     * Each view is updated on its own, so a missing view or value skips only that part.
     */
    private void updateView() {
        if(managerNameView != null && userGroupSubscription != null) {
            managerNameView.setText(String.format("(%s)", userGroupSubscription.getUsername()));
        }

        if(rulesView != null && userGroup != null) {
            rulesView.setText(userGroup.getPrizesAndRules());
        }

        if(leaveGroupButton != null) {
            // The button is visible only for the role "member". It is GONE, taking no space, for
            // any other role or when there is no subscription.
            leaveGroupButton.setVisibility(userGroupSubscription != null && userGroupSubscription.getRole().equals("member")? View.VISIBLE: View.GONE);
        }

    }

    public GroupDetailsFragment() {

    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (GroupDetailsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GroupDetailsFragmentListener");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = getActivity().getLayoutInflater().inflate(R.layout.group_details_fragment, null);
        ButterKnife.bind(this, view);

        updateView();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click after detaching is dropped by the null check in
        // onLeaveGroupClicked.
        listener = null;
    }

    @OnClick(R.id.group_details_leave_group_button)
    public void onLeaveGroupClicked() {
        if(listener != null) {
            listener.onLeaveGroupClicked();
        }
    }

    /**
     * Can be called before or after the view exists, because updateView refreshes only the bound
     * views.
     */
    public void setUserGroup(UserGroup userGroup) {
        this.userGroup = userGroup;
        updateView();
    }

    public void setUserGroupSubscription(UserGroupSubscription userGroupSubscription) {
        this.userGroupSubscription = userGroupSubscription;
        updateView();
    }
}
