/*
 * A single round of a tournament stage, holding round name and key properties and an ordered list
 * of participants that can be read by position or looked up by id.
 */
package com.handmark.mpp.data.sports;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/* Class hierarchy explanation: TournamentRound class is a class for all sort of tournament rounds
*/

public class TournamentRound extends SportsObject
{
	private static final String round_name = "round-name";
	private static final String round_key = "round-key";
	
	private ArrayList<Participant> participants = new ArrayList<Participant>();
	
	//default c'tor
	public TournamentRound()
	{
	}
	
	/**
	 * Name and key are read here as well as in parseMetadata, so a round built from attributes
	 * needs no separate metadata call; a later parseMetadata call overwrites both.
	 */
	public TournamentRound(Attributes atts)
	{
		super(atts);
		
		setProperty(round_name, atts.getValue(round_name));
		setProperty(round_key, atts.getValue(round_key));
	}
	
	public void parseMetadata(Attributes atts)
	{
		setProperty(round_name, atts.getValue(round_name));
		setProperty(round_key, atts.getValue(round_key));
	}
	
	public void addParticipant(Participant participant)
	{
		if (participants == null)
		{
			participants = new ArrayList<Participant>();
		}
		participants.add(participant);
	}
	
	public int getParticipantCount()
	{
		return (participants != null) ? participants.size() : 0;
	}
	
	public Participant getParticipantByPosition(int pos)
	{
		return (participants != null) ? participants.get(pos) : null;
	}
	
	/**
	 * Linear scan returning the first participant whose id equals the given one, or null when none
	 * matches.
	 */
	public Participant getParticipantById(String id)
	{
		if (participants != null)
		{
			int cnt = participants.size();
			for (int i = 0; i < cnt; i++)
			{
				Participant p = participants.get(i);
				if (p.getID().equals(id))
				{
					return p;
				}
			}
		}
		return null;
	}
}
