/*
 * One row of a question's answer spread: an answer label and its count num, linked to its
 * QuestionDistribution. foreignAutoCreate lets ORMLite insert the parent distribution when this
 * row is saved with a parent that has no id yet. DISTRIBUTION_ID is the column of that foreign
 * field, for queries by distribution.
 */
package com.ralvatro.ingame.common.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "QuestionDistributionValue")
public class QuestionDistributionValue {
    @DatabaseField
    private String answer;

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private UUID id;

    @DatabaseField
    private long num;

    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private QuestionDistribution questionDistribution;

    public static String DISTRIBUTION_ID = "questionDistribution_id";

    public QuestionDistributionValue() {
    }

    public String getAnswer() {
        return answer;
    }

    public long getNum() {
        return num;
    }

    public QuestionDistribution getQuestionDistribution() {
        return questionDistribution;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setNum(long num) {
        this.num = num;
    }

    public void setQuestionDistribution(QuestionDistribution questionDistribution) {
        this.questionDistribution = questionDistribution;
    }
}
