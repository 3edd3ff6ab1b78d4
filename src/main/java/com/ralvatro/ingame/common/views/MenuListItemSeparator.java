/*
 * Menu section separator built like MenuListItem. The constructors chain to the three-argument
 * form, the text child is bound after inflation, and setText shows the label in upper case.
 */
package com.ralvatro.ingame.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;

public class MenuListItemSeparator extends RelativeLayout {

  @BindView(R.id.menu_list_item_separator_text) protected TextView separatorTextView;
  private String text;

  public MenuListItemSeparator(Context context) {
    this(context, null);
  }

  public MenuListItemSeparator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MenuListItemSeparator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWillNotDraw(false);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  public void setText(String text) {
    this.text = text;
    // Uppercasing uses the default locale. A null text throws here, after it has already been
    // stored in the field.
    this.separatorTextView.setText(text.toUpperCase());
  }
}
