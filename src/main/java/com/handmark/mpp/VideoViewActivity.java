/*
 * Plays a video in a full-window VideoView from the intent's media_url and media_type extras. A
 * media type of video/xml hands the URL to an MppVideo worker on a background thread, and the
 * stream URL is read back in onFinishedProgress; any other type is played straight from the given
 * URL. Playback, the failure message and the progress spinner are changed on the UI thread through
 * the two Runnable fields. The pause and resume hooks keep the playback position between them.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.debug.Diagnostics;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppServerBase;
import com.handmark.mpp.server.MppVideo;
import com.handmark.mpp.util.Utils;

/**
 * This is the mobile app's VideoView Activity class. 
 */
public class VideoViewActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, ISupportProgress
{

    private final static String TAG = "Video";

    private VideoView mVideoView;
    
    private String path = "";
    private String type = "";
    private String mMediaUrl = "";
    
    /**
     * Playback position in milliseconds saved by onPause; -1 means the activity has not been
     * paused yet, so onResume leaves playback alone.
     */
    private int mPausedAt = -1;
    
    /**
     * Run through runOnUiThread because onFinishedProgress may be called off the UI thread, and
     * views must only be touched on the UI thread.
     */
    protected final Runnable mPlayVideoTask = new Runnable() { 
    	public void run() { 
    		playVideo(); 
   	} 
    };
    
    protected final Runnable mVideoFailedTask = new Runnable() { 
    	public void run() { 
    		displayError(); 
   	} 
    };
    
    @Override
    public void onCreate(Bundle icicle)
    {
        Diagnostics.d(TAG, "onCreate");
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.videoview);

        mVideoView = (VideoView) findViewById(R.id.surface_view);
        
        // Get video url and type from the bundle
        path = this.getIntent().getStringExtra("media_url");
        type = this.getIntent().getStringExtra("media_type");

        // The lookup starts at once; playback begins only when a usable URL is known.
        requestVideoUrl(path, type);
    }
    
    /**
     * resume activity.
     */
    public void onResume() {
    Diagnostics.d(TAG, "onResume");
      // On the first resume nothing is saved, so playback is left to playVideo; after a pause,
      // playback restarts and jumps back to the stored position.
      if(mPausedAt != -1) {
        mVideoView.start();
        mVideoView.seekTo(mPausedAt);
      }
      super.onResume();
    }

    /**
     * pause activity.
     */
    public void onPause() {
    Diagnostics.d(TAG, "onPause");
      // Read before pausing so that onResume can seek back to the same point.
      mPausedAt = mVideoView.getCurrentPosition();
      mVideoView.pause();
      super.onPause();
    }

    /**
     * stop activity.
     */
    public void onStop() {
    Diagnostics.d(TAG, "onStop");
      mVideoView.stopPlayback();
      super.onStop();
    }

    /**
     * play video from the url.
     */
    public void playVideo() {

    	Diagnostics.d(TAG, "PlayVideo()");
    	
    	// Show progress bar
      ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
      progress.setVisibility(View.VISIBLE);
      findViewById(R.id.wait_view).setVisibility(View.VISIBLE);
      
      // A null or empty URL leaves the spinner and wait view showing, with no playback started.
      if (mMediaUrl!= null && mMediaUrl.length() > 0) {
        mVideoView.setVideoPath(mMediaUrl);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.start();
      }
    }

    /**
     * Called when the stream is ready; only the wait view is hidden, and the progress bar keeps
     * its visibility.
     */
    public void onPrepared (MediaPlayer mp) {
      // Hide the wait view
      findViewById(R.id.wait_view).setVisibility(View.GONE);
    }
    
    /**
     * Returning true marks the error as handled, so the MediaPlayer does not go on to its
     * completion callback.
     */
    public boolean onError (MediaPlayer mp, int what, int extra) {
      Diagnostics.d(TAG, "Error playing video");
      mVideoView.stopPlayback();
      mVideoView.setMediaController(null);
      displayError();
      return true;
    }
    
    /**
     * request video url from the media url video link from MPP article xml.
     * Instantiate and start MppVideo thread. 
     */
    public void requestVideoUrl(String url, String type)
    {
      Diagnostics.d(TAG, "Requesting Video from: " + url);
      // The check ignores case, so "VIDEO/XML" also goes through MppVideo; a null type plays the
      // URL directly.
      boolean isXml = (type != null && type.toLowerCase().equals("video/xml"));
      if( isXml ) {
        MppVideo psvideo = new MppVideo( this, url);
        // The worker runs off the UI thread; its resolved URL comes back in onFinishedProgress
        // from the MppVideo it reports.
        new Thread(psvideo).start();
      } else {
        mMediaUrl = url;
        if ( mMediaUrl != null && !mMediaUrl.equals("")) {
          runOnUiThread(mPlayVideoTask);
        }
      }
    }
    
    /**
     * Hides the spinner and the video surface and shows the video_failed text in their place.
     */
    public void displayError() {
      // Hide progress bar
      ProgressBar progress = (ProgressBar)findViewById(R.id.progress);
      progress.setVisibility(View.GONE);
      mVideoView.setVisibility(View.GONE);
      TextView tv = (TextView) findViewById(R.id.status_msg);
      tv.setVisibility(View.VISIBLE);
      tv.setText(R.string.video_failed);
      findViewById(R.id.wait_view).setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onStartProgress (MppServerBase ps) {
    }
    
    @Override
    public void onFinishedProgress(MppServerBase ps, int result) {
      int id = ps.getCallId();
      Diagnostics.d(TAG, Integer.toString(id));
      // Only call id 318 is acted on; any other finished call is logged and otherwise ignored.
      switch (id) {
        case 318:
          Diagnostics.d(TAG, "MppVideo Call finished !");
          mMediaUrl = ((MppVideo) ps).getVideoUrl();
          if ( mMediaUrl != null && !mMediaUrl.equals("")) {
            runOnUiThread(mPlayVideoTask);
          } else {
            // A 503 result queues the network-unavailable toast before the general failure
            // message, and both run on the UI thread in that order.
            if( result == 503 ) {
              runOnUiThread( Utils.getNetworkUnavailableToast(this) );
            }
            runOnUiThread(mVideoFailedTask); 
          }
          break;
      }
    }

    public void onCommandCompleted(ISupportSupercall instance) {
    }
    
    public void onCommandError(ISupportSupercall instance) {
    }

    public void onAccountError(MppServerBase server) {    
    }
}
