/*
 * ProgressBar subclass that binds a progress_bar view after inflation and shows or hides it with
 * show and hide. Both go through a private setVisibility(boolean). On API 13 and later it fades
 * the bound bar's alpha, and below that it only switches visibility. show also brings this view to
 * the front of its parent first.
 */
package com.ralvatro.ingame.common.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;

public class ProgressBarView extends ProgressBar {

    @BindView(R.id.progress_bar)
    protected ProgressBar progressBar;

    public ProgressBarView(Context context) {
        super(context);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding is skipped in the layout editor, so progressBar stays null there.
        if(!isInEditMode()) {
            ButterKnife.bind(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void setVisibility(final boolean isVisible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // The end listener sets the final visibility again once the alpha animation completes.
            // The animation uses the platform's short animation time.
            progressBar.animate().setDuration(shortAnimTime).alpha(
                    isVisible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void hide() {
        setVisibility(false);
    }

    public void show() {
        bringToFront();
        setVisibility(true);
    }

}
