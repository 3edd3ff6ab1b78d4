/*
 * Holds one game both as an ORMLite row in the Game table and as a server object read by Gson, and
 * works out play state and purchase limits from it. The stored columns carry team, sponsor,
 * schedule and purchase settings. Prizes, scores, rewards and the raw channel list come only from
 * JSON and are never stored, so they are null on a row read back until something sets them. Chance
 * and double-down totals add the game score to the purchases recorded in the attached rewards
 * under this game's id. getGameState also reads the app-wide AppData singleton and an
 * NTP-corrected clock, and the hex color strings are parsed on first use and then cached.
 */
package com.ralvatro.ingame.common.models;

import android.graphics.Color;

import com.ralvatro.ingame.common.data.AppData;
import com.ralvatro.ingame.common.data.Routes;
import com.ralvatro.ingame.common.helpers.ColorHelper;
import com.ralvatro.ingame.common.helpers.time.DateTimeNtp;
import com.ralvatro.ingame.core.NumberUtil;
import com.ralvatro.ingame.core.StringUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Game")
public class Game
{
    public static String GAME_ID = "id";
    public static String ACTIVE_GAME = "activeGame";
    public static String LEAGUE_NAME = "leagueName";
    public static String CHANNELS = "channels";
    public static String THEME = "theme";

	public enum GameState
	{
		Pregame, Active, Complete
	}
	
	/**
	 * Primary key of the row. getId also serves as the key for completion in AppData and for the
	 * per-game purchase counts in userRewards.
	 */
	@DatabaseField(id = true)
	private String id;

	/**
	 * Gson fills this from the key noneChannels, but syncChannels overwrites it with the joined
	 * JSON channel list. It is the only form of the channels that is stored, and isPartOfChannel
	 * reads only this field.
	 */
	@SerializedName("noneChannels")
	@DatabaseField
	public String channels;
	
	/**
	 * Not stored; syncChannels is its only reader.
	 */
	@SerializedName("channels")
	private Collection<String> channelsCollection;

	@SerializedName("season")
	@DatabaseField
	private String seasonId;
	
	@SerializedName("sponsorid")
	@DatabaseField
	private String sponsorId;

	@DatabaseField
	private String leagueName;
	
	/**
	 * shouldShowAsHighlighted compares this with 1, so any other value, 2 included, means not
	 * highlighted.
	 */
	@DatabaseField
	public int showHighlighted;
	
	/**
	 * Gson creates instances through the public no-arg constructor, so this default stays when the
	 * JSON leaves out the key.
	 */
	@DatabaseField
	private String theme = "fanbeat";
	
	@SerializedName("teamDisplayNameShort")
	@DatabaseField	
	private String teamNameShort;

	@SerializedName("teamDisplayNameLong")
	@DatabaseField	
	private String teamNameLong;
	
	@SerializedName("teamid")
	@DatabaseField	
	private String teamId;
	
	@DatabaseField	
	private String teamCity;

	@SerializedName("opponentDisplayNameShort")
	@DatabaseField	
	private String opponentNameShort;

	@SerializedName("opponentDisplayNameLong")
	@DatabaseField	
	private String opponentNameLong;

	@DatabaseField	
	private String gamePrizeboardTitle;
	
	@DatabaseField
	private Date gameDateTime;

	@DatabaseField
	private Date gameActiveTime;
	
	@DatabaseField	
	private String sponsorName;
	
	/**
	 * Default hex color, kept when the JSON leaves out the key. getParsedSponsorColor parses this
	 * string, so any replacement must be in a format Color.parseColor accepts.
	 */
	@DatabaseField	
	private String sponsorColor = "#C10008";
	
	@DatabaseField
	private String sponsorMessage;
	
	/**
	 * Only isCompleted reads this flag; getGameState decides Complete from AppData instead.
	 */
	@SerializedName("none7")
	@DatabaseField
	private boolean completed;
	
	/**
	 * The coin prices and per-game purchase caps below are checked against the coin balance and
	 * purchase counts in userRewards.
	 */
	@DatabaseField
	private int coinsToBuyInstantWins;
	
	@DatabaseField
	private int maxInstantWinPurchases;
	
	@DatabaseField
	private int coinsToBuyDoubleDowns;
	
	@DatabaseField
	private int maxDoubleDownPurchases;
	
	@SerializedName("none8")
	@DatabaseField
	private boolean isFutureGame;
	
	@SerializedName("shareMessage")
	@DatabaseField
	private String shareMessage;

