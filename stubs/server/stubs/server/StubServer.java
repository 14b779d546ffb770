package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's outside hosts (Avinor's flight feed and name lists, the Rygge timetable,
 * Swedavia's boards, the OSL queue time and the webcams). It is a local HTTP server that serves
 * as the JVM's HTTP proxy, takes the target host and path from each request and computes the
 * answer from the text files of its data folder at request time. The files are described in the
 * README.
 */
public class StubServer {

	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
	private static final ZoneId NORWAY = ZoneId.of("Europe/Oslo");
	private static final ZoneId SWEDEN = ZoneId.of("Europe/Stockholm");

	private final File data;
	private final HttpServer server;
	private final Map<String, Integer> requests = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	/**
	 * Starts the server on 127.0.0.1 and points the JVM's http proxy at it.
	 */
	public static StubServer start(File dataFolder) throws IOException {
		StubServer stub = new StubServer(dataFolder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(stub.server.getAddress().getPort()));
		return stub;
	}

	private StubServer(File dataFolder) throws IOException {
		data = dataFolder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** How many requests have asked for this path. */
	public int requests(String path) {
		return requests.getOrDefault(path, 0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		Map<String, String> query = query(uri.getRawQuery());
		requests.merge(path, 1, Integer::sum);
		try {
			if (path.equals("/XmlFeed/v1.0")) {
				send(exchange, 200, "text/xml", avinorFeed(query), StandardCharsets.ISO_8859_1);
			} else if (path.endsWith("/airlineNames.asp")) {
				send(exchange, 200, "text/xml", nameList("airlineNames", "airlineName", "airlines.txt"), StandardCharsets.UTF_8);
			} else if (path.endsWith("/airportNames.asp")) {
				send(exchange, 200, "text/xml", nameList("airportNames", "airportName", "airports.txt"), StandardCharsets.UTF_8);
			} else if (path.endsWith("/flightStatuses.asp")) {
				send(exchange, 200, "text/xml", flightStatuses(), StandardCharsets.UTF_8);
			} else if (path.endsWith("/flytider/default.aspx")) {
				send(exchange, 200, "text/xml", rygge(), StandardCharsets.UTF_8);
			} else if (path.endsWith("_ankomster") || path.endsWith("_avgangar")) {
				send(exchange, 200, "text/html", swedavia(path), StandardCharsets.UTF_8);
			} else if (path.startsWith("/Api/QueueTime/")) {
				String minutes = lookup("queue.txt", path.substring("/Api/QueueTime/".length()), 1);
				if (minutes == null)
					send(exchange, 404, "text/plain", "no queue time", StandardCharsets.UTF_8);
				else
					send(exchange, 200, "application/json", "{\"time\":\"" + minutes + "\"}", StandardCharsets.UTF_8);
			} else if (path.endsWith(".jpg")) {
				sendImage(exchange, uri.toString());
			} else {
				send(exchange, 404, "text/plain", "unknown page " + path, StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The feed's flights of one airport and direction whose schedule time lies from TimeFrom
	 * hours before now to TimeTo hours after now.
	 */
	private String avinorFeed(Map<String, String> query) throws IOException {
		ZonedDateTime now = now();
		ZonedDateTime from = now.minusHours(Integer.parseInt(query.get("TimeFrom")));
		ZonedDateTime to = now.plusHours(Integer.parseInt(query.get("TimeTo")));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n");
		xml.append("<airport name=\"").append(escape(query.get("airport"))).append("\">\n");
		xml.append("<flights lastUpdate=\"").append(ISO.format(now)).append("\">\n");
		for (String[] f : flights()) {
			ZonedDateTime schedule = minutesFromNow(now, f[4]);
			if (!f[0].equals(query.get("airport")) || !f[1].equals(query.get("direction"))
					|| schedule.isBefore(from) || schedule.isAfter(to))
				continue;
			xml.append("<flight uniqueID=\"").append(f[0]).append(f[1]).append(f[2]).append("\">");
			element(xml, "airline", f[3]);
			element(xml, "flight_id", f[2]);
			element(xml, "dom_int", "D");
			element(xml, "schedule_time", ISO.format(schedule));
			element(xml, "arr_dep", f[1]);
			element(xml, "airport", f[5]);
			element(xml, "via_airport", f[6]);
			element(xml, "check_in", f[7]);
			element(xml, "gate", f[8]);
			if (!f[10].isEmpty()) {
				xml.append("<status code=\"").append(f[10]).append('"');
				if (!f[11].isEmpty())
					xml.append(" time=\"").append(ISO.format(minutesFromNow(now, f[11]))).append('"');
				xml.append("/>");
			}
			element(xml, "belt", f[9]);
			xml.append("</flight>\n");
		}
		return xml.append("</flights>\n</airport>\n").toString();
	}

	private String nameList(String root, String entry, String file) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + root + ">\n");
		for (String[] row : rows(file, 2))
			xml.append("<").append(entry).append(" code=\"").append(escape(row[0]))
					.append("\" name=\"").append(escape(row[1])).append("\"/>\n");
		return xml.append("</").append(root).append(">\n").toString();
	}

	private String flightStatuses() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<flightStatuses>\n");
		for (String[] row : rows("statuses.txt", 3))
			xml.append("<flightStatus code=\"").append(escape(row[0])).append("\" statusTextEn=\"")
					.append(escape(row[1])).append("\" statusTextNo=\"").append(escape(row[2])).append("\"/>\n");
		return xml.append("</flightStatuses>\n").toString();
	}

	/**
	 * The RYG flights as the app's Rygge parser reads them: the other airport as a city name and
	 * the status as the timetable's text.
	 */
	private String rygge() throws IOException {
		ZonedDateTime now = now();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<flights>\n");
		for (String[] f : flights()) {
			if (!f[0].equals("RYG"))
				continue;
			String statusTime = f[11].isEmpty() ? "" : HOUR_MINUTE.format(minutesFromNow(now, f[11]).withZoneSameInstant(NORWAY));
			String status = "";
			switch (f[10]) {
			case "E": status = "Forventet " + statusTime; break;
			case "A": status = "Ankommet " + statusTime; break;
			case "D": status = "Avreist " + statusTime; break;
			case "C": status = "Innstilt"; break;
			}
			xml.append("<flight direction=\"").append(f[1]).append("\" id=\"").append(escape(f[2]))
					.append("\" time=\"").append(ISO.format(minutesFromNow(now, f[4])))
					.append("\" airport=\"").append(escape(cityName(f[5])))
					.append("\" status=\"").append(escape(status.trim())).append("\"/>\n");
		}
		return xml.append("</flights>\n").toString();
	}

	/**
	 * A Swedavia board: the first tbody holds a header row and one row a flight, with 8 cells, or
	 * 6 where none of the page's flights has a terminal.
	 */
	private String swedavia(String path) throws IOException {
		boolean arrivals = path.endsWith("_ankomster");
		String page = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('_'));
		String direction = arrivals ? "A" : "D";
		ZonedDateTime now = now();
		List<String[]> rows = new ArrayList<String[]>();
		boolean terminals = false;
		for (String[] f : flights()) {
			if (f[0].equals(page) && f[1].equals(direction)) {
				rows.add(f);
				terminals |= !f[8].isEmpty();
			}
		}
		StringBuilder html = new StringBuilder("<html><body><table><tbody>\n<tr><th>Datum</th><th>Tid</th><th>")
				.append(arrivals ? "Fr\u00e5n" : "Till").append("</th><th>Flyg</th>")
				.append(terminals ? "<th>Terminal</th>" : "").append("<th>Anm\u00e4rkning</th><th>Flygbolag</th>")
				.append(terminals ? "<th>Info</th>" : "").append("</tr>\n");
		for (String[] f : rows) {
			ZonedDateTime schedule = minutesFromNow(now, f[4]).withZoneSameInstant(SWEDEN);
			html.append("<tr>");
			cell(html, DateTimeFormatter.ISO_LOCAL_DATE.format(schedule));
			cell(html, HOUR_MINUTE.format(schedule));
			cell(html, cityName(f[5]));
			cell(html, f[2]);
			if (terminals)
				cell(html, f[8]);
			cell(html, swedishStatus(f[10], f[11], now));
			String airline = lookup("airlines.txt", f[3], 1);
			cell(html, airline == null ? f[3] : airline);
			if (terminals)
				cell(html, arrivals ? f[9] : f[7]);
			html.append("</tr>\n");
		}
		return html.append("</tbody></table></body></html>\n").toString();
	}

	private String swedishStatus(String code, String minutes, ZonedDateTime now) {
		String time = minutes.isEmpty() ? "" : " " + HOUR_MINUTE.format(minutesFromNow(now, minutes).withZoneSameInstant(SWEDEN));
		switch (code) {
		case "E": return "Ber\u00e4knas" + time;
		case "A": return "Landat" + time;
		case "D": return "Startat" + time;
		case "C": return "Inst\u00e4lld";
		case "B": return "Ombordstigning";
		case "G": return "G\u00e5 till gate";
		case "S": return "Utg\u00e5ng st\u00e4ngd";
		default: return "";
		}
	}

	/**
	 * A plain one-colour image, its colour taken from the requested address.
	 */
	private void sendImage(HttpExchange exchange, String address) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Color colour = new Color(address.replaceAll("[&?]random=\\d+", "").hashCode() & 0xffffff);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				image.setRGB(x, y, colour.getRGB());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", bytes);
		send(exchange, 200, "image/jpeg", bytes.toByteArray());
	}

	/**
	 * The city part of an airport's name in airports.txt ("Bergen" of "Bergen lufthavn,
	 * Flesland"), or the code where the airport is not listed.
	 */
	private String cityName(String code) throws IOException {
		String name = lookup("airports.txt", code, 1);
		return name == null ? code : name.split(" lufthavn| flygplats|,")[0];
	}

	/**
	 * The flights file: airport code or Swedavia page, direction, flight id, airline, schedule
	 * time in minutes from now, other airport, via, check-in, gate or terminal, belt, status code,
	 * status time in minutes from now.
	 */
	private List<String[]> flights() throws IOException {
		return rows("flights.txt", 12);
	}

	private String lookup(String file, String key, int column) throws IOException {
		for (String[] row : rows(file, column + 1))
			if (row[0].equals(key))
				return row[column];
		return null;
	}

	/**
	 * The rows of a data file: one record a line, fields separated by "|", blank lines and lines
	 * starting with "#" left out. A missing file has no rows.
	 */
	private List<String[]> rows(String file, int fields) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		File f = new File(data, file);
		if (!f.exists())
			return rows;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] row = line.split("\\|", -1);
			if (row.length < fields)
				throw new IllegalArgumentException(file + ": " + fields + " fields wanted in " + line);
			for (int i = 0; i < row.length; i++)
				row[i] = row[i].trim();
			rows.add(row);
		}
		return rows;
	}

	private static ZonedDateTime now() {
		return ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
	}

	private static ZonedDateTime minutesFromNow(ZonedDateTime now, String minutes) {
		return now.plusMinutes(Long.parseLong(minutes));
	}

	private static void element(StringBuilder xml, String name, String value) {
		if (!value.isEmpty())
			xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	private static void cell(StringBuilder html, String value) {
		html.append("<td>").append(escape(value)).append("</td>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, String body, Charset charset) throws IOException {
		send(exchange, status, type + "; charset=" + charset.name(), body.getBytes(charset));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
