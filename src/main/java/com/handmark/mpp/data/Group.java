/*
 * Holds the identity, label, parsed attribute flags, icon enclosures and color shared by
 * bookmark-like objects. setAttribute turns a bracketed, comma-separated string into two lists:
 * known keys as Attributes values, and every non-empty token as a lowercase name. The predicates
 * answer from one of those lists. hasAttribute checks enum members, and containsAttribute checks
 * raw tokens such as "default" that have no enum member. Compound predicates such as isSportsScore
 * and isSportsContent combine the single-attribute checks.
 */
package com.handmark.mpp.data;

import java.util.ArrayList;

/**
 * Common base of Bookmark, Feed and BookmarkItem: id, label, the attribute list "[a,b,c]" and the
 * icon enclosures (first = default icon, second = focus icon).
 */
public class Group {
	public String Id = "";
	public String Label = "";
	/**
	 * Raw string as last passed to setAttribute, returned unchanged by getAttribute.
	 */
	protected String attrs = "";
	/**
	 * Known attributes only, in the order listed. A token that matches no enum key is absent here.
	 */
	protected ArrayList<Attributes> attributes = new ArrayList<Attributes>();
	/**
	 * Every non-empty token, lowercased with brackets and spaces removed, including tokens the
	 * enum does not know.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	/**
	 * Created by the first addImageEnclosure call; until then both icon getters return null.
	 */
	protected ArrayList<Enclosure> enclosures = null;
	/**
	 * Stays 0 until parseColor sets it.
	 */
	protected int color = 0;

	public enum Attributes {
		Audio("audio"), Browser("browser"), Commodity("commodity"), Currency("currency"), Custom("custom"),
		Feed("feed"), Frame("frame"), FullStoryDirect("fullstorydirect"), Home("home"), Location("location"),
		Market("market"), Modal("modal"), NoImage("noimage"), NoThumb("nothumb"), Photo("photo"),
		Readonly("readonly"), Schedule("schedule"), Stock("stock"), Store("store"), Twitter("twitter"),
		Undated("undated"), Webview("webview"), YouTube("youtube"),
		ItemsV1("itemsv1"), ItemsV2("itemsv2"), ItemsV3("itemsv3"), ItemsV4("itemsv4"), ItemsV5("itemsv5"),
		ItemsV6("itemsv6"), ItemsV7("itemsv7"), ItemsV8("itemsv8"), ItemsV9("itemsv9"), ItemsV10("itemsv10"),
		ItemsV11("itemsv11"),
		Nav1("nav1"), Nav2("nav2"), Nav3("nav3"), Nav4("nav4"), Nav5("nav5"), Nav6("nav6"), Nav7("nav7"),
		Nav8("nav8"), Nav9("nav9"), Nav10("nav10"), Nav12("nav12"),
		BaseballTeams("sports-baseball-teams"), BaseballGame("sports-baseball-matches-week"),
		BaseballSchedule("sports-baseball-matches-team"), BaseballStatsTeam("sports-baseball-stats-team"),
		BaseballStatsPlayer("sports-baseball-stats-player"),
		BasketballTeams("sports-basketball-teams"), BasketballGame("sports-basketball-matches-week"),
		BasketballSchedule("sports-basketball-matches-team"), BasketballStatsTeam("sports-basketball-stats-team"),
		BasketballStatsPlayer("sports-basketball-stats-player"),
		FootballTeams("sports-football-teams"), FootballGame("sports-football-matches-week"),
		FootballSchedule("sports-football-matches-team"), FootballStatsTeam("sports-football-stats-team"),
		FootballStatsPlayer("sports-football-stats-player"), FootballRoster("sports-football-roster"),
		FootballDepth("sports-football-depth"),
		HockeyTeams("sports-icehockey-teams"), HockeyGame("sports-icehockey-matches-week"),
		HockeySchedule("sports-icehockey-matches-team"), HockeyStatsTeam("sports-icehockey-stats-team"),
		HockeyStatsPlayer("sports-icehockey-stats-player"),
		SoccerTeams("sports-soccer-teams"), SoccerMatchesTeam("sports-soccer-matches-team"),
		SoccerMatchesWeek("sports-soccer-matches-week"), SoccerMatchesStage("sports-soccer-matches-stage");

		/**
		 * Lowercase wire name matched by attributeFromKey. The enum is nested, so Group's static
		 * method can read this private field.
		 */
		private final String key;
		Attributes(String key) {
			this.key = key;
		}
	}

