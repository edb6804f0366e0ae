/*
 * Builds the football parts of a game screen: the story action bar's video, save and share
 * buttons, and a team leaders section made of one table per stat group. refreshTeamLeaders goes
 * through three groups. For each group it asks getTeamLeader for the away team's flagged players
 * and then the home team's. It turns each player into a row through the matching get*Stats method
 * and uses a header array for the first row. mOnClickVideo opens the configured live-video
 * package, or searches the app store for it.
 */
package com.handmark.mpp.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.data.sports.football.FootballEvent;
import com.handmark.mpp.data.sports.football.FootballPlayer;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;

public class FootballGameView extends SportGameView implements Enclosure.ImageReadyListener {

	protected static final String TAG = "FootballGameView";

	/**
	 * Header rows for the three leader tables: a group title, then three column labels, matching
	 * the name plus three stats that the get*Stats methods return. They are built from
	 * getContext() in field initializers, which run after the superclass constructor.
	 */
	private String[] PASSING_HEADER = { getContext().getResources().getString(R.string.sports_passing),
										getContext().getResources().getString(R.string.sports_cp_at),	
										getContext().getResources().getString(R.string.sports_yds),	
										getContext().getResources().getString(R.string.sports_td)		};
	private String[] RUSHING_HEADER = { getContext().getResources().getString(R.string.sports_rushing),
										getContext().getResources().getString(R.string.sports_att),
										getContext().getResources().getString(R.string.sports_yds),
										getContext().getResources().getString(R.string.sports_td)		};
	private String[] RECEIVING_HEADER = { getContext().getResources().getString(R.string.sports_receiving),
										  getContext().getResources().getString(R.string.sports_rec),	
										  getContext().getResources().getString(R.string.sports_yds),	
										  getContext().getResources().getString(R.string.sports_td)		};
	/**
	 * Does nothing when no package name is configured. When the package manager has no launch
	 * intent for the package, it opens an ACTION_VIEW market search for it instead. The context is
	 * cast to Activity, so this view must be hosted in one.
	 */
	protected OnClickListener mOnClickVideo = new OnClickListener() {
		public void onClick(View view) {
			String packagename = Configuration.watch_live_packagename();
			if (packagename != null && packagename.length() > 0) {
				Activity a = (Activity) getContext();
				PackageManager pkgMgr = a.getPackageManager();
				Intent i = pkgMgr.getLaunchIntentForPackage(packagename);
				if (i == null) {
					Diagnostics.d(TAG, "Application NOT installed, search Market");
					i = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://search?q=pname:" + packagename));
				}
				a.startActivity(i);
			}
		}
	};

	public FootballGameView(Context context) {
		this(context, null);
	}

