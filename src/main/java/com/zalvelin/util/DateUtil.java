/*
 * Formats and parses the two date texts in the device's default time zone. Each call builds a new
 * SimpleDateFormat, because sharing one instance across threads is not safe.
 */
package com.zalvelin.util;

import com.zalvelin.model.error.ServiceException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the CDS server writes them: pickup times and references as "dd/MM/yyyy HH:mm",
 * timestamps as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

	public static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Date getCurrentDate() {
		return new Date();
	}

	/**
	 * The reference text of a JobState: the current date and time.
	 */
	public static String getDate() throws ServiceException {
		return new SimpleDateFormat(DATE_FORMAT).format(getCurrentDate());
	}

	public static String getCurrentTimestamp() {
		return new SimpleDateFormat(TIMESTAMP_FORMAT).format(getCurrentDate());
	}

	/**
	 * Reads a pickup time; equal texts give equal dates. Null for a missing or unreadable text.
	 */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Surrounding spaces are trimmed first. DateFormat.parse(String) reads from the start
			// and ignores any text after a match.
			return new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
		} catch (ParseException e) {
			// Unreadable text gives null rather than an exception, so callers must check for null.
			return null;
		}
	}
}
