/*
 * Fills GroupInviteMembersRow views from a cursor whose display-name and email columns are given
 * by index. Two optional lookups refine each row: a map from email to username and a set of
 * selected emails. Each setter redraws the list. Both lookups are keyed by the email string read
 * from the cursor.
 */
package com.ralvatro.ingame.groups.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.groups.views.GroupInviteMembersRow;

import java.util.Map;
import java.util.Set;

public class GroupInviteMembersListAdapter extends CursorAdapter {

    private Set<String> selectedEmails;
    private ContentResolver cr;
    private Map<String, String> existingUsers;

    private final int DISPLAY_NAME_INDEX;
    private final int EMAIL_INDEX;

    /**
     * Flags 0 means the cursor is not requeried automatically. The two indexes must be valid
     * columns of this cursor and of any cursor that replaces it.
     */
    public GroupInviteMembersListAdapter(Context context, Cursor c, int displayNameIndex, int emailIndex) {
        super(context, c, 0);

        this.DISPLAY_NAME_INDEX = displayNameIndex;
        this.EMAIL_INDEX = emailIndex;

        cr = context.getContentResolver();
    }

    /**
     * The username is cleared when the email has no entry, so a reused row never keeps an earlier
     * contact's name. When no selection set has been given, the row's check state is left
     * unchanged.
     */
    private void updateView(GroupInviteMembersRow vw, Cursor cursor) {
        vw.setDisplayName(cursor.getString(DISPLAY_NAME_INDEX));
        String emailAddress = cursor.getString(EMAIL_INDEX);

        vw.setEmailAddress(emailAddress);

        if(existingUsers != null && existingUsers.containsKey(emailAddress)) {
            vw.setUsername(existingUsers.get(emailAddress));
        } else {
            vw.setUsername("");
        }

        if(selectedEmails != null) {
            vw.setChecked(selectedEmails.contains(emailAddress));
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final GroupInviteMembersRow vw = (GroupInviteMembersRow) view;
        updateView(vw, cursor);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        GroupInviteMembersRow vw = (GroupInviteMembersRow)inflater.inflate(R.layout.group_invite_member_row, parent, false);
        updateView(vw, cursor);
        return vw;
    }

    /**
     * The map is kept by reference, so later changes to it appear on the next redraw.
     */
    public void setExistingUsers(Map<String, String> emails) {
        this.existingUsers = emails;
        notifyDataSetChanged();
    }

    public void setSelectedEmails(Set<String> emails) {
        this.selectedEmails = emails;
        notifyDataSetChanged();
    }
}
