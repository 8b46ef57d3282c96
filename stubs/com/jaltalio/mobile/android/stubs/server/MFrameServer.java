/*
 * Stand-in for the mFrame server (its maker's, which cannot be had), written for this project: a
 * small working replacement on 127.0.0.1, JDK only (com.sun.net.httpserver). The app's `url` setting
 * must be its base URL, http://127.0.0.1:PORT/mframe/ (getUrl()); under it the server answers
 *   POST xmlrpc                               XML-RPC, the methods of RPCFunctions
 *   GET  attacheddoc/list/{fcAssignmentId}    JSON array of the documents attached to the work
 *                                             orders of that financial code assignment
 * Its data is loaded at start from mframe-data.txt beside this class (see MFrameData), documents
 * from the docs folder beside it. The X-Imei, X-Username and X-App-Version headers the app's
 * XML-RPC client sends are kept in the DEVICE table.
 * Start by hand (after mvn compile, from the project's root):
 *   java -cp target/classes com.jaltalio.mobile.android.stubs.server.MFrameServer [port [data file]]
 */
package com.jaltalio.mobile.android.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

public class MFrameServer {

	public static final String BASE_PATH = "/mframe/";
	public static final String DATA_FILE = "stubs/com/jaltalio/mobile/android/stubs/server/mframe-data.txt";

	private final HttpServer http;
	private final MFrameData data;
	private final RPCFunctions functions;

	/** A server on 127.0.0.1 at the port given (0: any free one), with the data file of the project. */
	public MFrameServer(int port) throws IOException {
		this(port, defaultDataFile());
	}

	public MFrameServer(int port, File dataFile) throws IOException {
		data = new MFrameData(dataFile);
		functions = new RPCFunctions(data);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(BASE_PATH + "xmlrpc", this::handleXmlRpc);
		http.createContext(BASE_PATH + "attacheddoc/list/", this::handleDocList);
	}

