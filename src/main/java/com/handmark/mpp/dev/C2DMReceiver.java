/*
 * Receives push messages, parses their XML payload, refreshes the matching alerts folder and posts
 * a notification for the pushed item. onMessage resets the per-message fields and runs
 * myXmlHandler, which fills them as the SAX parser walks the payload. It then picks an alert
 * folder id and runs an MppRSS refresh on the same thread, with this object as the progress
 * listener. When the refresh ends, onFinishedProgress reads those same fields to find the item in
 * the cached folder, so they carry state from one call to the other. Registration passes the new
 * id to MppPushRegistration on a separate thread.
 */
package com.handmark.mpp.dev;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.handmark.mpp.ItemViewerActivity;
import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.server.MppPushRegistration;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class C2DMReceiver extends C2DMBaseReceiver implements ISupportProgress {
	private static final String TAG = "C2DMReceiver";  
	/**
	 * Per-message values filled by the parser and read later by onFinishedProgress; an empty
	 * string means the payload did not supply the value.
	 */
	protected String mItemId = "";
	protected String mFeedId = "";
	protected String mFolderName = "";
	protected String mTitle = "";
 	protected String mDescription = "";
 	protected String mAlertFolderId = "";
 	protected Context mContext = null;
 	
	public C2DMReceiver() {
		super("C2DMReceiver");
	}

	/**
	 * Resets the item, folder name, title, description and alert folder before each parse, so a
	 * payload that omits an element does not reuse the value from an earlier push.
	 */
	protected void clear() {
		mItemId = "";
		mFolderName = "";
		mTitle = "";
	 	mDescription = "";
	 	mAlertFolderId = "";
	}

	/**
	 * SAX callbacks that copy the push attributes and element text into the outer receiver's
	 * fields.
	 */
	private class myXmlHandler extends DefaultHandler
	{
		//push message sample:
		// <push fn="News" fid="feedid">
		//		 <item aid="itemid">
		//			   <title>xxx</title>
		//			   <description>yyy</description>
		//		 </item>
		// </push>
		private static final String tagPush = "push";
		private static final String tagItem = "item";
		private static final String tagTitle = "title";
		private static final String tagDescription = "description";
		private static final String aid = "aid";
		private final static String fid = "fid";
		private static final String fn = "fn";

		/**
		 * Holds text only between the start of an item, title or description element and the next
		 * end tag; characters may arrive in several chunks, so they are appended here.
		 */
		private StringBuilder sbToken = null;

	    @Override
	    public void startElement(String uri, 
	            String name, String qName, Attributes atts) 
	    {
	    	if (name.equals(tagPush)) {
		    	// SAX getValue returns null for a missing attribute, so mFolderName and mFeedId
		    	// can become null here; the folder lookup below checks for that.
		    	mFolderName = atts.getValue(fn);
		    	Diagnostics.d(TAG, fn + "=" + mFolderName);
		    	mFeedId = atts.getValue(fid);
		    	Diagnostics.d(TAG, fid + "=" + mFeedId);
	    	} else if (name.equals(tagItem)) {
		    	mItemId = atts.getValue(aid);
		    	Diagnostics.d(TAG, aid + "=" + mItemId);
		    	sbToken = new StringBuilder();	    		
	    	} else if (name.equals(tagTitle)) {
	    		sbToken = new StringBuilder();
	    	} else if (name.equals(tagDescription)) {
	    		sbToken = new StringBuilder();
	    	} 
	    }
	 
	    @Override
	    public void endElement(String uri, String name, String qName) throws SAXException 
	    {
	    	if (name.equals(tagTitle)) {
	    		if (sbToken != null) {
	    			mTitle = sbToken.toString();
		    		Diagnostics.d(TAG, tagTitle + "=" + mTitle);
	    		}
	    	} else if (name.equals(tagDescription)) {
	    		if (sbToken != null) {
	    			mDescription = sbToken.toString();
	    		}
	    	}
	    	// Cleared after every end tag, so text that follows a closing tag is not collected.
	    	sbToken = null;
	     }
	 
	 
	    @Override
	    public void characters(char[] ch, 
	            int start, int length) 
	    {
	    	if (sbToken != null) {
	    		sbToken.append(ch, start, length);
	    	}
	    }
	 
	}
	
	@Override
	public void onRegistered(Context context, String registrationId) {
		Diagnostics.d(TAG, "onRegistered - " + registrationId);
    	// The registration call runs on a new thread, so this callback returns without waiting for
    	// it.
    	Thread th = new Thread(new MppPushRegistration(registrationId, false));
    	th.start();
	}

	@Override
	public void onUnregistered(Context context) {
		Diagnostics.d(TAG, "onUnregistered");
	}

	@Override
	public void onError(Context context, String errorId) {
    	Diagnostics.e(TAG, "onError - " + errorId);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Diagnostics.d(TAG, "onMessage");
		// The application context is set before any cache below is used.
		Configuration.setApplicationContext(context);
		Bundle extras = intent.getExtras();

        if (extras != null) {
        	Object messageData = extras.get("message");
            if (messageData != null) {
            	byte[] xmlData = null;
                if (messageData instanceof String) {
                	xmlData = ((String)messageData).getBytes();
                }
                
                clear();
	    		try {
	    			ByteArrayInputStream stm = new ByteArrayInputStream(xmlData);
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// external entities are never loaded
					xr.setEntityResolver(new EntityResolver() {
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					myXmlHandler myExampleHandler = new myXmlHandler();
					xr.setContentHandler(myExampleHandler);
					xr.parse(new InputSource(stm));
				} catch (IOException e) {
					Diagnostics.e(TAG, e);
				} catch (SAXException e) {
					Diagnostics.e(TAG, e);
				} catch (ParserConfigurationException e) {
					Diagnostics.e(TAG, e);
				} catch (Exception e) {
					Diagnostics.e(TAG, e);
				}

	    		Diagnostics.i(TAG, "itemid=" + mItemId + " description=" + mDescription);
                
                //find the alert folder and request an rss refresh of it
        		Bookmark bmark = GroupDataCache.getInstance()
    			.getAlertsBookmark(); //default
        		// Example: the default alerts bookmark is labelled "Alerts" and the push has
        		// fn="Sports". If a cached bookmark labelled "Sports" is an alert, its id is used;
        		// otherwise the default id stays. With no default alerts bookmark, the id stays
        		// empty and no refresh runs.
        		if (bmark != null) {
	        		mAlertFolderId = bmark.Id;
	        		if ((mFolderName != null) && !(bmark.Label.equals(mFolderName))) {
	        			Bookmark bm = GroupDataCache.getInstance()
	        			.getBookmarkWithLabel("", mFolderName);
	        			if ((bm != null) && (bm.isAlert())) {
	        				mAlertFolderId = bm.Id; //use this instead
	        			}
	        		}
        		}
        		if (mAlertFolderId.length() > 0) {
            		// The context is stored before the refresh because onFinishedProgress needs it
            		// to build the notification intent.
            		mContext = context;
            		MppRSS ps = new MppRSS(this, mAlertFolderId, true);
            		// Run on this worker thread so the next message waits until the callback is done.
            		ps.run();
        		}
            }
        }
	}

	//once the refresh has completed, look for the pushed item and show a notification for it
	@Override
	public void onFinishedProgress(MppServerBase ps, int completionCode) {
		//callback when refresh has ended
		BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mAlertFolderId);
		// The completion code is not checked; a notification appears only if both the folder and
		// the pushed item are in the cache after the refresh.
		if (bItem != null) {
			BaseItem story = bItem.getItem(mItemId);
			if (story != null) {
				Intent nIntent = new Intent(mContext, ItemViewerActivity.class);
				nIntent.putExtra("BOOKMARKID", mAlertFolderId);
				nIntent.putExtra("STORY_ID", mItemId);
				nIntent.putExtra("FROMPUSHMESSAGE", true);
				
				//Notification
				String ns = Context.NOTIFICATION_SERVICE;
	            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	            
	            // The ticker shows the pushed description, the title shows the pushed title, and
	            // the body shows the title of the cached story.
	            CharSequence tickerText = mDescription;
	            CharSequence contentTitle = mTitle;
	            CharSequence contentText = story.getTitle();
	
	            int icon = R.drawable.launch_icon;
	            long when = System.currentTimeMillis();
	
	            // With request code 0 and FLAG_UPDATE_CURRENT, a later push replaces the extras of
	            // the pending intent behind an earlier notification.
	            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	            Notification notification = new Notification(icon, tickerText, when);
	            notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
	
	            // The fixed id 1 means each new push replaces the notification already shown.
	            mNotificationManager.notify(1, notification);			
			}
		}
	}

	/**
	 * The other progress and command callbacks do nothing in this receiver.
	 */
	@Override
	public void onStartProgress(MppServerBase ps) {
	}

	@Override
	public void onCommandCompleted(ISupportSupercall sc) {
	}

	@Override
	public void onCommandError(ISupportSupercall sc) {
	}

	@Override
	public void onAccountError(MppServerBase ps) {
	}
	
	
}
