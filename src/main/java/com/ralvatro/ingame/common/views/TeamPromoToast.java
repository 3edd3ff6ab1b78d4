/*
 * Shows a colored promo banner in a PopupWindow pinned to the bottom of the activity window,
 * staying up until the user touches its background or taps its close icon. A static makeToast
 * inflates the layout, onFinishInflate binds the child views through ButterKnife, load colors and
 * fills them, and showPopup first dismisses any toast already showing and then opens a new window.
 * Every open window is tracked in one static list of weak references shared by all instances, so
 * at most the latest toast stays visible. Closing dismisses this instance's window and drops it
 * from that list.
 */
package com.ralvatro.ingame.common.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.Game;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

/**
 * An Android Toast implementation that is shown at the bottom of the user's screen
 * and can be dismissed by tapping its background, or the close icon.
 * <p>
 * Unlike the default Android Toast, these will not auto-dismiss, so you'll need to call
 * {@link #close()} or {@link #touchedBg()} to dismiss them.
 */
public class TeamPromoToast extends RelativeLayout {

  @BindView(R.id.promo_bg)
  protected View bgView;
  @BindView(R.id.bubble_top)
  protected ImageView bubbleTop;
  @BindView(R.id.team_promo_toast_title)
  protected TextView titleView;
  @BindView(R.id.team_promo_toast_message)
  protected TextView messageView;

  /**
   * Shared by every instance; weak references let dismissed windows be collected even when close
   * is never called.
   */
  private static List<WeakReference<PopupWindow>> windows = new ArrayList<>();

  /**
   * Set by showPopup and cleared by close, so close is only meaningful after showPopup.
   */
  private PopupWindow window;

  /**
   * The toast is colored from the game's team color at 80% brightness by the Game overload of
   * load.
   */
  public static void makeToast(@NonNull Activity host, Game game, @Nullable String title, @NonNull String message) {
    final TeamPromoToast toast = (TeamPromoToast) host.getLayoutInflater().inflate(R.layout.team_promo_toast,
        (ViewGroup) host.findViewById(R.id.toast_layout_root));

    toast.load(game, title, message);
    toast.showPopup(host);
  }

  public static void makeToast(@NonNull Activity host, int color, @Nullable String title, @NonNull String message) {
    final TeamPromoToast toast = (TeamPromoToast) host.getLayoutInflater().inflate(R.layout.team_promo_toast,
        (ViewGroup) host.findViewById(R.id.toast_layout_root));

    toast.load(color, title, message);
    toast.showPopup(host);
  }

  public TeamPromoToast(Context context) {
    super(context);
  }

  public TeamPromoToast(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TeamPromoToast(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Returning true consumes the touch, so any touch on the background closes the toast and goes no
   * further.
   */
  @OnTouch(R.id.promo_bg)
  protected boolean touchedBg() {
    close();
    return true;
  }

  @OnClick(R.id.promo_close)
  protected void close() {
    window.dismiss();
    // Iterates a copy so the shared list can be edited inside the loop; only the entry holding
    // this window is removed.
    for (WeakReference<PopupWindow> ref : new ArrayList<>(windows)) {
      if (ref.get() != null && ref.get() == window) {
        windows.remove(ref);
        break;
      }
    }
    window = null;
  }

  protected void load(Game game, @Nullable String title, @NonNull String message) {
    load(game.getTeamColorWithBrightnessPct(80), title, message);
  }

  /**
   * The background and the bubble shape get the same color so the bubble blends into the banner.
   */
  protected void load(int color, @Nullable String title, @NonNull String message) {
    bgView.setBackgroundColor(color);
    // mutate gives this view its own drawable state, so recoloring does not change other users of
    // the same drawable resource.
    GradientDrawable drawable = (GradientDrawable) bubbleTop.getDrawable().mutate();
    drawable.setColor(color);
    drawable.invalidateSelf();

    // A null title leaves whatever text the layout already holds in the title view.
    if (title != null) {
      titleView.setText(title);
    }
    messageView.setText(message);

    // AutofitHelper shrinks the text size so long titles and messages fit their views.
    AutofitHelper.create(titleView);
    AutofitHelper.create(messageView);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding is skipped in the layout editor preview, where the binding lookup is not wanted.
    if (!isInEditMode()) {
      ButterKnife.bind(this);
    }
  }

  protected void showPopup(Activity host) {
    // Entries whose window has been collected return null, and the resulting exception is
    // swallowed so the remaining windows still get dismissed.
    for (WeakReference<PopupWindow> ref : windows) {
      try {
        ref.get().dismiss();
      } catch (Exception e) {
        // NO-OP
      }
    }
    windows.clear();

    // Full width and content height; together with Gravity.BOTTOM and zero offsets below, this
    // pins the banner to the bottom edge of the screen.
    window = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    windows.add(new WeakReference<>(window));
    window.setAnimationStyle(-1);
    window.setContentView(this);
    View v = host.getWindow().getDecorView().getRootView();
    window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
  }

}
