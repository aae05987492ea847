package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.sql.SQLException;

/**
 * Area "contacts" of the backend replacement: the /contacts commands of ContactsUitl (groups,
 * friends, friend and guardian applications, guardians, supervising doctors, remarks, customer
 * service), the user search of SearchUitl (/search) and the outpatient hours of WenzhenTimeUitl
 * (/wenzhentime). State in the tables of sql/contacts.sql; see stubs/README.md.
 */
public class ContactsApi implements Api {

	private static final String FRIEND_ROWS = "SELECT u.user_id AS \"userId\", u.user_type AS \"friendType\", u.sex AS \"sex\","
			+ " u.user_name AS \"userName\", f.group_id AS \"groupId\", u.head_portrait AS \"head_portrait\", u.code AS \"code\","
			+ " j.jobtitle_name AS \"jobTitle\", u.introduce AS \"introduce\", u.satrap AS \"isStarap\","
			+ " CASE WHEN s.doctor_id = f.owner_id THEN 1 ELSE 0 END AS \"isMyPatient\""
			+ " FROM friend f JOIN users u ON u.user_id = f.friend_id LEFT JOIN job_title j ON j.jobtitle_id = u.job_title_id"
			+ " LEFT JOIN supervisor s ON s.patient_id = f.friend_id"
			+ " WHERE f.owner_id = ? AND (? = 0 OR f.group_id = ?) ORDER BY f.group_id, u.user_id";

	private static final String GUARDIAN_COLUMNS = "SELECT u.user_id AS \"userId\", u.sex AS \"sex\", u.user_name AS \"userName\","
			+ " u.head_portrait AS \"headPortrait\", u.code AS \"code\", g.relation AS \"relation\" FROM guardian g";

	private Store db;

