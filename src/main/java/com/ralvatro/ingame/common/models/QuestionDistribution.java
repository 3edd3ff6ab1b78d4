/*
 * Holds how players' answers to one question were spread, stored in the QuestionDistribution table
 * with a foreign link to its question. Gson fills rawDistribution from the JSON "distribution"
 * array, and hydrate copies those entries into the persisted distribution collection. mostPopular
 * is kept as a plain number beside them.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.UUID;

@DatabaseTable(tableName = "QuestionDistribution")
public class QuestionDistribution implements Serializable {

    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private UUID id;

    /**
     * Mapped to the key "none", so JSON leaves it empty; ORMLite fills it on load.
     */
    @ForeignCollectionField
    @SerializedName(value = "none")
    private Collection<QuestionDistributionValue> distribution;

    @DatabaseField
    private long mostPopular;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Question question;

    @SerializedName(value = "distribution")
    private QuestionDistributionValue[] rawDistribution;

    public static String ID = "id";

    public QuestionDistribution() {
    }

    public Collection<QuestionDistributionValue> getDistribution() {
        return distribution;
    }

    public UUID getId() {
        return id;
    }

    public long getMostPopular() {
        return mostPopular;
    }

    public Question getQuestion() {
        return question;
    }

    /**
     * Needs distribution already set to a collection that accepts additions and rawDistribution
     * non-null; entries are added in array order, and a repeat call adds them again.
     */
    public void hydrate() {
        for (int i = 0; i < rawDistribution.length; i++) {
            distribution.add(rawDistribution[i]);
        }
    }

    public void setDistribution(Collection<QuestionDistributionValue> distribution) {
        this.distribution = distribution;
    }

    public void setMostPopular(long mostPopular) {
        this.mostPopular = mostPopular;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }
}
