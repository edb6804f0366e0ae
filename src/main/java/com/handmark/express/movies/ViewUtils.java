/*
 * Helpers for showing a movie's star rating on five image views inside a given container.
 */
package com.handmark.express.movies;

import android.view.View;
import android.widget.ImageView;

import com.handmark.mpp.dev.R;

public class ViewUtils {

	private ViewUtils() {
		// This class shouldn't be instantiated
	}

	static void populateStars(ShowbizMovie movie, View container) {
		int[] resids = { R.id.stars_1, R.id.stars_2,
                R.id.stars_3, R.id.stars_4, R.id.stars_5 };
        float stars = movie.getStars();
        // The whole part of the rating picks full stars and the fraction adds one half star. For
        // example, 3.5 gives views 0–2 on, view 3 half (3.5 > 3) and view 4 off. Any rating below
        // 1, such as 0.5, truncates to 0 and hides all five views.
        int nStars = (int)stars;
        ImageView iv;
        for (int i=0; i<5; i++) {
        	iv = (ImageView)container.findViewById(resids[i]);
        	if (nStars == 0) {
        		iv.setVisibility(View.INVISIBLE);
        	}
        	else {
        		iv.setVisibility(View.VISIBLE);
        		if(nStars > i) {
        			iv.setImageResource(R.drawable.rate_star_med_on);
        		}
        		else if(stars > i) {
        			iv.setImageResource(R.drawable.rate_star_med_half);
        		}
        		else {
        			iv.setImageResource(R.drawable.rate_star_med_off);
        		}
        	}
        }
	}
}
