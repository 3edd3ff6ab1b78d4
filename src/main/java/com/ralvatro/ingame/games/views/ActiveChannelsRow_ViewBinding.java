/*
 * Attaches ActiveChannelsRow's imageView field to the view with id active_channel_row_image and
 * detaches it on unbind. A missing or wrongly typed view makes findRequiredViewAsType fail at bind
 * time.
 */
package com.ralvatro.ingame.games.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;

public class ActiveChannelsRow_ViewBinding<T extends ActiveChannelsRow> implements Unbinder {
  protected T target;

  @UiThread
  public ActiveChannelsRow_ViewBinding(T target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.active_channel_row_image, "field 'imageView'", NetworkImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    this.target = null;
  }
}
