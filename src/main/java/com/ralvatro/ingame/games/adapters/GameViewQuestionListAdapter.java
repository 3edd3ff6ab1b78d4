/*
 * Fills GameViewQuestionRow views with each Question of a game, together with the signed-in user's
 * wagered points, answer status and double-down flag. Every getView call reads the user from the
 * AppData session, so a session user must exist while rows are drawn. The first and last questions
 * get extra row setup so the list can mark its ends.
 */
package com.ralvatro.ingame.games.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.models.Game;
import com.ralvatro.ingame.common.models.Question;
import com.ralvatro.ingame.common.models.QuestionStatus;
import com.ralvatro.ingame.common.models.User;
import com.ralvatro.ingame.common.models.UserAnswer;
import com.ralvatro.ingame.core.NumberUtil;
import com.ralvatro.ingame.games.views.GameViewQuestionRow;

import java.util.List;

public class GameViewQuestionListAdapter extends ArrayAdapter<Question> {

    private AppData appData = AppData.getInstance();
    private List<Question> questions;
    private Game game;
    public GameViewQuestionListAdapter(Context context, Game game, List<Question> data) {
        super(context, 0, data);
        // Kept so getView can find a question's index and the list length; it is the same list
        // handed to the superclass.
        this.questions = data;
        this.game = game;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GameViewQuestionRow row = (GameViewQuestionRow) convertView;

        if (row == null) {
            row = (GameViewQuestionRow) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.game_view_question_row, parent, false);
        }

        User user = appData.getSession().getUser();
        Question question = getItem(position);
        // Null here means the user has not answered this question.
        UserAnswer userAnswer = question.getUserAnswer(user);

        row.setQuestion(game, question);

        boolean userAnsweredQuestion = userAnswer != null;
        // An unanswered question is never shown as doubled down.
        boolean isDoubleDown = userAnsweredQuestion ? userAnswer.isDoubleDown() : false;
        // Wagered points arrive as a long and are narrowed to int by NumberUtil before reaching
        // the row.
        int usersPoints = NumberUtil.longToInt(question.getWageredPoints(user));
        QuestionStatus questionStatus = question.getQuestionStatus(user);
        row.setPointsAndStatus(game, usersPoints, questionStatus, isDoubleDown);
        // indexOf returns the first equal question, which is the one at this position unless an
        // earlier question compares equal.
        int questionIndex = questions.indexOf(question);

        // With a single question both setFirstRow and setLastRow run on the same row.
        if (questionIndex == 0) {
            row.setFirstRow();
        }
        if (questionIndex == questions.size() - 1) {
            row.setLastRow();
        }

        return row;
    }

}
