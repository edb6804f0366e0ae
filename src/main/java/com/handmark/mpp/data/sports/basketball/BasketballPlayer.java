/*
 * Turns SAX attribute sets for one basketball player into numbered stats, ordered stat groups, a
 * decoded position and leader flags. Each group-building parse method first pushes every
 * recognised, non-empty attribute into the inherited stat store through setStats. setStats maps
 * hyphenated attribute names to STAT ids through a lazily built static lookup table. The method
 * then calls processStats to copy fixed lists of ids into numbered groups in mStatGroups.
 * parseOffensiveStats also derives an assists-to-turnovers ratio before grouping, and
 * parsePenaltyStats stores one foul count per call without building groups. Ratings parsed into
 * mRatings answer the leader queries.
 */
package com.handmark.mpp.data.sports.basketball;

import android.content.Context;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsStat;
import com.handmark.mpp.dev.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;

public class BasketballPlayer extends Player {
	
	public BasketballPlayer() {
		super();
	}
	
	public BasketballPlayer(Attributes atts) {
		super(atts);
	}

	/**
	 * Cached position code; 0 means not resolved yet or not recognised, so getPlayerPosition
	 * repeats the lookup on each call until a known position is found.
	 */
	protected int mPlayerPosition = 0;

		// Stat Groups
		public static final int STATGROUP_GAMES 					= 1;
		/**
		 * These group ids become StatGroup.key in processStats; each parse method fills only its
		 * own fixed subset of them.
		 */
		public static final int STATGROUP_FIELD_GOALS 				= 2;
		public static final int STATGROUP_FREE_THROWS 				= 3;
		public static final int STATGROUP_THREE_POINT_FIELD_GOALS 	= 4;
		public static final int STATGROUP_REBOUNDS 					= 5;
		public static final int STATGROUP_STEALS_BLOCKS 			= 6;
		public static final int STATGROUP_ASSISTS_TURNOVERS 		= 7;
		public static final int STATGROUP_PERSONAL_FOULS 			= 8;
		public static final int STATGROUP_FLAGRANT_FOULS 			= 9;
		
		// Player Positions
		public static final int POSITION_guard 						= 1;
		/**
		 * Position codes start at 1 because 0 is both the "unknown" result of
		 * getPlayerPosition(String) and the "not resolved" marker in mPlayerPosition.
		 */
		public static final int POSITION_point_guard				= 2;
		public static final int POSITION_shooting_guard				= 3;
		public static final int POSITION_forward					= 4;
		public static final int POSITION_power_forward				= 5;
		public static final int POSITION_small_forward				= 6;
		public static final int POSITION_center						= 7;
		public static final int POSITION_coach						= 8;
		public static final int POSITION_assistant_coach			= 9;
		
