/*
 * Sets up the prize notifications screen. onCreate inflates the layout, binds the progress bar and
 * top menu fields through ButterKnife, then has the top menu load its sidebar and prize center.
 * onPause hides the progress bar before the superclass pause logic runs.
 */
package com.ralvatro.ingame.prizes.activities;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.views.ProgressBarView;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseFragmentActivity;

/**
 * Activity showing the prize notifications screen.
 *
 */
public class PrizeNotificationsActivity extends BaseFragmentActivity
{
  //=============================================================================================================
  // CONSTANTS
  //=============================================================================================================
  
  public static final String INTENT_EXTRA_CHANNELS = "channels";
  
  //=============================================================================================================
  // PROPERTIES
  //=============================================================================================================
  
  @BindView(R.id.progress_bar)
  protected ProgressBarView progressBar;
  @BindView(R.id.top_menu_container)
  protected TopMenu topMenu;

  
  //=============================================================================================================
  // ACTIVITY LIFECYCLE METHODS
  //=============================================================================================================

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.prize_notifications);
    // Binding must follow setContentView, because ButterKnife looks the views up in the inflated
    // layout. Until it runs, progressBar and topMenu are null, so the top menu calls below depend
    // on this order.
    ButterKnife.bind(this);
    
    // Load top menu
    topMenu.loadSidebar(this);
    topMenu.loadPrizeCenter();
  }

  @Override
  public void onPause()
  {
    // Hides the progress bar whenever the activity leaves the foreground, before the superclass
    // pause runs.
    progressBar.hide();
    
    super.onPause();
  }
}
