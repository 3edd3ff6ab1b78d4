/*
 * Holds a channel's display settings, external-app link details, prize text and opt-in dialog
 * text, filled by Gson from JSON or copied to and from an Android Bundle. fromBundle and toBundle
 * use the same key constants, so a channel survives a round trip through a Bundle, and the two
 * image-URL builders combine the base address from Routes with the channel id and a screen-density
 * suffix.
 */
package com.ralvatro.ingame.common.models;

import android.os.Bundle;

import com.ralvatro.ingame.common.data.Routes;
import com.google.gson.annotations.SerializedName;

public class Channel {

    /**
     * Bundle keys; each matches its field name, though the id field is read from JSON as "id"
     * rather than "channelId".
     */
    public static final String SERIALIZABLE_PROPERTY_CHANNEL_ID = "channelId";
    public static final String SERIZLIZABLE_PROPERTY_NAME = "name";
    public static final String SERIALIZABLE_PROPERTY_COLOR = "color";
    public static final String SERIALIZABLE_PROPERTY_THEME = "theme";

    // external
    public static final String SERIALIZABLE_PROPERTY_EXTERNAL_URI = "externalUri";
    public static final String SERIALIZABLE_PROPERTY_EXTERNAL_DESCRIPTION = "externalDescription";
    public static final String SERIALIZABLE_PROPERTY_EXTERNAL_BUTTON_TEXT = "externalButtonText";
    public static final String SERIALIZABLE_PROPERTY_EXTERNAL_BUTTON_COLOR = "externalButtonColor";
    public static final String SERIALIZABLE_PROPERTY_EXTERNAL_ANDROID_PACKAGE_ID = "externalAndroidPackageId";

    // prize redemption
    public static final String SERIALIZABLE_PROPERTY_PRIZE_REDEMPTION_TEXT = "prizeRedemptionText";

    // opt-in messages
    public static final String SERIALIZABLE_PROPERTY_OPT_IN_TITLE = "optInTitle";
    public static final String SERIALIZABLE_PROPERTY_OPT_IN_MESSAGE = "optInMessage";
    public static final String SERIALIZABLE_PROPERTY_OPT_IN_NO_TEXT = "optInNoText";
    public static final String SERIALIZABLE_PROPERTY_OPT_IN_YES_TEXT = "optInYesText";

    /**
     * Gson fills this field from the JSON key "id"; the other fields map by their own names.
     */
    @SerializedName("id")
    private String channelId;
    private String name;
    private String color;
    /**
     * Default theme for channels built with the constructor that never receive a theme value.
     */
    private String theme = "fanbeat";
    private String externalUri;
    private String externalDescription;
    private String externalButtonText;
    private String externalButtonColor;
    private String externalAndroidPackageId;
    private String prizeRedemptionText;
    private String optInTitle;
    private String optInMessage;
    private String optInNoText;
    private String optInYesText;

    /**
     * Each value is read by key; Bundle.getString yields null for a missing key, so a missing
     * theme replaces the default with null instead of keeping it.
     */
    static public Channel fromBundle(Bundle bundle) {
        Channel channel = new Channel();
        // Rebuilding a channel from its own toBundle output gives back all fourteen fields.
        channel.channelId = bundle.getString(SERIALIZABLE_PROPERTY_CHANNEL_ID);
        channel.name = bundle.getString(SERIZLIZABLE_PROPERTY_NAME);
        channel.color = bundle.getString(SERIALIZABLE_PROPERTY_COLOR);
        channel.theme = bundle.getString(SERIALIZABLE_PROPERTY_THEME);
        channel.externalUri = bundle.getString(SERIALIZABLE_PROPERTY_EXTERNAL_URI);
        channel.externalDescription = bundle.getString(SERIALIZABLE_PROPERTY_EXTERNAL_DESCRIPTION);
        channel.externalButtonText = bundle.getString(SERIALIZABLE_PROPERTY_EXTERNAL_BUTTON_TEXT);
        channel.externalButtonColor = bundle.getString(SERIALIZABLE_PROPERTY_EXTERNAL_BUTTON_COLOR);
        channel.externalAndroidPackageId =
                bundle.getString(SERIALIZABLE_PROPERTY_EXTERNAL_ANDROID_PACKAGE_ID);
        channel.prizeRedemptionText = bundle.getString(SERIALIZABLE_PROPERTY_PRIZE_REDEMPTION_TEXT);
        channel.optInTitle = bundle.getString(SERIALIZABLE_PROPERTY_OPT_IN_TITLE);
        channel.optInMessage = bundle.getString(SERIALIZABLE_PROPERTY_OPT_IN_MESSAGE);
        channel.optInNoText = bundle.getString(SERIALIZABLE_PROPERTY_OPT_IN_NO_TEXT);
        channel.optInYesText = bundle.getString(SERIALIZABLE_PROPERTY_OPT_IN_YES_TEXT);
        return channel;
    }

