package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Backend replacement, area "accounts": SMS codes, register, login, passwords, device tokens
 * (/register), user profiles (/userinfo) and the job titles (/other 60009). See stubs/README.md.
 */
public class AccountApi implements Api {

	private static final SecureRandom random = new SecureRandom();

	static final String DOCTOR_INFO = "SELECT u.user_id AS \"userId\", u.user_type AS \"userType\", u.user_name AS \"userName\","
			+ " u.sex AS \"sex\", u.birthday AS \"birthday\", u.email AS \"email\", CAST(u.phone AS VARCHAR) AS \"mobile\","
			+ " u.code AS \"code\", u.job_title_id AS \"jobTitleId\", j.jobtitle_name AS \"jobTitle\", u.dept_name AS \"deptName\","
			+ " u.dept_id AS \"deptid\", u.hospital_name AS \"hosPitaname\", u.hospital_id AS \"hosPitalid\","
			+ " u.introduce AS \"introduce\", u.head_portrait AS \"headPortrait\", u.verify AS \"verify\","
			+ " u.login_time AS \"loginTime\" FROM users u LEFT JOIN job_title j ON j.jobtitle_id = u.job_title_id"
			+ " WHERE u.user_id = ? AND u.user_type = 1";

	@Override
	public void register(BackendServer s) {
		Store db = s.db;

		s.on("/register", 10001, req -> {
			long phone = req.l("phone");
			if (req.params.containsKey("userType")
					&& db.one("SELECT user_id FROM users WHERE phone = ? AND user_type = ?", phone, req.i("userType")) != null) {
				throw new ApiError("手机号码已经注册过");
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			// the code goes to the phone by SMS (here: the sms_code table), never to the app
			db.update("MERGE INTO sms_code (phone, code) KEY (phone) VALUES (?, ?)", phone, code);
			return new JSONObject();
		});

		s.on("/register", 10002, req -> {
			long phone = req.l("phone");
			checkCode(db, phone, req.s("chcode"));
			if (db.one("SELECT user_id FROM users WHERE phone = ? AND user_type = ?", phone, req.i("userType")) != null) {
				throw new ApiError("手机号码已经注册过");
			}
			String name = req.s("userName");
			int userId = db.insert("INSERT INTO users (user_type, phone, password, user_name, verify) VALUES (?, ?, ?, ?, 0)",
					req.i("userType"), phone, req.s("password"), name == null || name.isEmpty() ? null : name);
			db.update("UPDATE users SET code = ? WHERE user_id = ?", String.valueOf(100000 + userId), userId);
			db.update("DELETE FROM sms_code WHERE phone = ?", phone);
			JSONObject body = new JSONObject();
			body.put("USERID", userId);
			return body;
		});

		s.on("/register", 10003, req -> {
			JSONObject user = db.one("SELECT user_id AS \"userId\" FROM users WHERE phone = ? AND user_type = ? AND LOWER(password) = LOWER(?)",
					phone(req.s("account")), req.i("userType"), req.s("password"));
			if (user == null) {
				throw new ApiError("用户名或密码错误");
			}
			String chcode = UUID.randomUUID().toString().replace("-", "");
			db.update("UPDATE users SET chcode = ?, login_time = ? WHERE user_id = ?", chcode, System.currentTimeMillis(),
					user.getIntValue("userId"));
			JSONObject body = new JSONObject();
			body.put("USERID", user.getIntValue("userId"));
			body.put("CHCODE", chcode);
			return body;
		});

		s.on("/register", 10004, req -> {
			long phone = req.l("phone");
			checkCode(db, phone, req.s("chcode"));
			if (db.update("UPDATE users SET password = ? WHERE phone = ? AND user_type = ?", req.s("newPassword"), phone,
					req.i("userType")) == 0) {
				throw new ApiError("手机号码未注册");
			}
			db.update("DELETE FROM sms_code WHERE phone = ?", phone);
			return null;
		});

		s.on("/register", 10005, req -> {
			if (db.update("UPDATE users SET password = ? WHERE phone = ? AND user_type = ? AND LOWER(password) = LOWER(?)",
					req.s("newPassword"), phone(req.s("account")), req.i("userType"), req.s("oldPassword")) == 0) {
				throw new ApiError("原密码错误");
			}
			return null;
		});

		s.on("/register", 100013, req -> {
			db.update("UPDATE users SET device_type = ?, device_token = ? WHERE user_id = ?", req.i("deviceType"),
					req.s("deviceToken"), req.i("userId"));
			return null;
		});

		s.on("/userinfo", 20001, req -> info(db.one(DOCTOR_INFO, req.i("userId"))));

		s.on("/userinfo", 20002, req -> {
			String[][] fields = { { "userName", "user_name" }, { "sex", "sex" }, { "birthday", "birthday" },
					{ "email", "email" }, { "jobTitleId", "job_title_id" }, { "introduce", "introduce" },
					{ "headPortrait", "head_portrait" } };
			for (String[] f : fields) {
				if (req.params.containsKey(f[0])) {
					db.update("UPDATE users SET " + f[1] + " = ? WHERE user_id = ? AND user_type = 1", req.params.get(f[0]),
							req.i("userId"));
				}
			}
			return null;
		});

		s.on("/userinfo", 20003, req -> info(db.one(DOCTOR_INFO, req.i("doctorId"))));

		s.on("/userinfo", 20004, req -> {
			int patientId = req.i("patientId");
			JSONObject user = db.one("SELECT user_id AS \"userId\", user_name AS \"userName\", sex AS \"sex\", code AS \"code\","
					+ " head_portrait AS \"headPortralt\", birthday AS \"birthday\", body_height AS \"bodyheight\","
					+ " body_weight AS \"bodyweight\", satrap AS \"satrap\" FROM users WHERE user_id = ? AND user_type = 2", patientId);
			if (user != null) {
				user.put("medicinelist", db.query("SELECT id AS \"id\", mp_id AS \"mpId\", mp_name AS \"mpName\","
						+ " extend_type AS \"extendType\" FROM user_medicine WHERE user_id = ? ORDER BY id", patientId));
			}
			return info(user);
		});

		s.on("/other", 60009, req -> {
			JSONObject body = new JSONObject();
			body.put("JOBTITLELIST", db.query("SELECT jobtitle_id AS \"jobtitleId\", jobtitle_name AS \"jobtitleName\""
					+ " FROM job_title ORDER BY jobtitle_id"));
			return body;
		});
	}

	/** The account as the app sends it is the phone number. */
	private static long phone(String account) throws ApiError {
		try {
			return Long.parseLong(account.trim());
		} catch (RuntimeException e) {
			throw new ApiError("用户名或密码错误");
		}
	}

	private static void checkCode(Store db, long phone, String code) throws Exception {
		if (code == null || db.one("SELECT phone FROM sms_code WHERE phone = ? AND code = ?", phone, code) == null) {
			throw new ApiError("验证码不正确");
		}
	}

	private static JSONObject info(JSONObject user) throws ApiError {
		if (user == null) {
			throw new ApiError("用户不存在");
		}
		JSONObject body = new JSONObject();
		body.put("USERINFO", user);
		return body;
	}
}
