/*
 * Runs one notification alert on its own thread. The thread gives itself a Looper and, under the
 * NotificationSound class lock, stops any current sound. While a driver is logged in, it shows the
 * toast and starts a new player for the sound type. It then loops so toast and completion
 * callbacks are delivered, and quits after the alert time.
 */
package com.zalvelin.android.cleanup;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvelin.model.LooperQuitRunnable;

final class AlertThread extends Thread { 
     final SoundType soundType;
     final String toastMessage;
     AlertThread(SoundType soundType, String toastMessage){
          this.soundType=soundType;         
          this.toastMessage=toastMessage;
     }

     @Override
     public void run() { 
              try{
                   // Looper.prepare throws if the thread already has a looper, hence the check;
                   // the Handler and Toast below need one.
                   if (Looper.myLooper() == null) { 
                        Looper.prepare(); 
                   } 
                   // One alert thread at a time stops and replaces the shared player.
                   long alertMillis = 3500; // a long toast
                   synchronized(NotificationSound.class) { 
                   NotificationSound.stop();
                   // With no logged-in driver nothing is shown or played, but the looper still
                   // runs for 3500 ms.
                   if(NotificationSound.getApp().isDriverLoggedIn()) {
	                   if(toastMessage!=null) {
	           			 NotificationSound.showToast(toastMessage);
	           			}                  
	                    if(soundType!=null) {                
				             NotificationSound.mediaPlayer=NotificationSound.createPlayer(soundType);
                             // MediaPlayer.create returns null when it cannot load the sound; the
                             // calls below then throw into the catch at the end.
                             NotificationSound.mediaPlayer.setOnCompletionListener(new AlertCompletionListener(this));
                             NotificationSound.mediaPlayer.start(); 
                             // getDuration is in milliseconds: a 5000 ms sound keeps the looper
                             // 5000 ms, a 2000 ms sound keeps the 3500 ms toast time.
                             alertMillis = Math.max(alertMillis, NotificationSound.mediaPlayer.getDuration());
                        }
                   }
                   }
                   // Blocks here to deliver queued toast and completion events, until the looper
                   // quits once the toast and the sound are over.
                   new Handler().postDelayed(new LooperQuitRunnable(Looper.myLooper()), alertMillis);
                   Looper.loop(); 
             }
             catch(Exception e){
                   // Failures are logged, and the thread then ends without entering the loop.
                   Log.e("CDSNotificationSound","Exception occured in AlertThread",e);
                   NotificationSound.getApp().logException("CDSNotificationSound","playNotificationSound", e);
           }  
     }
}
