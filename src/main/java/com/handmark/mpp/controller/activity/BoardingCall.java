/*
 * Shows the progress of a boarding-call download run by ItemsDataCache and lets the user start or
 * stop it. The handler is given to the cache in onStart and removed in onStop. Each message's what
 * code picks the update, and its obj carries a BoardingCallState. Codes 5, 6 and 7 set the action
 * button to stop or start. The bcRunning flag is shared between the handler and the click listener
 * and decides which cache call the button makes. Codes 3 and 4 show a completion toast and close
 * the screen.
 */
package com.handmark.mpp.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.mpp.BaseActivity;
import com.handmark.mpp.controller.BaseActivityController;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;

public class BoardingCall extends BaseActivityController {

    /**
     * One instance is passed to every cache call, so the handler registered in onStart is the same
     * one removed in onStop and given to start and stop.
     */
    private final MyHandler mHandler = new MyHandler();
    private ProgressBar bar = null;
    private Button actionButton = null;
    /**
     * Set at once by the click listener and set again by handler codes 5, 6 and 7.
     */
    private boolean bcRunning = false;

    @Override
    public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        findViewById(R.id.hide_btn).setOnClickListener(mOnClickHide);
        actionButton = (Button) findViewById(R.id.action_btn);
        actionButton.setText(R.string.start_action);
        actionButton.setOnClickListener(mOnClickAction);
        // Stays disabled until the handler receives code 5, 6 or 7, each of which enables it.
        actionButton.setEnabled(false);
        bar = (ProgressBar) findViewById(R.id.progress);
        bar.setProgress(0);
    }

    @Override
    public void onStart() {
    	ItemsDataCache.getInstance().requestBoardingCall(mHandler);
    	super.onStart();
    }

    @Override
    public void onStop() {
    	ItemsDataCache.getInstance().removeBoardingCallListener(mHandler);
    	super.onStop();
    }

    private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			 
			// Stays null when the message has no obj; only cases 0 to 2 read it.
			ItemsDataCache.BoardingCallState state = null;
			if(msg.obj != null)
				state = (ItemsDataCache.BoardingCallState) msg.obj;
			switch(msg.what){
			// Full refresh of label, percent, count and bar maximum. Example: cur_progress 30 and
			// max_progress 120 give 3000/120 = 25, shown as "25%" and "30/120". The percent stays
			// 0 when cur_progress is 0 or less.
			case 0:
				TextView tv = (TextView) findViewById(R.id.current_cat);
				if(state.bItem != null){
					tv.setText(state.bItem.Label);
				}else{
					tv.setText("");
				}
					
				tv = (TextView) findViewById(R.id.progress_number);
				int percent = 0;
				if(state.cur_progress > 0){
					// Multiplying before dividing keeps integer precision: 1 of 3 gives 100/3 = 33
					// rather than (1/3)*100 = 0.
					percent = (state.cur_progress*100) / state.max_progress;
				}
				String strValue = percent+"%";
				tv.setText( strValue);
				tv = (TextView) findViewById(R.id.progress_number1);
				strValue = state.cur_progress+"/"+state.max_progress;
				tv.setText(strValue);
				bar.setMax(state.max_progress);
				bar.setProgress(state.cur_progress);
				break;
			// Updates only the label and leaves it unchanged when there is no item.
			case 1:
				if(state.bItem != null){
					tv = (TextView) findViewById(R.id.current_cat);
					tv.setText(state.bItem.Label);
				}
				break;
			// Updates the counts and bar position but keeps the bar maximum from the last code 0.
			case 2:
				tv = (TextView) findViewById(R.id.progress_number);
				percent = (state.cur_progress*100)/state.max_progress;
				strValue = percent+"%";
				tv.setText(strValue);
				tv = (TextView) findViewById(R.id.progress_number1);
				strValue = state.cur_progress+"/"+state.max_progress;
				tv.setText(strValue);
				bar.setProgress(state.cur_progress);
				break;
			// Codes 3 and 4 behave the same: a completion toast, then the activity closes.
			case 3:
				Toast.makeText(getContext(), R.string.ready_offline_complete, Toast.LENGTH_LONG).show();
				getActivity().finish();
				break;
			case 4:
				Toast.makeText(getContext(), R.string.ready_offline_complete, Toast.LENGTH_LONG).show();
				getActivity().finish();
				break;
			case 5:
				bcRunning = true;
				if(actionButton != null){
					actionButton.setText(R.string.stop_action);
					actionButton.setEnabled(true);
					bcRunning = true;
				}
				break;
			case 6:
				if(actionButton != null){
					actionButton.setText(R.string.start_action);
					actionButton.setEnabled(true);
					bcRunning = false;
				}
				break;
			// A network failure shows a toast and returns the button to its start state.
			case 7:
				Toast.makeText(getContext(), R.string.networkunavailable, Toast.LENGTH_LONG).show();
				if(actionButton != null){
					actionButton.setText(R.string.start_action);
					actionButton.setEnabled(true);
					bcRunning = false;
				}
				break;
			}
		}
    }
 
    View.OnClickListener mOnClickHide = new View.OnClickListener() {
        public void onClick(View v) {
            getActivity().finish();
        }
    };
    
    /**
     * Toggles on bcRunning and relabels the button at once, without waiting for the handler to
     * confirm.
     */
    View.OnClickListener mOnClickAction = new View.OnClickListener() {
        public void onClick(View v) {
            if(bcRunning){
            	ItemsDataCache.getInstance().stopBoardingCall(mHandler);
            	actionButton.setText(R.string.start_action);
            	bcRunning = false;
            	 
            }else{
            	bcRunning = true;
            	ItemsDataCache.getInstance().startBoardingCall(mHandler);
            	actionButton.setText(R.string.stop_action);
           	 	
            }
        }
    };
   
}
