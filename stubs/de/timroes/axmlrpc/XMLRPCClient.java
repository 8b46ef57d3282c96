/*
 * Stand-in for aXMLRPC's XMLRPCClient in the variant the app was built on (its maker's own, whose
 * constructor also takes the device's imei, the user name and the app version), written for this
 * project: the served aXMLRPC has no such constructor.
 * A small XML-RPC client over HttpURLConnection. Values: int/i4 (Integer), i8 (Long), boolean,
 * string, double (Float and Double sent as double), dateTime.iso8601 (Date, in the device's time
 * zone as aXMLRPC does), base64 (byte[]), struct (decoded to HashMap), array (decoded to Object[],
 * sent from a List or an array) and nil (null). A fault raises an XMLRPCException carrying its
 * faultCode. The imei, user name and app version go in the X-Imei, X-Username and X-App-Version
 * headers of each request.
 */
package de.timroes.axmlrpc;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class XMLRPCClient {

	private static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

	private final URL url;
	private final String imei;
	private final String username;
	private final String appVersion;
	private int timeout = 0;

	public XMLRPCClient(URL url, String imei, String username, String appVersion) {
		this.url = url;
		this.imei = imei;
		this.username = username;
		this.appVersion = appVersion;
	}

	/** Connect and read timeout in seconds, as aXMLRPC's; 0 waits for ever. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public Object call(String method, Object... params) throws XMLRPCException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodCall><methodName>");
		sb.append(escape(method)).append("</methodName><params>");
		for (Object param : params) {
			sb.append("<param>");
			writeValue(sb, param);
			sb.append("</param>");
		}
		sb.append("</params></methodCall>");
		byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("User-Agent", "aXMLRPC");
			conn.setRequestProperty("X-Imei", imei == null ? "" : imei);
			conn.setRequestProperty("X-Username", username == null ? "" : username);
			conn.setRequestProperty("X-App-Version", appVersion == null ? "" : appVersion);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new XMLRPCException("The server responded with HTTP status " + code + " for " + method);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) != -1;) {
				buf.write(chunk, 0, n);
			}
			in.close();
			return readResponse(buf.toByteArray());
		} catch (XMLRPCException e) {
			throw e;
		} catch (Exception e) {
			throw new XMLRPCException("Calling " + method + " failed: " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Object readResponse(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
		if (!"methodResponse".equals(root.getNodeName())) {
			throw new XMLRPCException("Not a methodResponse: " + root.getNodeName());
		}
		Element fault = child(root, "fault");
		if (fault != null) {
			Object f = readValue(child(fault, "value"));
			Map faultMap = f instanceof Map ? (Map) f : new HashMap();
			Object code = faultMap.get("faultCode");
			throw new XMLRPCException(String.valueOf(faultMap.get("faultString")),
					code instanceof Integer ? (Integer) code : 0, null);
		}
		Element params = child(root, "params");
		Element param = params == null ? null : child(params, "param");
		if (param == null) {
			return null;
		}
		return readValue(child(param, "value"));
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Object readValue(Element value) throws XMLRPCException, ParseException {
		Element typed = child(value, null);
		if (typed == null) {
			return value.getTextContent();
		}
		String type = typed.getNodeName();
		String text = typed.getTextContent().trim();
		switch (type) {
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
				return parseDate(text);
			case "base64":
				return Base64.getMimeDecoder().decode(text);
			case "nil":
				return null;
			case "struct":
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (Node m = typed.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element && "member".equals(m.getNodeName())) {
						map.put(child((Element) m, "name").getTextContent().trim(), readValue(child((Element) m, "value")));
					}
				}
				return map;
			case "array":
				ArrayList<Object> list = new ArrayList<Object>();
				Element data = child(typed, "data");
				for (Node v = data == null ? null : data.getFirstChild(); v != null; v = v.getNextSibling()) {
					if (v instanceof Element && "value".equals(v.getNodeName())) {
						list.add(readValue((Element) v));
					}
				}
				return list.toArray();
			default:
				throw new XMLRPCException("Unknown XML-RPC type " + type);
		}
	}

	private static Date parseDate(String text) throws ParseException {
		// 19980717T14:08:55, 1998-07-17T14:08:55 and the like; a zone or fraction after the seconds is left out
		String s = text.replace("-", "").replace(":", "");
		if (s.length() > 15) {
			s = s.substring(0, 15);
		}
		return new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(s);
	}

	private static void writeValue(StringBuilder sb, Object o) throws XMLRPCException {
		sb.append("<value>");
		if (o == null) {
			sb.append("<nil/>");
		} else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
			sb.append("<int>").append(o).append("</int>");
		} else if (o instanceof Long) {
			sb.append("<i8>").append(o).append("</i8>");
		} else if (o instanceof Boolean) {
			sb.append("<boolean>").append((Boolean) o ? "1" : "0").append("</boolean>");
		} else if (o instanceof Float || o instanceof Double) {
			sb.append("<double>").append(((Number) o).doubleValue()).append("</double>");
		} else if (o instanceof String || o instanceof Character) {
			sb.append("<string>").append(escape(o.toString())).append("</string>");
		} else if (o instanceof Date) {
			sb.append("<dateTime.iso8601>").append(new SimpleDateFormat(DATE_FORMAT).format((Date) o)).append("</dateTime.iso8601>");
		} else if (o instanceof byte[]) {
			sb.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) o)).append("</base64>");
		} else if (o instanceof Map) {
			sb.append("<struct>");
			for (Object e : ((Map) o).entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				sb.append("<member><name>").append(escape(String.valueOf(entry.getKey()))).append("</name>");
				writeValue(sb, entry.getValue());
				sb.append("</member>");
			}
			sb.append("</struct>");
		} else if (o instanceof List || o instanceof Object[]) {
			sb.append("<array><data>");
			for (Object item : o instanceof List ? ((List) o).toArray() : (Object[]) o) {
				writeValue(sb, item);
			}
			sb.append("</data></array>");
		} else {
			throw new XMLRPCException("No XML-RPC type for " + o.getClass().getName());
		}
		sb.append("</value>");
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '\r': sb.append("&#13;"); break;
				default:
					// characters XML 1.0 cannot carry are dropped
					if (c >= 0x20 || c == '\t' || c == '\n') {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}
}
