/*
 * System audits (SA) and computed control (control and measurement), over the "audits" and
 * "computedControl" data.
 *
 * Audits: the lookup lists (suppliers, audit types, marks, categories, questions) are served as
 * stored. A computed report is kept as its header fields plus, per category of its audit type,
 * the answers sent (MarkId, QuestionTextId or QuestionText, Remark, Images). Saving again merges
 * the answers by category and question id. GetReport2 lists every category and question of the
 * audit type in catalogue order (the app pairs them by position with its cached catalogue), with
 * the marks computed: a question scores weight * Value / 100, marks with a negative Value leave
 * the question out, a category's TotalMark is its score over the weight counted (0-100) and the
 * SummaryMark is the categories' TotalMarks weighted by their Weight. Computed ids are derived:
 * category = report id * 1000 + SACatQuestionId, question = report id * 1000 + SAQuestionId.
 *
 * Computed control: every subject's criteria apply at every site. A criterion's CurrentGrade at a
 * site is the score of its last test there (0 when never tested), its WeightedGrade is
 * CurrentGrade * CriteriaWeight / 100, a subject's TotalWeightedScore at a site is the sum of its
 * criteria's WeightedGrades and a site's TotalWeightScore is the mean of its subjects' scores.
 */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AuditsEndpoints {

	private static final String DATE = "dd/MM/yyyy HH:mm";
	/** Days between tests for TestFrequency 1..8: daily, weekly, monthly, quarterly, semiannual, yearly, two months, two weeks. */
	private static final int[] PERIOD_DAYS = { 0, 1, 7, 30, 91, 182, 365, 61, 14 };

	private AuditsEndpoints() {
	}

	static void register(final OrgServer s) {
		final JSONObject a = s.data.optJSONObject("audits");
		final JSONObject cc = s.data.optJSONObject("computedControl");

		s.on("MobileGuard.svc", "GetSASuppliers", (req, args, body) -> list(s, req, a.getJSONArray("suppliers")));
		s.on("MobileGuard.svc", "GetSAReports", (req, args, body) -> list(s, req, a.getJSONArray("reports")));
		s.on("MobileGuard.svc", "GetMarksForReportToOrganization", (req, args, body) -> list(s, req, a.getJSONArray("marks")));
		s.on("MobileGuard.svc", "GetSACatQuestionsToOrganization", (req, args, body) -> list(s, req, a.getJSONArray("categories")));
		s.on("MobileGuard.svc", "GetSAQuestionsToOrganization", (req, args, body) -> list(s, req, a.getJSONArray("questions")));

		// userId, OrganizationLink → arr = the user's computed reports, latest check first.
		s.on("MobileGuard.svc", "GetAllComputedReport", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(404, "Unknown organisation");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			JSONArray all = a.getJSONArray("computed");
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optString("ScannerId").equals(req.optString("userId")))
					mine.add(all.getJSONObject(i));
			Collections.sort(mine, (x, y) -> Long.compare(time(y.optString("DateCheck")), time(x.optString("DateCheck"))));
			JSONArray arr = new JSONArray();
			for (JSONObject r : mine) {
				JSONObject sup = find(a.getJSONArray("suppliers"), "SupplierId", r.opt("Supplier"));
				arr.put(new JSONObject().put("SAComputedReportId", r.getInt("SAComputedReportId"))
						.put("SAComputedReportName", find(a.getJSONArray("reports"), "SAReportId", r.opt("ReportId"))
								.getJSONObject("Input").getString("Name"))
						.put("SAReportId", r.getInt("ReportId")).put("Status", r.optInt("Status") == 1)
						.put("DateStart", r.optString("DateStart")).put("DateCheck", r.optString("DateCheck"))
						.put("SupplierName", sup == null ? "" : sup.optString("SupplierName"))
						.put("ContactName", sup == null ? "" : sup.optString("ContactName")));
			}
			return OrgServer.ok().put("arr", arr);
		});

		// id, userId → the report with every category and question of its audit type.
		s.on("MobileGuard.svc", "GetReport2", (req, args, body) -> {
			JSONObject r = find(a.getJSONArray("computed"), "SAComputedReportId", req.opt("id"));
			return r == null ? OrgServer.fail(404, "Unknown report") : report2(s, a, r);
		});

		s.on("MobileGuard.svc", "CreateComputedSAReport", (req, args, body) -> create(s, a, req));

		// Raw JPEG body; args = SAComputedReportId, SAQuestionId. The photo joins the question's Images.
		s.on("gmsfileupload.svc", "UploadSAComputedQuestion", (req, args, body) -> {
			JSONObject r = args.size() < 2 ? null : find(a.getJSONArray("computed"), "SAComputedReportId", args.get(0));
			if (r == null)
				return OrgServer.fail(404, "Unknown report");
			JSONObject q = find(a.getJSONArray("questions"), "SAQuestionId", args.get(1));
			JSONObject cat = q == null ? null : find(a.getJSONArray("categories"), "SACatQuestionId", q.opt("SACatQuestionId"));
			if (cat == null || !cat.optString("SAReportId").equals(r.optString("ReportId")))
				return OrgServer.fail(404, "The question is not in this audit");
			if (body.length == 0)
				return OrgServer.fail(400, "No image");
			JSONArray images = answer(r, cat, q).getJSONArray("Images");
			String name = "sa" + args.get(0) + "_" + args.get(1) + "_" + (images.length() + 1) + ".jpg";
			s.files.put(name, body);
			images.put(name);
			return OrgServer.ok().put("Res", s.fileUrl(name));
		});

		// OrganizationLink → arr = [{SiteId, SiteName, TotalWeightScore}].
		s.on("MobileGuard.svc", "GetSites", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(404, "Unknown organisation");
			JSONArray arr = new JSONArray(), sites = cc.getJSONArray("sites");
			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				double sum = 0;
				JSONArray subjects = cc.getJSONArray("subjects");
				for (int j = 0; j < subjects.length(); j++)
					sum += subjectScore(cc, site.getInt("SiteId"), subjects.getJSONObject(j).getInt("CC_ControlSubjectId"));
				arr.put(new JSONObject().put("SiteId", site.getInt("SiteId")).put("SiteName", site.getString("SiteName"))
						.put("TotalWeightScore", subjects.length() == 0 ? 0 : round(sum / subjects.length())));
			}
			return OrgServer.ok().put("arr", arr);
		});

		// OrganizationLink, SiteId → arr = [{CC_ControlSubjectId, NameCC_ControlSubject, TotalWeightedScore}].
		s.on("MobileGuard.svc", "GetCC_ControlSubjects", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(404, "Unknown organisation");
			if (find(cc.getJSONArray("sites"), "SiteId", req.opt("SiteId")) == null)
				return OrgServer.fail(404, "Unknown site");
			JSONArray arr = new JSONArray(), subjects = cc.getJSONArray("subjects");
			for (int j = 0; j < subjects.length(); j++) {
				JSONObject sub = subjects.getJSONObject(j);
				arr.put(new JSONObject().put("CC_ControlSubjectId", sub.getInt("CC_ControlSubjectId"))
						.put("NameCC_ControlSubject", sub.getString("NameCC_ControlSubject"))
						.put("TotalWeightedScore", round(subjectScore(cc, req.getInt("SiteId"), sub.getInt("CC_ControlSubjectId")))));
			}
			return OrgServer.ok().put("arr", arr);
		});

		// OrganizationLink, SiteId, SubjectId → LControlCriteria of that subject at that site.
		s.on("MobileGuard.svc", "GetComputedControlTestsNew", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(404, "Unknown organisation");
			if (find(cc.getJSONArray("sites"), "SiteId", req.opt("SiteId")) == null
					|| find(cc.getJSONArray("subjects"), "CC_ControlSubjectId", req.opt("SubjectId")) == null)
				return OrgServer.fail(404, "Unknown site or subject");
			JSONArray arr = new JSONArray(), criteria = cc.getJSONArray("criteria");
			for (int i = 0; i < criteria.length(); i++) {
				JSONObject c = criteria.getJSONObject(i);
				if (c.optInt("CC_ControlSubjectId") != req.getInt("SubjectId"))
					continue;
				JSONObject last = lastTest(cc, req.getInt("SiteId"), c.getInt("CriteriaID"));
				double grade = last == null ? 0 : last.getDouble("TestScore");
				arr.put(new JSONObject().put("CriteriaID", c.getInt("CriteriaID")).put("CriteriaName", c.getString("CriteriaName"))
						.put("TestFrequency", c.getString("TestFrequency")).put("CriteriaWeight", c.getString("CriteriaWeight"))
						.put("CurrentGrade", String.valueOf(round(grade)))
						.put("WeightedGrade", String.valueOf(round(grade * c.getDouble("CriteriaWeight") / 100)))
						.put("SdateLastTest", last == null ? "" : last.getString("TestDate"))
						.put("Remark", last == null ? "" : last.optString("Remark")));
			}
			return OrgServer.ok().put("LControlCriteria", arr);
		});

		// CC_CriteriaComputedTest {CCCriteriaId, Cc_SiteId, TestScore 0-100, TesterName, TesterPosition, Remark}.
		s.on("MobileGuard.svc", "AssignCC_CriteriaComputedTest", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(404, "Unknown organisation");
			JSONObject t = req.getJSONObject("CC_CriteriaComputedTest");
			if (find(cc.getJSONArray("criteria"), "CriteriaID", t.opt("CCCriteriaId")) == null
					|| find(cc.getJSONArray("sites"), "SiteId", t.opt("Cc_SiteId")) == null)
				return OrgServer.fail(404, "Unknown criterion or site");
			double score;
			try {
				score = Double.parseDouble(t.optString("TestScore").trim());
			} catch (NumberFormatException e) {
				score = -1;
			}
			if (!(score >= 0 && score <= 100))
				return OrgServer.fail(400, "The score must be a number from 0 to 100");
			JSONArray tests = cc.getJSONArray("tests");
			tests.put(new JSONObject().put("CCCriteriaId", t.getInt("CCCriteriaId")).put("Cc_SiteId", t.getInt("Cc_SiteId"))
					.put("TestScore", score).put("TesterName", t.optString("TesterName"))
					.put("TesterPosition", t.optString("TesterPosition")).put("Remark", t.optString("Remark"))
					.put("TestDate", new SimpleDateFormat(DATE, Locale.ROOT).format(new Date())));
			return OrgServer.ok().put("Response", String.valueOf(tests.length()));
		});

		// OrganizationLink, MissionStatus (a subject id, 0 = all) → Res = the criterion tests due
		// across the sites: never tested, or last tested longer ago than the criterion's frequency.
		s.on("scc.svc", "GetCCNextCategoryTestCount", (req, args, body) -> {
			if (!s.isOrg(req.optString("OrganizationLink")))
				return OrgServer.fail(404, "Unknown organisation");
			int due = 0;
			JSONArray sites = cc.getJSONArray("sites"), criteria = cc.getJSONArray("criteria");
			for (int i = 0; i < sites.length(); i++)
				for (int j = 0; j < criteria.length(); j++) {
					JSONObject c = criteria.getJSONObject(j);
					if (req.optInt("MissionStatus") != 0 && c.optInt("CC_ControlSubjectId") != req.optInt("MissionStatus"))
						continue;
					JSONObject last = lastTest(cc, sites.getJSONObject(i).getInt("SiteId"), c.getInt("CriteriaID"));
					if (last == null || System.currentTimeMillis() - time(last.getString("TestDate"))
							> PERIOD_DAYS[Math.max(0, Math.min(8, c.optInt("TestFrequency")))] * 86400000L)
						due++;
				}
			return OrgServer.ok().put("Res", due);
		});
	}

	private static JSONObject list(OrgServer s, JSONObject req, JSONArray arr) throws JSONException {
		return s.isOrg(req.optString("OrganizationLink")) ? OrgServer.ok().put("arr", arr) : OrgServer.fail(404, "Unknown organisation");
	}

	/** The entry of arr whose key equals id (compared as text), or null. */
	private static JSONObject find(JSONArray arr, String key, Object id) {
		for (int i = 0; arr != null && i < arr.length(); i++)
			if (id != null && arr.optJSONObject(i).optString(key).equals(String.valueOf(id).trim()))
				return arr.optJSONObject(i);
		return null;
	}

	private static long time(String date) {
		try {
			return new SimpleDateFormat(DATE, Locale.ROOT).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** The stored answers of report r in category cat, made empty when missing. */
	private static JSONObject storedCategory(JSONObject r, JSONObject cat) throws JSONException {
		JSONArray cats = r.getJSONArray("Categories");
		JSONObject sc = find(cats, "SACatQuestionId", cat.get("SACatQuestionId"));
		if (sc == null)
			cats.put(sc = new JSONObject().put("SACatQuestionId", cat.getInt("SACatQuestionId")).put("Remark", "")
					.put("Questions", new JSONArray()));
		return sc;
	}

	/** The stored answer of report r to question q of category cat, made empty when missing. */
	private static JSONObject answer(JSONObject r, JSONObject cat, JSONObject q) throws JSONException {
		JSONObject sc = storedCategory(r, cat);
		JSONObject sq = find(sc.getJSONArray("Questions"), "QuestionId", q.get("SAQuestionId"));
		if (sq == null)
			sc.getJSONArray("Questions").put(sq = new JSONObject().put("QuestionId", q.getInt("SAQuestionId")).put("MarkId", 3)
					.put("QuestionTextId", 0).put("Remark", ""));
		if (!sq.has("Images"))
			sq.put("Images", new JSONArray());
		return sq;
	}

	/** The categories (in catalogue order) of audit type reportId. */
	private static List<JSONObject> categories(JSONObject a, Object reportId) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray all = a.getJSONArray("categories");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString("SAReportId").equals(String.valueOf(reportId)))
				l.add(all.getJSONObject(i));
		return l;
	}

	private static List<JSONObject> questions(JSONObject a, JSONObject cat) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray all = a.getJSONArray("questions");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString("SACatQuestionId").equals(cat.optString("SACatQuestionId")))
				l.add(all.getJSONObject(i));
		return l;
	}

	private static JSONObject report2(OrgServer s, JSONObject a, JSONObject r) throws JSONException {
		JSONObject marks = find(a.getJSONArray("marks"), "ReportId", r.opt("ReportId"));
		JSONArray lmarks = marks == null ? new JSONArray() : marks.getJSONArray("LMarks");
		int id = r.getInt("SAComputedReportId");
		JSONArray cats = new JSONArray();
		double sum = 0, weights = 0;
		for (JSONObject cat : categories(a, r.get("ReportId"))) {
			JSONArray qs = new JSONArray();
			double score = 0, counted = 0;
			for (JSONObject q : questions(a, cat)) {
				JSONObject ans = answer(r, cat, q);
				JSONObject mark = find(lmarks, "MarkId", ans.opt("MarkId"));
				int value = mark == null ? -1 : mark.getInt("Value");
				if (value >= 0) {
					score += q.getDouble("Weight") * value / 100;
					counted += q.getDouble("Weight");
				}
				JSONArray urls = new JSONArray();
				for (int k = 0; k < ans.getJSONArray("Images").length(); k++)
					urls.put(s.fileUrl(ans.getJSONArray("Images").getString(k)));
				qs.put(new JSONObject().put("QuestionComputedId", id * 1000 + q.getInt("SAQuestionId"))
						.put("Info", q.optString("Remark")).put("Images", urls).put("AnswerMark", mark == null ? 0 : value)
						.put("Note", ans.optString("Remark")).put("QuestionTextId", ans.optInt("QuestionTextId"))
						.put("Answer", ans.optString("QuestionText")));
			}
			double total = counted == 0 ? 0 : round(score * 100 / counted);
			if (counted > 0) {
				sum += total * cat.getDouble("Weight");
				weights += cat.getDouble("Weight");
			}
			cats.put(new JSONObject().put("CoputedCategoryId", id * 1000 + cat.getInt("SACatQuestionId"))
					.put("Name", cat.getJSONObject("Input").getString("Name")).put("TotalMark", total)
					.put("TotalWeight", cat.get("Weight"))
					.put("Remark", storedCategory(r, cat).optString("Remark")).put("Questions", qs));
		}
		return OrgServer.ok().put("SAComputedReportId", id).put("ReportId", r.get("ReportId"))
				.put("SummaryMark", String.format(Locale.ROOT, "%.2f", weights == 0 ? 0 : sum / weights))
				.put("Remark", r.optString("Remark")).put("Participants", r.optString("Participants"))
				.put("DateStart", r.optString("DateStart")).put("DateCheck", r.optString("DateCheck"))
				.put("Supplier", r.getInt("Supplier")).put("Status", r.optInt("Status")).put("Categories", cats);
	}

	/**
	 * SAComputedReport {ScannerId, Supplier, Remark, Participants, DateStart, DateCheck, Status,
	 * SAComputedReportId when saving again}, ReportId, CatAndQuestion, userId → Res = the report id.
	 * Everything is checked before anything is stored.
	 */
	private static JSONObject create(OrgServer s, JSONObject a, JSONObject req) throws JSONException {
		if (s.user(req.opt("userId")) == null)
			return OrgServer.unknownUser();
		JSONObject h = req.getJSONObject("SAComputedReport");
		if (find(a.getJSONArray("reports"), "SAReportId", req.opt("ReportId")) == null)
			return OrgServer.fail(404, "Unknown audit type");
		if (find(a.getJSONArray("suppliers"), "SupplierId", h.opt("Supplier")) == null)
			return OrgServer.fail(400, "Unknown supplier");
		if (h.optString("DateCheck").trim().isEmpty())
			return OrgServer.fail(400, "The check date is missing");
		JSONArray computed = a.getJSONArray("computed");
		JSONObject r = null;
		if (!h.optString("SAComputedReportId").isEmpty()) {
			r = find(computed, "SAComputedReportId", h.opt("SAComputedReportId"));
			if (r == null || !r.optString("ReportId").equals(req.optString("ReportId")))
				return OrgServer.fail(404, "Unknown report");
		}
		JSONObject marks = find(a.getJSONArray("marks"), "ReportId", req.opt("ReportId"));
		List<JSONObject> cats = categories(a, req.get("ReportId"));
		JSONArray sent = req.optJSONArray("CatAndQuestion");
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject c = find(new JSONArray(cats), "SACatQuestionId", sent.getJSONObject(i).opt("SACatQuestionId"));
			if (c == null)
				return OrgServer.fail(400, "The category is not in this audit");
			JSONArray lq = sent.getJSONObject(i).optJSONArray("LQuestion");
			for (int j = 0; lq != null && j < lq.length(); j++) {
				JSONObject q = lq.getJSONObject(j);
				if (find(new JSONArray(questions(a, c)), "SAQuestionId", q.opt("QuestionId")) == null)
					return OrgServer.fail(400, "The question is not in this category");
				if (marks != null && find(marks.getJSONArray("LMarks"), "MarkId", q.opt("MarkId")) == null)
					return OrgServer.fail(400, "Unknown mark");
			}
		}
		if (r == null) {
			int id = 700;
			for (int i = 0; i < computed.length(); i++)
				id = Math.max(id, computed.getJSONObject(i).getInt("SAComputedReportId"));
			computed.put(r = new JSONObject().put("SAComputedReportId", id + 1).put("ReportId", req.getInt("ReportId"))
					.put("ScannerId", h.optInt("ScannerId", req.getInt("userId"))).put("DateStart", h.optString("DateStart"))
					.put("Categories", new JSONArray()));
		}
		r.put("Supplier", h.getInt("Supplier")).put("Remark", h.optString("Remark"))
				.put("Participants", h.optString("Participants")).put("DateCheck", h.getString("DateCheck"))
				.put("Status", h.optInt("Status"));
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject c = find(new JSONArray(cats), "SACatQuestionId", sent.getJSONObject(i).opt("SACatQuestionId"));
			JSONArray lq = sent.getJSONObject(i).optJSONArray("LQuestion");
			for (int j = 0; lq != null && j < lq.length(); j++) {
				JSONObject q = lq.getJSONObject(j);
				JSONObject ans = answer(r, c, find(a.getJSONArray("questions"), "SAQuestionId", q.opt("QuestionId")));
				ans.put("MarkId", q.optInt("MarkId")).put("Remark", q.optString("Remark"));
				if (q.has("QuestionText"))
					ans.put("QuestionText", q.optString("QuestionText")).remove("QuestionTextId");
				else
					ans.put("QuestionTextId", q.optInt("QuestionTextId")).remove("QuestionText");
			}
			storedCategory(r, c).put("Remark", sent.getJSONObject(i).optString("Remark"));
		}
		return OrgServer.ok().put("Res", String.valueOf(r.getInt("SAComputedReportId")));
	}

	private static JSONObject lastTest(JSONObject cc, int siteId, int criteriaId) throws JSONException {
		JSONObject last = null;
		JSONArray tests = cc.getJSONArray("tests");
		for (int i = 0; i < tests.length(); i++) {
			JSONObject t = tests.getJSONObject(i);
			if (t.getInt("Cc_SiteId") == siteId && t.getInt("CCCriteriaId") == criteriaId
					&& (last == null || time(t.getString("TestDate")) >= time(last.getString("TestDate"))))
				last = t;
		}
		return last;
	}

	private static double subjectScore(JSONObject cc, int siteId, int subjectId) throws JSONException {
		double sum = 0;
		JSONArray criteria = cc.getJSONArray("criteria");
		for (int i = 0; i < criteria.length(); i++) {
			JSONObject c = criteria.getJSONObject(i);
			JSONObject last = c.optInt("CC_ControlSubjectId") == subjectId ? lastTest(cc, siteId, c.getInt("CriteriaID")) : null;
			if (last != null)
				sum += last.getDouble("TestScore") * c.getDouble("CriteriaWeight") / 100;
		}
		return sum;
	}
}
