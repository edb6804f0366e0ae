/*
 * Binds a list of zodiac signs to rows showing each sign's image, name and date range. Recycled
 * rows are reused, and their child views are cached in a holder stored as the row's tag. Callers
 * can map a clicked position back to its sign.
 */
package com.handmark.express.horoscopes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.mpp.dev.R;

import java.util.List;

public class HoroscopesChooseSignAdapter extends ArrayAdapter<ZodiacSign> {
	
	private final Activity context;
	private final List<ZodiacSign> list;
	
	/**
	 * Caches the three child views of one row so that rebinding a recycled row needs no
	 * findViewById lookups.
	 */
	static class ViewHolder {
	    protected ImageView imageSign;
	    protected TextView textSign;
	    protected TextView textDate;
	  }
	
	public HoroscopesChooseSignAdapter(Activity context, List<ZodiacSign> list) {
	    super(context, R.layout.horoscopes_choosesign_item, list);
	    this.context = context;
	    this.list = list;
	  }
	
	/**
	 * Returns null instead of throwing when position is outside 0 to size-1.
	 */
	public ZodiacSign getSignFromPosition(int position) {
		if (position >= 0 && position < list.size()) {
			return list.get(position);
		}
		
		return null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
	    if (convertView == null) {
	      final LayoutInflater inflator = context.getLayoutInflater();
	      view = inflator.inflate(R.layout.horoscopes_choosesign_item, null);
	      final ViewHolder viewHolder = new ViewHolder();
	      viewHolder.imageSign = (ImageView) view.findViewById(R.id.horoscopes_choosesign_image);
	      viewHolder.textSign = (TextView) view.findViewById(R.id.horoscopes_choosesign_sign);
	      viewHolder.textDate = (TextView) view.findViewById(R.id.horoscopes_choosesign_dates);
	      view.setTag(viewHolder);
	    } else {
	      view = convertView;
	    }
	    
	    // Both paths reach here with a tagged row: new rows get their holder set above, and
	    // recycled rows kept the one set when they were first inflated.
	    final ViewHolder holder = (ViewHolder) view.getTag();
	    holder.imageSign.setImageDrawable(list.get(position).getImage(context));
	    holder.textSign.setText(list.get(position).getName(context));
	    holder.textDate.setText(list.get(position).getDates(context));
	    
	    return view;
	}
}
