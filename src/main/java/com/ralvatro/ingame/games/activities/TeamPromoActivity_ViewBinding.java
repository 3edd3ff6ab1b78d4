/*
 * Connects TeamPromoActivity to its layout: it finds the promo image and the close button by id,
 * stores them in the activity's fields and wires their clicks to onPromoTap and close through
 * debouncing listeners. unbind reverses each step and may run only once.
 */
package com.ralvatro.ingame.games.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;

public class TeamPromoActivity_ViewBinding<T extends TeamPromoActivity> implements Unbinder {
    protected T target;

    /**
     * The views are kept so unbind can remove their click listeners after the target fields are
     * cleared.
     */
    private View promoAdView;

    private View closeButtonView;

    @UiThread
    public TeamPromoActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Throws with this description when the id is missing from the layout; castView does the
        // same when the view has another type.
        view = Utils.findRequiredView(source, R.id.team_promo_ad, "field 'adView' and method 'onPromoTap'");
        target.adView = Utils.castView(view, R.id.team_promo_ad, "field 'adView'", NetworkImageView.class);

        promoAdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPromoTap();
            }
        });

        view = Utils.findRequiredView(source, R.id.team_promo_close, "field 'closeButton' and method 'close'");
        target.closeButton = Utils.castView(view, R.id.team_promo_close, "field 'closeButton'", Button.class);

        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of unbind, so a second call throws here instead of touching
        // cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.adView = null;
        target.closeButton = null;
        promoAdView.setOnClickListener(null);
        promoAdView = null;

        closeButtonView.setOnClickListener(null);
        closeButtonView = null;

        this.target = null;
    }
}
