/*
 * Creates, starts and releases the single MediaPlayer used for alert sounds, and shows alert
 * toasts on the current activity. play hands each request to an AlertThread. That thread calls
 * stop, showToast and createPlayer while holding this class's lock. The completion listener calls
 * stop again when the sound ends. mediaPlayer is the only shared state, and stop leaves it null.
 */
package com.zalvelin.android.cleanup;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.zalvelin.android.CDSApplication;
import com.zalvelin.android.R;

/**
 * Plays one notification sound at a time. Each play runs on a new AlertThread with its own toast
 * text, and all threads share the static player.
 */
public class NotificationSound {
	
	/**
	 * Null when no sound is loaded; it is set only by AlertThread and cleared only by stop.
	 */
	static MediaPlayer  mediaPlayer = null;
   
	/**
	 * A null message shows no toast.
	 */
	public static void play(SoundType soundType, String message) {
	    	// Returns at once; the sound and toast happen on the new thread, so the caller is not
	    	// blocked.
	    	AlertThread alertThread = new AlertThread(soundType, message);
	    	alertThread.start();	
    }
	
	static MediaPlayer createPlayer(SoundType soundType)
	{
		MediaPlayer mediaPlayer;
		// Each type maps to its raw resource. A null soundType would throw here, but AlertThread
		// only calls this with a non-null type.
		switch(soundType)
	    {
	    case LOGIN:
	    	mediaPlayer = MediaPlayer.create(getApp().getCurrentActivity(), R.raw.login);
	    	break;
	    case LOGOUT:
	    	mediaPlayer = MediaPlayer.create(getApp().getCurrentActivity(), R.raw.logout);
	    	break;
	    case NEWJOB:
	    	mediaPlayer = MediaPlayer.create(getApp().getCurrentActivity(), R.raw.newjob);
	   		break;
	    case DRIVERSTATUS:
	    	mediaPlayer = MediaPlayer.create(getApp().getCurrentActivity(), R.raw.driverstatus);
	    	break;
	    case MESSAGE:
	    	mediaPlayer = MediaPlayer.create(getApp().getCurrentActivity(), R.raw.message);
	    	break;	    	
	    case INTERNETERROR:
	    	mediaPlayer = MediaPlayer.create(getApp().getCurrentActivity(), R.raw.interneterror);
	    	break;	    		    	
	    case ENDOFSESSION:
	    	mediaPlayer = MediaPlayer.create(getApp().getCurrentActivity(), R.raw.endofsession);
	    	break;
	    // A type with no case of its own falls back to the driver-status sound.
	    default:
	    	mediaPlayer = MediaPlayer.create(getApp().getCurrentActivity(), R.raw.driverstatus);
	    	break;
	    }
		return mediaPlayer;
	}

	public static void stop() {
		try {
			if (mediaPlayer != null) {
				// The player is stopped only while playing, but it is always released, and the
				// field is cleared so a released player is never reused.
				if(mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		catch(Exception e) {
			// If isPlaying, stop or release threw, a second release still tries to free the player
			// and clear the field.
			try {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			catch (Exception f) {
				Log.e("CDSNotificationSound", "CDSNotificationSound exception: " + f.getMessage());
				getApp().logException("CDSNotificationSound","stopAlertSound",f);
			}
		}
	}

	protected static void showToast(String message) {
		try {
			// LENGTH_LONG is the toast length that the 3500 ms alert time in AlertThread is sized
			// for.
			Toast  toast = Toast.makeText(getApp().getCurrentActivity(), message, Toast.LENGTH_LONG);
			toast.show();
		}
		catch(Exception e) {
			Log.e("CDSNotificationSound", "showToast: " +e.getMessage());
			getApp().logException("CDSNotificationSound","showToast",e);
		}
	}


	public static CDSApplication getApp() {
		return CDSApplication.getInstance();
	}
}
