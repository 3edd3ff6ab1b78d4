/*
 * Gson holder for game and instant-win prize lists. getPrizes sets each prize's type to game or
 * instant and merges them into one new list, game prizes first.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoard
{
	@SerializedName("prizeboard")
	private List<Prize> gamePrizes;
	
	@SerializedName("instantwin")
	private List<Prize> instantWinPrizes;
	
	public LeaderBoard()
	{		
	}
	
	public List<Prize> getGamePrizes()
	{
		return gamePrizes;
	}
	
	public List<Prize> getInstantWinPrizes()
	{
		return instantWinPrizes;
	}
	
	public List<Prize> getPrizes()
	{
		ArrayList<Prize> prizes = new ArrayList<Prize>();
		
		// Both lists must be non-null; the prize objects themselves are changed in place, not
		// copied.
		for(Prize prize: gamePrizes)
		{
			prize.setPrizeType("game");
			prizes.add(prize);
		}
		for(Prize prize: instantWinPrizes)
		{
			prize.setPrizeType("instant");
			prizes .add(prize);
		}
		
		return prizes;
	}
}
