/*
 * Drives the express request classes through Calls and checks what the parsers make of the
 * replies. Before each test an account is created, since content calls need an AUID. supercall
 * bundles request items into one content call and requires HTTP 200. Raw reply text reaches the
 * tests through callbacks and is then fed to the matching parser. calls.failed collects the items
 * whose commands failed, and games collects game replies keyed by sports code.
 */
package com.handmark.express.server;

import static com.handmark.express.data.sports.SportsConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.handmark.express.common.ExpressSettings;
import com.handmark.express.common.ProxyServerBase;
import com.handmark.express.common.SuperCallAccountMgmt;
import com.handmark.express.common.SupercallProxyServer;
import com.handmark.express.data.DailyHoroscope;
import com.handmark.express.data.HoroscopeItem;
import com.handmark.express.data.sports.ScoreboardItem;
import com.handmark.express.data.sports.ScoreboardParser;
import com.handmark.express.data.sports.ScoreboardScores;
import com.handmark.express.data.sports.SportsGameListener;
import com.handmark.express.data.sports.SportsRequest;
import com.handmark.express.data.sports.TeamList;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ContentParser;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.host.Calls;
import com.handmark.mpp.host.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The express calls that no screen reaches, each through its request class against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	/**
	 * Runs each proxy request and records in failed the items whose command failed.
	 */
	private final Calls calls = new Calls();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Game reply text keyed by the sports code passed to gameListener, which lets one supercall
	 * carry games from several leagues.
	 */
	private final Map<Integer, String> games = new ConcurrentHashMap<>();
	private final SportsGameListener gameListener = games::put;

	@Before
	public void expressAccount() throws Exception {
		Phone.ensureServer();
		Configuration.setApplicationContext(ctx);
		SupercallProxyServer ps = ProxyServerBase.InitializeAcctMgmtRequest(calls);
		SuperCallAccountMgmt.RequestAccountCreate(ps, "SPORTS");
		ps.setAllowNoAccount(true);
		calls.run(ps);
		assertFalse(ExpressSettings.getInstance().getAUID().isEmpty());
	}

	/** Sends the items as one supercall, as the app's adapters do. */
	private SupercallProxyServer supercall(ISupportSupercall... items) throws Exception {
		// The 200 applies to the whole call; a single command can still fail and shows up only in
		// calls.failed.
		SupercallProxyServer ps = ProxyServerBase.InitializeContentRequest(calls);
		ps.Items.addAll(Arrays.asList(items));
		assertEquals(200, calls.run(ps));
		return ps;
	}

	/**
	 * Returns the last result the parser calls back with, or null when it never calls back.
	 */
	private static Object parse(ContentParser p, String content) {
		Object[] out = new Object[1];
		p.parse(content.getBytes(), r -> out[0] = r);
		return out[0];
	}

	private static Team team(SportsEvent e, int pos) {
		return (Team) e.getParticipantByPosition(pos); // home is added first
	}

	/**
	 * One score per period, in period order.
	 */
	private static List<String> subScores(Team t) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < t.getSubScoreCount(); i++)
			l.add(t.getSubScoreByPosition(i).getScore());
		return l;
	}

	private ScoreboardScores scoreboard() throws Exception {
		String[] got = new String[1];
		supercall(new SupercallSportsScoreboard(s -> got[0] = s));
		return (ScoreboardScores) parse(new ScoreboardParser(), got[0]);
	}

	@Test
	public void scoreboardGivesEachLeaguesGamesByDay() throws Exception {
		ScoreboardScores sc = scoreboard();
		assertEquals(60, sc.UpdateInterval);
		// The leagues listed are exactly the ones the reply carries, in reply order.
		assertEquals(Arrays.asList(NBA, NFL, NHL, MLB, NCAAF, NCAAW, BUND, EPL), sc.getAvailableSportsCodes());
		List<ScoreboardItem> nfl = sc.getScoresForSportsCode(NFL).scores;
		// The NFL entries print in the items' toString form. The third has no scores or status
		// yet, and at 878 its start time ends in the clock time.
		assertEquals("[2-1-17-24-post-event-L-W, 4-3-10-10-mid-event-, 1-4---]", nfl.toString());
		// Each NFL entry's DayType follows its place in the list: 1, 2, 3.
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(nfl.get(0).DayType, nfl.get(1).DayType, nfl.get(2).DayType));
		assertEquals("3 5:12", nfl.get(1).Period + " " + nfl.get(1).TimeRemaining);
		assertTrue(nfl.get(2).StartTime.endsWith(" 20:20"));
		assertTrue(sc.eventsInProgress());
		// soccer entries carry their event id before the teams
		ScoreboardItem epl = sc.getScoresForSportsCode(EPL).scores.get(0);
		assertEquals("9201 22-21-1-3-post-event-L-W", epl.EventId + " " + epl);
		// Non-soccer entries leave EventId empty.
		assertEquals("", nfl.get(0).EventId);

		// a league that the app doesn't know is read past and left out; the leagues after it keep their games
		String[] got = new String[1];
		supercall(new SupercallSportsScoreboard(s -> got[0] = s));
		// Renaming NFL to an unknown code removes NFL from the list and nothing else. MLB's scores
		// stay identical, which shows that the parser stayed in step after skipping the unknown
		// section.
		ScoreboardScores unknown = (ScoreboardScores) parse(new ScoreboardParser(), got[0].replace("~NFL~", "~XFL~"));
		assertEquals(Arrays.asList(NBA, NHL, MLB, NCAAF, NCAAW, BUND, EPL), unknown.getAvailableSportsCodes());
		assertEquals(sc.getScoresForSportsCode(MLB).scores.toString(), unknown.getScoresForSportsCode(MLB).scores.toString());
	}

	@Test
	public void teamListsComeByLeagueAndNameTheScoreboardsTeams() throws Exception {
		Map<Integer, TeamList> lists = new ConcurrentHashMap<>();
		SupercallSportsTeamList scot = new SupercallSportsTeamList(SCOT, lists::put);
		// Three lists go in one call. Only SCOT fails, and the other two still arrive, so lists
		// holds two entries.
		supercall(new SupercallSportsTeamList(NFL, lists::put), new SupercallSportsTeamList(BUND, lists::put), scot);
		// a soccer league is asked by its league id; a league without teams fails its command
		assertEquals(Arrays.asList(scot), calls.failed);
		assertEquals(2, lists.size());
		assertEquals("SV Hafenstadt", lists.get(BUND).getTeam("31").Name);
		// Team 21 appears in the EPL scoreboard entry but not in the BUND list, so the lookup
		// gives null.
		assertNull(lists.get(BUND).getTeam("21"));
		assertEquals("Denver Pioneers AFC West", String.join(" ", lists.get(NFL).getTeam("2").City, lists.get(NFL).getTeam("2").Name,
				lists.get(NFL).getTeam("2").Conference, lists.get(NFL).getTeam("2").Division));

		// With the NFL list added, the scoreboard entries resolve team names, so the away team
		// displays as "Pioneers".
		ScoreboardScores.addTeamList(lists.get(NFL));
		ScoreboardScores sc = scoreboard();
		ScoreboardItem fin = sc.getScoresForSportsCode(NFL).scores.get(0);
		assertEquals("Pioneers 17 L", fin.getAwayTeam().getDisplayName() + " " + fin.getAwayTeam().getScore() + " " + fin.getAwayTeam().Outcome);
		assertEquals(1, fin.getHomeTeam().getEventOutcome());
		ArrayList<SportsRequest> need = new ArrayList<>();
		sc.getRequiredUpdates(need);
		List<Integer> codes = new ArrayList<>();
		for (SportsRequest r : need)
			codes.add(r.SportsCode * 1000 + r.RequestCode);
		// NBA, whose team list was never added, still asks for request 415. NFL, whose list was
		// added above, no longer does.
		assertTrue(codes.contains(NBA * 1000 + 415));
		assertFalse(codes.contains(NFL * 1000 + 415));
	}

	@Test
	public void gameDetailsComeByEventIdOrByDayAndTeams() throws Exception {
		// The NFL game is asked for by event id. The NHL game is asked for by its two team ids and
		// today's date.
		supercall(new SupercallSportsTeamList(NFL, (c, t) -> ScoreboardScores.addTeamList(t)), new SupercallSportsGame(NFL, "9001", null, gameListener),
				new SupercallSportsGame(NHL, "51", "52", new Date(), gameListener));
		SportsEvent e = (SportsEvent) parse(new com.handmark.express.data.sports.nfl.Parser(), games.get(NFL));
		Team home = team(e, 0), away = team(e, 1);
		assertEquals("1 24 2 17", home.getID() + " " + home.getScore() + " " + away.getID() + " " + away.getScore());
		assertEquals(Team.OUTCOME_WIN, home.getEventOutcome());
		assertEquals(Team.OUTCOME_LOSS, away.getEventOutcome());
		// Quarter scores 7 + 10 + 0 + 7 add up to the home total of 24.
		assertEquals(Arrays.asList("7", "10", "0", "7"), subScores(home));
		assertEquals("Boston", home.getCityName());
		assertEquals("Final from the stand-in scoreboard", e.getRecap().getHighlightText());
		assertEquals(SportsEvent.EVENT_QUARTERPERIODS, e.getEventStyle());

		SportsEvent live = (SportsEvent) parse(new com.handmark.express.data.sports.nhl.Parser(), games.get(NHL));
		assertEquals("2 8:41 three-periods", live.getPeriod() + " " + live.getTimeRemaining() + " " + live.getPropertyValue("event-style"));
		// While the game runs the outcome is 0.
		assertEquals("2 0", team(live, 0).getScore() + " " + team(live, 0).getEventOutcome()); // no outcome while the game runs
	}

	@Test
	public void eachLeaguesParserReadsItsOwnLayout() throws Exception {
		supercall(new SupercallSportsGame(NCAAF, "9401", null, gameListener), new SupercallSportsGame(BUND, "9301", null, gameListener),
				new SupercallSportsGame(MLB, "9601", null, gameListener), new SupercallSportsGame(NCAAW, "9701", null, gameListener),
				new SupercallSportsGame(NBA, "9101", null, gameListener));
		// college football: fourteen team stats a side, home first
		SportsEvent f = (SportsEvent) parse(new com.handmark.express.data.sports.ncaaf.Parser(), games.get(NCAAF));
		// Home is participant 0 and away participant 1 for these stats.
		assertEquals("22 31:45 17 28:15", team(f, 0).getStat(32) + " " + team(f, 0).getStat(12) + " " + team(f, 1).getStat(32) + " " + team(f, 1).getStat(12));
		// soccer: no period, away before home in scores and stats, then substitutions, players and keepers
		SportsEvent s = (SportsEvent) parse(new com.handmark.express.data.sports.soccer.Parser(BUND), games.get(BUND));
		Team sh = team(s, 0), sa = team(s, 1);
		// The away side is id 31 with 2 goals and the win. Soccer has no period, hence the empty
		// text at the end.
		assertEquals("31 2 " + Team.OUTCOME_WIN + " ", sa.getID() + " " + sa.getScore() + " " + sa.getEventOutcome() + " " + s.getPeriod());
		assertEquals(Arrays.asList("1", "1"), subScores(sa));
		// Half scores add up to the totals: away 1 + 1 = 2, home 0 + 1 = 1.
		assertEquals(Arrays.asList("0", "1"), subScores(sh));
		assertEquals("54% 46%", sa.getStat(9) + " " + sh.getStat(9));
		assertEquals(2, s.getEventActionsCount());
		Player scorer = sa.getPlayerByPosition(0);
		// The scorer's stat 1 and the count of the scorer's own actions are both 2, matching the
		// event's two actions.
		assertEquals("Adler 2 2", scorer.getLastName() + " " + scorer.getStat(1) + " " + scorer.getEventActionsCount());
		// the other leagues read no stats; their period style differs
		SportsEvent b = (SportsEvent) parse(new com.handmark.express.data.sports.mlb.Parser(), games.get(MLB));
		assertEquals(SportsEvent.EVENT_UNKNOWNPERIODS, b.getEventStyle());
		// Index 8 is the ninth inning, which holds "X" rather than a number.
		assertEquals("X", subScores(team(b, 0)).get(8));
		SportsEvent w = (SportsEvent) parse(new com.handmark.express.data.sports.ncaaw.Parser(), games.get(NCAAW));
		assertEquals(SportsEvent.EVENT_HALFPERIODS, w.getEventStyle());
		// A pre-event game has an empty score, hence the two spaces, and no highlights.
		assertEquals("pre-event  0", w.getPropertyValue("event-status") + " " + team(w, 0).getScore() + " " + w.getHighlightsCount());
		SportsEvent n = (SportsEvent) parse(new com.handmark.express.data.sports.nba.Parser(), games.get(NBA));
		assertEquals(SportsEvent.EVENT_QUARTERPERIODS, n.getEventStyle());
	}

	@Test
	public void horoscopeGivesTheDaysTwelveSigns() throws Exception {
		DailyHoroscope[] got = new DailyHoroscope[1];
		// GregorianCalendar months start at 0, so 0 is January.
		Date day = new GregorianCalendar(2024, 0, 15).getTime();
		supercall(new SupercallHoroscope(ctx, day, h -> got[0] = h));
		DailyHoroscope h = got[0];
		assertEquals("2024-01-15 January 15", h.Timestamp + " " + h.FormattedDate);
		assertEquals("Marla Quinn 44", h.Celebs.get(0).Name + " " + h.Celebs.get(0).Age);
		// The value itself is the failure message, so a mismatch shows what was received.
		assertTrue(h.LuckyNumbers, h.LuckyNumbers.matches("\\d+, \\d+, \\d+"));
		assertFalse(h.BirthdayMessage.isEmpty());
		assertEquals(12, h.getMonthCount());
		HoroscopeItem aries = h.getMonth(0);
		assertEquals("ARIES Aries Mar 21-Apr 19", aries.Id + " " + aries.Name + " " + aries.Date);
		assertTrue(aries.Stars >= 1 && aries.Stars <= 5 && aries.Message.length() > 0);
		// A sign can also be looked up by name.
		assertEquals("PISCES", h.getMonth("Pisces").Id);
	}

	@Test
	public void aFailedCommandLeavesTheNextItsSection() throws Exception {
		TeamList[] nhl = new TeamList[1];
		SupercallSportsGame missing = new SupercallSportsGame(NFL, "0", null, gameListener);
		// Event id "0" makes the first command fail, yet the NHL team list in the same call is
		// still read.
		SupercallProxyServer ps = supercall(missing, new SupercallSportsTeamList(NHL, (c, t) -> nhl[0] = t));
		assertEquals(Arrays.asList(missing), calls.failed);
		// The call carries the failed command's error flag and message while its HTTP status is
		// still 200.
		assertTrue(ps.isResponeError());
		assertEquals("Event id not found", ps.getResponeString());
		assertTrue(games.isEmpty());
		assertEquals("Gulls", nhl[0].getTeam("51").Name);

		// the horoscope keeps only the day asked for, and only an astrology section
		Date day = new GregorianCalendar(2024, 0, 15).getTime();
		// One reply has an Astrology section for the wrong day, the other the right day in a
		// Weather section. Each makes ProcessResponse return false without running the callback,
		// which the check at 1007 confirms.
		for (String reply : new String[] { "start!@~Astrology!@~x!@~2024-01-16!@~0!@~", "start!@~Weather!@~x!@~2024-01-15!@~0!@~" }) {
			ProxyServerBase other = new ProxyServerBase(null);
			other.data = reply.getBytes();
			other.ProcessResponse();
			assertFalse(new SupercallHoroscope(ctx, day, h -> games.put(0, "called")).ProcessResponse(other));
		}
		// a cut-off game or an empty scoreboard gives no result
		assertNull(parse(new com.handmark.express.data.sports.nfl.Parser(), "4~0:00~2~1~"));
		assertNull(parse(new ScoreboardParser(), ""));
		assertTrue(games.isEmpty());
	}
}
