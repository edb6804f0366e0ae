/*
 * Represents one substitution parsed from XML attributes. It holds both the outgoing and the
 * incoming person ids alongside the shared minute, team and period fields, and it always reports
 * the same action code and localized label.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;

import org.xml.sax.Attributes;

public class SoccerSubstitution extends SoccerAction {

	/**
	 * Both ids start empty but become null if the constructor's attributes omit them.
	 */
	protected String mperson_original_idref  = "";
	protected String mperson_replacing_idref = "";
	
	// XML attributes
	private static final String  minutes_elapsed                      = "minutes-elapsed";
	private static final String  person_original_idref				  = "person-original-idref";
	private static final String  person_replacing_idref				  = "person-replacing-idref";
	private static final String  team_idref						      = "team-idref";
	private static final String  period_value                         = "period-value";
	private static final String  period_minute_elapsed                = "period-minute-elapsed";
		
	public SoccerSubstitution()
	{
		super();
	}
	
	public SoccerSubstitution(Attributes atts)
	{
		super();
		// No single player id is assigned here; the two person ids take its place.
		mminutes_elapsed 		 = atts.getValue(minutes_elapsed);
		mperson_original_idref 	 = atts.getValue(person_original_idref);
		mperson_replacing_idref  = atts.getValue(person_replacing_idref);
		mteam_idref			     = atts.getValue(team_idref);
		mperiod_value 			 = atts.getValue(period_value);
		mperiod_minutes_elapsed  = atts.getValue(period_minute_elapsed);		
	}
	
	public int getActionType()
	{
		// Action code 1; SoccerSubstitutionIn and SoccerSubstitutionOut use 2 and 3.
		return 1;
	}
	
	/* (non-Javadoc)
	 * @see com.handmark.mpp.data.sports.SportsAction#getActionDesc()
	 */
	public String getActionDesc()
	{
		return (Configuration.getApplicationContext().getString(R.string.substitution));			
	}

	public String getPersonOriginalId()
	{
		return mperson_original_idref;
	}

	public String getPersonReplacingId()
	{
		return mperson_replacing_idref;
	}
	
}
