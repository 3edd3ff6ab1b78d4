/*
 * A scoreboard row that shows a place, a username and a point total, drawn bold and white when
 * highlighted and normal and grey otherwise. Every setter stores its value and redraws all three
 * text views through updateView, which skips any view that is not bound yet. onFinishInflate binds
 * the views and then redraws, so values set before inflation still appear.
 */
package com.ralvatro.ingame.groups.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;

public class UserGroupScoreboardRow extends RelativeLayout {

  private boolean isHighlighted;
  private int place;
  private int points;
  private String username;

  @BindView(R.id.user_group_scoreboard_row_place) protected TextView placeView;
  @BindView(R.id.user_group_scoreboard_points) protected TextView pointsView;
  @BindView(R.id.user_group_scoreboard_row_username) protected TextView usernameView;

  public UserGroupScoreboardRow(Context context) {
    this(context, null);
  }

  public UserGroupScoreboardRow(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UserGroupScoreboardRow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setWillNotDraw(false);
    // Starts as an empty string, so an unset username shows blank text.
    this.username = "";
  }

  private void updateView() {
    if (placeView != null) {
      // Place 3 is shown as "3.".
      placeView.setText(this.place + ".");
      placeView.setTypeface(null, isHighlighted ? Typeface.BOLD : Typeface.NORMAL);
      // rgb(204, 204, 204) is the light grey that every row uses when it is not highlighted.
      placeView.setTextColor(this.isHighlighted ? Color.WHITE : Color.rgb(204, 204, 204));
    }

    if (usernameView != null) {
      usernameView.setText(this.username);
      usernameView.setTypeface(null, isHighlighted ? Typeface.BOLD : Typeface.NORMAL);
      usernameView.setTextColor(this.isHighlighted ? Color.WHITE : Color.rgb(204, 204, 204));
    }

    if (pointsView != null) {
      // Concatenation turns points 120 into the text "120", and a negative total keeps its minus
      // sign.
      pointsView.setText("" + this.points);
      pointsView.setTypeface(null, isHighlighted ? Typeface.BOLD : Typeface.NORMAL);
      pointsView.setTextColor(this.isHighlighted ? Color.WHITE : Color.rgb(204, 204, 204));
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    ButterKnife.bind(this);
    updateView();
  }

  public void setIsHighlighted(boolean isHighlighted) {
    this.isHighlighted = isHighlighted;
    updateView();
  }

  public void setPlace(int place) {
    this.place = place;
    updateView();
  }

  public void setPoints(int points) {
    this.points = points;
    updateView();
  }

  public void setUsername(String username) {
    this.username = username;
    updateView();
  }
}
