/*
 * One prize row in the list, showing the prize name, id, optional game description, game date and
 * a redeemed or available status. The text views are bound in onFinishInflate. After that,
 * setUserPrize fills them from a prize, or blanks them when the prize is null. Every call rewrites
 * all five texts, so a recycled row never shows values left over from an earlier prize. For a null
 * prize, the description's visibility is left as it was.
 */
package com.ralvatro.ingame.prizes.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.models.UserPrize;
import com.ralvatro.ingame.core.StringUtil;

import java.text.SimpleDateFormat;

public class PrizeNotificationsListItem extends RelativeLayout
{
  //=============================================================================================================
  // PROPERTIES
  //=============================================================================================================
  @BindView(R.id.prize_notification_list_item_code)
  protected TextView codeView;
  @BindView(R.id.prize_notification_list_item_status)
  protected TextView statusView;
  @BindView(R.id.prize_notification_list_item_game_date)
  protected TextView dateView;
  @BindView(R.id.prize_notification_list_item_game_description)
  protected TextView descriptionView;
  @BindView(R.id.prize_notification_list_item_title)
  protected TextView titleView;

  private SimpleDateFormat displayDateFormat;

  //=============================================================================================================
  // CONSTRUCTORS
  //=============================================================================================================
  public PrizeNotificationsListItem(Context context)
  {
    // The shorter constructors chain to the three-argument one, which creates the date format
    // every row needs.
    this(context, null);
  }

  public PrizeNotificationsListItem(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public PrizeNotificationsListItem(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    
    setWillNotDraw(false);
    // Formats as two-digit month, day and year separated by slashes, using the default locale and
    // time zone. Each row holds its own formatter instance.
    displayDateFormat = new SimpleDateFormat("MM/dd/yy");
  }
  
  
  //=============================================================================================================
  // OVERRIDE METHODS
  //=============================================================================================================
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();

    // Binds the five text views once the children are inflated. setUserPrize relies on them being
    // set.
    ButterKnife.bind(this);
  }
  
  
  //=============================================================================================================
  // PUBLIC METHODS
  //=============================================================================================================
  
  public void setUserPrize(UserPrize prize)
  {
    if (prize == null)
    {
      titleView.setText("");
      codeView.setText("");
      descriptionView.setText("");
      dateView.setText("");
      statusView.setText("");
    }
    else
    {
      titleView.setText(prize.getName());
      codeView.setText(prize.getId());
      descriptionView.setText(prize.getGameDescription());
      // An empty or null description hides the view, so it takes no space in the row. A non-empty
      // one shows it again on a reused row.
      if (StringUtil.isEmptyOrNull(prize.getGameDescription()))
      {
        descriptionView.setVisibility(View.GONE);
      }
      else
      {
        descriptionView.setVisibility(View.VISIBLE);
      }
      // Without a game time, the date is blanked so that no earlier row's date remains.
      if (prize.getGameDateTime() != null)
      {
        dateView.setText(displayDateFormat.format(prize.getGameDateTime()));
      }
      else
      {
        dateView.setText("");
      }

      // The status depends only on whether a redemption time exists, and not on its value.
      if (prize.getRedeemedDateTime() != null)
      {
        statusView.setText(getResources().getString(R.string.prize_redeemed));
      }
      else
      {
        statusView.setText(getResources().getString(R.string.prize_available));
      }
    }
  }
}
