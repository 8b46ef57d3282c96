/*
 * Part of the stand-in for the mFrame server (its maker's, which cannot be had), written for this
 * project: the data the server holds, as tables of rows keyed by the column names the app reads.
 * Loaded at start from the data file (mframe-data.txt beside this class), whose layout its head
 * describes; what the app sends is added to the same tables. Each row keeps, under "_STAMP", when
 * it was last changed, so that a sync hands back only what changed since the app's lastSyncDate.
 */
package com.jaltalio.mobile.android.stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MFrameData {

	static final String STAMP = "_STAMP";

	/** Column name to type: i int, l long, t long from a date, b boolean, f double, d date, s string. */
	private final Map<String, LinkedHashMap<String, Character>> columns = new HashMap<String, LinkedHashMap<String, Character>>();
	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
	private final Calendar startDay = Calendar.getInstance();
	private long lastStamp;
	final File dir;

	MFrameData(File file) throws IOException {
		dir = file.getAbsoluteFile().getParentFile();
		startDay.set(Calendar.HOUR_OF_DAY, 0);
		startDay.set(Calendar.MINUTE, 0);
		startDay.set(Calendar.SECOND, 0);
		startDay.set(Calendar.MILLISECOND, 0);
		long stamp = newStamp();
		String table = null;
		LinkedHashMap<String, Character> header = null;
		int lineNr = 0;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			lineNr++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				table = line.substring(1, line.length() - 1).trim();
				header = null;
			} else if (table == null) {
				throw new IOException(file + ":" + lineNr + ": a row before any [TABLE]");
			} else if (header == null) {
				header = new LinkedHashMap<String, Character>();
				for (String col : line.split("\\|", -1)) {
					String[] nameType = col.trim().split(":");
					header.put(nameType[0], nameType.length > 1 ? nameType[1].charAt(0) : 's');
				}
				columns.put(table, header);
				rows(table);
			} else {
				String[] fields = line.split("\\|", -1);
				if (fields.length != header.size()) {
					throw new IOException(file + ":" + lineNr + ": " + fields.length + " fields for " + header.size() + " columns");
				}
				Map<String, Object> row = new HashMap<String, Object>();
				int i = 0;
				for (Map.Entry<String, Character> col : header.entrySet()) {
					try {
						row.put(col.getKey(), parse(col.getValue(), fields[i++].trim()));
					} catch (Exception e) {
						throw new IOException(file + ":" + lineNr + ": bad " + col.getKey() + ": " + e.getMessage());
					}
				}
				row.put(STAMP, stamp);
				rows(table).add(row);
			}
		}
	}

	/** A stamp later than any given before. */
	long newStamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Map<String, Object>>();
			tables.put(table, rows);
		}
		return rows;
	}

	List<Map<String, Object>> select(String table, String column, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows(table)) {
			if (value.equals(row.get(column))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The documents of a work order: a form's files (FORM_ID) stay with the form. */
	List<Map<String, Object>> workOrderDocs(Object workOrderId) {
		List<Map<String, Object>> docs = select("ATTACHED_DOC", "WORK_ORDER_ID", workOrderId);
		docs.removeIf(doc -> asInt(doc.get("FORM_ID")) > 0);
		return docs;
	}

	Map<String, Object> find(String table, String column, Object value) {
		List<Map<String, Object>> found = select(table, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Adds a row: the table's columns at their defaults, then the values given, and a new id in idColumn. */
	Map<String, Object> insert(String table, String idColumn, Map<String, ?> values, long stamp) {
		Map<String, Object> row = new HashMap<String, Object>();
		LinkedHashMap<String, Character> cols = columns.get(table);
		if (cols != null) {
			for (Map.Entry<String, Character> col : cols.entrySet()) {
				row.put(col.getKey(), convert(col.getValue(), null));
			}
		}
		int id = 0;
		for (Map<String, Object> other : rows(table)) {
			id = Math.max(id, asInt(other.get(idColumn)));
		}
		update(table, row, values, stamp);
		row.put(idColumn, id + 1);
		rows(table).add(row);
		return row;
	}

	/** Sets the values given on a row of the table, each converted to its column's type. */
	void update(String table, Map<String, Object> row, Map<String, ?> values, long stamp) {
		LinkedHashMap<String, Character> cols = columns.get(table);
		for (Map.Entry<String, ?> v : values.entrySet()) {
			Character type = cols == null ? null : cols.get(v.getKey());
			row.put(v.getKey(), type == null ? v.getValue() : convert(type, v.getValue()));
		}
		row.put(STAMP, stamp);
	}

	/** A value the app sent, as the column's type (missing: 0, "", false, or no date). */
	static Object convert(char type, Object v) {
		String s = v == null ? "" : v.toString().trim();
		switch (type) {
			case 'i':
				try {
					return v instanceof Number ? ((Number) v).intValue() : s.isEmpty() ? 0 : (int) Double.parseDouble(s);
				} catch (NumberFormatException e) {
					return 0;
				}
			case 'l':
			case 't':
				return v instanceof Date ? ((Date) v).getTime() : v instanceof Number ? ((Number) v).longValue() : s.isEmpty() ? 0L : Long.parseLong(s);
			case 'b':
				return v instanceof Boolean ? v : s.equals("1") || s.equalsIgnoreCase("true") || s.equalsIgnoreCase("Y");
			case 'f':
				return v instanceof Number ? ((Number) v).doubleValue() : s.isEmpty() ? 0.0 : Double.parseDouble(s);
			case 'd':
				return v instanceof Date ? v : v instanceof Number ? new Date(((Number) v).longValue()) : s.isEmpty() || s.equals("0") ? null : new Date(Long.parseLong(s));
			default:
				return v == null ? "" : v.toString();
		}
	}

	/** A field of the data file, as the column's type. */
	Object parse(char type, String text) throws ParseException {
		if (type == 'd' || type == 't') {
			Date date = parseDate(text);
			return type == 'd' ? date : Long.valueOf(date == null ? 0L : date.getTime());
		}
		return convert(type, text);
	}

	/** "yyyy-MM-dd HH:mm", or "D+n HH:mm" / "D-n HH:mm": n days from the day the server started; empty: none. */
	private Date parseDate(String text) throws ParseException {
		if (text.isEmpty()) {
			return null;
		}
		if (!text.startsWith("D")) {
			return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
		}
		String[] parts = text.substring(1).split(" ");
		Calendar cal = (Calendar) startDay.clone();
		if (!parts[0].isEmpty()) {
			cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].replace("+", "")));
		}
		if (parts.length > 1) {
			String[] hm = parts[1].split(":");
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		}
		return cal.getTime();
	}

	/** A row as sent: its values without the stamp and without those it lacks. */
	static HashMap<String, Object> out(Map<String, Object> row) {
		HashMap<String, Object> copy = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (!e.getKey().startsWith("_") && e.getValue() != null) {
				copy.put(e.getKey(), e.getValue());
			}
		}
		return copy;
	}

	static int asInt(Object v) {
		return (Integer) convert('i', v);
	}
}
