/*
 * Reasons, from BASE to CALLPOLICE, that JobState can carry with an update.
 */
package com.zalvelin.model;

public enum StatusReason {
	BASE, ASDA, BUSY, NOPICKUP, ROADCLOSED, CARBREAKDOWN, ACCIDENT, CALLPOLICE
}
