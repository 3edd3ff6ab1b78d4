/*
 * Shows each subscription's username in an invite-style row and marks rows as checked from a set
 * of list positions. Rows are reused through convertView and only inflated when none is passed in.
 */
package com.ralvatro.ingame.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.groups.views.GroupInviteMembersRow;

import java.util.List;
import java.util.Set;

public class GroupMembersListAdapter extends ArrayAdapter<UserGroupSubscription> {

    /**
     * Keyed by position rather than by subscription. For example, {0, 2} checks the first and
     * third rows, and adding or removing items shifts which subscriptions those checks fall on.
     */
    private Set<Integer> selectedPositions;

    public GroupMembersListAdapter(Context context, List<UserGroupSubscription> users) {
        super(context, 0, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupInviteMembersRow vw = (GroupInviteMembersRow) convertView;
        UserGroupSubscription userGroupSubscription = getItem(position);

        if(vw == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            vw = (GroupInviteMembersRow)inflater.inflate(R.layout.group_invite_member_row, parent, false);
        }

        vw.setDisplayName(userGroupSubscription.getUsername());

        // With no set given, a reused row keeps whatever check state it already had.
        if(selectedPositions != null) {
            vw.setChecked(selectedPositions.contains(position));
        }

        return vw;
    }

    public void setSelectedPositions(Set<Integer> positions) {
        this.selectedPositions = positions;
        notifyDataSetChanged();
    }
}
