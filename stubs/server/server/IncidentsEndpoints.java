/*
 * The incidents area of the organisation server stand-in: the incident list and one incident, the
 * form types, reporting and updating (CreateOrUpdateOrganizationEvent), the close reasons and the
 * close, the event image upload, the map's significant locations, their categories and the guards'
 * locations, and the live video (the fixed video address /Home/StartVideo and SendPushLiveVideo).
 * Data: "incidents", "eventFormTypes", "eventReasons", "significantLocations",
 * "significantLocationCategories", "guardLocations" in org-data.json.
 */
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IncidentsEndpoints {

	private IncidentsEndpoints() {
	}

	static void register(final OrgServer s) {
		s.on("MobileGuard.svc", "GetOrganizationEventList", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(401, "Unknown organisation");
			JSONArray res = new JSONArray();
			for (JSONObject e : list(s.data, "incidents"))
				if (req.optBoolean("ShowAll") || !e.optBoolean("IsEventClose"))
					res.put(row(s, e));
			return OrgServer.ok().put("Res", res);
		});
		s.on("MobileGuard.svc", "GetOrganizationEvent", (req, args, body) -> {
			JSONObject e = incident(s, req.optInt("OrganizationEventId"));
			if (!s.isOrg(req.optString("OrganizationLink")) || e == null)
				return OrgServer.fail(404, "Unknown incident");
			return full(s, e, req.optBoolean("WithTracks"));
		});
		s.on("MobileGuard.svc", "GetEventFormTypeListNew", (req, args, body) -> s.isOrg(req.optString("OrganizationLink"))
				? OrgServer.ok().put("Res", s.data.optJSONArray("eventFormTypes"))
				: OrgServer.fail(401, "Unknown organisation"));
		s.on("MobileGuard.svc", "GetEventReasonsNew", (req, args, body) -> s.isOrg(req.optString("OrganizationLink"))
				? OrgServer.ok().put("Res", s.data.optJSONArray("eventReasons"))
				: OrgServer.fail(401, "Unknown organisation"));
		s.on("MobileGuard.svc", "CreateOrUpdateOrganizationEvent", (req, args, body) -> save(s, req));
		s.on("MobileGuard.svc", "UpdateEventStatus", (req, args, body) -> {
			JSONObject e = incident(s, req.optInt("EventId"));
			if (e == null)
				return OrgServer.fail(404, "Unknown incident");
			JSONObject reason = null;
			for (JSONObject r : list(s.data, "eventReasons"))
				if (r.optInt("IdEventReason") == req.optInt("EventReasonId"))
					reason = r;
			if (reason == null)
				return OrgServer.fail(400, "Unknown close reason");
			e.put("IsEventClose", true).put("CloseReasonId", reason.getInt("IdEventReason"))
					.put("CloseDescription", req.optString("CloseDescription"));
			return OrgServer.ok();
		});
		// The reply body is a bare JSON string (WCF style, slashes escaped): the app takes the body as
		// text, drops every "/" and later turns "\" back into "/".
		s.on("gmsfileupload.svc", "UploadAnonimousEventImage", (req, args, body) -> {
			if (body.length == 0)
				return OrgServer.fail(400, "No image");
			String ext = args.isEmpty() ? "jpg" : args.get(args.size() - 1).toLowerCase(Locale.ROOT);
			int n = 1;
			while (s.files.containsKey("event" + n + "." + ext))
				n++;
			String name = "event" + n + "." + ext;
			s.files.put(name, body);
			final String text = "\"" + s.fileUrl(name).replace("/", "\\/") + "\"";
			return new JSONObject() {
				@Override
				public String toString() {
					return text;
				}
			}.put("resCode", 200);
		});
		s.on("MobileGuard.svc", "GetSignificantLocationCategoriesNew", (req, args, body) -> {
			JSONArray arr = new JSONArray();
			for (JSONObject c : list(s.data, "significantLocationCategories"))
				if (c.optString("CategoryName").toLowerCase(Locale.ROOT).contains(req.optString("SearchStr").toLowerCase(Locale.ROOT)))
					arr.put(c);
			return s.isOrg(req.optString("OrganizationLink")) ? OrgServer.ok().put("arr", arr)
					: OrgServer.fail(401, "Unknown organisation");
		});
		s.on("MobileGuard.svc", "GetSignificantLocations", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(401, "Unknown organisation");
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject p : list(s.data, "significantLocations"))
				if (req.optInt("CategoryId") <= 0 || p.optInt("CategoryId") == req.optInt("CategoryId"))
					near.add(new JSONObject().put("Name", p.getString("Name")).put("CategoryId", p.optInt("CategoryId"))
							.put("Address", p.optString("Address")).put("PhoneNum", p.optString("PhoneNum"))
							.put("Remarks", p.optString("Remarks")).put("IconName", s.fileUrl(p.optString("IconFile")))
							.put("GeoPos", new JSONObject().put("Lat", p.getDouble("Lat")).put("Lng", p.getDouble("Lng")))
							.put("DistanceMeters", meters(req.optDouble("latitude"), req.optDouble("longitude"),
									p.getDouble("Lat"), p.getDouble("Lng"))));
			near.sort((a, b) -> Integer.compare(a.optInt("DistanceMeters"), b.optInt("DistanceMeters")));
			JSONArray arr = new JSONArray();
			for (int i = 0; i < near.size() && i < req.optInt("NoOfRecords", near.size()); i++)
				arr.put(near.get(i));
			return OrgServer.ok().put("arr", arr);
		});
		s.on("MobileGuard.svc", "GetGuardsLocation", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(401, "Unknown organisation");
			JSONArray arr = new JSONArray();
			for (JSONObject l : list(s.data, "guardLocations")) {
				JSONObject u = s.user(l.opt("UserId"));
				if (u != null)
					arr.put(new JSONObject().put("GuardName", u.optString("holderName")).put("IsGuard", u.optBoolean("IsGuard"))
							.put("CellPhone", u.optString("holderPphone")).put("Latitude", l.getDouble("Latitude"))
							.put("Longitude", l.getDouble("Longitude")));
			}
			return OrgServer.ok().put("arr", arr);
		});
		// The fixed video address: <base>/Home/StartVideo?OrganizationLink=..&UserId=..&UserName=..&RTSP=1
		// (the query's pairs arrive as args). Opens a live session; Response = the stream address.
		s.on("Home", "StartVideo", (req, args, body) -> {
			JSONObject q = new JSONObject();
			for (String pair : args) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8.name()) : "");
			}
			JSONObject u = s.user(q.optString("UserId"));
			if (!s.isOrg(q.optString("OrganizationLink")) || u == null)
				return OrgServer.fail(404, "Unknown user");
			String stream = s.baseUrl().replaceFirst("^http", q.optInt("RTSP") == 1 ? "rtsp" : "http") + "/live/"
					+ u.getString("UserId");
			JSONArray sessions = s.data.optJSONArray("videoSessions");
			if (sessions == null)
				s.data.put("videoSessions", sessions = new JSONArray());
			sessions.put(new JSONObject().put("UserId", u.getString("UserId")).put("UserName", q.optString("UserName"))
					.put("Stream", stream).put("Pushed", false));
			return OrgServer.ok().put("Response", stream);
		});
		// Tells the organisation about the user's live video: the user's latest session is marked pushed.
		s.on("MobileGuard.svc", "SendPushLiveVideo", (req, args, body) -> {
			JSONObject session = null;
			for (JSONObject v : list(s.data, "videoSessions"))
				if (v.optString("UserId").equals(req.optString("UserId")))
					session = v;
			if (!s.isOrg(req.optString("OrganizationLink")) || session == null)
				return OrgServer.fail(404, "No live video for this user");
			session.put("Pushed", true);
			return OrgServer.ok().put("Response", session.getString("Stream"));
		});
	}

	/** The request's "oe": OrganizationEventId <= 0 adds an incident, else updates that one. */
	private static JSONObject save(OrgServer s, JSONObject req) throws JSONException {
		JSONObject oe = req.optJSONObject("oe");
		if (oe == null || !s.isOrg(oe.optString("OrganizationLink")))
			return OrgServer.fail(400, "No incident");
		if (form(s, oe.optInt("EventFormTypeId")) == null)
			return OrgServer.fail(400, "Unknown incident type");
		String text = oe.optString("OrganizationEventDescription").trim();
		JSONObject e;
		if (oe.optInt("OrganizationEventId") <= 0) {
			int id = 0;
			for (JSONObject x : list(s.data, "incidents"))
				id = Math.max(id, x.getInt("OrganizationEventId"));
			e = new JSONObject().put("OrganizationEventId", id + 1).put("IsEventClose", false)
					.put("CCUserId", req.optInt("CcUserId")).put("CCUserName", oe.optString("CCUserName"))
					.put("ReporerName", oe.optString("ReporerName")).put("EventDescription", text)
					.put("EventImagesUrl", new JSONArray()).put("RadarCoordinatesHistories", new JSONArray());
			s.data.getJSONArray("incidents").put(e);
		} else {
			e = incident(s, oe.getInt("OrganizationEventId"));
			if (e == null)
				return OrgServer.fail(404, "Unknown incident");
			// Each update adds its text to the incident's description.
			if (!text.isEmpty())
				e.put("EventDescription", e.optString("EventDescription") + "<br/>" + text);
		}
		e.put("EventFormTypeId", oe.getInt("EventFormTypeId")).put("SeverityLevel", oe.optInt("SeverityLevel"))
				.put("EventDate", oe.optString("EventDate")).put("ReportDate", oe.optString("ReportDate"))
				.put("ReporterPosition", oe.optString("ReporterPosition")).put("Address", oe.optString("Address"))
				.put("Lat", oe.optDouble("Lat", 0)).put("Lng", oe.optDouble("Lng", 0));
		// The fields sent replace those of the same FieldName, read in order so that the last sent
		// for a name stands; the others stay.
		Map<Integer, JSONObject> fields = new LinkedHashMap<>();
		for (JSONObject f : list(e, "AdditionalFields"))
			fields.put(f.getInt("FieldName"), f);
		JSONArray sent = oe.optJSONArray("AdditionalDetails");
		for (int i = 0; sent != null && i < sent.length(); i++)
			fields.put(sent.getJSONObject(i).getInt("FieldName"), new JSONObject().put("FieldName", sent.getJSONObject(i).getInt("FieldName"))
					.put("FieldText", sent.getJSONObject(i).optString("FieldValue")));
		e.put("AdditionalFields", new JSONArray(fields.values()));
		JSONArray files = oe.optJSONArray("AttachedFileList");
		for (int i = 0; files != null && i < files.length(); i++)
			e.getJSONArray("EventImagesUrl").put(files.getJSONObject(i).getString("FileUrl"));
		return OrgServer.ok().put("Res", e.getInt("OrganizationEventId"));
	}

	/** A list row: the incident with its form's name and logo and its location as an object. */
	private static JSONObject row(OrgServer s, JSONObject e) throws JSONException {
		JSONObject form = form(s, e.optInt("EventFormTypeId"));
		return new JSONObject().put("OrganizationEventId", e.getInt("OrganizationEventId"))
				.put("EventFormTypeId", e.optInt("EventFormTypeId"))
				.put("EventFormName", form == null ? "" : form.optString("EventTypeName"))
				.put("EventLogo", form == null ? "" : form.optString("EventLogo"))
				.put("EventDate", e.optString("EventDate")).put("SeverityLevel", e.optInt("SeverityLevel"))
				.put("ReporerName", e.optString("ReporerName")).put("CCUserId", e.optInt("CCUserId"))
				.put("CCUserName", e.optString("CCUserName")).put("IsEventClose", e.optBoolean("IsEventClose"))
				.put("OrganizationEventLocation", new JSONObject().put("Address", e.optString("Address"))
						.put("Lat", e.optDouble("Lat", 0)).put("Lng", e.optDouble("Lng", 0)));
	}

	/** GetOrganizationEvent's flat reply; each field's FieldValue is the chosen option's name or the text. */
	private static JSONObject full(OrgServer s, JSONObject e, boolean tracks) throws JSONException {
		JSONObject r = OrgServer.ok();
		for (String k : new String[] { "OrganizationEventId", "EventFormTypeId", "SeverityLevel", "EventDate",
				"ReporerName", "ReporterPosition", "CCUserName", "Address", "Lat", "Lng", "EventDescription",
				"EventImagesUrl", "IsEventClose" })
			r.put(k, e.get(k));
		JSONObject form = form(s, e.optInt("EventFormTypeId"));
		r.put("EventFormName", form.optString("EventTypeName"));
		if (tracks)
			r.put("RadarCoordinatesHistories", e.optJSONArray("RadarCoordinatesHistories"));
		JSONArray fields = new JSONArray();
		for (int i = 0; i < e.getJSONArray("AdditionalFields").length(); i++) {
			JSONObject f = e.getJSONArray("AdditionalFields").getJSONObject(i);
			String value = f.optString("FieldText");
			for (JSONObject a : list(form, "LAdditional"))
				if (a.optInt("ComConActionAdditionaleFieldId") == f.getInt("FieldName"))
					for (JSONObject item : list(a, "LItem"))
						if (String.valueOf(item.optInt("ItemId")).equals(f.optString("FieldText")))
							value = item.getString("ItemName");
			fields.put(new JSONObject(f.toString()).put("FieldValue", value));
		}
		return r.put("AdditionalFields", fields);
	}

	private static JSONObject incident(OrgServer s, int id) {
		for (JSONObject e : list(s.data, "incidents"))
			if (e.optInt("OrganizationEventId") == id)
				return e;
		return null;
	}

	private static JSONObject form(OrgServer s, int id) {
		for (JSONObject f : list(s.data, "eventFormTypes"))
			if (f.optInt("EventFormId") == id)
				return f;
		return null;
	}

	private static List<JSONObject> list(JSONObject o, String key) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i));
		return l;
	}

	/** Great-circle distance in whole metres. */
	private static int meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
