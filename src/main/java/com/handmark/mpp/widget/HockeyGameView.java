/*
 * Fills the inherited teamLeadersLayout with up to three tables of hockey leaders: goals, assists
 * and saves, in that order. For each group, getTeamLeader collects the flagged players of the away
 * team and then of the home team. A header row plus one row per player is added to the table. A
 * group with no leaders adds no table, and refreshTeamLeaders returns true only if at least one
 * group was built. convertPeriod maps period numbers to display text.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.data.sports.hockey.HockeyPlayer;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

public class HockeyGameView extends SportGameView 
{
	protected static final String TAG = "HockeyGameView";
	
	/**
	 * Field initializers run after the super constructor, so getContext() is available here. Each
	 * header holds one string, so its header row has one cell.
	 */
	private String[] GOALS_HEADER = {getContext().getResources().getString(R.string.leaderGoals)};
	  
	private String[] ASSISTS_HEADER = {getContext().getResources().getString(R.string.leaderAssists)};	
	
	private String[] SAVES_HEADER = {getContext().getResources().getString(R.string.leaderSaves)};

	public HockeyGameView(Context context) {
		this(context, null);
	}

	public HockeyGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean refreshTeamLeaders(SportsEvent event, Team hTeam, Team aTeam) {
		// Clearing first keeps repeated refreshes from stacking old tables.
		teamLeadersLayout.removeAllViews();

		Context ctx = getContext();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		ArrayList<Player> poolOfPlayers = new ArrayList<Player>();
		// The loop index picks the group: 0 goals, 1 assists, 2 saves. The same index drives
		// getTeamLeader and both switches below.
		int totalGroups = 3; // Goals, Assists, Saves
		int totalRowsPerGroup = 0;
		boolean res = false;
		for (int i = 0; i < totalGroups; i++) {			
			poolOfPlayers.clear();
			// away team first, then home team:
			poolOfPlayers.addAll(getTeamLeader(aTeam, i));
			poolOfPlayers.addAll(getTeamLeader(hTeam, i));
			
			final int newTotalRows = poolOfPlayers.size();
			if (newTotalRows > 0) {
				// presence of at least one leaders group 
				// indicates successful search
				res = true;
				TableLayout tl = new TableLayout(ctx);
				tl.setLayoutParams(lp);
				tl.setColumnStretchable(0, true);
				teamLeadersLayout.addView(tl);
				
				// total rows per group:
				totalRowsPerGroup = newTotalRows + 1;
				for (int j = 0; j < totalRowsPerGroup; j++) {					
					TableRow row = new TableRow(ctx);
					row.setLayoutParams(lp);
					tl.addView(row);

					String[] text = null;
					if (j == 0) {
						// header
						row.setBackgroundDrawable(bkDrawable);
						
						switch (i) {
						case 0:
							text = GOALS_HEADER;
							break;
						case 1:
							text = ASSISTS_HEADER;
							break;
						case 2:
							text = SAVES_HEADER;
							break;
						}
						
					} else {
						// entries
						Player cur_player = poolOfPlayers.get(j - 1);
						
						switch (i) {
						case 0:
							text = getGoalsStats(cur_player, getTeam(hTeam, aTeam, cur_player));
							break;
						case 1:
							text = getAssistsStats(cur_player, getTeam(hTeam, aTeam, cur_player));
							break;
						case 2:
							text = getSavesStats(cur_player, getTeam(hTeam, aTeam, cur_player));
							break;
						}
					}
					
					// A stat getter returns null when the stat is empty, and then the row is added
					// with no cells.
					if (text != null) {
						int px = Utils.getPixels(ctx, 5);
						int totalColumns = text.length;
						for (int k = 0; k < totalColumns; k++) {
							// The name column is left-aligned and the value columns right-aligned.
							int align = Gravity.RIGHT;
							if (k == 0) {
								align = Gravity.LEFT;
							}
							TextView tV = new TextView(ctx);
							tV.setPadding(px, px, px, px);
							tV.setGravity(align);
							if (j == 0) {
								// header style:
								tV.setTextAppearance(ctx, R.style.sportRowHeader);
							} else {
								// title style:
								tV.setTextAppearance(ctx, R.style.sportRowItem);
							}
							tV.setText(text[k]);
							row.addView(tV);
						}
					}
				}
				
			}
			
		}
		
		return res;
	}

	private String[] getGoalsStats(Player player, Team team) {
		String[] stats = null;

		if (player != null) {
			// Reads stat 10; an empty value yields null so the player gets no cells.
			if (!player.getStat(10).equals("")) {
				stats = new String[] {
					player.getFullName() + ", " + team.getAbbreviatedName(),
					player.getStat(10)
				};
			}
		}
		
		return stats;
	}

	private String[] getAssistsStats(Player player, Team team) {
		String[] stats = null;

		if (player != null) {
			// Same as the goals row, but reads stat 1.
			if (!player.getStat(1).equals("")) {
				stats = new String[] {
					player.getFullName() + ", " + team.getAbbreviatedName(),
					player.getStat(1)
				};
			}
		}
		
		return stats;
	}

	private String[] getSavesStats(Player player, Team team) {
		String[] stats = null;

		if (player != null) {
			// Same pattern, reading stat 23.
			if (!player.getStat(23).equals("")) {
				stats = new String[] {
					player.getFullName() + ", " + team.getAbbreviatedName(),
					player.getStat(23)
				};
			}
		}
		
		return stats;
	}	

	private ArrayList<Player> getTeamLeader(Team team, int parameter) {
		ArrayList<Player> players = new ArrayList<Player>();
		
		// get icon url once per team
		String logo_url = team.getIconUrl();
		int num = team.getPlayersCount();
		// iterate:
		for (int j = 0; j < num; j++) {
			// Assumes each player is a HockeyPlayer; a null slot is skipped.
			HockeyPlayer cur_player = (HockeyPlayer) team.getPlayerByPosition(j);
			if (cur_player != null) {
				// Set before the leader test, so non-leaders also get the icon URL.
				cur_player.setProperty("player-icon-url", logo_url);
				switch (parameter) {
				case 0:
					if (cur_player.isGoalsLeader()) {
						players.add(cur_player);
					}
					break;
				case 1:
					if (cur_player.isAssistsLeader()) {
						players.add(cur_player);
					}
					break;
				case 2:
					if (cur_player.isSavesLeader()) {
						players.add(cur_player);
					}
					break;
				}
			}
		}
		
		return players;
	}

	public String convertPeriod(String period) {
		// "4" maps to overtime; any other value gives an empty string.
		if (period.equals("1"))
		{return "1st Period";}
		else if (period.equals("2"))
		{return "2nd Period";}
		else if (period.equals("3"))
		{return "3rd Period";}
		else if (period.equals("4"))
		{return "OT Period";}		
		
		return "";
	}
}
