/*
 * Shows tutorial tip images in a pager, one per page, and ends the tutorial when the user moves
 * past the last page. onCreate reads the menu flag and theme from saved state or the launching
 * intent and applies the theme. It then fills tips from a theme-chosen string array of drawable
 * names before attaching the adapter. Each tip fragment calls goNext or goPrev here, which move
 * the pager or call tutorialFinished. isMenuItem decides whether the top menu is shown and whether
 * finishing closes the activity or hands off to the deep linker.
 */
package com.ralvatro.ingame.tutorial.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.SmoothViewPager;
import com.ralvatro.ingame.common.helpers.ThemeHelper;
import com.ralvatro.ingame.common.views.TopMenu;
import com.ralvatro.ingame.core.BaseFragmentActivity;
import com.ralvatro.ingame.core.DeepLinker;
import com.ralvatro.ingame.tutorial.fragments.PlayerTutorialTipFragment;

import java.util.ArrayList;
import java.util.List;

public class PlayerTutorialActivity extends BaseFragmentActivity implements PlayerTutorialTipFragment.TutorialTipListener
{
    /**
     * Used both as intent extra keys and as saved-state keys, so onCreate reads either source with
     * the same names.
     */
    public static String INTENT_MENU_STATE = "menuState";
    public static String INTENT_THEME = "theme";

    @BindView(R.id.ingame_pager)
    protected SmoothViewPager pager;
    @BindView(R.id.top_menu_container)
    protected TopMenu topMenu;

    private boolean isMenuItem;

    /**
     * Drawable resource ids in page order; the adapter's page count is this list's size.
     */
    protected List<Integer> tips;
    private PagerAdapter pagerAdapter;

    @Override
    public void goNext()
    {
        int curItem = pager.getCurrentItem();
        // Example with 4 tips: getCount is 4, so on item 3 the tutorial finishes, while on item 1
        // the pager animates to item 2.
        if (curItem == pagerAdapter.getCount() - 1)
        {
            tutorialFinished();
        }
        else
        {
            // The duration factor is raised to 2 only around this animated move and set back to 1
            // afterwards.
            pager.setScrollDurationFactor(2);
            pager.setCurrentItem(curItem + 1, true);
            pager.setScrollDurationFactor(1);
        }
    }

    @Override
    public void goPrev()
    {
        int curItem = pager.getCurrentItem();
        // The first page has no previous page, so the call does nothing there.
        if (curItem == 0)
        {
            return;
        }
        pager.setScrollDurationFactor(2);
        pager.setCurrentItem(curItem - 1, true);
        pager.setScrollDurationFactor(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String theme = null;
        // A recreated activity takes its values from the bundle that onSaveInstanceState fills; a
        // fresh start reads the intent, with the menu flag defaulting to false.
        if (savedInstanceState != null)
        {
            isMenuItem = savedInstanceState.getBoolean(INTENT_MENU_STATE);
            theme = savedInstanceState.getString(INTENT_THEME);
        }
        else
        {
            isMenuItem = getIntent().getBooleanExtra(INTENT_MENU_STATE, false);
            theme = getIntent().getStringExtra(INTENT_THEME);
        }

        // The theme is applied before the layout is inflated and before getTheme() is queried
        // below for the tips array name.
        ThemeHelper.setTheme(this, theme);
        setContentView(R.layout.ingame);
        // Binding needs the content view in place, so it follows setContentView.
        ButterKnife.bind(this);

        if (!isMenuItem)
        {
            topMenu.setVisibility(View.GONE);
        }
        else
        {
            topMenu.loadSidebar(this);
            topMenu.loadGamesList();
            topMenu.bringToFront();
        }

        tips = new ArrayList<>();

        TypedValue resultString = new TypedValue();
        String tipsStringName;
        // The theme attribute names the string array listing the tip drawables; with resolveRefs
        // true, the resolved value's string is that name. Without the attribute, a fixed array
        // name is used.
        if (getTheme().resolveAttribute(R.attr.tipsImagesStringArray, resultString, true))
        {
            tipsStringName = resultString.string.toString();
        }
        else
        {
            tipsStringName = "fanbeat_tips_images";
        }

        // Both this lookup and the drawable lookups below are by name in this package;
        // getIdentifier returns 0 when no resource of that name and type exists.
        int id = getResources().getIdentifier(tipsStringName, "array", getPackageName());
        String[] names = getResources().getStringArray(id);
        for(String s : names)
        {
            int imageId = getResources().getIdentifier(s, "drawable", getPackageName());
            tips.add(imageId);
        }

        // setAdapter queries getCount, so tips must be filled before the adapter is attached.
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);

        pager.setCurrentItem(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INTENT_MENU_STATE, isMenuItem);
        outState.putString(INTENT_THEME, getIntent().getStringExtra(INTENT_THEME));
    }

    protected void tutorialFinished()
    {
        appData.setViewedTipsScreen();
        if (isMenuItem)
        {
            finish();
        }
        else
        {
            DeepLinker.getInstance().handleOriginUrl(this);
        }
    }

    private class TutorialPagerAdapter extends FragmentPagerAdapter
    {
        public TutorialPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return tips.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            // Example with 3 tips: position 0 gets prev false, next true, last false; position 2
            // gets prev true, next false, last true. Argument order is image, prev, next, last.
            PlayerTutorialTipFragment fragment = PlayerTutorialTipFragment.newInstance(tips.get(position), position > 0, position < (getCount() - 1), position == (getCount() - 1));
            // The listener is set on the fragment object here rather than passed in its arguments.
            fragment.setListener(PlayerTutorialActivity.this);
            return fragment;
        }
    }
}