	@SerializedName("shareUrl")
	@DatabaseField
	private String shareUrl;

	@DatabaseField
	private boolean supportRewards;
	
    @DatabaseField
    private String moreQuestionsText;
    
    /**
     * Filled from the headerColor key; getParsedTeamColor parses it.
     */
    @SerializedName("headerColor")
    @DatabaseField
	private String primaryColor;
    
    /**
     * Lazy caches for the parsed colors, where 0 means not yet parsed. They are not stored, so
     * every instance loaded from the database parses again on first use.
     */
    private int parsedTeamColor;
    private int parsedSponsorColor;
	
	/**
	 * ORMLite fills this from the Question rows that point back to this game. The question lookups
	 * below iterate it without a null check, so it must be set before they are called.
	 */
	@SerializedName("none")
    @ForeignCollectionField
    private Collection<Question> questions;
	
	/**
	 * This and the fields below have no DatabaseField, so on a Game read from the database they
	 * stay null until set.
	 */
	@SerializedName("none1")
	private Collection<Prize> seasonPrizes;
	
	@SerializedName("none2")
	private Collection<Prize> gamePrizes;
	
	@SerializedName("none3")
	private UserScore seasonScore;
	
	@SerializedName("none4")
	private UserScore gameScore;
	
	@SerializedName("none5")
	private UserRewards userRewards;
	
	public Game()
	{
		
	}
	
	public boolean canCurrentUserBuyDoubleDowns()
	{
		// True only when rewards are present, the balance covers one purchase and fewer than the
		// cap have been bought for this game. Example: 50 coins, price 20, 2 bought with a cap of
		// 3 gives true; with 3 bought it gives false.
		return (userRewards != null && userRewards.getCoins() >= coinsToBuyDoubleDowns) && (userRewards.getGameDoubleDownsPurchased(getId()) < maxDoubleDownPurchases);
	}
	
	public boolean canCurrentUserBuyInstantWins()
	{
		// Same rule as for double downs, using the instant-win price, the instant-win cap and the
		// chances bought for this game.
		return (userRewards != null && userRewards.getCoins() >= coinsToBuyInstantWins) && (userRewards.getGameChancesPurchased(getId()) < maxInstantWinPurchases);
	}
	
	public int getCoinsToBuyDoubleDowns()
	{
		return coinsToBuyDoubleDowns;
	}
	
	public int getCoinsToBuyInstantWins()
	{
		return coinsToBuyInstantWins;
	}
	
	public Date getGameActiveTime()
	{
		return gameActiveTime;
	}
	
	public int getGameChances()
	{
		// The base is the score's chance count, or 0 with no score, and purchases are added on
		// top: 3 scored plus 2 bought gives 5.
		int chances = 0;
		if(getGameScore() != null)
			chances = NumberUtil.longToInt(getGameScore().getChances());
		
		// Add the instant wins the user bought to the chance total.
		if(userRewards != null)
		{
			chances += userRewards.getGameChancesPurchased(getId());
		}
			
		return chances;
	}
	
	public Date getGameDateTime()
	{
		return gameDateTime;
	}
	
	public int getGameDoubleDowns()
	{
		// With no score the default count is the base. A score's count replaces the default rather
		// than adding to it, and purchases are then added.
		int doubleDowns = UserScore.DEFAULT_DOUBLE_DOWN_COUNT;
		if(getGameScore() != null)
			doubleDowns = NumberUtil.longToInt(getGameScore().getDoubleDownCount());
				
		// Add the double downs the user bought to the double down total.
		if(userRewards != null)
		{
			doubleDowns += userRewards.getGameDoubleDownsPurchased(getId());
		}				
			
		return doubleDowns;
	}
	
	public int getGamePoints()
	{
		int points = 0;
		if(getGameScore() != null)
			points = NumberUtil.longToInt(getGameScore().getPoints());
		
		return points;
	}
	
	public String getGamePrizeboardTitle()
	{
		return gamePrizeboardTitle;
	}
	
	public Collection<Prize> getGamePrizes()
	{
		return gamePrizes;
	}
	
	public UserScore getGameScore()
	{
		return gameScore;
	}
	
