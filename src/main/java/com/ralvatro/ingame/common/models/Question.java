/*
 * Models a live game question stored in the Question table and parsed from JSON by Gson. hydrate
 * turns the raw answer text and point arrays into Answer objects and infers the countdown type
 * from the point values, so it must run before answers are used. Timing methods compare startTime
 * and expirationTime with the clock from DateTimeNtp to decide whether answering is allowed, what
 * a countdown answer is worth now, and when the next question or result shows. Scoring finds the
 * user's UserAnswer by user id and reads points according to the type: MC, FREE or COUNTDOWN.
 */
package com.ralvatro.ingame.common.models;

import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.core.ObjectUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

@DatabaseTable(tableName = "Question")
public class Question implements Serializable, Comparable<Question> {

    /**
     * Seconds beyond secsToAnswer that expiration must still be away for canAnswerAnytime to hold.
     */
    private final static int MULTI_CHOICE_EXTRA_EXPIRATION_SECS = 10;
    /**
     * Padding after the ad, used by getNextQuestionMillisec while the question can be answered
     * anytime.
     */
    private final static int AD_EXTRA_TIME_MILLISEC = 5000;
    /**
     * Answer feedback time added after expiry and the ad by getNextQuestionMillisec.
     */
    private final static int ANSWER_FEEDBACK_TIME_MILLISEC = 4000;
    /**
     * Wait added past question expiry by getDistributionResultExpirationMillisec.
     */
    private static final int QUESTION_RESULT_EXTRA_WAIT_TIME_MILLISEC = 15000;
    /**
     * Column names for ORMLite queries; GAME_ID is the column of the foreign game field.
     */
    public static String GAME_ID = "game_id";
    public static String ID = "id";

    /**
     * Points per answer as parsed, paired by index with rawAnswers; a null entry becomes 0 in
     * hydrate.
     */
    @SerializedName(value = "answerPoints")
    private Integer[] rawAnswerPoints;

    @SerializedName("answers")
    private String[] rawAnswers;

    /**
     * The key none1 keeps Gson from filling this; user answers come from ORMLite or setUserAnswer.
     */
    @SerializedName(value = "none1")
    @ForeignCollectionField
    private Collection<UserAnswer> userAnswers;

    @DatabaseField
    private Date expirationTime;

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private Date startTime;

    @DatabaseField
    private Integer secsToAnswer;

    /**
     * Kept as text; compareTo and getQuestionNumberValue parse it, so a non-numeric value throws
     * NumberFormatException.
     */
    @DatabaseField
    private String questionNumber;

    private int questionNumberValue;

    @DatabaseField(canBeNull = true)
    @SerializedName("startPointValue")
    private Integer startPointValue;

    @DatabaseField(canBeNull = true)
    @SerializedName("endPointValue")
    private Integer endPointValue;
    @DatabaseField
    private String question;

    /**
     * Gson reads "answers" into rawAnswers instead; this collection is filled by hydrate or by
     * ORMLite.
     */
    @ForeignCollectionField
    @SerializedName(value = "none")
    private Collection<Answer> answers;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Game game;

    @DatabaseField(canBeNull = true)
    private String stayTunedText;

    /**
     * Passed to getPointValueOfAnswer, which uses it as an answer position for MC and COUNTDOWN;
     * while null, getCorrectPoints returns 0.
     */
    @DatabaseField(canBeNull = true)
    @SerializedName("correctAnswer")
    private Long correctAnswerValue = null;

    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    private QuestionDistribution distribution;

    @DatabaseField
    private int adDisplayTimeSecs;

    /**
     * Only from JSON; hydrate uses it to make a placeholder Game when none is attached.
     */
    @SerializedName(value = "gameid")
    private String gameId;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private String questionType;

    @DatabaseField
    private Date revokedDateTime;

    @DatabaseField
    private String adUrl;

