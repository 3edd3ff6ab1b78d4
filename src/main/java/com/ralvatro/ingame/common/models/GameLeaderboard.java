/*
 * Gson holder for a leaderboard response, with prize lists read from the prizeboard and instantwin
 * keys and plain accessors but no logic.
 */
package com.ralvatro.ingame.common.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameLeaderboard
{
	@SerializedName("prizeboard")
	private List<Prize> prizeboard;
	
	@SerializedName("instantwin")
	private List<Prize> instantWins;
	
	public List<Prize> getInstantWins()
	{
		return instantWins;
	}
	
	public List<Prize> getPrizeboard()
	{
		return prizeboard;
	}

	public void setInstantWins(List<Prize> prizes)
	{
		this.instantWins = prizes;
	}
	
	public void setPrizeboard(List<Prize> prizes)
	{
		this.prizeboard = prizes;
	}
	
}