	public GameState getGameState() 
	{
		GameState gameState = GameState.Active;

		AppData appData = AppData.getInstance();
		
		// Completion comes from AppData for this id, not from the completed field.
		if(appData.isGameCompleted(getId()))
		{
			gameState = GameState.Complete;
			return gameState;
		}
		
		// With no questions loaded, the game counts as not started.
		if(getQuestions() == null)
		{
			gameState = GameState.Pregame;
			return gameState;
		}
		
		// A question that cannot be answered anytime makes the game Active at once, and so does an
		// anytime question this user has already answered. Only an empty set, or anytime questions
		// all left unanswered, falls through to the time check.
		for(Question question: getQuestions())
		{
			if(question.canAnswerAnytime())
			{
				if(question.getUserAnswer(appData.getUser()) != null)
				{
					gameState = GameState.Active;
					return gameState;
				}
			}
			else
			{
				gameState = GameState.Active;
				return gameState;
			}
		}
		
		// If nothing above decided the state and there is no active time, the game stays Pregame.
		if(this.getGameActiveTime() == null)
		{
			gameState = GameState.Pregame;
			return gameState;
		}
		
		// The comparison uses the NTP-corrected time, not the device clock. Example: an active
		// time of 19:00 with now at 18:30 gives Pregame; from 19:00 on, after() is false and the
		// game is Active.
		Date now = DateTimeNtp.getInstance().getTimeWithNtpOffset();
		if(this.getGameActiveTime().after(now))
		{
		    gameState = GameState.Active;
		    gameState = GameState.Pregame;
		}
		else
	    {
	    	gameState = GameState.Active;
	    }

		return gameState;
	}
	
	public String getId()
	{
		return id;
	}
	
	public boolean getIsFutureGame()
	{
		return isFutureGame;
	}
	
    public Question getLatestQuestion()
    {
        // Keeps the question with the highest number, and the strict > keeps the first of any
        // equal numbers. An empty collection gives null, and questions must be non-null.
        Question latest_question = null;
        for (Question question : getQuestions())
        {
            if (latest_question == null || question.getQuestionNumberValue() > latest_question.getQuestionNumberValue())
            {
                latest_question = question;
            }
        }

        return latest_question;
    }
	
	public String getLeagueName()
	{
		return leagueName;
	}
	
	public int getMaxDoubleDownPurchases()
	{
		return maxDoubleDownPurchases;
	}
	
	public int getMaxInstantWinPurchases()
	{
		return maxInstantWinPurchases;
	}
	
	
	public String getMoreQuestionsText()
    {
        return moreQuestionsText;
    }

    public String getOpponentNameLong()
	{
		return opponentNameLong;
	}
	
	public String getOpponentNameShort()
	{
		return opponentNameShort;
	}
	
	public int getParsedSponsorColor()
	{
		// 0 doubles as the not-parsed marker, so a color that parses to 0 is parsed again on every
		// call. parseColor throws IllegalArgumentException for text it cannot read.
		if(parsedSponsorColor == 0)
			parsedSponsorColor = Color.parseColor(getSponsorColor());
			
		return parsedSponsorColor;
	}
	
	public int getParsedTeamColor()
	{
		// Same lazy caching for the team color, parsed from primaryColor.
		if(parsedTeamColor == 0)
		     parsedTeamColor = Color.parseColor(getPrimaryColor());
		
		return parsedTeamColor;
	}
	
	public String getPrimaryColor()
    {
        return primaryColor;
    }

    public Question getQuestion(String id)
    {
    	// Linear scan that returns the first question whose id equals the argument, or null. Every
    	// question's id must be non-null.
    	for(Question question: getQuestions())
    	{
    		if(question.getId().equals(id))
    			return question;
    	}
    	
    	return null;
    }
    
    public Question getQuestionByNumber(int questionNumber)
    {
    	// Returns the first question with this number, or null.
    	for(Question question: getQuestions())
    	{
    		if(question.getQuestionNumberValue() == questionNumber)
    			return question;
    	}
    	
    	return null;
    }
    
    public Collection<Question> getQuestions()
    {
        return questions;
    }

    public String getSeasonId()
	{
		return seasonId;
	}
	
	public int getSeasonPoints()
	{
		int points = 0;
		if(getSeasonScore() != null)
			points = NumberUtil.longToInt(getSeasonScore().getPoints());
		
		return points;
	}
	
	public Collection<Prize> getSeasonPrizes()
	{
		return seasonPrizes;
	}
	
	public UserScore getSeasonScore()
	{
		return seasonScore;
	}
	
    public String getShareMessage()
    {
        return shareMessage;
    }
    
    public String getShareUrl()
    {
        return shareUrl;
    }
    
