/*
 * Menu row that binds its text child after inflation and shows text set through setText. Each
 * constructor chains into the three-argument one, which also clears the will-not-draw flag so
 * onDraw is called.
 */
package com.ralvatro.ingame.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;

public class MenuListItem extends RelativeLayout {

  @BindView(R.id.menu_list_item_text) protected TextView textView;
  private String text;

  public MenuListItem(Context context) {
    this(context, null);
  }

  public MenuListItem(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MenuListItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWillNotDraw(false);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  public void setText(String text) {
    this.text = text;
    // textView is assigned only in onFinishInflate, so calling this earlier throws a
    // NullPointerException.
    this.textView.setText(text);
  }

}
