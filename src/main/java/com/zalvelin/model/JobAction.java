package com.zalvelin.model;

/**
 * Job Status Of Driver
 */
public enum JobAction {
	/**
	 * Held in serializable JobState; constants serialize by name, so renaming one breaks stored
	 * objects.
	 */
	PLOT, UNPLOT, ACCEPTED, REJECTED, ATPICKUP, NOPICKUP, POB, CLEAR, WAITRETURN, RECALL, TIMEOUT, LOGOUT
}
