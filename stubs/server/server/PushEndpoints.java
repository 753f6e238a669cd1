/*
 * The owner's signature on a weapon or equipment hand-over (WEAPON, EQUIPMENT_SIGNUP pushes). The
 * other pushes' calls live with their areas: SendGuardLocation (SafetyEndpoints), GetGuardRoutePointsWN
 * (MessagesEndpoints), GetUsersCustomMission (OrgServer). Data under "push": weapons [{WeaponId,
 * Name}], equipment [{EquipmentId, Name}]; a signature received is kept as the item's
 * OwnerSignatureFile.
 */
package server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PushEndpoints {

	private PushEndpoints() {
	}

	static void register(final OrgServer s) {
		/* UploadWeaponOwnerSiginiture/<WeaponId> and UploadEquipmentOwnerSiginiture/<EquipmentId>: the JPEG body. */
		s.on("gmsfileupload.svc", "UploadWeaponOwnerSiginiture", (req, args, body) -> sign(s, "weapons", "WeaponId", args, body));
		s.on("gmsfileupload.svc", "UploadEquipmentOwnerSiginiture",
				(req, args, body) -> sign(s, "equipment", "EquipmentId", args, body));
	}

	private static JSONObject sign(OrgServer s, String list, String key, List<String> args, byte[] body) throws JSONException {
		JSONObject item = find(s, list, key, args.isEmpty() ? "" : args.get(0));
		if (item == null)
			return OrgServer.fail(404, "Unknown " + key);
		if (body.length == 0)
			return OrgServer.fail(400, "Empty file");
		String name = list + "-" + item.get(key) + "-sign.jpg";
		s.files.put(name, body);
		item.put("OwnerSignatureFile", name);
		return OrgServer.ok().put("Res", s.fileUrl(name));
	}

	private static JSONObject find(OrgServer s, String list, String key, String id) throws JSONException {
		JSONObject push = s.data.optJSONObject("push");
		JSONArray all = push == null ? null : push.optJSONArray(list);
		for (int i = 0; all != null && i < all.length(); i++)
			if (all.getJSONObject(i).optString(key).equals(id))
				return all.getJSONObject(i);
		return null;
	}
}