	public List<Prize> getSortedGamePrizes()
	{		
		// Gives an empty list instead of null, and sorts a copy so gamePrizes keeps its own order.
		if(gamePrizes == null)
			return new ArrayList<Prize>();
		
		ArrayList<Prize> sortedPrizes = new ArrayList<Prize>(gamePrizes);
		Collections.sort(sortedPrizes, new Comparator<Prize>(){
		     public int compare(Prize prize1, Prize prize2)
		     {
		    	 // Instant-win prizes go before game prizes. Any other pair, including two of the
		    	 // same kind, is ordered by ascending sortOrder and then ascending count. Example:
		    	 // an instant prize with sortOrder 5 comes before a game prize with sortOrder 1.
		    	 if( prize1.isInstantWinPrize() && prize2.isGamePrize())
		 			return -1;
		 		
		 		if(prize1.isGamePrize() && prize2.isInstantWinPrize())
		 			return 1;
		    	 
		         if(prize1.sortOrder > prize2.sortOrder)
		         {
		             return 1;
		         }  
		         if(prize1.sortOrder < prize2.sortOrder)
		         {
		             return -1;
		         }
		         if(prize1.getCount() > prize2.getCount())
		         {
		             return 1;
		         }  
		         if(prize1.getCount() < prize2.getCount())
		         {
		             return -1;
		         }
		         return 0;
		    }
		});
				
		return sortedPrizes;
	}
	
	public List<Prize> getSortedSeasonPrizes()
	{
		if(seasonPrizes == null)
			return new ArrayList<Prize>();
		
		ArrayList<Prize> sortedPrizes = new ArrayList<Prize>(seasonPrizes);
		
		Collections.sort(sortedPrizes, new Comparator<Prize>(){
		     public int compare(Prize prize1, Prize prize2)
		     {
		         // Sorts by score needed, highest first: 250, 1000, 500 become 1000, 500, 250.
		         // Collections.sort is stable, so equal scores keep their input order.
		         if(prize1.getScoreNeeded() > prize2.getScoreNeeded())
		         {
		             return -1;
		         }  
		         if(prize1.getScoreNeeded() < prize2.getScoreNeeded())
		         {
		             return 1;
		         }
		         return 0;
		    }
		});
		
		return sortedPrizes;		
	}
	
	public String getSponsorColor()
	{
		return sponsorColor;
	}
	
	public String getSponsorId()
	{
		return sponsorId;
	}
	
	public String getSponsorLogoUrl(int scale)
	{
		String scaleStr = scale == 1 ? "" : String.format("@%dx", scale);
		String logoUrl = String.format("%ssponsors/%s/assets/logo%s.png", Routes.Base.CloudFront, getSponsorId(), scaleStr);		
		return logoUrl;
	}
	
	public String getSponsorMessage()
	{
		return sponsorMessage;
	}
	
	public String getSponsorName()
	{
		return sponsorName;
	}
	
	public boolean getSupportRewards()
	{
		return supportRewards;
	}
	
	public String getTeamCity()
	{
		return teamCity;
	}
	
	public int getTeamColorWithBrightnessPct(int pct)
	{
		// Uses the cached parsed team color, so primaryColor must be parseable.
		return ColorHelper.getColorWithBrightness(getParsedTeamColor(), pct);
	}
	
	public String getTeamId()
	{
		return teamId;
	}
	
	public String getTeamLogoUrl(int scale)
	{
		String scaleStr = scale == 1 ? "" : String.format("@%dx", scale);
		// Same pattern as the sponsor logo, under teams/ with the team id.
		String logoUrl = String.format("%steams/%s/assets/logo%s.png", Routes.Base.CloudFront, getTeamId(), scaleStr);		
		return logoUrl;
	}
	
	public String getTeamNameLong()
	{
		return teamNameLong;
	}
	
	public String getTeamNameShort()
	{
		return teamNameShort;
	}
	
	public String getTheme()
	{
		return theme;
	}
	
	public UserRewards getUserRewards()
	{
		return userRewards;
	}
	
	public boolean hasInstantWinPrize()
	{
		if(gamePrizes == null)
			return false;
		
		// Scans a copied array for any instant-win prize; null or empty prizes give false.
		Prize[] prizes = gamePrizes.toArray(new Prize[gamePrizes.size()]);									

		for(Prize prize: prizes)
		{
			if(prize.isInstantWinPrize())
				return true;
		}
		
		return false;
	}
	
