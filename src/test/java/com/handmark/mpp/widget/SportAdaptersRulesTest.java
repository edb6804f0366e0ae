/*
 * Checks that each per-sport adapter applies its own rules for standings, player stats, rosters,
 * depth charts and team stats. Each test builds an rss reply from XML strings: bookmarks whose
 * behavior attribute picks the kind of list, and channels whose items carry escaped SportsML. It
 * hands the reply to SportsAdapterTest.answer, then gets the adapter for "G" plus the bookmark id.
 * Each row is rendered with getView, and the visible, non-empty TextView texts are collected in
 * tree order. Assertions check the order of those texts with inOrder and check that others are
 * absent with contains, calling selectBucket between reads to switch tabs.
 */
package com.handmark.mpp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.mpp.data.sports.hockey.HockeyPlayer;
import com.handmark.mpp.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules in which the per-sport adapters differ, fed rss replies with SportsML as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class SportAdaptersRulesTest {
	/**
	 * Parent handed to every getView call; it sits on the Robolectric application so the rows have
	 * a real context to be built in.
	 */
	private final ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());

	/**
	 * The behavior element carries the given key set to "1", which is what each test varies per
	 * sport; each feed id becomes a feed element titled "F" plus the id. For example,
	 * bookmark("852", "sports-soccer-teams", "8521") gives one feed titled F8521 under a bookmark
	 * titled B852.
	 */
	static String bookmark(String id, String key, String... feeds) {
		StringBuilder b = new StringBuilder("<bookmark id=\"" + id + "\"><behavior " + key + "=\"1\"/><title>B" + id + "</title>");
		for (String f : feeds)
			b.append("<feed id=\"").append(f).append("\"><title>F").append(f).append("</title></feed>");
		return b.append("</bookmark>").toString();
	}

	/**
	 * Each item gets id "<channel>-i", t = 100 - i and an added p = items.length - i, so with
	 * three items p runs 3, 2, 1 and t runs 100, 99, 98.
	 */
	static String channel(String id, String... items) {
		StringBuilder b = new StringBuilder("<channel id=\"" + id + "\">");
		for (int i = 0; i < items.length; i++)
			b.append(SportsAdapterTest.item(id + "-" + i, 100 - i, items[i]).replaceFirst(" t=", " p=\"" + (items.length - i) + "\" t="));
		return b.append("</channel>").toString();
	}

	/**
	 * The abbreviation is the id upper-cased, so "nyk" gives "NYK"; meta goes inside team-metadata
	 * and inner goes after it.
	 */
	static String team(String id, String name, String meta, String inner) {
		return "<team id=\"" + id + "\"><team-metadata><name full=\"" + name + "\" abbreviation=\"" + id.toUpperCase() + "\"/>" + meta + "</team-metadata>" + inner + "</team>";
	}

	/**
	 * The stats text is spliced right after "<team-stats ", so it must supply the attributes and
	 * then close the tag with ">" before any child elements. For example, "games-back=\"0\"><rank
	 * .../>" yields <team-stats games-back="0"><rank .../></team-stats>. Hockey passes text
	 * starting with ">" because it has no attributes.
	 */
	static String standing(String id, String name, String conf, String div, String stats) {
		return "<sports-content><standing>" + team(id, name, "<sports-content-codes><sports-content-code code-type=\"conference\" code-name=\"" + conf
				+ "\"/><sports-content-code code-type=\"division\" code-name=\"" + div + "\"/></sports-content-codes>", "<team-stats " + stats + "</team-stats>")
				+ "</standing></sports-content>";
	}

	/**
	 * The uniform number is the id without its first character, so "p81" wears 81; the full name
	 * is the id followed by " Name".
	 */
	static String player(String id, String pos, String inner) {
		return "<player id=\"" + id + "\"><player-metadata position-regular=\"" + pos + "\" uniform-number=\"" + id.substring(1) + "\"><name full=\"" + id
				+ " Name\" first=\"" + id + "\" last=\"Name\"/></player-metadata>" + inner + "</player>";
	}

	/**
	 * Puts every player under one team with id "t", named "Team".
	 */
	static String players(String... players) {
		return "<sports-content>" + team("t", "Team", "", String.join("", players)) + "</sports-content>";
	}

	/** What each row of the adapter shows, in order. */
	private List<String> shown(BaseAdapter a) {
		// Each row is built fresh with a null convertView, so no view is reused between rows.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			texts(a.getView(i, null, parent), out);
		return out;
	}

	/**
	 * Depth-first and pre-order: a view that is INVISIBLE or GONE is skipped together with all its
	 * children. Empty TextViews add nothing, but their visibility still applies.
	 */
	private static void texts(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Each expected text must appear after the previous one's match, with any rows allowed in
	 * between. Here at is the absolute index of the last match and i is relative to the sublist
	 * that starts at at + 1. For shown [A, x, B] and texts A, B: A gives i = 0 so at = 0, then B
	 * gives i = 1 in [x, B] so at = 2. A repeated text matches its first occurrence after at.
	 */
	public static void inOrder(List<String> shown, String... texts) {
		int at = -1;
		for (String t : texts) {
			int i = shown.subList(at + 1, shown.size()).indexOf(t);
			assertTrue(t + " after index " + at + " in " + shown, i >= 0);
			at += i + 1;
		}
	}

	/**
	 * The cast is unchecked, so a wrong adapter kind fails with ClassCastException where the
	 * caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends BaseItemsAdapter> T adapter(String bookmarkId) {
		BaseItemsAdapter a = BaseItemsAdapter.createItemsAdapter(null, bookmarkId);
		// Loads the items from what answer stored, before any row is read.
		a.updateAvailableItems(false, false);
		return (T) a;
	}

	@Test
	public void standingsOfEachSportRankAndLeaveOutTheirLeadersInTheWildCard() throws Exception {
		// Baseball has two channels (AL, NL), hockey two (East, West) and soccer one. Within each
		// channel, the feed order fixes the p values given by channel.
		SportsAdapterTest.answer(bookmark("823", "sports-baseball-teams", "8231", "8232") + bookmark("843", "sports-icehockey-teams", "8431", "8432")
				+ bookmark("852", "sports-soccer-teams", "8521")
				+ channel("8231", standing("nyk", "Knights", "AL", "AL East", "games-back=\"0\" wc-games-back=\"0\" streak=\"W3\" clinched-division=\"true\"><rank competition-scope=\"division\" value=\"1\"/>"),
						standing("tbr", "Rays", "AL", "AL East", "games-back=\"2\" wc-games-back=\"1\" streak=\"L1\"><rank competition-scope=\"division\" value=\"2\"/>"),
						standing("sea", "Sounds", "AL", "AL West", "games-back=\"0\" wc-games-back=\"0\"><rank competition-scope=\"division\" value=\"1\"/>"))
				+ channel("8232", standing("chi", "Comets", "NL", "NL Central", "games-back=\"0\"><rank competition-scope=\"division\" value=\"1\"/>"))
				+ channel("8431", standing("tor", "Tundra", "East", "Atlantic", "><outcome-totals wins=\"44\" losses=\"24\" standing-points=\"96\"/><rank competition-scope=\"conference\" value=\"1\"/><rank competition-scope=\"division\" value=\"1\"/>"),
						standing("mtl", "Voyageurs", "East", "Atlantic", "><outcome-totals wins=\"30\" losses=\"40\" standing-points=\"66\"/><rank competition-scope=\"conference\" value=\"3\"/><rank competition-scope=\"division\" value=\"3\"/>"),
						standing("det", "Dynamos", "East", "Atlantic", "><outcome-totals wins=\"38\" losses=\"31\" standing-points=\"85\"/><rank competition-scope=\"conference\" value=\"2\"/><rank competition-scope=\"division\" value=\"2\"/>"))
				+ channel("8432", standing("van", "Ravens", "West", "Pacific", "><rank competition-scope=\"conference\" value=\"1\"/>"))
				+ channel("8521", standing("rvu", "Riverside", "", "", "><outcome-totals wins=\"15\" losses=\"11\" ties=\"8\" events-played=\"34\" standing-points=\"53\"/>"),
						standing("nbr", "Northbridge", "", "", "><outcome-totals wins=\"22\" losses=\"5\" ties=\"7\" events-played=\"34\" standing-points=\"73\"/>")));

		// baseball: a tab a league, divisions in it with games back and streak; the wild card drops each division's leader
		SportsAdapter mlb = adapter("G823");
		// Only Knights carries clinched-division="true", and its name is shown with the "x-"
		// prefix.
		inOrder(shown(mlb), "AL", "NL", "Wild card", "AL East", "Team", "GB", "Streak", "x-Knights", "0", "W3", "Rays", "2", "L1", "AL West", "Sounds");
		// Tab 2 is the third one, the wild card.
		mlb.selectBucket(2);
		List<String> wild = shown(mlb);
		inOrder(wild, "AL", "Rays", "NL");
		// Knights and Sounds rank 1 in their divisions and Comets in theirs, so all three are left
		// out; Rays, ranked 2, stays.
		assertFalse(wild.toString(), wild.contains("x-Knights") || wild.contains("Sounds") || wild.contains("Comets"));
		// hockey: points instead of a percentage; the wild card drops only each conference's leader, then goes by rank
		SportsAdapter nhl = adapter("G843");
		// The feed lists Tundra, Voyageurs, Dynamos, but the rows come as Tundra 96, Dynamos 85,
		// Voyageurs 66, which follows both the division rank and the points.
		inOrder(shown(nhl), "East", "West", "Wild card", "Atlantic", "PTS", "Tundra", "96", "Dynamos", "85", "Voyageurs", "66");
		nhl.selectBucket(2);
		wild = shown(nhl);
		// Tundra and Ravens have conference rank 1 and are dropped; Dynamos (rank 2) comes before
		// Voyageurs (rank 3).
		inOrder(wild, "East", "Dynamos", "Voyageurs", "West");
		assertFalse(wild.toString(), wild.contains("Tundra") || wild.contains("Ravens"));
		// soccer: the table in the server's position order, with played, won, drawn, lost and points
		inOrder(shown(adapter("G852")), "Northbridge", "34", "22", "7", "5", "73", "Riverside", "34", "15", "8", "11", "53");
	}

	@Test
	public void playerStatsOfEachSportGoToTheirTabsByTheirOwnRules() throws Exception {
		String fb = "<player-stats><player-stats-american-football>";
		String bb = "<player-stats><player-stats-basketball>";
		// Left open after the element name so that each player's string supplies its attributes.
		// p91 closes the element at once with "/>", while p35 adds ">" and a child element.
		String hk = "<player-stats><player-stats-ice-hockey ";
		SportsAdapterTest.answer(bookmark("815", "sports-football-stats-player", "8151") + bookmark("835", "sports-basketball-stats-player", "8351")
				+ bookmark("845", "sports-icehockey-stats-player", "8451")
				+ channel("8151", players(
						player("p1", "quarterback", fb + "<stats-american-football-passing passes-completions=\"0\" passes-attempts=\"0\" passer-rating=\"0.0\"/>"
								+ "<stats-american-football-rushing rushes-attempts=\"3\" rushes-yards=\"12\"/></player-stats-american-football></player-stats>"),
						player("p81", "wide-receiver", fb + "<stats-american-football-passing receptions-total=\"31\" receptions-yards=\"486\"/></player-stats-american-football></player-stats>"),
						player("p55", "linebacker", fb + "<stats-american-football-defensive tackles-total=\"0\" interceptions-total=\"2\" interceptions-yards=\"40\"/></player-stats-american-football></player-stats>"),
						player("p3", "kicker", fb + "<stats-american-football-field-goals minimum-distance=\"40\" made=\"3\" attempts=\"5\"/>"
								+ "<stats-american-football-field-goals minimum-distance=\"45\" made=\"1\" attempts=\"1\"/></player-stats-american-football></player-stats>")))
				+ channel("8351", players(player("p3", "point-guard", bb + "<stats-basketball-offensive assists-total=\"593\" turnovers-total=\"190\" assists-per-game=\"7.8\"/></player-stats-basketball></player-stats>")))
				+ channel("8451", players(player("p91", "C", hk + "events-played=\"76\" points=\"89\" assists=\"51\" penalty-minutes=\"22\"/></player-stats>"),
						player("p35", "G", hk + "events-played=\"58\"><stats-ice-hockey-defensive goaltender-wins=\"34\" saves=\"1560\" save-percentage=\".919\"/></player-stats-ice-hockey></player-stats>"))));

		// football: an empty passer rating leaves no passing row, receptions come in the passing element, no tackles no defense row
		SportsAdapter nfl = adapter("G815");
		List<String> offense = shown(nfl);
		// p1's passing attributes are all zero with a 0.0 rating, so only his rushing (3 attempts,
		// 12 yards) appears. p81's receptions come from inside a passing element.
		inOrder(offense, "Rushing", "p1 Name", "3", "12", "Receiving", "p81 Name", "31", "486");
		assertFalse(offense.toString(), offense.contains("Passing"));
		nfl.selectBucket(1);
		List<String> defense = shown(nfl);
		inOrder(defense, "Interceptions", "p55 Name", "2", "40");
		// p55 has tackles-total 0 and 2 interceptions, so he appears in the interceptions section
		// alone.
		assertEquals(defense.toString(), 1, Collections.frequency(defense, "p55 Name"));
		nfl.selectBucket(2);
		inOrder(shown(nfl), "Field goals", "p3 Name", "3/5"); // only the ranges the app knows count
		// The 45-yard range gives "1/1", which must not appear; list contains matches whole texts
		// only.
		assertFalse(shown(nfl).contains("1/1"));
		// basketball: the assists-to-turnovers ratio is worked out
		SportsAdapter nba = adapter("G835");
		nba.selectBucket(2);
		// The ratio is 593 / 190 = 3.1210..., shown to two decimals as "3.12".
		inOrder(shown(nba), "p3 Name", "593", "7.8", "190", "3.12");
		// hockey: a skater's goals are points less assists; the goalie goes to the goalie tab only
		SportsAdapter nhl = adapter("G845");
		List<String> scoring = shown(nhl);
		// Goals are 89 points minus 51 assists, which is 38. They sit between games played (76)
		// and assists, with penalty minutes (22) and points (89) after.
		inOrder(scoring, "p91 Name", "76", "38", "51", "22", "89");
		// p35's position is G, so he is kept off the scoring tab.
		assertFalse(scoring.toString(), scoring.contains("p35 Name"));
		nhl.selectBucket(1);
		// Tab 1 shows the goalie: 58 games, 34 wins, 1560 saves, .919 save percentage.
		inOrder(shown(nhl), "p35 Name", "58", "34", "1560", ".919");
		assertEquals("Left wing", new HockeyPlayer().getPositionDesc(RuntimeEnvironment.getApplication(), HockeyPlayer.POSITION_left_wing));
	}

	@Test
	public void rosterGoesByJerseyAndTheDepthChartByPositionAndDepth() throws Exception {
		// p0 has a uniform number but no name element. The feed order is p28, p3, p0, p12.
		SportsAdapterTest.answer(bookmark("816", "sports-football-roster", "8161") + bookmark("817", "sports-football-depth", "8171")
				+ channel("8161", players(player("p28", "running-back", ""), player("p3", "kicker", ""), "<player id=\"p0\"><player-metadata uniform-number=\"0\"/></player>",
						player("p12", "quarterback", "")))
				+ channel("8171", players(player("p9", "", "<depth-chart-position source=\"offense\" position=\"quarterback\" depth=\"2\"/>"),
						player("p28", "", "<depth-chart-position source=\"offense\" position=\"running-back\" depth=\"1\"/><depth-chart-position source=\"bench\" position=\"holder\" depth=\"1\"/>"),
						player("p12", "", "<depth-chart-position source=\"offense\" position=\"quarterback\" depth=\"1\"/>"),
						player("p55", "", "<depth-chart-position source=\"defense\" position=\"linebacker\" depth=\"1\"/>"))));

		FootballRosterAdapter roster = adapter("G816");
		// The rows follow uniform number 3, 12, 28 rather than feed order. Each row shows "#n"
		// with the name, then the position label.
		assertEquals("#3 p3 Name, Kicker, #12 p12 Name, Quarterback, #28 p28 Name, Running back", String.join(", ", shown(roster)));
		assertEquals("p3,p12,p28", roster.getItemsOrder()); // the nameless player is left out
		// The detail adapter is built from the same bookmark and the comma-joined order string, so
		// card 1 is p12.
		FootballRosterDetailAdapter cards = new FootballRosterDetailAdapter("G816", roster.getItemsOrder());
		assertEquals(3, cards.getCount());
		assertEquals("p12", ((com.handmark.mpp.data.sports.Player) cards.getItem(1)).getID());

		SportsAdapter depth = adapter("G817");
		List<String> offense = shown(depth);
		// p9 comes first in the feed but has depth 2, so the starter p12 (depth 1) is listed above
		// him.
		inOrder(offense, "Offense", "Defense", "Special teams", "Quarterback", "p12 Name", "p9 Name", "Running back", "p28 Name");
		assertFalse(offense.toString(), offense.contains("p55 Name") || offense.contains("Holder")); // other sides, and no side at all, are not listed
		// Tab 1 is Defense, where p55 is the only player.
		depth.selectBucket(1);
		inOrder(shown(depth), "Linebacker", "p55 Name");
		// a player's age goes by month and day, whether or not either year has a February 29
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1. Because 2000 was a leap year, "02/29/2000"
		// is a valid date even when today is February 29.
		String born = String.format("%02d/%02d/2000", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
		assertEquals(String.valueOf(today.get(Calendar.YEAR) - 2000), Utils.getAgeFromDOB(born));
	}

	@Test
	public void baseballTeamStatsGoToTheTabOfTheirScope() throws Exception {
		// One team has an offensive element, a pitching element, and three defensive elements: a
		// team-wide one marked by scoping-label, a catcher's and a pitcher's.
		SportsAdapterTest.answer(bookmark("824", "sports-baseball-stats-team", "8241") + channel("8241", "<sports-content>" + team("chi", "Comets", "",
				"<team-stats><team-stats-baseball><stats-baseball-offensive at-bats=\"980\" hits=\"257\"/><stats-baseball-pitching era=\"3.41\" saves=\"9\"/>"
						+ "<stats-baseball-defensive scoping-label=\"Total Team Defense Stats\" errors=\"14\" fielding-percentage=\".987\"/>"
						+ "<stats-baseball-defensive position=\"Catcher\" errors-passed-ball=\"3\"/><stats-baseball-defensive position=\"Pitcher\" errors=\"5\"/>"
						+ "</team-stats-baseball></team-stats>") + "</sports-content>"));
		SportsAdapter mlb = adapter("G824");
		List<String> hitting = shown(mlb);
		// The first tab holds only the offensive stats, so the pitching Saves are absent.
		inOrder(hitting, "Hitting", "Pitching", "Fielding", "At bats", "980", "Hits", "257");
		assertFalse(hitting.toString(), hitting.contains("Saves"));
		mlb.selectBucket(1);
		// Tab 1 is pitching: earned run average 3.41 and 9 saves.
		inOrder(shown(mlb), "Earned run average", "3.41", "Saves", "9");
		mlb.selectBucket(2);
		// the team's defense row fills the tab, a catcher's row adds only his passed balls, other rows nothing
		List<String> fielding = shown(mlb);
		inOrder(fielding, "Errors", "14", "Fielding percentage", ".987", "Passed balls", "3");
		// The pitcher's 5 errors would be the only "5" here; contains checks whole texts, so "14"
		// or ".987" do not match.
		assertFalse(fielding.toString(), fielding.contains("5"));
	}
}
