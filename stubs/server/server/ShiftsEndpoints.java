/*
 * Shifts, QR scans, custom and logistic missions, remote gate dials and the phone book.
 *
 * Data (org-data.json): "sites", "missions" and "groups" (shared), "qrCodes" {code: {type, ...}}
 * with the details of each scanned code (2 checkpoint, 3 equipment, 4 logistic facility, other
 * types as they are), "scanRoutes", "logistic" (logistic missions), "remoteDials" and "contacts".
 * What the app reports is kept under "shifts", "scanReports" and "remoteDialLog".
 */
package server;

import static server.OrgServer.fail;
import static server.OrgServer.ok;
import static server.OrgServer.unknownUser;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShiftsEndpoints {

	private static final String SVC = "MobileGuard.svc";
	/** The fields of a visitor record that may hold its scan token. */
	private static final String[] VISITOR_TOKENS = { "VisitorScanToken", "ScanToken", "QrCode", "qrCode", "Token" };

	private ShiftsEndpoints() {
	}

	static void register(final OrgServer s) {
		// ---- shifts ----

		/* UserId, SiteId, IsStart, latitude, longitude: starts (at a known site) or ends a shift. */
		s.on(SVC, "SetShift", (req, a, b) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return unknownUser();
			boolean start = req.optBoolean("IsStart");
			if (start == u.optBoolean("InShift"))
				return fail(409, start ? "Already in a shift" : "Not in a shift");
			if (start && find(list(s, "sites"), "EdificationId", req.optString("SiteId")) == null)
				return fail(404, "Unknown site");
			u.put("InShift", start);
			if (start)
				u.put("LastSiteId", req.optString("SiteId"));
			log(s, "shifts", req, "UserId", "SiteId", "IsStart", "latitude", "longitude");
			return ok().put("Res", true);
		});
		/* UserId (another guard's), IsEntrance: that guard's entry or exit, reported by a scan. */
		s.on(SVC, "SetShift2", (req, a, b) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return unknownUser();
			boolean entrance = req.optBoolean("IsEntrance");
			if (entrance == u.optBoolean("InShift"))
				return fail(409, entrance ? "Already entered" : "Not entered");
			u.put("InShift", entrance);
			log(s, "shifts", req, "UserId", "IsEntrance");
			return ok().put("Res", true);
		});
		/* The fixed address (…/mobileguard.svc): Username, OrganizationLink of a guard's card. */
		s.on(SVC, "GetTypeUserScan", (req, a, b) -> {
			JSONObject u = s.isOrg(req.optString("OrganizationLink")) ? userNamed(s, req.optString("Username")) : null;
			if (u == null)
				return fail(404, "Unknown user");
			return ok().put("UserId", u.get("UserId")).put("FullName", u.optString("holderName"));
		});

		// ---- QR codes ----

		/* Token, UserId → Res = the code's type. */
		s.on(SVC, "GetTypeScan", (req, a, b) -> ok().put("Res", scanType(s, req.optString("Token"))));
		/* QrCodeToken → ScanPointName, ScanMessage (present on failure as well). */
		s.on(SVC, "GetScanPoint", (req, a, b) -> {
			JSONObject q = code(s, req.optString("QrCodeToken"), 2);
			JSONObject r = q == null ? fail(404, "Not a checkpoint") : ok();
			return r.put("ScanPointName", q == null ? "" : q.optString("ScanPointName"))
					.put("ScanMessage", q == null ? "" : q.optString("ScanMessage"));
		});
		/* UserId, QrCodeToken, Remark, latitude, longitude. */
		s.on(SVC, "ReportScanPoint", (req, a, b) -> {
			if (s.user(req) == null)
				return unknownUser();
			if (code(s, req.optString("QrCodeToken"), 2) == null)
				return fail(404, "Not a checkpoint");
			log(s, "scanReports", req, "UserId", "QrCodeToken", "Remark", "latitude", "longitude");
			return ok().put("Res", true);
		});
		s.on(SVC, "GetScanPointRoutes", (req, a, b) -> s.isOrg(req.optString("OrganizationLink"))
				? ok().put("arr", list(s, "scanRoutes")) : fail(404, "Unknown organisation"));
		/* Token, ScanPointRouetId, ScanPointName, latitude, longitude, ScanMessage: a new checkpoint. */
		s.on(SVC, "CreateScanTokenFromBarCode", (req, a, b) -> {
			String token = req.optString("Token");
			if (token.isEmpty() || codes(s).has(token))
				return fail(409, "The code is already registered");
			if (find(list(s, "scanRoutes"), "ScanPointRouteId", req.optString("ScanPointRouetId")) == null)
				return fail(404, "Unknown route");
			codes(s).put(token, new JSONObject().put("type", 2).put("ScanPointRouteId", req.optInt("ScanPointRouetId"))
					.put("ScanPointName", req.optString("ScanPointName")).put("ScanMessage", req.optString("ScanMessage"))
					.put("latitude", req.opt("latitude")).put("longitude", req.opt("longitude")));
			return ok().put("Res", true);
		});
		/* EquipmentScanToken → the item's details; HaveValidTest from its ValidUntil date. */
		s.on(SVC, "GetManagedEquipmnetDetails", (req, a, b) -> {
			JSONObject q = code(s, req.optString("EquipmentScanToken"), 3);
			if (q == null)
				return fail(404, "Unknown equipment");
			JSONObject r = ok();
			for (String k : new String[] { "EquipmentName", "Serial", "EquipmentLocation", "SupplierName", "LastTest" })
				r.put(k, q.get(k));
			return r.put("HaveValidTest", String.valueOf(!LocalDate.now().isAfter(LocalDate.parse(q.getString("ValidUntil")))));
		});

		// ---- logistic missions ----

		/* QrCodeToken of a facility → OpenMissions [{LogisticMissionId, IntervationDescription}]. */
		s.on(SVC, "ScanLogisticFacility", (req, a, b) -> {
			String token = req.optString("QrCodeToken");
			JSONObject q = code(s, token, 4);
			if (q == null)
				return fail(404, "Unknown facility");
			JSONArray open = new JSONArray(), all = list(s, "logistic");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				if (token.equals(m.optString("LogisticFacilityScanToken")) && !m.optBoolean("IsResolved"))
					open.put(new JSONObject().put("LogisticMissionId", m.get("LogisticMissionId"))
							.put("IntervationDescription", m.get("IntervationDescription")));
			}
			return ok().put("LogisticFacilityId", q.opt("LogisticFacilityId")).put("FacilityName", q.opt("FacilityName"))
					.put("OpenMissions", open);
		});
		/* UserId, GroupId, IntervationDescription, LogisticFacilityScanToken (or FacilityId) → Res = new id. */
		s.on(SVC, "CreateLogisticMission", (req, a, b) -> {
			if (s.user(req) == null)
				return unknownUser();
			if (find(list(s, "groups"), "GroupId", req.optString("GroupId")) == null)
				return fail(404, "Unknown group");
			if (req.optString("IntervationDescription").trim().isEmpty())
				return fail(400, "A description is needed");
			String token = req.optString("LogisticFacilityScanToken");
			if (req.has("LogisticFacilityScanToken") && code(s, token, 4) == null)
				return fail(404, "Unknown facility");
			JSONArray all = list(s, "logistic");
			int id = 700;
			for (int i = 0; i < all.length(); i++)
				id = Math.max(id, all.getJSONObject(i).optInt("LogisticMissionId"));
			id++;
			JSONObject m = new JSONObject().put("LogisticMissionId", id).put("IsResolved", false);
			for (String k : new String[] { "UserId", "GroupId", "IntervationDescription", "FacilityId", "IntervationLocation" })
				m.putOpt(k, req.opt(k));
			m.putOpt("LogisticFacilityScanToken", req.has("LogisticFacilityScanToken") ? token : null);
			all.put(m);
			return ok().put("Res", id);
		});
		/* LogisticMissionId → the mission. */
		s.on(SVC, "GetLogisticMission", (req, a, b) -> {
			JSONObject m = find(list(s, "logistic"), "LogisticMissionId", req.optString("LogisticMissionId"));
			return m == null ? fail(404, "Unknown mission") : new JSONObject(m.toString()).put("resCode", 200);
		});
		/* LogisticMissionId, Remark, UserId: closes an open mission. */
		s.on(SVC, "ResolveLogisticMission", (req, a, b) -> {
			JSONObject m = find(list(s, "logistic"), "LogisticMissionId", req.optString("LogisticMissionId"));
			if (m == null)
				return fail(404, "Unknown mission");
			if (m.optBoolean("IsResolved"))
				return fail(409, "The mission is closed already");
			m.put("IsResolved", true).put("Remark", req.optString("Remark")).put("ResolvedBy", req.opt("UserId"));
			return ok();
		});

		// ---- custom missions (GetUsersCustomMission is OrgServer's) ----

		/* UserId, CustomAssignmentId, latitude, longitude: MissionStatus 1 → 2; Res = its name. */
		s.on(SVC, "SetStartCustomMission", (req, a, b) -> {
			JSONObject m = mission(s, req);
			if (m == null)
				return fail(404, "Unknown mission");
			JSONArray all = list(s, "missions");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optInt("MissionStatus") == 2
						&& all.getJSONObject(i).optString("UserId").equals(req.optString("UserId")))
					return fail(409, "Another mission is open");
			if (m.optInt("MissionStatus") != 1)
				return fail(409, "The mission is not waiting to start");
			m.put("MissionStatus", 2).put("StartLatitude", req.opt("latitude")).put("StartLongitude", req.opt("longitude"));
			return ok().put("Res", m.optString("Name"));
		});
		/* UserId, CustomAssignmentId, Remark, latitude, longitude: MissionStatus 2 → 3. */
		s.on(SVC, "SetEndCustomMission", (req, a, b) -> {
			JSONObject m = mission(s, req);
			if (m == null)
				return fail(404, "Unknown mission");
			if (m.optInt("MissionStatus") != 2)
				return fail(409, "The mission is not open");
			m.put("MissionStatus", 3).put("Remark", req.optString("Remark")).put("EndLatitude", req.opt("latitude"))
					.put("EndLongitude", req.opt("longitude"));
			return ok().put("Res", true);
		});

		// ---- gates and phone book ----

		/* OrganizationLink → arr [{RemoteDialId, RemoteDialName}] (the numbers stay here). */
		s.on(SVC, "GetOrganizationRemoteDialNums", (req, a, b) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return fail(404, "Unknown organisation");
			JSONArray all = list(s, "remoteDials"), arr = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				arr.put(new JSONObject().put("RemoteDialId", all.getJSONObject(i).get("RemoteDialId"))
						.put("RemoteDialName", all.getJSONObject(i).get("RemoteDialName")));
			return ok().put("arr", arr);
		});
		/* RemoteDialId, UserId: the server dials the gate's number. */
		s.on(SVC, "DialOrganizationRemoteDial", (req, a, b) -> {
			if (s.user(req) == null)
				return unknownUser();
			JSONObject d = find(list(s, "remoteDials"), "RemoteDialId", req.optString("RemoteDialId"));
			if (d == null)
				return fail(404, "Unknown gate");
			log(s, "remoteDialLog", req, "RemoteDialId", "UserId").put("PhoneNumber", d.opt("PhoneNumber"));
			return ok();
		});
		/* UserId, OrganizationLink, StartIndex, NoOfRecords → arr [{FirstName, LastName, PhoneNum}]. */
		s.on(SVC, "GetOrganizationContacts", (req, a, b) -> {
			if (s.user(req) == null || !s.isOrg(req.optString("OrganizationLink")))
				return fail(404, "Unknown user or organisation");
			JSONArray all = list(s, "contacts"), arr = new JSONArray();
			int from = Math.max(0, req.optInt("StartIndex")), n = req.optInt("NoOfRecords", all.length());
			for (int i = from; i < all.length() && i < from + n; i++)
				arr.put(all.get(i));
			return ok().put("arr", arr);
		});
	}

	// ---- helpers ----

	/** The array under key, created (empty) when missing. */
	private static JSONArray list(OrgServer s, String key) throws JSONException {
		if (s.data.optJSONArray(key) == null)
			s.data.put(key, new JSONArray());
		return s.data.getJSONArray(key);
	}

	private static JSONObject codes(OrgServer s) throws JSONException {
		if (s.data.optJSONObject("qrCodes") == null)
			s.data.put("qrCodes", new JSONObject());
		return s.data.getJSONObject("qrCodes");
	}

	/** The registered code of that type, or null. */
	private static JSONObject code(OrgServer s, String code, int type) throws JSONException {
		JSONObject q = codes(s).optJSONObject(code);
		return q != null && q.optInt("type", -1) == type ? q : null;
	}

	/** The entry whose key matches value (numbers and strings alike), or null. */
	private static JSONObject find(JSONArray list, String key, String value) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null && o.has(key) && o.optString(key).equals(value))
				return o;
		}
		return null;
	}

	private static JSONObject userNamed(OrgServer s, String name) {
		for (int i = 0; i < s.users.length(); i++)
			if (s.users.optJSONObject(i).optString("UserName").equalsIgnoreCase(name.trim()))
				return s.users.optJSONObject(i);
		return null;
	}

	/** The user's mission with the request's CustomAssignmentId, or null. */
	private static JSONObject mission(OrgServer s, JSONObject req) throws JSONException {
		JSONObject m = find(list(s, "missions"), "CustomAssignmentId", req.optString("CustomAssignmentId"));
		return m != null && m.optString("UserId").equals(req.optString("UserId")) ? m : null;
	}

	/**
	 * A registered code gives its own type; a stored visitor's token 1; a guard's card "name ; org"
	 * of this organisation 0; any other code 6 (a new code, which can be made a checkpoint).
	 */
	static int scanType(OrgServer s, String code) throws JSONException {
		JSONObject q = codes(s).optJSONObject(code);
		if (q != null)
			return q.optInt("type");
		if (isVisitor(s.data.opt("visitors"), code))
			return 1;
		String[] parts = code.split(";");
		if (parts.length == 2 && s.isOrg(parts[1]) && userNamed(s, parts[0]) != null)
			return 0;
		return 6;
	}

	/** visitors: an array of visitor records or an object of them keyed by their token. */
	private static boolean isVisitor(Object visitors, String code) {
		JSONArray list = visitors instanceof JSONArray ? (JSONArray) visitors : new JSONArray();
		if (visitors instanceof JSONObject) {
			if (((JSONObject) visitors).has(code))
				return true;
			for (java.util.Iterator<String> it = ((JSONObject) visitors).keys(); it.hasNext();)
				list.put(((JSONObject) visitors).opt(it.next()));
		}
		for (String k : VISITOR_TOKENS)
			if (find(list, k, code) != null)
				return true;
		return false;
	}

	/** Appends the request's keys (and the time) to the log under key. */
	private static JSONObject log(OrgServer s, String key, JSONObject req, String... keys) throws JSONException {
		JSONObject e = new JSONObject().put("Time", LocalDateTime.now().toString());
		for (String k : keys)
			e.putOpt(k, req.opt(k));
		list(s, key).put(e);
		return e;
	}
}
