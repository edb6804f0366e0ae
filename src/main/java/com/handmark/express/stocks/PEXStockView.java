/*
 * A stock detail view that hides the average-volume and dividend rows and the share button in the
 * button bar. It also shows the remove button only for editable stocks. Sharing happens through
 * the nav-bar share action or a stock_share click. Both paths send Utils.ShareCustomStory a short
 * and a full text message built from the RssItem fields of mStory, along with its link and
 * thumbnail URL.
 */
package com.handmark.express.stocks;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.RssItem;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;
import com.handmark.mpp.widget.StockView;

import java.util.Date;

public class PEXStockView extends StockView  {

	public PEXStockView(Context context) {
		super(context);
	}

	
	@Override
	protected void refreshDetails()	{
		// Runs after super.refreshDetails, so the hiding applies to the rows as the base class
		// left them.
		super.refreshDetails();
		findViewById(R.id.stock_avgvolume).setVisibility(View.GONE);
		findViewById(R.id.stock_avgvolume_label).setVisibility(View.GONE);
		
		findViewById(R.id.stock_dividend).setVisibility(View.GONE);
		findViewById(R.id.stock_dividend_label).setVisibility(View.GONE);

	}
	
	
	@Override
	public void updateButtonBarButtons( View view) {
		// Only a stock that is not read-only gets a working remove button; indices and read-only
		// items have it hidden.
		if (mStory.isStock() && (!mStory.isReadonly()))	{
			View removeButton = view.findViewById(R.id.stock_remove);
			if (removeButton != null)	{
				removeButton.setOnClickListener(this);	            
			}
		} else	{
			View removeButton = view.findViewById(R.id.stock_remove);
			if (removeButton != null)
				removeButton.setVisibility(GONE);

		}
		// The share button is always hidden here; sharing is reached through the nav-bar share
		// action.
		Button shareButton = (Button) view.findViewById(R.id.stock_share);
		if (shareButton != null)	{
			shareButton.setVisibility(GONE);
		}
	}

	@Override
	public boolean isNavButtonEnabled(int id) {
		// Share is always enabled and save always disabled; every other id falls back to the base
		// view.
		if (id == R.id.nav_share) {
			return true;	    		
		}
		if (id == R.id.nav_save)  {
			return false;	    		
		}
		return super.isNavButtonEnabled(id);
	}

	@Override
	public BaseItem getNewsItem() {
		return null;
	}

	@Override
	public void onClickNavButton(int id) {
		if (id == R.id.nav_share) {
			 // Without a thumbnail an empty URL is passed.
			 String urlThumb = "";
	            Enclosure thumb = mStory.getThumbnail();
	            if (thumb != null)  {
	                urlThumb = thumb.getUrl();
	            }
	            Utils.ShareCustomStory(getContext(), getResources().getString(R.string.get_express), 
	            		getShareShortMessage(), getShareFullMessage(), mStory.getItemLink(), urlThumb);
		} else {
			super.onClickNavButton(id);
		}
		
	}	
	@Override
	public void onClick(View v)	{
		if (v.getId() == R.id.stock_share)  {

            String urlThumb = "";
            Enclosure thumb = mStory.getThumbnail();
            if (thumb != null)  {
                urlThumb = thumb.getUrl();
            }
            Utils.ShareCustomStory(getContext(), getResources().getString(R.string.get_express),
            		getShareShortMessage(), getShareFullMessage(), mStory.getItemLink(), urlThumb);
        } else if (v.getId() == R.id.stock_remove)   {
            // Removal goes through the static StocksAdapter.removeStock with the current item.
            StocksAdapter.removeStock(mStory);
        }
    }

    /**
     * Builds the long share text: the app name, a "check out this" line naming a stock or index
     * quote, then company and symbol, last trade, trade time with the delay note, change, open,
     * day low - high, and week range, each on its own line.
     */
    private String getShareFullMessage() {
    	StringBuilder sb = new StringBuilder();
    	Resources res = getResources();
	    sb.append(res.getString(R.string.app_name)).append("\n");
	    
	    String type = res.getString(R.string.stock_quote);
	    if(mStory.isIndice()){
	        type = res.getString(R.string.index_quote);
	    }
	    // The cast requires mStory to be an RssItem, otherwise a ClassCastException is thrown.
	    RssItem rssitem = (RssItem)mStory;
	    sb.append(String.format(res.getString(R.string.check_out_this), 
	        res.getString(R.string.app_name), type)).append("\n").append("\n");

	    sb.append(rssitem.getCompanyName()).append(" ");
	    sb.append("(").append(rssitem.getSymbol()).append(")").append("\n");
	    sb.append(res.getString(R.string.stock_lasttrade)).append(" ").
	        append(rssitem.getPrice()).append("\n");
	    sb.append(res.getString(R.string.stock_last_trade_time)).append(" ").
	        append(new Date(mStory.getTimestampLong()).toLocaleString()).
	        append(res.getString(R.string.twenty_min_delay)).append("\n");
	    sb.append(res.getString(R.string.stock_change)).append(" ").
	         append(rssitem.getChange()).append("\n");
	    sb.append(res.getString(R.string.open_price)).append(" ").
	        append(rssitem.getMarketOpen()).append("\n");
	    sb.append(res.getString(R.string.day_range)).append(" ").
	        append(rssitem.getMarketLow()).append(" - ").
	        append(rssitem.getMarketHigh()).append("\n");
	    sb.append(res.getString(R.string.week_range)).append(" ").
	        append(rssitem.getMarketWeekRange()).append("\n");
	    return sb.toString();
    }


    /**
     * Builds a one-line text such as "Name (SYM), <last trade> price, <change> change <delay> ";
     * the symbol in parentheses appears only for stocks, so indices show only the name.
     */
    private String getShareShortMessage() {
        StringBuilder sb = new StringBuilder();
        Resources res = getResources();
        RssItem rssitem = (RssItem)mStory;
        sb.append(rssitem.getCompanyName());
        if(mStory.isStock()){
            sb.append(" ").append("(").append(rssitem.getSymbol()).append(")");
}
        sb.append(",");
        sb.append(" ").append(res.getString(R.string.stock_lasttrade)).append(" ").
            append(rssitem.getPrice()).append(",");
        sb.append(" ").append(res.getString(R.string.stock_change)).append(" ").
            append(rssitem.getChange()).append(" ").append(res.getString(R.string.twenty_min_delay)).append(" ");
        return sb.toString();
    }
}
