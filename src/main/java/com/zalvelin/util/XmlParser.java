/*
 * Parses one XML answer with the platform DOM builder and maps the jobState root and its position,
 * driver, contact and job children onto model objects. Missing attributes become null through
 * value, and missing children leave the matching field null. The ParseType then decides whether
 * the result holds enough to return. A failed XML read and a wrong root both give null.
 */
package com.zalvelin.util;

import com.zalvelin.model.Address;
import com.zalvelin.model.Contact;
import com.zalvelin.model.Driver;
import com.zalvelin.model.GeoPoint;
import com.zalvelin.model.Job;
import com.zalvelin.model.JobAction;
import com.zalvelin.model.JobSendStatus;
import com.zalvelin.model.JobState;
import com.zalvelin.model.PaymentType;
import com.zalvelin.model.StatusReason;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the CDS server's answers, written in the LocationXml form, back into a JobState.
 * LOCATION, the login answer, needs the base position and the driver; LISTENER, the listener's
 * answer, needs an action, a contact or a job. Anything else gives null.
 */
public class XmlParser {

	public static Object parse(InputStream in, ParseType type) {
		Element root;
		try {
			// The whole stream is read into a DOM. Any parser or IO error returns null, with
			// nothing logged.
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
		// A well-formed document with another root is rejected the same way as a broken one.
		if (!root.getTagName().equals("jobState")) {
			return null;
		}
		// child finds direct children only, so a driver element inside job is not taken as the
		// state's driver.
		Element position = child(root, "position");
		Driver driver = driver(child(root, "driver"));
		Element contact = child(root, "contact");
		Element job = child(root, "job");
		String action = value(root, "action");
		String reason = value(root, "reason");
		// Enum names go through valueOf outside the try, so an action, reason, paymentType or
		// status text that names no constant makes parse throw IllegalArgumentException.
		JobState state = new JobState(
				position == null ? null : new GeoPoint(position.getAttribute("latitude"), position.getAttribute("longitude")),
				driver,
				value(root, "reference"),
				contact == null ? null : new Contact(value(contact, "phone"), value(contact, "name"), null),
				reason == null ? null : StatusReason.valueOf(reason),
				action == null ? null : JobAction.valueOf(action),
				value(root, "note"));
		// The job is set after construction because the JobState constructor used here takes no
		// job.
		if (job != null) {
			state.setJob(job(job));
		}
		if (type == ParseType.LOCATION) {
			// For example, a login answer with a position but no driver element gives null.
			return position != null && driver != null ? state : null;
		}
		// LISTENER, and a null type as well, ends here. A state that has only a reference or a
		// note gives null.
		return state.hasAction() || state.getContact() != null || state.getJob() != null ? state : null;
	}

	private static Job job(Element job) {
		// getElementsByTagName searches all descendants, unlike child, so every "to" element under
		// job counts, in document order.
		NodeList toList = job.getElementsByTagName("to");
		// A job with no "to" element gets an empty array, never null.
		Address[] toAddresses = new Address[toList.getLength()];
		for (int i = 0; i < toAddresses.length; i++) {
			toAddresses[i] = address((Element) toList.item(i));
		}
		String paymentType = value(job, "paymentType");
		String status = value(job, "status");
		// "from" must be a direct child of job. Without one, the from address is null.
		return new Job(value(job, "id"), driver(child(job, "driver")), address(child(job, "from")), toAddresses,
				value(job, "customerName"), value(job, "customerPhone"),
				paymentType == null ? null : PaymentType.valueOf(paymentType), value(job, "pickUpTime"),
				value(job, "charges"), value(job, "comments"), status == null ? null : JobSendStatus.valueOf(status),
				value(job, "timestamp"));
	}

	private static Driver driver(Element driver) {
		return driver == null ? null : new Driver(value(driver, "cellId"), value(driver, "companyCode"),
				value(driver, "driverTag"), value(driver, "name"));
	}

	private static Address address(Element address) {
		return address == null ? null : new Address(value(address, "number"), value(address, "street"),
				value(address, "postcode"));
	}

	private static Element child(Element parent, String name) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// The instanceof test skips text and comment nodes between elements. The first
			// matching element wins.
			if (children.item(i) instanceof Element && ((Element) children.item(i)).getTagName().equals(name)) {
				return (Element) children.item(i);
			}
		}
		return null;
	}

	private static String value(Element element, String name) {
		// hasAttribute separates a missing attribute, which gives null, from one that is present.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
