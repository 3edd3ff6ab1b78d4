/*
 * Drives the sign-in, registration, password reset, Facebook, profile and sign-out flows end to
 * end under Robolectric by clicking real views and reading their errors. Before each test,
 * Harness.start runs. Each flow then starts from a launched intro or from a signed-in screen, and
 * checks both what the screen shows and the user record the backend holds: password, Facebook
 * token and subscriptions. Replies that arrive later are polled with Harness.waitFor, with a limit
 * of 5000 ms. The helpers at the end type into fields, read errors, find the auth fragment, open
 * side-menu items and test the team subscription.
 */
package com.ralvatro.ingame.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.fragments.FacebookRegistrationViewFragment;
import com.ralvatro.ingame.auth.fragments.ForgotPasswordViewFragment;
import com.ralvatro.ingame.auth.fragments.LoginViewFragment;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.UserSubscription;
import com.ralvatro.ingame.tutorial.activities.IntroActivity;
import com.ralvatro.ingame.tutorial.activities.PlayerTutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.host.Harness;

/** The auth and profile jobs, from the launcher activity on. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    @Before
    public void setUp() throws Exception {
        Harness.start();
    }

    @Test
    public void signInWithEmailShowsWrongPasswordThenOpensTheTutorial() {
        Activity auth = signIn();
        type(auth, R.id.auth_email, "fan@example.com");
        type(auth, R.id.auth_password, "wrongpass1");
        auth.findViewById(R.id.auth_submit_button).performClick();
        // The sign-in reply arrives later, so this polls until the password field shows an error.
        Harness.waitFor(() -> error(auth, R.id.auth_password) != null, 5000);
        // A wrong password puts its error on the password field, not on the email field.
        assertEquals(auth.getString(R.string.error_incorrect_username_password), error(auth, R.id.auth_password));

        // Only the password is retyped; the email from the first attempt is still in the field.
        type(auth, R.id.auth_password, "password1");
        auth.findViewById(R.id.auth_submit_button).performClick();
        // A successful email sign-in opens the player tutorial, and the session user becomes the
        // backend's u-fan.
        assertTrue(Harness.next() instanceof PlayerTutorialActivity);
        assertEquals("u-fan", AppData.getInstance().getUser().getId());
    }

    @Test
    public void registerWithEmailChecksTheNameThenCreatesTheAccount() {
        Activity intro = Harness.launch(null);
        // Sign up on the intro turns the pager to a page that holds the email sign-up button.
        intro.findViewById(R.id.intro_sign_up).performClick();
        // Idles so the pager has shown that page before its fragment is looked up.
        Harness.idle(100);
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        // The tag follows FragmentPagerAdapter's form, android:switcher:<pager id>:<position>, so
        // it finds the page now shown.
        String tag = "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem();
        ((FragmentActivity) intro).getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.intro_sign_up_email).performClick();
        Activity auth = Harness.next();
        type(auth, R.id.auth_username, "ann");
        type(auth, R.id.auth_email, "newfan@example.com");
        type(auth, R.id.auth_password, "secret99");
        auth.findViewById(R.id.auth_submit_button).performClick();
        Harness.waitFor(() -> error(auth, R.id.auth_username) != null, 5000);
        // The name ann is already registered, so the name check fails with a message that quotes
        // the name.
        assertEquals("The name ann is already taken", error(auth, R.id.auth_username));

        // The email and password stay as typed; only the name changes.
        type(auth, R.id.auth_username, "newfan");
        auth.findViewById(R.id.auth_submit_button).performClick();
        assertTrue(Harness.next() instanceof PlayerTutorialActivity);
        // The account is created with the typed password, as the backend's record shows.
        assertEquals("secret99", Harness.backend.user("username", "newfan").get("password").getAsString());
    }

    @Test
    public void forgotPasswordSendsTheEmailAndShowsTheServersMessage() {
        Activity auth = signIn();
        auth.findViewById(R.id.auth_forgot_my_pass_button).performClick();
        // Idles 300 ms so the fragment swap finishes before the container is checked.
        Harness.idle(300);
        assertTrue(fragment(auth) instanceof ForgotPasswordViewFragment);
        type(auth, R.id.auth_email, "ann@example.com");
        auth.findViewById(R.id.auth_submit_button).performClick();
        // The server's reply appears in an alert dialog, so the test waits for the dialog rather
        // than for a field error.
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        String text = Harness.screenText(auth);
        // The whole screen text is passed as the failure message, so a failed check shows what was
        // displayed.
        assertTrue(text, text.contains("reset your password to ann@example.com"));

        // Confirming the dialog takes the container back to the sign-in form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle(300);
        assertTrue(fragment(auth) instanceof LoginViewFragment);
    }

    @Test
    public void facebookSignInWithAKnownToken() throws Exception {
        Activity auth = signIn();
        auth.findViewById(R.id.login_sign_in_facebook).performClick();
        // fb-token-fan belongs to the existing user u-fan, so this signs in straight away.
        Harness.facebookToken(auth, "fb-token-fan");
        assertTrue(Harness.next() instanceof PlayerTutorialActivity);
        assertEquals("u-fan", AppData.getInstance().getUser().getId());
    }

    @Test
    public void facebookSignInWithAnUnknownTokenLeadsToFacebookRegistration() throws Exception {
        Activity auth = signIn();
        auth.findViewById(R.id.login_sign_in_facebook).performClick();
        // The backend does not know this token, so the app asks for a username instead of signing
        // in.
        Harness.facebookToken(auth, "fb-token-new");
        Harness.waitFor(() -> fragment(auth) instanceof FacebookRegistrationViewFragment, 5000);
        // The Facebook registration form hides the email field, so only the name is typed.
        assertEquals(View.GONE, auth.findViewById(R.id.auth_email).getVisibility());

        type(auth, R.id.auth_username, "newfan");
        auth.findViewById(R.id.auth_submit_button).performClick();
        assertTrue(Harness.next() instanceof PlayerTutorialActivity);
        // The new account stores the Facebook token it was registered with.
        assertEquals("fb-token-new", Harness.backend.user("username", "newfan").get("facebookToken").getAsString());
    }

    @Test
    public void profileShowsTheNameAndTogglesATeamSubscription() throws Exception {
        // Signs fan in, then subscribes to team-hawks directly through DataManager rather than
        // through the screens.
        Activity channels = Harness.signedIn("fan@example.com", "password1", null);
        UserSubscription subscription = new UserSubscription();
        subscription.setUser(AppData.getInstance().getUser());
        subscription.setChannel("team-hawks");
        subscription.setTeamName("Harbor City Hawks");
        subscription.setActiveGameId("g-pregame");
        DataManager.getInstance(channels).subscribe(subscription, channels).subscribe();
        // Waits until AppData records the subscription to game g-pregame before the profile is
        // opened.
        assertTrue(Harness.waitFor(() -> AppData.getInstance().hasSubscribedToGame("g-pregame"), 5000));

        // Position 3 of the side menu opens the profile.
        Activity profile = sidebar(channels, 3);
        ListView list = profile.findViewById(R.id.user_profile_subscriptions);
        // Selects row 1, the row this test reads and later rebuilds, so the team row is laid out.
        list.setSelection(1);
        Harness.idle(100);
        String text = Harness.screenText(profile);
        // The display name Fan and the team name must both be on screen.
        assertTrue(text, text.contains("Fan") && text.contains("Harbor City Hawks"));
        Switch toggle = profile.findViewById(R.id.user_subscription_active_switch);
        // Turning the switch off must remove team-hawks from fan's record at the backend.
        toggle.performClick();
        assertTrue(Harness.waitFor(() -> !subscribed(), 5000));
        // A row built again for it, as scrolling does, shows the subscription off.
        View row = list.getAdapter().getView(1, null, list);
        // The rebuilt row takes the switch state from the data, not from the view that was
        // clicked.
        assertFalse(((Switch) row.findViewById(R.id.user_subscription_active_switch)).isChecked());
        // Clicking again turns the subscription back on.
        toggle.performClick();
        assertTrue(Harness.waitFor(AuthJobsTest::subscribed, 5000));
    }

    @Test
    public void changePasswordChecksTheConfirmationThenChangesIt() throws Exception {
        // ann is signed in with password2, and the profile is opened from menu position 3.
        Activity profile = sidebar(Harness.signedIn("ann@example.com", "password2", null), 3);
        type(profile, R.id.current_password, "password2");
        type(profile, R.id.new_password, "newpass22");
        // The confirmation differs by its last character, so the form stops with a mismatch error
        // on the confirm field.
        type(profile, R.id.confirm_password, "newpass23");
        profile.findViewById(R.id.user_profile_change_password_button).performClick();
        assertEquals(profile.getString(R.string.error_password_mismatch), error(profile, R.id.confirm_password));

        type(profile, R.id.confirm_password, "newpass22");
        profile.findViewById(R.id.user_profile_change_password_button).performClick();
        // The change must be confirmed in a dialog before it is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend record of ann must come to hold the new password.
        assertTrue(Harness.waitFor(() -> "newpass22".equals(Harness.backend.user("username", "ann").get("password").getAsString()), 5000));
    }

    @Test
    public void linkFacebookToAnEmailAccount() throws Exception {
        Activity profile = sidebar(Harness.signedIn("ann@example.com", "password2", null), 3);
        profile.findViewById(R.id.user_profile_link_facebook).performClick();
        Harness.facebookToken(profile, "fb-token-ann");
        // Once the link succeeds, the link button is no longer shown.
        assertTrue(Harness.waitFor(() -> !profile.findViewById(R.id.user_profile_link_facebook).isShown(), 5000));
        // The token is stored on ann's existing record; no new account is made.
        assertEquals("fb-token-ann", Harness.backend.user("username", "ann").get("facebookToken").getAsString());
    }

    @Test
    public void signOutFromTheSideMenuClearsTheSession() throws Exception {
        // Position 5 of the side menu signs out and lands on the intro.
        Activity intro = sidebar(Harness.signedIn("fan@example.com", "password1", null), 5);
        assertTrue(intro instanceof IntroActivity);
        // Signing out must leave no valid auth token in AppData.
        assertFalse(AppData.getInstance().hasValidAuthToken());
        assertTrue(intro.findViewById(R.id.intro_sign_in).isShown());
    }

    /**
     * Launches the intro, taps sign in and returns the auth screen it opens.
     */
    private static Activity signIn() {
        Harness.launch(null).findViewById(R.id.intro_sign_in).performClick();
        return Harness.next();
    }

    /** Picks an item of the side menu and returns the screen it opens. */
    private static Activity sidebar(Activity activity, int position) {
        ListView menu = activity.findViewById(R.id.sidebar_menu);
        // getChildAt counts only rows that are laid out, so the position must be on screen; the
        // position is also passed as the item id.
        menu.performItemClick(menu.getChildAt(position), position, position);
        return Harness.next();
    }

    private static boolean subscribed() {
        JsonObject fan = Harness.backend.user("username", "fan");
        // A record without a subscriptions object counts as not subscribed.
        return fan.has("subscriptions") && fan.getAsJsonObject("subscriptions").has("team-hawks");
    }

    private static Object fragment(Activity auth) {
        // findFragmentById returns null when the container holds no fragment.
        return ((FragmentActivity) auth).getSupportFragmentManager().findFragmentById(R.id.auth_fragment_container);
    }

    /**
     * setText fills the field without key events, so no text watcher sees typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // Null when the field shows no error, which lets waitFor poll until an error appears.
        return error != null ? error.toString() : null;
    }
}
