/*
 * Keeps soccer event metadata as named properties and adapts how actions are stored and ordered. A
 * substitution is expanded into one action for the player coming in and one for the player going
 * out. SortActions puts the latest actions first, comparing minutes and then extra minutes.
 */
package com.handmark.mpp.data.sports.soccer;

import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.data.sports.SportsEvent;

import java.util.Collections;
import java.util.Comparator;

import org.xml.sax.Attributes;

public class SoccerEvent extends SportsEvent {
	
	private static final String period_value = "period-value";
	private static final String group = "group";
	private static final String round = "round";	
	private static final String minutes_elapsed = "minutes-elapsed";	
	private static final String period_extra_time_elapsed = "period-extra-time-elapsed";
	
	public SoccerEvent(){}
	
	public SoccerEvent(Attributes atts) {
		super(atts);
	}
	
	public void parseSoccerMetadata(Attributes atts) {
		setProperty(period_value, atts.getValue(period_value));	
		setProperty(minutes_elapsed, atts.getValue(minutes_elapsed));
		setProperty(period_extra_time_elapsed, atts.getValue(period_extra_time_elapsed));	
	}

	public String getPeriod()
	{
		return getPropertyValue(period_value);
	}
	
	/**
	 * The extra time is appended only when that property is non-empty. For example, minutes 90
	 * with extra time 3 gives "90' +3".
	 */
	public String getMinutesElapsed()
	{
		String extratime = getExtraTimeElapsed();
		if (extratime.length() > 0)
			return getPropertyValue(minutes_elapsed) + "' +" + extratime;
		else
			return getPropertyValue(minutes_elapsed) + "'";
	}
	
	public String getExtraTimeElapsed(){
		return getPropertyValue(period_extra_time_elapsed);
	}
	
	public String getGroup()
	{
		return getPropertyValue(group);
	}

	public String getRound()
	{
		return getPropertyValue(round);
	}
	
	/**
	 * Null actions are ignored. Both halves of a substitution carry the same minute, extra minutes
	 * and team; the in action gets the replacing person and the out action gets the original
	 * person.
	 */
	@Override
	public void addEventAction(SportsAction action) {
		if (action != null){
			if (action instanceof SoccerSubstitution) {
				SoccerSubstitution sAction = (SoccerSubstitution)action;
				SoccerSubstitutionIn inEvent = new SoccerSubstitutionIn(sAction.mminutes_elapsed, sAction.getPeriodXtraMinutes(), sAction.mperson_replacing_idref, sAction.mteam_idref);
				super.addEventAction(inEvent);
			
				SoccerSubstitutionOut outEvent = new SoccerSubstitutionOut(sAction.mminutes_elapsed, sAction.getPeriodXtraMinutes(), sAction.mperson_original_idref, sAction.mteam_idref);
				super.addEventAction(outEvent);
			}
			else
			{
				super.addEventAction(action);
			}
		}
	}

	/**
	 * Sorts only when there are at least two actions, but marks the list sorted either way.
	 */
	protected void SortActions()
	{
		if (event_actions.size() > 1)
		{
			ActionComparator mComparator = new ActionComparator();
			Collections.sort(event_actions, mComparator);
		}
		mEventsSorted = true;
		
	}
	
	/**
	 * Every action must be a SoccerAction, or the casts throw ClassCastException. Later minutes
	 * sort first; for example, 80 against 75 returns -1. Equal minutes fall back to extra minutes,
	 * so 90+2 against 90+4 returns 1, and a full tie returns 0.
	 */
	class ActionComparator implements Comparator<SportsAction>
	{

		public int compare(SportsAction object1, SportsAction object2) {
			int res = 1;
			SoccerAction a1 = (SoccerAction)object1;
			SoccerAction a2 = (SoccerAction)object2;

			int min1 = a1.getMinutesElapsedInt();
			int min2 = a2.getMinutesElapsedInt();
			if (min1 >= min2)
			{
				if (min1 > min2)
					res = -1;
				else
				{
					min1 = a1.getPeriodXtraMinutes();
					min2 = a2.getPeriodXtraMinutes();
					if (min1 >= min2)
					{
						if (min1 > min2)
							res = -1;
						else
							res = 0;
					}
				}
			}
			
			return res;
		}
		
	}

}
