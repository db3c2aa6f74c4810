package com.zalvelin.model;

/**
 * Type of Login states to logout/login/refresh login etc
 */
public enum SyncType {
	LOGIN, REFRESHLOGIN, SYSTEMREFRESH
}
