/*
 * Section header row of the prize list, showing a team title and an optional redemption line. The
 * adapter inflates it from the header layout, and onFinishInflate binds the two text views, except
 * in the layout editor. After that, setTitle and setRedemptionText can be called.
 * setRedemptionText hides the redemption line for null or empty text, and is called on every bind.
 * That way a recycled header does not keep an earlier section's redemption text.
 */
package com.ralvatro.ingame.prizes.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.core.StringUtil;

public class PrizeNotificationsListHeader extends LinearLayout
{
  //=============================================================================================================
  // PROPERTIES
  //=============================================================================================================
  @BindView(R.id.prize_notifications_list_header_redemption_text)
  protected TextView redemptionTextView;
  @BindView(R.id.prize_notifications_list_header_text)
  protected TextView headerTextView;

  
  //=============================================================================================================
  // CONSTRUCTORS
  //=============================================================================================================
  public PrizeNotificationsListHeader(Context context)
  {
    // Both shorter constructors delegate to the three-argument one, so the setup there runs
    // however the view is created.
    this(context, null);
  }

  public PrizeNotificationsListHeader(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public PrizeNotificationsListHeader(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    
    // ViewGroups skip drawing themselves by default, and this clears that flag for the header.
    setWillNotDraw(false);
  }

  
  //=============================================================================================================
  // OVERRIDE METHODS
  //=============================================================================================================
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    
    // In the layout editor the fields are not bound and stay null, so the setters below only work
    // on a real inflated view.
    if (!isInEditMode())
    {
      ButterKnife.bind(this);
    }
  }
  
  
  //=============================================================================================================
  // PUBLIC METHODS
  //=============================================================================================================
  
  public void setRedemptionText(String text)
  {
    if (StringUtil.isEmptyOrNull(text))
    {
      // GONE removes the redemption line from the layout instead of leaving an empty gap.
      // Non-empty text makes it visible again on a reused header.
      redemptionTextView.setVisibility(GONE);
    }
    else
    {
      redemptionTextView.setText(text);
      redemptionTextView.setVisibility(VISIBLE);
    }
  }
  
  public void setTitle(String title)
  {
    headerTextView.setText(title);
  }
}
