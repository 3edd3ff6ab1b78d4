/*
 * A form for a group's name and rules, used both to create a group and, when given an existing
 * group, to edit it. Each field's text goes to the host activity's GroupInfoFragmentListener
 * whenever that field's focus changes. The button checks the name before asking the host to
 * continue. With a group, onCreateView prefills both fields and relabels the button "Save";
 * without one, the layout's own labels stay.
 */
package com.ralvatro.ingame.groups.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.core.BaseFragment;

public class GroupInfoFragment extends BaseFragment {

    public static final String INTENT_EXTRA_USER_GROUP = "USER_GROUP";

    public interface GroupInfoFragmentListener {
        void onSelectFriendsSelected();
        void onGroupNameChanged(String groupName);
        void onGroupRulesChanged(String rules);
    }

    private GroupInfoFragmentListener listener;
    /**
     * Set only by newInstance(UserGroup) and null when creating a new group. It is held in a
     * field, not in the arguments.
     */
    private UserGroup group;

    @BindView(R.id.group_info_group_name) protected AutoCompleteTextView groupName;
    @BindView(R.id.group_info_rules) protected EditText rulesAndPrizes;
    @BindView(R.id.group_info_friends_button) protected Button friendsButton;

    public static GroupInfoFragment newInstance() {
        GroupInfoFragment fragment = new GroupInfoFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public static GroupInfoFragment newInstance(UserGroup group) {
        GroupInfoFragment fragment = newInstance();
        fragment.group = group;
        return fragment;
    }

    public GroupInfoFragment() {
    }

    // Container Activity must implement this interface
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (GroupInfoFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = getActivity().getLayoutInflater().inflate(R.layout.group_info_fragment, null);
        ButterKnife.bind(this, view);

        if(group != null) {
            groupName.setText(group.getName());
            rulesAndPrizes.setText(group.getPrizesAndRules());

            friendsButton.setText("Save");
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnFocusChange(R.id.group_info_group_name)
    public void onGroupNameFocusChanged() {
        // Runs both when the field gains focus and when it loses it, because the binding ignores
        // which happened, so the host can receive the same text more than once.
        listener.onGroupNameChanged(groupName.getText().toString());
    }

    @OnFocusChange(R.id.group_info_rules)
    public void onRulesFocusChanged() {
        listener.onGroupRulesChanged(rulesAndPrizes.getText().toString());
    }

    @OnClick(R.id.group_info_friends_button)
    public void onFriendsButtonClicked() {
        // Clearing focus fires the focus handler of whichever field had it, so the host has the
        // latest text before the button acts.
        groupName.clearFocus();
        rulesAndPrizes.clearFocus();

        // validate returns true when the input is rejected, so the host is told only when a name
        // is present.
        if(!validate()) {
            listener.onSelectFriendsSelected();
        }
    }

    /**
     * Returns true when input is rejected and false when the form may proceed. TextUtils.isEmpty
     * checks only for null or zero length, so a name of only spaces passes.
     */
    public boolean validate() {
        boolean cancel = false;
        View focusView = null;

        // Before the views are bound the check is skipped, and the form counts as valid.
        if(groupName != null) {
            // Reset errors.
            groupName.setError(null);

            // The group name must not be empty.
            if (TextUtils.isEmpty(groupName.getText().toString())) {
                groupName.setError("Group name is required");
                focusView = groupName;
                cancel = true;
            }
        }

        if(cancel && focusView != null) {
            // Focusing the name field also fires onGroupNameFocusChanged, which reports its
            // current text to the host.
            focusView.requestFocus();
        }

        return cancel;
    }
}
