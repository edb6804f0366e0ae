/*
 * Holds one feed item's content: ids, title, abstract and full HTML text, link, timestamps,
 * attribute flags and media enclosures. Subclasses supply clone and getClassName. setAttribute
 * splits an attribute string into known Attributes values and custom strings, and most is*
 * predicates look up those lists to decide how text is stored, which views are reported and
 * whether a full story must be fetched. Several getters derive a value on first use and cache it,
 * and getThumbnail, getTinyImages and getArticleImage can add new enclosures and mark the owning
 * bookmark item dirty through ItemsDataCache. Serialize and Deserialize write and read a versioned
 * binary record, with a short form for DUP items that point at another bookmark's item, which
 * resolveDupItem later looks up.
 */
package com.handmark.mpp.data;

import android.database.DataSetObserver;
import android.text.Html;
import android.text.Spanned;

import com.handmark.mpp.data.Group.Attributes;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseItem implements Item {

	private static final String TAG = "BaseItem";

	protected BaseItem() {
	}
	
	@Override
	public String getId() {
		return Id;
	}
	
	@Override
	public String getBookmarkId() {
		return Bookmark;
	}

	@Override
	public String getFeedId() {
		return Feed;
	}

	@Override
	public String getItemLink() 	{
		return Link;
	}
	
	
	/**
	 * Copies the content fields into dest. The list fields (observers, enclosures, attributes,
	 * cattributes) are assigned by reference, so the copy shares the same list objects as this
	 * item. Saved, mSavable, parsedContent, the abstract excerpt, the staleness stamp and mSource
	 * keep whatever dest already holds.
	 */
	protected void makecopy(BaseItem dest) {
		dest.Bookmark = Bookmark;
		dest.Feed = Feed;
		dest.Title = Title;
		dest.TitleHtml = TitleHtml;
		dest.Story = Story;
		dest.HtmlText = HtmlText;
		dest.TitleId = TitleId;
		dest.Id = Id;
		dest.Summary = Summary;
		dest.HasVideo = HasVideo;
		dest.PositionInt = PositionInt;
		dest.observers = observers;
		dest.ReadStory = ReadStory;
		dest.Link =Link;
		dest.Timestamp = Timestamp;
		dest.dtTS = dtTS;
		dest.DupId = DupId;
		dest.DupBookmark = DupBookmark;
		dest.Paid = Paid;
		dest.Author = Author;
		dest.enclosures = enclosures ;
		dest.attributes = attributes ;
		dest.cattributes = cattributes ;
		dest.attrs = attrs;

	}
	
	public abstract BaseItem clone();

    /**
     * Adds up the character counts of the text fields plus each enclosure's own sizeof. The first
     * four fields start as empty strings and are read without null checks; Title and Author start
     * as null and are checked.
     */
    public int sizeof() {
		int size_in_bytes = 0;
		size_in_bytes += TitleHtml.length();
		size_in_bytes += Story.length();
		size_in_bytes += HtmlText.length();
		size_in_bytes += Link.length();
		if (Title != null) size_in_bytes += Title.length();
		if (Author != null) size_in_bytes += Author.length();
		if (enclosures != null) {
			for (Enclosure e : enclosures)
				size_in_bytes += e.sizeof();
		}
    	return size_in_bytes;
    }

	
	@Override
	public String toString() {
		// A DUP item carries only a reference, so it is labelled by the source id and bookmark
		// instead of its title.
		if (isDupItem())
			return "Item:" + DupId + "  " + DupBookmark;
		return "Item:" + this.getTitleId() + "  " + this.getTitle();
	}
	
	/**
	 * Two items are equal when their title ids match; getTitleId falls back to Id when no TitleId
	 * was set. Any object that is not a BaseItem is unequal.
	 */
	public boolean equals(Object nItem) {
		return (nItem instanceof BaseItem) 
				&& (((BaseItem)nItem).getTitleId().equals(getTitleId()));
	}

	
	public abstract String getClassName();

	
	////////////////////////////////////////////////////////////////////////////////////////
	// Cache staleness
	////////////////////////////////////////////////////////////////////////////////////////
	private long _lastUpdated;
	
	public long getLastUpdated() { return _lastUpdated; }
	
	/**
	 * isStale measures age from this stamp, which starts at 0, so an item that was never stamped
	 * always reads as stale.
	 */
	public void setLastUpdatedNow() {
		_lastUpdated = new Date().getTime();
	}
	
	/**
	 * ttl is in seconds, and zero or negative means one hour (3600000 ms). A remainder under one
	 * second counts as expired. For example, ttl=60 with a stamp 59.5 s old gives 60000-59500=500,
	 * which is set to 0, so the method returns true.
	 */
	public boolean isStale(int ttl) {
		
		long now = new Date().getTime();
		
		long expiration = 3600000;
		if (ttl > 0)
			expiration = ttl*1000;

		long remaining = expiration - (now-_lastUpdated);
		if (remaining < 1000) remaining = 0;
		
		Diagnostics.i(TAG, "staleness check -- remaining=" + remaining);
		
		return remaining == 0;
	}
	
	// parsed item content
	private Object parsedContent = null;
	
	/**
	 * Parses on first use with a parser chosen from the attribute text, feeding the full HTML text
	 * when present and the abstract otherwise. The result only arrives through
	 * mParsedContentListener, so this returns whatever that callback has stored by the time parse
	 * returns. It stays null when the factory has no parser for attrs. setAbstract and setHtmlText
	 * clear the cached value, so the next call parses again.
	 */
	public Object getParsedContent() {
		if(parsedContent == null) {
			ContentParser parser = ContentParserFactory.getInstance().newInstance(attrs);
			if (parser != null){
				if (0 != HtmlText.length())
					parser.parse(HtmlText.getBytes(), mParsedContentListener);
				else
					parser.parse(Story.getBytes(), mParsedContentListener);
			}
		}
		return parsedContent;
	}
	
	public void setParsedContent(Object content) {
		parsedContent = content;
	}

	ParsedContentListener mParsedContentListener = new ParsedContentListener(){
		@Override
		public void onContentParsed(Object result) {
			setParsedContent(result);
		}};

	////////////////////////////////////////////////////////////////////////////////////////
	// BaseItem stuff
	////////////////////////////////////////////////////////////////////////////////////////
	private static final int ItemLayoutVersion = 3;
	/**
	 * Event name passed to EventLog by both view-reporting methods.
	 */
	private static final String  item_detail_view = "item_detail_view";


	/**
	 * setAbstract and setHtmlText rewrite this scheme to HTTP. isShareable accepts only HTTP and
	 * HTTPS links.
	 */
	private static final String WAP = "wap://";
	private static final String HTTP = "http://";
	private static final String HTTPS = "https://";

	private String Id = "";
	private String Bookmark = "";
	private String Feed = "";
	private String TitleHtml = "";
	private String Story = "";
	private String HtmlText = "";
	private String Link = "";
	/**
	 * A null TitleId makes getTitleId fall back to Id, and a null DupId marks an ordinary, non-DUP
	 * item.
	 */
	private String TitleId = null;
	private String Title = null;
	private String DupId = null;
	private String DupBookmark = null;
	private String Author = null;

	private String attrs = "";
	private String Timestamp = null;
	/**
	 * Timestamp in milliseconds. Any value at or below 0 means it has not yet been derived from
	 * the Timestamp string.
	 */
	private long   dtTS = -1;
	private int PositionInt = 0;

	private boolean Saved = false;
	/**
	 * True while only the abstract is held and false once full HTML text is set; needsFullStory
	 * and reportViews both branch on it.
	 */
	private boolean Summary = true;
	private boolean HasVideo = false;
	private boolean Paid = false;
	private boolean ReadStory = false;
	private boolean mSavable = true;
	
	protected ArrayList<Enclosure> enclosures = null;

	/**
	 * attributes holds recognised keys and cattributes holds the unrecognised custom strings. Both
	 * stay null until setAttribute runs, and every attribute-based is* check returns false while
	 * attributes is null.
	 */
	private ArrayList<DataSetObserver> observers = null;
	private ArrayList<Attributes> attributes = null;
	private ArrayList<String> cattributes = null;

	public void setItemId(String value) {
		Id = value;
	}

	public void setBookmarkId(String value) {
		this.Bookmark = value;
	}

	public void setFeedId(String value) {
		this.Feed = value;
	}

	public void setItemLink(String value) 	{
		Link = value;
	}

	public void setTitleRaw(String value) {
		TitleHtml = value;
	}
	
	public String getTitleRaw() {
		return TitleHtml;
	}

	/**
	 * Builds the plain-text title from TitleHtml on first use and caches it. An empty cached title
	 * is built again on each call.
	 */
	public String getTitle()  {
		if (Title == null || Title.length() == 0) {
			Spanned spanned = Html.fromHtml(TitleHtml);
			Title =  spanned.toString();
		}
		return Title;
	}
	
	public String getTitleId() {
		return TitleId == null? Id : TitleId;
	}
	
	public void setTitleId(String titleId) {
		TitleId = titleId;
	}
	
	/**
	 * The GUID and the author share the Author field, so setGUID and setAuthor overwrite each
	 * other. setGUID stores the value as given, while setAuthor strips HTML first.
	 */
	public String getGUID() {
		return Author;
	}

	public void setGUID(String guid) {
		Author = guid;
	}

	public String getAuthor() {
		return Author;
	}
	
	public void setAuthor(String author) {
		Spanned spanned = Html.fromHtml(author);
		Author =  spanned.toString();
	}
	
	public void setPaid(boolean paid) {
		Paid = paid;
	}

	public boolean isPaid() {
		return Paid;
	}
	
	public void setPosition(String pos)	{
		PositionInt = Utils.ParseInteger(pos);
	}
	
	public void setPosition(int pos) {
		PositionInt = pos;
	}
	
	public int getPosition() {
		return PositionInt;
	}

	public void setSaved(boolean saved) {
		Saved = saved;
	}

	public void setSaveable(boolean saveable) {
		mSavable = saveable;
	}

	public boolean isSaved() {
		return Saved;
	}

	/**
	 * Uses the full-story enclosure's URL, or the item link when there is no such enclosure. A
	 * schedule item without that enclosure gets null, as does an enclosure with an empty URL.
	 */
	public String getFullStoryLink()
	{
		Enclosure encl = getFSEnclosure();
		String enclUrl;
		if (encl == null) {
			if (isSchedule()) {
				enclUrl = null;
			}
			else {
				enclUrl = getItemLink();
			}
		}
		else {
			enclUrl = encl.getUrl();
			if (enclUrl.length() <= 0)
				enclUrl = null;
		}
		
		return enclUrl;
	}

	public String getStoryText() {
		
		// Reads under csData so that the text comes from a single complete update by setAbstract
		// or setHtmlText. Full HTML text wins over the abstract when present.
		synchronized(csData) {
			String text;
			if (HtmlText.length() > 0) 
				text = HtmlText;
			else 
				text = Story;
			return text;
		}
	}

	/**
	 * Matches are collected in a separate list first, because removing from enclosures while
	 * iterating it with for-each would throw ConcurrentModificationException.
	 */
	public void removeAllImages() {
		
		synchronized(csData) {
			if (enclosures != null) {
				ArrayList<Enclosure> images = new ArrayList<Enclosure>();
				for (Enclosure item : enclosures) {
					if (item.isImage()) {
						images.add(item);
					} else if (item.isThumb()) {
						images.add(item);
					} else if (item.isTinyImage()) {
						images.add(item);
					} 
				}
				if (images.size() > 0) {
					Diagnostics.e(TAG, "before enclosures.size()=" + enclosures.size());
	
					for (Enclosure item : images) 
						enclosures.remove(item);
					Diagnostics.e(TAG, "after enclosures.size()=" + enclosures.size());
					
				}
			}
		}
	}
	
	/**
	 * Lock taken by getStoryText, removeAllImages, setAbstract and setHtmlText, and by no other
	 * method here.
	 */
	protected Object csData = new Object();
	protected Spanned mAbstractSpanned = null;
	
	/**
	 * Builds the excerpt once and reuses it afterwards. The cap is 600 characters on extra-large
	 * layouts and 256 otherwise. A longer abstract is cut to len-1 characters before Html.fromHtml
	 * renders it; for example, a 300-character abstract on a normal layout keeps its first 255.
	 */
	public Spanned getAbstractTextPartial() {
		if(mAbstractSpanned == null) {
			int len = Configuration.isXLargeLayout()? 600 : 256;
			String storyabstract = getAbstractText();
			if (storyabstract.length() < len)
				mAbstractSpanned = Html.fromHtml( storyabstract );
			else
				mAbstractSpanned = Html.fromHtml( storyabstract.substring(0, len-1) );
		}
		return mAbstractSpanned;
	}
	
	public String getAbstractText() {
		return Story;
	}
	
	public String getHtmlText() {
		return HtmlText;
	}
	
	/**
	 * Resets the item to summary state: HtmlText is cleared, parsed content is dropped and Summary
	 * is set to true. The store and plain-text branches read attribute flags, so setAttribute must
	 * run before this for them to apply. replaceAll treats WAP as a regex, which matches literally
	 * because it contains no special characters.
	 */
	public void setAbstract(String text) {
		
		synchronized(csData) {
			Story = text.replaceAll(WAP, HTTP);
			HtmlText = "";
			parsedContent = null;
			Summary = true;
			if (isStore()) {
				// parse & strip out the part starting with "<br..."
				final String keyword = "<br";
				int idx = Story.indexOf(keyword);
				if (idx != -1)
					Story = Story.substring(0, idx);
			}
			
			// With detail viewer layout 1, or for a Twitter item, the abstract is reduced to plain
			// text. Sports, stock, index and location items keep their HTML.
			int detail_layout = AppSettings.getInstance().detailviewer_layout();
			if ((detail_layout == 1 || isTwitter()) && !isSportsContent() && !isStock() && !isIndice() && !isLocation()) {
				Spanned spanned = Html.fromHtml(Story);
				Story = spanned.toString();
			}
		}

	}

	public void setAbstract(StringBuilder text) {
		setAbstract(text.toString());
	}

	/**
	 * Setting Summary to false makes needsFullStory false and makes reportViews count a full-story
	 * view. With layout 1 the HTML is reduced to plain text unless the item is sports content.
	 */
	public void setHtmlText(String text) {
		
		synchronized(csData) {
			HtmlText = text.replaceAll(WAP, HTTP);
			parsedContent = null;
			Summary = false;
	
			if (AppSettings.getInstance().detailviewer_layout() == 1 && !isSportsContent()) {
				Spanned spanned = Html.fromHtml(HtmlText);
				HtmlText = spanned.toString();
			}
		}
	}

	/**
	 * For sports content, a body containing "Event id not found" is dropped with a warning,
	 * leaving HtmlText and Summary as they were.
	 */
	public void setHtmlText(StringBuilder text) {
		String strText = text.toString();
		if (isSportsContent() && strText.contains("Event id not found")) {
			Diagnostics.w(TAG, "invalid content returned.");
		} else {
			setHtmlText(strText);
		}
	}

	public void setTimestamp(String ts)	{
		Timestamp = ts;
	}
	
	public void setTimestamp(long ts)	{
		dtTS = ts;
	}

	/**
	 * Parses the Timestamp string into dtTS on first need and caches the result. A 10-character
	 * string goes through Utils.ParseDate and any other length through Utils.ParseTimestamp.
	 * Returns -1 when neither form was ever set.
	 */
	public long getTimestampLong()	{
		if (dtTS <= 0 && Timestamp != null) {
			if (Timestamp.length() == 10)
				dtTS = Utils.ParseDate(Timestamp).getTime();
			else
				dtTS = Utils.ParseTimestamp(Timestamp).getTime();
		}
		return dtTS;
	}

	/**
	 * True only while the item holds just the abstract. YouTube, schedule, currency, market,
	 * stock, index, audio, Twitter and sports items never ask for a full-story fetch.
	 */
	public boolean needsFullStory() {
		return !isYouTube() && !isSchedule() && !noLimit() && !isIndice() && !isAudio() && !isTwitter() && !isSportsContent() && Summary;
	}
	
	public boolean isStoryRead()
	{
		return ReadStory;
	}
	
	/**
	 * Acts only when the value actually changes: it marks the owning bookmark item dirty, then
	 * calls onInvalidated on each registered observer.
	 */
	public void setStoryRead(boolean value) {
		if (ReadStory != value) {
			ReadStory = value;
            BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(Bookmark);
            if (bItem != null)
            	bItem.SetDirty();

			if (observers != null) {
				int count = observers.size();
				for(int i = 0; i < count; i++)
					observers.get(i).onInvalidated();
			}
		}
	}
	
	public String getAttributes() {
		return attrs;
	}

	/**
	 * Removes all spaces and drops the first and last characters, so "[ Location, video ]" yields
	 * Location and video. Keys that Group.attributeFromKey recognises are appended to attributes;
	 * other non-empty strings go to cattributes without repeats. cattributes is cleared on each
	 * call but attributes is not, so keys from earlier calls remain. An empty string leaves attrs
	 * empty and adds nothing.
	 */
	public void setAttribute(String attr) {
		/*
		 * examples of "attr":
		 * [item]
		 * [video,item,fullstorydirect]
		 * [Location ]
		 * [ Location ]
		 * [ Location, video, mylocation ]
 		 */
		if (attributes == null) {
			attributes = new ArrayList<Attributes>();
			cattributes = new ArrayList<String>();
		}
		attrs = attr;
		if (attrs.length() > 0) {
			attrs = attrs.replace(" ", "");	// remove the spaces all together
			String[] arr = attrs.substring(1, attrs.length()-1).split(",");	// remove the first "[" and last "]"
			cattributes.clear();
			for (String ele: arr) {
				Attributes a = Group.attributeFromKey(ele);
				if (a != null)
					attributes.add(a);
				else if (ele.length() > 0)
					if (!cattributes.contains(ele)) {
						cattributes.add(ele);
					}
					else {}	// ignore this string
				else {}	// ignore this empty string
			}
		}
	}
	
	/**
	 * On an item with no parsed attributes, the value goes through setAttribute as "[attr]".
	 * Otherwise it is placed before the closing bracket, so "[item]" plus "x" gives "[item,x]",
	 * and it lands in cattributes only, even if it is a recognised key. A value already present is
	 * ignored.
	 */
	public void setCustomAttribute(String attr) {
		if (cattributes == null) {
			setAttribute("[" + attr + "]");
		} else if (!cattributes.contains(attr)) {
			if (attrs.length() > 0)
				attrs = attrs.substring(0, attrs.length()-1) + "," + attr + "]";	// remove the last "]"
			else
				attrs = "[" + attr + "]";
			cattributes.add(attr);
		}		
	}
	
	public void removeCustomAttribute(String attr) {
		if (cattributes != null) {
			if (cattributes.contains(attr)) {
				cattributes.remove(attr);
				// Only whole entries equal to attr are dropped, so "[item,x]" becomes "[item]" and
				// no comma is left behind.
				StringBuilder kept = new StringBuilder();
				for (String ele : attrs.substring(1, attrs.length()-1).split(",")) {
					if (!ele.equals(attr))
						kept.append(kept.length() > 0 ? "," : "").append(ele);
				}
				attrs = "[" + kept + "]";
			}
		}
	}
	
	public boolean isCustomAttribute(String attr) {
		if (cattributes == null)
			return false;
		else
			return cattributes.contains(attr);
	}
	
	public boolean isCustom() {
		return attributes == null? false : attributes.contains(Attributes.Custom);
	}

	public boolean isLocation() {
		return attributes == null? false : attributes.contains(Attributes.Location);
	}
	
	/**
	 * Returns false in this class, so here only Twitter takes the full-story-direct shortcut.
	 */
	public boolean isFacebook() {
		return false;
	}
	
	public boolean isTwitter() {
		return attributes == null? false : attributes.contains(Attributes.Twitter);
	}

	public boolean isUndated() {
		return attributes == null? false : attributes.contains(Attributes.Undated);
	}

	public boolean isNoThumb() {
		return attributes == null? false : attributes.contains(Attributes.NoThumb);
	}

	public boolean isNoImage() {
		return attributes == null? false : attributes.contains(Attributes.NoImage);
	}

	/**
	 * A branding property equal to ".exhoroscopes", compared in lower case, marks every item as a
	 * horoscope item; otherwise the ItemsV10 attribute decides.
	 */
	public boolean isHoroscopes() {
		String brand = Configuration.getProperty("mpp-branding");
		if (brand != null && brand.toLowerCase().equals(".exhoroscopes")) {
			return true;
		} else {
			return attributes == null? false : attributes.contains(Attributes.ItemsV10);
		}
	}

	public boolean isFeed() {
		return attributes == null? false : attributes.contains(Attributes.Feed);
	}
	
	public boolean isMarket() {
		return attributes == null? false : attributes.contains(Attributes.Market);
	}
	
	public boolean isPhoto() {
		return attributes == null? false : attributes.contains(Attributes.Photo);
	}

	public boolean isAudio() {
		return attributes == null? false : attributes.contains(Attributes.Audio);
	}
	
	public boolean isStore() {
		return attributes == null? false : attributes.contains(Attributes.Store);
	}
	
	/**
	 * Set by addEnclosure when a video enclosure arrives, not by any attribute.
	 */
	public boolean isVideo() {
		return HasVideo;
	}
	
	public boolean isYouTube() {
		return attributes == null? false : attributes.contains(Attributes.YouTube);
	}
	
	public boolean isSchedule() {
		return attributes == null? false : attributes.contains(Attributes.Schedule);
	}
	
	public boolean isStock() {
		return attributes == null? false : attributes.contains(Attributes.Stock);
	}
	
	public boolean isCommodity() {
		return attributes == null? false : attributes.contains(Attributes.Commodity);
	}
	
	public boolean isCurrency() {
		return attributes == null? false : attributes.contains(Attributes.Currency);
	}
	
	public boolean isReadonly() {
		return attributes == null? false : attributes.contains(Attributes.Readonly);
	}
	
	/**
	 * An index item is a market item that is also read-only.
	 */
	public boolean isIndice() {
		return attributes == null? false : (isMarket() && isReadonly());
	}
	
	public boolean noLimit() {
		return attributes == null? false : 
			( attributes.contains(Attributes.Currency)
					|| attributes.contains(Attributes.Market) 
					|| attributes.contains(Attributes.Stock));
	}
	
	public boolean isBaseballTeams() {
		return attributes == null? false : attributes.contains(Attributes.BaseballTeams);
	}
	
	public boolean isBaseballGame() {
		return attributes == null? false : attributes.contains(Attributes.BaseballGame);
	}
	
	public boolean isBaseballSchedule() {
		return attributes == null? false : attributes.contains(Attributes.BaseballSchedule);
	}
	
	public boolean isBaseballStatsTeam() {
		return attributes == null? false : attributes.contains(Attributes.BaseballStatsTeam);
	}
	
	public boolean isBaseballStatsPlayer() {
		return attributes == null? false : attributes.contains(Attributes.BaseballStatsPlayer);
	}

	public boolean isSoccerTeams() {
		return attributes == null? false : attributes.contains(Attributes.SoccerTeams);
	}
	
	public boolean isSoccerMatchesTeam() {
		return attributes == null? false : attributes.contains(Attributes.SoccerMatchesTeam);
	}
	
	public boolean isSoccerMatchesWeek() {
		return attributes == null? false : attributes.contains(Attributes.SoccerMatchesWeek);
	}
	
	public boolean isSoccerMatchesStage() {
		return attributes == null? false : attributes.contains(Attributes.SoccerMatchesStage);
	}
	
	public boolean isSoccerScore() {
		return isSoccerMatchesTeam() || isSoccerMatchesStage() || isSoccerMatchesWeek();
	}
	
	public boolean isFootballTeams() {
		return attributes == null? false : attributes.contains(Attributes.FootballTeams);
	}
	
	public boolean isFootballGame() {
		return attributes == null? false : attributes.contains(Attributes.FootballGame);
	}
	
	public boolean isFootballSchedule() {
		return attributes == null? false : attributes.contains(Attributes.FootballSchedule);
	}

	public boolean isFootballStatsTeam() {
		return attributes == null? false : attributes.contains(Attributes.FootballStatsTeam);
	}
	
	public boolean isFootballStatsPlayer() {
		return attributes == null? false : attributes.contains(Attributes.FootballStatsPlayer);
	}
	
	public boolean isFootballRoster() {
		return attributes == null? false : attributes.contains(Attributes.FootballRoster);
	}

	public boolean isFootballDepthChart() {
		return attributes == null? false : attributes.contains(Attributes.FootballDepth);
	}

	public boolean isBasketballTeams() {
		return attributes == null? false : attributes.contains(Attributes.BasketballTeams);
	}
	
	public boolean isBasketballGame() {
		return attributes == null? false : attributes.contains(Attributes.BasketballGame);
	}
	
	public boolean isBasketballSchedule() {
		return attributes == null? false : attributes.contains(Attributes.BasketballSchedule);
	}
	
	public boolean isBasketballStatsTeam() {
		return attributes == null? false : attributes.contains(Attributes.BasketballStatsTeam);
	}
	
	public boolean isBasketballStatsPlayer() {
		return attributes == null? false : attributes.contains(Attributes.BasketballStatsPlayer);
	}

	public boolean isHockeyTeams() {
		return attributes == null? false : attributes.contains(Attributes.HockeyTeams);
	}
	
	public boolean isHockeyGame() {
		return attributes == null? false : attributes.contains(Attributes.HockeyGame);
	}
	
	public boolean isHockeySchedule() {
		return attributes == null? false : attributes.contains(Attributes.HockeySchedule);
	}
	
	public boolean isHockeyStatsTeam() {
		return attributes == null? false : attributes.contains(Attributes.HockeyStatsTeam);
	}
	
	public boolean isHockeyStatsPlayer() {
		return attributes == null? false : attributes.contains(Attributes.HockeyStatsPlayer);
	}

	/**
	 * Covers the five sports families, plus any item whose raw attribute text contains
	 * "sports-teams-poll" anywhere as a substring rather than as a parsed key.
	 */
	public boolean isSportsContent() {
		return isBaseballContent() 
				|| isSoccerContent() 
				|| isFootballContent()
				|| isBasketballContent()
				|| isBaseballContent()
				|| isHockeyContent()
				|| attrs.contains("sports-teams-poll");
	}
	
	public boolean isBaseballContent() {
		return isBaseballTeams() 
				|| isBaseballGame() 
				|| isBaseballSchedule() 
				|| isBaseballStatsTeam() 
				|| isBaseballStatsPlayer();
	}
	
	public boolean isSoccerContent() {
		return isSoccerTeams() 
				|| isSoccerMatchesTeam() 
				|| isSoccerMatchesStage() 
				|| isSoccerMatchesWeek();
	}
	
	public boolean isFootballContent() {
		return isFootballTeams() 
				|| isFootballGame() 
				|| isFootballSchedule() 
				|| isFootballRoster() 
				|| isFootballDepthChart() 
				|| isFootballStatsTeam() 
				|| isFootballStatsPlayer();
	}
	
	public boolean isBasketballContent() {
		return isBasketballTeams() 
				|| isBasketballGame() 
				|| isBasketballSchedule() 
				|| isBasketballStatsTeam() 
				|| isBasketballStatsPlayer();
	}
	
	public boolean isHockeyContent() {
		return isHockeyTeams() 
				|| isHockeyGame() 
				|| isHockeySchedule() 
				|| isHockeyStatsTeam() 
				|| isHockeyStatsPlayer();
	}

	public boolean hasImages() {
		
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isImage()) {
					return true;
				}
			}
		}
		return false;
	}

	public int getImageCount() {
		
		int count = 0;
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isImage())
					count++;
			}
		}
		return count;
	}
	
	public int getEnclosureCount() {
		return enclosures != null ? enclosures.size() : 0;	
	}
	
	/**
	 * A missing list or an out-of-range index gives null instead of throwing.
	 */
	public Enclosure getEnclosureAt(int idx) {
		if (enclosures != null && idx >= 0 && idx < enclosures.size())
			return enclosures.get(idx);
		return null;	
	}
	
	public Enclosure getEnclosureWithType(String type) {
		if (enclosures != null) {
			for (Enclosure enclosure : enclosures) {
				if (enclosure.getType().equals(type))
					return enclosure;
			}
		}
		return null;	
	}

	public Enclosure getEnclosureWithUrl(String url) {
		if (enclosures != null) {
			for (Enclosure enclosure : enclosures) {
				if (enclosure.getUrl().equals(url))
					return enclosure;
			}
		}
		return null;	
	}
	
	/**
	 * Counts position among image enclosures only, matching by URL, and returns -1 when item is
	 * not in the list. For example, enclosures [thumb, image A, video, image B] with item B give
	 * 1.
	 */
	public int getImageEnclosurePosition(Enclosure item) {
		int position = -1;

		if (enclosures != null) {
			int pos = enclosures.indexOf(item);
			if (pos != -1) {
				position = 0;
				for (Enclosure enc : enclosures) {
					if (enc.isImage()) {
						if (enc.getUrl().equals(item.getUrl()))
							return position;
						position++;
					}
				}
			}			
		}
		return position;
	}

	/**
	 * When several enclosures qualify, list order decides. Sports content also accepts a match
	 * enclosure.
	 */
	public Enclosure getFSEnclosure() {
		
		if (enclosures != null) {
			for (Enclosure enclosure : enclosures) {
				if (enclosure.isFullstory() || (isSportsContent() && enclosure.isMatch()))
					return enclosure;
			}
		}
		return null;
	}
	
	public String getVideoUrl() {
		
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isVideo())
					return item.getUrl();
			}
		}
		return null;
	}
	
	public String getVideoType() {
		
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isVideo())
					return item.getType();
			}
		}
		return null;
	}
	
	public String getApplicationUrl() {
		
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isApplication())
					return item.getUrl();
			}
		}
		return null;
	}
	
	/**
	 * Falls back to the item link when no audio enclosure exists.
	 */
	public String getAudioUrl() {
		
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isAudio())
					return item.getUrl();
			}
		}
		return Link;
	}
	
	/**
	 * The returned list is new, but the enclosures in it are the same objects, and each is stamped
	 * with this item's Id as a side effect.
	 */
	public ArrayList<Enclosure>	getImages() {
		ArrayList<Enclosure> images = new ArrayList<Enclosure>();
		
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isImage()) {
					item.setItemId(Id);
					images.add(item);
				}
			}
		}
		return images;
	}

	/**
	 * When no tiny image exists, one "image-tiny" enclosure is built from each image URL and
	 * appended to enclosures, so the next call finds them directly. The bookmark item is marked
	 * dirty even if no images were found. A null enclosure list gives an empty result.
	 */
	public ArrayList<Enclosure>	getTinyImages() {
		ArrayList<Enclosure> images = new ArrayList<Enclosure>();

		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isTinyImage())
					images.add(item);
			}
			if (images.size() == 0) {
				// use image url to create tiny-image url. 
				for (Enclosure item : enclosures) {
					if (item.isImage())
						images.add(new Enclosure("image-tiny", item.getUrl(), Id));
				}
				for (Enclosure item : images) 
					enclosures.add(item);
				BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(Bookmark);
		        if (bItem != null)
		        	bItem.SetDirty();
			}	
		}
		return images;
	}
	
	/**
	 * Null is ignored. Each enclosure is numbered by its position at insertion, so the first gets
	 * 0. Deserialize sends restored enclosures through here, which is how HasVideo is rebuilt,
	 * since HasVideo is never written.
	 */
	public void addEnclosure(Enclosure encl) {
		if (encl != null) {
			if (encl.isImage()) {
			} else if (encl.isVideo()) {
				HasVideo = true;
			} else if (encl.isHTML()) {
				
			}
			
			if (enclosures == null) 
				enclosures = new ArrayList<Enclosure>();
			encl.setID(enclosures.size());
			enclosures.add(encl);
		}
	}
	
	/**
	 * Without a thumbnail, and when configuration allows it, a thumb is made from the article
	 * image and inserted at the front of enclosures, so later calls return it from the loop. The
	 * bookmark item is then marked dirty.
	 */
	public Enclosure getThumbnail() {
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isThumb())
					return item;
			}
			// use article image if no thumb available.
			Enclosure img = getArticleImage();
			if (img != null && Configuration.use_image_as_thumb()) {
				Enclosure thumb = new Enclosure("thumb", img.getUrl(), Id);
				thumb.setBookmark(Bookmark);
				enclosures.add(0, thumb);
				BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(Bookmark);
		        if (bItem != null)
		        	bItem.SetDirty();
		        
				return thumb;
			}
		}
		return null;
	}
	
	/**
	 * For two images, the first sees at=0, so at becomes 1 and the loop continues; the second sees
	 * at=1 and is returned. With one or three or more images, the first is returned. With no image
	 * at all, the last thumbnail seen can be copied into a new appended image enclosure when
	 * configuration allows.
	 */
	public Enclosure	getArticleImage() {
		Enclosure candidate = null;
		int count = getImageCount();
		int at = 0;
		if (enclosures != null) {
			for (Enclosure item : enclosures) {
				if (item.isImage()) {
					// with exactly two images, the second one is used
					if (count == 2 && at != 1) {
						at++;
						continue;
					}
					return item;
				} else if (item.isThumb()) {
					candidate = item;
				}
			}
		}
		
		if (candidate != null && Configuration.use_thumb_as_image()) {
			Enclosure newImage = new Enclosure("image/", candidate.getUrl(), Id);
			enclosures.add(newImage);

			BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(Bookmark);
	        if (bItem != null)
	        	bItem.SetDirty();
	        
			return newImage;
		}
		return null;
	}

	/**
	 * Concatenates the short-URL host, Id and Bookmark with no separator.
	 */
	public String getStoryUrl() {
		return Configuration.getShortUrlHost() + Id + Bookmark;
	}

	/**
	 * Duplicates are skipped, so each observer is notified once per read-state change.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observers == null) 
			observers = new ArrayList<DataSetObserver>();
		if (!observers.contains(observer))
			observers.add(observer);
	}
	
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null)
			observers.remove(observer);
	}

	/**
	 * Sports content always counts as a full-story view. Other items count as full only once
	 * HtmlText has been set and Summary has turned false.
	 */
	public void reportViews() {
		if (isSportsContent())
		    reportFullStoryView();
	    else {
			if (!Summary)
				reportFullStoryView();
			else
				reportAbstractView();
	    }
	}
	
	/**
	 * The event is logged only when the bookmark is found, but addT1 is called in either case.
	 */
	public void reportAbstractView() {
		Bookmark b = GroupDataCache.getInstance().getBookmarkById(Bookmark);
		if (b != null) 
			EventLog.trackEvent(item_detail_view, b.Label, getItemLink());
		
	    ItemsDataCache.getInstance().addT1(Bookmark);
	}
	
	public void reportFullStoryView() {
		Bookmark b = GroupDataCache.getInstance().getBookmarkById(Bookmark);
		if (b != null) 
			EventLog.trackEvent(item_detail_view, b.Label, getItemLink());

	    ItemsDataCache.getInstance().addT2(Bookmark);
	}
	

	/**
	 * Stream versions below 78 use the older field order; later ones start with the record's own
	 * layout number, and their order must match Serialize field for field. A DUP record returns
	 * early with no enclosure section, just as Serialize writes none for DUPs. All other records
	 * end with an enclosure count and that many enclosures.
	 */
	@Override
	public boolean Deserialize(DataInputStream reader, int version) throws IOException {
		
		if (version < 78) {
			// old style
			String value = reader.readUTF();
			// An empty string means no author, so Author keeps its null default.
			if (value.length() > 0)
				Author = value;
			Bookmark = reader.readUTF();
			Feed = reader.readUTF();
			reader.readUTF(); 	// unused
			Story = reader.readUTF();
			Id = reader.readUTF();
			value = reader.readUTF();
			if (value.length() > 0) {
				TitleId = value;
			}

			Summary = reader.readBoolean();
			ReadStory = reader.readBoolean();
			reader.readBoolean(); 	// unused
			reader.readBoolean(); 	// unused
			Paid = reader.readBoolean();
			// This layout has only the string timestamp, which getTimestampLong parses when
			// needed.
			Timestamp = reader.readUTF();
			value = reader.readUTF();
			if (value.length() > 0)
				PositionInt = Utils.ParseInteger(value);
			reader.readUTF(); 	// unused
			reader.readUTF(); 	// unused
			Saved = reader.readBoolean();
			TitleHtml= reader.readUTF();
			HtmlText = reader.readUTF();
			Link = reader.readUTF();
			setAttribute(reader.readUTF());
		} else {
			// new style
			int layoutversion = reader.readInt();

			String value = reader.readUTF();
			if (value.length() > 0) {
				// For example, "a1,b2" gives DupId a1 and DupBookmark b2. Without a comma neither
				// field is set, yet the record is still treated as a DUP.
				int idx = value.indexOf(",");
				if (idx != -1) {
					DupId = value.substring(0, idx);
					DupBookmark = value.substring(idx + 1);
				}
				Id = reader.readUTF();
				dtTS = reader.readLong();
				PositionInt = reader.readInt();
				
				return true;	// instance is a DUP
			}
			
			Id = reader.readUTF();
			dtTS = reader.readLong();
			PositionInt = reader.readInt();
			value = reader.readUTF();
			if (value.length() > 0)
				Author = value;
			Bookmark = reader.readUTF();
			Feed = reader.readUTF();
			reader.readUTF(); 	// unused

			// Layout 1 and earlier hold Story as a UTF string; later layouts use a byte count plus
			// bytes, which is not bound by writeUTF's 65535-byte limit. The text is assigned
			// directly, so the WAP rewriting and HTML reduction in setAbstract are not applied
			// again on load.
			if (layoutversion <= 1) {
				Story = reader.readUTF();
			} else {
				int bytecount = reader.readInt();
				if (bytecount > 0) {
					byte[] buffer = new byte[bytecount];
					reader.readFully(buffer);
					Story = new String(buffer);
				}
			}

			value = reader.readUTF();
			if (value.length() > 0) {
				TitleId = value;
			}
			
			TitleHtml= reader.readUTF();

			// Same split for HtmlText, with the byte-count form from layout 3 on.
			if (layoutversion <= 2) {
				HtmlText = reader.readUTF();
			} else {
				int bytecount = reader.readInt();
				if (bytecount > 0) {
					byte[] buffer = new byte[bytecount];
					reader.readFully(buffer);
					HtmlText = new String(buffer);
				}
			}

			Link = reader.readUTF();
			setAttribute(reader.readUTF());
			Summary = reader.readBoolean();
			ReadStory = reader.readBoolean();
			Saved = reader.readBoolean();
			Paid = reader.readBoolean();
		}
		
		int count = reader.readInt();
		if (count > 0) {
			enclosures = new ArrayList<Enclosure>();
			for (int i = 0; i < count; i++) {
				Enclosure item = new Enclosure();
				item.Deserialize(reader, version);
				// Each restored enclosure is given this item's bookmark and passed through
				// addEnclosure, which renumbers it.
				item.setBookmark(Bookmark);
				addEnclosure(item);
			}
		}
				
		return true;
	}
	
	/**
	 * dtTS is derived from the string timestamp first, because only the numeric value is written;
	 * the Timestamp string itself is never stored.
	 */
	@Override
	public boolean Serialize(DataOutputStream writer) throws IOException {
		if (dtTS <= 0)
			dtTS = getTimestampLong(); 

		writer.writeInt(ItemLayoutVersion);
		// A DUP writes only its source reference, its own Id, its timestamp and its position.
		if (DupId != null) {
			writer.writeUTF(DupId + "," + DupBookmark);
			writer.writeUTF(Id);	// the Duped item Id
			writer.writeLong(dtTS);
			writer.writeInt(PositionInt);
			
		} else {
			writer.writeUTF("");	// "" means the Item is not a DUP
			
			writer.writeUTF(Id);
			writer.writeLong(dtTS);
			writer.writeInt(PositionInt);

			// Null Author and TitleId are written as empty strings, which Deserialize leaves as
			// null.
			if (Author != null)
				writer.writeUTF(Author);
			else
				writer.writeUTF("");

			writer.writeUTF(Bookmark);
			writer.writeUTF(Feed);
			writer.writeUTF("");	// unused
	
			// Bytes come from getBytes in the default charset and are read back with new String,
			// which uses the same default.
			if (Story.length() > 0) {
				byte[] bytes = Story.getBytes();
				writer.writeInt(bytes.length);
				writer.write(bytes);
			} else {
				writer.writeInt(0);
			}
				
			if (TitleId != null) {
				writer.writeUTF(TitleId);
			} else {
				writer.writeUTF("");
			}
			
			writer.writeUTF(TitleHtml);

			if (HtmlText.length() > 0) {
				byte[] bytes = HtmlText.getBytes();
				writer.writeInt(bytes.length);
				writer.write(bytes);
			} else {
				writer.writeInt(0);
			}
	
			writer.writeUTF(Link);
			// The raw attribute text is written and parsed again by setAttribute on load;
			// setCustomAttribute keeps attrs in step, so custom strings survive the round trip.
			writer.writeUTF(attrs);
	
	
			writer.writeBoolean(Summary);
			writer.writeBoolean(ReadStory);
			writer.writeBoolean(Saved);
			writer.writeBoolean(Paid);
			
			if (enclosures != null) {
				int count = enclosures.size();
				writer.writeInt(count);
				
				for (int i = 0; i < count; i++) {
					Enclosure item = enclosures.get(i);
					item.Serialize(writer);
				}
			} else {
				writer.writeInt(0);
			}
		}
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// Full Story Direct attribute
	////////////////////////////////////////////////////////////////////////////////////////////

	private Boolean bDirect = null;
	
	/**
	 * True when the attribute is already present. For items where isFacebook or isTwitter is true,
	 * the attribute is added and true returned. Otherwise the feed is looked up: a label
	 * containing "[fsdirect]" gives true without caching, and a feed carrying the attribute copies
	 * it here so later calls take the first branch. A feed without it, or an empty feed id, caches
	 * false in bDirect. An unknown feed caches nothing, so the lookup repeats.
	 */
	public boolean isFullStoryDirect() {
		
		if (attributes != null && attributes.contains(Attributes.FullStoryDirect)) {
			return true;
		} else {
			if (isFacebook() || isTwitter()) {
				return setSingleAttribute(Attributes.FullStoryDirect);
			}
			else if (bDirect == null) {
				if (Feed.length() > 0) {
					Feed f = GroupDataCache.getInstance().getFeedById(Feed);
					
					if (f != null && f.Label.contains("[fsdirect]")) {
						return true;
					} else if (f != null) {
						if (f.hasAttribute(Attributes.FullStoryDirect)) {
							return setSingleAttribute(Attributes.FullStoryDirect);
						} else {
							bDirect = false;
						}
					}
				} else {
					bDirect = false;
				}
			} else {
				return bDirect;
			}
		}

		return false;
	}
	
	/**
	 * Appends without checking for an existing entry; both callers reach it only after contains
	 * has reported the attribute absent.
	 */
	private boolean setSingleAttribute(Attributes attribute) {
		if (attributes == null) 
			attributes = new ArrayList<Attributes>();
		attributes.add(attribute);
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	// Duplicate Items handling
	////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isDupItem() {
		return DupId != null;
	}
	
	public void setDupItemId(String id) {
		DupId = id;
	}
	
	public String getDupItemId() {
		return DupId;
	}
	
	public void setDupBookmark(String id) {
		DupBookmark = id;
	}
	
	public String getDupBookmark() {
		return DupBookmark;
	}
	
	// DUP item resolution
	private BaseItem mSource = null;

	/**
	 * Returns the source item, or this item when the source cannot be found, and caches a found
	 * source in mSource. DupBookmark is dereferenced, so it must be set first. A DUP that names
	 * its own bookmark is logged and not followed. On a miss the caller gets this item now while
	 * the source folder is requested in the background.
	 */
	public BaseItem resolveDupItem() {
		BaseItem item = this;
		if (mSource != null) {
			item = mSource;
		} else {
			Diagnostics.d(TAG, "Resolving DUP " + this);
			
			if (DupBookmark.equals(Bookmark)) {
				Diagnostics.e(TAG, "Failed to resolve DUP item, Bookmark=DupBookmark, " + this);				
			} else {
				BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(this.getDupBookmark());
				if (bItem != null) {
					bItem.LoadBookmarkItem(false);
					BaseItem dItem = bItem.getItem(this.getDupItemId());
					if(dItem != null) { 
						mSource = dItem;
						item = dItem;
					} else {
						Diagnostics.e(TAG, "Failed to resolve DUP item " + this);
						// request the source folder, at most once per staleness period
						if (bItem.isStale()) {
							// Stamping before the thread starts makes isStale return false on the
							// next miss, so a burst of failed lookups starts only one request.
							bItem.setLastUpdatedNow();
							Diagnostics.d(TAG, "Requesting SOURCE folder.");
							MppRSS ps = new MppRSS(null, bItem.Id, true);
							new Thread(ps).start();
						}
					}
				}
			}
		}
		return item;
	}
	
	/**
	 * setItemLink does not rewrite the WAP scheme, so a link with that scheme is never shareable.
	 */
	public boolean isShareable() {
		return getItemLink().length() != 0
				&& Configuration.shareEnabled()
				&& (getItemLink().startsWith(HTTP) || getItemLink().startsWith(HTTPS));
	}

	public boolean isSavable() {
		return mSavable;
	}

}