		// Stats
		public static final int STAT_assistsPerGame						= 1;
		/**
		 * Stat ids start at 1 because statFromName returns 0 for an unknown name and setStats
		 * drops 0. STAT_assistsTurnovers can arrive from the feed as "assists-turnovers", but
		 * parseOffensiveStats also sets it from its own computed ratio.
		 */
		public static final int STAT_assistsTotal						= 2;
		public static final int STAT_averageMinutesPerGame				= 3;
		public static final int STAT_blocksPerGame						= 4;
		public static final int STAT_blocksTotal						= 5;
		public static final int STAT_doubleDoubles						= 6;
		public static final int STAT_fieldGoalsAttempted				= 7;
		public static final int STAT_fieldGoalsMade						= 8;
		public static final int STAT_fieldGoalsPercentage  				= 9;
		public static final int STAT_freeThrowsAttempted  				= 10;
		public static final int STAT_freeThrowsMade  					= 11;
		public static final int STAT_freeThrowsPercentage  				= 12;
		public static final int STAT_gamesPlayed  						= 13;
		public static final int STAT_gamesStarted  						= 14;
		public static final int STAT_minutesPlayed  					= 15;
		public static final int STAT_personalFoulsPerGame  				= 16;
		public static final int STAT_pointsScoredPerGame  				= 17;
		public static final int STAT_pointsScoredTotal  				= 18;
		public static final int STAT_reboundsDefensive  				= 19;
		public static final int STAT_reboundsDefensivePerGame			= 20;
		public static final int STAT_reboundsOffensive  				= 21;
		public static final int STAT_reboundsOffensivePerGame  			= 22;
		public static final int STAT_reboundsPerGame  					= 23;
		public static final int STAT_reboundsTotal  					= 24;
		public static final int STAT_stealsPerGame  					= 25;
		public static final int STAT_stealsTotal  						= 26;
		public static final int STAT_threePointersAttempted   			= 27;
		public static final int STAT_threePointersMade   				= 28;
		public static final int STAT_threePointersPercentage   			= 29;
		public static final int STAT_tripleDoubles   					= 30;
		public static final int STAT_turnoversPerGame  					= 31;
		public static final int STAT_turnoversTotal  					= 32;
		public static final int STAT_personalFouls  					= 33;
		public static final int STAT_flagrantFouls  					= 34;
		public static final int STAT_ejections  						= 35;
		public static final int STAT_technicalFouls  					= 36;
		public static final int STAT_disqualifications  				= 37;
		public static final int STAT_assistsTurnovers  					= 38;
		
		/**
		 * String key for ast_to_f
		 */
		public static final String ast_to_f 	= "ast_to_f";
		
		/**
		 * String key for scoring
		 */
		public static final String scoring 		= "scoring";
		
		/**
		 * String key for defense
		 */
		public static final String defense 		= "defense";
		
		// Player positions
		private static final String center		= "center";
		/**
		 * Position strings are matched exactly and case-sensitively against the position-regular
		 * property in getPlayerPosition(String).
		 */
		private static final String guard		= "guard";
		private static final String point_guard	= "point-guard";
		private static final String shooting_guard	= "shooting-guard";
		private static final String forward		= "forward";
		private static final String power_forward	= "power-forward";
		private static final String small_forward	= "small-forward";
		private static final String coach		= "coach";
		private static final String assistant_coach	= "assistant-coach";
		
		// Stat entities
		private static final String assistsPerGame		= "assists-per-game";	
		/**
		 * Attribute local names that statFromName maps to STAT ids; an attribute whose name is
		 * missing from this list is ignored by setStats.
		 */
		private static final String assistsTotal		= "assists-total";	
		private static final String averageMinutesPerGame			= "average-minutes-per-game";	
		private static final String blocksPerGame					= "blocks-per-game";	
		private static final String blocksTotal						= "blocks-total";	
		private static final String doubleDoubles					= "double-doubles";	
		private static final String fieldGoalsAttempted  			= "field-goals-attempted";	
		private static final String fieldGoalsMade  				= "field-goals-made";	
		private static final String fieldGoalsPercentage  			= "field-goals-percentage";	
		private static final String freeThrowsAttempted  			= "free-throws-attempted";	
		private static final String freeThrowsMade  				= "free-throws-made";	
		private static final String freeThrowsPercentage  			= "free-throws-percentage";	
		private static final String gamesPlayed  					= "games-played";	
		private static final String gamesStarted  					= "games-started";	
		private static final String minutesPlayed  					= "minutes-played";	
		private static final String personalFoulsPerGame  			= "personal-fouls-per-game";	
		private static final String pointsScoredPerGame  			= "points-scored-per-game";	
		private static final String pointsScoredTotal  				= "points-scored-total";	
		private static final String reboundsDefensive  				= "rebounds-defensive";	
		private static final String reboundsDefensivePerGame		= "rebounds-defensive-per-game";	
		private static final String reboundsOffensive  				= "rebounds-offensive";	
		private static final String reboundsOffensivePerGame  		= "rebounds-offensive-per-game";	
		private static final String reboundsPerGame  				= "rebounds-per-game";	
		private static final String reboundsTotal  					= "rebounds-total";	
		private static final String stealsPerGame  					= "steals-per-game";	
		private static final String stealsTotal  					= "steals-total";	
		private static final String threePointersAttempted   		= "three-pointers-attempted";	
		private static final String threePointersMade   			= "three-pointers-made";	
		private static final String threePointersPercentage  		= "three-pointers-percentage";	
		private static final String tripleDoubles   				= "triple-doubles";	
		private static final String turnoversPerGame  				= "turnovers-per-game";	
		private static final String turnoversTotal  				= "turnovers-total";	
		private static final String personalFouls  					= "personal-fouls";	
		private static final String flagrantFouls  					= "flagrant-fouls";	
		private static final String ejections  						= "ejections";	
		private static final String technicalFouls  				= "technical-fouls";	
		private static final String disqualifications  				= "disqualifications";	
		private static final String assistsTurnovers  				= "assists-turnovers";	
		
