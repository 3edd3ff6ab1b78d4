/*
 * Holds the service base URLs and relative endpoint paths as static strings. Path templates keep
 * literal placeholders from Params, such as {gameId}, for substitution elsewhere. Base.Service and
 * Channels are mutable because AppData overwrites them with the routes stored from the session.
 * getServiceBaseUrl reads the live Base.Service value, while the other getters return fixed
 * strings.
 */
package com.ralvatro.ingame.common.data;

public class Routes {
    /**
     * Used by AppData.setSession when a session carries no channels URL.
     */
    public static final String DEFAULT_CHANNELS_API_URL = "channels/active.json";

    private Routes() {}

    public static String getCloudFront(){
        return "http://cdn.trivia-app.example/";
    }

    public static String getS3BaseUrl(){
        return "http://s3.amazonaws.com/example-bucket/";
    }

    /**
     * Reads the mutable field, so callers see whatever AppData last stored.
     */
    public static String getServiceBaseUrl(){
        return Base.Service;
    }

    /**
     * Service is rewritten at runtime by AppData, while API stays the compiled-in constant.
     */
    public static class Base{
        public static String Service = "https://api.trivia-app.example/";
        public static String S3 = "http://s3.amazonaws.com/example-bucket/";
        public static String CloudFront = "http://cdn.trivia-app.example/";
        public static final String API = "https://api.trivia-app.example/";
    }

    public static class Invitations{
        /**
         * String.format with no arguments just returns the literal, so these paths are plain
         * constants.
         */
        public static String UserSearch = String.format("users/search");
    }

    public static class Facebook{
        public static String Login = String.format("token/facebook");
        public static String Register = String.format("register/facebook");
        public static String Link = String.format("account/facebook");
    }

    /**
     * Templates are filled once at class load with placeholder text. Example: Group is
     * "groups/{groupId}/group.json".
     */
    public static class Groups{
        public static String Group = String.format("groups/%s/group.json", Params.GroupId);
        public static String ForUser = String.format("users/%s/groups.json", Params.UserId);
        public static String CreateNew = String.format("groups");
        public static String Update = String.format("groups/%s", Params.GroupId);
        public static String Users = String.format("groups/%s/users/", Params.GroupId);
        public static String RemoveUsers = String.format("groups/%s/users/remove", Params.GroupId);
        public static String LeaveGroup = String.format("groups/%s/leave", Params.GroupId);
        public static String GameScoreboard = String.format("groups/%s/games/%s/scoreboard", Params.GroupId, Params.GameId);
        public static String SeasonScoreboard = String.format("groups/%s/teams/%s/seasons/%s/scoreboard", Params.GroupId, Params.TeamId, Params.SeasonId);
        public static String InvitationResponse = String.format("groups/%s/invitation", Params.GroupId);
    }

    /**
     * Mutable, but changing a value later does not alter templates already built from it.
     */
    public static class Params {
        public static String GameId = "{gameId}";
        public static String QuestionId = "{questionId}";
        public static String TeamId = "{teamId}";
        public static String SeasonId = "{seasonId}";
        public static String Username = "{username}";
        public static String PrizeId = "{prizeId}";
        public static String UserId = "{userId}";
        public static String GroupId = "{groupId}";
        public static String ShareNetwork = "{shareNetwork}";
    }

    /**
     * Example: "subscribe/{teamId}".
     */
    public static String Subscribe = String.format("subscribe/%s", Params.TeamId);
    public static String Login = String.format("token/local");
    public static String Register = String.format("register/local");
    public static String UserCheck = String.format("username/%s", Params.Username);
    public static String ForgotPassword = String.format("auth/forgot");
    public static String ChangePassword = String.format("users/password");
    public static String UserConfig = String.format("user/config");
    /**
     * Starts as the default channels path and is replaced by the stored or session value when
     * AppData is created or updated.
     */
    public static String Channels = String.format("channels/active.json");

    public static String Question = String.format("games/%s/questions/%s.json", Params.GameId, Params.QuestionId);
    public static String Questions = String.format("games/%s/questions.json", Params.GameId);
    public static String QuestionDistribution = String.format("games/%s/questions/%s/distribution.json", Params.GameId, Params.QuestionId);
    public static String Answer = String.format("games/%s/questions/%s/answer", Params.GameId, Params.QuestionId);
    public static String PrizeSeason = String.format("teams/%s/season/%s/leaderboard.json", Params.TeamId, Params.SeasonId);
    public static String PrizeGame = String.format("games/%s/leaderboard.json", Params.GameId);
    public static String PrizeDetails = String.format("games/%s/prizedetails.html", Params.GameId);
    public static String RegisterNotification = String.format("register-push/android");
    public static String PrizeInstantWin = String.format("games/%s/instantwin/%s.json", Params.GameId, Params.PrizeId);
    public static String UserPrizes = String.format("prizes");
    public static String UserGameScore = String.format("users/%s/games/%s/score.json", Params.UserId, Params.GameId);
    /**
     * Example: "users/{userId}/teams/{teamId}/seasons/{seasonId}/score.json".
     */
    public static String UserSeasonScore = String.format("users/%s/teams/%s/seasons/%s/score.json", Params.UserId, Params.TeamId, Params.SeasonId);
    public static String GolfChannelProfile = String.format("users/me/gc");
    public static String UserRewards = String.format("users/%s/rewards.json", Params.UserId);
    public static String SharedLink = String.format("/rewards/share/%s", Params.ShareNetwork);
    public static String RedeemCoinsForDoubleDowns = String.format("/games/%s/rewards/doubledowns", Params.GameId);
    public static String RedeemCoinsForInstantWins = String.format("/games/%s/rewards/instantwins", Params.GameId);
}
