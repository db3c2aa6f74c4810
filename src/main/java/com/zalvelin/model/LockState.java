/*
 * Two states, locked or unlocked.
 */
package com.zalvelin.model;

public enum LockState {
	LOCKED, UNLOCKED
}
