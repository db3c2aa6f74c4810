package com.zalvelin.android.cleanup;

import android.os.Looper;
import android.util.Log;

/**
 * Stops any current sound first. Then, only while a driver is logged in, it shows the toast and
 * starts the new sound.
 */
final class AlertThread extends Thread { 
     final SoundType soundType;
     AlertThread(SoundType soundType){
          this.soundType=soundType;         
     }

     @Override
     public void run() { 
          synchronized(this) { 
              try{
                   // A new thread has no looper. Toasts and MediaPlayer completion callbacks need
                   // one on the thread that creates them.
                   if (Looper.myLooper() == null) { 
                        Looper.prepare(); 
                   } 
                   NotificationSound.stop();
                   if(NotificationSound.getApp().isDriverLoggedIn()) {
	                   if(NotificationSound.toastMessage!=null) {
	           			 NotificationSound.showToast(NotificationSound.toastMessage);
	           			}                  
	                    // A null sound type shows only the toast.
	                    if(soundType!=null) {                
				             NotificationSound.mediaPlayer=NotificationSound.createPlayer(soundType);
                             NotificationSound.mediaPlayer.setOnCompletionListener(new AlertCompletionListener(this));
                             NotificationSound.mediaPlayer.start(); 
                        }
                   }
                   // Blocks here to deliver queued toast and completion events. Nothing in these
                   // classes quits this looper.
                   Looper.loop(); 
             }
             catch(Exception e){
                   Log.e("CDSNotificationSound","Exception occured in AlertThread",e);
                   NotificationSound.getApp().logException("CDSNotificationSound","playNotificationSound", e);
           }  
          } 
     }
}
