/*
 * Displays one past multiple-choice question as a list of answers under a header with the question
 * text, number, close button, optional image and points banner. onCreateView inflates the list and
 * a hidden header, sets up gestures and navigation, and calls loadDistribution. Once onDataReady
 * runs, it fills the header, builds an answer adapter from the user's answer and the correct
 * answer, and shows the header. The initialized flag keeps the header from being added to the list
 * more than once when data arrives again.
 */
package com.ralvatro.ingame.games.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.core.RequestManager;
import com.ralvatro.ingame.games.adapters.QuestionAnswerListAdapter;

public class MultichoiceHistoricalQuestionFragment extends HistoricalQuestionFragment {

    @BindView(R.id.historical_question_multichoice_list)
    protected ListView listView;

    private QuestionAnswerListAdapter questionAnswerListAdapter; // The List Adapter

    /**
     * The header is inflated separately and added as a non-selectable list header in onDataReady,
     * and pointsBannerView sits inside it.
     */
    private View headerView;
    protected View pointsBannerView;

    public MultichoiceHistoricalQuestionFragment() {
    }

    public static MultichoiceHistoricalQuestionFragment newInstance(String gameId, String questionId, boolean hasPrev, boolean hasNext, boolean isSpectator) {
        MultichoiceHistoricalQuestionFragment fragment = new MultichoiceHistoricalQuestionFragment();

        loadBundleArgs(fragment, gameId, questionId, hasPrev, hasNext, isSpectator);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.historical_question_multichoice, container, false);

        // Inflate the header and make it initially invisible
        headerView = getActivity().getLayoutInflater().inflate(R.layout.question_header, null);
        // The header stays hidden until onDataReady has filled it, so an empty header never
        // appears.
        headerView.setVisibility(View.GONE);

        ButterKnife.bind(this, view);

        // Set the pointsBanner view
        pointsBannerView = ButterKnife.findById(headerView, R.id.question_points_banner);

        setupGesturesAndNav(view);

        loadDistribution();

        // Return the view
        return view;
    } // End of onCreateView()

    @Override
    protected void onDataReady() {
        // Build the user answer adapter
        UserAnswer answer = question.getUserAnswer(appData.getUser());
        questionAnswerListAdapter = new QuestionAnswerListAdapter(getActivity(), false, question, getGame());
        // answer is null when the user did not answer, and double-down is then off.
        questionAnswerListAdapter.setUserAnswerIsDoubleDown(answer != null ? answer.isDoubleDown() : false);

        // Check the user's answer
        Long userAnswerValue = question.getUserAnswerValue(appData.getUser());
        // Without a recorded answer value, no answer is marked as the user's choice.
        if (userAnswerValue != null) {
            questionAnswerListAdapter.setUserSelectedAnswerValue(userAnswerValue);
        }

        if (question.getCorrectAnswerValue() != null) {
            questionAnswerListAdapter.setActualCorrectAnswerValue(question.getCorrectAnswerValue());
        }

        // The banner is hidden only while the question has no correct answer and is not revoked,
        // so a revoked question shows it even without a correct answer.
        if (question.getCorrectAnswerValue() == null && !question.isRevoked()) {
            pointsBannerView.setVisibility(View.GONE);
        }
        else {
            // Set up the points banner message and label
            TextView pointsMessage = ButterKnife.findById(headerView, R.id.question_points_message);
            TextView pointsPoints = ButterKnife.findById(headerView, R.id.question_points_points);
            super.loadPointsMessageAndLabel(pointsMessage, pointsPoints, pointsBannerView);
        }

        TextView numberView = (TextView) ButterKnife.findById(headerView, R.id.question_header_number);
        Button closeButton = (Button) ButterKnife.findById(headerView, R.id.question_header_close);

        // The close button background is tinted by multiplying with the theme's
        // questionScreenCloseButtonColor, or with black when the theme does not set it.
        Drawable closeBackground = closeButton.getBackground();
        closeBackground.setColorFilter(ColorHelper.getThemeColorWithDefault(getContext(), R.attr.questionScreenCloseButtonColor, Color.parseColor("#000000")), PorterDuff.Mode.MULTIPLY);

        super.loadQuestionHeader(numberView, closeButton);

        // Set the text of the question
        ((TextView) ButterKnife.findById(headerView, R.id.question_header_text)).setText(question.getQuestion());

        String imageUrl = question.getImageUrl();
        NetworkImageView imageView = (NetworkImageView) ButterKnife.findById(headerView, R.id.new_question_image);
        // A null URL and an empty URL both hide the image view.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageUrl(imageUrl, RequestManager.getInstance(getActivity()).getImageLoader());
        } else {
            imageView.setVisibility(View.GONE);
        }

        // addHeaderView runs only on the first call, so later data loads reuse the header already
        // in the list. The header is also added before setAdapter, which older ListView versions
        // require.
        if (!initialized) {
            listView.addHeaderView(headerView, null, false);
        }

        // Assign the list adapter to the ListView
        listView.setAdapter(questionAnswerListAdapter);

        // Make sure that only the previous/next buttons that are relevant to the currently-viewed question are visible:
        updateNavigationButtons();
        updateNextQuestionFlag();

        headerView.setVisibility(View.VISIBLE);
        // Marks the header as added for later calls.
        initialized = true;
    }

}
