/*
 * Lets the user choose email addresses to invite to a group, either by picking device contacts
 * that have an email or by typing an address. initializeContacts asks for READ_CONTACTS if needed,
 * and loadContacts then starts a CursorLoader over contact email rows. Until existing users are
 * known, each finished load sends its emails to DataManager.checkUserEmails. The reply marks
 * existing users in the adapter and, once inverted, lets buildSelection leave out the emails of
 * the group's current subscribers on the restarted query. Typing restarts the query with a LIKE
 * filter. Choices live in selectedContacts, are shown as buttons tagged with their email and are
 * handed to the host activity on send.
 */
package com.ralvatro.ingame.groups.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.UserGroup;
import com.ralvatro.ingame.common.models.UserGroupSubscription;
import com.ralvatro.ingame.core.BaseFragment;
import com.ralvatro.ingame.groups.adapters.GroupInviteMembersListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

import rx.Subscription;

import timber.log.Timber;

public class GroupInviteMembersFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request code for the contacts permission dialog, matched again in
     * onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 143;
    /**
     * The only loader id this fragment creates; onCreateLoader returns null for any other id.
     */
    private final static int CURSER_LOADER_ID = 341;

    @BindView(R.id.group_invite_members_input) protected AutoCompleteTextView inviteInputView;
    @BindView(R.id.group_invite_members_contacts_list) protected ListView contactsList;
    @BindView(R.id.group_invite_members_selected_view) protected FlowLayout selectedView;

    private UserGroup group;

    private GroupInviteMembersListAdapter cursorAdapter;

    private Map<String, String> existingUserEmails;
    private boolean existingUserEmailsLoaded = false;

    private boolean contactPermissionsRejected = false;
    private Map<String, String> selectedContacts = new HashMap<>();
    private String searchString = "";

    private float density;

    private GroupInviteMembersFragmentListener listener;
    private Subscription checkEmailsSubscription;

    /**
     * Column order must match CONTACT_ID_INDEX, DISPLAY_NAME_INDEX and EMAIL_INDEX below. The name
     * column is DISPLAY_NAME_PRIMARY on Honeycomb or newer, and DISPLAY_NAME before that.
     */
    @SuppressLint("InlineApi")
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email._ID,
            Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY :
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA
    };

    /**
     * Positions in PROJECTION.
     */
    private static final int CONTACT_ID_INDEX = 0;
    private static final int DISPLAY_NAME_INDEX = 1;
    private static final int EMAIL_INDEX = 2;

    /**
     * Base clause of every query; it drops email rows whose address is empty.
     */
    @SuppressLint("InlineApi")
    private static final String SELECTION_INITIAL =
            ContactsContract.CommonDataKinds.Email.ADDRESS + " NOT LIKE ''";

    @SuppressLint("InlineApi")
    private static final String SELECTION_FILTER = " AND " +
            ContactsContract.CommonDataKinds.Email.ADDRESS +
            " NOT IN (?)";

    /**
     * Has two placeholders, one for the name and one for the address, so buildSelectionArgs must
     * supply exactly two values whenever this clause is appended.
     */
    private static final String SELECTION_SEARCH = " AND (" +
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY :
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME) +
            " LIKE ? OR " +
            ContactsContract.CommonDataKinds.Email.ADDRESS +
            " LIKE ?)";

    /**
     * Creates the fragment with an empty arguments bundle and no group, so buildSelection excludes
     * no subscribers.
     */
    public static GroupInviteMembersFragment newInstance() {
        GroupInviteMembersFragment fragment = new GroupInviteMembersFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The group is kept in a plain field and is read only by buildSelection, to leave out emails
     * of members who are already subscribed.
     */
    public static GroupInviteMembersFragment newInstance(UserGroup userGroup) {
        GroupInviteMembersFragment fragment = GroupInviteMembersFragment.newInstance();
        fragment.group = userGroup;
        return fragment;
    }

    /**
     * The map is keyed by email, so the adapter's selected set is rebuilt from its keys after each
     * change. Without contacts permission there is no adapter, and only the map and buttons change.
     */
    private void addContact(String email, String name) {
        selectedContacts.put(email, name);
        addSelectedContactButton(createSelectedContactButton(email, name));
        if (cursorAdapter != null) {
            cursorAdapter.setSelectedEmails(selectedContacts.keySet());
        }
    }

    private void addSelectedContactButton(Button button) {
        // Inserts the button just before the flow layout's last child, so that child stays at the
        // end; with no children the index is -1, which appends. Clearing the input fires
        // onInputChanged, which resets the search filter.
        selectedView.addView(button, (selectedView.getChildCount() - 1));
        inviteInputView.setText("");
        updateView();
    }

    /**
     * Builds the WHERE text for onCreateLoader from three parts: the non-empty-address base, a NOT
     * IN list once the existing-user map has loaded and the group has subscriptions, and the
     * search clause when text is typed. For example, subscriptions for u1 and u2 with only u1 in
     * the map append " AND <address> NOT IN ('e1')".
     */
    private String buildSelection() {
        StringBuilder stringBuilder = new StringBuilder(SELECTION_INITIAL);
        if (group != null) {
            UserGroupSubscription[] groupSubscriptions = group.getUserSubscriptions();
            if ((groupSubscriptions != null) && (groupSubscriptions.length > 0) &&
                    (existingUserEmails != null) && (existingUserEmails.size() > 0)) {
                ArrayList<String> parts = new ArrayList<>();
                for (UserGroupSubscription subscription : groupSubscriptions) {
                    if (existingUserEmails.containsKey(subscription.getUsername())) {
                        // The emails are pasted into the SQL text rather than bound as arguments,
                        // so each one is quoted and escaped here.
                        parts.add(DatabaseUtils.sqlEscapeString(
                                String.valueOf(existingUserEmails.get(subscription.getUsername()))));
                    }
                }
                stringBuilder.append(String.format(" AND " + ContactsContract.CommonDataKinds.Email.ADDRESS
                        + " NOT IN (%s)", TextUtils.join(",", parts)));
            }

        }

        if (!TextUtils.isEmpty(searchString)) {
            stringBuilder.append(SELECTION_SEARCH);
        }

        return stringBuilder.toString();
    }

    /**
     * Produces the values for SELECTION_SEARCH's two placeholders. Typing "jo" gives ["%jo%",
     * "%jo%"], which matches "jo" anywhere in the name or the address. An empty search gives an
     * empty array, matching buildSelection, which then leaves the clause out.
     */
    private String[] buildSelectionArgs() {
        ArrayList<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(searchString)) {
            args.add("%" + searchString + "%");
            args.add("%" + searchString + "%");
        }

        return args.toArray(new String[] {});
    }

    /**
     * The button shows the name, or the email when the name is empty. Its tag is the email, which
     * removeContact later uses to find and remove it, and tapping it deselects that email.
     */
    private Button createSelectedContactButton(final String email, String name) {
        final Button button = new Button(getContext());
        button.setText(TextUtils.isEmpty(name) ? email : name);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.bg_button_invite_to));
        button.setTag(email);
        // Converts dp to pixels with rounding. At density 2.0, the padding is (int)(4*2 + 0.5) = 8
        // px and the height is (int)(32*2 + 0.5) = 64 px.
        int padding = (int) (4 * density + 0.5f);
        button.setPadding(padding, padding, padding, padding);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                (int) (32 * density + 0.5f));
        params.setMargins(padding, padding, padding, padding);
        button.setLayoutParams(params);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeContact((String) view.getTag());
            }
        });

        return button;
    }

    private boolean hasPermissions() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the query and creates the adapter, initially without a cursor; onLoadFinished
     * supplies the cursor. A non-null cursorAdapter is what initializeContacts and onInputChanged
     * check to see whether contacts have been loaded.
     */
    private void loadContacts() {
        getLoaderManager().initLoader(CURSER_LOADER_ID, null, this);

        cursorAdapter = new GroupInviteMembersListAdapter(getActivity(), null,
                DISPLAY_NAME_INDEX, EMAIL_INDEX);
        contactsList.setAdapter(cursorAdapter);

        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // A tap toggles the row's email: it is removed if already selected, otherwise
                // added under the contact's display name.
                Cursor cursor = (Cursor) cursorAdapter.getItem(index);
                String email = cursor.getString(EMAIL_INDEX);
                if (selectedContacts.containsKey(email)) {
                    removeContact(email);
                } else {
                    addContact(email, cursor.getString(DISPLAY_NAME_INDEX));
                }
            }
        });
    }

    /**
     * The adapter gets the reply map unchanged. existingUserEmails stores the inverse, keyed by
     * the reply's values, because buildSelection looks it up by subscriber username; if two keys
     * share a value, the later one wins. The flag is set before the restart so the new load skips
     * another check, and the restart re-runs buildSelection with the new exclusions.
     */
    private void processCheckedEmails(HashMap<String, String> hashMap) {
        cursorAdapter.setExistingUsers(hashMap);
        existingUserEmails = new HashMap<>();
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            existingUserEmails.put(entry.getValue(), entry.getKey());
        }
        existingUserEmailsLoaded = true;
        getLoaderManager().restartLoader(CURSER_LOADER_ID, null, this);
    }

    /**
     * If the email is not selected, the map and layout stay as they are, and only the adapter's
     * selected set and the hint are refreshed.
     */
    private void removeContact(String email) {
        selectedContacts.remove(email);
        View view = selectedView.findViewWithTag(email);
        if (view != null) {
            selectedView.removeView(view);
        }

        if (cursorAdapter != null) {
            cursorAdapter.setSelectedEmails(selectedContacts.keySet());
        }
        updateView();
    }

    private void requestContactsPermissions() {
        requestPermissions(new String[] {Manifest.permission.READ_CONTACTS},
                MY_PERMISSIONS_REQUEST_READ_CONTACTS);
    }

    /**
     * The prompt hint appears only while nothing is selected, so it does not crowd the selection
     * buttons.
     */
    private void updateView() {
        if (selectedContacts.size() == 0) {
            inviteInputView.setHint("Type a name or an email address");
        } else {
            inviteInputView.setHint("");
        }
    }

    /**
     * Does nothing once contacts are loaded, or after the user has refused the permission. A
     * refusal is remembered for the life of this instance, so the dialog is not shown again.
     */
    public void initializeContacts() {
        if (contactPermissionsRejected || (cursorAdapter != null)) {
            return;
        }

        if (!hasPermissions()) {
            requestContactsPermissions();
        } else {
            loadContacts();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener, otherwise attaching fails with a
            // ClassCastException.
            listener = (GroupInviteMembersFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selection and arguments are rebuilt on each call, so every restartLoader picks up the
        // current searchString and the current exclusions.
        final String selection = buildSelection();
        final String[] selectionArgs = buildSelectionArgs();
        switch (id) {
            case CURSER_LOADER_ID:
                return new CursorLoader(getActivity(),
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        PROJECTION,
                        selection,
                        selectionArgs,
                        (Build.VERSION.SDK_INT
                                >= Build.VERSION_CODES.HONEYCOMB) ?
                                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY + " ASC" :
                                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
            default:
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.group_invite_members_fragment, null);
        ButterKnife.bind(this, view);

        // Cached for the dp-to-pixel sizes in createSelectedContactButton.
        density = getContext().getResources().getDisplayMetrics().density;

        inviteInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action is handled. A valid typed address is added with an empty
                // name, so its button shows the address, and returning true consumes the action.
                // An invalid address gets an inline error, and returning false lets default
                // handling continue.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    CharSequence email = textView.getText();
                    if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        addContact(email.toString(), "");
                        return true;
                    } else {
                        textView.setError("Invalid email address");
                    }
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A server check still running would restart the loader of a detached fragment.
        if (checkEmailsSubscription != null) {
            checkEmailsSubscription.unsubscribe();
        }
        // Cleared so no callback reaches an activity the fragment has left.
        listener = null;
    }

    @OnTextChanged(R.id.group_invite_members_input)
    public void onInputChanged(CharSequence text) {
        // Every keystroke restarts the query with the new filter, once contacts are loaded.
        searchString = text.toString();
        if (cursorAdapter != null) {
            getLoaderManager().restartLoader(CURSER_LOADER_ID, null, this);
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        // The cursor goes to the adapter before the scan, and moveToPosition(-1) rewinds it so the
        // loop reads every row from the first one.
        cursorAdapter.swapCursor(cursor);
        if (!existingUserEmailsLoaded) {
            ArrayList<String> emails = new ArrayList<>();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                emails.add(cursor.getString(EMAIL_INDEX));
            }

            // With no emails, or when the check fails and only logs, existingUserEmailsLoaded
            // stays false, so the next finished load tries again.
            if (emails.size() > 0) {
                checkEmailsSubscription = DataManager.getInstance(getContext()).checkUserEmails(emails)
                        .subscribe(
                                map -> processCheckedEmails(map),
                                err -> Timber.e(err.getMessage()));
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor that the loader is about to release.
        cursorAdapter.swapCursor(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // An empty grantResults array counts as a refusal, the same as an explicit denial.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    loadContacts();
                } else {
                    contactPermissionsRejected = true;
                }
                return;
            }
        }
    }

    @OnClick(R.id.group_invite_members_send_button)
    public void onSendClicked() {
        // Sending with nothing selected does nothing.
        if (selectedContacts.size() > 0) {
            ArrayList<String> invitees = new ArrayList<>();
            // The list follows HashMap key order, not the order in which contacts were selected.
            for (String email : selectedContacts.keySet().toArray(new String[] {})) {
                invitees.add(email);
            }

            inviteInputView.clearFocus();

            listener.onSendInvitesClicked(invitees);
        }
    }

    /**
     * Implemented by the host activity, which receives the selected email addresses when the user
     * sends.
     */
    public interface GroupInviteMembersFragmentListener {

        void onSendInvitesClicked(List<String> invitees);
    }
}
