/*
 * Shows a group's name in a row that is inflated from XML; the two-argument constructor is the one
 * that inflation calls.
 */
package com.ralvatro.ingame.groups.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvatro.ingame.R;

/**
 * A row in the my groups list, showing the group's name.
 */
public class UserGroupsRow extends RelativeLayout {

    private TextView nameView;
    private String groupId;

    public UserGroupsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views exist only from here on, so nameView is null before inflation finishes.
        nameView = findViewById(R.id.user_groups_row_name);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Call only after inflation, or nameView is still null.
     */
    public void setGroupName(String groupName) {
        nameView.setText(groupName);
    }
}