		/**
		 * Stores every recognised attribute, then rebuilds the games, personal-foul and
		 * flagrant-foul groups from whatever stats are held at that point; a group none of whose
		 * stats exist is left untouched.
		 */
		public void parseGameStats(Attributes atts)
		{
			// Get the stas and store in private repository
			setStats(atts);
			
			// Game Info
			processStats(STATGROUP_GAMES,
				new int[]{ 	STAT_gamesPlayed,
							STAT_gamesStarted, 
							STAT_minutesPlayed,
							STAT_pointsScoredPerGame});
			
			processStats(STATGROUP_PERSONAL_FOULS,
				new int[]{ 	
							STAT_personalFouls,
							STAT_personalFoulsPerGame});

			processStats(STATGROUP_FLAGRANT_FOULS,
				new int[]{ 	
							STAT_flagrantFouls,
				            STAT_ejections,
				            STAT_technicalFouls,
				            STAT_disqualifications});

		}
		
		/**
		 * Stores the attributes, derives the assists-to-turnovers ratio, then rebuilds five
		 * groups; the ratio must be set before the STATGROUP_ASSISTS_TURNOVERS call so that group
		 * can include it.
		 */
		public void parseOffensiveStats(Attributes atts)
		{
			// Get the stas and store in private repository
			setStats(atts);

			// Ast_to_TO Ratio calculation
			String astStr = getStat(STAT_assistsTotal);
			String toStr = getStat(STAT_turnoversTotal);
			
			// A missing count on either side, or turnovers given as the text "0", stores "-" in
			// place of a ratio and so avoids dividing by zero.
			if ((astStr == null) || (toStr == null) || (toStr.equals("0")))
			{
				setStat(STAT_assistsTurnovers, "-");
			}
			else
			{
				// parseDouble throws NumberFormatException for non-numeric text, and nothing in
				// this method catches it.
				double ast = Double.parseDouble(astStr);
				double to = Double.parseDouble(toStr);
				
				// Example: 45 assists and 20 turnovers give 2.25, stored as "2.25"; 10 and 3 give
				// 3.333..., which the format rounds to "3.33".
				double ast_to_ratio = ast / to;

				setStat(STAT_assistsTurnovers, 
						String.format("%.2f", ast_to_ratio));
				
			}

			// Game Info
			processStats(STATGROUP_GAMES,
				new int[]{ 	STAT_gamesPlayed,
							STAT_gamesStarted, 
							STAT_minutesPlayed,
							STAT_pointsScoredPerGame});
			
				
			// Assists Turnovers
			processStats(STATGROUP_ASSISTS_TURNOVERS,
				new int[]{ 	STAT_assistsTotal,
							STAT_assistsPerGame,
							STAT_turnoversTotal,
							STAT_turnoversPerGame,
							STAT_assistsTurnovers});

			// Field Goal Percentage
			processStats(STATGROUP_FIELD_GOALS,
				new int[]{

						   STAT_fieldGoalsMade,
						   STAT_fieldGoalsAttempted,
						   STAT_fieldGoalsPercentage});
			
			// Free Throw Percentage
			processStats(STATGROUP_FREE_THROWS,
				new int[]{

						   STAT_freeThrowsMade,
						   STAT_freeThrowsAttempted,
						   STAT_freeThrowsPercentage});
						
			// Three Point Field Goal Percentage
			processStats(STATGROUP_THREE_POINT_FIELD_GOALS,
					new int[]{
							   STAT_threePointersMade,
							   STAT_threePointersAttempted,
							   STAT_threePointersPercentage});

		}

