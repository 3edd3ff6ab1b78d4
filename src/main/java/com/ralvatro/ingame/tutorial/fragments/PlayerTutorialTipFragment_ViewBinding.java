/*
 * Connects the tip fragment to its layout. It stores the next, previous, lets-play and image views
 * into the fragment's fields and routes clicks on the three buttons to clickNext, clickPrev and
 * clickLetsPlay. Each button view is kept in its own field so that unbind can remove its click
 * listener after the fragment's view fields are set to null.
 */
package com.ralvatro.ingame.tutorial.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvatro.ingame.R;

public class PlayerTutorialTipFragment_ViewBinding<T extends PlayerTutorialTipFragment> implements Unbinder
{
  protected T target;

  private View view2131624427;

  private View view2131624426;

  private View view2131624428;

  @UiThread
  public PlayerTutorialTipFragment_ViewBinding(final T target, View source)
  {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tutorial_next, "field 'nextButton' and method 'clickNext'");
    // The view found once serves both the field, cast to RelativeLayout, and the click handler;
    // the description names both for error messages.
    target.nextButton = Utils.castView(view, R.id.tutorial_next, "field 'nextButton'", RelativeLayout.class);
    view2131624427 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.clickNext();
      }
    });
    // The image has no click handler, so only its field is set.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.tutorial_image, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tutorial_prev, "field 'previousButton' and method 'clickPrev'");
    target.previousButton = Utils.castView(view, R.id.tutorial_prev, "field 'previousButton'", RelativeLayout.class);
    view2131624426 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.clickPrev();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorial_lets_play, "field 'letsPlayButton' and method 'clickLetsPlay'");
    target.letsPlayButton = Utils.castView(view, R.id.tutorial_lets_play, "field 'letsPlayButton'", RelativeLayout.class);
    view2131624428 = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View p0)
      {
        target.clickLetsPlay();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind()
  {
    T target = this.target;
    // Calling unbind again after the target was cleared throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nextButton = null;
    target.imageView = null;
    target.previousButton = null;
    target.letsPlayButton = null;

    // Listeners are removed from the held views so that they no longer call into the fragment.
    view2131624427.setOnClickListener(null);
    view2131624427 = null;
    view2131624426.setOnClickListener(null);
    view2131624426 = null;
    view2131624428.setOnClickListener(null);
    view2131624428 = null;

    this.target = null;
  }
}
