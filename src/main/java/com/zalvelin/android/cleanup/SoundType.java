/*
 * Alert kinds that NotificationSound.createPlayer maps to raw sound resources.
 */
package com.zalvelin.android.cleanup;

public enum SoundType {
	LOGIN,
	LOGOUT,
	NEWJOB,
	DRIVERSTATUS,
	MESSAGE,
	INTERNETERROR,
	ENDOFSESSION
}