		/**
		 * Stores the attributes, then rebuilds the rebounds and steals/blocks groups;
		 * rebounds-total and rebounds-per-game are stored by setStats but placed in no group here.
		 */
		public void parseDefensiveStats(Attributes atts)
		{
			// Get the stas and store in private repository
			setStats(atts);
			
	
			// Rebounds Stats
			processStats(STATGROUP_REBOUNDS,
				new int[]{  STAT_reboundsOffensive, 
						    STAT_reboundsDefensive, 
						    STAT_reboundsOffensivePerGame, 
						    STAT_reboundsDefensivePerGame });
			
			// Steals Blocks
			processStats(STATGROUP_STEALS_BLOCKS,
				new int[]{  STAT_stealsTotal, 
						    STAT_stealsPerGame, 
						    STAT_blocksTotal,
						    STAT_blocksPerGame });


		}
		
		/**
		 * Records one penalty count per call from the type and count attributes. It neither goes
		 * through setStats nor builds groups, so STATGROUP_PERSONAL_FOULS and
		 * STATGROUP_FLAGRANT_FOULS are built only by parseGameStats.
		 */
		public void parsePenaltyStats(Attributes atts)
		{
			String type = atts.getValue("type");
			String count = atts.getValue("count");
			
			// Types are compared exactly with the hyphenated names, and any other or missing type
			// is ignored; count is passed on as given, even when the attribute is absent.
			if (type != null)
			 { 
				if (type.equals(personalFouls)) { setStat(STAT_personalFouls, count); }
				else if (type.equals(disqualifications)) { setStat(STAT_disqualifications, count); }
				else if (type.equals(technicalFouls)) { setStat(STAT_technicalFouls, count); }
				else if (type.equals(flagrantFouls)) { setStat(STAT_flagrantFouls, count); }
				else if (type.equals(ejections)) { setStat(STAT_ejections, count); }
			 }
		}
			
		@Override
		public int getParticipantType() {
			return 6;
		}

		@Override
		public int getPlayerPosition() {
			// Because 0 doubles as "unresolved", a player whose position is missing or
			// unrecognised repeats the property lookup on every call and still gets 0.
			if (mPlayerPosition == 0)
			{
				String position = getPropertyValue("position-regular");
				mPlayerPosition = getPlayerPosition(position);
			}

			return mPlayerPosition;
		}
		
		/**
		 * Maps a position code to its localised string resource; 0, or any code outside 1 to 9,
		 * leaves strid at 0 and returns an empty string.
		 */
		@Override
		public String getPositionDesc(Context ctx, int pos) {
			
			int strid = 0;
			
			switch(pos){
			
			case POSITION_guard:			strid = R.string.guard; break;
			case POSITION_point_guard:		strid = R.string.point_guard; break;
			case POSITION_shooting_guard:	strid = R.string.shooting_guard; break;
			case POSITION_forward:			strid = R.string.forward; break;
			case POSITION_power_forward:	strid = R.string.power_forward; break;
			case POSITION_small_forward:	strid = R.string.small_forward; break;
			case POSITION_center:			strid = R.string.center; break;
			case POSITION_coach:			strid = R.string.coach; break;
			case POSITION_assistant_coach:	strid = R.string.assistant_coach; break;
			}
			
			if (strid != 0)
				return (ctx.getResources().getString(strid));
			else
				return ("");

		}

