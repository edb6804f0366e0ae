/*
 * Builds the team-leaders section of a baseball game screen. For each of fourteen stat groups,
 * eight hitting groups and then six pitching groups, it gathers the away team's leaders and then
 * the home team's leaders. When a group has any leaders, it adds a table with a header row and one
 * row per leader. getTeamLeader picks players by their leader flags, the stat getters turn each
 * player into cells, and the header arrays give the group titles. The group index links all three,
 * so their switches must keep the same numbering.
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
import com.handmark.mpp.data.sports.baseball.BaseballPlayer;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

public class BaseballGameView extends SportGameView {

	protected static final String TAG = "BaseballGameView";
	
	/**
	 * Each header is a one-cell array, so a header row has one column while a leader row has two.
	 * These initializers run after the superclass constructor returns, which is why getContext()
	 * already has a value here.
	 */
	private String[] HITTING_AB_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderAtBats)
		};
	private String[] HITTING_R_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderRuns)
		};
	private String[] HITTING_H_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderHits)
		};
	private String[] HITTING_RBI_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderRbi)
		};
	private String[] HITTING_2B_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderDoubles)
		};
	private String[] HITTING_3B_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderTriples)
		};
	private String[] HITTING_HR_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderHomeRuns)
		};
	private String[] HITTING_BB_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderWalks)
		};

	/**
	 * The pitching headers carry the group numbering on from 8 to 13, in the same order the
	 * switches use.
	 */
	private String[] PITCHING_IP_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderInningsPitched)
		};
	private String[] PITCHING_H_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderHitsAllowed)
		};
	private String[] PITCHING_R_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderRunsAllowed)
		};
	private String[] PITCHING_ER_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderEarnedRuns)
		};
	private String[] PITCHING_BB_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderTotalWalksAllowed)
		};
	private String[] PITCHING_SO_HEADER = new String[]{	getContext().getResources().getString(R.string.leaderStrikeouts)
		};

	
	/**
	 * Passes null attributes, for use when the view is built in code.
	 */
	public BaseballGameView(Context context) {
		this(context, null);
	}
	
	public BaseballGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	/**
	 * Rebuilds the leaders section from scratch. It returns true when at least one group had a
	 * leader player, even if every stat getter then returned null and no cells were drawn.
	 */
	@Override
	protected boolean refreshTeamLeaders(SportsEvent game, final Team hTeam, final Team aTeam) {
		// Clearing first stops repeated refreshes from stacking old tables under new ones.
		teamLeadersLayout.removeAllViews();
		Context context  = getContext();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		boolean foundStats = false;
		// Must match the cases handled in the header switch, the stat switch and getTeamLeader. A
		// larger value only adds groups whose leader lists are empty, and those are skipped.
		int totalGroups = 14; // number of leader stat groups
		
		for (int i=0; i<totalGroups; i++) {
			ArrayList<Player> players = new ArrayList<Player>();
			// Away leaders are added before home leaders, so they come first in each table.
			players.addAll(getTeamLeader(aTeam, i));
			players.addAll(getTeamLeader(hTeam, i));
			if (players.size() > 0) {
				foundStats = true;
				TableLayout tableLayout = new TableLayout(context);
				tableLayout.setLayoutParams(lp);
				// Stretching column 0 gives the name column the spare width and pushes the value
				// column to the right edge.
				tableLayout.setColumnStretchable(0, true);
				teamLeadersLayout.addView(tableLayout);
				// One header row plus one row per leader. For example, one away leader and two
				// home leaders give 4 rows, and j = 1 to 3 maps to players 0 to 2.
				int totalRowsPerGroup = players.size() + 1;
				for (int j=0; j<totalRowsPerGroup; j++) {
					TableRow tr = new TableRow(context);
					tr.setLayoutParams(lp);
					// The row is attached before its cells are known, so a null stats array leaves
					// an empty row in the table.
					tableLayout.addView(tr);
					String[] stats = null;
					if (j == 0) {
						// bkDrawable comes from the superclass, and only header rows get this
						// background.
						tr.setBackgroundDrawable(bkDrawable);
						switch (i) {
						case 0:
							stats = HITTING_AB_HEADER;
							break;
						case 1:
							stats = HITTING_R_HEADER;
							break;
						case 2:
							stats = HITTING_H_HEADER;
							break;
						case 3:
							stats = HITTING_RBI_HEADER;
							break;
						case 4:
							stats = HITTING_2B_HEADER;
							break;
						case 5:
							stats = HITTING_3B_HEADER;
							break;
						case 6:
							stats = HITTING_HR_HEADER;
							break;
						case 7:
							stats = HITTING_BB_HEADER;
							break;
						case 8:
							stats = PITCHING_IP_HEADER;
							break;
						case 9:
							stats = PITCHING_H_HEADER;
							break;
						case 10:
							stats = PITCHING_R_HEADER;
							break;
						case 11:
							stats = PITCHING_ER_HEADER;
							break;
						case 12:
							stats = PITCHING_BB_HEADER;
							break;
						case 13:
							stats = PITCHING_SO_HEADER;
							break;
						default:
							break;
						}
					}
					else {
						// Player rows start at j = 1, hence the minus one.
						Player player = players.get(j-1);
						switch (i) {
						case 0:
							stats = getAtBatsStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 1:
							stats = getRunsStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 2:
							stats = getHitsStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 3:
							stats = getRbiStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 4:
							stats = getDoublesStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 5:
							stats = getTriplesStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 6:
							stats = getHomeRunsStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 7:
							stats = getWalksStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 8:
							stats = getInningsPitchedStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 9:
							stats = getHitsAllowedStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 10:
							stats = getRunsAllowedStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 11:
							stats = getEarnedRunsAllowedStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 12:
							stats = getTotalWalksAllowedStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 13:
							stats = getStrikeoutsStats(player, getTeam(hTeam, aTeam, player));
							break;
						default:
							break;
						}
					}
					if (stats != null) {
						// The 5 is converted by Utils.getPixels for the current display, and the
						// same padding goes on all four sides of every cell.
						int padding = Utils.getPixels(context, 5);
						int numColumns = stats.length;
						for (int k=0; k<numColumns; k++) {
							int gravity;
							// The first cell, the title or the player-and-team text, is
							// left-aligned, and every value cell is right-aligned.
							if (k == 0) {
								gravity = Gravity.LEFT;
							}
							else {
								gravity = Gravity.RIGHT;
							}
							TextView view = new TextView(context);
							view.setPadding(padding, padding, padding, padding);
							view.setGravity(gravity);
							// Header rows and leader rows differ only in text style.
							if (j == 0) {
								view.setTextAppearance(context, R.style.sportRowHeader);
							}
							else {
								view.setTextAppearance(context, R.style.sportRowItem);
							}
							view.setText(stats[k]);
							tr.addView(view);
						}
					}
				}
			}
		}
		
		return foundStats;
	}
	
	/**
	 * Each stat getter returns null for a null player or an empty stat, which leaves that row
	 * without cells. Otherwise it returns two cells: the full name, a comma and the team's
	 * abbreviated name, then the raw stat string from one numbered slot of the player. The getters
	 * differ only in which slot they read.
	 */
	private String[] getAtBatsStats(Player player, Team team) {
		return (player == null || player.getStat(2).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(2)};
	}

	private String[] getRunsStats(Player player, Team team) {
		return (player == null || player.getStat(3).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(3)};
	}

	private String[] getHitsStats(Player player, Team team) {
		return (player == null || player.getStat(4).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(4)};
	}

	private String[] getRbiStats(Player player, Team team) {
		return (player == null || player.getStat(6).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(6)};
	}

	private String[] getDoublesStats(Player player, Team team) {
		return (player == null || player.getStat(8).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(8)};
	}

	private String[] getTriplesStats(Player player, Team team) {
		return (player == null || player.getStat(9).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(9)};
	}

	private String[] getHomeRunsStats(Player player, Team team) {
		return (player == null || player.getStat(10).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(10)};
	}

	private String[] getWalksStats(Player player, Team team) {
		return (player == null || player.getStat(14).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(14)};
	}

	/**
	 * The pitching getters follow the same pattern with their own slots.
	 */
	private String[] getInningsPitchedStats(Player player, Team team) {
		return (player == null || player.getStat(46).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(46)};
	}

	private String[] getHitsAllowedStats(Player player, Team team) {
		return (player == null || player.getStat(47).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(47)};
	}

	private String[] getRunsAllowedStats(Player player, Team team) {
		return (player == null || player.getStat(63).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(63)};
	}

	private String[] getEarnedRunsAllowedStats(Player player, Team team) {
		return (player == null || player.getStat(48).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(48)};
	}

	private String[] getTotalWalksAllowedStats(Player player, Team team) {
		return (player == null || player.getStat(50).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(50)};
	}

	private String[] getStrikeoutsStats(Player player, Team team) {
		return (player == null || player.getStat(51).equals(""))?null:new String[]{player.getFullName() + ", " + team.getAbbreviatedName(), player.getStat(51)};
	}

	/**
	 * Scans positions 0 to getPlayersCount() - 1 and collects the players whose leader flag for
	 * the given group is set. An unknown type gives an empty list. Every player on the team must
	 * be a BaseballPlayer, or the cast throws.
	 */
	private ArrayList<Player> getTeamLeader(Team team, int type) {
		ArrayList<Player> list = new ArrayList<Player>();
		String logo_url = team.getIconUrl();
		int num = team.getPlayersCount();
		for (int j=0; j<num; j++) {
			BaseballPlayer player = (BaseballPlayer)team.getPlayerByPosition(j);
			// Empty positions are skipped.
			if (player != null) {
				// Every non-null player, leader or not, gets the team icon URL stored under
				// player-icon-url. This happens on each call, which means once per team for every
				// group.
				player.setProperty("player-icon-url", logo_url);
				switch (type) {
				case 0:
					if (player.isAtBatsLeader()) {
						list.add(player);
					}
					break;
				case 1:
					if (player.isRunsScoredLeader()) {
						list.add(player);
					}
					break;
				case 2:
					if (player.isHitsLeader()) {
						list.add(player);
					}
					break;
				case 3:
					if (player.isRunsBattedInLeader()) {
						list.add(player);
					}
					break;
				case 4:
					if (player.isDoublesLeader()) {
						list.add(player);
					}
					break;
				case 5:
					if (player.isTriplesLeader()) {
						list.add(player);
					}
					break;
				case 6:
					if (player.isHomeRunsLeader()) {
						list.add(player);
					}
					break;
				case 7:
					if (player.isWalksLeader()) {
						list.add(player);
					}
					break;
				case 8:
					if (player.isInningsPitchedLeader()) {
						list.add(player);
					}
					break;
				case 9:
					if (player.isHitsAllowedLeader()) {
						list.add(player);
					}
					break;
				case 10:
					if (player.isRunsAllowedLeader()) {
						list.add(player);
					}
					break;
				case 11:
					if (player.isEarnedRunsAllowedLeader()) {
						list.add(player);
					}
					break;
				case 12:
					if (player.isTotalWalksAllowedLeader()) {
						list.add(player);
					}
					break;
				case 13:
					if (player.isStrikeOutsLeader()) {
						list.add(player);
					}
					break;
				default:
					break;
				}
			}
		}	
		
		// The list keeps team position order, which sets the row order within each team's part of
		// a table.
		return list;
	}
}