	@Override
	public void register(BackendServer s) {
		db = s.db;
		s.on("/contacts", 50001, req -> list("FRIENDLIST", db.query(FRIEND_ROWS, req.i("userId"), req.i("groupId"), req.i("groupId"))));
		s.on("/contacts", 50002, req -> list("GROUPLIST", db.query("SELECT group_id AS \"groupId\", grouptype AS \"grouptype\","
				+ " group_name AS \"groupName\" FROM contact_group WHERE owner_id IN (0, ?) ORDER BY grouptype, owner_id, group_id",
				req.i("userId"))));
		s.on("/contacts", 50003, this::newGroup);
		s.on("/contacts", 50004, this::deleteGroup);
		s.on("/contacts", 50005, this::apply);
		s.on("/contacts", 50006, req -> list("ADDFRIENDLIST", db.query("SELECT a.record_id AS \"recordId\", a.operate_id AS \"operateId\","
				+ " u.user_type AS \"userType\", u.sex AS \"sex\", u.user_name AS \"operateName\", u.head_portrait AS \"headprotrait\","
				+ " a.memo AS \"memo\", a.opreate_status AS \"opreateStatus\" FROM friend_apply a JOIN users u ON u.user_id = a.operate_id"
				+ " WHERE a.objective_id = ? ORDER BY a.record_id DESC", req.i("userId"))));
		s.on("/contacts", 50007, this::handleApply);
		s.on("/contacts", 50008, req -> {
			db.update("DELETE FROM friend_apply WHERE record_id = ? AND ? IN (objective_id, operate_id)", req.i("RECORDID"), req.userId);
			return null;
		});
		s.on("/contacts", 50009, req -> list("GUARDIANLIST", req.i("type") == 1
				? db.query(GUARDIAN_COLUMNS + " JOIN users u ON u.user_id = g.guardian_id WHERE g.ward_id = ? ORDER BY u.user_id", req.i("userId"))
				: db.query(GUARDIAN_COLUMNS + " JOIN users u ON u.user_id = g.ward_id WHERE g.guardian_id = ? ORDER BY u.user_id", req.i("userId"))));
		s.on("/contacts", 500010, this::guardianApply);
		s.on("/contacts", 500011, req -> list("ADDGUARDIALIST", db.query("SELECT a.record_id AS \"recordId\", a.operate_id AS \"operateId\","
				+ " u.sex AS \"sex\", u.user_name AS \"operateName\", u.head_portrait AS \"headprotrait\", a.relation AS \"relation\","
				+ " a.opreate_status AS \"opreateStatus\", a.memo AS \"memo\" FROM guardian_apply a JOIN users u ON u.user_id = a.operate_id"
				+ " WHERE a.objective_id = ? ORDER BY a.record_id DESC", req.i("userId"))));
		s.on("/contacts", 500012, this::handleGuardianApply);
		s.on("/contacts", 500013, req -> {
			db.update("DELETE FROM guardian_apply WHERE record_id = ? AND ? IN (objective_id, operate_id)", req.i("recorId"), req.userId);
			return new JSONObject();
		});
		s.on("/contacts", 500014, req -> {
			int userId = req.i("userId");
			int other = req.i("guardiaId");
			db.update("DELETE FROM guardian WHERE (guardian_id = ? AND ward_id = ?) OR (guardian_id = ? AND ward_id = ?)", other, userId,
					userId, other);
			updateSatrap(userId);
			updateSatrap(other);
			return new JSONObject();
		});
		s.on("/contacts", 500015, req -> list("MANAGELIST", db.query("SELECT c.id AS \"id\", c.manage_user_id AS \"manageUserId\","
				+ " u.user_name AS \"manageUserName\", u.head_portrait AS \"headportrait\", c.descr AS \"describe\""
				+ " FROM customer_service c JOIN users u ON u.user_id = c.manage_user_id ORDER BY c.id")));
		s.on("/contacts", 500016, this::addByCode);
		s.on("/contacts", 500017, this::removeFromGroups);
		s.on("/contacts", 500018, this::addToGroups);
		s.on("/contacts", 500019, req -> {
			if (req.userId != req.i("PATIENTID") && req.userId != req.i("DOCTORID")) {
				throw new ApiError("无权设置主管医生");
			}
			db.update("MERGE INTO supervisor KEY (patient_id) VALUES (?, ?)", req.i("PATIENTID"), req.i("DOCTORID"));
			return new JSONObject();
		});
		s.on("/contacts", 500020, req -> {
			db.update("MERGE INTO remark KEY (user_id, to_id) VALUES (?, ?, ?)", req.i("USER_ID"), req.i("TO_ID"), req.s("CONTENT"));
			return null;
		});
		s.on("/contacts", 500021, req -> {
			JSONObject row = db.one("SELECT content AS \"CONTENT\" FROM remark WHERE user_id = ? AND to_id = ?", req.i("userId"), req.i("toId"));
			return row == null ? new JSONObject() : row;
		});
		s.on("/search", 70001, this::searchUser);
		s.on("/wenzhentime", 71001, req -> {
			JSONObject row = db.one("SELECT content AS \"content\" FROM outpatient_time WHERE user_id = ?", req.i("userId"));
			JSONObject body = new JSONObject();
			body.put("TIME", row == null ? "" : row.getString("content"));
			return body;
		});
		s.on("/wenzhentime", 71002, req -> {
			if (req.userId != req.i("userId")) {
				throw new ApiError("只能设置自己的门诊时间");
			}
			db.update("MERGE INTO outpatient_time KEY (user_id) VALUES (?, ?)", req.i("userId"), req.s("content"));
			return null;
		});
	}

	private static JSONObject list(String key, Object rows) {
		JSONObject body = new JSONObject();
		body.put(key, rows);
		return body;
	}

	private int userType(int userId) throws Exception {
		JSONObject u = db.one("SELECT user_type AS \"t\" FROM users WHERE user_id = ?", userId);
		if (u == null) {
			throw new ApiError("用户不存在");
		}
		return u.getIntValue("t");
	}

	/** The fixed group holding every friend of this user type: 2 doctors, 3 patients. */
	private static int fixedGroup(int userType) {
		return userType == 1 ? 2 : 3;
	}

	private boolean areFriends(int a, int b) throws SQLException {
		return db.one("SELECT 1 FROM friend WHERE owner_id = ? AND friend_id = ?", a, b) != null;
	}

	/** Fails unless groupId is a fixed or own group of the owner for friends of friendType. */
	private void checkGroup(int owner, int groupId, int friendType) throws Exception {
		if (db.one("SELECT 1 FROM contact_group WHERE group_id = ? AND owner_id IN (0, ?) AND grouptype = ?", groupId, owner,
				friendType) == null) {
			throw new ApiError("分组不存在");
		}
	}

	/** Puts friend into the owner's fixed group of its type and into groupId. */
	private void befriend(int owner, int friend, int groupId) throws Exception {
		int fixed = fixedGroup(userType(friend));
		db.update("MERGE INTO friend KEY (owner_id, friend_id, group_id) VALUES (?, ?, ?)", owner, friend, fixed);
		if (groupId != fixed && db.one("SELECT 1 FROM contact_group WHERE group_id = ? AND owner_id = ?", groupId, owner) != null) {
			db.update("MERGE INTO friend KEY (owner_id, friend_id, group_id) VALUES (?, ?, ?)", owner, friend, groupId);
		}
	}