		/**
		 * Exact, case-sensitive match on the feed's hyphenated name. For example, "power-forward"
		 * gives POSITION_power_forward (5), while "Power-Forward", an empty string or null all
		 * give 0.
		 */
		private static int getPlayerPosition(String position)
		{
			int playerPosition = 0;
			
			if ((position != null) && (!position.equals("")))
			{
						if(position.equals(guard)) 					playerPosition = POSITION_guard;
				   else if(position.equals(point_guard)) 			playerPosition = POSITION_point_guard;
				   else if(position.equals(shooting_guard)) 		playerPosition = POSITION_shooting_guard;
				   else if(position.equals(forward)) 				playerPosition = POSITION_forward;
				   else if(position.equals(power_forward))  		playerPosition = POSITION_power_forward;
				   else if(position.equals(small_forward))  			playerPosition = POSITION_small_forward;
				   else if(position.equals(center)) 				playerPosition = POSITION_center;
				   else if(position.equals(coach))  				playerPosition = POSITION_coach;
				   else if(position.equals(assistant_coach))  		playerPosition = POSITION_assistant_coach;
			}
			
			return playerPosition;
		}

		/**
		 * Stores the recognised attributes without building any stat group.
		 */
		public void parseBasketballStats(Attributes atts)
		{
			setStats(atts);
		}

		/**
		 * Static name-to-id table shared by all instances; statFromName builds it on first use and
		 * never rebuilds it.
		 */
		protected static HashMap<String, Integer> mStatsLUT = null;

