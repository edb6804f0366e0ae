/*
 * Builds the basketball team-leaders section of a game view. For each of five stat categories, it
 * collects the players flagged as leaders on the away team and then the home team. If there are
 * any, it adds a table with a header row and one row per leader to teamLeadersLayout.
 * refreshTeamLeaders drives the work, getTeamLeader picks players by category index, and the
 * get…Stats helpers turn each player into cell texts. The category index 0–4 (points, rebounds,
 * assists, steals, blocks) is shared by three switches, so its order must match in each.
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
import com.handmark.mpp.data.sports.basketball.BasketballPlayer;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

public class BasketballGameView extends SportGameView
{
	protected static final String TAG = "BasketballGameView"; 

	/**
	 * Each header is a one-element array, so a header row gets a single left-aligned cell;
	 * getContext() is usable here because field initializers run after the superclass constructor.
	 */
	private String[] POINTS_HEADER = {getContext().getResources().getString(R.string.leaderPoints)};
	private String[] REBOUNDS_HEADER = {getContext().getResources().getString(R.string.leaderRebounds)};
	private String[] ASSISTS_HEADER = {getContext().getResources().getString(R.string.leaderAssists)};
	private String[] STEALS_HEADER = {getContext().getResources().getString(R.string.leaderSteals)};
	private String[] BLOCKS_HEADER = {getContext().getResources().getString(R.string.leaderBlocks)};

    public BasketballGameView(Context context)
    {
    	this(context, null);
    }

    public BasketballGameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
	/**
	 * Returns true when any category had a leader on either team; the layout is emptied first so
	 * repeated refreshes do not stack tables.
	 */
	@Override
	protected boolean refreshTeamLeaders(SportsEvent event, Team hTeam, Team aTeam)
	{
		teamLeadersLayout.removeAllViews();
		
    	Context ctx = getContext();
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
    	boolean foundStats = false;
		
		final int totalGroups = 5;
		for (int i = 0; i < totalGroups; i++)
		{
			ArrayList<Player> players = new ArrayList<Player>();
			// Away leaders come before home leaders, so they are listed first; a tied category can
			// give several rows for one team.
			players.addAll(getTeamLeader(aTeam, i));
			players.addAll(getTeamLeader(hTeam, i));
			if (players.size() > 0)
			{
				foundStats = true;
				TableLayout tableLayout = new TableLayout(ctx);
				tableLayout.setLayoutParams(lp);
				tableLayout.setColumnStretchable(0, true);
				teamLeadersLayout.addView(tableLayout);
		
				// One extra row for the header: two leaders give three rows, with j = 1 and j = 2
				// mapping to players.get(0) and players.get(1).
				final int totalRowsPerGroup = players.size() + 1;
				for (int j = 0; j < totalRowsPerGroup; j++)
				{
					TableRow tr = new TableRow(ctx);
					tr.setLayoutParams(lp);
					tableLayout.addView(tr);
		
					String[] stats = null;
					if (j == 0)
					{
						tr.setBackgroundDrawable(bkDrawable);
						switch (i)
						{
						case 0:
							stats = POINTS_HEADER;
							break;
						case 1:
							stats = REBOUNDS_HEADER;
							break;
						case 2:
							stats = ASSISTS_HEADER;
							break;
						case 3:
							stats = STEALS_HEADER;
							break;
						case 4:
							stats = BLOCKS_HEADER;
							break;
						}
					}
					else
					{
						Player player = players.get(j - 1);
						switch (i)
						{
						case 0:
							stats = getPointsStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 1:
							stats = getReboundsStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 2:
							stats = getAssistsStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 3:
							stats = getStealsStats(player, getTeam(hTeam, aTeam, player));
							break;
						case 4:
							stats = getBlocksStats(player, getTeam(hTeam, aTeam, player));
							break;
						}
					}
					// A helper returns null when the player's stat is empty; the row is already in
					// the table, so it stays without cells.
					if (stats != null)
					{
						final int padding = Utils.getPixels(ctx, 5);
						int numColumns = stats.length;
						for (int k = 0; k < numColumns; k++)
						{
							// Names sit left and values right; with column 0 stretchable, the
							// values line up at the table's right edge.
							int gravity = (k == 0) ? Gravity.LEFT : Gravity.RIGHT;
							TextView view = new TextView(ctx);
							view.setPadding(padding, padding, padding, padding);
							view.setGravity(gravity);
							if (j == 0)
								view.setTextAppearance(ctx, R.style.sportRowHeader);
							else
								view.setTextAppearance(ctx, R.style.sportRowItem);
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
	 * Returns the cells "Full Name, ABBR" and the value of stat index 18, or null when the player
	 * is null or that stat is empty; the next four helpers do the same with indices 24, 2, 26 and
	 * 5.
	 */
	private String[] getPointsStats(Player player, Team team)
	{
		String[] stats = null;
		if (player != null)
		{
			if (!player.getStat(18).equals(""))
				stats = new String[]{
					player.getFullName() + ", " + team.getAbbreviatedName(), 
					player.getStat(18)};			
		}
		return stats;
	}
	
	private String[] getReboundsStats(Player player, Team team)
	{
		String[] stats = null;
		if (player != null)
		{
			if (!player.getStat(24).equals(""))
				stats = new String[]{
					player.getFullName() + ", " + team.getAbbreviatedName(), 
					player.getStat(24)};
		}
		return stats;
	}
	
	private String[] getAssistsStats(Player player, Team team)
	{
		String[] stats = null;
		if (player != null)
		{
			if (!player.getStat(2).equals(""))
				stats = new String[]{
					player.getFullName() + ", " + team.getAbbreviatedName(), 
					player.getStat(2)};
		}
		return stats;
	}
	
	private String[] getStealsStats(Player player, Team team)
	{
		String[] stats = null;
		if (player != null)
		{
			if (!player.getStat(26).equals(""))
				stats = new String[]{
					player.getFullName() + ", " + team.getAbbreviatedName(), 
					player.getStat(26)};
		}
		return stats;
	}
	
	private String[] getBlocksStats(Player player, Team team)
	{
		String[] stats = null;
		if (player != null)
		{
			if (!player.getStat(5).equals(""))
				stats = new String[]{
					player.getFullName() + ", " + team.getAbbreviatedName(), 
					player.getStat(5)};
		}
		return stats;
	}
	
	/**
	 * Returns the team's players whose leader flag matches type; an unknown type yields an empty
	 * list. Every non-null player is tagged with the team icon URL as a side effect, leader or
	 * not.
	 */
	private ArrayList<Player> getTeamLeader(Team team, int type)
	{
		ArrayList<Player> list = new ArrayList<Player>();
		String logo_url = team.getIconUrl();
		
		final int num = team.getPlayersCount();
		for (int j = 0; j < num; j++)
		{
			BasketballPlayer player = (BasketballPlayer) team.getPlayerByPosition(j);
			if (player != null)
			{
				player.setProperty("player-icon-url", logo_url);

				switch (type)
				{
				case 0:
					if (player.isPointsLeader())
						list.add(player);
					break;
				case 1:
					if (player.isReboundsLeader())
						list.add(player);
					break;
				case 2:
					if (player.isAssistsLeader())
						list.add(player);
					break;
				case 3:
					if (player.isStealsLeader())
						list.add(player);
					break;
				case 4:
					if (player.isBlocksLeader())
						list.add(player);
					break;
				}
			}
		}
		
		return list;
	}
}
