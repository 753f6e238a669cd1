/*
 * The account endpoints of the organisation server stand-in: sign-up requests, saving a user's
 * profile, the follow-me and volume-alarm flags, the profile picture and the uploaded log file.
 */
package server;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountEndpoints {

	/** The profile keys UpdateUserDetails may change; everything else on the user stays as it is. */
	private static final List<String> EDITABLE = Arrays.asList("FirstName", "LastName", "holderPphone",
			"holderPaddress", "holderWaddress", "BloodType", "Allergy", "Profession", "PhoneNumber",
			"holderListOfPeels", "holderRemarks", "FacebookAccount", "PinCode", "EmergencySms", "EmergencyEmails",
			"EmergencyPhones");

	private AccountEndpoints() {
	}

	static void register(final OrgServer s) {
		/*
		 * A request to join the organisation (UserName = e-mail, Password, FirstName, LastName, TZ,
		 * holderPphone, device facts): kept under "signupRequests" until an admin approves it, so the
		 * name cannot log in yet. Res: RequestUserId, a fresh id that UploadUserImage also accepts.
		 */
		s.on("MobileGuard.svc", "SignUp", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(404, "Unknown organisation code");
			String name = req.optString("UserName").trim();
			JSONArray requests = requests(s);
			int id = 0;
			for (int i = 0; i < s.users.length(); i++) {
				JSONObject u = s.users.getJSONObject(i);
				if (u.optString("UserName").equalsIgnoreCase(name))
					return OrgServer.fail(409, "The user name " + name + " is taken");
				id = Math.max(id, u.optInt("UserId"));
			}
			for (int i = 0; i < requests.length(); i++) {
				JSONObject r = requests.getJSONObject(i);
				if (r.optString("UserName").equalsIgnoreCase(name))
					return OrgServer.fail(409, "A request for " + name + " was already sent");
				id = Math.max(id, r.optInt("RequestUserId"));
			}
			JSONObject r = new JSONObject(req.toString()).put("RequestUserId", id + 1).put("UserName", name);
			r.remove("OrganizationLink");
			requests.put(r);
			return OrgServer.ok().put("RequestUserId", id + 1);
		});

		/* The profile the settings screen saves; the next GetUserDetails returns it. */
		s.on("MobileGuard.svc", "UpdateUserDetails", (req, args, body) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return OrgServer.unknownUser();
			for (String k : EDITABLE)
				if (req.has(k))
					u.put(k, req.get(k));
			u.put("holderName", (u.optString("FirstName") + " " + u.optString("LastName")).trim());
			return OrgServer.ok().put("Res", true);
		});

		/* The flags are sent as booleans and reported (by Login and GetUserDetails) as 1 or 0. */
		s.on("MobileGuard.svc", "SendUserIsFollowMe", (req, args, body) -> flag(s, req, "IsFollowMe"));
		s.on("MobileGuard.svc", "SendUserIsletVolumeAlarm", (req, args, body) -> flag(s, req, "letVolumeAlarm"));

		s.on("MobileGuard.svc", "RemoveUserImage", (req, args, body) -> {
			JSONObject u = s.user(req);
			if (u == null)
				return OrgServer.unknownUser();
			s.files.remove(u.optString("UserImageFile"));
			u.put("UserImageFile", "");
			return OrgServer.ok().put("Res", true);
		});

		/* UploadUserImage/<UserId or RequestUserId>: the JPEG body becomes the picture. */
		s.on("gmsfileupload.svc", "UploadUserImage", (req, args, body) -> {
			String id = args.isEmpty() ? "" : args.get(0);
			JSONObject owner = s.user(id);
			JSONArray requests = requests(s);
			for (int i = 0; owner == null && i < requests.length(); i++)
				if (requests.getJSONObject(i).optString("RequestUserId").equals(id))
					owner = requests.getJSONObject(i);
			if (owner == null)
				return OrgServer.unknownUser();
			if (body.length == 0)
				return OrgServer.fail(400, "No image");
			String name = "user" + id + "-" + (s.files.size() + 1) + ".jpg";
			s.files.put(name, body);
			owner.put("UserImageFile", name);
			return OrgServer.ok().put("Res", s.fileUrl(name));
		});

		/* UploadLogsFile/<UserId>: the text body is kept as the user's latest log, log-<UserId>.txt. */
		s.on("gmsfileupload.svc", "UploadLogsFile", (req, args, body) -> {
			JSONObject u = s.user(args.isEmpty() ? "" : args.get(0));
			if (u == null)
				return OrgServer.unknownUser();
			String name = "log-" + u.getString("UserId") + ".txt";
			s.files.put(name, body);
			return OrgServer.ok().put("Res", s.fileUrl(name));
		});
	}

	private static JSONObject flag(OrgServer s, JSONObject req, String key) throws Exception {
		JSONObject u = s.user(req);
		if (u == null)
			return OrgServer.unknownUser();
		if (!req.has(key))
			return OrgServer.fail(400, "No " + key);
		u.put(key, req.getBoolean(key) ? 1 : 0);
		return OrgServer.ok().put("Res", true);
	}

	private static JSONArray requests(OrgServer s) throws Exception {
		JSONArray r = s.data.optJSONArray("signupRequests");
		if (r == null)
			s.data.put("signupRequests", r = new JSONArray());
		return r;
	}
}
