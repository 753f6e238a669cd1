/*
 * Messages: the lists, a message's details, replies, read confirmations, sending, the message
 * picture upload, the recipients (groups and users), the responders' reports on an incident, the
 * incident's event log and the guard-route points a route message refers to.
 *
 * A stored message (data "messages") keeps: MessageId, SenderId (0 = the organisation),
 * Recipients (user ids), To (recipients' description; computed when absent), MessageText,
 * MessageTypeId, SeverityLevel, EventId, EventTypeName, GuardRouteId, MessageSubject, sSentDate,
 * Latitude, Longitude, AlarmAddressDescription, Attachments (file names), VoiceFile (a file name; or
 * VoiceFileUrl, as the walkie-talkie stores it; with neither, VoiceFileUrl goes out as JSON null),
 * NeedConfermation, ConfirmedBy (user ids), Replies, AlarmingUserId (the person of an alarm).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MessagesEndpoints {

	private MessagesEndpoints() {
	}

	static void register(final OrgServer s) {
		s.on("MobileGuard.svc", "GetAllMessages", (req, args, body) -> list(s, req, false));
		s.on("MobileGuard.svc", "GetAllEventMessages", (req, args, body) -> list(s, req, true));
		s.on("MobileGuard.svc", "GetIncomingMessageDetailsNew", (req, args, body) -> {
			JSONObject u = s.user(req), m = message(s, req.opt("MessageId"));
			if (u == null)
				return OrgServer.unknownUser();
			if (m == null || !party(m, id(u)))
				return OrgServer.fail(404, "Unknown message");
			return details(s, m, id(u));
		});
		s.on("MobileGuard.svc", "ReplyMessage", (req, args, body) -> {
			JSONObject u = s.user(req), m = message(s, req.opt("MessageId"));
			if (u == null)
				return OrgServer.unknownUser();
			if (m == null || !party(m, id(u)))
				return OrgServer.fail(404, "Unknown message");
			replies(m).put(new JSONObject().put("UserId", id(u)).put("MessageText", req.optString("MessageText"))
					.put("ImageRefernce", req.optString("ImageRefernce")).put("sSentDate", now()));
			if (m.optInt("EventId") > 0)
				log(s, m.getInt("EventId"), name(s, id(u)) + ": " + req.optString("MessageText"));
			return OrgServer.ok();
		});
		s.on("MobileGuard.svc", "ConfirmMessageArrivale", (req, args, body) -> {
			JSONObject u = s.user(req), m = message(s, req.opt("MessageId"));
			if (u == null)
				return OrgServer.unknownUser();
			if (m == null || !recipient(m, id(u)))
				return OrgServer.fail(404, "Unknown message");
			if (!confirmed(m, id(u)))
				array(m, "ConfirmedBy").put(id(u));
			return OrgServer.ok();
		});
		s.on("MobileGuard.svc", "SendMessage", (req, args, body) -> send(s, req));
		s.on("gmsfileupload.svc", "UploadMsgImage", (req, args, body) -> {
			if (body.length == 0)
				return OrgServer.fail(400, "Empty image");
			String name = "msg1.jpg";
			for (int n = 2; s.files.containsKey(name); n++)
				name = "msg" + n + ".jpg";
			s.files.put(name, body);
			return OrgServer.ok().put("symbol", name);
		});
		s.on("MobileGuard.svc", "GetOrganizationGroups", (req, args, body) -> {
				JSONArray all = s.data.optJSONArray("groups"), arr = new JSONArray();
				for (int i = 0; all != null && i < all.length(); i++) {
					JSONObject g = all.getJSONObject(i);
					arr.put(new JSONObject().put("GroupId", g.getInt("GroupId")).put("GroupName", g.getString("GroupName"))
							.put("IsChannel", g.optBoolean("IsChannel")));
				}
				return OrgServer.ok().put("arr", arr);
			});
		s.on("MobileGuard.svc", "GetUsers", (req, args, body) -> users(s, req, null));
		s.on("MobileGuard.svc", "GetEJCUsers", (req, args, body) -> {
				JSONObject u = s.user(req);
				return u == null ? OrgServer.unknownUser() : users(s, req, id(u));
			});
		s.on("MobileGuard.svc", "SendResponderOnMyWay", (req, args, body) -> respond(s, req, "is on the way"));
		s.on("MobileGuard.svc", "SendResponderNotAvailable", (req, args, body) -> respond(s, req, "is not available"));
		s.on("MobileGuard.svc", "GetOrganizationEventLog", (req, args, body) -> {
			JSONArray all = s.data.optJSONArray("eventLog"), arr = new JSONArray();
			for (int i = 0; all != null && i < all.length(); i++)
				if (all.getJSONObject(i).optInt("OrganizationEventId") == req.optInt("OrganizationEventId"))
					arr.put(new JSONObject().put("LogDate", all.getJSONObject(i).getString("LogDate"))
							.put("Description", all.getJSONObject(i).getString("Description")));
			return OrgServer.ok().put("arr", arr);
		});
		s.on("MobileGuard.svc", "GetGuardRoutePointsWN", (req, args, body) -> {
			JSONArray all = s.data.optJSONArray("guardRoutes");
			for (int i = 0; all != null && i < all.length(); i++)
				if (all.getJSONObject(i).optString("GuardRouteId").equals(req.optString("GuardRouteId")))
					return OrgServer.ok().put("Res", all.getJSONObject(i).getJSONArray("Points"));
			return OrgServer.fail(404, "Unknown route");
		});
	}

	/** A page (StartIndex, NoOfRecords) of the user's messages, newest first; of one incident's only when byEvent. */
	private static JSONObject list(OrgServer s, JSONObject req, boolean byEvent) throws JSONException {
		JSONObject u = s.user(req);
		if (u == null)
			return OrgServer.unknownUser();
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray all = messages(s);
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (party(m, id(u)) && (!byEvent || m.optInt("EventId") == req.optInt("EventId", -1)))
				mine.add(m);
		}
		mine.sort((a, b) -> b.optInt("MessageId") - a.optInt("MessageId"));
		JSONArray arr = new JSONArray();
		int from = Math.max(0, req.optInt("StartIndex")), n = req.optInt("NoOfRecords", 10);
		for (int i = from; i < mine.size() && i < from + n; i++)
			arr.put(row(s, mine.get(i), id(u)));
		return OrgServer.ok().put("arr", arr);
	}

	/** The list row of m as the user sees it: inbound for a recipient, outbound (with Lto) for the sender. */
	private static JSONObject row(OrgServer s, JSONObject m, int user) throws JSONException {
		boolean inbound = m.optInt("SenderId") != user;
		JSONObject from = s.user(m.optInt("SenderId"));
		JSONArray lto = new JSONArray();
		for (int i = 0; i < array(m, "Recipients").length(); i++)
			lto.put(name(s, array(m, "Recipients").getInt(i)));
		return new JSONObject().put("MessageId", m.getInt("MessageId")).put("IsInbound", inbound)
				.put("IsOrgSend", from == null)
				.put("From", from == null ? s.org.getString("OrganizationName") : name(s, m.getInt("SenderId")))
				.put("SenderImageUrl", from == null ? "" : s.fileUrl(from.optString("UserImageFile")))
				.put("To", m.has("To") ? m.getString("To") : join(lto)).put("Lto", inbound ? JSONObject.NULL : lto)
				.put("MessageText", m.optString("MessageText")).put("MessageSubject", m.optString("MessageSubject"))
				.put("MessageTypeId", m.optInt("MessageTypeId", 1)).put("SeverityLevel", m.optInt("SeverityLevel"))
				.put("EventId", m.optInt("EventId")).put("GuardRouteId", m.opt("GuardRouteId") == null ? JSONObject.NULL : m.get("GuardRouteId"))
				.put("HaveAttachment", array(m, "Attachments").length() > 0)
				.put("VoiceFileUrl", m.has("VoiceFile") ? s.fileUrl(m.getString("VoiceFile")) : m.has("VoiceFileUrl") ? m.get("VoiceFileUrl") : JSONObject.NULL).put("sSentDate", m.getString("sSentDate"));
	}

	/**
	 * The row plus the details: position, address, attachments' URLs, the sender's phone, whether
	 * this user still has to confirm reading, the replies and, for an alarm, the alarming person.
	 */
	private static JSONObject details(OrgServer s, JSONObject m, int user) throws JSONException {
		JSONObject r = row(s, m, user).put("resCode", 200);
		JSONArray files = new JSONArray();
		for (int i = 0; i < array(m, "Attachments").length(); i++)
			files.put(new JSONObject().put("FileUrl", s.fileUrl(array(m, "Attachments").getString(i))));
		r.put("Attachments", files).put("Latitude", m.optDouble("Latitude", 0)).put("Longitude", m.optDouble("Longitude", 0))
				.put("AlarmAddressDescription", m.optString("AlarmAddressDescription"))
				.put("NeedConfermation", m.optBoolean("NeedConfermation") && !confirmed(m, user))
				.put("Replies", replies(m));
		if (m.has("EventTypeName"))
			r.put("EventTypeName", m.getString("EventTypeName"));
		JSONObject from = s.user(m.optInt("SenderId"));
		if (from != null)
			r.put("Telephone", from.optString("holderPphone"));
		JSONObject a = m.has("AlarmingUserId") ? s.user(m.get("AlarmingUserId")) : null;
		if (a == null) {
			r.put("AlarmingGuard", JSONObject.NULL);
		} else {
			JSONObject g = new JSONObject().put("UserImageURI", s.fileUrl(a.optString("UserImageFile")));
			for (String k : new String[] { "holderPphone", "holderRemarks", "holderListOfPeels", "holderPaddress",
					"holderWaddress", "Allergy", "BloodType" })
				g.put(k, a.optString(k));
			JSONArray phones = a.optJSONArray("EmergencyPhones");
			r.put("AlarmingGuard", g.put("EmergencyPhones", phones == null ? "" : phones.optString(0, "")));
		}
		return r;
	}

	/**
	 * Status 0 sends to the control room (users of permission level 4 and up), 1 to the group
	 * GroupId, 2 to the user GroupId; EventId (from an incident) ties the message to it.
	 */
	private static JSONObject send(OrgServer s, JSONObject req) throws JSONException {
		JSONObject u = s.user(req);
		if (u == null)
			return OrgServer.unknownUser();
		if (req.optString("MessageText").trim().isEmpty())
			return OrgServer.fail(400, "Empty message");
		JSONArray to = new JSONArray();
		String desc = null;
		int status = req.optInt("Status", -1), target = req.optInt("GroupId");
		if (status == 0) {
			desc = "Control room";
			for (int i = 0; i < s.users.length(); i++)
				if (s.users.getJSONObject(i).optInt("PermissionLevel") >= 4 && id(s.users.getJSONObject(i)) != id(u))
					to.put(id(s.users.getJSONObject(i)));
		} else if (status == 1) {
			JSONArray groups = s.data.optJSONArray("groups");
			for (int i = 0; groups != null && i < groups.length(); i++)
				if (groups.getJSONObject(i).optInt("GroupId") == target) {
					desc = groups.getJSONObject(i).getString("GroupName");
					to = new JSONArray(groups.getJSONObject(i).optJSONArray("Members").toString());
				}
			if (desc == null)
				return OrgServer.fail(404, "Unknown group");
		} else if (status == 2) {
			if (s.user(target) == null)
				return OrgServer.unknownUser();
			to.put(target);
		} else {
			return OrgServer.fail(400, "Unknown recipient kind");
		}
		JSONArray all = messages(s);
		int next = 1;
		for (int i = 0; i < all.length(); i++)
			next = Math.max(next, all.getJSONObject(i).getInt("MessageId") + 1);
		JSONObject m = new JSONObject().put("MessageId", next).put("SenderId", id(u)).put("Recipients", to)
				.put("MessageText", req.getString("MessageText")).put("MessageTypeId", 1).put("EventId", req.optInt("EventId"))
				.put("sSentDate", now()).put("Latitude", req.optDouble("latitude", 0)).put("Longitude", req.optDouble("longitude", 0))
				.put("Attachments", new JSONArray());
		if (desc != null)
			m.put("To", desc);
		if (!req.optString("ImageRefernce").isEmpty())
			m.getJSONArray("Attachments").put(req.getString("ImageRefernce"));
		all.put(m);
		return OrgServer.ok().put("MessageId", next);
	}

	/** Users to write to: all but the blocked ones and, when given, the asking user. */
	private static JSONObject users(OrgServer s, JSONObject req, Integer except) throws JSONException {
		if (except == null && !s.isOrg(req.optString("OrganizationLink")))
			return OrgServer.fail(404, "Unknown organisation");
		JSONArray res = new JSONArray();
		for (int i = 0; i < s.users.length(); i++) {
			JSONObject u = s.users.getJSONObject(i);
			if (!u.optBoolean("IsBlocked") && (except == null || id(u) != except))
				res.put(new JSONObject().put("UserId", id(u)).put("FullName", u.optString("holderName")));
		}
		return OrgServer.ok().put("Res", res);
	}

	/** A responder's report on the incident EventId, kept in its event log with the position. */
	private static JSONObject respond(OrgServer s, JSONObject req, String what) throws JSONException {
		JSONObject u = s.user(req);
		if (u == null)
			return OrgServer.unknownUser();
		if (req.optInt("EventId") <= 0)
			return OrgServer.fail(400, "Unknown incident");
		log(s, req.getInt("EventId"), name(s, id(u)) + " " + what + " (" + req.optDouble("Latitude", 0) + ", "
				+ req.optDouble("Longitude", 0) + ")");
		return OrgServer.ok();
	}

	private static void log(OrgServer s, int eventId, String description) throws JSONException {
		if (!s.data.has("eventLog"))
			s.data.put("eventLog", new JSONArray());
		s.data.getJSONArray("eventLog")
				.put(new JSONObject().put("OrganizationEventId", eventId).put("LogDate", now()).put("Description", description));
	}

	private static JSONArray messages(OrgServer s) throws JSONException {
		if (!s.data.has("messages"))
			s.data.put("messages", new JSONArray());
		return s.data.getJSONArray("messages");
	}

	private static JSONObject message(OrgServer s, Object id) throws JSONException {
		JSONArray all = messages(s);
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString("MessageId").equals(String.valueOf(id)))
				return all.getJSONObject(i);
		return null;
	}

	private static JSONArray array(JSONObject o, String key) throws JSONException {
		if (o.optJSONArray(key) == null)
			o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	private static JSONArray replies(JSONObject m) throws JSONException {
		return array(m, "Replies");
	}

	private static boolean recipient(JSONObject m, int user) throws JSONException {
		for (int i = 0; i < array(m, "Recipients").length(); i++)
			if (array(m, "Recipients").getInt(i) == user)
				return true;
		return false;
	}

	private static boolean party(JSONObject m, int user) throws JSONException {
		return m.optInt("SenderId") == user || recipient(m, user);
	}

	private static boolean confirmed(JSONObject m, int user) throws JSONException {
		for (int i = 0; i < array(m, "ConfirmedBy").length(); i++)
			if (array(m, "ConfirmedBy").getInt(i) == user)
				return true;
		return false;
	}

	private static int id(JSONObject u) {
		return u.optInt("UserId");
	}

	private static String name(OrgServer s, int user) {
		JSONObject u = s.user(user);
		return u == null ? "" : u.optString("holderName");
	}

	private static String join(JSONArray names) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < names.length(); i++)
			b.append(i > 0 ? ", " : "").append(names.optString(i));
		return b.toString();
	}

	private static String now() {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
	}
}
