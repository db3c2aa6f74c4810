/*
 * Releases the shared notification player once its sound finishes, by calling
 * NotificationSound.stop.
 */
package com.zalvelin.android.cleanup;

import android.media.MediaPlayer;

class AlertCompletionListener implements MediaPlayer.OnCompletionListener { 
     final AlertThread alertThread;
     AlertCompletionListener(AlertThread alertThread){
          this.alertThread=alertThread;
     }
     @Override
     public void onCompletion (MediaPlayer mediaPlayer) { 
	     // stop also clears NotificationSound.mediaPlayer, so the next alert starts with no player
	     // loaded.
	     NotificationSound.stop();
     } 
}
