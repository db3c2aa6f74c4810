/*
 * Shows the driver's notifications as a text list, newest first, under a header with the driver's
 * name, and sends typed text to the server through SendUpdateToServerTask. onCreate binds the
 * views and keeps the list and input in static fields. It fills an adapter once from
 * getMessageTexts, then attaches the back button and a banner ad. A wake lock is held while the
 * activity is in the foreground: it is taken in onCreate and onResume and released in onPause,
 * onStop and onDestroy.
 */
package com.zalvelin.android;

import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvelin.android.task.SendUpdateToServerTask;
import com.zalvelin.model.Contact;
import com.zalvelin.model.Job;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

public class ChatActivity extends AbstractCDSActivity {



    /**
     * Static, so each new ChatActivity overwrites these and they refer to the views of the most
     * recently created instance; cdsSendText reads the input through this field.
     */
    public static ListView messageList;
    public static EditText messageInput;

	private TextView messagesHeader;
    private ImageButton backButton;

	/**
	 * Passed back into acquireWakeLock so the app gets the current handle; null until the first
	 * acquire.
	 */
	PowerManager.WakeLock wakeLock;
	
	////////////////////
	// Activity life-cycle methods
	////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate( savedInstanceState );
            
             getWindow().setFlags(SHOW_OVER_LOCK_SCREEN_FLAGS, SHOW_OVER_LOCK_SCREEN_FLAGS);
    	
            setContentView( R.layout.chatview);


            // Paired with releaseWakeLock in onPause, onStop and onDestroy, so the release call
            // can run up to three times per lifecycle; onResume takes it again.
            wakeLock = getCdsApp().acquireWakeLock(this, wakeLock, ChatActivity.class.getSimpleName());


            refreshCDS(savedInstanceState);

            this.messagesHeader = (TextView) findViewById(R.id.msgs);
            ChatActivity.messageInput       = (EditText) findViewById(R.id.edit);
            ChatActivity.messageList        = (ListView) findViewById(R.id.messagesListView);
            this.backButton         = (ImageButton) findViewById(R.id.backBtn);

            // A new list is built here, so notifications that arrive later do not appear until the
            // adapter is rebuilt.
            ArrayList<String> messageTexts = getMessageTexts();
            ArrayAdapter<String> messageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messageTexts);

            ChatActivity.messageList.setAdapter( messageAdapter );

            this.messagesHeader.setText(getCdsApp().getDriver().getName()+"'s Messages");

            this.backButton.setOnClickListener(new ChatBackClickListener(this));


            //Advertisement
            setupAdView(AdSize.BANNER, true);
        }catch(Exception e){
            // Log.e runs only when there is a message, but logException records the exception
            // either way.
            if(e.getMessage() != null) Log.e( ChatActivity.class.getSimpleName(), e.getMessage() );
            getCdsApp().logException(ChatActivity.class.getSimpleName(),"onCreate",e);
        }catch(Throwable t){
            // Exceptions are taken by the branch above, so throwables that get here are not
            // logged.
            if(t instanceof Exception)                getCdsApp().logException(ChatActivity.class.getSimpleName(),"onCreate",(Exception)t);
        }
    }



    /**
     * Does nothing while the server update dialog is showing, so repeated taps do not start
     * another task. Input that is only whitespace trims to empty and is ignored, and the input box
     * is not cleared here.
     */
    public synchronized void cdsSendText(View view){
            if(getCdsApp().isServerUpdateDialogShowing()) return;
			
		String message = ChatActivity.messageInput.getText().toString().trim();
		
		if (message.length() > 0) {
			
			if(getCdsApp()!=null && !getCdsApp().isNetworkAvailable()){
		        showMessageDialog("Please connect to the internet and try again!",false);
		    }else{
                Job currentJob = getCdsApp().getCurrentJob();
                SendUpdateToServerTask task = new SendUpdateToServerTask( message, true , false , false, this, currentJob );
                task.execute();
            }
		}
	}
    /**
     * Walks the notifications from last to first, so [a, b, c] yields the strings of [c, b, a]; a
     * null list gives an empty result.
     */
    public ArrayList<String> getMessageTexts() {
        ArrayList<Contact> notifications = getCdsApp().getNotifications();
        ArrayList<String> textList = new ArrayList<String>();
        if(notifications != null){
            int len = notifications.size();
            for (int i = len -1; i >= 0  ; i--) {
                textList.add( notifications.get( i ).toString() );
            }
        }
        return textList;
    }
	
	
	@Override 
	protected void onStop() {
		getCdsApp().releaseWakeLock(wakeLock);
        super.onStop();
    }	
	@Override
    public void onPause() {
		getCdsApp().releaseWakeLock(wakeLock);
        super.onPause();
    }
	@Override
    protected void onDestroy() {
		getCdsApp().releaseWakeLock(wakeLock);
        super.onDestroy();
    } 
	@Override
    protected void onResume() {
        super.onResume();
        // onCreate also acquires, so a new activity calls acquireWakeLock twice, the second time
        // with the handle from the first.
        wakeLock = getCdsApp().acquireWakeLock(this, wakeLock, ChatActivity.class.getSimpleName());
    }
	
}
