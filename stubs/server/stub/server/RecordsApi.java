package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Backend replacement, area "records": a patient's measures, treatments, diagnoses and the doctors'
 * advice (/dossier), questionnaires (/wenjuan), health videos (/video), referrals (/trans), and the
 * seed images and videos under /records/ (see stubs/README.md "### records"; tables in
 * sql/records.sql).
 */
public class RecordsApi implements Api {

	/** A measure as the app's Measures reads it, with the latest advice on it. */
	private static final String MEASURE = "SELECT m.measure_id AS \"MEASUREID\", m.mea_type AS \"MEATYPE\", "
			+ "m.value1 AS \"VALUE1\", m.value2 AS \"VALUE2\", m.create_time AS \"CREATETIME\", "
			+ "a.advice_id AS \"ADVICEID\", a.content AS \"ADVICECONTENT\" FROM measure m "
			+ "LEFT JOIN advice a ON a.advice_id = (SELECT MAX(advice_id) FROM advice WHERE type = 1 AND extend_id = m.measure_id) ";

	/** A referral request as the app's Referral reads it (without medicinelist). */
	private static final String REFERRAL = "SELECT r.trans_id AS \"transId\", r.user_id AS \"userId\", "
			+ "r.doctor_id AS \"doctorId\", r.status AS \"status\", u.user_name AS \"userName\", u.code AS \"code\", "
			+ "u.sex AS \"sex\", u.head_portrait AS \"headportrait\", d.hospital_name AS \"hospitalName\", "
			+ "d.dept_name AS \"deptName\", d.user_name AS \"objectiveName\", r.create_time AS \"createTime\" "
			+ "FROM referral r JOIN users u ON u.user_id = r.user_id JOIN users d ON d.user_id = r.doctor_id ";

	private static final String PAPER = "SELECT p.paper_id AS \"paperId\", p.paper_title AS \"paperTitle\", "
			+ "p.paper_desc AS \"paperDesc\", p.disease_id AS \"diseaseId\" FROM wj_paper p ";

