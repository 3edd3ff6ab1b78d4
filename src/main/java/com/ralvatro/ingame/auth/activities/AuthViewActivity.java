/*
 * Hosts the sign-in screens as fragments that take turns in one container and switches between
 * them when a fragment asks through the listener interface. Each AuthView enum value is mapped to
 * a fragment by comparing ordinals. The first screen comes from saved state or the AUTH_VIEW
 * intent extra, defaulting to 0. After sign-in it links the Branch identity to the user id,
 * enables notifications, and then lets the deep linker handle the origin URL. Activity results are
 * passed on to the active Facebook session.
 */
package com.ralvatro.ingame.auth.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.fragments.AuthViewFragment;
import com.ralvatro.ingame.auth.fragments.FacebookRegistrationViewFragment;
import com.ralvatro.ingame.auth.fragments.ForgotPasswordViewFragment;
import com.ralvatro.ingame.auth.fragments.LoginViewFragment;
import com.ralvatro.ingame.auth.fragments.MainAuthViewFragment;
import com.ralvatro.ingame.auth.fragments.RegistrationViewFragment;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.core.DeepLinker;
import com.ralvatro.ingame.core.ErrorUtil;
import com.ralvatro.ingame.core.ToastManager;
import com.ralvatro.ingame.games.activities.ActiveChannelsActivity;
import com.facebook.Session;

import io.branch.referral.Branch;

import timber.log.Timber;

public class AuthViewActivity extends BaseFragmentActivity implements AuthViewFragment.AuthViewFragmentListener {

    @BindView (R.id.auth_fragment_container)
    protected FrameLayout mFragmentContainer;
    protected View mAuthFormView;
    protected View mProgressView;

    /**
     * Key for both the intent extra and the saved-state entry. Its value is an AuthView ordinal.
     */
    public static String AUTH_VIEW="AUTH_VIEW";
    /**
     * Set to ActiveChannelsActivity in onCreate. Fragments can replace it through
     * setAuthenticatedActivity.
     */
    private Class authenticatedActivity;

    /**
     * Compares the position against the ordinal of each of the five AuthView values and returns a
     * new fragment for the match. It returns null when the position matches none of them.
     */
    private Fragment getViewFragment(int position) {
        Fragment fragment = null;
        if (position == AuthViewFragment.AuthView.Main.ordinal()) {
            fragment = MainAuthViewFragment.newInstance();
        }
        else if (position == AuthViewFragment.AuthView.Login.ordinal()) {
            fragment = LoginViewFragment.newInstance();
        }
        else if (position == AuthViewFragment.AuthView.Register.ordinal()) {
            fragment = RegistrationViewFragment.newInstance();
        }
        else if (position == AuthViewFragment.AuthView.ForgotPassword.ordinal()) {
            fragment = ForgotPasswordViewFragment.newInstance();
        }
        else if (position == AuthViewFragment.AuthView.FbRegister.ordinal()) {
            fragment = FacebookRegistrationViewFragment.newInstance();
        }
        return fragment;
    }

    /**
     * Replaces the current fragment and adds the change to the back stack, so Back restores the
     * previous screen. The last two animations play on that pop.
     */
    private void setCurrentItem(int position) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.auth_fragment_container, getViewFragment(position))
                .addToBackStack(null)
                .commit();
    }


    public Class getAuthenticatedActivity() {
        return authenticatedActivity;
    }

    @Override
    public void setAuthenticatedActivity(Class authenticatedActivity) {
        this.authenticatedActivity = authenticatedActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login flow finishes only when its session receives this result.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onAuthenticated() {
        // Branch identity is set only when a user is stored. Notifications are enabled either way.
        User user = appData.getUser();
        if(user != null) {
            Branch branch = Branch.getAutoInstance(getApplicationContext());
            branch.setIdentity(user.getId());
        }

        // The origin URL is handed to the deep linker only after notifications are enabled without
        // error. On failure the error is logged and no deep link is followed.
        DataManager.getInstance(this)
                .enableNotifications(this)
                .subscribe(result -> DeepLinker.getInstance().handleOriginUrl(AuthViewActivity.this),
                           e -> Timber.e(e, "Error enabling notifications"));
    }

    @Override
    public void onChangeAuthView(AuthViewFragment.AuthView view) {
        // The enum is turned into its ordinal, which getViewFragment then maps back to a fragment.
        setCurrentItem(view.ordinal());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auth);
        ButterKnife.bind(this);
        this.authenticatedActivity = ActiveChannelsActivity.class;
        // Saved state wins over the intent. If the key is missing from whichever source is used,
        // the value is 0.
        int view = 0;
        if (savedInstanceState != null)
            view = savedInstanceState.getInt(AUTH_VIEW, 0);
        else
            view = getIntent().getIntExtra(AUTH_VIEW, 0);

        // After recreation the fragment manager has already put the old fragment back, so adding
        // again would stack a duplicate. This first add is not put on the back stack, so Back from
        // the first screen leaves the activity.
        if (getSupportFragmentManager().findFragmentById(R.id.auth_fragment_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.auth_fragment_container, getViewFragment(view))
                    .commit();
        }
    }

    /**
     * Shows a toast only when ErrorUtil does not count its error as a user error.
     */
    @Override
    protected void onShowToast(ToastManager.ToastEvent toast) {
        if(!ErrorUtil.isUserError(toast.getError())) {
            ToastManager.showToast(this, toast);
        }
    }
}