	public MFrameServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The base URL the app's `url` setting takes. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + BASE_PATH;
	}

	/** A copy of the rows a table holds (USER, WORK_ORDER, MW_EVENT, FORM, FORM_DATA, SUPPORT_REPORT, DEVICE...). */
	public List<HashMap<String, Object>> rows(String table) {
		synchronized (data) {
			List<HashMap<String, Object>> copy = new ArrayList<HashMap<String, Object>>();
			for (Map<String, Object> row : data.rows(table)) {
				copy.add(MFrameData.out(row));
			}
			return copy;
		}
	}

	/** Asks the user's device for support (support_type such as send_logs or custom_code) at its next sync. */
	public void requestSupport(String username, String supportType) {
		synchronized (data) {
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("USERNAME", username);
			request.put("SUPPORT_TYPE", supportType);
			request.put("STATE", "pending");
			data.insert("SUPPORT_REQUEST", "SUPPORT_REQUEST_ID", request, data.newStamp());
		}
	}

	private static File defaultDataFile() {
		File file = new File(DATA_FILE);
		try {
			// from target/classes back to the project's root when started elsewhere
			File classes = new File(MFrameServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File beside = new File(classes.getParentFile().getParentFile(), DATA_FILE);
			if (!file.exists() && beside.exists()) {
				return beside;
			}
		} catch (Exception e) {
			// keep the path from the working directory
		}
		return file;
	}

	private void handleXmlRpc(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			reply(ex, 405, "text/plain", "XML-RPC takes POST");
			return;
		}
		String body;
		try {
			Element root = parseXml(ex.getRequestBody().readAllBytes());
			String method = child(root, "methodName").getTextContent().trim();
			List<Object> params = new ArrayList<Object>();
			Element ps = child(root, "params");
			for (Node p = ps == null ? null : ps.getFirstChild(); p != null; p = p.getNextSibling()) {
				if (p instanceof Element) {
					params.add(readValue(child((Element) p, "value")));
				}
			}
			synchronized (data) {
				keepDevice(ex, method, params);
				try {
					StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><params><param>");
					writeValue(sb, functions.call(method, params));
					body = sb.append("</param></params></methodResponse>").toString();
				} catch (RPCFunctions.Fault f) {
					body = fault(f.code, f.getMessage());
				}
			}
		} catch (Exception e) {
			System.err.println("MFrameServer: " + e);
			body = fault(500, String.valueOf(e));
		}
		reply(ex, 200, "text/xml; charset=utf-8", body);
	}

	private void keepDevice(HttpExchange ex, String method, List<Object> params) {
		String imei = ex.getRequestHeaders().getFirst("X-Imei");
		if (imei == null || imei.isEmpty()) {
			return;
		}
		Map<String, Object> device = data.find("DEVICE", "IMEI", imei);
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("IMEI", imei);
		values.put("USERNAME", ex.getRequestHeaders().getFirst("X-Username"));
		values.put("APP_VERSION", ex.getRequestHeaders().getFirst("X-App-Version"));
		values.put("LAST_METHOD", method);
		values.put("LAST_CALL", new Date());
		if (device == null) {
			data.insert("DEVICE", "DEVICE_ID", values, data.newStamp());
		} else {
			data.update("DEVICE", device, values, data.newStamp());
		}
	}

	private void handleDocList(HttpExchange ex) throws IOException {
		String id = ex.getRequestURI().getPath().substring((BASE_PATH + "attacheddoc/list/").length());
		if (!"GET".equals(ex.getRequestMethod()) || !id.matches("\\d+")) {
			reply(ex, 404, "text/plain", "Not found");
			return;
		}
		StringBuilder json = new StringBuilder("[");
		synchronized (data) {
			for (Map<String, Object> wo : data.select("WORK_ORDER", "FC_ASSIGNMENT_ID", Integer.valueOf(id))) {
				for (Map<String, Object> doc : data.workOrderDocs(wo.get("WORK_ORDER_ID"))) {
					json.append(json.length() > 1 ? "," : "").append("{\"attachDocId\":").append(doc.get("ATTACH_DOC_ID"))
							.append(",\"name\":").append(jsonString(doc.get("NAME")))
							.append(",\"description\":").append(jsonString(doc.get("DESCRIPTION")))
							.append(",\"filePath\":").append(jsonString(doc.get("FILE_PATH")))
							.append(",\"workOrderId\":").append(doc.get("WORK_ORDER_ID"))
							.append(",\"orderNum\":").append(jsonString(doc.get("ORDER_NUM")))
							.append(",\"contentType\":").append(jsonString(doc.get("CONTENT_TYPE"))).append("}");
				}
			}
		}
		reply(ex, 200, "application/json; charset=utf-8", json.append("]").toString());
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String jsonString(Object o) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : String.valueOf(o == null ? "" : o).toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	// XML-RPC: structs decode to HashMap, arrays to ArrayList; dates go out as UTC wall-clock time

	private static Element parseXml(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Object readValue(Element value) throws Exception {
		Element typed = child(value, null);
		if (typed == null) {
			return value.getTextContent();
		}
		String text = typed.getTextContent().trim();
		switch (typed.getNodeName()) {
			case "int":
			case "i4":
				return Integer.valueOf(text);
			case "i8":
				return Long.valueOf(text);
			case "boolean":
				return "1".equals(text) || "true".equalsIgnoreCase(text);
			case "string":
				return typed.getTextContent();
			case "double":
				return Double.valueOf(text);
			case "dateTime.iso8601":
				return new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(text.replace("-", "").replace(":", "").substring(0, 15));
			case "base64":
				return Base64.getMimeDecoder().decode(text);
			case "nil":
				return null;
			case "struct":
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (Node m = typed.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element) {
						map.put(child((Element) m, "name").getTextContent().trim(), readValue(child((Element) m, "value")));
					}
				}
				return map;
			case "array":
				List<Object> list = new ArrayList<Object>();
				Element items = child(typed, "data");
				for (Node v = items == null ? null : items.getFirstChild(); v != null; v = v.getNextSibling()) {
					if (v instanceof Element) {
						list.add(readValue((Element) v));
					}
				}
				return list;
			default:
				throw new IllegalArgumentException("Unknown XML-RPC type " + typed.getNodeName());
		}
	}

	private static void writeValue(StringBuilder sb, Object o) {
		sb.append("<value>");
		if (o == null) {
			sb.append("<nil/>");
		} else if (o instanceof Integer) {
			sb.append("<int>").append(o).append("</int>");
		} else if (o instanceof Long) {
			sb.append("<i8>").append(o).append("</i8>");
		} else if (o instanceof Boolean) {
			sb.append("<boolean>").append((Boolean) o ? "1" : "0").append("</boolean>");
		} else if (o instanceof Number) {
			sb.append("<double>").append(((Number) o).doubleValue()).append("</double>");
		} else if (o instanceof Date) {
			SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			sb.append("<dateTime.iso8601>").append(utc.format((Date) o)).append("</dateTime.iso8601>");
		} else if (o instanceof byte[]) {
			sb.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) o)).append("</base64>");
		} else if (o instanceof Map) {
			sb.append("<struct>");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (e.getValue() != null) {
					sb.append("<member><name>").append(escape(String.valueOf(e.getKey()))).append("</name>");
					writeValue(sb, e.getValue());
					sb.append("</member>");
				}
			}
			sb.append("</struct>");
		} else if (o instanceof List) {
			sb.append("<array><data>");
			for (Object item : (List<?>) o) {
				writeValue(sb, item);
			}
			sb.append("</data></array>");
		} else {
			sb.append("<string>").append(escape(o.toString())).append("</string>");
		}
		sb.append("</value>");
	}

	private static String fault(int code, String message) {
		Map<String, Object> f = new HashMap<String, Object>();
		f.put("faultCode", code);
		f.put("faultString", message);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><fault>");
		writeValue(sb, f);
		return sb.append("</fault></methodResponse>").toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '\r') {
				sb.append("&#13;");
			} else if (c >= 0x20 || c == '\t' || c == '\n') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File dataFile = args.length > 1 ? new File(args[1]) : defaultDataFile();
		MFrameServer server = new MFrameServer(port, dataFile).start();
		System.out.println("mFrame server stand-in (data " + dataFile + ") serving " + server.getUrl());
	}
}
