package com.handmark.mpp.server;

import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.SportsFactory;
import com.handmark.mpp.data.sports.SportsObject;
import com.handmark.mpp.data.sports.SportsProperty;
import com.handmark.mpp.data.sports.Team;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the SportsML elements common to every sport into the objects SportsFactory makes for the
 * sport code. Sport handlers take their own elements first and pass the others here. At the end of
 * the document the listener gets the first event, or without one the first team (standings, stats,
 * rosters).
 */
public class SportsmlHandler extends DefaultHandler
{
	protected SportsEvent mCurEvent = null;
	protected Team mCurTeam = null;
	protected Player mCurPlayer = null;
	/**
	 * The last action read, so that elements following it can be attached to it.
	 */
	protected Object mActiveObject = null;
	/**
	 * Set by a player's defensive stats, so that the sacks after them are read.
	 */
	protected boolean inDefense = false;

	private final int mSportsCode;
	private final ParsedContentListener mListener;
	private Object mResult = null;
	private String mHighlightClass = "";
	private StringBuilder mHighlight = null;

	public SportsmlHandler(int sportsCode, ParsedContentListener listener)
	{
		mSportsCode = sportsCode;
		mListener = listener;
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts)
	{
		if (name.equals("sports-event")) {
			mCurEvent = SportsFactory.createEvent(mSportsCode, atts);
			if (mResult == null)
				mResult = mCurEvent;
		} else if (name.equals("event-metadata")) {
			if (mCurEvent != null)
				mCurEvent.parseMetadata(atts);
		} else if (name.equals("team")) {
			mCurTeam = SportsFactory.createTeam(mSportsCode, atts);
			if (mCurEvent != null)
				mCurEvent.addParticipant(mCurTeam);
			else if (mResult == null)
				mResult = mCurTeam;
		} else if (name.equals("team-metadata")) {
			if (mCurTeam != null)
				mCurTeam.parseMetadata(atts);
		} else if (name.equals("team-stats")) {
			if (mCurTeam != null)
				mCurTeam.parseStats(atts);
		} else if (name.equals("outcome-totals")) {
			if (mCurTeam != null)
				mCurTeam.parseOutcomeTotals(atts);
		} else if (name.equals("sub-score")) {
			if (mCurTeam != null)
				mCurTeam.parseSubScore(atts);
		} else if (name.equals("rank")) {
			if (mCurTeam != null)
				mCurTeam.parseRank(atts);
		} else if (name.equals("player")) {
			// a player outside any team (individual sports) takes part in the event itself
			mCurPlayer = SportsFactory.createPlayer(mSportsCode, atts);
			if (mCurTeam != null)
				mCurTeam.addPlayer(mCurPlayer);
			else if (mCurEvent != null && mCurPlayer != null)
				mCurEvent.addParticipant(mCurPlayer);
		} else if (name.equals("player-metadata")) {
			if (mCurPlayer != null)
				mCurPlayer.parseMetadata(atts);
		} else if (name.equals("player-stats")) {
			if (mCurPlayer != null)
				mCurPlayer.parsePlayerStats(atts);
		} else if (name.equals("rating")) {
			if (mCurPlayer != null)
				mCurPlayer.parseRating(atts);
		} else if (name.equals("career-phase")) {
			if (mCurPlayer != null)
				mCurPlayer.parseCareerPhase(atts);
		} else if (name.equals("name")) {
			if (mCurPlayer != null)
				mCurPlayer.parseName(atts);
			else if (mCurTeam != null)
				mCurTeam.parseName(atts);
		} else if (name.equals("sports-content-code")) {
			if (mCurTeam != null)
				mCurTeam.parseSportsContentCode(atts);
			else if (mCurEvent != null)
				mCurEvent.parseSportsContentCode(atts);
		} else if (name.equals("sports-property")) {
			// e.g. team-icon-url or player-icon-url, on the innermost open object
			SportsObject target = (mCurPlayer != null) ? mCurPlayer : (mCurTeam != null) ? mCurTeam : mCurEvent;
			if (target != null)
				target.addProperty(new SportsProperty(0, atts.getValue("formal-name"), atts.getValue("value")));
		} else if (name.equals("highlight")) {
			String highlightClass = atts.getValue("class");
			mHighlightClass = (highlightClass != null) ? highlightClass : "";
			mHighlight = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		if (mHighlight != null)
			mHighlight.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String name, String qName)
	{
		if (name.equals("team")) {
			mCurTeam = null;
		} else if (name.equals("player")) {
			mCurPlayer = null;
		} else if (name.equals("highlight") && mHighlight != null) {
			if (mCurEvent != null)
				mCurEvent.addHighlight(mHighlightClass, mHighlight);
			mHighlight = null;
		}
	}

	@Override
	public void endDocument()
	{
		mListener.onContentParsed(mResult);
	}
}
