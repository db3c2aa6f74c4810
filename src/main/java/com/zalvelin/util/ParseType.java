/*
 * Selects which acceptance rule XmlParser.parse applies to the JobState it has built.
 */
package com.zalvelin.util;

/**
 * The CDS server's answers that XmlParser reads: the login answer and the listener's answer.
 */
public enum ParseType {
	LOCATION, LISTENER
}
