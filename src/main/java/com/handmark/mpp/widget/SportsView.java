/*
 * An abstract detail view for a sports event story, built on ItemView; subclasses draw the game
 * through refreshGameDetails. initialize scrolls to the top and asks for a full redraw.
 * onCheckRealtimeData polls only while the parsed event is live. It refreshes either the single
 * story, through MppContent, or its whole bookmark feed, through MppRSS. requestItemDetails
 * fetches content once, when the event has no actions and the home team has no players yet. When a
 * request with call id 300 or 316 completes, mFinishedProgressTask runs on the UI thread. It hides
 * progress, saves the bookmark item, swaps mStory for the cached copy and redraws without
 * refetching. mViewInitialized stays false while that redraw runs.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppContent;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

public abstract class SportsView extends ItemView
{
    protected static final String TAG = "SportsView";

    public SportsView(Context context)
    {
        this(context, null);
    }

    public SportsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public int getButtonBarContentId()
    {
        return R.layout.sports_game_buttons;
    }

    /**
     * The save label follows mStory.isSaved(). The share button is shown only for shareable
     * stories. When share ends up hidden and a save button exists, save is given wrap-content
     * size, weight 0 and horizontal padding of Utils.getPixels(getContext(), 50). With weight 0 it
     * takes its content width instead of a share of the bar.
     */
    public void updateButtonBarButtons(View actionBar)
    {
        Button saveBtn = (Button)actionBar.findViewById(R.id.story_save);
        if(saveBtn != null)
        {
            saveBtn.setOnClickListener(mOnClickSave);
            if(mStory.isSaved())
                saveBtn.setText(R.string.save_story_remove);
            else
                saveBtn.setText(R.string.save_story);
        }
        Button shareBtn = (Button)actionBar.findViewById(R.id.story_share);
        if(shareBtn != null)
        {
            shareBtn.setOnClickListener(mOnClickShare);
            if(!mStory.isShareable())
                shareBtn.setVisibility(View.GONE);
            else
                shareBtn.setVisibility(View.VISIBLE);
            
            // This test reads the visibility set just above, so it is true exactly when the story
            // is not shareable.
            if(shareBtn.getVisibility() == View.GONE && saveBtn != null)
            {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.weight = 0;
                int pixels = Utils.getPixels(getContext(), 50);
                saveBtn.setPadding(pixels, 0, pixels, 0);
                saveBtn.setLayoutParams(lp);
            }
        }
    }
    
    public void initialize(String bookmarkId,
                           String storyID,
                           int selNdx,
                           int totalcount)
    {
        super.initialize(bookmarkId, storyID, selNdx, totalcount);
        
        // A reused view would otherwise keep the scroll offset of the story it showed before.
        if(storyScroll != null)
            storyScroll.fullScroll(View.FOCUS_UP);
        // super.initialize may leave mStory null when the story is not found. In that case nothing
        // is drawn and mViewInitialized is left unchanged.
        if(mStory != null)
        {
            refreshGameDetails(true);
            mViewInitialized = true;
        }
    }

    public Drawable getItemBackgroundDrawable(Context context)
    {
        String name = Configuration.getProperty("sports_detail_background");
        // getProperty is expected to return a non-null string. An empty value means no custom
        // background, and null is returned.
        if(name.length() > 0)
        {
            return Utils.getDrawable(context, name);
        }
        return null;
    }
    
    /**
     * Events that are not live are never refetched here. A story with a full-story link is
     * refetched alone once it is stale under mTTL. Otherwise the owning bookmark feed is reloaded
     * when the cached bookmark item is stale.
     */
    public void onCheckRealtimeData()
    {
        if(mStory == null)
            Diagnostics.e(TAG, "onCheckRealtimeData(), mStory == null");
        else
        {
            final SportsEvent event = (SportsEvent)mStory.getParsedContent();
            if(event != null)
            {
                if(event.isLive())
                {
                    if(Diagnostics.getInstance().isEnabled(4))
                        Diagnostics.d(TAG, "onCheckRealtimeData() = FootballEvent.STATUS_MID_EVENT");
                    if(mStory.getFullStoryLink() != null)
                    {
                        if(mStory.isStale(mTTL))
                        {
                            // The story is stamped as updated when the fetch starts, not when it
                            // ends.
                            mStory.setLastUpdatedNow();
                            Runnable task = new MppContent(this, mStory);
                            if(task != null)
                                new Thread(task).start();
                        }
                    }
                    else
                    {
                        BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmark);
                        if( bItem != null && bItem.isStale())
                        {
                            // The bookmark is marked pending even for the "GSAVED" bookmark, for
                            // which no feed request is started.
                            bItem.setLastUpdatedPending();
                            if( !mStory.getBookmarkId().equals("GSAVED") )
                            {
                                MppRSS task = new MppRSS(this, bItem.Id, false);
                                new Thread(task).start();
                            }
                        }
                    }
                }
                else
                {
                    if(Diagnostics.getInstance().isEnabled(4))
                        Diagnostics.d(TAG, "onCheckRealtimeData() event not LIVE");
                }
            }
        }
    }
    
    /**
     * Returns true only when a fetch thread was started here; the result of
     * super.requestItemDetails is ignored. For example, an event with 0 actions and a home team
     * with 0 players triggers a fetch. If either count is positive, nothing is requested.
     */
    public boolean requestItemDetails()
    {
        boolean bRequested = false;
        super.requestItemDetails();
        if(mStory != null && mStory.getFullStoryLink() != null)
        {
            final Object parsed = mStory.getParsedContent();
            if(parsed instanceof SportsEvent)
            {
                final SportsEvent event = (SportsEvent)parsed;
                // Position 0 is read as the home team and cast to Team. Its player count is the
                // second emptiness test.
                Team hTeam = (Team)event.getParticipantByPosition( 0 );
                final int actionsCount = event.getEventActionsCount();
                final int playerCount = hTeam.getPlayersCount();
                if( actionsCount <= 0 &&
                    playerCount <= 0 )
                {
                    Runnable task = new MppContent(this, mStory);
                    if(task != null)
                    {
                        // The hosting context must be a BaseActivity; the cast fails for any other
                        // context.
                        BaseActivity activity = (BaseActivity)getContext();
                        if(activity != null)
                            activity.showProgress();
                        new Thread(task).start();
                        bRequested = true;
                    }
                }
            }
        }
        
        return bRequested;
    }
    
    public void onFinishedProgress(MppServerBase server,
                                   final int completionCode)
    {
        super.onFinishedProgress(server, completionCode);
        int id = server.getCallId();
        // Only call ids 300 and 316 lead to a refresh here. Completions of other calls go only
        // through the superclass.
        switch(id)
        {
            case 300:
            case 316:
                // View.post queues the task on the UI thread, whichever thread delivers this
                // callback.
                post(mFinishedProgressTask);
                break;
        }
    }
    
    /**
     * The flag is true from initialize and false after a fetch completes.
     */
    abstract protected void refreshGameDetails(boolean bUpdateContent);
    
    protected Runnable mFinishedProgressTask = new Runnable()
    {
        public void run()
        {
            if(Diagnostics.getInstance().isEnabled(4))
                Diagnostics.d(TAG, "Finished Progress:" + mStory.getId());
            BaseActivity activity = (BaseActivity)getContext();
            // The view is marked uninitialized for the length of the redraw and set back to true
            // after it.
            mViewInitialized = false;
            if(activity != null)
                activity.hideProgress();

            BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmark);
            if(bItem != null)
            {
                // The item is marked dirty before it is saved.
                bItem.SetDirty();
                bItem.SaveBookmarkItem();
                if(bItem.getItem(mStory.getId()) != null)
                {
                    // mStory is replaced by the cached instance so the redraw reads the freshly
                    // parsed content. If the story is no longer in the bookmark item, the old
                    // object is kept.
                    mStory = bItem.getItem(mStory.getId());
                    mStory.setLastUpdatedNow();
                }
            }
            refreshGameDetails(false);
            mViewInitialized = true;
        }
    };
    
}
