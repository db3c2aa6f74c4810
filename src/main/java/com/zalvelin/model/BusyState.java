/*
 * Lists five kinds of busy work, from LOADING to LOGINGOUT, with no behaviour of their own.
 */
package com.zalvelin.model;

public enum BusyState {
	LOADING, UPDATING, SENDING, LOGINGIN, LOGINGOUT
}