		/**
		 * Returns the STAT id for an attribute name, e.g. "field-goals-made" gives 8; null or an
		 * unlisted name gives 0, which setStats treats as "skip".
		 */
		private static int statFromName(String name)
		{
			int statid = 0;

			if (name != null)
			{

				// Lazy-init the LUT table
				if (mStatsLUT == null)
				{
					mStatsLUT = new HashMap<String, Integer>();

					mStatsLUT.put (BasketballPlayer.assistsPerGame, 		BasketballPlayer.STAT_assistsPerGame);
					mStatsLUT.put (BasketballPlayer.assistsTotal, 			BasketballPlayer.STAT_assistsTotal);
					mStatsLUT.put (BasketballPlayer.averageMinutesPerGame, 	BasketballPlayer.STAT_averageMinutesPerGame);
					mStatsLUT.put (BasketballPlayer.blocksPerGame, 			BasketballPlayer.STAT_blocksPerGame);
					mStatsLUT.put (BasketballPlayer.blocksTotal, 			BasketballPlayer.STAT_blocksTotal);
					mStatsLUT.put (BasketballPlayer.doubleDoubles, 			BasketballPlayer.STAT_doubleDoubles);
					mStatsLUT.put (BasketballPlayer.fieldGoalsAttempted, 	BasketballPlayer.STAT_fieldGoalsAttempted);
					mStatsLUT.put (BasketballPlayer.fieldGoalsMade, 		BasketballPlayer.STAT_fieldGoalsMade);
					mStatsLUT.put (BasketballPlayer.fieldGoalsPercentage, 	BasketballPlayer.STAT_fieldGoalsPercentage);
					mStatsLUT.put (BasketballPlayer.freeThrowsAttempted, 	BasketballPlayer.STAT_freeThrowsAttempted);
					mStatsLUT.put (BasketballPlayer.freeThrowsMade, 		BasketballPlayer.STAT_freeThrowsMade);
					mStatsLUT.put (BasketballPlayer.freeThrowsPercentage, 	BasketballPlayer.STAT_freeThrowsPercentage);
					mStatsLUT.put (BasketballPlayer.gamesPlayed, 			BasketballPlayer.STAT_gamesPlayed);
					mStatsLUT.put (BasketballPlayer.gamesStarted, 			BasketballPlayer.STAT_gamesStarted);
					mStatsLUT.put (BasketballPlayer.minutesPlayed, 			BasketballPlayer.STAT_minutesPlayed);
					mStatsLUT.put (BasketballPlayer.personalFoulsPerGame, 	BasketballPlayer.STAT_personalFoulsPerGame);
					mStatsLUT.put (BasketballPlayer.pointsScoredPerGame, 	BasketballPlayer.STAT_pointsScoredPerGame);
					mStatsLUT.put (BasketballPlayer.pointsScoredTotal, 		BasketballPlayer.STAT_pointsScoredTotal);
					mStatsLUT.put (BasketballPlayer.reboundsDefensive, 		BasketballPlayer.STAT_reboundsDefensive);
					mStatsLUT.put (BasketballPlayer.reboundsDefensivePerGame, 	BasketballPlayer.STAT_reboundsDefensivePerGame);
					mStatsLUT.put (BasketballPlayer.reboundsOffensive, 		BasketballPlayer.STAT_reboundsOffensive);
					mStatsLUT.put (BasketballPlayer.reboundsOffensivePerGame, 		BasketballPlayer.STAT_reboundsOffensivePerGame);
					mStatsLUT.put (BasketballPlayer.reboundsPerGame, 		BasketballPlayer.STAT_reboundsPerGame);
					mStatsLUT.put (BasketballPlayer.reboundsTotal, 			BasketballPlayer.STAT_reboundsTotal);
					mStatsLUT.put (BasketballPlayer.stealsPerGame, 			BasketballPlayer.STAT_stealsPerGame);
					mStatsLUT.put (BasketballPlayer.stealsTotal, 			BasketballPlayer.STAT_stealsTotal);
					mStatsLUT.put (BasketballPlayer.threePointersAttempted, 		BasketballPlayer.STAT_threePointersAttempted);
					mStatsLUT.put (BasketballPlayer.threePointersMade, 			BasketballPlayer.STAT_threePointersMade);
					mStatsLUT.put (BasketballPlayer.threePointersPercentage, 	BasketballPlayer.STAT_threePointersPercentage);
					mStatsLUT.put (BasketballPlayer.tripleDoubles, 			BasketballPlayer.STAT_tripleDoubles);
					mStatsLUT.put (BasketballPlayer.turnoversPerGame, 		BasketballPlayer.STAT_turnoversPerGame);
					mStatsLUT.put (BasketballPlayer.turnoversTotal, 		BasketballPlayer.STAT_turnoversTotal);
					mStatsLUT.put (BasketballPlayer.personalFouls, 		BasketballPlayer.STAT_personalFouls);
					mStatsLUT.put (BasketballPlayer.flagrantFouls, 		BasketballPlayer.STAT_flagrantFouls);
					mStatsLUT.put (BasketballPlayer.ejections, 		BasketballPlayer.STAT_ejections);
					mStatsLUT.put (BasketballPlayer.technicalFouls, 		BasketballPlayer.STAT_technicalFouls);
					mStatsLUT.put (BasketballPlayer.disqualifications, 		BasketballPlayer.STAT_disqualifications);			
					mStatsLUT.put (BasketballPlayer.assistsTurnovers, 		BasketballPlayer.STAT_assistsTurnovers);			
				}
				
				// containsKey is checked first because get returns null for an absent key, and
				// unboxing that null into an int would throw.
				if (mStatsLUT.containsKey(name))
				{
					statid = mStatsLUT.get(name);
				}
			}
			
			return(statid);
		}
		
		
		/**
		 * Wraps each rating element as a BasketballRating so the leader queries below can test it.
		 */
		@Override
		public void parseRating(Attributes atts) {
			mRatings.add(new BasketballRating(atts));
		}
		
