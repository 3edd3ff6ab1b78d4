/*
 * Shows one row per subscription with its group id and group name. A recycled row is reused when
 * passed in, and a new one is inflated only otherwise. Both fields are set on every call, so a
 * recycled row never shows a previous group.
 */
package com.ralvatro.ingame.groups.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.groups.views.UserGroupsRow;

import java.util.List;

public class MyGroupsListAdapter extends ArrayAdapter<UserGroupSubscription> {

    public MyGroupsListAdapter(Context context, List<UserGroupSubscription> groups) {
        super(context, 0, groups);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserGroupsRow vw = (UserGroupsRow)convertView;
        UserGroupSubscription userGroupSubscription = getItem(position);

        if(vw == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            vw = (UserGroupsRow)inflater.inflate(R.layout.user_groups_row, parent, false);
        }

        vw.setGroupId(userGroupSubscription.getGroupId());
        vw.setGroupName(userGroupSubscription.getGroupName());

        return vw;
    }
}
