/*
 * Visitor appointments: the host's list, invitations (create, update, cancel), the gate's scan of
 * a visitor's code, entrance and exit, and the visitor's photo and signatures. Appointments live
 * under "visitors" in org-data.json, each with its scan code (VisitorScanToken); what the app
 * sends changes them, and later calls read them back.
 */
package server;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class VisitorsEndpoints {

	/** Stored keys that stay on the server. */
	private static final String[] PRIVATE = { "VisitorImageFile", "SignatureFile", "VisitorSignatureFile" };

	private VisitorsEndpoints() {
	}

	static void register(final OrgServer s) {
		// UserId → arr = the appointments the user hosts.
		s.on("MobileGuard.svc", "GetUserAppointments", (req, args, body) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return OrgServer.unknownUser();
			JSONArray arr = new JSONArray(), all = visitors(s);
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optString("HostUserId").equals(u.getString("UserId")))
					arr.put(view(s, all.getJSONObject(i)));
			return OrgServer.ok().put("arr", arr);
		});
		// AppointmentId → the appointment is removed.
		s.on("MobileGuard.svc", "CancelVisitorInvitation", (req, args, body) -> {
			JSONArray all = visitors(s);
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optString("AppointmentId").equals(req.optString("AppointmentId"))) {
					all.remove(i);
					return OrgServer.ok();
				}
			return unknownAppointment();
		});
		s.on("MobileGuard.svc", "CreateOrUpdateVisitorInvitation", (req, args, body) -> createOrUpdate(s, req));
		// OrganizationLink, Language → arr = the organisation's sites.
		s.on("MobileGuard.svc", "GetOrganizationEdifications", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(404, "Unknown organisation");
			JSONArray sites = s.data.optJSONArray("sites");
			return OrgServer.ok().put("arr", sites == null ? new JSONArray() : sites);
		});
		// VisitorScanToken, UserId → the appointment.
		s.on("MobileGuard.svc", "GetAppointmentDetails", (req, args, body) -> {
			if (s.user(req) == null)
				return OrgServer.unknownUser();
			JSONObject a = byToken(s, req.optString("VisitorScanToken"));
			return a == null ? OrgServer.fail(404, "Unknown visitor code") : merge(OrgServer.ok(), view(s, a));
		});
		// AppointmentId, UserId → the appointment.
		s.on("MobileGuard.svc", "GetAppointmentDetailsById", (req, args, body) -> {
			if (s.user(req) == null)
				return OrgServer.unknownUser();
			JSONObject a = byId(s, req.optString("AppointmentId"));
			return a == null ? unknownAppointment() : merge(OrgServer.ok(), view(s, a));
		});
		// AppointmentId, UserId → the visitor is in.
		s.on("MobileGuard.svc", "ReportVisitorEntrance", (req, args, body) -> {
			if (s.user(req) == null)
				return OrgServer.unknownUser();
			JSONObject a = byId(s, req.optString("AppointmentId"));
			if (a == null)
				return unknownAppointment();
			if (a.optBoolean("VisitorHaveEntered"))
				return OrgServer.fail(409, "The visitor has already entered");
			a.put("VisitorHaveEntered", true).put("EnteredBy", req.get("UserId"));
			return OrgServer.ok();
		});
		// VisitorScanToken, UserId → the visitor is out, and the visit counts as a past one.
		s.on("MobileGuard.svc", "ReportVisitorExit", (req, args, body) -> {
			if (s.user(req) == null)
				return OrgServer.unknownUser();
			JSONObject a = byToken(s, req.optString("VisitorScanToken"));
			if (a == null)
				return OrgServer.fail(404, "Unknown visitor code");
			if (!a.optBoolean("VisitorHaveEntered"))
				return OrgServer.fail(409, "The visitor has not entered");
			a.put("VisitorHaveEntered", false).put("VisitorHaveExited", true).put("ExitedBy", req.get("UserId"))
					.put("PastVisitorVisitsCount", a.optInt("PastVisitorVisitsCount") + 1);
			return OrgServer.ok();
		});
		// Raw image bodies: the visitor's photo by appointment id; the host's and the visitor's
		// signatures by the visitor's code (the host's signature is the one on record).
		s.on("gmsfileupload.svc", "UploadVisitorImage",
				(req, args, body) -> upload(s, args.isEmpty() ? null : byId(s, arg(args)), body, "VisitorImageFile", "visitor"));
		s.on("gmsfileupload.svc", "UploadSignatureImage",
				(req, args, body) -> upload(s, args.isEmpty() ? null : byToken(s, arg(args)), body, "SignatureFile", "sign"));
		s.on("gmsfileupload.svc", "UploadVisitorSignatureImage",
				(req, args, body) -> upload(s, args.isEmpty() ? null : byToken(s, arg(args)), body, "VisitorSignatureFile", "vsign"));
	}

	/**
	 * AppointmentId "0" creates an appointment with a new scan code, which is the reply's Response;
	 * another id updates that appointment. Keys the request leaves out keep their stored values.
	 */
	private static JSONObject createOrUpdate(OrgServer s, JSONObject req) throws JSONException {
		if (s.user(req.opt("HostUserId")) == null)
			return OrgServer.unknownUser();
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		f.setLenient(false);
		try {
			Date start = f.parse(req.optString("StartTime")), end = f.parse(req.optString("EndTime"));
			if (!end.after(start))
				return OrgServer.fail(400, "The meeting ends before it starts");
		} catch (ParseException e) {
			return OrgServer.fail(400, "Invalid meeting time");
		}
		if (req.has("OrganizationFacilityId") && site(s, req.optString("OrganizationFacilityId")) == null)
			return OrgServer.fail(404, "Unknown site");
		JSONObject a;
		if (req.optString("AppointmentId").equals("0")) {
			int id = 700;
			JSONArray all = visitors(s);
			for (int i = 0; i < all.length(); i++)
				id = Math.max(id, all.getJSONObject(i).optInt("AppointmentId"));
			id++;
			a = new JSONObject().put("AppointmentId", id).put("VisitorScanToken", "VIS-" + id)
					.put("VisitorEmail", JSONObject.NULL).put("VisitorDestination", "").put("TagNo", "")
					.put("DestinationEdificationId", JSONObject.NULL).put("AuthorizationType", 1)
					.put("ContractorSignDocumentUrl", "").put("VisitorHaveSigned", false)
					.put("VisitorHaveEntered", false).put("PastVisitorVisitsCount", 0);
			all.put(a);
		} else if ((a = byId(s, req.optString("AppointmentId"))) == null) {
			return unknownAppointment();
		}
		String[] keys = { "HostUserId", "MeetingTitle", "VisitorName", "VisitorCellPhone", "VisitorCarPlate",
				"VisitorIdNum", "MeetingNote", "TagNo", "VisitorEmail", "VisitorDestination", "isCarAllowed" };
		for (String k : keys)
			if (req.has(k))
				a.put(k, req.get(k));
		a.put("sStartTime", req.getString("StartTime")).put("sEndTime", req.getString("EndTime"));
		if (req.has("CanAccessSensativeAria"))
			a.put("CanAccessSensativeAria", req.optInt("CanAccessSensativeAria") == 1);
		if (req.has("OrganizationFacilityId"))
			a.put("DestinationEdificationId", req.optString("OrganizationFacilityId"));
		return OrgServer.ok().put("Response", a.getString("VisitorScanToken"));
	}

	/** Stores a non-empty upload as the appointment's file under key. */
	private static JSONObject upload(OrgServer s, JSONObject a, byte[] body, String key, String prefix)
			throws JSONException {
		if (a == null)
			return unknownAppointment();
		if (body == null || body.length == 0)
			return OrgServer.fail(400, "Empty file");
		String name = prefix + a.get("AppointmentId") + ".jpg";
		s.files.put(name, body);
		a.put(key, name);
		if (key.equals("SignatureFile"))
			a.put("VisitorHaveSigned", true);
		return OrgServer.ok().put("Response", s.fileUrl(name));
	}

	/**
	 * The appointment as the app reads it: the host's name, the organisation, the photo's URL (null
	 * if none) and the signatures' URLs (once uploaded).
	 */
	private static JSONObject view(OrgServer s, JSONObject a) throws JSONException {
		JSONObject v = new JSONObject(a.toString());
		for (String k : PRIVATE)
			v.remove(k);
		JSONObject host = s.user(a.opt("HostUserId"));
		v.put("HostUserName", host == null ? JSONObject.NULL : host.optString("holderName"));
		if (!v.has("OrganizationLink"))
			v.put("OrganizationLink", s.org.get("OrganizationLink"));
		if (!v.has("OrganizationName"))
			v.put("OrganizationName", s.org.get("OrganizationName"));
		String image = a.optString("VisitorImageFile");
		v.put("VisitorImageUrl", image.isEmpty() ? JSONObject.NULL : s.fileUrl(image));
		if (a.has("SignatureFile"))
			v.put("SignatureImageUrl", s.fileUrl(a.getString("SignatureFile")));
		if (a.has("VisitorSignatureFile"))
			v.put("VisitorSignatureImageUrl", s.fileUrl(a.getString("VisitorSignatureFile")));
		return v;
	}

	private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext();) {
			String k = it.next();
			into.put(k, from.get(k));
		}
		return into;
	}

	private static JSONArray visitors(OrgServer s) throws JSONException {
		JSONArray all = s.data.optJSONArray("visitors");
		if (all == null)
			s.data.put("visitors", all = new JSONArray());
		return all;
	}

	private static JSONObject byId(OrgServer s, String id) throws JSONException {
		return find(s, "AppointmentId", id);
	}

	private static JSONObject byToken(OrgServer s, String token) throws JSONException {
		return find(s, "VisitorScanToken", token);
	}

	private static JSONObject find(OrgServer s, String key, String value) throws JSONException {
		JSONArray all = visitors(s);
		for (int i = 0; i < all.length(); i++)
			if (!value.isEmpty() && all.getJSONObject(i).optString(key).equals(value))
				return all.getJSONObject(i);
		return null;
	}

	private static JSONObject site(OrgServer s, String id) {
		JSONArray sites = s.data.optJSONArray("sites");
		for (int i = 0; sites != null && i < sites.length(); i++)
			if (sites.optJSONObject(i).optString("EdificationId").equals(id))
				return sites.optJSONObject(i);
		return null;
	}

	private static String arg(List<String> args) throws Exception {
		return URLDecoder.decode(args.get(0), "UTF-8");
	}

	private static JSONObject unknownAppointment() throws JSONException {
		return OrgServer.fail(404, "Unknown appointment");
	}
}
