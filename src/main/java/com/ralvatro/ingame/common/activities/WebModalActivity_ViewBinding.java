/*
 * Binds WebModalActivity's close button, web view and title label from the inflated view, and
 * routes close clicks to its onClick through ButterKnife's debouncing listener. unbind clears
 * those fields and detaches the listener, and a second call throws IllegalStateException.
 */
package com.ralvatro.ingame.common.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class WebModalActivity_ViewBinding<T extends WebModalActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can still detach the click listener after the target's field is cleared.
   */
  private View closeButtonView;

  @UiThread
  public WebModalActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.web_modal_close, "field 'closeButton' and method 'onClick'");
    target.closeButton = Utils.castView(view, R.id.web_modal_close, "field 'closeButton'", Button.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_modal_webview, "field 'webView'", WebView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.web_modal_title, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.closeButton = null;
    target.webView = null;
    target.titleLabel = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
