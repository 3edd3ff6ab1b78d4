/*
 * Shows the result of an instant-win prize draw. onCreate reads prize and winner details from the
 * saved state or the intent's "result" bundle, records the prize as viewed, then either shows the
 * winner panel at once or first plays a draw animation. The animation fills a list with randomly
 * chosen entry names and scrolls it down. After a delay, stopScrolling puts the winner into a row,
 * scrolls back to the top, and cross-fades the list into the congratulations panel that
 * initializeWinnerView fills. onSaveInstanceState writes the same keys onCreate reads back.
 */
package com.ralvatro.ingame.games.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.MessageHelper;
import com.ralvatro.ingame.common.models.PrizeEntry;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseActivity;
import com.ralvatro.ingame.core.RequestManager;
import com.ralvatro.ingame.games.adapters.InstantWinPrizeWinnerListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InstantWinPrizeWinnerActivity extends BaseActivity
{

    public static final String INTENT_EXTRA_THEME = "theme";

    public static final String INTENT_EXTRA_RESULT = "result";

    /**
     * Number of random rows built for the animation; startScrolling aims at the last of them,
     * index 499 with the value 500.
     */
    public static int ROW_ANIMATION_COUNT = 500;

    /**
     * Delay in milliseconds between scheduling in initializeListView and the call to
     * stopScrolling.
     */
    public static int ANIMATION_COMPLETION_INTEVAL = 2000;

    private String theme;

    @BindView(R.id.instant_win_prize_winner_message)
    protected TextView prizeWinnerMesssage;

    @BindView(R.id.instant_win_prize_winner_image)
    protected NetworkImageView prizeWinnerImage;

    @BindView(R.id.prizeboard_group_header_season_points)
    protected TextView seasonPrizePoints;

    @BindView(R.id.prizeboard_group_header_count)
    protected TextView gamePrizeCount;

    @BindView(R.id.prizeboard_footer_row_message)
    protected TextView gamePrizeMessage;

    @BindView(R.id.prizeboard_group_header_prizename)
    protected TextView gamePrizeName;

    @BindView(R.id.instant_win_prize_winner_list_container)
    protected RelativeLayout prizeWinnerList;

    @BindView(R.id.instant_win_prize_winner_congrat_username)
    protected TextView prizeWinnerCongratUserName;

    @BindView(R.id.instant_win_prize_winner_congrat)
    protected RelativeLayout prizeWinnerCongrat;

    @BindView(R.id.top_menu_container)
    protected TopMenu topMenu;

    @BindView(R.id.prizeboard_group_header_season_prizename)
    protected TextView seasonPrizeName;

    @BindView(R.id.prizeboard_group_header_logo)
    protected NetworkImageView prizeLogo;

    /**
     * Not bound by ButterKnife; onCreate looks it up inside prizeWinnerList after binding.
     */
    protected ListView prizeWinnerListView;

    private InstantWinPrizeWinnerListAdapter listAdapter;

    private String prizeId;

    private String prizeName;

    private int sponsorColor;

    private int count;

    private long chances;

    private String imageUrl;

    private boolean hasViewedInstantWin;

    /**
     * Names the random rows are drawn from; must be non-empty, since random.nextInt(0) throws
     * IllegalArgumentException.
     */
    ArrayList<String> entries;

    /**
     * Last visible list position captured after the first layout; stopScrolling halves it to
     * choose the winner row.
     */
    private int visibleRowCount;

    private String winnerUserId;

    private String winnerUserName;

    private Random random = new Random();

    /**
     * Scrolling toward the far end of the random rows makes the names stream past like a spinning
     * reel.
     */
    private void startScrolling()
    {
        int lastRowIndex = ROW_ANIMATION_COUNT -1;
        prizeWinnerListView.smoothScrollToPosition(lastRowIndex);
    }


    private void stopScrolling()
    {
        // The integer division happens before rounding, so a visibleRowCount of 7 gives 7 / 2 = 3,
        // and Math.round leaves 3.
        int middleRowIndex = Math.round(visibleRowCount / 2);

        // This item is overwritten with the winner, so once the list scrolls back to position 0
        // the winner sits near the middle of the first screenful.
        PrizeEntry middleRow = listAdapter.getItem(middleRowIndex);

        middleRow.setUserName(winnerUserName);
        middleRow.setIsWinner(true);

        // Without this notification the list would keep drawing the old random name in that row.
        listAdapter.notifyDataSetChanged();

        prizeWinnerListView.smoothScrollToPosition(0);

        Animation fadeOut = new AlphaAnimation(1,0);
        // The fade-out starts 2500 ms after it is begun and lasts 1000 ms, leaving time for the
        // scroll back to the top to settle.
        fadeOut.setStartOffset(2500);
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // GONE rather than INVISIBLE, so the finished list no longer takes layout space
                // under the congratulations panel.
                prizeWinnerList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        Animation fadeIn = new AlphaAnimation(0,1);
        // Starting at 3000 ms, the fade-in overlaps the last 500 ms of the list's fade-out.
        fadeIn.setStartOffset(3000);
        fadeIn.setDuration(1000);

        // The panel is filled before it is made visible, so it never appears with empty fields.
        initializeWinnerView();

        prizeWinnerCongrat.setVisibility(View.VISIBLE);

        prizeWinnerList.startAnimation(fadeOut);
        prizeWinnerCongrat.startAnimation(fadeIn);

    }

    protected void initializeListView()
    {
        List<PrizeEntry> rows = new ArrayList<PrizeEntry>();

        int entryCount = entries.size();

        for(int index = 0; index < ROW_ANIMATION_COUNT; index++)
        {
            // Each row is picked independently, so a name can appear many times and a single-entry
            // list repeats one name 500 times.
            int randomIndex = random.nextInt(entryCount);

            String userName = entries.get(randomIndex);

            PrizeEntry prizeEntry = new PrizeEntry();
            prizeEntry.setUserName(userName);

            rows.add(prizeEntry);
        }

        listAdapter = new InstantWinPrizeWinnerListAdapter(this, rows);

        // INVISIBLE keeps the list measured and laid out, so the posted runnable can read a real
        // last visible position before anything is shown.
        prizeWinnerList.setVisibility(View.INVISIBLE);

        prizeWinnerListView.setAdapter(listAdapter);

        prizeWinnerListView.setClickable(false);

        prizeWinnerListView.setSmoothScrollbarEnabled(true);

        // Runs after the pending layout pass, so getLastVisiblePosition reflects the rows that
        // actually fit on screen.
        prizeWinnerListView.post(new Runnable()
        {
            @Override
            public void run()
            {
                visibleRowCount = prizeWinnerListView.getLastVisiblePosition();
                startScrolling();
                prizeWinnerList.setVisibility(View.VISIBLE);
            }
        });

        // The 2000 ms count starts here, not when scrolling begins in the posted runnable.
        prizeWinnerListView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                stopScrolling();
            }
        }, ANIMATION_COMPLETION_INTEVAL);
    }

    /**
     * Fills the congratulations panel and switches the prize header to the game-prize fields,
     * hiding the season fields. The footer gets the generic thanks text unless the signed-in user
     * is the winner.
     */
    protected void initializeWinnerView()
    {
        prizeWinnerCongratUserName.setText(winnerUserName);

        User currentUser = this.appData.getSession().getUser();

        String message = getString(R.string.instant_win_prize_thanks_message);

        // A null winnerUserId never matches, so the thanks message stays.
        if (currentUser.getId().equals(winnerUserId))
        {
            message = MessageHelper.instantWinPrizeWonMessage(prizeName, this);
        }

        gamePrizeName.setVisibility(View.VISIBLE);
        gamePrizeCount.setVisibility(View.VISIBLE);
        seasonPrizeName.setVisibility(View.GONE);
        seasonPrizePoints.setVisibility(View.GONE);

        gamePrizeName.setText(prizeName);
        gamePrizeCount.setText(String.valueOf(count));
        gamePrizeCount.setTextColor(sponsorColor);
        // setPadding takes pixels, so this 60 px top gap varies in physical size with screen
        // density.
        gamePrizeMessage.setPadding(0, 60, 0, 0);
        gamePrizeMessage.setText(message);

        RequestManager requestManager = RequestManager.getInstance(this);

        prizeLogo.setImageUrl(imageUrl, requestManager.getImageLoader());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.instant_win_prize_winner);

        // Saved state takes priority over the intent extra; both use the keys written by
        // onSaveInstanceState.
        Bundle bundle = savedInstanceState;

        if (bundle == null)
        {
            bundle = getIntent().getBundleExtra(INTENT_EXTRA_RESULT);
        }

        if (bundle != null)
        {
            prizeId = bundle.getString("prizeId");
            prizeName = bundle.getString("prizeName");
            sponsorColor = bundle.getInt("sponsorColor");
            count = bundle.getInt("prizeCount");
            chances = bundle.getLong("chances");
            imageUrl = bundle.getString("sponsorImageUrl");
            entries = bundle.getStringArrayList("entries");
            winnerUserId = bundle.getString("winnerUserId");
            winnerUserName = bundle.getString("winnerUserName");

            theme = bundle.getString(INTENT_EXTRA_THEME);
        }

        // Read before the prize is marked as viewed, so the first visit gets the draw animation
        // and later visits go straight to the result.
        hasViewedInstantWin = this.appData.hasViewedInstantWin(prizeId);

        if (!hasViewedInstantWin)
        {
            this.appData.setViewedInstantWin(prizeId);
        }

        // Must follow setContentView; every bound view used below is set here.
        ButterKnife.bind(this);

        topMenu.loadSidebar(this);
        topMenu.loadHeader("Instant Win", sponsorColor);

        prizeWinnerListView = (ListView)ButterKnife.findById(prizeWinnerList, R.id.instant_win_prize_winner_list_view);

        prizeWinnerMesssage.setText(MessageHelper.instantWinPrizeInfoMessage(prizeName, chances, this));

        RequestManager requestManager = RequestManager.getInstance(this);

        prizeWinnerImage.setImageUrl(imageUrl, requestManager.getImageLoader());

        if (hasViewedInstantWin)
        {
            prizeWinnerList.setVisibility(View.GONE);
            prizeWinnerCongrat.setVisibility(View.VISIBLE);

            initializeWinnerView();
        }
        else
        {
            prizeWinnerCongrat.setVisibility(View.GONE);

            initializeListView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the fields under the same keys onCreate reads, so a recreated activity restores
        // the prize and winner.
        super.onSaveInstanceState(outState);

        outState.putString("prizeId", prizeId);
        outState.putString("prizeName", prizeName);
        outState.putInt("sponsorColor", sponsorColor);
        outState.putInt("prizeCount", count);
        outState.putLong("chances", chances);
        outState.putString("sponsorImageUrl", imageUrl);
        outState.putStringArrayList("entries", entries);
        outState.putString("winnerUserId", winnerUserId);
        outState.putString("winnerUserName", winnerUserName);
    }
}