	/**
	 * Case is ignored, so "[ Location ]" gives Location. Unknown keys give null.
	 */
	public static Attributes attributeFromKey(String key) {
		// Scans every enum value on each lookup. Only surrounding whitespace is trimmed, so the
		// caller must remove brackets first, as setAttribute does.
		for (Attributes a : Attributes.values()) {
			if (a.key.equalsIgnoreCase(key.trim()))
				return a;
		}
		return null;
	}

	/**
	 * Keeps the raw string and replaces the known flags and raw names with the ones it lists.
	 */
	public void setAttribute(String attr) {
		attrs = attr;
		// Both lists are cleared, so attributes from an earlier call never linger.
		attributes.clear();
		names.clear();
		// For example, "[Custom, Weather,Location]" becomes "custom,weather,location". names gets
		// all three tokens, while attributes gets Custom and Location, since weather has no enum
		// member. An empty string splits into one empty token, which the length check drops. A
		// repeated token is added twice.
		for (String s : attr.replaceAll("[\\[\\] ]", "").toLowerCase().split(",")) {
			if (s.length() > 0) {
				names.add(s);
				Attributes a = attributeFromKey(s);
				if (a != null)
					attributes.add(a);
			}
		}
	}

	public String getAttribute() {
		return attrs;
	}

	public boolean hasAttribute(Attributes a) {
		return attributes.contains(a);
	}

	public boolean containsAttribute(String name) {
		// Input is trimmed and lowercased to match the stored tokens, but brackets are not
		// removed.
		return names.contains(name.trim().toLowerCase());
	}

	public void addImageEnclosure(String url) {
		if (enclosures == null)
			enclosures = new ArrayList<Enclosure>();
		// The enclosure takes the Id current at this call. The first enclosure added becomes the
		// default icon and the second the focus icon.
		enclosures.add(new Enclosure("image", url, Id));
	}

	public Enclosure getDefaultIcon() {
		return (enclosures != null && enclosures.size() > 0) ? enclosures.get(0) : null;
	}

	public Enclosure getFocusIcon() {
		return (enclosures != null && enclosures.size() > 1) ? enclosures.get(1) : null;
	}

	public void parseColor(String hex) {
		// The hex is read as a long and its top byte forced to ff, so the color is always opaque.
		// "336699" gives 0xff336699, and an eight-digit value keeps its lower 24 bits with alpha
		// ff. Non-hex input throws NumberFormatException.
		color = (int) (Long.parseLong(hex, 16) | 0xff000000L);
	}

	/**
	 * These flags have no enum member, so they are checked against the raw token list.
	 */
	public boolean isDefault() { return containsAttribute("default"); }
	public boolean isSaved() { return containsAttribute("saved"); }
	public boolean isSearch() { return containsAttribute("search"); }
	public boolean isUpgrade() { return containsAttribute("upgrade"); }
	public boolean isRequired() { return containsAttribute("required"); }
	public boolean isAlert() { return containsAttribute("alert"); }
	public boolean isFlatten() { return containsAttribute("flatten"); }
	public boolean isCatLeaf() { return containsAttribute("catleaf"); }
	public boolean isCatOnly() { return containsAttribute("catonly"); }
	public boolean isSportsTeamsPoll() { return containsAttribute("sports-teams-poll"); }

	/**
	 * These test the enum list, so they are true only for tokens that attributeFromKey recognises.
	 */
	public boolean isCustom() { return hasAttribute(Attributes.Custom); }
	public boolean isFeed() { return hasAttribute(Attributes.Feed); }
	public boolean isMarket() { return hasAttribute(Attributes.Market); }
	public boolean isPhoto() { return hasAttribute(Attributes.Photo); }
	public boolean isAudio() { return hasAttribute(Attributes.Audio); }
	public boolean isStore() { return hasAttribute(Attributes.Store); }
	public boolean isSchedule() { return hasAttribute(Attributes.Schedule); }
	public boolean isStock() { return hasAttribute(Attributes.Stock); }
	public boolean isCommodity() { return hasAttribute(Attributes.Commodity); }
	public boolean isCurrency() { return hasAttribute(Attributes.Currency); }
	public boolean isWebview() { return hasAttribute(Attributes.Webview); }
	/**
	 * True for currency, market or stock content.
	 */
	public boolean noLimit() { return isCurrency() || isMarket() || isStock(); }

