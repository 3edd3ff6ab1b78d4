/*
 * Intro and sign-up screen. onStart opens a Branch session for deep links. A user who already has
 * a valid auth token goes straight to onAuthenticated; anyone else gets a pager of four text pages
 * and a final sign-up page, over a background image that cross-fades as pages change. Sign-in and
 * e-mail sign-up open AuthViewActivity on a chosen view, Facebook sign-up goes through login, and
 * success leads to enabling notifications and handling the origin deep link. showProgress swaps
 * the content for a progress bar while a request runs.
 */
package com.ralvatro.ingame.tutorial.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.auth.activities.AuthViewActivity;
import com.ralvatro.ingame.auth.fragments.AuthViewFragment;
import com.ralvatro.ingame.common.data.DataManager;
import com.ralvatro.ingame.common.helpers.BitmapHelper;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.models.Session;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.core.DeepLinker;
import com.ralvatro.ingame.games.activities.ActiveChannelsActivity;
import com.ralvatro.ingame.tutorial.fragments.IntroFragment;
import com.ralvatro.ingame.tutorial.fragments.IntroSignUpFragment;
import com.viewpagerindicator.CirclePageIndicator;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class IntroActivity extends BaseFragmentActivity implements IntroSignUpFragment.IntroSignUpFragmentListener {
    /**
     * Decodes a drawable off the main thread. Back on the main thread it fades the old image out,
     * puts the new bitmap in and fades it back in. Weak references let the image view and the
     * activity be collected if the task outlives them.
     */
    private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<Activity> activityReference;
        private final WeakReference<ImageView> imageViewReference;

        private int data = 0;

        public BitmapWorkerTask(final ImageView imageView, final Activity activity) {
            this.imageViewReference = new WeakReference<>(imageView);
            this.activityReference = new WeakReference<>(activity);
        }

        @Override
        protected Bitmap doInBackground(final Integer... params) {
            data = params[0];
            // Only params[0], a drawable resource id, is read, and it is decoded with the
            // enclosing activity's resources.
            return BitmapFactory.decodeResource(getResources(), data);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            // A failed decode gives null, and the current image then stays as it is.
            if (imageViewReference == null || activityReference == null || bitmap == null) {
                return;
            }

            final ImageView imageView = imageViewReference.get();
            final Activity activity = activityReference.get();

            // Either reference may have been cleared during decoding, for example after the
            // activity was destroyed; then nothing animates.
            if (imageView != null && activity != null) {
                final Animation introFadeIn = AnimationUtils.loadAnimation(activity, R.anim.intro_fade_in);
                final Animation introFadeOut = AnimationUtils.loadAnimation(activity, R.anim.intro_fade_out);

                // animation listeners
                introFadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // The bitmap is swapped in only when the fade-out ends, so the old image
                        // is never replaced while it is still fully visible.
                        imageView.setImageBitmap(bitmap);
                        imageView.startAnimation(introFadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {
                    }
                });

                // start fade out anim
                imageView.startAnimation(introFadeOut);
            }
        }
    }

    /**
     * Builds all five pages up front: four IntroFragment pages from the intro_1 to intro_4
     * strings, then the sign-up page. The activity treats index getCount() - 1 as the sign-up
     * page, so it must stay last.
     */
    private class IntroPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public IntroPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = new ArrayList<>();

            fragments.add(IntroFragment.newInstance(getResources().getString(R.string.intro_1)));
            fragments.add(IntroFragment.newInstance(getResources().getString(R.string.intro_2)));
            fragments.add(IntroFragment.newInstance(getResources().getString(R.string.intro_3)));
            fragments.add(IntroFragment.newInstance(getResources().getString(R.string.intro_4)));
            fragments.add(IntroSignUpFragment.newInstance());
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(final int index) {
            return fragments.get(index);
        }
    }

    /**
     * Drawable ids of the background images, in the order of the theme's string array. onStart
     * fills this list.
     */
    protected List<Integer> bitmapIds;
    @BindView(R.id.intro_content) protected View contentView;
    /**
     * Index into bitmapIds of the image that is showing or loading. It stays null until onStart
     * finds at least one image.
     */
    protected Integer currentImage;
    @BindView(R.id.intro_image_view) protected ImageView imageView;
    @BindView(R.id.progress_bar) protected ProgressBarView mProgressBar;
    @BindView(R.id.intro_pager) protected SmoothViewPager pager;
    private IntroPagerAdapter pagerAdapter;
    @BindView(R.id.intro_pager_indicator) protected CirclePageIndicator pagerIndicator;
    @BindView(R.id.intro_require_account_label) protected TextView requiresAccountLabel;
    @BindView(R.id.intro_sign_in) protected TextView signIn;
    @BindView(R.id.intro_sign_up) protected Button signUp;
    private boolean signUpHidden = false;

    private boolean backgroundInitialized = false;
    /**
     * Last token handed to login. Its error handler reads it to decide whether to offer Facebook
     * registration.
     */
    private String accessToken;
    /**
     * Set when onStart finds a valid auth token. onAuthenticated then skips handing the origin URL
     * to DeepLinker.
     */
    private boolean alreadyAuthenticated = false;

    private Class authenticatedActivity;

    private void updateBackground() {
        // The page index is clamped to the last image, so extra pages reuse it. With 3 images on
        // page 4, min(4, 2) gives image 2. A new decode task starts only when the chosen index
        // differs from currentImage.
        final Integer index = Math.min(pager.getCurrentItem(), bitmapIds.size() - 1);
        if (index != currentImage) {
            new BitmapWorkerTask(imageView, this).execute(bitmapIds.get(index));
            currentImage = index;
        }
    }

    private void updateSignUp() {
        // On the last page, which is sign-up, the button is hidden and the account-required label
        // is shown; on every other page it is the reverse. INVISIBLE keeps both in the layout, so
        // nothing shifts.
        signUp.setVisibility(pager.getCurrentItem() == pagerAdapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        requiresAccountLabel.setVisibility(pager.getCurrentItem() == pagerAdapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    protected void login(final String accessToken) {
        // Shows progress while a Facebook token logs in. Success leads to onAuthenticated. Failure
        // with a non-empty token stores the token in the session and opens AuthViewActivity on its
        // FbRegister view.
        showProgress(true);
        this.accessToken = accessToken;

        DataManager.getInstance(this).loginWithFacebookToken(accessToken).subscribe(session -> {
            showProgress(false);
            onAuthenticated();
        }, throwable -> {
            showProgress(false);

            if (this.accessToken != null && !this.accessToken.isEmpty()) {
                final Session session = appData.getSession();
                // The session is read, changed and written back through setSession, so the stored
                // session carries the Facebook token.
                session.setAccessToken(accessToken);
                appData.setSession(session);

                final Intent intent = new Intent(this, AuthViewActivity.class);
                intent.putExtra(AuthViewActivity.AUTH_VIEW, AuthViewFragment.AuthView.FbRegister.ordinal());
                startActivity(intent);
            }
        });
    }

    protected void onAuthenticated() {
        // Ties the stored user's id to the Branch identity when a user exists, then enables
        // notifications. Only after that succeeds, and only when alreadyAuthenticated is false
        // (reached through login rather than through an existing token), is the origin URL passed
        // to DeepLinker. An error is only logged.
        User user = appData.getUser();
        if (user != null) {
            Branch.getAutoInstance(getApplicationContext()).setIdentity(user.getId());
        }
        DataManager.getInstance(this).enableNotifications(this).subscribe(b -> {
            if (!alreadyAuthenticated) {
                DeepLinker.getInstance().handleOriginUrl(this);
            }
        }, throwable -> {
            Timber.e(throwable, "Error enabling notifications");
        });
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        allowModals = false;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Replaces the stored intent, so the next onStart hands the new intent's data URI to
        // Branch.
        this.setIntent(intent);
    }

    @OnClick(R.id.intro_sign_in)
    public void onSignIn() {
        final Intent intent = new Intent(this, AuthViewActivity.class);
        intent.putExtra(AuthViewActivity.AUTH_VIEW, AuthViewFragment.AuthView.Login.ordinal());
        startActivity(intent);
    }

    @OnClick(R.id.intro_sign_up)
    public void onSignUp() {
        // Jumps to the last page, the sign-up page.
        pager.setCurrentItem(pagerAdapter.getCount() - 1);
    }

    @Override
    public void onSignUpWithEmail() {
        final Intent intent = new Intent(this, AuthViewActivity.class);
        intent.putExtra(AuthViewActivity.AUTH_VIEW, AuthViewFragment.AuthView.Register.ordinal());
        startActivity(intent);
    }

    @Override
    public void onSignUpWithFacebook() {
        // Requests a Facebook token and passes it to login. An error is logged, and progress is
        // hidden; hiding has no visible effect if progress was never shown.
        DataManager.getInstance(this).requestFacebookToken(this).subscribe(s -> {
            login(s);
        }, throwable -> {
            Timber.e(throwable, "Error requesting access token");
            showProgress(false);
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Branch init
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // The Branch session is started with the intent's data URI. On success the
                // $deeplink_path value, or an empty path when it is absent, becomes the file part
                // of a URL with protocol http and host ingame, which DeepLinker handles. Any
                // exception from building or handling that URL is swallowed.
                if (error == null) {
                    try {
                        String deepLinkPath = "";
                        if (referringParams.has("$deeplink_path")) {
                            deepLinkPath = referringParams.getString("$deeplink_path");
                        }

                        final URL url = new URL("http", "ingame", deepLinkPath);
                        DeepLinker.getInstance().handleUrl(url, getApplicationContext());
                    } catch (Exception e) { }
                } else {
                    Log.i("MyApp", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);

        // setContentView runs on each onStart until the pager has been built. A restart after
        // setup therefore keeps the existing views and the current page.
        if (pagerAdapter == null) {
            setContentView(R.layout.intro);
        }
        authenticatedActivity = ActiveChannelsActivity.class;

        // With a valid token the intro views are never bound or built.
        if (appData.hasValidAuthToken()) {
            alreadyAuthenticated = true;
            onAuthenticated();
        } else if (pagerAdapter == null) {
            ButterKnife.bind(this);

            final String existingAccountSignIn = "Already have an account? <b>Sign In</b>";

            signIn.setText(Html.fromHtml(existingAccountSignIn));
            bitmapIds = new ArrayList<>();

            final TypedValue typedValue = new TypedValue();
            int introImageStringId;
            // A theme may name its own array of background image names through
            // introBackgroundStringsArray. With resolveRefs set to true, data holds the resolved
            // resource id; otherwise the default array is used.
            if (getTheme().resolveAttribute(R.attr.introBackgroundStringsArray, typedValue, true)) {
                introImageStringId = typedValue.data;
            } else {
                introImageStringId = R.array.fanbeat_intro_images;
            }

            for (final String introImageName : getResources().getStringArray(introImageStringId)) {
                // Each name is looked up as a drawable of this package. getIdentifier returns 0
                // for a name it cannot find.
                final int id = getResources().getIdentifier(introImageName, "drawable", getPackageName());
                bitmapIds.add(id);
            }

            if (bitmapIds.size() > 0) {
                // The first image is set directly, scaled, without the fade task. Setting
                // currentImage to 0 keeps updateBackground from loading it again on page 0.
                currentImage = 0;

                // Use the helper to show the first background image scaled to the view.
                final int backgroundResId = bitmapIds.get(currentImage);
                BitmapHelper.setScaledImage(this, imageView, backgroundResId);
            }

            pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);

            // Unselected dots are white at alpha 100 of 255, about 39 percent; the selected dot is
            // opaque white and the stroke fully transparent. The radius is 15.
            pagerIndicator.setRadius(15);
            pagerIndicator.setPageColor(Color.argb(100, 0xff, 0xff, 0xff));
            pagerIndicator.setFillColor(Color.argb(0xff, 0xff, 0xff, 0xff));
            pagerIndicator.setStrokeColor(Color.argb(0, 0, 0, 0));

            pagerIndicator.setViewPager(pager);

            contentView.setVisibility(View.VISIBLE);

            // The page listener is set on the indicator, not on the pager. After setViewPager the
            // indicator listens to the pager and passes page changes on to this listener.
            pagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(final int state) {
                }

                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(final int position) {
                    updateBackground();
                    updateSignUp();
                }
            });
        }
    }

    public void showProgress(final boolean show) {
        /**
         * Shows the progress UI and hides the content, or the reverse.
         */

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Durations use the platform's short animation time, in milliseconds. Visibility is set
        // before each alpha animation and set again when it ends.
        if (show) {
            mProgressBar.show();
            // Content goes INVISIBLE before the fade starts, so the fade to 0 is not seen. It
            // leaves alpha at 0, ready for the fade back in.
            contentView.setVisibility(View.INVISIBLE);
            contentView.animate().setDuration(shortAnimTime).alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    contentView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            mProgressBar.hide();
            // Content becomes visible first and then fades from its current alpha up to 1.
            contentView.setVisibility(View.VISIBLE);
            contentView.animate().setDuration(shortAnimTime).alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    contentView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
