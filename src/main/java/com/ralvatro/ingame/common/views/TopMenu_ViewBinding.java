/*
 * Connects TopMenu's annotated fields to child views found under source, and routes taps on the
 * settings and drawer buttons to onSettingsClicked and menuClick. findRequiredView throws when an
 * id is missing, so the layout must contain all six ids. unbind reverses this: it clears the
 * fields and both click listeners, then the target.
 */
package com.ralvatro.ingame.common.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class TopMenu_ViewBinding<T extends TopMenu> implements Unbinder {
    protected T target;

    /**
     * The settings button, kept so unbind can remove its click listener.
     */
    private View view2131624423;
    /**
     * The drawer icon, kept for the same reason.
     */
    private View view2131624419;

    @UiThread
    public TopMenu_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.top_menu_icon_settings, "field 'settingsButton' and method 'onSettingsClicked'");
        target.settingsButton = Utils.castView(view, R.id.top_menu_icon_settings, "field 'settingsButton'", ImageButton.class);
        view2131624423 = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so one tap cannot run the handler
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettingsClicked();
            }
        });
        target.popupMenuButtion = Utils.findRequiredViewAsType(source, R.id.top_menu_ic_popupmenu, "field 'popupMenuButtion'", ImageButton.class);
        view = Utils.findRequiredView(source, R.id.top_menu_drawer_icon, "field 'iconButton' and method 'menuClick'");
        target.iconButton = Utils.castView(view, R.id.top_menu_drawer_icon, "field 'iconButton'", ImageButton.class);
        view2131624419 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.menuClick();
            }
        });
        target.layout = Utils.findRequiredViewAsType(source, R.id.top_menu_container, "field 'layout'", RelativeLayout.class);
        target.logo = Utils.findRequiredViewAsType(source, R.id.top_menu_logo, "field 'logo'", ImageView.class);
        target.topMenuLabel = Utils.findRequiredViewAsType(source, R.id.top_menu_label, "field 'topMenuLabel'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.settingsButton = null;
        target.popupMenuButtion = null;
        target.iconButton = null;
        target.layout = null;
        target.logo = null;
        target.topMenuLabel = null;

        view2131624423.setOnClickListener(null);
        view2131624423 = null;
        view2131624419.setOnClickListener(null);
        view2131624419 = null;

        this.target = null;
    }
}
