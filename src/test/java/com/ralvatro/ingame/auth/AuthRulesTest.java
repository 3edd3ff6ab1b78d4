/*
 * Checks the rules the auth forms and the password change form apply to their fields before
 * anything is sent: required fields, email format, a password of at least six characters, a name
 * of two to twenty characters and a matching confirmation. Each case fills every field of the
 * form, presses the button and reads the error on one chosen field. Fields keep the text from
 * earlier cases until the next case overwrites it. No alert dialog may appear in any of these
 * cases.
 */
package com.ralvatro.ingame.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.activities.AuthViewActivity;
import com.ralvatro.ingame.auth.activities.UserProfileActivity;
import com.ralvatro.ingame.auth.fragments.AuthViewFragment.AuthView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.host.Harness;

/** The field checks the auth and profile forms make before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {
    /**
     * Ids of the auth form's button and fields; the same layout serves every AuthView.
     */
    private static final int SUBMIT = R.id.auth_submit_button;
    private static final int EMAIL = R.id.auth_email;
    private static final int PASSWORD = R.id.auth_password;
    private static final int NAME = R.id.auth_username;

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    @Test
    public void signInAndResetNeedAValidEmailAndAPasswordOfSixOrMore() {
        Activity login = auth(AuthView.Login);
        int[] fields = {EMAIL, PASSWORD};
        String required = login.getString(R.string.error_field_required);
        String badEmail = login.getString(R.string.error_invalid_email);
        // An empty email is reported as required, even though the password is valid.
        assertEquals(required, error(login, SUBMIT, EMAIL, fields, "", "password1"));
        // "fan@" has no domain part, so it is reported as an invalid email.
        assertEquals(badEmail, error(login, SUBMIT, EMAIL, fields, "fan@", "password1"));
        assertEquals(required, error(login, SUBMIT, PASSWORD, fields, "fan@example.com", ""));
        // "pass1" has five characters, one short of the minimum of six.
        assertEquals(login.getString(R.string.error_invalid_password), error(login, SUBMIT, PASSWORD, fields, "fan@example.com", "pass1"));

        // The reset form has only the email field; "ann.example.com" has no @.
        assertEquals(badEmail, error(auth(AuthView.ForgotPassword), SUBMIT, EMAIL, new int[] {EMAIL}, "ann.example.com"));
        // None of these cases got as far as showing a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void registrationNamesMustBeTwoToTwentyCharacters() {
        int[] fields = {NAME, EMAIL, PASSWORD};
        // The email form and the Facebook registration form must apply the same name rule.
        for (AuthView view : new AuthView[] {AuthView.Register, AuthView.FbRegister}) {
            Activity register = auth(view);
            String length = register.getString(R.string.error_invalid_displayname_length);
            assertEquals(register.getString(R.string.error_field_required), error(register, SUBMIT, NAME, fields, "", "new@example.com", "secret99"));
            // A one-character name is below the minimum of two.
            assertEquals(length, error(register, SUBMIT, NAME, fields, "n", "new@example.com", "secret99"));
            // Twenty-one letters is one over the limit.
            assertEquals(length, error(register, SUBMIT, NAME, fields, "abcdefghijklmnopqrstu", "new@example.com", "secret99"));
            // With the enum's default string form, Register gives "Registerabcdefghijkl". Each
            // pass therefore tries its own name of exactly twenty characters.
            String twenty = (view + "abcdefghijklmnopqrst").substring(0, 20);
            // Exactly twenty characters passes, so the name field shows no error.
            assertNull(error(register, SUBMIT, NAME, fields, twenty, "new@example.com", "secret99"));
        }
    }

    @Test
    public void passwordChangeChecksCurrentThenNewThenConfirmation() throws Exception {
        // Saves a session for ann, so the profile activity opens signed in without going through
        // the sign-in flow.
        Harness.saveSession("ann@example.com", "password2");
        // setup() drives the activity through its lifecycle until it is visible.
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        int button = R.id.user_profile_change_password_button;
        int[] fields = {R.id.current_password, R.id.new_password, R.id.confirm_password};
        String required = profile.getString(R.string.error_field_required);
        // With all three fields empty, the current password is flagged as required.
        assertEquals(required, error(profile, button, R.id.current_password, fields, "", "", ""));
        // The new password field shows no error yet, in keeping with the
        // current-then-new-then-confirmation order.
        assertNull(error(profile, button, R.id.new_password, fields, "", "", ""));
        // "new" has only three characters, so it is below the minimum of six.
        assertEquals(profile.getString(R.string.error_invalid_password), error(profile, button, R.id.new_password, fields, "password2", "new", "new"));
        // A valid new password with an empty confirmation is flagged as required, not as a
        // mismatch.
        assertEquals(required, error(profile, button, R.id.confirm_password, fields, "password2", "newpass22", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Activity auth(AuthView view) {
        // The form to show is passed as the AuthView ordinal under AUTH_VIEW.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthViewActivity.class).putExtra(AuthViewActivity.AUTH_VIEW, view.ordinal());
        Activity activity = Robolectric.buildActivity(AuthViewActivity.class, intent).setup().get();
        // The window attaches on the looper's first frame; a tap before it leaves ButterKnife's
        // click debounce off for the next tap.
        Harness.idle(50);
        return activity;
    }

    /** Types the texts into the fields, presses the button and returns the error the field shows. */
    private static String error(Activity activity, int button, int field, int[] fields, String... texts) {
        // texts[i] goes into fields[i], so texts must be at least as long as fields.
        for (int i = 0; i < fields.length; i++) ((TextView) activity.findViewById(fields[i])).setText(texts[i]);
        activity.findViewById(button).performClick();
        // Idles 50 ms so the click's work has run before the error is read.
        Harness.idle(50);
        CharSequence error = ((TextView) activity.findViewById(field)).getError();
        // Null means the chosen field passed its check.
        return error != null ? error.toString() : null;
    }
}