	private void checkNewFriend(int userId, int other) throws Exception {
		if (userId == other) {
			throw new ApiError("不能添加自己为好友");
		}
		if (areFriends(userId, other)) {
			throw new ApiError("对方已经是您的好友");
		}
	}

	private JSONObject newGroup(Request req) throws Exception {
		String name = req.s("groupName");
		int type = req.i("groupType");
		if (name == null || name.trim().isEmpty() || (type != 1 && type != 2)) {
			throw new ApiError("分组名称不能为空");
		}
		JSONObject body = new JSONObject();
		body.put("GROUPID", db.insert("INSERT INTO contact_group (owner_id, grouptype, group_name) VALUES (?, ?, ?)", req.i("userId"),
				type, name.trim()));
		return body;
	}

	private JSONObject deleteGroup(Request req) throws Exception {
		int userId = req.i("userId");
		int groupId = req.i("groupId");
		JSONObject g = db.one("SELECT owner_id AS \"owner\" FROM contact_group WHERE group_id = ?", groupId);
		if (g != null && g.getIntValue("owner") == 0) {
			throw new ApiError("该分组不能删除");
		}
		if (g == null || g.getIntValue("owner") != userId) {
			throw new ApiError("分组不存在");
		}
		db.update("DELETE FROM friend WHERE owner_id = ? AND group_id = ?", userId, groupId);
		db.update("DELETE FROM contact_group WHERE group_id = ?", groupId);
		return null;
	}

	private JSONObject apply(Request req) throws Exception {
		int userId = req.i("userId");
		int other = req.i("objectiveId");
		checkNewFriend(userId, other);
		checkGroup(userId, req.i("groupId"), userType(other));
		if (db.update("UPDATE friend_apply SET group_id = ?, memo = ? WHERE operate_id = ? AND objective_id = ? AND opreate_status = 0",
				req.i("groupId"), req.s("memo"), userId, other) == 0) {
			db.insert("INSERT INTO friend_apply (operate_id, objective_id, group_id, memo) VALUES (?, ?, ?, ?)", userId, other,
					req.i("groupId"), req.s("memo"));
		}
		return null;
	}

	private JSONObject handleApply(Request req) throws Exception {
		int userId = req.i("userId");
		JSONObject a = db.one("SELECT operate_id AS \"operateId\", group_id AS \"groupId\", opreate_status AS \"status\""
				+ " FROM friend_apply WHERE record_id = ? AND objective_id = ?", req.i("recordId"), userId);
		if (a == null) {
			throw new ApiError("申请不存在");
		}
		if (a.getIntValue("status") != 0) {
			throw new ApiError("申请已处理");
		}
		int other = a.getIntValue("operateId");
		if (req.i("opreateStatus") == 1) {
			checkGroup(userId, req.i("groupId"), userType(other));
			befriend(userId, other, req.i("groupId"));
			befriend(other, userId, a.getIntValue("groupId"));
		} else if (req.i("opreateStatus") != 2) {
			throw new ApiError("操作状态不正确");
		}
		db.update("UPDATE friend_apply SET opreate_status = ?, rej_memo = ? WHERE record_id = ?", req.i("opreateStatus"),
				req.s("rej_memo"), req.i("recordId"));
		return null;
	}

	private JSONObject guardianApply(Request req) throws Exception {
		int operateId = req.i("operateId");
		int patientId = req.i("objectiveId");
		if (userType(patientId) != 2 || operateId == patientId) {
			throw new ApiError("只能申请做患者的监护人");
		}
		if (db.one("SELECT 1 FROM guardian WHERE guardian_id = ? AND ward_id = ?", operateId, patientId) != null) {
			throw new ApiError("已经是监护人");
		}
		if (db.update("UPDATE guardian_apply SET relation = ?, memo = ? WHERE operate_id = ? AND objective_id = ? AND opreate_status = 0",
				req.s("relation"), req.s("memo"), operateId, patientId) == 0) {
			db.insert("INSERT INTO guardian_apply (operate_id, objective_id, relation, memo) VALUES (?, ?, ?, ?)", operateId, patientId,
					req.s("relation"), req.s("memo"));
		}
		return null;
	}

