/*
 * Models one node in a tree of folders and feeds held by GroupDataCache, and resolves display and
 * ad settings by walking up that tree. A node's children are a comma-separated id list kept twice,
 * as the Content string and the parsed elements list; ids starting with "F" are feeds and all
 * others are bookmarks. Parent links go through containerId, and each upward walk stops at "G000"
 * or at an id the cache cannot resolve. Most getters check the node itself, then its ancestors,
 * and finally AppSettings. Serialize and Deserialize must write and read the fields in the same
 * fixed order.
 */
package com.handmark.mpp.data;

import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Bookmark extends Group implements ISerializable {
	/**
	 * Parent bookmark id, resolved through GroupDataCache; the value "G000" ends every upward walk
	 * in this class.
	 */
	public String containerId = "";
	public boolean Subscribed = false;
	private boolean bDefault = false;
	private boolean bBrowseable = false;
	private String adMethod = "";
    /**
     * Comma-joined form of elements; setElements, addElement and removeElement each rewrite both
     * so they stay in step.
     */
    private String Content = "";
    private int nDisplayIndex = 0;
    /**
     * Child ids in content order, with no empty entries; feedsExist and firstFeed look only at
     * index 0, so order matters.
     */
    private ArrayList<String> elements = new ArrayList<String>();

    /**
     * Prefix that marks a child id as a feed rather than a bookmark.
     */
    private final static String tagF = "F";

    public Bookmark() { }
    /**
     * A null label becomes ""; content must be non-null, because setElements splits it.
     */
    public Bookmark(String id, String label, String content)
    {
        if (label == null)
            label = "";

    	this.Id = id;
    	this.Label = label;
    	this.setElements(content);
    }
    
    public String toString()
    {
    	return this.Label + this.attrs + " (" + this.Id + ")";
    }

    public String getContent()
    {
    	return Content;
    }
    public void setContent(String content)
    {
    	Content = content;
    }

    /**
     * Attributes whose value is "1" become flags joined into one bracketed string, and other
     * non-empty values become properties. For example, modal="1", nav2="1", ads_ttl="30" gives
     * setAttribute("[modal,nav2]") plus the property ads_ttl=30. Null or empty values are skipped.
     */
    public void handleBehaviorAttributes(org.xml.sax.Attributes atts) {
    	if (atts == null)
    		return;
    	
		StringBuilder localAttributes = new StringBuilder();
		int count = atts.getLength();
		for (int i = 0; i < count; i++)
		{
			String value = atts.getValue(i);
			if (value == null || value.length() <= 0)
				continue;
			
			String key = atts.getLocalName(i);
			if (value.equals("1"))
			{
				if (localAttributes.length() == 0)
					localAttributes.append("[");
				else
					localAttributes.append(",");
				localAttributes.append(key);
			}
			else
				setProperty(key, value);
		}
		// setAttribute is not called when no flag was seen.
		if (localAttributes.length() > 0) {
			localAttributes.append("]");
			setAttribute(localAttributes.toString());
		}
    }
    
    /**
     * Flattens the tree below this node depth-first, in content order: feed ids are looked up
     * directly, and bookmark ids recurse into their own feeds. Ids the cache cannot resolve are
     * dropped. The recursion keeps no record of visited nodes, so it assumes the content ids form
     * no cycle.
     */
    public ArrayList<Feed> getChildFeeds()
    {
        ArrayList<Feed> flist = new ArrayList<Feed>();
        String[] content = this.getContent().split(",");
        Feed feed;
        Bookmark b;
        
        for (String id : content)
        {
        	if (id.startsWith(tagF)) {
	    		feed = GroupDataCache.getInstance().getFeedById(id);
        		if (feed != null)
        			flist.add(feed);
        	}
        	else {
        		b = GroupDataCache.getInstance().getBookmarkById(id);
        		if (b != null)
        			flist.addAll(b.getChildFeeds());
        	}
        }

        return flist;
    }
    
    /**
     * Returns only direct child bookmarks, in content order, and skips ids the cache does not
     * return as bookmarks. A saved bookmark has the Label of its cached instance overwritten with
     * the localized "saved" string, so the change is visible wherever that object is shared.
     */
    public ArrayList<Bookmark> getChildBookmarks()
    {
        ArrayList<Bookmark> blist = new ArrayList<Bookmark>();
        String[] content = getContent().split(",");
        Bookmark bookmark;
        for (String id : content)
        {
            bookmark = GroupDataCache.getInstance().getBookmarkById(id);
            if (bookmark != null)
            {
                if (bookmark.isSaved()) {
                    bookmark.Label = Configuration.getApplicationContext().getString(R.string.saved);
                }
                blist.add(bookmark);
            }
        }
        
        return blist;
    }
    
    /**
     * Looks only at the first element, so content such as "B2,F7" reports false even though it
     * contains a feed.
     */
    public boolean feedsExist()
    {
    	return ((elements.size() > 0) && (elements.get(0).startsWith(tagF)));
    }
    
    /**
     * Unlike feedsExist, this counts feed ids at any position.
     */
    public int getFeedCount() {
        int count = 0;
        for (String s : elements) {
            if (s.startsWith(tagF))
                count ++;
        }
        return count;
    }
    
    /**
     * Returns "" when the first element is not a feed.
     */
    public String firstFeed() {
    	return feedsExist() ? elements.get(0) : "";
    }

	/**
	 * Builds a slash-joined path by recursing to the top. A node whose parent is "G000" or cannot
	 * be resolved returns only its Label; for example, "NFL" under a top-level "Sports" gives
	 * "Sports/NFL". Sports content also appends attrs after its own label, but not after its
	 * ancestors' labels.
	 */
	public String getFullFolderPath()
	{
    	if (!containerId.equals("G000")) {
	    	Bookmark parent = GroupDataCache.getInstance().getBookmarkById(containerId);
			if (parent != null)
			{
				if (this.isSportsContent()) {
					return parent.getFullFolderPath() + "/" + this.Label + this.attrs;
				}
				else
	    			return parent.getFullFolderPath() + "/" + this.Label;
			}
    	}
		return this.Label;
	}
	/**
	 * A focused request falls back from the focus icon to the default icon, and then to the
	 * parent's focused icon. An unfocused request never inherits. An inherited enclosure is
	 * re-tagged with this bookmark's Id, which changes the object the parent returned.
	 */
	public Enclosure getFolderIcon(boolean bFocus)
	{
		Enclosure enc = null;
		if (bFocus) {
			enc = this.getFocusIcon();
			if (enc == null)
				enc = this.getDefaultIcon();
		}
		else
			enc = this.getDefaultIcon();

		// if this doesn't have a focus icon, check the parent
		if (enc == null && !containerId.equals("G000")) {
			if (bFocus) {
				Bookmark parent = GroupDataCache.getInstance().getBookmarkById(containerId);
				if (parent != null)
					enc = parent.getFolderIcon(bFocus);
			}
			if (enc != null) {
				enc.setItemId(Id);
			}
		}
		return enc;
	}

    /**
     * Resets both representations from content. Empty pieces from "" or ",," are skipped, so ""
     * leaves no elements while Content keeps the raw string.
     */
    private void setElements(String content) {
    	Content = content;
    	if (elements != null)
    		elements.clear();
    	else
            elements = new ArrayList<String>();

        for (String str : content.split(",")) {
            if (str.length() > 0)
            	elements.add(str);
        }
    }

    public void clearElements() {
    	setElements("");
    }
    
    /**
     * Duplicates are ignored, and a comma is added only when Content already has text.
     */
    public void addElement(String elementId) {
        if (!elements.contains(elementId)) {
        	elements.add(elementId);
        	if (Content.length() > 0)
                Content += ",";
            Content += elementId;
        }
    }

    /**
     * Removes the first match and then rebuilds Content from the remaining elements, so Content
     * loses any empty pieces it held before.
     */
    public void removeElement(String elementId) {
        if (elements.contains(elementId)) {
        	elements.remove(elementId);
        	Content = "";
        	int count = elements.size();
        	for (int i = 0; i < count; i++) {
                if (Content.length() > 0)
                    Content += ",";
                Content += elements.get(i);
        	}
        }
    }
    
    public String getParentId() { return containerId; }
    public void setParentId(String id) { containerId = id; }
    public int getDisplayIndex() { return nDisplayIndex; }
    public void setDisplayIndex(int value) { nDisplayIndex = value; }
    
    private HashMap<String, String> properties = null;
    /**
     * The node's own value wins, even an empty one loaded by Deserialize. Otherwise the lookup
     * climbs through ancestors, and it returns "" when the walk ends without finding the key.
     */
    public String getProperty(String key) {
    	String value = "";
		if (properties != null && properties.containsKey(key)) {
	    	value = properties.get(key);
		}
		else if (!containerId.equals("G000")) {
	    	Bookmark b = GroupDataCache.getInstance().getBookmarkById(containerId);
	    	if (b != null)
	    		return b.getProperty(key);
		}
    	return value;
    }
    public void setProperty(String key, String value) {
		if (properties == null)
			properties = new HashMap<String, String>();
		properties.put(key, value);
    }
    
    /**
     * Maps Modal to 0, Browser to 1 and Frame to 2, checked in that order so Modal wins when
     * several are set. With none set, the nearest ancestor decides, and the top of the chain uses
     * AppSettings.
     */
    public int link_open_with() {
    	int res = 0;
		if (attributes.contains(Attributes.Modal))
			res = 0;
		else if (attributes.contains(Attributes.Browser))
			res = 1;
		else if (attributes.contains(Attributes.Frame))
			res = 2;
    	else {
	    	if (!containerId.equals("G000")) {
		    	Bookmark b = GroupDataCache.getInstance().getBookmarkById(containerId);
		    	if (b != null)
		    		return b.link_open_with();
	    	}
			res = AppSettings.getInstance().link_open_with();
    	}
		return res; 
    }

    /**
     * Checked in ascending order, so the lowest set Nav flag wins; there is no 11. The result is
     * inherited the same way as link_open_with.
     */
    public int navigator_layout() {
    	int res;
		if (attributes.contains(Attributes.Nav1))
			res = 1;
		else if (attributes.contains(Attributes.Nav2))
			res = 2;
		else if (attributes.contains(Attributes.Nav3))
			res = 3;
		else if (attributes.contains(Attributes.Nav4))
			res = 4;
		else if (attributes.contains(Attributes.Nav5))
			res = 5;
		else if (attributes.contains(Attributes.Nav6))
			res = 6;
		else if (attributes.contains(Attributes.Nav7))
			res = 7;
		else if (attributes.contains(Attributes.Nav8))
			res = 8;
		else if (attributes.contains(Attributes.Nav9))
			res = 9;
		else if (attributes.contains(Attributes.Nav10))
			res = 10;
		else if (attributes.contains(Attributes.Nav12))
			res = 12;
		else {
	    	if (!containerId.equals("G000")) {
		    	Bookmark b = GroupDataCache.getInstance().getBookmarkById(containerId);
		    	if (b != null)
		    		return b.navigator_layout();
	    	}
	        res = AppSettings.getInstance().navigator_layout();
		}
		return res;
    }

    /**
     * Unlike the methods above, this has no ancestor or AppSettings fallback: it returns 0 when no
     * flag matches. Webview maps to the same 8 as ItemsV8.
     */
    public int itemsviewer_layout() {
    	int layout = 0;
		if (attributes.contains(Attributes.ItemsV1))
			layout = 1;
		else if (attributes.contains(Attributes.ItemsV2))
			layout = 2;
		else if (attributes.contains(Attributes.ItemsV3))
			layout = 3;
		else if (attributes.contains(Attributes.ItemsV4))
			layout = 4;
		else if (attributes.contains(Attributes.ItemsV5))
			layout = 5;
		else if (attributes.contains(Attributes.ItemsV6))
			layout = 6;
		else if (attributes.contains(Attributes.ItemsV7))
			layout = 7;
		else if (attributes.contains(Attributes.ItemsV8) || attributes.contains(Attributes.Webview))
			layout = 8;
		else if (attributes.contains(Attributes.ItemsV9))
			layout = 9;
		else if (attributes.contains(Attributes.ItemsV10))
			layout = 10;
		else if (attributes.contains(Attributes.ItemsV11))
			layout = 11;
    	return layout;
    }

    /**
     * getProperty already searches ancestors, so a non-empty result is the nearest ancestor's
     * value. The recursion only carries the empty case to the top of the chain, where the
     * AppSettings default is used.
     */
    public String ads_provider() {
        String res = getProperty("ads_provider");
        if (res.length() <= 0) {
	    	if (!containerId.equals("G000")) {
		    	Bookmark b = GroupDataCache.getInstance().getBookmarkById(containerId);
		    	if (b != null)
		    		return b.ads_provider();
	    	}
	        res = AppSettings.getInstance().ads_provider();
        }
		return res;
    }

    /**
     * Same resolution as ads_provider, under the key "ads_itemview_provider".
     */
    public String ads_itemview_provider() {
        String res = getProperty("ads_itemview_provider");
        if (res.length() <= 0) {
	    	if (!containerId.equals("G000")) {
		    	Bookmark b = GroupDataCache.getInstance().getBookmarkById(containerId);
		    	if (b != null)
		    		return b.ads_itemview_provider();
	    	}
	        res = AppSettings.getInstance().ads_itemview_provider();
        }
		return res;
    }

    /**
     * Same resolution as ads_provider, under the key "ads_details_provider".
     */
    public String ads_details_provider() {
        String res = getProperty("ads_details_provider");
        if (res.length() <= 0) {
	    	if (!containerId.equals("G000")) {
		    	Bookmark b = GroupDataCache.getInstance().getBookmarkById(containerId);
		    	if (b != null)
		    		return b.ads_details_provider();
	    	}
	        res = AppSettings.getInstance().ads_details_provider();
        }
		return res;
    }

    /**
     * "ads_ttl" is inherited through getProperty; a non-empty value is parsed as an integer, and
     * an empty one uses the app-wide interval.
     */
    public int ads_expiration_interval() {
        String result = "";
        result = getProperty("ads_ttl");
        return result.length() > 0 ? Utils.ParseInteger(result) : AppSettings.getInstance().ads_expiration_interval();
    }
    
    public int ads_articles_show_every() {
        String result = "";
        result = getProperty("ads_articles_show_every");
        return result.length() > 0 ? Utils.ParseInteger(result) : AppSettings.getInstance().ads_articles_show_every();
    }

    public int ads_articles_show_offset() {
        String result = "";
        result = getProperty("ads_articles_show_offset");
        return result.length() > 0 ? Utils.ParseInteger(result) : AppSettings.getInstance().ads_articles_show_offset();
    }

    public int ads_articles_show_max() {
        String result = "";
        result = getProperty("ads_articles_show_max");
        return result.length() > 0 ? Utils.ParseInteger(result) : AppSettings.getInstance().ads_articles_show_max();
    }

    /**
     * Only the exact text "1" counts as true, so "0" or "true" give false; an empty value defers
     * to AppSettings.
     */
    public boolean ads_articles_show() {
    	boolean bResult = true;

    	String result = getProperty("ads_articles_show");
        if (result.length() > 0)
        	bResult = result.equals("1") ? true : false;
        else
        	bResult = AppSettings.getInstance().ads_articles_show();
        return bResult;
    }
    
    public boolean ads_articles_show_top() {
    	boolean bResult = true;

        // The key name differs from the method name.
        String result = getProperty("ads_articles_fixed_top");
        if (result.length() > 0)
        	bResult = result.equals("1") ? true : false;
        else
        	bResult = AppSettings.getInstance().ads_articles_show_top();
        return bResult;
    }

    public boolean ads_articles_show_bottom() {
    	boolean bResult = true;

        // The key name differs from the method name.
        String result = getProperty("ads_articles_fixed_bottom");
        if (result.length() > 0)
        	bResult = result.equals("1") ? true : false;
        else
        	bResult = AppSettings.getInstance().ads_articles_show_bottom();
        return bResult;
    }
    
    public boolean ads_description_show() {
    	boolean bResult = true;

        String result = getProperty("ads_description_show");
        if (result.length() > 0)
        	bResult = result.equals("1") ? true : false;
        else
        	bResult = AppSettings.getInstance().ads_description_show();
        return bResult;
    }

    public boolean ads_fullstory_show() {
    	boolean bResult = true;

        String result = getProperty("ads_fullstory_show");
        if (result.length() > 0)
        	bResult = result.equals("1") ? true : false;
        else
        	bResult = AppSettings.getInstance().ads_fullstory_show();
        return bResult;
    }

    public boolean ads_show_top() {
    	boolean bResult = true;

        String result = getProperty("ads_show_top");
        if (result.length() > 0)
        	bResult = result.equals("1") ? true : false;
        else
        	bResult = AppSettings.getInstance().ads_show_top();
        return bResult;
    }

    public boolean ads_show_top_fixed() {
    	boolean bResult = true;

        String result = getProperty("ads_show_top_fixed");
        if (result.length() > 0)
        	bResult = result.equals("1") ? true : false;
        else
        	bResult = AppSettings.getInstance().ads_show_top_fixed();
        return bResult;
    }

    public boolean ads_show_bottom() {
    	boolean bResult = true;

        // Reads the "_fixed" key even though the method name lacks it.
        String result = getProperty("ads_show_bottom_fixed");
        if (result.length() > 0)
        	bResult = result.equals("1") ? true : false;
        else
        	bResult = AppSettings.getInstance().ads_show_bottom();
        return bResult;
    }
    
    public String admarvel_siteid() {
        // HashMap keys are case-sensitive, so the capital "ID" must match the stored key exactly;
        // ancestors are searched before the AppSettings value.
        String res = getProperty("admarvel_siteID");
        if (res.length() <= 0) {
	        res = AppSettings.getInstance().admarvel_siteid();
        }
		return res;
    }

    public String admarvel_partnerid() {
        String res = getProperty("admarvel_partnerID");
        if (res.length() <= 0) {
	        res = AppSettings.getInstance().admarvel_partnerid();
        }
		return res;
    }
    
    public String greystripe_siteid() {
        String res = getProperty("greystripe_siteid");
        if (res.length() <= 0) {
	        res = AppSettings.getInstance().greystripe_siteid();
        }
		return res;
    }
    
    /**
     * Reads the fields in exactly the order Serialize writes them. Enclosures are present only
     * from version 70, and property pairs only above 90. Serialize always writes both counts, so
     * its output must be read with a version above 90 to consume everything.
     */
    public boolean Deserialize(DataInputStream reader, int version) throws IOException {
        this.Id = reader.readUTF();
        this.Label = reader.readUTF();
        String content = reader.readUTF();
        this.setElements(content);
        this.setAttribute(reader.readUTF());
        this.bDefault = reader.readBoolean();
        this.bBrowseable = reader.readBoolean();
        this.nDisplayIndex = reader.readInt();
    	this.containerId = reader.readUTF();
    	this.adMethod = reader.readUTF();
    	// A count of 0 leaves enclosures as it was before the call.
    	if (version >= 70) {
    		int count = reader.readInt();
   			if (count > 0) {
        		enclosures = new ArrayList<Enclosure>();
   				Enclosure item;
  				for (int i = 0; i < count; i++) {
  					item = new Enclosure();
					// Each enclosure is tagged with this bookmark's Id before its own fields are
					// read.
					item.setItemId(Id);
  					item.Deserialize(reader, version);
  					if (item != null)
  						enclosures.add(item);
	    		}
        	}
  		}
    	if (version > 90) {
   			int count = reader.readInt();
   			if (count > 0) {
   				for (int i = 0; i < count; i++) {
   					String key = reader.readUTF();
   					String value = reader.readUTF();
   					// A key that names a known attribute with value "1" also restores that flag;
   					// the raw pair is stored as a property either way.
   					Attributes attribute = attributeFromKey(key);
   					if (attribute != null && value.equals("1"))
   						attributes.add(attribute);
   					setProperty(key, value);
   				}
   			}
   		}
        return true;
    }
    
    /**
     * DataOutputStream.writeUTF throws on a null string and on strings whose encoding exceeds
     * 65535 bytes, so Id, Label, Content, attrs, containerId and adMethod must be non-null and
     * within that size.
     */
    public boolean Serialize(DataOutputStream writer) throws IOException {
    	writer.writeUTF(this.Id);
    	writer.writeUTF(this.Label);
    	writer.writeUTF(this.Content);
    	writer.writeUTF(this.attrs);
    	writer.writeBoolean(this.bDefault);
    	writer.writeBoolean(this.bBrowseable);
    	writer.writeInt(this.nDisplayIndex);
    	writer.writeUTF(containerId);
    	writer.writeUTF(adMethod);
       	// A count is always written, 0 when there are no enclosures, so the reader finds a count
       	// at this position every time.
       	if (enclosures != null) {
           	int count = enclosures.size();
           	writer.writeInt(count);
          	for (int i = 0; i < count; i++) {
          		enclosures.get(i).Serialize(writer);
           	}
       	}
        else
           	writer.writeInt(0);
       	// Pairs are written in HashMap iteration order; Deserialize accepts them in any order.
       	if (properties != null) {
       		Set<String> set = properties.keySet();
       		Iterator<String> itr = set.iterator();

           	writer.writeInt(set.size());
       		while (itr.hasNext()) {
       			String key = itr.next();
       			writer.writeUTF(key);
       			writer.writeUTF(properties.get(key));
       		}
       	}
        else
           	writer.writeInt(0);
       return true;
    }

}
