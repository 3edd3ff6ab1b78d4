/*
 * A pager page that shows a single text string passed in through its arguments.
 */
package com.ralvatro.ingame.tutorial.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.core.BaseFragment;

public class IntroFragment extends BaseFragment
{
    public static final String INTRO_TEXT = "introText";
    String text;

    @BindView(R.id.intro_item_text)
    protected TextView textView;

    /**
     * The text is kept in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static IntroFragment newInstance(String text)
    {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putString(INTRO_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments, text stays null and the view shows no text.
        if (getArguments() != null)
        {
            text = getArguments().getString(INTRO_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // attachToRoot is false because the container adds the returned view itself; the text is
        // set after binding since textView is unset until then.
        View view = layoutInflater.inflate(R.layout.intro_item, container, false);

        ButterKnife.bind(this, view);

        textView.setText(text);

        return view;
    }
}
