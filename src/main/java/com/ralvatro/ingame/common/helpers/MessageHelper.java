package com.ralvatro.ingame.common.helpers;

import android.content.Context;

import com.ralvatro.ingame.R;
import com.ralvatro.ingame.core.NumberUtil;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Builds the user-facing sentences about points, chances and instant-win prizes.
 */
public class MessageHelper {

    /**
     * The prize name is argument 1 and the winner's username argument 2.
     */
    public static String instantWinCongratulationsMessage(String prizeName, String winnerUsername, Context context) {
        return context.getString(R.string.instant_win_congratulations_message, prizeName, winnerUsername);
    }

    /**
     * The prize name is argument 1 and the chances, such as "3 chances", argument 2.
     */
    public static String instantWinPrizeDetailsMessage(String prizeName, int chances, Context context) {
        return context.getString(R.string.instant_win_prize_details_message, prizeName, chancesText(chances));
    }

    /**
     * The prize name is argument 1 and the chances, such as "1 chance", argument 2.
     */
    public static String instantWinPrizeInfoMessage(String prizeName, long chances, Context context) {
        return context.getString(R.string.instant_win_prize_info_message, prizeName, chancesText(chances));
    }

    /**
     * The prize name is argument 1.
     */
    public static String instantWinPrizeWonMessage(String prizeName, Context context) {
        return context.getString(R.string.instant_win_prize_won_message, prizeName);
    }

    /**
     * English plural of the noun after the formatted count: ("point", 12345, "12,345") gives
     * "12,345 points" and ("chance", 1, "1") gives "1 chance".
     */
    public static String plurize(String noun, int count, String formattedCount) {
        return formattedCount + " " + noun + (count == 1 ? "" : "s");
    }

    /**
     * Counts are grouped with Locale.US like the point labels, for example "2,500 chances".
     */
    private static String chancesText(long chances) {
        return plurize("chance", NumberUtil.longToInt(chances), NumberFormat.getNumberInstance(Locale.US).format(chances));
    }
}