	public boolean hasUserAnsweredQuestion(User user)
	{
		// The result depends only on whether any question holds a non-empty user-answer
		// collection.
		for(Question question: getQuestions())
		{
			if(question.getUserAnswers() != null && question.getUserAnswers().size() > 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isCompleted()
	{
		return completed;
	}
	
	public boolean isPartOfChannel(String channel)
	{
		// Splits the stored string on commas and needs an exact match: with channels "a,b", "b"
		// matches but " b" does not. Null channels give false.
		if(channels != null)
		{
			List<String> channelsArray = Arrays.asList(channels.split(","));
			if (channelsArray.contains(channel))
			{
				return true;
			}
		}
		return false;
	}
		
	public void setCoinsToBuyDoubleDowns(int coinsToBuyDoubleDowns)
	{
		this.coinsToBuyDoubleDowns = coinsToBuyDoubleDowns;
	}
	
	public void setCoinsToBuyInstantWins(int coinsToBuyInstantWins)
	{
		this.coinsToBuyInstantWins = coinsToBuyInstantWins;
	}
	
	public void setCompleted(boolean completed)
	{
		this.completed = completed;
	}
	
	public void setGameActiveTime(Date gameActiveTime)
    {
        this.gameActiveTime = gameActiveTime;
    }
    
    public void setGameDateTime(Date gameDateTime)
	{
		this.gameDateTime = gameDateTime;
	}

	public void setGamePrizeboardTitle(String title)
	{
		gamePrizeboardTitle = title;
	}
	
	public void setGamePrizes(Collection<Prize> prizes)
	{
		this.gamePrizes = prizes;
	}
	
	public void setGameScore(UserScore score)
	{
		gameScore = score;
	}
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public void setIsFutureGame(boolean isFutureGame)
    {
    	this.isFutureGame = isFutureGame;
    }
    
    public void setLeagueName(String leagueName)
	{
		this.leagueName = leagueName;
	}
	
	public void setMaxDoubleDownPurchases(int numPurchases)
	{
		this.maxDoubleDownPurchases = numPurchases;
	}
	
	public void setMaxInstantWinPurchases(int numPurchases)
	{
		this.maxInstantWinPurchases = numPurchases;
	}
	
    public void setMoreQuestionsText(String moreQuestionsText)
    {
        this.moreQuestionsText = moreQuestionsText;
    }

    public void setOpponentNameLong(String opponentNameLong)
	{
		this.opponentNameLong = opponentNameLong;
	}
	
	public void setOpponentNameShort(String opponentNameShort)
	{
		this.opponentNameShort = opponentNameShort;
	}
	
    public void setPrimaryColor(String primaryColor)
    {
        this.primaryColor = primaryColor;
    }
    
    public void setQuestions(Collection<Question> questions)
    {
    	this.questions = questions;
    }
    
    public void setSeasonId(String id)
	{
		this.seasonId = id;
	}
	
	public void setSeasonPrizes(Collection<Prize> prizes)
	{
		this.seasonPrizes = prizes;
	}
	
	public void setSeasonScore(UserScore score)
	{
		seasonScore = score;
	}
	
    public void setShareMessage(String shareMessage)
    {
        this.shareMessage = shareMessage;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }
    

    public void setSponsorColor(String color)
	{
		this.sponsorColor = color;
	}
	
	public void setSponsorId(String id)
	{
		this.sponsorId = id;
	}
	
	public void setSponsorMessage(String message)
	{
		this.sponsorMessage = message;
	}
	
	public void setSponsorName(String name)
	{
		this.sponsorName = name;
	}
	
	public void setSupportRewards(boolean supportRewards)
	{
		this.supportRewards = supportRewards;
	}
	
	public void setTeamCity(String city)
	{
		this.teamCity = city;
	}
	
	public void setTeamId(String id)
	{
		this.teamId = id;
	}
	
	public void setTeamNameLong(String name)
	{
		this.teamNameLong = name;
	}
	
	public void setTeamNameShort(String name)
	{
		this.teamNameShort = name;
	}
	
	public void setTheme(String theme)
	{
		this.theme = theme;
	}
	
	public void setUserRewards(UserRewards userRewards)
	{
		this.userRewards = userRewards;
	}
	
	public boolean shouldShowAsHighlighted()
    {
        return showHighlighted == 1;
    }

	public void syncChannels()
	{
		// Call this after Gson deserialization to copy the JSON channel list into the stored
		// string. When the JSON gave no list, the current value is left as it is.
		if(channelsCollection != null)
		{
		    channels = StringUtil.join(",", channelsCollection);
		}
	}

}
