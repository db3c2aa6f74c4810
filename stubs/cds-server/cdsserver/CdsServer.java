// Stand-in for the CDS dispatch server, which is not reachable here: a small HTTP server on
// loopback that serves /CDSSabaTest/androidlogin, /driverupdatelocation and /driverlistener to the
// app from its own driver list (drivers.csv beside this file), and gives the office's side as Java
// calls: queue a job offer, a status change, a message, a recall or timeout, withdraw an offer,
// and read back what a driver sent. Every answer is computed from the request and what it has
// recorded.
package cdsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CdsServer {

	/** One driver of the list, with what the server has recorded of it. */
	public static class Driver {
		public final String userId, cellId, companyCode, driverTag, name, baseLatitude, baseLongitude;
		/** The office can change it. */
		public String password;
		/**
		 * Every request sent under the driver's user id: the service, its parameters, the fields of
		 * its locationXML and whether the password was right ("known").
		 */
		public final List<Map<String, String>> received = new ArrayList<>();
		final Deque<String> queue = new ArrayDeque<>();
		String offeredJobId;
		boolean withdrawn;

		Driver(String[] f) {
			userId = f[0]; password = f[1]; cellId = f[2]; companyCode = f[3]; driverTag = f[4]; name = f[5];
			baseLatitude = f[6]; baseLongitude = f[7];
		}

		/** The last request the driver sent to the given service, or null. */
		public synchronized Map<String, String> last(String service) {
			for (int i = received.size() - 1; i >= 0; i--) {
				if (received.get(i).get("service").equals(service)) {
					return received.get(i);
				}
			}
			return null;
		}
	}

	private final Map<String, Driver> drivers = new LinkedHashMap<>();
	private final HttpServer http;

	public CdsServer(int port, Path driverList) throws IOException {
		for (String line : Files.readAllLines(driverList)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				Driver driver = new Driver(line.split(","));
				drivers.put(driver.userId, driver);
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/CDSSabaTest/", this::serve);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public Driver driver(String userId) {
		return drivers.get(userId);
	}

	// The office's side

	/** Offers a job to the driver: id, customer, pickup time "dd/MM/yyyy HH:mm", from and drops as "number:street:postcode". */
	public synchronized void offerJob(String userId, String jobId, String customerName, String customerPhone, String pickUpTime,
			String charges, String from, String... drops) {
		Driver driver = drivers.get(userId);
		StringBuilder job = new StringBuilder("<jobState><job").append(attributes("id", jobId, "customerName", customerName,
				"customerPhone", customerPhone, "paymentType", "CASH", "pickUpTime", pickUpTime, "charges", charges,
				"status", "NEW", "timestamp", pickUpTime)).append('>');
		job.append("<driver").append(attributes("cellId", driver.cellId, "companyCode", driver.companyCode,
				"driverTag", driver.driverTag, "name", driver.name)).append("/>");
		job.append(address("from", from));
		for (String drop : drops) {
			job.append(address("to", drop));
		}
		driver.offeredJobId = jobId;
		driver.withdrawn = false;
		driver.queue.add(job.append("</job></jobState>").toString());
	}

	/** Sets the driver's status, e.g. PLOT, CLEAR or RECALL. */
	public synchronized void changeStatus(String userId, String action) {
		drivers.get(userId).queue.add("<jobState" + attributes("action", action) + "/>");
	}

	public synchronized void sendMessage(String userId, String text) {
		drivers.get(userId).queue.add("<jobState><contact" + attributes("phone", text, "name", "CabOffice") + "/></jobState>");
	}

	/** Ends the offered job with RECALL or TIMEOUT. */
	public synchronized void endOffer(String userId, String status) {
		Driver driver = drivers.get(userId);
		driver.queue.add("<jobState><job" + attributes("id", driver.offeredJobId, "status", status) + "/></jobState>");
	}

	/** Takes the offer back without telling the driver: its next listener request is answered NOJOB. */
	public synchronized void withdrawOffer(String userId) {
		drivers.get(userId).withdrawn = true;
	}

	// The app's side

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String service = exchange.getRequestURI().getPath().substring("/CDSSabaTest/".length());
		String answer;
		synchronized (this) {
			answer = answer(service, query);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(service.equals("androidlogin") || service.equals("driverupdatelocation")
				|| service.equals("driverlistener") ? 200 : 404, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String service, Map<String, String> query) {
		Driver driver = drivers.get(query.get("user"));
		boolean known = driver != null && driver.password.equals(query.get("password"));
		Map<String, String> record = new LinkedHashMap<>(query);
		record.put("service", service);
		String xml = query.getOrDefault("locationXML", "");
		if (!xml.isEmpty() && !readLocation(xml, record)) {
			return "error";
		}
		if (driver != null) {
			record.put("known", String.valueOf(known));
			synchronized (driver) {
				driver.received.add(record);
			}
		}
		switch (service) {
		case "androidlogin":
			if (!known) {
				return "login";
			}
			return "<jobState" + attributes("reference", query.get("loginType")) + "><position"
					+ attributes("latitude", driver.baseLatitude, "longitude", driver.baseLongitude) + "/><driver"
					+ attributes("cellId", driver.cellId, "companyCode", driver.companyCode, "driverTag", driver.driverTag,
							"name", driver.name)
					+ "/></jobState>";
		case "driverupdatelocation":
			return known && !xml.isEmpty() ? "success" : "error";
		case "driverlistener":
			if (!known) {
				return "login";
			}
			if (query.getOrDefault("userId", "").isEmpty()) {
				return "input";
			}
			if (driver.withdrawn) {
				driver.withdrawn = false;
				driver.offeredJobId = null;
				return "NOJOB";
			}
			return driver.queue.isEmpty() ? "" : driver.queue.poll();
		default:
			return "";
		}
	}

	/** Adds the fields of the app's locationXML to the record; false if it is not a jobState. */
	private static boolean readLocation(String xml, Map<String, String> record) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			if (!root.getTagName().equals("jobState")) {
				return false;
			}
			for (String name : new String[] { "action", "reason", "note", "reference" }) {
				if (root.hasAttribute(name)) {
					record.put(name, root.getAttribute(name));
				}
			}
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (children.item(i) instanceof Element) {
					Element child = (Element) children.item(i);
					if (child.getTagName().equals("position")) {
						record.put("latitude", child.getAttribute("latitude"));
						record.put("longitude", child.getAttribute("longitude"));
					} else if (child.getTagName().equals("contact")) {
						record.put("message", child.getAttribute("phone"));
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String address(String element, String address) {
		String[] part = address.split(":");
		return "<" + element + attributes("number", part[0], "street", part[1], "postcode", part[2]) + "/>";
	}

	private static String attributes(String... namesAndValues) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				out.append(' ').append(namesAndValues[i]).append("=\"").append(namesAndValues[i + 1].replace("&", "&amp;")
						.replace("<", "&lt;").replace("\"", "&quot;")).append('"');
			}
		}
		return out.toString();
	}
}