	private JSONObject handleGuardianApply(Request req) throws Exception {
		int userId = req.i("userId");
		JSONObject a = db.one("SELECT operate_id AS \"operateId\", relation AS \"relation\", opreate_status AS \"status\""
				+ " FROM guardian_apply WHERE record_id = ? AND objective_id = ?", req.i("recorId"), userId);
		if (a == null) {
			throw new ApiError("申请不存在");
		}
		if (a.getIntValue("status") != 0) {
			throw new ApiError("申请已处理");
		}
		int status = req.i("opreateStatus");
		if (status == 1) {
			db.update("MERGE INTO guardian KEY (guardian_id, ward_id) VALUES (?, ?, ?)", a.getIntValue("operateId"), userId,
					a.getString("relation"));
			updateSatrap(userId);
		} else if (status != 2) {
			throw new ApiError("操作状态不正确");
		}
		db.update("UPDATE guardian_apply SET opreate_status = ? WHERE record_id = ?", status, req.i("recorId"));
		return new JSONObject();
	}

	/** users.satrap: 1 while the user is in a guardian's care. */
	private void updateSatrap(int userId) throws SQLException {
		db.update("UPDATE users SET satrap = CASE WHEN EXISTS (SELECT 1 FROM guardian WHERE ward_id = ?) THEN 1 ELSE 0 END"
				+ " WHERE user_id = ? AND user_type = 2", userId, userId);
	}

	private JSONObject addByCode(Request req) throws Exception {
		int userId = req.i("userId");
		JSONObject u = db.one("SELECT user_id AS \"userId\" FROM users WHERE code = ? AND user_type = ?", req.s("objectCode"),
				req.i("objectType"));
		if (u == null) {
			throw new ApiError("用户不存在");
		}
		int other = u.getIntValue("userId");
		checkNewFriend(userId, other);
		befriend(userId, other, 0);
		befriend(other, userId, 0);
		return null;
	}

	/** Leaving the fixed group of the friend's type ends the friendship on both sides. */
	private JSONObject removeFromGroups(Request req) throws Exception {
		int userId = req.i("userId");
		int friendId = req.i("friendId");
		int fixed = fixedGroup(userType(friendId));
		for (String g : req.s("groupId").split(",")) {
			int groupId = Integer.parseInt(g.trim());
			if (groupId == fixed) {
				db.update("DELETE FROM friend WHERE (owner_id = ? AND friend_id = ?) OR (owner_id = ? AND friend_id = ?)", userId, friendId,
						friendId, userId);
			} else {
				db.update("DELETE FROM friend WHERE owner_id = ? AND friend_id = ? AND group_id = ?", userId, friendId, groupId);
			}
		}
		return null;
	}

	private JSONObject addToGroups(Request req) throws Exception {
		int userId = req.i("USERID");
		int friendId = req.i("FRIENDID");
		if (!areFriends(userId, friendId)) {
			throw new ApiError("对方不是您的好友");
		}
		int type = userType(friendId);
		for (String g : req.s("TOGROUPID").split(",")) {
			int groupId = Integer.parseInt(g.trim());
			checkGroup(userId, groupId, type);
			db.update("MERGE INTO friend KEY (owner_id, friend_id, group_id) VALUES (?, ?, ?)", userId, friendId, groupId);
		}
		return null;
	}

	private JSONObject searchUser(Request req) throws Exception {
		String key = req.s("key") == null ? "" : req.s("key").trim();
		if (key.isEmpty()) {
			return list("USERLIST", new java.util.ArrayList<JSONObject>());
		}
		return list("USERLIST", db.query("SELECT u.user_id AS \"userId\", u.user_type AS \"userType\", u.sex AS \"sex\","
				+ " u.user_name AS \"userName\", u.code AS \"code\", u.introduce AS \"introduce\", u.head_portrait AS \"headPortrait\","
				+ " CASE WHEN EXISTS (SELECT 1 FROM friend f WHERE f.owner_id = ? AND f.friend_id = u.user_id) THEN 1 ELSE 0 END AS \"isFriend\","
				+ " u.verify AS \"verify\", u.satrap AS \"satrap\" FROM users u"
				+ " WHERE u.user_type = ? AND (u.user_name LIKE ? OR u.code = ? OR CAST(u.phone AS VARCHAR) = ?)"
				+ " ORDER BY u.user_id LIMIT 20 OFFSET ?", req.i("userId"), req.i("userType"), "%" + key + "%", key, key,
				req.i("page") * 20));
	}
}
