/*
 * The preset-report and SOP endpoints of the organisation server stand-in: the facilities, the
 * preset reports by category and their questions ("facilities", "presetReports"), the reports the
 * guards create with their answers and photos ("reports"), and the operational orders with their
 * steps ("sop", on scc.svc).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReportsEndpoints {

	private ReportsEndpoints() {
	}

	static void register(final OrgServer s) {
		/* OrganizationLink, Language → arr [{FacilityId, Description}]. */
		s.on("MobileGuard.svc", "GetOrganizationFacilities", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return unknownOrg();
			return OrgServer.ok().put("arr", list(s, "facilities"));
		});

		/* What GMSUser.GetQueries calls. OrganizationLink → arr [{CategoryId, CategoryName}]. */
		s.on("MobileGuard.svc", "GetPresetReportCategories", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return unknownOrg();
			JSONArray all = list(s, "presetReports"), arr = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				arr.put(copy(all.getJSONObject(i), "CategoryId", "CategoryName"));
			return OrgServer.ok().put("arr", arr);
		});

		/* PresetReportCategoryId → arr [{ReportId, ReportName}] of that category. */
		s.on("MobileGuard.svc", "GetPresetReports", (req, args, body) -> {
			JSONArray all = list(s, "presetReports");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optString("CategoryId").equals(req.optString("PresetReportCategoryId"))) {
					JSONArray reports = all.getJSONObject(i).optJSONArray("Reports"), arr = new JSONArray();
					for (int j = 0; reports != null && j < reports.length(); j++)
						arr.put(copy(reports.getJSONObject(j), "ReportId", "ReportName"));
					return OrgServer.ok().put("arr", arr);
				}
			return OrgServer.fail(404, "Unknown report category");
		});

		/* PresetReportId → arr [{QueryId, QueryText}]. */
		s.on("MobileGuard.svc", "GetPresetReportQueries", (req, args, body) -> {
			JSONObject preset = preset(s, req.optString("PresetReportId"));
			return preset == null ? unknownPreset() : OrgServer.ok().put("arr", preset.optJSONArray("Queries"));
		});

		/*
		 * ReporterId, FacilityId, PresetReportId, ReportSubjectType, QuestionedName, DirectorName, ...
		 * and Latitude/Longitude: kept under "reports" with a fresh ReportId, which is the Res.
		 */
		s.on("MobileGuard.svc", "CreateReport", (req, args, body) -> {
			if (s.user(req.opt("ReporterId")) == null)
				return OrgServer.unknownUser();
			if (preset(s, req.optString("PresetReportId")) == null)
				return unknownPreset();
			if (find(list(s, "facilities"), "FacilityId", req.optString("FacilityId")) == null)
				return OrgServer.fail(404, "Unknown facility");
			JSONArray reports = list(s, "reports");
			int id = 1000;
			for (int i = 0; i < reports.length(); i++)
				id = Math.max(id, reports.getJSONObject(i).optInt("ReportId"));
			JSONObject r = new JSONObject(req.toString()).put("ReportId", id + 1).put("Answers", new JSONArray())
					.put("Images", new JSONArray());
			reports.put(r);
			return OrgServer.ok().put("Res", id + 1);
		});

		/*
		 * What GMSUser.SendQueryAnswers calls: PresetRepportId (sic; the CreateReport Res), Answers
		 * [{AnswerText, QueryId, QualityLevel}], OrgLogisticFacilityId. The answers are kept on the
		 * report; each must answer one of its preset report's questions.
		 */
		s.on("MobileGuard.svc", "SendPresetReportAnswers", (req, args, body) -> {
			JSONObject r = find(list(s, "reports"), "ReportId", req.optString("PresetRepportId"));
			if (r == null)
				return unknownReport();
			JSONArray answers = req.optJSONArray("Answers");
			if (answers == null)
				return OrgServer.fail(400, "No answers");
			JSONArray queries = preset(s, r.optString("PresetReportId")).optJSONArray("Queries");
			for (int i = 0; i < answers.length(); i++)
				if (find(queries, "QueryId", answers.getJSONObject(i).optString("QueryId")) == null)
					return OrgServer.fail(400, "Unknown question " + answers.getJSONObject(i).optString("QueryId"));
			r.put("Answers", answers).put("OrgLogisticFacilityId", req.opt("OrgLogisticFacilityId"));
			return OrgServer.ok().put("Res", true);
		});

		/* What uploadQueryImageTask sends: UploadQueryImage/<report id> with the JPEG as the body. */
		s.on("gmsfileupload.svc", "UploadQueryImage", (req, args, body) -> {
			JSONObject r = find(list(s, "reports"), "ReportId", args.isEmpty() ? "" : args.get(0));
			if (r == null)
				return unknownReport();
			if (body.length == 0)
				return OrgServer.fail(400, "No image");
			String name = "report" + r.optString("ReportId") + "-" + (r.getJSONArray("Images").length() + 1) + ".jpg";
			s.files.put(name, body);
			r.getJSONArray("Images").put(name);
			return OrgServer.ok().put("Res", s.fileUrl(name));
		});

		/* IsUs, OrganizationLink, SortField, bDesc, Language, SearchStr, ShowAll → Res [orders without their steps]. */
		s.on("scc.svc", "GetOrganizationOrderOperationalList", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return unknownOrg();
			JSONArray all = list(s, "sop"), res = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				res.put(copy(all.getJSONObject(i), "OrderOperationId", "OrderOperationName", "Descreption", "Remark"));
			return OrgServer.ok().put("Res", res);
		});

		/* The same fields plus OrganizationOrderOperationId → Items [{operationItemDescription}]. */
		s.on("scc.svc", "GetOrganizationOrderOperational", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return unknownOrg();
			JSONObject order = find(list(s, "sop"), "OrderOperationId", req.optString("OrganizationOrderOperationId"));
			return order == null ? OrgServer.fail(404, "Unknown order") : OrgServer.ok().put("Items", order.getJSONArray("Items"));
		});
	}

	private static JSONArray list(OrgServer s, String key) throws Exception {
		JSONArray a = s.data.optJSONArray(key);
		if (a == null)
			s.data.put(key, a = new JSONArray());
		return a;
	}

	/** The entry whose key (a number or a string) reads as value, or null. */
	private static JSONObject find(JSONArray a, String key, String value) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optString(key).equals(value))
				return a.optJSONObject(i);
		return null;
	}

	private static JSONObject preset(OrgServer s, String id) throws Exception {
		JSONArray all = list(s, "presetReports");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = find(all.getJSONObject(i).optJSONArray("Reports"), "ReportId", id);
			if (p != null)
				return p;
		}
		return null;
	}

	/** The keys as stored, a JSON null kept as null. */
	private static JSONObject copy(JSONObject o, String... keys) throws Exception {
		JSONObject c = new JSONObject();
		for (String k : keys)
			c.put(k, o.opt(k));
		return c;
	}

	private static JSONObject unknownOrg() throws Exception {
		return OrgServer.fail(404, "Unknown organisation code");
	}

	private static JSONObject unknownPreset() throws Exception {
		return OrgServer.fail(404, "Unknown preset report");
	}

	private static JSONObject unknownReport() throws Exception {
		return OrgServer.fail(404, "Unknown report");
	}
}
