/*
 * Builds a player detail screen for one sports event and lists that player's match actions as icon
 * rows. onStart resolves bookmark id, then story id, then the parsed SportsEvent, and finds the
 * player on the home team (position 0) before trying the away team (position 1). It fills in the
 * team name, logo, number and name, position, height, nationality and weight, then adds one row
 * per action that get_action_resource maps to a drawable. A logo that is not yet loaded is tagged
 * with its enclosure's item id; onImageReady later posts a setThumbnail runnable to mHandler,
 * which applies the bitmap only if the view's tag still matches.
 */
package com.handmark.mpp.controller.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.BookmarkItem;
import com.handmark.mpp.data.Enclosure;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.data.sports.Player;
import com.handmark.mpp.data.sports.SportsAction;
import com.handmark.mpp.data.sports.SportsEvent;
import com.handmark.mpp.data.sports.SportsProperty;
import com.handmark.mpp.data.sports.Team;
import com.handmark.mpp.data.sports.soccer.SoccerAction;
import com.handmark.mpp.data.sports.soccer.SoccerPenalty;
import com.handmark.mpp.data.sports.soccer.SoccerScore;
import com.handmark.mpp.data.sports.soccer.SoccerScoreAttempt;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.util.Utils;

public class PlayerStats extends BaseActivityController implements
		Enclosure.ImageReadyListener {

	/**
	 * Created on the thread that constructs the controller, so runnables posted from onImageReady
	 * run on that thread's looper.
	 */
	protected Handler mHandler = new Handler();

	@Override
	public void onStart() {
		super.onStart();

		// If any lookup in the chain below returns null, the method returns quietly and the layout
		// keeps its default content.
		String bookmarkId = getIntent().getStringExtra("BOOKMARKID");
		String itemId = getIntent().getStringExtra("STORY_ID");
		String playerId = getIntent().getStringExtra("PLAYER_ID");

		BookmarkItem bItem = ItemsDataCache.getInstance().getBookmarkItemById(
				bookmarkId);
		BaseItem sItem = null;
		if (bItem != null) {
			sItem = bItem.getItem(itemId);
		}

		SportsEvent event = null;
		if (sItem != null) {
			// The cast assumes every story reached this way parses to a SportsEvent.
			event = (SportsEvent) sItem.getParsedContent();
		}

		if (event != null) {
			Player player = null;
			Team theTeam = null;
			// The player is searched on position 0 first, and position 1 only when that search
			// finds nothing.
			Team hTeam = (Team) event.getParticipantByPosition(0);
			Team aTeam = (Team) event.getParticipantByPosition(1);
			player = hTeam.getPlayerById(playerId);
			TextView tv = (TextView) findViewById(R.id.team_name);
			ImageView iv = (ImageView) findViewById(R.id.team_logo);
			// If the player is not on the home team, the away team's name is shown before the away
			// search runs; when that search also fails, the block below is skipped and only the
			// team name has been set.
			if (player != null) {
				tv.setText(hTeam.getFullName());
				theTeam = hTeam;
			} else {
				tv.setText(aTeam.getFullName());
				player = aTeam.getPlayerById(playerId);
				theTeam = aTeam;
			}

			if (player != null) {

				if (theTeam != null) {
					if (theTeam.hasParticipantLogo()) {
						Enclosure imageEnclosure = theTeam
								.getParticipantLogoEnclosure();
						if (imageEnclosure != null) {
							// The 30 passed through Utils.getPixels gives both sides of the square
							// Rect requested from the enclosure.
							int pixels = Utils.getPixels(getContext(), 30);

							Bitmap bitmap = imageEnclosure
									.getBitmap(new Rect(0, 0, pixels, pixels));
							// A null bitmap means the image is not ready yet; the tag lets
							// setThumbnail confirm later that this view still shows this
							// enclosure.
							if (bitmap != null) {
								iv.setImageBitmap(bitmap);
							} else {
								iv.setTag(imageEnclosure.getItemId());
								imageEnclosure.setImageReadyListener(this, iv);
							}
						}
					}
				}

				tv = (TextView) findViewById(R.id.player_name_number);
				// For example, a uniform-number of "9" gives "#9 " followed by the full name;
				// without the property, only the name is shown.
				SportsProperty prop = player.getProperty("uniform-number");
				if (prop != null) {
					tv.setText("#" + prop.mvalue + " " + player.getFullName());
				} else {
					tv.setText(player.getFullName());
				}
				TextView tv1 = (TextView) findViewById(R.id.position);
				tv1.setText(player.getPositionDesc(getContext(),
						player.getPlayerPosition()));
				// Height gets " cm" and weight " Kg" appended; when a property is missing, its
				// view keeps the layout's default text.
				prop = player.getProperty("height");
				if (prop != null) {
					TextView tv2 = (TextView) findViewById(R.id.height);
					tv2.setText(prop.mvalue + " cm");
				}
				prop = player.getProperty("nationality");
				if (prop != null) {
					TextView tv2 = (TextView) findViewById(R.id.nationality);
					tv2.setText(prop.mvalue);
				}				
				prop = player.getProperty("weight");
				if (prop != null) {
					TextView tv2 = (TextView) findViewById(R.id.weight);
					tv2.setText(prop.mvalue + " Kg");
				}

				LinearLayout event_ations = (LinearLayout) findViewById(R.id.event_actions_layout);
				// Clearing first keeps a second onStart from stacking duplicate rows on top of the
				// earlier ones.
				event_ations.removeAllViews();

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				SportsAction action = null;
				int count = player.getEventActionsCount();
				if (count > 0) {
					for (int index = 0; index < count; index++) {
						action = player.getEventAction(index);
						// Size 0 asks for the full-size icon; a 0 result means this action type
						// has no icon, and the action gets no row.
						int resID = get_action_resource(action, 0);
						if (resID != 0) {
							// The cast relies on every action with a nonzero icon being a
							// SoccerAction, which supplies the minutes and description.
							SoccerAction sAction = (SoccerAction)action;
							View action_item = inflater.inflate(
									R.layout.playerstat_item, null);
							iv = (ImageView) action_item
									.findViewById(R.id.icon);

							iv.setImageResource(resID);

							String minutes = sAction.getMinutesElapsed();
							TextView tv2 = (TextView) action_item
									.findViewById(R.id.minutes);
							tv2.setText(minutes);

							tv = (TextView) action_item
									.findViewById(R.id.name);
							tv.setText(sAction.getActionDesc());

							event_ations.addView(action_item);
						}
					}
				}
				// One blank playerstat_item row is always added after the action rows, even when
				// the player has no actions.
				View xtra_item = inflater.inflate(
						R.layout.playerstat_item, null);
				event_ations.addView(xtra_item);
			}
		}
	}

	// size 0 selects the full-size icon, anything else the small one
	private int get_action_resource(SportsAction action, int size) {

		int resID = 0;
		// Each branch casts the action to the subclass that its type number selects; a type not
		// listed here leaves resID at 0.
		switch (action.getActionType()) {
		case 4:
			SoccerScore score = (SoccerScore) action;
			int scoreAttemptType = score.getScoreAttemptType();
			// Attempt types 2 and 4 both get the penalty icon; any attempt type other than 1 to 4
			// returns 0.
			if (scoreAttemptType == 1) {
				if (size == 0) {
					resID = R.drawable.goal;
				} else {
					resID = R.drawable.goal_sm;
				}
			} else if (scoreAttemptType == 3) {
				if (size == 0) {
					resID = R.drawable.own_goal;
				} else {
					resID = R.drawable.own_goal_sm;
				}
			} else if (scoreAttemptType == 2) {
				if (size == 0) {
					resID = R.drawable.penalty;
				} else {
					resID = R.drawable.penalty_sm;
				}
			} else if (scoreAttemptType == 4) {
				if (size == 0) {
					resID = R.drawable.penalty;
				} else {
					resID = R.drawable.penalty_sm;
				}
			}
			break;

		case 2:
			if (size == 0) {
				resID = R.drawable.sub_in;
			} else {
				resID = R.drawable.sub_in_sm;
			}
			break;

		case 3:
			if (size == 0) {
				resID = R.drawable.sub_out;
			} else {
				resID = R.drawable.sub_out_sm;
			}
			break;

		case 6:
			SoccerPenalty penalty = (SoccerPenalty) action;
			// Level 1 with caution value 2 gives the yellow-red icon and any other caution value
			// gives the yellow card; level 2 gives red, and every other level falls back to the
			// penalty icon.
			if (penalty.getPenaltyLevel() == 1) {
				if (penalty.getCautionValue() == 2) {
					if (size == 0) {
						resID = R.drawable.yellow_red;
					} else {
						resID = R.drawable.yellow_red_sm;
					}
				} else {
					if (size == 0) {
						resID = R.drawable.yellow_card;
					} else {
						resID = R.drawable.yellow_card_sm;
					}
				}

			} else if (penalty.getPenaltyLevel() == 2) {
				if (size == 0) {
					resID = R.drawable.red_card;
				} else {
					resID = R.drawable.red_card_sm;
				}
			} else {
				if (size == 0) {
					resID = R.drawable.penalty;
				} else {
					resID = R.drawable.penalty_sm;
				}
			}
			break;

		case 5:
			SoccerScoreAttempt attempt = (SoccerScoreAttempt) action;
			int attemptResult = attempt.getScoreAttemptResult();
			// Only result 1 gets an icon; every other attempt result returns 0, so that attempt
			// gets no row.
			if (attemptResult == 1) {
				if (size == 0) {
					resID = R.drawable.penalty_missed;
				} else {
					resID = R.drawable.penalty_missed_sm;
				}
			}
			break;
		}

		return resID;
	}

	/**
	 * Runs on mHandler's thread and asks the enclosure for the view registered for this
	 * controller, so the bitmap is applied outside the image callback.
	 */
	class setThumbnail implements Runnable {

		Enclosure mEnclosure = null;

		setThumbnail(Enclosure item) {
			mEnclosure = item;
		}

		public void run() {
			if (mEnclosure != null) {
				ImageView imageView = (ImageView) mEnclosure
						.getView(PlayerStats.this);
				if (imageView != null) {
					// The view is updated only if its tag still holds this enclosure's item id, so
					// a view now assigned to another image is left alone.
					if (((String) imageView.getTag()).equals(mEnclosure
							.getItemId())) {
						Bitmap bitmap = mEnclosure.getBitmap();
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			}
		}
	};

	/**
	 * Load errors are ignored, and the logo view keeps whatever the layout gave it.
	 */
	@Override
	public void onImageError(Enclosure item, int errorcode) {
	}

	@Override
	public void onImageReady(Enclosure item, Rect rc) {

		// The update is posted rather than done here, so the ImageView is touched only through
		// mHandler's looper.
		mHandler.post(new setThumbnail(item));
	}
}
