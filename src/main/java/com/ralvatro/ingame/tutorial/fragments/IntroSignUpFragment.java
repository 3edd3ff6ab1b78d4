/*
 * Offers two sign-up choices and forwards each button click to the host activity, which must
 * implement IntroSignUpFragmentListener.
 */
package com.ralvatro.ingame.tutorial.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.core.BaseFragment;

public class IntroSignUpFragment extends BaseFragment
{
    public static IntroSignUpFragment newInstance()
    {
        return new IntroSignUpFragment();
    }

    /**
     * Implemented by the host activity, with one callback per sign-up button.
     */
    public interface IntroSignUpFragmentListener
    {
        void onSignUpWithEmail();
        void onSignUpWithFacebook();
    }

    private IntroSignUpFragmentListener listener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // A host that does not implement the interface fails at attach time with a
        // ClassCastException naming the activity, rather than on the first click.
        try
        {
            listener = (IntroSignUpFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IntroSignUpFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.intro_sign_up, container, false);
        // Binding attaches the click handlers below to the two buttons in this layout.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.intro_sign_up_email)
    public void onSignUpEmail()
    {
        // listener is assigned in onAttach, which runs before the view exists, so it is set by the
        // time a button can be clicked.
        listener.onSignUpWithEmail();
    }

    @OnClick(R.id.intro_sign_up_facebook)
    public void onSignUpFacebook()
    {
        listener.onSignUpWithFacebook();
    }
}
