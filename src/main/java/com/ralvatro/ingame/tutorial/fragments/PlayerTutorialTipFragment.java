/*
 * Shows one tutorial tip image with navigation buttons and reports clicks to a
 * TutorialTipListener. newInstance packs the image id and three navigation flags into the
 * arguments, onCreate reads them back, and onCreateView binds the views and calls updateView to
 * set up the buttons. The last page shows only the lets-play button; other pages show previous and
 * next, with previous dimmed and disabled when there is no page before it. The listener is not
 * kept in the arguments and must be set by the owner through setListener before any click.
 */
package com.ralvatro.ingame.tutorial.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.BitmapHelper;
import com.ralvatro.ingame.core.BaseFragment;

public class PlayerTutorialTipFragment extends BaseFragment
{
    private static final String IMAGE_RESOURCE = "imageResource";
    private static final String ENABLE_NEXT_NAV = "enableNext";
    private static final String ENABLE_PREV_NAV = "enablePrev";
    private static final String IS_LAST_FRAGMENT = "isLastFragment";

    @BindView(R.id.tutorial_next)
    protected RelativeLayout nextButton;
    @BindView(R.id.tutorial_image)
    protected ImageView imageView;
    @BindView(R.id.tutorial_prev)
    protected RelativeLayout previousButton;
    @BindView(R.id.tutorial_lets_play)
    protected RelativeLayout letsPlayButton;

    private int imageResource;
    private boolean enableNextNav;
    private boolean enablePrevNav;
    private boolean isLastFragment;

    /**
     * Parameter order is image, prev, next, last; the pager adapter passes position > 0, position
     * < count - 1 and position == count - 1.
     */
    public static PlayerTutorialTipFragment newInstance(Integer imageResource, boolean enablePrev, boolean enableNext, boolean isLast)
    {
        PlayerTutorialTipFragment fragment = new PlayerTutorialTipFragment();
        Bundle args = new Bundle();
        args.putInt(IMAGE_RESOURCE, imageResource);
        args.putBoolean(ENABLE_NEXT_NAV, enableNext);
        args.putBoolean(ENABLE_PREV_NAV, enablePrev);
        args.putBoolean(IS_LAST_FRAGMENT, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the tutorial activity, which moves the pager or finishes the tutorial on
     * goNext.
     */
    public interface TutorialTipListener
    {
        void goNext();

        void goPrev();
    }

    private TutorialTipListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, all flags stay false and imageResource stays 0.
        if (getArguments() != null)
        {
            imageResource = getArguments().getInt(IMAGE_RESOURCE);
            enableNextNav = getArguments().getBoolean(ENABLE_NEXT_NAV);
            enablePrevNav = getArguments().getBoolean(ENABLE_PREV_NAV);
            isLastFragment = getArguments().getBoolean(IS_LAST_FRAGMENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.tutorial, container, false);
        ButterKnife.bind(this, view);

        // updateView uses the bound views, so it must follow the bind call.
        updateView();

        return view;
    }

    public TutorialTipListener getListener()
    {
        return listener;
    }

    public void setListener(TutorialTipListener listener)
    {
        this.listener = listener;
    }

    @OnClick(R.id.tutorial_next)
    protected void clickNext()
    {
        listener.goNext();
    }

    @OnClick(R.id.tutorial_prev)
    protected void clickPrev()
    {
        listener.goPrev();
    }

    @OnClick(R.id.tutorial_lets_play)
    protected void clickLetsPlay()
    {
        // The lets-play button is shown only on the last page, where goNext finishes the tutorial
        // rather than advancing.
        listener.goNext();
    }

    protected void updateView()
    {
        BitmapHelper.setScaledImage(getContext(), imageView, imageResource);

        if (isLastFragment)
        {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            letsPlayButton.setVisibility(View.VISIBLE);
        }
        else
        {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            letsPlayButton.setVisibility(View.GONE);
            // Example: on the first page enablePrev is false, so previous is shown at 30% opacity
            // and ignores clicks.
            if (!enablePrevNav)
            {
                previousButton.setAlpha(0.3f);
                previousButton.setEnabled(false);
            }
        }
    }
}
