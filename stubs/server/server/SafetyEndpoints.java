/*
 * Safety: alarms (panic, man-down, safety timer), follow-me locations, the application's status,
 * and the walkie-talkie's voice messages (the recording is uploaded, then sent as a message).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SafetyEndpoints {

	/** AlarmType codes the app sends: 1 Panic, 2 Gyro (man-down), 3 Timer, 4 Volume. */
	private static final int MAX_ALARM_TYPE = 4;

	static void register(final OrgServer s) {
		// Uploaded recordings not yet sent, by symbol: {File, GroupId, UserId} from the upload's path.
		final Map<String, JSONObject> records = new HashMap<String, JSONObject>();

		/* UserId, AlarmType, DeviceTypeId (the IMEI), Language, latitude, longitude (text, or 0 without a fix). */
		s.on("MobileGuard.svc", "SendAlarm", (req, args, body) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return OrgServer.unknownUser();
			int type = req.optInt("AlarmType");
			if (type < 1 || type > MAX_ALARM_TYPE)
				return OrgServer.fail(400, "Unknown alarm type " + req.opt("AlarmType"));
			JSONArray alarms = list(s, "alarms");
			JSONObject a = new JSONObject().put("AlarmId", alarms.length() + 1).put("UserId", u.get("UserId"))
					.put("AlarmType", type).put("DeviceTypeId", req.optString("DeviceTypeId"))
					.put("latitude", req.optDouble("latitude", 0)).put("longitude", req.optDouble("longitude", 0))
					.put("Date", now());
			alarms.put(a);
			return OrgServer.ok().put("Res", a.get("AlarmId"));
		});

		/* SendLocationTask: UserId, latitude, longitude, Speed, Altitude; SendLocationsTask: UserId, locs[]. */
		s.on("MobileGuard.svc", "SendGuardLocation", (req, args, body) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return OrgServer.unknownUser();
			JSONArray locs = req.optJSONArray("locs");
			if (locs == null)
				locs = new JSONArray().put(req);
			for (int i = 0; i < locs.length(); i++) {
				JSONObject l = locs.getJSONObject(i);
				list(s, "locations").put(new JSONObject().put("UserId", u.get("UserId"))
						.put("latitude", l.optDouble("latitude", 0)).put("longitude", l.optDouble("longitude", 0))
						.put("Speed", l.optDouble("Speed", 0)).put("Altitude", l.optDouble("Altitude", 0))
						.put("Date", now()));
			}
			return OrgServer.ok().put("Res", true);
		});

		/* The latest status is kept with the user's device facts. */
		s.on("MobileGuard.svc", "SendUserAplicationStatus", (req, args, body) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return OrgServer.unknownUser();
			JSONObject status = new JSONObject(req.toString()).put("Date", now());
			status.remove("UserId");
			if (u.optJSONObject("Device") == null)
				u.put("Device", new JSONObject());
			u.getJSONObject("Device").put("AppStatus", status);
			return OrgServer.ok().put("Res", true);
		});

		/*
		 * gmsfileupload.svc/UploadRecord/{groupid}/{userId}, the body is the recording. groupid: 0 the
		 * commander (control room), -1 the security personnel, -2 the user userId, -3 the group whose
		 * id is -2, else a GroupId. Success is a reply without "reason", carrying "symbol".
		 */
		s.on("gmsfileupload.svc", "UploadRecord", (req, args, body) -> {
			if (args.size() < 2 || !args.get(0).matches("-?\\d+") || !args.get(1).matches("-?\\d+"))
				return OrgServer.fail(400, "Expected UploadRecord/{groupid}/{userId}");
			if (body.length == 0)
				return OrgServer.fail(400, "Empty recording");
			String symbol = "voice" + (s.files.size() + 1);
			s.files.put(symbol + ".m4a", body);
			records.put(symbol, new JSONObject().put("File", symbol + ".m4a")
					.put("GroupId", Integer.parseInt(args.get(0))).put("UserId", Integer.parseInt(args.get(1))));
			return OrgServer.ok().put("symbol", symbol);
		});

		/*
		 * UserId, AudioId (the upload's symbol), Language, latitude, longitude. The voice message is
		 * stored under "messages" with the fields a GetAllMessages row carries, for the recipients
		 * the upload named (Recipients; none for the control room).
		 */
		s.on("MobileGuard.svc", "SendAudioMessage", (req, args, body) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return OrgServer.unknownUser();
			JSONObject rec = records.get(req.optString("AudioId"));
			if (rec == null)
				return OrgServer.fail(404, "Unknown recording " + req.optString("AudioId"));
			JSONArray to = new JSONArray();
			String toName;
			int gid = rec.getInt("GroupId");
			if (gid == 0) {
				toName = "Control room";
			} else if (gid == -1) {
				toName = "Security personnel";
				for (int i = 0; i < s.users.length(); i++)
					if (s.users.getJSONObject(i).optBoolean("IsGuard"))
						to.put(s.users.getJSONObject(i).get("UserId"));
			} else if (gid == -2) {
				JSONObject r = s.user(rec.get("UserId"));
				if (r == null)
					return OrgServer.fail(404, "Unknown recipient " + rec.get("UserId"));
				toName = fullName(r);
				to.put(r.get("UserId"));
			} else {
				JSONObject g = group(s, gid == -3 ? -2 : gid);
				if (g == null)
					return OrgServer.fail(404, "Unknown group " + gid);
				toName = g.optString("GroupName");
				to = g.getJSONArray("Members");
			}
			JSONArray names = new JSONArray();
			JSONArray recipients = new JSONArray();
			for (int i = 0; i < to.length(); i++)
				if (!String.valueOf(to.get(i)).equals(u.getString("UserId"))) {
					recipients.put(to.get(i));
					names.put(fullName(s.user(to.get(i))));
				}
			JSONArray messages = list(s, "messages");
			int id = 0;
			for (int i = 0; i < messages.length(); i++)
				id = Math.max(id, messages.getJSONObject(i).optInt("MessageId"));
			JSONObject m = new JSONObject().put("MessageId", id + 1).put("SenderId", u.get("UserId"))
					.put("From", u.optString("holderName")).put("SenderImageUrl", s.fileUrl(u.optString("UserImageFile")))
					.put("To", toName).put("Lto", names).put("Recipients", recipients).put("IsInbound", true)
					.put("MessageText", "").put("MessageSubject", "").put("VoiceFileUrl", s.fileUrl(rec.getString("File")))
					.put("HaveAttachment", false).put("Attachments", new JSONArray()).put("MessageTypeId", 2)
					.put("SeverityLevel", 0).put("EventId", 0).put("GuardRouteId", JSONObject.NULL).put("IsOrgSend", false)
					.put("sSentDate", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()))
					.put("Latitude", req.optDouble("latitude", 0)).put("Longitude", req.optDouble("longitude", 0))
					.put("AlarmAddressDescription", "");
			messages.put(m);
			records.remove(req.optString("AudioId"));
			return OrgServer.ok().put("Res", m.get("MessageId"));
		});
	}

	/** The list under a top-level data key, made on first use. */
	private static JSONArray list(OrgServer s, String key) throws JSONException {
		if (s.data.optJSONArray(key) == null)
			s.data.put(key, new JSONArray());
		return s.data.getJSONArray(key);
	}

	private static JSONObject group(OrgServer s, int id) throws JSONException {
		JSONArray all = s.data.optJSONArray("groups");
		for (int i = 0; all != null && i < all.length(); i++)
			if (all.getJSONObject(i).optInt("GroupId") == id)
				return all.getJSONObject(i);
		return null;
	}

	private static String fullName(JSONObject u) {
		return u.optString("FirstName") + " " + u.optString("LastName");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}
}
