/*
 * Drives the group screens end to end through Harness: a session is saved, the app is launched,
 * and each screen is worked by taps and typing. What the screens wrote to the backend is read back
 * over HTTP by get. The contacts provider registered in setUp, with read-contacts granted,
 * supplies one contact to the invite panels. click and clickRow first check that their target is
 * there, then idle the looper so requests and activity starts settle, and Harness.next takes the
 * screen that a tap opened. The failure tests stop the backend partway through and expect a
 * general-error toast with the progress bar hidden.
 */
package com.ralvatro.ingame.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.groups.activities.EditUserGroupActivity;
import com.ralvatro.ingame.groups.activities.GroupViewActivity;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.host.Harness;

/** My groups, create a group, view/accept/leave a group, manage a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupsJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
        // Any query against the contacts authority is answered by the Contacts provider below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granted here for every test; the no-permission test takes it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Test
    public void groupsTabListsTheFansGroups() throws Exception {
        Harness.saveSession("fan@example.com", "password1");
        Activity channels = groupsTab();
        // On the groups tab the channel list is hidden, and since the fan has a group, so is the
        // empty-list text.
        assertFalse(channels.findViewById(R.id.active_channel_list).isShown());
        assertFalse(channels.findViewById(R.id.my_groups_empty_list_text).isShown());
        ListView list = channels.findViewById(R.id.my_groups_list);
        // The adapter has one row more than the fan's groups, so a count of 2 means exactly one
        // group.
        assertEquals(1, list.getAdapter().getCount() - 1);
        click(channels, R.id.channels_switch_channels);
        // Going back to channels hides the group list again.
        assertFalse(list.isShown());
    }

    @Test
    public void fanCreatesAGroupInvitingAContactAndATypedEmail() throws Exception {
        Harness.saveSession("fan@example.com", "password1");
        click(groupsTab(), R.id.my_groups_create_group_button);
        Activity create = Harness.next();
        ViewPager pager = create.findViewById(R.id.create_user_group_pager);
        // Picking the first channel moves the pager to the group info page.
        clickRow(create.findViewById(R.id.create_group_channel_list), 0);
        assertEquals(1, pager.getCurrentItem());

        click(create, R.id.group_info_friends_button);
        TextView name = create.findViewById(R.id.group_info_group_name);
        // With no name, the next button shows an error and the pager stays on page 1.
        assertEquals("Group name is required", String.valueOf(name.getError()));
        assertEquals(1, pager.getCurrentItem());
        type(create, R.id.group_info_group_name, "Hawks Fans");
        type(create, R.id.group_info_rules, "Most points wins");
        click(create, R.id.group_info_friends_button);
        assertEquals(2, pager.getCurrentItem());

        // Taps the one contact the provider returns.
        clickRow(create.findViewById(R.id.group_invite_members_contacts_list), 0);
        TextView input = create.findViewById(R.id.group_invite_members_input);
        // An address with no top-level domain is refused when Done is pressed.
        input.setText("ann@example");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Invalid email address", String.valueOf(input.getError()));
        input.setText("ann@example.com");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String text = Harness.screenText(create);
        // Both the tapped contact and the typed address appear as invitees.
        assertTrue(text, text.contains("Bob B\n") && text.contains("ann@example.com"));

        click(create, R.id.group_invite_members_send_button);
        String mine = get("users/u-fan/groups.json");
        // The creator's own group list gets the new group with the master role.
        assertTrue(mine, mine.contains("\"role\":\"master\",\"groupId\""));
        // (?s) lets .* span line breaks; the group id is captured from the entry next to the new
        // group's name. If there is no match, the whole text comes back and the next read fails.
        String id = mine.replaceAll("(?s).*\"groupId\":\"([^\"]+)\",\"groupName\":\"Hawks Fans\".*", "$1");
        String group = get("groups/" + id + "/group.json");
        assertTrue(group, group.contains("\"name\":\"Hawks Fans\",\"channelId\":\"ch-main\",\"prizesAndRules\":\"Most points wins\""));
        // The contact and the typed address are both stored as invited user ids.
        assertTrue(group, group.contains("{\"userId\":\"u-bob\",\"role\":\"invited\"")
                && group.contains("{\"userId\":\"u-ann\",\"role\":\"invited\""));
        // Sending the invites closes the create screen.
        assertTrue(create.isFinishing());
    }

    @Test
    public void invitedFanViewsTheGroupAcceptsThenLeavesIt() throws Exception {
        Harness.saveSession("fan@example.com", "password1");
        Activity group = openGroup();
        assertTrue(group instanceof GroupViewActivity);
        // The settings icon stays hidden because the fan is only invited.
        assertFalse(group.findViewById(R.id.top_menu_icon_settings).isShown());
        String text = Harness.screenText(group);
        assertTrue(text, text.contains("You are invited to the group"));
        // Before the fan accepts, their name is not shown on the screen.
        assertFalse(text, text.contains("Fan"));

        click(group, R.id.user_group_view_response_to_invite);
        // Accepting changes the fan's role from invited to member on the backend.
        assertTrue(get("groups/grp-1/group.json").contains("\"userId\":\"u-fan\",\"role\":\"member\""));
        assertFalse(group.findViewById(R.id.user_group_view_response_to_invite).isShown());
        text = Harness.screenText(group);
        // The fan's 200 points lead a group of 3, and the leaderboard lists them first.
        assertTrue(text, text.contains("200\npoints\nOut of 3 people in the group, you currently rank 1st."));
        assertTrue(text, text.contains("Leaderboard\n1.\nFan\n200\n2.\nBob\n110"));

        // Menu row 0 opens the details panel, with the rules and the leave button.
        clickRow(group.findViewById(R.id.user_group_view_menu), 0);
        text = Harness.screenText(group);
        assertTrue(text, text.contains("Top score at the end of the season buys the coffee."));
        assertTrue(group.findViewById(R.id.group_details_leave_group_button).isShown());

        // Opened again from the list, the fan is a member and leaves.
        group = openGroup();
        clickRow(group.findViewById(R.id.user_group_view_menu), 0);
        click(group, R.id.group_details_leave_group_button);
        assertTrue(group.isFinishing());
        // Leaving removes every entry for the fan from the stored group.
        assertFalse(get("groups/grp-1/group.json").contains("u-fan"));
    }

    @Test
    public void managerUpdatesTheRulesRemovesAMemberAndInvitesByEmail() throws Exception {
        openSettingsAsManager();
        Activity edit = Harness.next();
        String text = Harness.screenText(edit);
        // The edit screen opens on a summary of the group and the user's role.
        assertTrue(text, text.contains("\"Office League\" has 2 members and you are the manager."));

        // Row 1 of the edit menu opens the group info panel; its next button saves the rules.
        clickRow(edit.findViewById(R.id.edit_user_group_menu_list), 1);
        type(edit, R.id.group_info_rules, "Last place buys lunch.");
        click(edit, R.id.group_info_friends_button);
        assertTrue(get("groups/grp-1/group.json").contains("\"prizesAndRules\":\"Last place buys lunch.\""));

        clickRow(edit.findViewById(R.id.edit_user_group_menu_list), 5);
        ListView members = edit.findViewById(R.id.group_remove_members_list);
        // The group has 2 members, but only 1 can be removed, so the manager is left out of the
        // list.
        assertEquals(1, members.getCount());
        clickRow(members, 0);
        click(edit, R.id.group_remove_members_button);
        // Removing the member drops every entry for them.
        assertFalse(get("groups/grp-1/group.json").contains("u-bob"));

        inviteFromSettings(edit, "bob@example.com");
        // The member just removed is invited back by email.
        assertTrue(get("groups/grp-1/group.json").contains("{\"userId\":\"u-bob\",\"role\":\"invited\""));
    }

    @Test
    public void leavingWhileTheServerIsDownKeepsTheGroupOpenAndSaysSo() throws Exception {
        Harness.saveSession("fan@example.com", "password1");
        Activity group = openGroup();
        click(group, R.id.user_group_view_response_to_invite);
        clickRow(group.findViewById(R.id.user_group_view_menu), 0);
        // The backend is stopped only after the invite is accepted and the details open, so the
        // only request to fail is the leave.
        Harness.backend.stop();
        click(group, R.id.group_details_leave_group_button);
        failedVisibly(group);
        // The failed leave keeps the screen open.
        assertFalse(group.isFinishing());
    }

    @Test
    public void managersChangesFailWithAMessageWhileTheServerIsDown() throws Exception {
        openSettingsAsManager();
        Activity edit = Harness.next();
        // Stopped after the edit screen has loaded, so each of the three saves below fails on its
        // own.
        Harness.backend.stop();
        clickRow(edit.findViewById(R.id.edit_user_group_menu_list), 1);
        type(edit, R.id.group_info_rules, "Last place buys lunch.");
        click(edit, R.id.group_info_friends_button);
        failedVisibly(edit);

        clickRow(edit.findViewById(R.id.edit_user_group_menu_list), 5);
        clickRow(edit.findViewById(R.id.group_remove_members_list), 0);
        click(edit, R.id.group_remove_members_button);
        failedVisibly(edit);

        inviteFromSettings(edit, "bob@example.com");
        failedVisibly(edit);
    }

    @Test
    public void theEditScreensPanelsComeBackWhenTheSystemRecreatesIt() throws Exception {
        openSettingsAsManager();
        // The intent that the settings tap started, used to build the edit screen directly, twice
        // per row.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int row : new int[] {2, 5}) { // assign a new manager, remove members
            // Rows 2 and 5 each open a panel before the system saves and destroys the activity.
            ActivityController<EditUserGroupActivity> edit = Robolectric.buildActivity(EditUserGroupActivity.class, intent).setup();
            Harness.idle(300);
            clickRow(edit.get().findViewById(R.id.edit_user_group_menu_list), row);
            Bundle saved = new Bundle();
            // Saves the state first, then tears the activity down the way the system would.
            edit.saveInstanceState(saved).pause().stop().destroy();
            // A new instance built from the same intent and the saved bundle has to bring back its
            // panel and summary.
            Activity recreated = Robolectric.buildActivity(EditUserGroupActivity.class, intent).setup(saved).get();
            Harness.idle(300);
            String text = Harness.screenText(recreated);
            assertTrue(text, text.contains("\"Office League\" has 2 members and you are the manager."));
        }
    }

    @Test
    public void withoutContactsPermissionTheManagerStillAddsATypedEmail() throws Exception {
        // Overrides the grant made in setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        openSettingsAsManager();
        Activity edit = Harness.next();
        // Row 4 of the edit menu opens the invite panel.
        clickRow(edit.findViewById(R.id.edit_user_group_menu_list), 4);
        TextView input = edit.findViewById(R.id.group_invite_members_input);
        input.setText("fan@example.com");
        Harness.idle(300);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String text = Harness.screenText(edit);
        // Without contacts, a typed address is still added as an invitee.
        assertTrue(text, text.contains("fan@example.com"));
    }

    /** Opens the edit screen's invite panel, types the email and sends the invite. */
    private static void inviteFromSettings(Activity edit, String email) {
        clickRow(edit.findViewById(R.id.edit_user_group_menu_list), 4);
        TextView input = edit.findViewById(R.id.group_invite_members_input);
        input.setText(email);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        click(edit, R.id.group_invite_members_send_button);
    }

    /** The request failed: the user is told, and the progress bar is gone. */
    private static void failedVisibly(Activity activity) {
        // Polls for up to 5 s until the latest toast shows the general error text.
        assertTrue(Harness.waitFor(() -> activity.getString(R.string.error_general).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // Clears recorded toasts, so the next check needs a fresh toast rather than this one.
        ShadowToast.reset();
    }

    /** Starts the app signed in and opens the channel list's groups tab. */
    private static Activity groupsTab() {
        // Set before launch, so the first screen Harness.next returns is the channel list used
        // below.
        AppData.getInstance().setViewedTipsScreen();
        Harness.launch(null);
        Activity channels = Harness.next();
        click(channels, R.id.channels_switch_groups);
        String text = Harness.screenText(channels);
        // The seeded group's name shows that the groups tab has loaded.
        assertTrue(text, text.contains("Office League"));
        return channels;
    }

    /** Signs in as the group's manager and taps the group's settings, which start the edit screen. */
    private static void openSettingsAsManager() throws IOException {
        // Signs in with the second seeded account, which manages the first group.
        Harness.saveSession("ann@example.com", "password2");
        click(openGroup(), R.id.top_menu_icon_settings);
    }

    /** Opens the first group of the groups tab. */
    private static Activity openGroup() {
        clickRow(groupsTab().findViewById(R.id.my_groups_list), 0);
        return Harness.next();
    }

    /** Types into a field the way a person does: focus first, so the focus moves report it. */
    private static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A tap on a hidden view fails the test here instead of doing nothing.
        assertTrue(view.isShown());
        view.performClick();
        // Gives the tap's requests and screen changes 500 ms to run.
        Harness.idle(500);
    }

    private static void clickRow(ListView list, int position) {
        // Waits up to 3 s for the row to be laid out, since getChildAt only sees rows that have
        // views.
        assertTrue(Harness.waitFor(() -> list.getChildCount() > position, 3000));
        // Sends the row's view, position and id, as a real tap on that row would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Harness.idle(500);
    }

    /** What the stand-in's data host holds now. */
    private static String get(String path) throws IOException {
        // Reads the stored JSON for the path under the bucket.
        try (Scanner in = new Scanner(new URL(Harness.baseUrl + "/example-bucket/" + path).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream a single token; an empty file makes next
            // throw.
            return in.useDelimiter("\\A").next();
        }
    }

    /** The device's contacts: one person with an email address. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query, whatever its uri or selection, returns a cursor with the caller's
            // projection as its columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The three values fill the projection's columns in order; MatrixCursor rejects a row
            // whose length differs from the number of columns.
            cursor.addRow(new Object[] {1, "Bob B", "bob@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: inserts return null, and deletes and updates report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
