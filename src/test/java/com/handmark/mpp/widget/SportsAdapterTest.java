/*
 * Tests FootballContentParser on SportsML, and SportsAdapter's day and stage buckets, the row
 * order within each bucket, and moving between buckets. Helpers build the XML: game makes an event
 * at a time relative to today, prop adds a sports-property, and item escapes a description into an
 * rss item. answer gzips a freenews document and runs MppRSS.ProcessResponse on it as a server
 * reply, and SportAdaptersRulesTest reuses item and answer. parse returns whatever the parser
 * hands its listener; rows and labels read back an adapter's rows and bucket labels.
 */
package com.handmark.mpp.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ParsedContentListener;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.data.sports.football.FootballContentParser;
import com.handmark.mpp.data.sports.football.FootballDrive;
import com.handmark.mpp.data.sports.football.FootballEvent;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.util.Utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SportsmlHandler through a sport parser, and SportsAdapter's day/stage buckets and order, fed rss replies as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class SportsAdapterTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Today at the given hour with minutes and seconds zeroed, shifted by day days. Milliseconds
	 * keep the current value. Calendar.add carries across month ends, so day -1 on the 1st gives
	 * the previous month's last day.
	 */
	static Date at(int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	static String game(String id, int day, int hour, String status, String prop) {
		// The pattern ends in Z, so the time is written in the default time zone with a numeric
		// offset such as +0200.
		String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(at(day, hour));
		// The home team has id "h" and the away team "a"; their names carry the event id, as in
		// "Home t1".
		return "<sports-content><sports-event id=\"" + id + "\">" + prop + "<event-metadata start-date-time=\"" + ts + "\" event-status=\"" + status
				+ "\"/><team id=\"h\"><team-metadata alignment=\"home\"><name full=\"Home " + id + "\"/></team-metadata></team>"
				+ "<team id=\"a\"><team-metadata alignment=\"away\"><name full=\"Away " + id + "\"/></team-metadata></team></sports-event></sports-content>";
	}

	/**
	 * The & is replaced first so that the &lt;, &gt; and &quot; added afterwards are not escaped a
	 * second time.
	 */
	public static String item(String id, int t, String desc) {
		return "<item id=\"" + id + "\" t=\"" + t + "\"><title>" + id + "</title><description>"
				+ desc.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "</description></item>";
	}

	public static void answer(String xml) throws Exception {
		Configuration.setApplicationContext(RuntimeEnvironment.getApplication());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// try-with-resources closes the GZIPOutputStream before toByteArray is read. The close
		// writes the gzip trailer, and without it the bytes would be an incomplete stream.
		try (GZIPOutputStream g = new GZIPOutputStream(b)) {
			g.write(("<freenews>" + xml + "</freenews>").getBytes("UTF-8"));
		}
		MppRSS rss = new MppRSS(null, true);
		// The gzipped bytes are set as the reply body before ProcessResponse reads it.
		rss.data = b.toByteArray();
		rss.ProcessResponse();
	}

	static Object parse(String xml) {
		// A lambda cannot assign a local variable, so the result goes into a one-element array. If
		// the listener is never called, null is returned; if it is called more than once, the last
		// result wins.
		Object[] out = new Object[1];
		new FootballContentParser().parse(xml.getBytes(), (ParsedContentListener) r -> out[0] = r);
		return out[0];
	}

	static List<String> rows(SportsAdapter a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Game rows are BaseItems and give their id. Other rows, such as the
			// "ActionDateSelector" row, are ListActionItems and give their Id field; any other
			// type would throw ClassCastException.
			l.add(o instanceof BaseItem ? ((BaseItem) o).getId() : ((ListActionItem) o).Id);
		}
		return l;
	}

	static List<String> labels(SportsAdapter a) {
		List<String> l = new ArrayList<>();
		for (SportsAdapter.DateBucket b : a.mBuckets)
			l.add(b.Label);
		return l;
	}

	private String day(int d) {
		// Noon of the given day, formatted the way the adapter labels its date separators.
		return Utils.formatDateSeparator(ctx, at(d, 12));
	}

	@Test
	public void sportHandlerFillsTheEventOrGivesTheStandingsTeam() {
		FootballEvent e = (FootballEvent) parse("<sports-content><sports-event id=\"g\"><event-metadata start-date-time=\"2024-05-01T13:00:00+0000\" "
				+ "event-status=\"post-event\" site-name=\"Harbor Field\"><event-metadata-american-football period-value=\"4\"/></event-metadata>"
				+ "<team id=\"bos\"><team-metadata alignment=\"home\"><name full=\"Boston Bears\"/></team-metadata>"
				+ "<sports-property formal-name=\"team-icon-url\" value=\"http://h/bos.png\"/><team-stats score=\"24\"><outcome-totals "
				+ "alignment-scope=\"events-all\" wins=\"4\" losses=\"1\" ties=\"0\"/><sub-score period-value=\"1\" score=\"7\"/>"
				+ "<sub-score period-value=\"2\" score=\"17\"/></team-stats><player id=\"p12\"><player-metadata uniform-number=\"12\">"
				+ "<name full=\"Max Turner\"/></player-metadata></player></team><team id=\"den\"><team-metadata alignment=\"away\">"
				+ "<name full=\"Denver Pioneers\"/></team-metadata><team-stats score=\"17\"/></team><event-actions><event-actions-american-football>"
				+ "<action-american-football-drive period-value=\"1\"><action-american-football-score team-idref=\"bos\" comment=\"Grant 4 yd run\"/>"
				+ "</action-american-football-drive></event-actions-american-football></event-actions>"
				+ "<highlight class=\"recap\">Bears &amp; co. hold on.</highlight></sports-event></sports-content>");
		Team home = (Team) e.getParticipantByPosition(0), away = (Team) e.getParticipantByPosition(1);
		// The site name comes from the event-metadata attribute, and there are two participants,
		// one per team element.
		assertEquals(SportsEvent.STATUS_POST_EVENT + " Harbor Field 2", e.getEventStatus() + " " + e.getSiteName() + " " + e.getParticipantCount());
		// The record "4-1" is built from wins and losses, with the 0 ties not shown. The
		// sub-scores keep their period order, 7 then 17, and the icon comes from the team-icon-url
		// property.
		assertEquals("Boston Bears 24 4-1 7,17 http://h/bos.png Max Turner", home.getFullName() + " " + home.getScore() + " " + home.getRecord() + " "
				+ home.getSubScoreByPosition(0).getScore() + "," + home.getSubScoreByPosition(1).getScore() + " " + home.getIconUrl() + " "
				+ home.getPlayerByPosition(0).getFullName());
		assertEquals("Denver Pioneers 17 0", away.getFullName() + " " + away.getScore() + " " + away.getPlayersCount());
		assertEquals("Grant 4 yd run", ((FootballDrive) e.getEventAction(0)).getComment());
		// The &amp; in the highlight comes back as a plain &.
		assertEquals("Bears & co. hold on.", e.getRecap().getHighlightText());
		// a standing has no event: its team is the result
		Team t = (Team) parse("<sports-content><standing><team id=\"sea\"><team-metadata><name full=\"Seattle Orcas\"/></team-metadata>"
				+ "<team-stats><outcome-totals alignment-scope=\"events-all\" wins=\"3\" losses=\"2\"/></team-stats></team></standing></sports-content>");
		assertEquals("Seattle Orcas 3-2", t.getFullName() + " " + t.getRecord());
	}

	@Test
	public void scoresGoInDayBucketsInTimeOrderStartingWithTheDayNotOver() throws Exception {
		// The football channel has y2 (yesterday 19:00), t1 (today, mid-event), f1 (in three days)
		// and y1 (yesterday 13:00). The cup channel has ga1 (day -10), gb1 (day -9), ga2 (day -2)
		// and fin (day 8), each tagged with a group or round.
		answer("<bookmark id=\"81\"><behavior sports-football-matches-week=\"1\"/><title>Scores</title><feed id=\"811\"/></bookmark>"
				+ "<bookmark id=\"85\"><behavior sports-soccer-matches-stage=\"1\"/><title>Cup</title><feed id=\"851\"/></bookmark>"
				+ "<channel id=\"811\">" + item("y2", 400, game("y2", -1, 19, "post-event", "")) + item("t1", 300, game("t1", 0, 12, "mid-event", ""))
				+ item("f1", 200, game("f1", 3, 20, "pre-event", "")) + item("y1", 100, game("y1", -1, 13, "post-event", "")) + "</channel>"
				+ "<channel id=\"851\">" + item("fin", 400, game("fin", 8, 19, "pre-event", prop("round", "Final")))
				+ item("ga2", 300, game("ga2", -2, 19, "post-event", prop("group", "Group A")))
				+ item("gb1", 200, game("gb1", -9, 19, "post-event", prop("group", "Group B")))
				+ item("ga1", 100, game("ga1", -10, 19, "post-event", prop("group", "Group A"))) + "</channel>");
		SportsAdapter a = (SportsAdapter) BaseItemsAdapter.createItemsAdapter(null, "G81");
		a.updateAvailableItems(false, false);
		// There is one bucket per day that has games, in date order; days 1 and 2 have none, so
		// they get no bucket.
		assertEquals(List.of(day(-1), day(0), day(3)), labels(a));
		// The adapter opens on today, the day whose game t1 is not over. Row 0 is the day
		// selector, then the day's games.
		assertEquals(List.of("ActionDateSelector", "t1"), rows(a));
		FrameLayout parent = new FrameLayout(ctx);
		View sel = a.getView(0, null, parent);
		assertEquals(day(0), ((TextView) sel.findViewById(R.id.label)).getText().toString());
		// The right arrow shows because a later bucket, day 3, exists.
		assertEquals(View.VISIBLE, sel.findViewById(R.id.right_icon).getVisibility());
		sel.findViewById(R.id.left_icon).performClick();
		// y2 comes first in the feed and has the higher t, yet y1 at 13:00 is listed before y2 at
		// 19:00, so rows go by start time.
		assertEquals(List.of("ActionDateSelector", "y1", "y2"), rows(a));
		// Passing sel back as convertView checks that a reused selector view is relabelled.
		sel = a.getView(0, sel, parent);
		assertEquals(day(-1), ((TextView) sel.findViewById(R.id.label)).getText().toString());
		// Yesterday is the first bucket, so the left arrow is set INVISIBLE.
		assertEquals(View.INVISIBLE, sel.findViewById(R.id.left_icon).getVisibility());
		a.updateAvailableItems(true, false); // a refresh keeps the chosen day
		assertEquals(List.of("ActionDateSelector", "y1", "y2"), rows(a));

		SportsAdapter cup = (SportsAdapter) BaseItemsAdapter.createItemsAdapter(null, "G85");
		cup.updateAvailableItems(false, false);
		// Buckets are labelled by the group or round property; this order also matches each
		// stage's earliest game (days -10, -9, 8).
		assertEquals(List.of("Group A", "Group B", "Final"), labels(cup));
		// The cup opens on Final, the only stage with a game not yet played.
		assertEquals(List.of("ActionDateSelector", "fin"), rows(cup));
		cup.selectBucket(0);
		// Group A's games come by time: ga1 (day -10) before ga2 (day -2).
		assertEquals(List.of("ActionDateSelector", "ga1", "ga2"), rows(cup));
	}

	static String prop(String name, String value) {
		return "<sports-property formal-name=\"" + name + "\" value=\"" + value + "\"/>";
	}
}