    public String getChannelBannerImageUrl(int density) {
        String densityDescription = (density == 1) ? "" : String.format("@%dx", density);

        // The base string from Routes is inserted as is, with no separator added, before
        // "channels/".
        return String.format("%schannels/%s/assets/banner%s.png",
                Routes.Base.CloudFront,
                channelId,
                densityDescription);
    }

    /**
     * Returns the value Gson read from "id" or the Bundle read from "channelId".
     */
    public String getChannelId() {
        return channelId;
    }

    public String getChannelRowImageUrl(int density) {
        String densityDescription = (density == 1) ? "" : String.format("@%dx", density);

        return String.format("%schannels/%s/assets/row%s.png",
                Routes.Base.CloudFront,
                channelId,
                densityDescription);
    }

    public String getColor() {
        return color;
    }

    public String getExternalAndroidPackageId() {
        return externalAndroidPackageId;
    }

    public String getExternalButtonColor() {
        return externalButtonColor;
    }

    public String getExternalButtonText() {
        return externalButtonText;
    }

    public String getExternalDescription() {
        return externalDescription;
    }

    public String getExternalUri() {
        return externalUri;
    }

    public String getName() {
        return name;
    }

    public String getOptInMessage() {
        return optInMessage;
    }

    public String getOptInNoText() {
        return optInNoText;
    }

    public String getOptInTitle() {
        return optInTitle;
    }

    public String getOptInYesText() {
        return optInYesText;
    }

    public String getPrizeRedemptionText() {
        return prizeRedemptionText;
    }

    public String getTheme() {
        return theme;
    }

    public boolean isExternalChannel() {
        // A channel counts as external only when an Android package id is present and not empty; a
        // URI or button text alone does not make it external.
        return externalAndroidPackageId != null && !externalAndroidPackageId.isEmpty();
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setExternalAndroidPackageId(String externalAndroidPackageId) {
        // This value alone decides isExternalChannel.
        this.externalAndroidPackageId = externalAndroidPackageId;
    }

    public void setExternalButtonColor(String externalButtonColor) {
        this.externalButtonColor = externalButtonColor;
    }

    public void setExternalButtonText(String externalButtonText) {
        this.externalButtonText = externalButtonText;
    }

    public void setExternalDescription(String externalDescription) {
        this.externalDescription = externalDescription;
    }

    public void setExternalUri(String externalUri) {
        this.externalUri = externalUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptInMessage(String optInMessage) {
        this.optInMessage = optInMessage;
    }

    public void setOptInNoText(String optInNoText) {
        this.optInNoText = optInNoText;
    }

    public void setOptInTitle(String optInTitle) {
        this.optInTitle = optInTitle;
    }

    public void setOptInYesText(String optInYesText) {
        this.optInYesText = optInYesText;
    }

    public void setPrizeRedemptionText(String prizeRedemptionText) {
        this.prizeRedemptionText = prizeRedemptionText;
    }

    public void setTheme(String theme) {
        // A null passed here is kept, so getTheme then returns null rather than the default.
        this.theme = theme;
    }

    /**
     * Writes every field, null ones included, under the keys fromBundle reads back.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(SERIALIZABLE_PROPERTY_CHANNEL_ID, channelId);
        bundle.putString(SERIZLIZABLE_PROPERTY_NAME, name);
        bundle.putString(SERIALIZABLE_PROPERTY_COLOR, color);
        bundle.putString(SERIALIZABLE_PROPERTY_THEME, theme);
        bundle.putString(SERIALIZABLE_PROPERTY_EXTERNAL_URI, externalUri);
        bundle.putString(SERIALIZABLE_PROPERTY_EXTERNAL_DESCRIPTION, externalDescription);
        bundle.putString(SERIALIZABLE_PROPERTY_EXTERNAL_BUTTON_TEXT, externalButtonText);
        bundle.putString(SERIALIZABLE_PROPERTY_EXTERNAL_BUTTON_COLOR, externalButtonColor);
        bundle.putString(SERIALIZABLE_PROPERTY_EXTERNAL_ANDROID_PACKAGE_ID,
                externalAndroidPackageId);
        bundle.putString(SERIALIZABLE_PROPERTY_PRIZE_REDEMPTION_TEXT, prizeRedemptionText);
        bundle.putString(SERIALIZABLE_PROPERTY_OPT_IN_TITLE, optInTitle);
        bundle.putString(SERIALIZABLE_PROPERTY_OPT_IN_MESSAGE, optInMessage);
        bundle.putString(SERIALIZABLE_PROPERTY_OPT_IN_NO_TEXT, optInNoText);
        bundle.putString(SERIALIZABLE_PROPERTY_OPT_IN_YES_TEXT, optInYesText);
        return bundle;
    }
}
