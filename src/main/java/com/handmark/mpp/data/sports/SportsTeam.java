package com.handmark.mpp.data.sports;

import org.xml.sax.Attributes;

/* Class hierarchy explanation: Team class is an abstract base class for all types of
* teams.
* 
* SportsTeam is a concrete Team without players or team stats of its own.
*/

public class SportsTeam extends Team
{
	public SportsTeam()
	{
		super();
	}
	public SportsTeam(Attributes atts)
	{
		super(atts);
	}
	@Override
	public int getParticipantType()
	{
		return 0;
	}
	@Override
	protected Player createPlayer()
	{
		return null;
	}
	@Override
	public SportsTeamStat getTeamStat(int key)
	{
		return null;
	}
}
