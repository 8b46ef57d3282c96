/*
 * Part of the stand-in for the mFrame server (its maker's, which cannot be had), written for this
 * project: the XML-RPC methods the app calls, RPCFunctions.<name>, each with one struct parameter,
 * answered from the data held (MFrameData). Each checks the username, password and customer_ref
 * against the users it holds and refuses a wrong one with a fault (code 401), which the app's
 * callers see as a failed call, so nothing is imported. A sync keeps what the app sends (locations,
 * financial codes and their assignments, tags, work orders, events with their forms and form data,
 * timesheets with their lines), acknowledges each with an id of its own, and sends back what
 * changed since the app's lastSyncDate, with a support request waiting for the user if there is one.
 * The forms' files come one per call (uploadDocument) and are kept with an id of their own.
 */
package com.jaltalio.mobile.android.stubs.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RPCFunctions {

	static class Fault extends Exception {
		final int code;

		Fault(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final MFrameData data;

	RPCFunctions(MFrameData data) {
		this.data = data;
	}

	Object call(String method, List<Object> params) throws Fault {
		Map<String, Object> req = params.size() > 0 && params.get(0) instanceof Map ? map(params.get(0)) : new HashMap<String, Object>();
		switch (method) {
			case "RPCFunctions.sync":
				return sync(req);
			case "RPCFunctions.sendFormsAck":
				return sendFormsAck(req);
			case "RPCFunctions.syncReferenceData":
				return syncReferenceData(req);
			case "RPCFunctions.identification":
				return identification(req);
			case "RPCFunctions.downloadDocument":
				return downloadDocument(req);
			case "RPCFunctions.uploadDocument":
				return uploadDocument(req);
			case "RPCFunctions.sendSupportData":
				return sendSupportData(req);
			default:
				throw new Fault(404, "Unknown method " + method);
		}
	}

	private HashMap<String, Object> sync(Map<String, Object> req) throws Fault {
		Map<String, Object> user = auth(req);
		Map<String, Object> worker = worker(user);
		String lastSync = String.valueOf(req.get("lastSyncDate"));
		long since = lastSync.matches("\\d+") ? Long.parseLong(lastSync) : 0L;
		long stamp = data.newStamp();
		List<Object> acks = new ArrayList<Object>();

		for (Map<String, Object> loc : list(req.get("locations"))) {
			acks.add(ack("LOCATION", loc.get("ID"), "LOCATION_ID", keep("LOCATION", "LOCATION_ID", loc, stamp)));
		}
		for (Map<String, Object> code : list(req.get("mfcFinancialCodes"))) {
			acks.add(ack("MFC_FINANCIAL_CODE", code.get("ID"), "MFC_FINANCIAL_CODE_ID", keep("MFC_FINANCIAL_CODE", "MFC_FINANCIAL_CODE_ID", code, stamp)));
		}
		for (Map<String, Object> fca : list(req.get("fcAssignments"))) {
			acks.add(ack("FC_ASSIGNMENT", fca.get("ID"), "FC_ASSIGNMENT_ID", keep("FC_ASSIGNMENT", "FC_ASSIGNMENT_ID", fca, stamp)));
		}
		for (Map<String, Object> tag : list(req.get("tags"))) {
			// a tag given again is the one already known by its string
			for (Map<String, Object> known : data.rows("TAG")) {
				if (String.valueOf(known.get("STR")).equalsIgnoreCase(String.valueOf(tag.get("STR")))) {
					tag.put("TAG_ID", known.get("TAG_ID"));
				}
			}
			acks.add(ack("TAG", tag.get("ID"), "TAG_ID", keep("TAG", "TAG_ID", tag, stamp)));
		}
		for (Map<String, Object> wo : list(req.get("workOrders"))) {
			for (String time : new String[] {"PLAN_START_TIME", "PLAN_END_TIME", "REP_START_TIME"}) {
				if (wo.containsKey(time + "_LONG")) {
					wo.put(time, new Date(Long.parseLong(String.valueOf(wo.remove(time + "_LONG")))));
				}
			}
			boolean isNew = MFrameData.asInt(wo.get("WORK_ORDER_ID")) == 0;
			List<Map<String, Object>> activities = list(wo.remove("ACTIVITIES"));
			Map<String, Object> row = keep("WORK_ORDER", "WORK_ORDER_ID", wo, stamp);
			Integer woId = (Integer) row.get("WORK_ORDER_ID");
			data.rows("WO_SERVICE").removeIf(r -> woId.equals(r.get("WORK_ORDER_ID")));
			for (Map<String, Object> act : activities) {
				Map<String, Object> wos = new HashMap<String, Object>();
				wos.put("WORK_ORDER_ID", woId);
				wos.put("MFC_SERVICE_ID", act.get("MFC_SERVICE_ID"));
				data.insert("WO_SERVICE", "WO_SERVICE_ID", wos, stamp);
			}
			HashMap<String, Object> ack = ack("WORK_ORDER", wo.get("ID"), "WORK_ORDER_ID", row);
			if (isNew && worker != null) {
				// a work order made on the device is the user's own
				Map<String, Object> wom = new HashMap<String, Object>();
				wom.put("WORK_ORDER_ID", woId);
				wom.put("MFC_MOBILE_WORKER_ID", worker.get("MFC_MOBILE_WORKER_ID"));
				wom.put("ORDER_NUM", "1");
				wom.put("STATUS_ID", 23);
				wom.put("DESCRIPTION", row.get("SHORT_DESC"));
				wom.put("PLAN_START_TIME", row.get("PLAN_START_TIME"));
				wom.put("PLAN_END_TIME", row.get("PLAN_END_TIME"));
				ack.put("mf_wom_id", data.insert("WO_MOBILE_WORKER", "WO_MOBILE_WORKER_ID", wom, stamp).get("WO_MOBILE_WORKER_ID"));
			}
			acks.add(ack);
		}
		for (Map<String, Object> event : list(req.get("mwEvents"))) {
			Map<String, Object> form = event.get("form") instanceof Map ? map(event.remove("form")) : null;
			Object localId = event.remove("MW_EVENT_ID");
			event.put("IMEI", req.get("imei"));
			event.put("USERNAME", user.get("USERNAME"));
			Map<String, Object> row = data.insert("MW_EVENT", "MW_EVENT_ID", event, stamp);
			if (form != null) {
				List<Map<String, Object>> formDatas = list(form.remove("formDatas"));
				Object localFormId = form.remove("FORM_ID");
				form.put("MW_EVENT_ID", row.get("MW_EVENT_ID"));
				form.put("MFC_MOBILE_WORKER_ID", event.get("MFC_MOBILE_WORKER_ID"));
				form.put("DATE_ACKNOWLEDGED", null);
				Map<String, Object> formRow = data.insert("FORM", "FORM_ID", form, stamp);
				acks.add(ack("FORM", localFormId, "FORM_ID", formRow));
				for (Map<String, Object> fd : formDatas) {
					Object localDataId = fd.remove("FORM_DATA_ID");
					fd.put("FORM_ID", formRow.get("FORM_ID"));
					acks.add(ack("FORM_DATA", localDataId, "FORM_DATA_ID", data.insert("FORM_DATA", "FORM_DATA_ID", fd, stamp)));
				}
			}
			acks.add(ack("MW_EVENT", localId, "MW_EVENT_ID", row));
		}
		for (Map<String, Object> ts : list(req.get("mwTimeSheets"))) {
			List<Map<String, Object>> lines = list(ts.remove("mwTimeSheetLines"));
			Object localId = ts.remove("MW_TIME_SHEET_ID");
			Object submitter = lines.isEmpty() ? (worker == null ? 0 : worker.get("MFC_MOBILE_WORKER_ID")) : lines.get(0).get("MFC_MOBILE_WORKER_ID");
			ts.put("SUBMITTED_BY_MW_ID", submitter);
			Map<String, Object> tsRow = data.insert("MW_TIME_SHEET", "MW_TIME_SHEET_ID", ts, stamp);
			acks.add(ack("MW_TIME_SHEET", localId, "MW_TIME_SHEET_ID", tsRow));
			for (Map<String, Object> line : lines) {
				Object localLineId = line.remove("MW_TIME_SHEET_LINE_ID");
				line.put("MW_TIME_SHEET_ID", tsRow.get("MW_TIME_SHEET_ID"));
				acks.add(ack("MW_TIME_SHEET_LINE", localLineId, "MW_TIME_SHEET_LINE_ID", data.insert("MW_TIME_SHEET_LINE", "MW_TIME_SHEET_LINE_ID", line, stamp)));
			}
		}

		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("acknowledges", acks);
		res.put("mwServices", mwServices(user, since));
		res.put("businessTiers", rows("BUSINESS_TIER", user, since));
		res.put("locations", rows("LOCATION", user, since));
		res.put("mfcMobileWorkers", rows("MFC_MOBILE_WORKER", user, since));
		res.put("finCodes", rows("MFC_FINANCIAL_CODE", user, since));
		res.put("finCodesAssign", rows("FC_ASSIGNMENT", user, since));
		res.put("tags", rows("TAG", user, since));
		res.put("mfcVehicles", rows("MFC_VEHICLE", user, since));
		res.put("customers", rows("MFC_CUSTOMER", user, since));
		List<Object> workOrders = rows("WORK_ORDER", user, since);
		for (Object o : workOrders) {
			Map<String, Object> wo = map(o);
			List<Object> acts = new ArrayList<Object>();
			for (Map<String, Object> act : data.select("WO_SERVICE", "WORK_ORDER_ID", wo.get("WORK_ORDER_ID"))) {
				acts.add(MFrameData.out(act));
			}
			wo.put("ACTIVITIES", acts);
			List<Object> docs = new ArrayList<Object>();
			for (Map<String, Object> doc : data.workOrderDocs(wo.get("WORK_ORDER_ID"))) {
				docs.add(MFrameData.out(doc));
			}
			wo.put("attachedDocs", docs);
		}
		res.put("workOrders", workOrders);
		List<Object> lines = rows("WO_MOBILE_WORKER", user, since);
		// the user's own lines only
		lines.removeIf(line -> worker == null || !worker.get("MFC_MOBILE_WORKER_ID").equals(map(line).get("MFC_MOBILE_WORKER_ID")));
		res.put("woMobileWorkers", lines);
		res.put("timeSheets", rows("MW_TIME_SHEET", user, since));
		res.put("timeSheetLines", rows("MW_TIME_SHEET_LINE", user, since));
		res.put("strs", rows("STR", user, since));
		for (Map<String, Object> request : data.select("SUPPORT_REQUEST", "USERNAME", user.get("USERNAME"))) {
			if ("pending".equals(request.get("STATE"))) {
				HashMap<String, Object> supportRequest = new HashMap<String, Object>();
				supportRequest.put("support_type", request.get("SUPPORT_TYPE"));
				supportRequest.put("support_request_id", request.get("SUPPORT_REQUEST_ID"));
				res.put("supportRequest", supportRequest);
				request.put("STATE", "sent");
				break;
			}
		}
		res.put("lastSyncDate", String.valueOf(stamp));
		return res;
	}

	private HashMap<String, Object> sendFormsAck(Map<String, Object> req) throws Fault {
		auth(req);
		List<Object> acks = new ArrayList<Object>();
		for (Map<String, Object> toAck : list(req.get("formsToAck"))) {
			Map<String, Object> form = data.find("FORM", "FORM_ID", MFrameData.asInt(toAck.get("FORM_ID")));
			if (form != null) {
				form.put("DATE_ACKNOWLEDGED", new Date());
				acks.add(ack("FORM", form.get("FORM_ID"), "FORM_ID", form));
			}
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("acknowledges", acks);
		return res;
	}

	private HashMap<String, Object> syncReferenceData(Map<String, Object> req) throws Fault {
		Map<String, Object> user = auth(req);
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("mwStatuses", rows("MW_STATUS", user, -1));
		res.put("statuses", rows("STATUS", user, -1));
		res.put("mfcServices", rows("MFC_SERVICE", user, -1));
		res.put("mwServices", mwServices(user, -1));
		res.put("formTypes", rows("FORM_TYPE", user, -1));
		res.put("formTypeFields", rows("FORM_TYPE_FIELD", user, -1));
		res.put("formTypeFieldValues", rows("FORM_TYPE_FIELD_VALUE", user, -1));
		res.put("fieldTypes", rows("FIELD_TYPE", user, -1));
		res.put("locationCategories", rows("LOCATION_CATEGORY", user, -1));
		res.put("strs", rows("STR", user, -1));
		List<Object> mfMobileApps = rows("MF_MOBILE_APP", user, -1);
		List<Object> appFeatures = new ArrayList<Object>();
		for (Object mfMobileApp : mfMobileApps) {
			for (Map<String, Object> feature : data.select("APP_FEATURES", "MF_MOBILE_APP_ID", map(mfMobileApp).get("MF_MOBILE_APP_ID"))) {
				appFeatures.add(MFrameData.out(feature));
			}
		}
		res.put("mfMobileApps", mfMobileApps);
		res.put("appFeatures", appFeatures);
		return res;
	}

	private HashMap<String, Object> identification(Map<String, Object> req) throws Fault {
		Map<String, Object> user = auth(req);
		Object tagStr = req.get("identificationData") instanceof Map ? map(req.get("identificationData")).get("tagStr") : null;
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("IDENTIFICATION_RESULT", "not_found");
		res.put("TAG_STR", String.valueOf(tagStr));
		for (Map<String, Object> tag : data.rows("TAG")) {
			if (!visible(tag, user) || !String.valueOf(tag.get("STR")).equalsIgnoreCase(String.valueOf(tagStr))) {
				continue;
			}
			Map<String, Object> worker = data.find("MFC_MOBILE_WORKER", "MFC_MOBILE_WORKER_ID", tag.get("MFC_MOBILE_WORKER_ID"));
			Map<String, Object> location = data.find("LOCATION", "LOCATION_ID", tag.get("LOCATION_ID"));
			Map<String, Object> vehicle = data.find("MFC_VEHICLE", "MFC_VEHICLE_ID", tag.get("MFC_VEHICLE_ID"));
			if (worker != null) {
				res.put("RESOURCE_TYPE", "MFC_MOBILE_WORKER");
				res.put("MFC_MOBILE_WORKER_ID", worker.get("MFC_MOBILE_WORKER_ID"));
				Map<String, Object> tier = data.find("BUSINESS_TIER", "BUSINESS_TIER_ID", worker.get("BUSINESS_TIER_ID"));
				for (String key : new String[] {"FIRST_NAME", "LAST_NAME", "COMPANY_NR"}) {
					res.put(key, tier == null ? "" : tier.get(key));
				}
			} else if (location != null) {
				res.put("RESOURCE_TYPE", "LOCATION");
				res.put("LOCATION_ID", location.get("LOCATION_ID"));
				res.put("NAME", location.get("NAME"));
			} else if (vehicle != null) {
				res.put("RESOURCE_TYPE", "MFC_VEHICLE");
				res.put("MFC_VEHICLE_ID", vehicle.get("MFC_VEHICLE_ID"));
				res.put("NUMBERPLATE", vehicle.get("NUMBERPLATE"));
			} else {
				continue;
			}
			res.put("IDENTIFICATION_RESULT", "found");
			res.put("TAG_ID", tag.get("TAG_ID"));
			break;
		}
		return res;
	}

	private HashMap<String, Object> downloadDocument(Map<String, Object> req) throws Fault {
		auth(req.get("clientInfo") instanceof Map ? map(req.get("clientInfo")) : req);
		Map<String, Object> doc = data.find("ATTACHED_DOC", "ATTACH_DOC_ID", MFrameData.asInt(req.get("attachedDocId")));
		if (doc == null) {
			throw new Fault(404, "No attached document " + req.get("attachedDocId"));
		}
		File file = new File(data.dir, String.valueOf(doc.get("FILE_PATH")));
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new Fault(404, "Document file missing: " + doc.get("FILE_PATH"));
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("ATTACH_DOC_ID", doc.get("ATTACH_DOC_ID"));
		res.put("NAME", doc.get("NAME"));
		res.put("CONTENT_TYPE", doc.get("CONTENT_TYPE"));
		res.put("data", Base64.getEncoder().encodeToString(bytes));
		return res;
	}

	/** A file of a form (picture, signature) the app sends: kept with its fields and content (DATA), given an id. */
	private HashMap<String, Object> uploadDocument(Map<String, Object> req) throws Fault {
		auth(map(req.get("clientInfo")));
		Map<String, Object> doc = new HashMap<String, Object>(req);
		doc.remove("clientInfo");
		doc.put("DATA", doc.remove("data"));
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("ATTACH_DOC_ID", data.insert("ATTACHED_DOC", "ATTACH_DOC_ID", doc, data.newStamp()).get("ATTACH_DOC_ID"));
		return res;
	}

	/** A support report: the logs or CustomCode's output, answering a support request or sent by the app itself. */
	private HashMap<String, Object> sendSupportData(Map<String, Object> req) throws Fault {
		Map<String, Object> user = auth(req);
		Map<String, Object> report = new HashMap<String, Object>();
		Object text = req.get("data");
		report.put("USERNAME", user.get("USERNAME"));
		report.put("IMEI", req.get("imei"));
		report.put("SUPPORT_TYPE", req.get("support_type"));
		report.put("SUPPORT_REQUEST_ID", MFrameData.asInt(req.get("support_request_id")));
		report.put("FILE_NAME", req.get("file_name"));
		report.put("DATA", text instanceof byte[] ? new String((byte[]) text, StandardCharsets.UTF_8) : String.valueOf(text));
		report.put("RECEIVED", new Date());
		Map<String, Object> row = data.insert("SUPPORT_REPORT", "SUPPORT_ID", report, data.newStamp());
		Map<String, Object> request = data.find("SUPPORT_REQUEST", "SUPPORT_REQUEST_ID", row.get("SUPPORT_REQUEST_ID"));
		if (request != null) {
			request.put("STATE", "done");
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("result", "OK");
		res.put("SUPPORT_ID", row.get("SUPPORT_ID"));
		res.put("length", ((String) row.get("DATA")).length());
		return res;
	}

	/** The user whose username, password and customer_ref the request carries, or a fault. */
	private Map<String, Object> auth(Map<String, Object> req) throws Fault {
		for (Map<String, Object> user : data.rows("USER")) {
			if (user.get("USERNAME").equals(req.get("username")) && user.get("PASSWORD").equals(req.get("password"))
					&& String.valueOf(user.get("CUSTOMER_REF")).equalsIgnoreCase(String.valueOf(req.get("customer_ref")).trim())) {
				return user;
			}
		}
		throw new Fault(401, "Wrong username or password");
	}

	/** The mobile worker the user logs in as, if any. */
	private Map<String, Object> worker(Map<String, Object> user) {
		return data.find("MFC_MOBILE_WORKER", "LOGIN_NAME", user.get("USERNAME"));
	}

	/** A row with an MF_CUSTOMER_ID belongs to that customer's users only. */
	private static boolean visible(Map<String, Object> row, Map<String, Object> user) {
		int customer = MFrameData.asInt(row.get("MF_CUSTOMER_ID"));
		return customer == 0 || customer == MFrameData.asInt(user.get("MF_CUSTOMER_ID"));
	}

	/** The user's rows of a table changed after since, as sent. */
	private List<Object> rows(String table, Map<String, Object> user, long since) {
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> row : data.rows(table)) {
			if ((Long) row.get(MFrameData.STAMP) > since && visible(row, user)) {
				found.add(MFrameData.out(row));
			}
		}
		return found;
	}

	private List<Object> mwServices(Map<String, Object> user, long since) {
		List<Object> found = rows("MOBILE_WORKER_SERVICE", user, since);
		for (Object o : found) {
			Map<String, Object> service = data.find("MFC_SERVICE", "MFC_SERVICE_ID", map(o).get("MFC_SERVICE_ID"));
			if (service != null) {
				map(o).put("MFC_SERVICE", MFrameData.out(service));
			}
		}
		return found;
	}

	/** Keeps a record the app sent: a new row when the id it gives is 0 or unknown, else the row it names is updated. */
	private Map<String, Object> keep(String table, String idColumn, Map<String, Object> sent, long stamp) {
		Map<String, Object> values = new HashMap<String, Object>(sent);
		values.remove("ID");
		Map<String, Object> row = data.find(table, idColumn, MFrameData.asInt(values.remove(idColumn)));
		if (row == null) {
			return data.insert(table, idColumn, values, stamp);
		}
		data.update(table, row, values, stamp);
		return row;
	}

	private static HashMap<String, Object> ack(String type, Object localId, String idColumn, Map<String, Object> row) {
		HashMap<String, Object> ack = new HashMap<String, Object>();
		ack.put("type", type);
		ack.put("id", MFrameData.asInt(localId));
		ack.put("mf_id", row.get(idColumn));
		return ack;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		return (Map<String, Object>) o;
	}

	/** The structs of an array the app sent (none when it sent none). */
	private static List<Map<String, Object>> list(Object o) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (o instanceof List) {
			for (Object item : (List<?>) o) {
				if (item instanceof Map) {
					list.add(map(item));
				}
			}
		}
		return list;
	}
}
