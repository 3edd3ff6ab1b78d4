/*
 * Carries one instant-win result read from JSON: the prize, its sponsor, the user's chances, the
 * entries, the total entry count and the current winner in raw form. bundle flattens these into an
 * Android Bundle under the public key constants. hydrate turns the raw winner into a PrizeWinner
 * and attaches it to the prize.
 */
package com.ralvatro.ingame.common.models;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InstantWinResult
{
	/**
	 * Keys under which bundle stores each value; code that reads the Bundle must use the same
	 * strings.
	 */
	public static final String SERIALIZABLE_PROPERTY_CHANCES = "chances";
	public static final String SERIALIZABLE_PROPERTY_ENTRIES = "entries";
	public static final String SERIALIZABLE_PROPERTY_PRIZE_COUNT = "prizeCount";
	public static final String SERIALIZABLE_PROPERTY_PRIZE_ID = "prizeId";
	public static final String SERIALIZABLE_PROPERTY_PRIZE_NAME = "prizeName";
	public static final String SERIALIZABLE_PROPERTY_SPONSOR_COLOR = "sponsorColor";
	public static final String SERIALIZABLE_PROPERTY_SPONSOR_IMAGE_URL = "sponsorImageUrl";
	public static final String SERIALIZABLE_PROPERTY_WINNER_USERID = "winnerUserId";
	public static final String SERIALIZABLE_PROPERTY_WINNER_USERNAME = "winnerUserName";

	@SerializedName("none2")
	private long chances;
	
	@SerializedName("entry_sampling")
	private List<PrizeEntry> entries;	
	
	@SerializedName("none")
	private Prize prize;
	
	@SerializedName("none1")
	private Sponsor sponsor;
	
	/**
	 * Raw winner: hydrate converts it, while bundle copies its userid and username directly.
	 */
	@SerializedName("winner")
	private PrizeWinner.Raw currentWinner;
	
	@SerializedName("total_entries")
	private long totalEntries;
	
	public Bundle bundle()
	{
		// Dereferences prize, sponsor, currentWinner and entries with no null checks, so all four
		// must be set. The sponsor color is stored as an int and chances as a long.
		Bundle bundle = new Bundle();
		bundle.putString(SERIALIZABLE_PROPERTY_PRIZE_ID, prize.getPrizeId());
		bundle.putString(SERIALIZABLE_PROPERTY_PRIZE_NAME, prize.getName());
		bundle.putInt(SERIALIZABLE_PROPERTY_PRIZE_COUNT, prize.getCount());
		bundle.putInt(SERIALIZABLE_PROPERTY_SPONSOR_COLOR, sponsor.getColor());
		bundle.putString(SERIALIZABLE_PROPERTY_SPONSOR_IMAGE_URL, sponsor.getImageUrl());
		bundle.putLong(SERIALIZABLE_PROPERTY_CHANCES, chances);
		bundle.putString(SERIALIZABLE_PROPERTY_WINNER_USERID, currentWinner.userid);
		bundle.putString(SERIALIZABLE_PROPERTY_WINNER_USERNAME, currentWinner.username);
		// Starts with an empty list under the entries key, then appends each entry's user name in
		// list order.
		bundle.putStringArrayList(SERIALIZABLE_PROPERTY_ENTRIES, new ArrayList<String>());
		
		for(PrizeEntry entry : entries)
		{
			bundle.getStringArrayList(SERIALIZABLE_PROPERTY_ENTRIES).add(entry.getUserName());
		}
		
		return bundle;
	}
	
	public long getChances()
	{
		return chances;
	}
	
	public List<PrizeEntry> getEntries()
	{
		return entries;
	}
	
	public Prize getPrize()
	{
		return prize;
	}
	
	public Sponsor getSponsor()
	{
		return sponsor;
	}
	
	public long getTotalEntries()
	{
		return totalEntries;
	}
	
	public Prize hydrate()
	{
		ArrayList<PrizeWinner> winners = new ArrayList<>();
		
		// With no raw winner, the prize comes back as it is and keeps any winners it already had.
		// Otherwise its winners are replaced by a one-element list. The object returned is the
		// prize held here, now changed.
		if(currentWinner != null)
		{
			PrizeWinner prizeWinner = new PrizeWinner();
			prizeWinner.hydrate(currentWinner);
			winners.add(prizeWinner);
			prize.setWinners(winners);
		}
		
		return prize;
	}
	
	public void setChances(long chances)
	{
		this.chances = chances;
	}
	
	public void setEntries(List<PrizeEntry> entries)
	{
		this.entries = entries;
	}
	
	public void setPrize(Prize prize)
	{
		this.prize = prize;
	}
	
	public void setSponsor(Sponsor sponsor)
	{
		this.sponsor = sponsor;
	}
	
	public void setTotalEntries(long totalEntries)
	{
		this.totalEntries = totalEntries;
	}
}
