/*
 * Stores an invitation as an ORMLite row in the Invitation table, linked to a UserRewards row. The
 * created and accepted timestamps arrive as strings in fields that are not stored, and hydrate
 * turns them into the stored Date columns. clone copies every field and then runs hydrate as well.
 */
package com.ralvatro.ingame.common.models;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@DatabaseTable(tableName = "Invitation")
public class Invitation
{
	@DatabaseField(id = true)
    private String id;
	
	@DatabaseField
	private Date acceptedDate;
	@DatabaseField
	private Date createdDate;
	@DatabaseField
	private String email;
	/**
	 * ORMLite refreshes this foreign row when the invitation loads; clone shares the same
	 * reference.
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh=true)
	private UserRewards userRewards;
	@DatabaseField
	private String userid;
	@DatabaseField
	private boolean isAccepted;
	
	/**
	 * Raw timestamp text that is not stored; only hydrate and clone use it.
	 */
	private String created;
	private String accepted;
	
	/**
	 * The 'Z' is matched as a literal and the time is read as UTC.
	 * Text that does not match, such as fractional seconds before the Z, gives null.
	 */
	private Date stringToDate(String date)
	{
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// calls.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date result;
		try
		{
			result = inputFormat.parse(date);
		}
		catch(ParseException e)
		{
			result = null;
		}
		return result;
	}
	
	@Override
	public Invitation clone()
	{
		Invitation clone = new Invitation();
		clone.setAcceptedDate(acceptedDate);
		clone.created = created;
		clone.accepted = accepted;
		clone.setCreatedDate(createdDate);
		clone.setAcceptedDate(acceptedDate);
		clone.setUserRewards(userRewards);
		clone.setEmail(email);
		clone.setId(id);
		clone.setIsAccepted(isAccepted);
		clone.userid = userid;
		// hydrate parses the copied strings again, so non-empty created or accepted text replaces
		// the Date just copied. The Date and rewards objects are shared with the original, not
		// copied.
		clone.hydrate();
		return clone;
	}
	
	public Date getAcceptedDate()
	{
		return acceptedDate;
	}
	
	public Date getCreatedDate()
	{
		return createdDate;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public String getId()
	{
		return id;
	}
	
	public boolean getIsAccepted()
	{
		return isAccepted;
	}
	
	public UserRewards getUserRewards()
	{
		return userRewards;
	}
	
	public void hydrate()
	{
		// Empty or null text leaves the current date alone, which also keeps null away from parse,
		// where it would throw NullPointerException instead of ParseException. Text that fails to
		// parse sets the date to null.
		if(!TextUtils.isEmpty(created))
			this.setCreatedDate(stringToDate(created));
		
		if(!TextUtils.isEmpty(accepted))
			this.setAcceptedDate(stringToDate(accepted));
	}
	
	public void setAcceptedDate(Date date)
	{
		this.acceptedDate = date;
	}
	
	public void setCreatedDate(Date date)
	{
		this.createdDate = date;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setIsAccepted(boolean value)
	{
		this.isAccepted = value;
	}
	
	public void setUserRewards(UserRewards rewards)
	{
		this.userRewards = rewards;
	}
}
