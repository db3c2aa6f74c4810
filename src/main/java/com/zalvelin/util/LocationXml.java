/*
 * Serializes a JobState into one XML element, with nested position, driver and contact elements,
 * escaping each attribute value. XmlParser reads this form back.
 */
package com.zalvelin.util;

import com.zalvelin.model.Contact;
import com.zalvelin.model.Driver;
import com.zalvelin.model.GeoPoint;
import com.zalvelin.model.JobState;

/**
 * Writes a JobState in the XML form the CDS server reads, on one line:
 * <jobState reference note action reason><position/><driver/><contact/></jobState>.
 * Fields that are null are left out.
 */
public class LocationXml {

	public static String toXml(JobState state) {
		// The start tag is left open, without '>', so attributes can be appended to it.
		StringBuilder xml = new StringBuilder("<jobState");
		attribute(xml, "reference", state.getReference());
		attribute(xml, "note", state.getNote());
		// Enums are written by name(), and XmlParser turns them back with valueOf, so renaming a
		// constant breaks the round trip.
		attribute(xml, "action", state.getAction() == null ? null : state.getAction().name());
		attribute(xml, "reason", state.getReason() == null ? null : state.getReason().name());
		xml.append('>');
		GeoPoint position = state.getPosition();
		if (position != null) {
			xml.append("<position");
			attribute(xml, "latitude", String.valueOf(position.getLatitude()));
			attribute(xml, "longitude", String.valueOf(position.getLongitude()));
			xml.append("/>");
		}
		// Children are written in the order position, driver, contact. The parser looks them up by
		// name, so the order matters only to the writer.
		driver(xml, state.getDriver());
		Contact contact = state.getContact();
		if (contact != null) {
			xml.append("<contact");
			attribute(xml, "phone", contact.getMessage());
			attribute(xml, "name", contact.getSender());
			xml.append("/>");
		}
		// The closing tag is written even when no child element was added.
		return xml.append("</jobState>").toString();
	}

	private static void driver(StringBuilder xml, Driver driver) {
		if (driver != null) {
			xml.append("<driver");
			attribute(xml, "cellId", driver.getCellId());
			attribute(xml, "companyCode", driver.getCompanyCode());
			attribute(xml, "driverTag", driver.getDriverTag());
			attribute(xml, "name", driver.getName());
			xml.append("/>");
		}
	}

	private static void attribute(StringBuilder xml, String name, String value) {
		// A null value drops the whole attribute.
		if (value != null) {
			// "&" is replaced first so that the "&" of the later entities is not escaped twice;
			// for example, a<b"c becomes a&lt;b&quot;c. Newlines become &#10; because XML
			// attribute normalization would otherwise turn them into spaces.
			xml.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;")).append('"');
		}
	}
}
