package com.zalvelin.model;

/**
 * Current State Of Job at driver/server
 */
public enum JobSendStatus {
	/**
	 * Held in serializable Job; constants serialize by name, so renaming one breaks stored
	 * objects.
	 */
	NEW, SENT, SENTGCM, SENTHTTP, ACCEPTED, REJECTED, POSTACCEPTED, POSTREJECTED, RECALL, TIMEOUT, NOJOB
}