		/**
		 * True as soon as any BasketballRating in mRatings marks a points leader; entries of other
		 * types are skipped, and an empty list gives false.
		 */
		public boolean isPointsLeader() {
			for (int i = 0; i < mRatings.size(); i++) {
				Object rating = mRatings.get(i);
				if (rating instanceof BasketballRating) {
					if (((BasketballRating)rating).isPointsLeader()) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Same scan as isPointsLeader, for the rebounds leader.
		 */
		public boolean isReboundsLeader() {
			for (int i = 0; i < mRatings.size(); i++) {
				Object rating = mRatings.get(i);
				if (rating instanceof BasketballRating) {
					if (((BasketballRating)rating).isReboundsLeader()) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Same scan as isPointsLeader, for the assists leader.
		 */
		public boolean isAssistsLeader() {
			for (int i = 0; i < mRatings.size(); i++) {
				Object rating = mRatings.get(i);
				if (rating instanceof BasketballRating) {
					if (((BasketballRating)rating).isAssistsLeader()) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Same scan as isPointsLeader, for the steals leader.
		 */
		public boolean isStealsLeader() {
			for (int i = 0; i < mRatings.size(); i++) {
				Object rating = mRatings.get(i);
				if (rating instanceof BasketballRating) {
					if (((BasketballRating)rating).isStealsLeader()) {
						return true;
					}
				}
			}
			return false;
		}
		
		/**
		 * Same scan as isPointsLeader, for the blocked-shots leader.
		 */
		public boolean isBlocksLeader() {
			for (int i = 0; i < mRatings.size(); i++) {
				Object rating = mRatings.get(i);
				if (rating instanceof BasketballRating) {
					if (((BasketballRating)rating).isBlocksLeader()) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Fill the given stat group with the listed stats, if at least one of them is present
		 * @param statgroup
		 * @param stat_ids
		 */
		private void processStats (int statgroup, int[] stat_ids)
		{
			// Does nothing while mStatsMap is null, so no group is built before the store exists.
			if (mStatsMap != null)
			{	
				ArrayList<SportsStat> statsList = new ArrayList<SportsStat>();
				boolean bExists = false;
				
				// Ids missing from the store get an empty SportsStat placeholder, so each group
				// keeps its full fixed layout and order.
				for (int id : stat_ids)
				{
					SportsStat stat = getStatInternal(id);
					
					if (stat != null)
					{
						bExists = true;
					}
					else
					{
						stat = new SportsStat(id);
					}
					
					statsList.add(stat);
				}
				
				// Example: in the field-goal group, if only field-goals-made is present, the group
				// holds that stat plus placeholders for attempted and percentage. If none of the
				// three is present, no group is created and any existing group keeps its old
				// stats.
				if (bExists)
				{					
					// An existing group with this key is reused and its contents replaced, so
					// running a parse method again adds no duplicate group.
					Player.StatGroup sgroup = getStatGroupInternal(statgroup);
					
					if (sgroup == null)
					{
						sgroup = new Player.StatGroup();
						sgroup.key = statgroup;
						mStatGroups.add(sgroup);
					}
					
					// Clearing before addAll keeps the same group object in mStatGroups while
					// swapping out its stats.
					sgroup.stats.clear();
					sgroup.stats.addAll(statsList);
				}
			}
		}

		/**
		 * Shared first step of the group-building parse methods; it creates the inherited
		 * mStatsMap and mStatsList on first use, then hands each recognised attribute to setStat.
		 */
		private void setStats(Attributes atts)
		{

			// Lazy initialize these repositories
			if (mStatsMap == null)
			{
				mStatsMap = new HashMap<Integer, SportsStat>();
				mStatsList = new ArrayList<SportsStat>();
			}
			
			// Iterate through all the attributes and translate their names into stat ids
			int count = atts.getLength();
			
			for (int i = 0; i < count; i++)
			{	
				// Missing or empty values are skipped, so a blank attribute never reaches setStat.
				String value = atts.getValue(i);
				
				// Check for non-null values
				if ((value != null) && (value.length() > 0))
				{
	
					String key = atts.getLocalName(i);
					// Names absent from the lookup table come back as 0 and are dropped.
					int statid = statFromName(key);
		
					if (statid != 0) setStat(statid, value);
				}
			}		
		}
	}