	@Override
	public void register(BackendServer s) {
		Store db = s.db;

		s.on("/dossier", 90001, req -> {
			int patientId = req.i("patientId");
			long now = System.currentTimeMillis();
			double[][] values = { { 1, req.i("dbp"), req.i("sbp") }, { 3, req.params.getDoubleValue("auxillaryTem"), 0 },
					{ 4, req.params.getDoubleValue("mouthTem"), 0 }, { 6, req.i("pulse"), 0 }, { 8, req.i("smokeNum"), 0 },
					{ 10, req.params.getDoubleValue("height"), 0 }, { 9, req.params.getDoubleValue("weight"), 0 } };
			for (double[] v : values) {
				db.insert("INSERT INTO measure (patient_id, mea_type, value1, value2, create_time) VALUES (?, ?, ?, ?, ?)",
						patientId, (int) v[0], v[1], v[2], now);
			}
			return null;
		});

		s.on("/dossier", 900021, req -> {
			int meaType = req.i("meaType");
			return body("MEASURELIST", db.query(MEASURE + "WHERE m.patient_id = ? AND (m.mea_type = ? OR (? = 3 AND m.mea_type IN (4, 5))) "
					+ "ORDER BY m.create_time DESC, m.measure_id DESC LIMIT ? OFFSET ?",
					req.i("patientId"), meaType, meaType, req.i("pageSize"), offset(req)));
		});

		s.on("/dossier", 900031, req -> {
			int patientId = req.i("patientId");
			int treatId = req.i("treatId");
			if (treatId == 0) {
				treatId = db.insert("INSERT INTO treatment (patient_id, doctor_id, content, create_time) VALUES (?, ?, ?, ?)",
						patientId, req.userId, req.s("content"), req.l("timeStmp"));
			} else if (db.update("UPDATE treatment SET content = ?, create_time = ? WHERE treat_id = ? AND patient_id = ?",
					req.s("content"), req.l("timeStmp"), treatId, patientId) == 0) {
				throw new ApiError("诊疗记录不存在");
			}
			db.update("DELETE FROM treatment_file WHERE treat_id = ?", treatId);
			JSONArray files = req.params.getJSONArray("fileList");
			for (int i = 0; files != null && i < files.size(); i++) {
				db.insert("INSERT INTO treatment_file (treat_id, file_url) VALUES (?, ?)", treatId,
						files.getJSONObject(i).getString("fileUrl"));
			}
			return null;
		});

		s.on("/dossier", 900041, req -> {
			List<JSONObject> treats = db.query("SELECT t.treat_id AS \"treatId\", t.content AS \"content\", "
					+ "t.create_time AS \"createTime\", (SELECT a.content FROM advice a WHERE a.advice_id = "
					+ "(SELECT MAX(advice_id) FROM advice WHERE type = 2 AND extend_id = t.treat_id)) AS \"adviceContent\" "
					+ "FROM treatment t WHERE t.patient_id = ? ORDER BY t.create_time DESC, t.treat_id DESC LIMIT ? OFFSET ?",
					req.i("patientId"), req.i("pageSize"), offset(req));
			for (JSONObject t : treats) {
				List<JSONObject> files = db.query("SELECT file_id AS \"fileId\", file_url AS \"fileUrl\" FROM treatment_file "
						+ "WHERE treat_id = ? ORDER BY file_id", t.getIntValue("treatId"));
				for (JSONObject f : files) {
					f.put("fileUrl", url(s, f.getString("fileUrl")));
				}
				t.put("fileList", files);
				t.put("imageUrl", files.isEmpty() ? null : files.get(0).getString("fileUrl"));
			}
			return body("TREATLIST", treats);
		});

		s.on("/dossier", 90005, req -> {
			int patientId = req.i("patientId");
			int diagnosisId = req.i("diagnosisId");
			if (diagnosisId == 0) {
				diagnosisId = db.insert("INSERT INTO patient_diagnosis (patient_id, create_time) VALUES (?, ?)", patientId,
						System.currentTimeMillis());
			} else if (db.update("UPDATE patient_diagnosis SET create_time = ? WHERE diagnosis_id = ? AND patient_id = ?",
					System.currentTimeMillis(), diagnosisId, patientId) == 0) {
				throw new ApiError("诊断记录不存在");
			}
			db.update("DELETE FROM patient_diagnosis_ic WHERE diagnosis_id = ?", diagnosisId);
			for (String icId : req.s("icIds").split(",")) {
				db.update("INSERT INTO patient_diagnosis_ic (diagnosis_id, ic_id) VALUES (?, ?)", diagnosisId,
						Integer.parseInt(icId.trim()));
			}
			return null;
		});

		s.on("/dossier", 90006, req -> {
			List<JSONObject> diagnoses = db.query("SELECT diagnosis_id AS \"diagnosisId\", create_time AS \"createTime\" "
					+ "FROM patient_diagnosis WHERE patient_id = ? ORDER BY create_time DESC, diagnosis_id DESC LIMIT ? OFFSET ?",
					req.i("patientId"), req.i("pageSize"), offset(req));
			for (JSONObject d : diagnoses) {
				d.put("icList", db.query("SELECT c.ic_id AS \"icId\", c.ic_code AS \"icCode\", c.ic_name AS \"icName\", "
						+ "c.ic_desc AS \"icDesc\", c.pinyin AS \"pinyin\" FROM patient_diagnosis_ic i "
						+ "JOIN diagnosis c ON c.ic_id = i.ic_id WHERE i.diagnosis_id = ? ORDER BY c.pinyin, c.ic_id",
						d.getIntValue("diagnosisId")));
			}
			return body("DIAGNOSISLIST", diagnoses);
		});

		s.on("/dossier", 90007, req -> {
			if (req.i("type") != 0) {
				throw new ApiError("不支持的记录类型");
			}
			if (db.update("DELETE FROM wj_record WHERE record_id = ? AND user_id = ?", req.i("recordId"), req.i("patientId")) == 0) {
				throw new ApiError("记录不存在");
			}
			return null;
		});

		s.on("/dossier", 90008, req -> {
			JSONObject advice = db.one("SELECT a.advice_id AS \"adviceid\", a.doctor_id AS \"doctorid\", d.code AS \"doctorcode\", "
					+ "d.user_name AS \"doctorname\", d.sex AS \"doctorgender\", d.head_portrait AS \"doctorhead\", "
					+ "a.patient_id AS \"patientid\", p.code AS \"patientcode\", p.user_name AS \"patientname\", "
					+ "p.sex AS \"patientgender\", p.head_portrait AS \"patienthead\", a.create_time / 1000 AS \"createtime\", "
					+ "a.content AS \"advicecontent\" FROM advice a JOIN users d ON d.user_id = a.doctor_id "
					+ "JOIN users p ON p.user_id = a.patient_id WHERE a.patient_id = ? AND a.doctor_id = ? AND a.type = ? "
					+ "AND a.extend_id = ? ORDER BY a.advice_id DESC LIMIT 1",
					req.i("patientId"), req.i("doctorId"), req.i("type"), req.i("extendId"));
			return advice == null ? null : body("DIAGNOSISLIST", advice);
		});

		s.on("/dossier", 90009, req -> {
			int patientId = req.i("patientId");
			int type = req.i("type");
			String[] record = { "SELECT 1 FROM wj_record WHERE record_id = ? AND user_id = ?",
					"SELECT 1 FROM measure WHERE measure_id = ? AND patient_id = ?",
					"SELECT 1 FROM treatment WHERE treat_id = ? AND patient_id = ?" };
			if (type < 0 || type >= record.length || db.one(record[type], req.i("extendId"), patientId) == null) {
				throw new ApiError("记录不存在");
			}
			String content = req.s("content");
			if (content == null || content.trim().isEmpty()) {
				throw new ApiError("建议不能为空");
			}
			db.insert("INSERT INTO advice (patient_id, doctor_id, type, extend_id, content, create_time) VALUES (?, ?, ?, ?, ?, ?)",
					patientId, req.i("doctorId"), type, req.i("extendId"), content, System.currentTimeMillis());
			return null;
		});

		s.on("/wenjuan", 70001, req -> body("WENJUANLIST", db.query(PAPER + "WHERE p.disease_id = ? ORDER BY p.paper_id",
				Integer.parseInt(req.s("diseaseId").trim()))));

		s.on("/wenjuan", 70002, req -> body("WENJUANLIST", db.query(PAPER + "JOIN wj_assign w ON w.paper_id = p.paper_id "
				+ "WHERE w.patient_id = ? ORDER BY w.create_time DESC, p.paper_id", req.i("patientId"))));

		s.on("/wenjuan", 70003, req -> {
			List<JSONObject> records = db.query("SELECT record_id AS \"recordId\", create_time AS \"createTime\" FROM wj_record "
					+ "WHERE user_id = ? AND paper_id = ? ORDER BY create_time DESC, record_id DESC LIMIT ? OFFSET ?",
					req.i("userId"), req.i("paperId"), req.i("pageSize"), offset(req));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (JSONObject r : records) {
				r.put("createTime", format.format(new Date(r.getLongValue("createTime"))));
			}
			return body("PAPERLIST", records);
		});

		s.on("/video", 80001, req -> {
			List<JSONObject> videos = db.query("SELECT video_title AS \"videoTitle\", video_desc AS \"videoDesc\", "
					+ "video_url AS \"videoUrl\" FROM healthy_video WHERE disease_id = 0 OR disease_id IN "
					+ "(SELECT mp_id FROM user_medicine WHERE user_id = ? AND extend_type = 2) ORDER BY video_id", req.i("userId"));
			for (JSONObject v : videos) {
				v.put("videoUrl", url(s, v.getString("videoUrl")));
			}
			return body("VIDEOLIST", videos);
		});

		s.on("/trans", 40001, req -> {
			if (db.one("SELECT 1 FROM users WHERE user_id = ? AND user_type = 1", req.i("objectiveId")) == null) {
				throw new ApiError("医生不存在");
			}
			db.insert("INSERT INTO referral (user_id, doctor_id, hospital_id, dept_id, reason, status, create_time) "
					+ "VALUES (?, ?, ?, ?, ?, 0, ?)", req.i("userId"), req.i("objectiveId"), req.i("hospitalId"), req.i("deptId"),
					req.s("reason"), System.currentTimeMillis());
			return null;
		});

		s.on("/trans", 40002, req -> body("REFERRAL", referrals(db, REFERRAL + "WHERE r.user_id = ? "
				+ "ORDER BY r.create_time DESC, r.trans_id DESC", req.i("userId"))));

		s.on("/trans", 40003, req -> {
			if (db.update("DELETE FROM referral WHERE trans_id = ? AND user_id = ?", req.i("transId"), req.i("userId")) == 0) {
				throw new ApiError("转诊申请不存在");
			}
			return null;
		});

		s.on("/trans", 40004, req -> {
			int status = req.i("status");
			if (status != 1 && status != 2) {
				throw new ApiError("status must be 1 or 2");
			}
			if (db.update("UPDATE referral SET status = ? WHERE trans_id = ? AND user_id = ? AND doctor_id = ? AND status = 0",
					status, req.i("transId"), req.i("userId"), req.i("doctorId")) == 0) {
				throw new ApiError("转诊申请不存在或已处理");
			}
			return null;
		});

		s.on("/trans", 40005, req -> body("REFERRALLIST", referrals(db, REFERRAL + "WHERE r.doctor_id = ? "
				+ "ORDER BY r.create_time DESC, r.trans_id DESC", req.i("doctorId"))));

		s.http.createContext("/records/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/records/".length());
			InputStream in = name.contains("/") ? null : RecordsApi.class.getResourceAsStream("/records/" + name);
			if (in == null) {
				BackendServer.send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			byte[] data = in.readAllBytes();
			in.close();
			BackendServer.send(ex, 200, name.endsWith(".png") ? "image/png" : "video/mp4", data);
		});
	}

	/** Requests with their users' diseases (medicinelist). */
	private static List<JSONObject> referrals(Store db, String sql, Object... args) throws Exception {
		List<JSONObject> rows = db.query(sql, args);
		for (JSONObject r : rows) {
			r.put("medicinelist", db.query("SELECT id AS \"id\", mp_id AS \"mpId\", mp_name AS \"mpName\", "
					+ "extend_type AS \"extendType\" FROM user_medicine WHERE user_id = ? AND extend_type = 2 ORDER BY id",
					r.getIntValue("userId")));
		}
		return rows;
	}

	/** A stored path on this server (the seed files) as a full URL; other URLs as they are. */
	private static String url(BackendServer s, String stored) {
		return stored != null && stored.startsWith("/") ? s.baseUrl() + stored : stored;
	}

	/** Pages count from 1. */
	private static int offset(Request req) {
		return Math.max(req.i("page") - 1, 0) * req.i("pageSize");
	}

	private static JSONObject body(String key, Object value) {
		JSONObject body = new JSONObject(true);
		body.put(key, value);
		return body;
	}
}
