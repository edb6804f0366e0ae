/*
 * A detail view for a single stock quote or index, built on ItemView. The constructor inflates the
 * stock layout and wires the share and remove buttons. refreshDetails fills the price, change,
 * ranges, volumes, dividend and related-news rows from mStory, read as an RssItem.
 * onCheckRealtimeData reloads a stale bookmark, through CustomDataManager for custom bookmarks or
 * through MppRSS. A completion code of 200 posts mFinishedProgressTask, which swaps in the cached
 * story and redraws. onClick handles share, remove and the related-news rows. A row opens its
 * enclosure URL in a GenericActivity running the web controller.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.GenericActivity;
import com.handmark.mpp.data.Bookmark;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.CustomDataManager;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.GroupDataCache;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppRSSStocks;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.util.Utils;

import java.util.Date;

public class StockView extends ItemView implements View.OnClickListener
{
    private static final String TAG = "StockView";

    public StockView(Context context)
    {
        this(context, null);
    }

    /**
     * The layout is inflated straight into this view. The share and remove buttons inside it, when
     * the layout has them, report to this view's onClick, as the button-bar copies do.
     */
    public StockView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater infService =
            (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infService.inflate(R.layout.stock_content, this, true);
        View v = findViewById(R.id.stock_share);
        if(v != null)
        {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.stock_remove);
        if(v != null)
        {
            v.setOnClickListener(this);
        }
        adLayout = (AdView)findViewById(R.id.ad_layout);
        setClickable(true);
    }

    public int getButtonBarContentId()
    {
        return R.layout.stock_buttons;
    }

    public void updateButtonBarButtons(View actionBar)
    {
        // Remove is offered only for a stock that is not read-only; in every other case the remove
        // button is hidden. Share is hidden for stories that cannot be shared. For indices, share
        // gets its own label.
        if(mStory.isStock() && !mStory.isReadonly())
        {
            View v = actionBar.findViewById(R.id.stock_remove);
            if(v != null)
            {
                v.setOnClickListener(this);
            }
        }
        else
        {
            View v = actionBar.findViewById(R.id.stock_remove);
            if(v != null)
            {
                v.setVisibility(GONE);
            }
        }
        
        Button v = (Button)actionBar.findViewById(R.id.stock_share);
        if(v != null)
        {
            if(!mStory.isShareable())
                v.setVisibility(GONE);
            else
            {
                if(mStory.isIndice())
                    v.setText(R.string.shareindex);
                v.setOnClickListener(this);
            }
        }
    }
    
    public void initialize(String bookmarkId,
                           String storyID,
                           int selNdx,
                           int totalcount)
    {
        super.initialize(bookmarkId, storyID, selNdx, totalcount);
        if(mStory != null)
            refreshDetails();
    }

    protected void refreshDetails()
    {
        // Depends on mStory being an RssItem and on every referenced view existing in
        // stock_content. A missing view fails with a null dereference.
        ImageView iView = (ImageView)findViewById(R.id. stock_image);
        RssItem stock = (RssItem)mStory;
        // getChangeDir returns -1, 0 or 1 for down, no change or up. Any other value leaves the
        // previous arrow image in place.
        switch( stock.getChangeDir() )
            {
                case -1:
                    iView.setImageResource(R.drawable.down);
                    break;

                case 0:
                    iView.setImageResource(R.drawable.nochange);
                    break;

                case 1:
                    iView.setImageResource(R.drawable.up);
                    break;
            }
        TextView tView = (TextView)findViewById(R.id.stock_title);
        tView.setText(stock.getCompanyName());
        tView = (TextView)findViewById(R.id.stock_price);
        tView.setText(stock.getPrice());
        // A change of "+1.25" and a percent change of "0.5%" display as "+1.25 (0.5%)".
        String txt = String.format("%s (%s)", stock.getChange(), stock.getPercentChange());
        tView = (TextView)findViewById(R.id.stock_change);
        tView.setText(txt);
        Date date = new Date(mStory.getTimestampLong());
        tView = (TextView)findViewById(R.id.stock_date);
        // The timestamp is read as epoch milliseconds and formatted for the device locale.
        tView.setText(date.toLocaleString());
        tView = (TextView)findViewById(R.id.stock_open);
        tView.setText(stock.getMarketOpen());
        txt = String.format("%s - %s", stock.getMarketLow(), stock.getMarketHigh());
        tView = (TextView)findViewById(R.id.stock_daysrange);
        tView.setText(txt);
        tView = (TextView)findViewById(R.id.stock_52weekrange);
        tView.setText(stock.getMarketWeekRange());
        txt = stock.getMarketVolume();
        // An empty volume shows as "--". The value must not be null, because equals is called on
        // it.
        if(txt.equals(""))
            txt = "--";
        tView = (TextView)findViewById(R.id.stock_volume);
        tView.setText(txt);
        txt = stock.getMarketAvgVolume();
        if(txt.equals(""))
            txt = "--";
        tView = (TextView)findViewById(R.id.stock_avgvolume);
        tView.setText(txt);
        // Indices have no dividend, so both the value and its label are hidden. Stocks show the
        // dividend, or "--" when it is empty.
        if(mStory.isIndice())
        {
            tView = (TextView)findViewById(R.id.stock_dividend);
            tView.setVisibility(View.GONE);
            tView = (TextView)findViewById(R.id.stock_dividend_label);
            tView.setVisibility(View.GONE);
        }
        else
        {
            txt = stock.getMarketDividend();
            if(txt.equals(""))
                txt = "--";
            tView = (TextView)findViewById(R.id.stock_dividend);
            tView.setText(txt);
        }
        // related news links
        LayoutInflater infService = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout relatedNews = (LinearLayout)findViewById(R.id.relatednews_layout);
        int count = stock.getEnclosureCount();
        int counter = 0;
        Enclosure enc;
        // The list is cleared first so that each later refresh rebuilds it instead of appending
        // duplicates.
        relatedNews.removeAllViews();
        for(int i=0;i<count;i++)
        {
            enc = stock.getEnclosureAt(i);
            // Only full-story enclosures with a non-empty URL get a row. Each row's id is the
            // enclosure index i, which onClick uses to look the enclosure up again. The insert
            // position is counter. For example, if enclosure 0 is skipped and 1 and 2 qualify,
            // rows with ids 1 and 2 go to positions 0 and 1.
            if(enc.isFullstory() && enc.getUrl().length() != 0)
            {
                LinearLayout relatedTitle = (LinearLayout)infService.inflate(R.layout.relatednews_item, null);
                TextView textTitle = (TextView)relatedTitle.findViewById(R.id.related_title);
                relatedTitle.setBackgroundResource(R.drawable.selector_background);
                relatedTitle.setOnClickListener(this);
                relatedTitle.setClickable(true);
                relatedTitle.setFocusableInTouchMode(false);
                relatedTitle.setId(i);
                textTitle.setText(enc.getContent());
                textTitle.setTextColor(getResources().getColor(R.color.color_window_text));
                textTitle.setPadding(10, 5, 10, 0);
                relatedNews.addView(relatedTitle, counter);
                counter++;
            }
        }

        // With no rows, the label becomes INVISIBLE, so it keeps its space, while the list is
        // removed from the layout with GONE.
        if(counter == 0)
        {
            TextView relatedLabel = (TextView)findViewById(R.id.relatednews_label);
            if( relatedLabel != null )
                relatedLabel.setVisibility(View.INVISIBLE);
            relatedNews.setVisibility(View.GONE);
        }
        else
        {
            TextView relatedLabel = (TextView)findViewById(R.id.relatednews_label);
            if( relatedLabel != null )
                relatedLabel.setVisibility(View.VISIBLE);
            relatedNews.setVisibility(View.VISIBLE);
        }

        mViewInitialized = true;
    }    
    
    public void onFinishedProgress(MppServerBase server, final int completionCode)
    {
        super.onFinishedProgress(server, completionCode);
        // Only a completion code of 200 triggers a redraw. Other codes reach the superclass alone.
        if(completionCode == 200)
            post( mFinishedProgressTask );
    }
    
    protected Runnable mFinishedProgressTask = new Runnable()
    {
        public void run()
        {
        	// Unlike SportsView, this message is logged without a diagnostics check.
        	Diagnostics.d(TAG, "Finished Progress:" + mStory.getId());
            BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mBookmark);
            if(bItem != null)
            {
                // mStory is swapped for the cached item, which is then redrawn. When the bookmark
                // item or the story is no longer cached, the view keeps its current content and is
                // not redrawn.
                if(bItem.getItem(mStory.getId()) != null)
                {
                    mStory = bItem.getItem(mStory.getId());
                    mStory.setLastUpdatedNow();
                    refreshDetails();
                }
            }
        }
    };
    
    public void onCheckRealtimeData()
    {
        if(mStory != null)
        {
            // The bookmark is looked up by the story's own bookmark id, and nothing happens unless
            // that item is stale.
            BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(mStory.getBookmarkId());
            if(bItem != null && bItem.isStale())
            {
                boolean bHandled = false;
                // A custom bookmark is first offered to CustomDataManager, which returns whether
                // it took the request. When it declines, or the bookmark is not in GroupDataCache,
                // the item is marked pending and an MppRSS feed reload runs on a new thread.
                if(bItem.isCustom())
                {
                    Bookmark bmark = GroupDataCache.getInstance().getBookmarkById(bItem.Id);
                    if(bmark != null)
                    {
                        bHandled = CustomDataManager.getInstance().requestDataUpdate(bmark.getAttribute(), this) ;
                    }
                }

                if(!bHandled)
                {
                    bItem.setLastUpdatedPending();
                    MppRSS task = new MppRSS(this, bItem.Id, true);
                    new Thread(task).start();
                }
            }
        }
    }

    public void onClick(View v)
    {
        // The share and remove ids are tested before the generic LinearLayout case that catches
        // related-news rows.
        if(v.getId() == R.id.stock_share)
        {
            Utils.ShareStory(getContext(), mStory);
        }
        else if(v.getId() == R.id.stock_remove)
        {
            RssItem stock = (RssItem)mStory;
            // The removal is queued on the task by stock symbol, for the story's bookmark, and
            // runs on its own thread.
            MppRSSStocks task = new MppRSSStocks(this, mStory.getBookmarkId());
            task.removeStocksItem(stock.getSymbol());
            new Thread(task).start();
        }
        else if(v instanceof LinearLayout)
        {
        // The row id is the enclosure index that refreshDetails set with setId(i).
        int index = v.getId();
            Enclosure itemLink = mStory.getEnclosureAt(index);
            if(itemLink != null)
            {
                BaseActivity activity = (BaseActivity)getContext();
                // The web page opens in GenericActivity. The extras name the controller class, the
                // layout, the URL and the enclosure content as label.
                Intent intent = new Intent(activity, GenericActivity.class);
                intent.putExtra("ACTIVITYCONTROLLER", "com.handmark.mpp.controller.activity.Web");
                intent.putExtra("LAYOUT_ID", R.layout.webview_activity);
                intent.putExtra("ContentUrl", itemLink.getUrl());
                intent.putExtra("Label", itemLink.getContent());
                activity.startActivity(intent);
            }
        }
    }
}