	public boolean isBaseballTeams() { return hasAttribute(Attributes.BaseballTeams); }
	public boolean isBaseballGame() { return hasAttribute(Attributes.BaseballGame); }
	public boolean isBaseballSchedule() { return hasAttribute(Attributes.BaseballSchedule); }
	public boolean isBaseballStatsTeam() { return hasAttribute(Attributes.BaseballStatsTeam); }
	public boolean isBaseballStatsPlayer() { return hasAttribute(Attributes.BaseballStatsPlayer); }
	public boolean isBasketballTeams() { return hasAttribute(Attributes.BasketballTeams); }
	public boolean isBasketballGame() { return hasAttribute(Attributes.BasketballGame); }
	public boolean isBasketballSchedule() { return hasAttribute(Attributes.BasketballSchedule); }
	public boolean isBasketballStatsTeam() { return hasAttribute(Attributes.BasketballStatsTeam); }
	public boolean isBasketballStatsPlayer() { return hasAttribute(Attributes.BasketballStatsPlayer); }
	public boolean isFootballTeams() { return hasAttribute(Attributes.FootballTeams); }
	public boolean isFootballGame() { return hasAttribute(Attributes.FootballGame); }
	public boolean isFootballSchedule() { return hasAttribute(Attributes.FootballSchedule); }
	public boolean isFootballStatsTeam() { return hasAttribute(Attributes.FootballStatsTeam); }
	public boolean isFootballStatsPlayer() { return hasAttribute(Attributes.FootballStatsPlayer); }
	public boolean isFootballRoster() { return hasAttribute(Attributes.FootballRoster); }
	public boolean isFootballDepthChart() { return hasAttribute(Attributes.FootballDepth); }
	public boolean isHockeyTeams() { return hasAttribute(Attributes.HockeyTeams); }
	public boolean isHockeyGame() { return hasAttribute(Attributes.HockeyGame); }
	public boolean isHockeySchedule() { return hasAttribute(Attributes.HockeySchedule); }
	public boolean isHockeyStatsTeam() { return hasAttribute(Attributes.HockeyStatsTeam); }
	public boolean isHockeyStatsPlayer() { return hasAttribute(Attributes.HockeyStatsPlayer); }
	public boolean isSoccerTeams() { return hasAttribute(Attributes.SoccerTeams); }
	public boolean isSoccerMatchesTeam() { return hasAttribute(Attributes.SoccerMatchesTeam); }
	public boolean isSoccerMatchesWeek() { return hasAttribute(Attributes.SoccerMatchesWeek); }
	public boolean isSoccerMatchesStage() { return hasAttribute(Attributes.SoccerMatchesStage); }

	/**
	 * True for any of the three soccer match attributes.
	 */
	public boolean isSoccerScore() {
		return isSoccerMatchesTeam() || isSoccerMatchesWeek() || isSoccerMatchesStage();
	}

	/**
	 * Scores and schedules of any sport.
	 */
	public boolean isSportsScore() {
		// Covers game and schedule attributes only; stats, roster and depth chart attributes do
		// not count.
		return isBaseballGame() || isBaseballSchedule() || isBasketballGame() || isBasketballSchedule()
				|| isFootballGame() || isFootballSchedule() || isHockeyGame() || isHockeySchedule()
				|| isSoccerScore();
	}

	/**
	 * Standings of any sport.
	 */
	public boolean isSportsTeams() {
		return isBaseballTeams() || isBasketballTeams() || isFootballTeams() || isHockeyTeams() || isSoccerTeams();
	}

	public boolean isBaseballContent() {
		return isBaseballTeams() || isBaseballGame() || isBaseballSchedule() || isBaseballStatsTeam()
				|| isBaseballStatsPlayer();
	}

	public boolean isBasketballContent() {
		return isBasketballTeams() || isBasketballGame() || isBasketballSchedule() || isBasketballStatsTeam()
				|| isBasketballStatsPlayer();
	}

	public boolean isFootballContent() {
		// Only the football check also includes roster and depth chart.
		return isFootballTeams() || isFootballGame() || isFootballSchedule() || isFootballRoster()
				|| isFootballDepthChart() || isFootballStatsTeam() || isFootballStatsPlayer();
	}

	public boolean isHockeyContent() {
		return isHockeyTeams() || isHockeyGame() || isHockeySchedule() || isHockeyStatsTeam()
				|| isHockeyStatsPlayer();
	}

	public boolean isSoccerContent() {
		return isSoccerTeams() || isSoccerScore();
	}

	public boolean isSportsContent() {
		// True for any sports enum attribute, since each sport's check covers all of that sport's
		// members.
		return isBaseballContent() || isBasketballContent() || isFootballContent() || isHockeyContent()
				|| isSoccerContent();
	}
}
