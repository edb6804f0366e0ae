/*
 * Drives the app's sports screens end to end under Robolectric. Each test starts the app with
 * StartApp, picks the Sports tab on the home navigator, taps a sport, picks one of its tabs and
 * waits until a known row text appears. It then checks the screen's visible texts in order. The
 * helpers read the screen by rendering each list row through its adapter and walking the views for
 * visible TextViews, so assertions see the strings a user would see. Every action ends with
 * phone.settle() so the next read sees the screen the action led to. Intents sent to other apps
 * are read off the application's shadow.
 */
package com.handmark.mpp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.mpp.ContentListActivity;
import com.handmark.mpp.GenericDialog;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.host.Phone;
import com.handmark.mpp.host.StartApp;

import java.util.ArrayList;
import java.util.List;

import com.handmark.mpp.widget.SportAdaptersRulesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs G1-G9: the sports screens, from the home screen's Sports channel, on the stand-in server's SportsML. */
@RunWith(RobolectricTestRunner.class)
public class SportsJobsTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test drives its own phone.
	 */
	private final Phone phone = new Phone();

	/**
	 * Collects the trimmed text of visible TextViews, depth first, parent before children and
	 * children left to right; inOrder depends on this order. A view that is not VISIBLE returns an
	 * empty list and its whole subtree is skipped, so text under a hidden parent never counts.
	 * Buttons are TextViews, so their labels are collected too.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString().trim());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** What the rows of the current channel's list show, each row drawn by the list's adapter. */
	private List<String> screen() {
		// The casts assume the top screen is a ContentListActivity whose content view is a
		// ListView; on any other screen this throws ClassCastException.
		ListView lv = (ListView) ((ContentListActivity) phone.top()).getContentView();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++)
			out.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		return out;
	}

	/** What the item viewer's current page shows. */
	private List<String> page() {
		return texts(((ItemViewerActivity) phone.top()).getCurrentView());
	}

	/** Picks the navigator tab with this label. */
	private void pick(String label) {
		// Takes the first Gallery found depth first in the top window; if there is none, g is null
		// and the loop throws NullPointerException.
		Gallery g = find(phone.top().getWindow().getDecorView());
		// Every tab whose label matches is selected, so with duplicate labels the last one wins.
		// If no label matches, the selection stays as it was and nothing fails here; the caller's
		// later wait or assertion fails instead.
		for (int i = 0; i < g.getCount(); i++)
			if (((Bookmark) g.getItemAtPosition(i)).Label.equals(label))
				g.setSelection(i);
		phone.settle();
	}

	private static Gallery find(View v) {
		if (v instanceof Gallery)
			return (Gallery) v;
		// The instanceof test sits in the loop condition, so a leaf view that is not a ViewGroup
		// skips the loop and gets null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Gallery g = find(((ViewGroup) v).getChildAt(i));
			if (g != null)
				return g;
		}
		return null;
	}

	/** Taps the list row that shows this text. */
	private void tap(String label) {
		ListView lv = (ListView) ((ContentListActivity) phone.top()).getContentView();
		for (int i = 0; i < lv.getCount(); i++) {
			// The clicked row is this freshly built view, not the one on screen; the item id
			// passed below is always 0.
			View row = lv.getAdapter().getView(i, null, lv);
			// A match needs one TextView whose whole trimmed text equals the label, and the first
			// such row is tapped. For example, "Boston Bears" matches a row with that team name
			// but not one that reads "Bears (4-1)".
			if (texts(row).contains(label)) {
				lv.performItemClick(row, i, 0);
				phone.settle();
				return;
			}
		}
		// Listing every row text in the message shows what the list held when the label was
		// missing.
		throw new AssertionError("no row " + label + " in " + screen());
	}

	/** Clicks the view with this id on the current list (or item page) of the top screen. */
	private void click(int id) {
		Activity a = phone.top();
		// On the item viewer the search starts from its current page, elsewhere from the list, so
		// only ids inside that view are found. A missing id makes findViewById return null and
		// performClick throw.
		View root = a instanceof ItemViewerActivity ? ((ItemViewerActivity) a).getCurrentView() : (View) ((ContentListActivity) a).getContentView();
		root.findViewById(id).performClick();
		phone.settle();
	}

	/** Starts the app and opens the home screen's channel with this label. */
	private void channel(String label) throws Exception {
		// The server is started before the app so the app's first requests have something to
		// reach.
		Phone.ensureServer();
		StartApp.start(phone, "g");
		pick(label);
	}

	/** Sports, then the sport, then its tab, once the rows are in. */
	private List<String> sport(String sport, String tab, String shown) throws Exception {
		channel("Sports");
		tap(sport);
		pick(tab);
		// Rows arrive from the server after the tab is picked, so this polls until the expected
		// text is rendered, with 20000 as the limit, and only then reads the screen.
		phone.until(() -> screen().contains(shown), 20000);
		return screen();
	}

	/** The next activity the app started, taken before the phone follows it. */
	private static Intent started() {
		// The intent queued for a started-for-result activity is taken and dropped; the one
		// returned comes from the plain started-activity queue.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}


	@Test
	public void g1ScoresShowTodaysGamesAndOtherDaysByArrow() throws Exception {
		List<String> s = sport("Football", "Scores", "Atlanta Falcons");
		SportAdaptersRulesTest.inOrder(s, "Seattle Orcas", "10", "Atlanta Falcons", "10", "Q3 5:12", "NBC");
		// The arrow moves the list to another day: the live game showing "Q3 5:12" leaves and a
		// finished game with its final score shows.
		click(R.id.left_icon);
		s = screen();
		SportAdaptersRulesTest.inOrder(s, "Denver Pioneers", "17", "Boston Bears", "24", "Final");
		assertFalse(s.contains("Q3 5:12"));
	}

	@Test
	public void g2SchedulesListTheTeamsGamesAndEventsOfferTheirLink() throws Exception {
		List<String> s = sport("Football", "Schedule", "Week 5");
		SportAdaptersRulesTest.inOrder(s, "Regular season", "Week 5", "Denver Pioneers", "W", "24 - 17", "Week 7", "@ Seattle Orcas");
		// Finishing the sport's screen returns to the Sports channel, where the Events tab is then
		// picked.
		phone.top().finish();
		phone.settle();
		pick("Events");
		phone.until(() -> screen().contains("Farmers market"), 20000);
		SportAdaptersRulesTest.inOrder(screen(), "Upcoming events", "Farmers market", "Recent events", "Library book sale");
		tap("Farmers market");
		// No settle follows this click, so the dial intent is read straight from the queue before
		// the phone acts on it.
		phone.top().findViewById(R.id.story_schedule).performClick();
		assertEquals("tel:6175550199", started().getDataString());
	}

	@Test
	public void g3StandingsSwitchBetweenConferenceAndOverall() throws Exception {
		List<String> s = sport("Football", "Standings", "Boston Bears");
		// The Conference tab is checked first, with Boston's 3 wins and 1 loss giving .750, since
		// 3/4 = 0.75.
		SportAdaptersRulesTest.inOrder(s, "Conference", "Overall", "Team", "W", "L", "PCT", "Boston Bears", "3", "1", ".750", "Denver Pioneers", ".500", "Seattle Orcas", ".333");
		click(R.id.tab1);
		// The Overall tab reorders the rows by the new percentages: Seattle at .600 now ranks
		// above Denver at .400, the reverse of the conference order (.500 above .333).
		SportAdaptersRulesTest.inOrder(screen(), "Boston Bears", "4", "1", ".800", "Seattle Orcas", ".600", "Denver Pioneers", ".400");
	}

	@Test
	public void g4TeamAndPlayerStatsByCategory() throws Exception {
		List<String> s = sport("Football", "Team Stats", "TOTAL PASSING YARDS");
		SportAdaptersRulesTest.inOrder(s, "Team", "Opponents", "TOTAL OFFENSIVE YARDS", "1820", "1510", "TOTAL PASSING YARDS", "1210", "1012", "Comp/Att", "104/160", "99/171");
		pick("Player Stats");
		phone.until(() -> screen().contains("Max Turner"), 20000);
		// "Comp/Att" 104/160 here matches the Team Stats figure, with Max Turner as the only
		// passer listed.
		SportAdaptersRulesTest.inOrder(screen(), "Passing", "Max Turner", "104/160", "1210", "98.4", "Rushing", "Leo Grant", "431", "Receiving", "Tom Reyes", "31", "486");
		// tab1 and tab2 each replace the categories shown, so these checks run against the list as
		// redrawn after each click.
		click(R.id.tab1);
		SportAdaptersRulesTest.inOrder(screen(), "Sam Ortiz", "41", "Interceptions", "Sam Ortiz", "1");
		click(R.id.tab2);
		SportAdaptersRulesTest.inOrder(screen(), "Eli Park", "4/4", "3/5", "Punting", "Ray Moss", "22");
	}

	@Test
	public void g5DepthChartByOffenseDefenseAndSpecialTeams() throws Exception {
		List<String> s = sport("Football", "Depth Chart", "Max Turner");
		SportAdaptersRulesTest.inOrder(s, "Quarterback", "Max Turner", "Jon Hale", "Running back", "Leo Grant");
		// Defensive players are absent until tab1 is clicked, so Sam Ortiz only appears after the
		// switch.
		assertFalse(s.contains("Sam Ortiz"));
		click(R.id.tab1);
		SportAdaptersRulesTest.inOrder(screen(), "Sam Ortiz");
		click(R.id.tab2);
		// One player can appear under several positions: Leo Grant is a running back on offense
		// and a kick returner here.
		SportAdaptersRulesTest.inOrder(screen(), "Kicker", "Eli Park", "Kick returner", "Cal Hayes", "Leo Grant", "Holder", "Jon Hale");
	}

	@Test
	public void g6RosterByJerseyOpensThePlayerCard() throws Exception {
		List<String> s = sport("Football", "Roster", "#12 Max Turner");
		// The roster is ordered by jersey number: 3, 12, 28, 55.
		SportAdaptersRulesTest.inOrder(s, "#3 Eli Park", "Kicker", "#12 Max Turner", "Quarterback", "#28 Leo Grant", "#55 Sam Ortiz", "Linebacker");
		tap("#12 Max Turner");
		Intent sent = ((Activity) phone.top()).getIntent();
		assertEquals("com.handmark.mpp.widget.FootballRosterDetailAdapter", sent.getStringExtra("CUSTOMADAPTER"));
		// "#12 Max Turner" is the second row of that order, so the position sent to the item
		// viewer is 1.
		assertEquals(1, sent.getIntExtra("ITEMPOSITION", -1));
		List<String> card = page();
		SportAdaptersRulesTest.inOrder(card, "#12", "Max", "Turner", "Quarterback", "Boston Bears", "Starter", "6", "Coastal Tech", "6-3", "220");
		// Only a lower bound on the number after the "Age" label is checked. If "Age" is missing,
		// indexOf gives -1, the index read is 0, "#12" fails to parse and the test fails with
		// NumberFormatException.
		assertTrue(card.toString(), Integer.parseInt(card.get(card.indexOf("Age") + 1)) >= 30);
	}

	@Test
	public void g7PollRanksTeamsByPosition() throws Exception {
		channel("Sports");
		// The poll is a row of the Sports channel itself, so no sport or tab is picked.
		tap("College Poll");
		phone.until(() -> screen().contains("State Wolves"), 20000);
		SportAdaptersRulesTest.inOrder(screen(), "College Poll", "1.", "State Wolves", "2.", "Coastal Tech");
	}

	@Test
	public void g8GameDetailIsFetchedAndRetriedAfterAFailure() throws Exception {
		sport("Football", "Scores", "Atlanta Falcons");
		click(R.id.left_icon);
		String base = Configuration.getProperty("mpp-baseurl");
		// Nothing listens on port 1 of the loopback address, so the detail request fails and the
		// page has only the list row's data to show.
		Configuration.SetProperty("mpp-baseurl", "http://127.0.0.1:1");
		tap("Boston Bears");
		List<String> p = page();
		// Even with the request failing, the page shows the teams, records and final score it
		// already had, together with the "No connection" text and the Retry control.
		SportAdaptersRulesTest.inOrder(p, "No connection", "Retry", "Denver Pioneers", "Pioneers (2-3)", "17", "Final", "Boston Bears", "Bears (4-1)", "24");
		assertFalse(p.contains("Recap"));
		// The base address must be restored before Retry; otherwise the second request fails the
		// same way.
		Configuration.SetProperty("mpp-baseurl", base);
		click(R.id.retry);
		phone.until(() -> page().contains("Recap"), 20000);
		p = page();
		assertFalse(p.contains("No connection"));
		// the tab shown before the details came stays chosen: the scoring summary, now with the drives
		SportAdaptersRulesTest.inOrder(p, "Recap", "Scoring summary", "Team leaders", "1st Quarter", "DEN", "BOS", "BOS", "9:41", "Leo Grant 4 yd run (Eli Park kick)", "0", "7", "4th Quarter");
		// The preview and team-leader tabs read from the same fetched details, so they are checked
		// only after the retry succeeds.
		click(R.id.preview_tab);
		SportAdaptersRulesTest.inOrder(page(), "Max Turner threw two touchdown passes as the Bears held off the Pioneers.");
		click(R.id.teamleaders_tab);
		SportAdaptersRulesTest.inOrder(page(), "Passing", "Cole Brandt, DEN", "21/34", "Max Turner, BOS", "22/30", "248", "2", "Rushing", "Leo Grant, BOS", "Receiving", "Tom Reyes, BOS");
	}

	@Test
	public void g8SoccerMatchShowsGoalsLineupAndPlayerStats() throws Exception {
		sport("Soccer", "Matches", "Westford City");
		// The arrow changes the day, so the Northbridge FC match is listed and its row can be
		// tapped.
		click(R.id.left_icon);
		tap("Northbridge FC");
		phone.until(() -> page().contains("Kit Doyle"), 20000);
		SportAdaptersRulesTest.inOrder(page(), "Matchday 34", "Northbridge FC", "Full time", "3 - 1", "Riverside United", "12'", "Ben Ashby", "55'", "Ben Ashby", "90'", "Kit Doyle", "38'", "Marco Lenz");
		click(R.id.lineup_tab);
		SportAdaptersRulesTest.inOrder(page(), "Starting 11", "Sam Whitby", "Goalie", "Marco Lenz", "Substitutes", "Kit Doyle", "Manager", "Alan Royce", "Dan Hurst");
		// h_player opens the player's card as a GenericDialog on top of the item viewer.
		click(R.id.h_player);
		assertTrue(phone.top() instanceof GenericDialog);
		SportAdaptersRulesTest.inOrder(Phone.texts(phone.top()), "Northbridge FC", "#1 Sam Whitby", "Goalie", "191 cm", "England");
	}

	@Test
	public void g9WatchLiveStartsTheAppOrItsMarketPage() throws Exception {
		sport("Football", "Scores", "Atlanta Falcons");
		tap("Atlanta Falcons");
		TextView video = phone.top().findViewById(R.id.story_video);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals("Watch Live", video.getText().toString());
		// With no app installed for that package, the click sends a store search address instead.
		video.performClick();
		assertEquals("market://search?q=pname:com.example.watchlive", started().getDataString());
		ComponentName app = new ComponentName("com.example.watchlive", "com.example.watchlive.Main");
		// The activity is registered in the package manager with a MAIN/LAUNCHER filter so the
		// package counts as installed with a launchable entry.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, launcher);
		// The same button now starts that component instead of the store page.
		video.performClick();
		assertEquals(app, started().getComponent());
	}
}