	public FootballGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updateButtonBarButtons(View actionBar) {
		if(mStory != null) {
			int buttonCount = 0;
			
			Button videoButton = (Button) actionBar.findViewById(R.id.story_video);
			if (videoButton != null) {
				Object obj = mStory.getParsedContent();
				if (obj instanceof FootballEvent) {
					FootballEvent fe = (FootballEvent) obj;
					// The label depends on the event's TV channel, upper-cased and compared
					// against two channel names. The button is shown only while the event is live
					// and a live-video package is configured.
					String channel = "";
					if (fe != null) {
						channel = fe.getTVChannel().toUpperCase();
					}
					if (channel.equals("NBC") || channel.equals("NFL NETWORK")) {
						videoButton.setText("Watch Live");
					} else {
						videoButton.setText("Red Zone");
					}
					if (fe.isLive() && Configuration.watch_live_packagename().length() > 0) {
						videoButton.setVisibility(View.VISIBLE);
						buttonCount++;
					} else {
						videoButton.setVisibility(View.GONE);
					}
					videoButton.setOnClickListener(mOnClickVideo);
				} else {
					videoButton.setVisibility(View.GONE);
				}
			}
			
			Button saveButton = (Button) actionBar.findViewById(R.id.story_save);
			if(saveButton != null) {
				saveButton.setOnClickListener(mOnClickSave);
				if(mStory.isSaved())
					saveButton.setText(R.string.save_story_remove);
				else
					saveButton.setText(R.string.save_story);
				// The save button counts whenever present, while video and share count only when
				// visible.
				buttonCount++;
			}
			
			Button shareButton = (Button) actionBar.findViewById(R.id.story_share);
			if(shareButton != null) {
				shareButton.setOnClickListener(mOnClickShare);
				if(mStory.isShareable()) {
					shareButton.setVisibility(VISIBLE);
					buttonCount++;
				}
				else {
					shareButton.setVisibility(GONE);
				}
			}
			
			// A count of 1 with a save button means neither video nor share is shown. The lone
			// save button then drops its weight, wraps its content and gets side padding from
			// Utils.getPixels of 50 instead of stretching.
			if ((buttonCount == 1) && (saveButton != null)) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 0;
				int padding = Utils.getPixels(getContext(), 50);
				saveButton.setPadding(padding, 0, padding, 0);
				saveButton.setLayoutParams(lp);
			}
		}
	}
	
	@Override
	protected boolean refreshTeamLeaders(SportsEvent game, Team homeTeam, Team awayTeam) {
		boolean foundLeaders = false;
		teamLeadersLayout.removeAllViews();
		Context ctx = getContext();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		final int NUM_GROUPS = 3;
		for (int x = 0; x < NUM_GROUPS; x++) {
			ArrayList<Player> leaders = new ArrayList<Player>();
			// Away leaders come before home leaders. A group with no leaders from either team gets
			// no table.
			leaders.addAll(getTeamLeader(awayTeam,x));
			leaders.addAll(getTeamLeader(homeTeam,x));
			if (leaders.size() > 0) {
				foundLeaders = true;
				TableLayout tableLayout = new TableLayout(ctx);
				tableLayout.setLayoutParams(lp);
				tableLayout.setColumnStretchable(0, true);
				teamLeadersLayout.addView(tableLayout);
				// One header row plus one row per leader. For example, one away and two home
				// passing leaders give four rows, with row y showing leaders.get(y-1).
				int numRows = leaders.size() + 1;
				for (int y = 0; y < numRows; y++) {
					TableRow tr = new TableRow(ctx);
					tr.setLayoutParams(lp);
					tableLayout.addView(tr);
					String[] stats = null;
					if (y == 0) {
						tr.setBackgroundDrawable(bkDrawable);
						switch(x) {
						case 0:
							stats = PASSING_HEADER;
							break;
						case 1:
							stats = RUSHING_HEADER;
							break;
						case 2:
							stats = RECEIVING_HEADER;
							break;
						}
					} else {
						Player p = leaders.get(y-1);
						switch(x) {
						case 0:
							stats = getPassingStats(p, getTeam(homeTeam, awayTeam, p));
							break;
						case 1:
							stats = getRushingStats(p, getTeam(homeTeam, awayTeam, p));
							break;
						case 2:
							stats = getReceivingStats(p, getTeam(homeTeam, awayTeam, p));
							break;
						}
					}
					// A player whose get*Stats call returned null still gets a row, but the row
					// holds no cells.
					if (stats != null) {
						int padding = Utils.getPixels(ctx, 5);
						int numTCs = stats.length;
						for (int z = 0; z < numTCs; z++) {
							// The title or name cell is left aligned and the stat cells right
							// aligned.
							int gravity = Gravity.RIGHT;
							if (z == 0) {
								gravity = Gravity.LEFT;
							}
							TextView tv = new TextView(ctx);
							tv.setPadding(padding, padding, padding, padding);
							tv.setGravity(gravity);
							if (y == 0)
								tv.setTextAppearance(ctx, R.style.sportRowHeader);
							else
								tv.setTextAppearance(ctx, R.style.sportRowItem);
							tv.setText(stats[z]);
							tr.addView(tv);
						}
					}
				}
			}
		}
		return foundLeaders;
	}

	/**
	 * Returns null when p is null or its first listed stat is empty. Otherwise it returns the name
	 * with the team abbreviation, then three stats in header column order. The rushing and
	 * receiving methods follow the same pattern with their own stat indices.
	 */
	private String[] getPassingStats(Player p, Team t) {
		String[] stats = null;
		if (p != null) {
			if (!p.getStat(1).equals("")) {
				stats = new String[] { p.getFullName() + ", " + t.getAbbreviatedName(),
						p.getStat(1),
						p.getStat(3),
						p.getStat(5) };
			}
		}
		return stats;
	}

	private String[] getRushingStats(Player p, Team t) {
		String[] stats = null;
		if (p != null) {
			if (!p.getStat(12).equals("")) {
				stats = new String[] { p.getFullName() + ", " + t.getAbbreviatedName(),
						p.getStat(12),
						p.getStat(13),
						p.getStat(15) };
			}
		}
		return stats;
	}

	private String[] getReceivingStats(Player p, Team t) {
		String[] stats = null;
		if (p != null) {
			if (!p.getStat(7).equals("")) {
				stats = new String[] { p.getFullName() + ", " + t.getAbbreviatedName(),
						p.getStat(7),
						p.getStat(8),
						p.getStat(10) };
			}
		}
		return stats;
	}

	/**
	 * Collects the team's players flagged as leaders for group 0, 1 or 2. As a side effect, every
	 * non-null player gets the team's icon URL as its player-icon-url property. The cast requires
	 * every player to be a FootballPlayer.
	 */
	private ArrayList<Player> getTeamLeader(Team team, int position) {
		ArrayList<Player> leaders = new ArrayList<Player>();
		String logo_url = team.getIconUrl();
		int num = team.getPlayersCount();
		for (int y = 0; y < num; y++) {
			FootballPlayer p = (FootballPlayer) team.getPlayerByPosition(y);
			if (p != null) {
				p.setProperty("player-icon-url", logo_url);
				switch(position) {
				case 0:
					if (p.isPassingLeader()) {
						leaders.add(p);
					}
					break;
				case 1:
					if (p.isRushingLeader()) {
						leaders.add(p);
					}
					break;
				case 2:
					if (p.isReceivingLeader()) {
						leaders.add(p);
					}
					break;
				}
			}
		}
		return leaders;
	}

	/**
	 * For example, "3" gives "3rd Quarter"; any value other than "1" to "4" gives an empty string.
	 */
	public String convertPeriod(String p) {
		return p.equals("1") ? "1st Quarter" : p.equals("2") ? "2nd Quarter" : p.equals("3") ? "3rd Quarter" : p.equals("4") ? "4th Quarter" : "";
	}
}
