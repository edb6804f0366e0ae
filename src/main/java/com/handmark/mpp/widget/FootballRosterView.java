/*
 * Shows one football player's roster card. setItem stores the player, and initialize scrolls to
 * the top and calls refreshGameDetails, which fills the inflated layout's text fields from the
 * player's properties and career phase, and fills the team from mStory's parsed content. The team
 * logo is drawn from the enclosure's bitmap when one is available; otherwise this view registers
 * as the enclosure's image listener, and onImageReady posts mUpdateStoryImage to redraw the logo.
 * setItem must run before initialize for details to appear, because refreshGameDetails does
 * nothing while mPlayer is null.
 */
package com.handmark.mpp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.sports.SportsCareerPhase;
import com.handmark.mpp.data.sports.SportsProperty;
import com.handmark.mpp.data.sports.football.FootballPlayer;
import com.handmark.mpp.data.sports.football.FootballTeam;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class FootballRosterView extends ItemView implements
		Enclosure.ImageReadyListener {
	protected static final String TAG = "FootballRosterView";
	/**
	 * Connection-error panel from the inflated layout. It is hidden on construction, and its retry
	 * button is wired to mOnClickRetry.
	 */
	protected LinearLayout connErrLayout = null;
	protected ScrollView storyScroll = null;

	public FootballRosterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with attachToRoot true, so the findViewById calls below search
		// its children. Any of them is null if the layout lacks that id, which is why
		// connErrLayout is checked before use.
		inflater.inflate(R.layout.football_roster_content, this, true);
		connErrLayout = (LinearLayout) findViewById(R.id.noconnection_layout);
		adLayout = (AdView) findViewById(R.id.ad_layout);
		storyScroll = (ScrollView) findViewById(R.id.story_scroll);
		if (connErrLayout != null) {
			connErrLayout.setVisibility(View.GONE);
			Button btnRetry = (Button) connErrLayout.findViewById(R.id.retry);
			btnRetry.setOnClickListener(mOnClickRetry);
		}		
	}

	public FootballRosterView(Context context) {
		this(context, null);
	}

	/**
	 * Supplies no button bar content: the id is -1 and the matching update hook below is empty.
	 */
	public int getButtonBarContentId() {
		return -1;
	}

	public void updateButtonBarButtons(View layout) {
	}
	
	@Override
	public void initialize(String bookmarkId, String storyID, int selNdx, int totalcount) {
		super.initialize(bookmarkId, storyID, selNdx, totalcount);	
		
		// Resets the scroll position to the top before the fields are refilled.
		if (storyScroll != null) {
			storyScroll.fullScroll(View.FOCUS_UP);
		}									
		
		// Fills the fields first; mViewInitialized is set only after this returns.
		refreshGameDetails(true);
		
		mViewInitialized = true;
	}	
	
	@Override
	public boolean requestItemDetails() {
		return false;	//roster view does not request player details
	}
	
	/**
	 * Set by setItem. Until a FootballPlayer is passed it stays null and refreshGameDetails leaves
	 * the layout untouched; other item types are ignored and do not clear an earlier player.
	 */
	protected FootballPlayer mPlayer = null;

	public void setItem(Object item) {
		if (item instanceof FootballPlayer) {
			mPlayer = (FootballPlayer) item;
		}
	}
	
	/**
	 * bResetTab is not read here. Most optional fields fall back to an empty string, so a missing
	 * property clears the field rather than leaving an earlier value.
	 */
	protected void refreshGameDetails(boolean bResetTab) {
		if (mPlayer != null) {			
			FootballPlayer player=mPlayer;
			TextView fname = (TextView)findViewById(R.id.fname);
			fname.setText(player.getFirstName());
			TextView lname = (TextView)findViewById(R.id.lname);
			lname.setText(player.getLastName());
			TextView uinumber = (TextView)findViewById(R.id.jersey_num);
			SportsProperty uniformnumber = player.getProperty("uniform-number");
			if (uniformnumber != null) {
				// For example, a uniform-number value of 12 shows as "#12"; with no such property
				// the field is cleared.
				uinumber.setText("#" + uniformnumber.mvalue);
			} else {
				uinumber.setText("");
			}
			TextView position = (TextView)findViewById(R.id.position);
			position.setText(player.getPositionDesc(getContext(), player.getPlayerPosition()));
			
			ImageView logo = (ImageView)findViewById(R.id.team_logo);
			
			TextView team = (TextView)findViewById(R.id.team_name);			
			
			// When mStory exists but its content is not a FootballTeam, the team name and logo are
			// left as they were.
			if (mStory != null) {
				if (mStory.getParsedContent() instanceof FootballTeam) {
					FootballTeam t = (FootballTeam) mStory.getParsedContent();
					team.setText(t.getFullName());
					setTeamLogo(t, logo);
				}
			} else {
				team.setText("");
				logo.setVisibility(View.INVISIBLE);
			}
			
			TextView status = (TextView)findViewById(R.id.status);
			String sStatus = "";
			// Status codes 1 through 7 map in order to starter, bench, injured, reserve,
			// suspended, unsigned and exempt; any other code leaves the field empty.
			switch (player.getPlayerStatus()) {
			case 1:
				sStatus = getResources().getString(R.string.sports_starter);
				break;
			case 2:
				sStatus = getResources().getString(R.string.sports_bench);
				break;
			case 3:
				sStatus = getResources().getString(R.string.sports_injured);
				break;				
			case 4:				
				sStatus = getResources().getString(R.string.sports_reserve);
				break;
			case 5:
				sStatus = getResources().getString(R.string.sports_suspended);
				break;
			case 6:
				sStatus = getResources().getString(R.string.sports_unsigned);
				break;
			case 7:
				sStatus = getResources().getString(R.string.sports_exempt);
				break;
			}
			status.setText(sStatus);
			
			SportsCareerPhase career = player.getCareerPhase();
			String sSeason = "";
			String sCollege = "";
			if (career != null) {
				sSeason = career.getDuration();
				// A duration of "0" is shown as the rookie label; any other duration is shown as
				// given.
				if (sSeason.equals("0")) {
					sSeason = getResources().getString(R.string.sports_rookie);
				}
				sCollege = career.getCollegeName();
			}
			TextView season = (TextView)findViewById(R.id.experience);
			season.setText(sSeason);
			TextView college = (TextView)findViewById(R.id.college);
			college.setText(sCollege);		
			TextView height = (TextView)findViewById(R.id.height);
			// The uniformnumber variable is reused here for the height, and below for the weight
			// and the date of birth.
			uniformnumber = player.getProperty("height");
			if (uniformnumber != null) {
				height.setText(uniformnumber.mvalue);
			} else {
				height.setText("");
			}
			TextView weight = (TextView)findViewById(R.id.weight);
			uniformnumber = player.getProperty("weight");
			if (uniformnumber != null) {
				weight.setText(uniformnumber.mvalue);
			} else {
				weight.setText("");
			}
			TextView age = (TextView)findViewById(R.id.age);
			String sdob = "";
			uniformnumber = player.getProperty("date-of-birth");
			if (uniformnumber != null) {
				// The age text is computed from the raw date-of-birth value; without that property
				// the field is cleared.
				sdob = Utils.getAgeFromDOB(uniformnumber.mvalue);
			}    			
			age.setText(sdob);
			
			// One copy of the football section color, at alpha 80 of 255, is shared as the
			// background of all three dividers.
			ColorDrawable color = new ColorDrawable(getContext().getResources().getColor(R.color.color_football_section_background));
			color.setAlpha(80);
			findViewById(R.id.divider1).setBackgroundDrawable(color);
			findViewById(R.id.divider2).setBackgroundDrawable(color);
			findViewById(R.id.divider3).setBackgroundDrawable(color);
		}
	}	
	
	/**
	 * Shows the logo bitmap at once if the enclosure returns one. Otherwise it hides the logo,
	 * tags it with the enclosure's item id and registers this view as listener, so the bitmap
	 * arrives later through onImageReady. A team without a participant logo gets an invisible
	 * logo.
	 */
	protected void setTeamLogo(FootballTeam team, ImageView ivTeamLogo) {
		if (team.hasParticipantLogo()) {
			final Enclosure imageEnclosure = team.getParticipantLogoEnclosure();
			if (imageEnclosure != null) {
				// The logo is requested as a square of 50 units converted by Utils.getPixels;
				// mUpdateStoryImage uses the same size.
				int logoSize = Utils.getPixels(getContext(), 50);  //TODO: CHECK LOGO SIZE
				Rect rc = new Rect(0, 0, logoSize, logoSize);
				Bitmap bitmap = imageEnclosure.getBitmap(rc);
				
				if (bitmap != null) {
					ivTeamLogo.setImageBitmap(bitmap);
					ivTeamLogo.setVisibility(View.VISIBLE);
				}
				else {
					ivTeamLogo.setTag(imageEnclosure.getItemId());
					ivTeamLogo.setVisibility(View.INVISIBLE);
					imageEnclosure.setImageReadyListener(this, ivTeamLogo);
				}
			}
		} else {
			ivTeamLogo.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onImageReady(Enclosure item, Rect rc) {
		// Queues mUpdateStoryImage on this view's UI thread instead of touching the ImageView
		// inside the callback.
		post(mUpdateStoryImage);
	}

	@Override
	public void onImageError(Enclosure item, int errorcode) {
    }

	/**
	 * Expects mStory to be set. If the team logo has no bitmap yet, the logo is left
	 * unchanged.
	 */
	final Runnable mUpdateStoryImage = new Runnable() {
		// Re-reads the logo from mStory's current team, not from the enclosure passed to
		// onImageReady. If that team has no enclosure, or its bitmap is still null, nothing
		// changes.
		public void run() {
			Diagnostics.d(TAG, "mUpdateStoryImage:" + mStory.getTitle());
			
			Enclosure imgEnc = mStory.getParsedContent() instanceof FootballTeam
					? ((FootballTeam) mStory.getParsedContent()).getParticipantLogoEnclosure() : null;
			if (imgEnc != null) {
				int logoSize = Utils.getPixels(getContext(), 50);
				Bitmap bitmap = imgEnc.getBitmap(new Rect(0, 0, logoSize, logoSize));
				if (bitmap != null) {
					ImageView logo = (ImageView)findViewById(R.id.team_logo);
					logo.setImageBitmap(bitmap);
					logo.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
	};

}
