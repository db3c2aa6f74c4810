/*
 * Back button listener of the chat screen. It gives up the screen's wake lock first and then
 * returns to the map, so the lock is not held after the screen is left.
 */
package com.zalvelin.android;

import android.view.View;

class ChatBackClickListener implements View.OnClickListener {
	final ChatActivity chatActivity;
	
	ChatBackClickListener(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	
	@Override
	public synchronized void onClick(View v) {
		// Releases the chat screen's wake lock before leaving for the map.
		chatActivity.getCdsApp().releaseWakeLock(chatActivity.wakeLock);
		chatActivity.getCdsApp().goToMap();
	}
}