    /**
     * True while expiration is more than secsToAnswer plus 10 seconds away. With 20 seconds to
     * answer the limit is 30000 ms, so an expiration 45 s off gives true and one 25 s off gives
     * false.
     */
    public boolean canAnswerAnytime() {
        Date now = DateTimeNtp.getInstance().getTimeWithNtpOffset();
        Date questionExpTime = getExpirationTime();
        long questionExpiryMilli = (getSecsToAnswer() + Question.MULTI_CHOICE_EXTRA_EXPIRATION_SECS) * 1000;
        if ((questionExpTime.getTime() - now.getTime()) > questionExpiryMilli) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rejects in order when the question time is up, the user already has an answer, or the
     * question was revoked.
     */
    public boolean canUserStillAnswer(User user) {
        if(this.getQuestionExpirationMillisec() <= 0) {
            return false;
        }
        if(getUserAnswer(user) != null){
            return false;
        }
        if(this.isRevoked()){
            return false;
        }
        return true;
    }

    /**
     * Orders by descending question number: this 3 against 5 gives 2, so question 5 sorts ahead of
     * question 3.
     */
    public int compareTo(Question question) {
        int from = new Integer(this.questionNumber).intValue();
        int against = new Integer(question.questionNumber).intValue();

        return against - from;
    }

    public int getAdDisplayTimeSecs() {
        return adDisplayTimeSecs;
    }

    public int getAdExpirationMillisec() {
        Calendar calendar = Calendar.getInstance();
        int currentMillisec = calendar.get(Calendar.MILLISECOND);
        return (getAdDisplayTimeSecs() * 1000) + currentMillisec;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public Collection<Answer> getAnswers() {
        return answers;
    }

    public Long getCorrectAnswerValue() {
        return correctAnswerValue;
    }

    /**
     * Scores the user as though they had picked the correct answer.
     */
    public long getCorrectPoints(User user) {
        Long answerNumber = this.getCorrectAnswerValue();
        long points = 0;
        if(answerNumber != null) {
           points = this.getPointValueOfAnswer(answerNumber.longValue(), user);
        }
        return points;
    }

    /**
     * Scales the point range by the share of the answer window left and rounds up. With start 100,
     * end 10, started 10 s ago and 30 s left, the share is 0.75, 0.75 × 90 = 67.5 rounds to 68,
     * plus 10 gives 78. Before the start the share exceeds 1 and after expiry it goes negative, so
     * the result is clamped to the range; both point values must be non-null.
     */
    public long getCountdownPointValue() {
        Date now = DateTimeNtp.getInstance().getTimeWithNtpOffset();

        double pastTime = (double)(now.getTime() - this.startTime.getTime());
        double remainingTime = (double)(expirationTime.getTime() - now.getTime());
        double totalTime = pastTime + remainingTime;
        double fractionTimeRemaining = remainingTime / totalTime;

        double weightedPointValue = fractionTimeRemaining * (this.startPointValue - this.endPointValue);
        long ceiledPointValue = (long) Math.ceil(weightedPointValue) + this.endPointValue;
        if(ceiledPointValue > this.startPointValue){
            ceiledPointValue = this.startPointValue;
        }else if(ceiledPointValue < this.endPointValue){
            ceiledPointValue = this.endPointValue;
        }
        return ceiledPointValue;
    }

    public QuestionDistribution getDistribution() {
        return distribution;
    }

    public long getDistributionResultExpirationMillisec() {
        return getQuestionExpirationMillisec() + QUESTION_RESULT_EXTRA_WAIT_TIME_MILLISEC;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public Game getGame() {
        return game;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        if(imageUrl == null){
            return null;
        }
        int extIndex = imageUrl.lastIndexOf(".");
        if(extIndex >= 0) {
            return imageUrl.substring(0, extIndex) + "@3x" + imageUrl.substring(extIndex);
        }else{
            return imageUrl;
        }
    }

    /**
     * While the question can be answered anytime, waits just the ad time plus 5 seconds; otherwise
     * the time left on the question, the ad time and 4 seconds of feedback.
     */
    public long getNextQuestionMillisec(){
        if(canAnswerAnytime()){
            return (getAdDisplayTimeSecs() * 1000) + AD_EXTRA_TIME_MILLISEC;
        }
        return getQuestionExpirationMillisec() + (getAdDisplayTimeSecs() * 1000) + ANSWER_FEEDBACK_TIME_MILLISEC;
    }


    /**
     * Copies answers into a list so answerValue serves as a position in the collection's iteration
     * order for MC and COUNTDOWN; FREE always takes the first answer. An out-of-range value or
     * another type gives 0, and answers must be non-null, so hydrate or ORMLite loading comes
     * first.
     */
    public long getPointValueOfAnswer(long answerValue, User user) {
        ArrayList<Answer> answers = new ArrayList<>(this.getAnswers());

        if(this.isMultichoice()) {
            if (answerValue >= 0 && answerValue < answers.size()) {
                Answer answer = answers.get((int) answerValue);
                return getPointValueOfAnswer(answer, user);
            }
        }else if(this.isCountdown()) {
            if (answerValue >= 0 && answerValue < answers.size()) {
                Answer answer = answers.get((int) answerValue);
                return getPointValueOfAnswer(answer, user);
            }
        } else if(this.isFreeResponse()) {
            if (answers.size() >= 1) {
                Answer answer = answers.get(0);
                return getPointValueOfAnswer(answer, user);
            }
        }
        return 0;
    }

    public long getPointValueOfAnswer(Answer answer) {
        return getPointValueOfAnswer(answer, null);
    }

    /**
     * MC and FREE take the answer's own points. COUNTDOWN prefers the points stored on the user's
     * UserAnswer and otherwise falls back to the current countdown value; a null user always gets
     * the current value.
     */
    public long getPointValueOfAnswer(Answer answer, User user) {
        if (answer == null) return 0;

        if(this.isMultichoice()) {
            return (long)answer.getPoints();
        } else if(this.isCountdown()) {
            if(user != null) {
                UserAnswer userAnswer = getUserAnswer(user);
                if(userAnswer != null) {
                    return userAnswer.getPoints();
                }
            }
            return getCountdownPointValue();
        } else if(this.isFreeResponse()) {
            return (long)answer.getPoints();
        }

        return 0;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Negative once the question has expired.
     */
    public long getQuestionExpirationMillisec() {
        return getExpirationTime().getTime() - DateTimeNtp.getInstance().getTimeWithNtpOffset().getTime();
    }

    public String getQuestionNumber() {
        return questionNumber;
    }


    public int getQuestionNumberValue() {
        return new Integer(questionNumber).intValue();
    }

    /**
     * A revoked question counts as InvalidIncorrect whatever the user answered.
     */
    public QuestionStatus getQuestionStatus(User user) {
        if (isRevoked()) {
            return QuestionStatus.InvalidIncorrect;
        }
        else {
            return getUserAnswerStatus(user);
        }
    }

    public String getQuestionType() {
        return questionType;
    }

    public Date getRevokedDateTime() {
        return revokedDateTime;
    }

    public Integer getSecsToAnswer() {
        return secsToAnswer;
    }

    public String getStayTunedText() {
        return stayTunedText;
    }

    /**
     * Matches by user id and returns the first hit; a null user or no stored answers gives null.
     */
    public UserAnswer getUserAnswer(User user) {
        UserAnswer userAnswer = null;
        Collection<UserAnswer> userAnswers = this.getUserAnswers();
        if(userAnswers == null){
            return null;
        }
        for(UserAnswer answer : userAnswers) {
            if(answer.getUser() != null &&
                    user != null &&
                    ObjectUtil.equal(answer.getUser().getId(), user.getId())) {
                userAnswer = answer;
                break;
            }
        }
        return userAnswer;
    }

    /**
     * No answer counts as InvalidIncorrect; otherwise the status comes from the UserAnswer.
     */
    public QuestionStatus getUserAnswerStatus(User user) {
        UserAnswer userAnswer = this.getUserAnswer(user);
        if(userAnswer == null) {
            return QuestionStatus.InvalidIncorrect;
        } else {
            return userAnswer.isCorrect();
        }
    }

    public Long getUserAnswerValue(User user) {
        UserAnswer answer = this.getUserAnswer(user);
        return answer != null ? new Long(answer.getAnswerValue()) : null;
    }

    public Collection<UserAnswer> getUserAnswers() {
        return userAnswers;
    }

    /**
     * Points for the user's chosen answer, doubled on double-down so 50 becomes 100; 0 when the
     * user has no answer.
     */
    public long getWageredPoints(User user) {
        UserAnswer userAnswer = this.getUserAnswer(user);
        if(userAnswer == null) {return 0;}
        long answerValue = this.getPointValueOfAnswer(userAnswer.getAnswerValue(), user);
        if(userAnswer.isDoubleDown()) {
            answerValue *= 2;
        }
        return answerValue;
    }

    /**
     * The long multiplier keeps large ad times from overflowing int; true once question time plus
     * ad time has run out.
     */
    public boolean hasQuestionAndAdExpired(){
        long questionAdExpirationMillisec = getQuestionExpirationMillisec() + (getAdDisplayTimeSecs() * 1000L);
        return (questionAdExpirationMillisec <= 0);
    }

    /**
     * Call after Gson parsing: attaches a placeholder Game carrying only gameId when none is set
     * and creates missing collections. The countdown check must come before the loop because the
     * type decides whether an answer's value is its position or its parsed text; start 100 and end
     * 10 make it COUNTDOWN, while an end of 0 keeps the parsed type. rawAnswers must be non-null
     * and rawAnswerPoints at least as long, and a second call appends another set of answers.
     */
    public void hydrate() {
        Game gameForAnswers = new Game();
        gameForAnswers.setId(this.gameId);
        if (this.game == null) {
            this.game = gameForAnswers;
        }
        if (this.answers == null) {
            this.answers = new ArrayList<>();
        }
        if(this.userAnswers == null) {
            this.userAnswers = new ArrayList<>();
        }
        //determine the question type by points
        if(startPointValue != null && startPointValue.intValue() > 0 &&
                endPointValue != null && endPointValue.intValue() > 0){
            setQuestionType("COUNTDOWN");
        }
        for (int a = 0; a < rawAnswers.length; a++) {
            Answer item = new Answer();
            item.setText(rawAnswers[a]);
            if(this.isMultichoice() || this.isCountdown()){
                item.setValue((long) a);
            }else{
                // FREE answers carry their numeric text as the value, so non-numeric text throws
                // NumberFormatException.
                item.setValue(Long.parseLong(rawAnswers[a]));
            }
            item.setPoints(rawAnswerPoints[a] == null ? 0 : rawAnswerPoints[a]);

            item.setGame(this.getGame());
            item.setAnswerIndex(a);
            item.setQuestion(this);
            item.hydrate();
            answers.add(item);
        }
    }

    public boolean isCountdown() {
        return "COUNTDOWN".equals(this.getQuestionType());
    }

    public boolean isFreeResponse() {
        return "FREE".equals(this.getQuestionType());
    }

    public boolean isMultichoice() {
        return "MC".equals(this.getQuestionType());
    }

    public boolean isRevoked() {
        return this.revokedDateTime != null;
    }

    public void setAdDisplayTimeSecs(int adDisplayTimeSecs) {
        this.adDisplayTimeSecs = adDisplayTimeSecs;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setAnswers(Collection<Answer> answers) {
        this.answers = answers;
    }

    public void setCorrectAnswerValue(Long correctAnswer) {
        this.correctAnswerValue = correctAnswer;

    }

    public void setDistribution(QuestionDistribution distribution) {
        this.distribution = distribution;
    }

    public void setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionNumber(String questionNumber) {
        this.questionNumber = questionNumber;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setRevokedDateTime(Date revokedDateTime) {
        this.revokedDateTime = revokedDateTime;
    }

    public void setSecsToAnswer(int secs) {
        this.secsToAnswer = secs;
    }

    public void setStayTunedText(String stayTunedText) {
        this.stayTunedText = stayTunedText;

    }

    /**
     * Removes every stored answer with the same question id before adding, so the question keeps
     * only the new one; creates the collection when missing.
     */
    public void setUserAnswer(UserAnswer answer) {
        this.userAnswers = this.userAnswers != null ? this.userAnswers : new ArrayList<>();
        Iterator<UserAnswer> iter = this.userAnswers.iterator();
        while(iter.hasNext()) {
            UserAnswer item = iter.next();
            if(item.getQuestionId().equals(answer.getQuestionId())) {
                iter.remove();
            }
        }
        this.userAnswers.add(answer);
    }

    public void setUserAnswers(Collection<UserAnswer> userAnswers) {
        this.userAnswers = userAnswers;
    }

    /**
     * The questionType values checked by isMultichoice, isFreeResponse and isCountdown.
     */
    public static final class QuestionTypes {
        public static final String MC = "MC";
        public static final String FREE = "FREE";
        public static final String COUNTDOWN = "COUNTDOWN";
    }
}
