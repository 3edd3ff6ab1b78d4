/*
 * Connects SelectChannelFragment to its view. The constructor fills the channelList field and
 * forwards row taps to onChannelClicked, and unbind reverses both steps.
 */
package com.ralvatro.ingame.groups.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class SelectChannelFragment_ViewBinding<T extends SelectChannelFragment> implements Unbinder {
  protected T target;

  private View channelListView;

  @UiThread
  public SelectChannelFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.create_group_channel_list,
        "field 'channelList' and method 'onChannelClicked'");
    target.channelList = Utils.castView(view, R.id.create_group_channel_list, "field 'channelList'", ListView.class);
    channelListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // castParam turns the generic AdapterView into the ListView that onChannelClicked expects.
        // It throws, naming the method and parameter, if the view is some other kind.
        target.onChannelClicked((ListView) Utils.castParam(parent, "onItemClick", 0, "onChannelClicked", 0), itemView,
            position, id);
      }
    });
  }

  @Override @CallSuper public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call nulls the target reference at its end.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.channelList = null;

    ((AdapterView<?>) channelListView).setOnItemClickListener(null);
    channelListView = null;

    this.target = null;
  }
}
