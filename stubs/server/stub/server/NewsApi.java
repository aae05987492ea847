package stub.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Area "news" of the backend replacement: the health news of the app's news tab, praise,
 * favourites and comments (/info 70001-70007, see stubs/README.md "### news"; tables in
 * sql/news.sql).
 */
public class NewsApi implements Api {

	/** One news item as the app's Informations reads it, with the asking user's praise and favourite. */
	private static final String ITEM = "SELECT n.info_id AS \"infoId\", n.info_title AS \"infoTitle\", "
			+ "n.info_intro AS \"infoIntro\", n.zoom_url AS \"zoomUrl\", "
			+ "(SELECT COUNT(*) FROM praises p WHERE p.info_id = n.info_id) AS \"praiseCount\", "
			+ "(SELECT COUNT(*) FROM comments c WHERE c.info_id = n.info_id) AS \"commentCount\", "
			+ "(SELECT COUNT(*) FROM praises p WHERE p.info_id = n.info_id AND p.user_id = ?) AS \"isPraise\", "
			+ "(SELECT COUNT(*) FROM favourites f WHERE f.info_id = n.info_id AND f.user_id = ?) AS \"isCollect\" ";

	@Override
	public void register(BackendServer s) {
		s.on("/info", 70001, req -> list("INFOLIST", s.db.query(ITEM + "FROM news n ORDER BY n.create_time DESC, n.info_id DESC LIMIT ? OFFSET ?",
				req.i("userId"), req.i("userId"), pageSize(req), offset(req))));

		s.on("/info", 70002, req -> {
			JSONObject info = s.db.one(ITEM + "FROM news n WHERE n.info_id = ?", req.i("userId"), req.i("userId"), req.i("infoId"));
			if (info == null) {
				throw new ApiError("资讯不存在");
			}
			JSONObject body = new JSONObject(true);
			body.put("INFO", info);
			return body;
		});

		s.on("/info", 70003, req -> {
			int userId = req.i("userId");
			int infoId = existing(s, req);
			boolean has = s.db.one("SELECT 1 FROM favourites WHERE info_id = ? AND user_id = ?", infoId, userId) != null;
			if (req.i("op") == 1) {
				if (has) {
					throw new ApiError("已经收藏过了");
				}
				s.db.update("INSERT INTO favourites (info_id, user_id, create_time) VALUES (?, ?, ?)", infoId, userId,
						System.currentTimeMillis());
			} else if (req.i("op") == 2) {
				if (!has) {
					throw new ApiError("没有收藏过");
				}
				s.db.update("DELETE FROM favourites WHERE info_id = ? AND user_id = ?", infoId, userId);
			} else {
				throw new ApiError("op must be 1 or 2");
			}
			return null;
		});

		s.on("/info", 70004, req -> {
			int infoId = existing(s, req);
			if (s.db.one("SELECT 1 FROM praises WHERE info_id = ? AND user_id = ?", infoId, req.i("userId")) != null) {
				throw new ApiError("已经点赞过了");
			}
			s.db.update("INSERT INTO praises (info_id, user_id, create_time) VALUES (?, ?, ?)", infoId, req.i("userId"),
					System.currentTimeMillis());
			return null;
		});

		s.on("/info", 70005, req -> {
			int infoId = existing(s, req);
			String content = req.s("content");
			if (content == null || content.trim().isEmpty()) {
				throw new ApiError("评论内容不能为空");
			}
			s.db.insert("INSERT INTO comments (info_id, user_id, content, create_time) VALUES (?, ?, ?, ?)", infoId,
					req.i("userId"), content, System.currentTimeMillis());
			return null;
		});

		s.on("/info", 70006, req -> list("COMMENTLIST", s.db.query("SELECT u.user_name AS \"userName\", "
				+ "c.create_time AS \"createTime\", c.content AS \"content\" FROM comments c "
				+ "LEFT JOIN users u ON u.user_id = c.user_id WHERE c.info_id = ? "
				+ "ORDER BY c.create_time DESC, c.comment_id DESC LIMIT ? OFFSET ?", req.i("infoId"), pageSize(req), offset(req))));

		s.on("/info", 70007, req -> list("COLLECTLIST", s.db.query(ITEM + "FROM favourites fav JOIN news n ON n.info_id = fav.info_id "
				+ "WHERE fav.user_id = ? ORDER BY fav.create_time DESC, n.info_id DESC LIMIT ? OFFSET ?",
				req.i("userId"), req.i("userId"), req.i("userId"), pageSize(req), offset(req))));
	}

	private static int existing(BackendServer s, Request req) throws Exception {
		if (s.db.one("SELECT 1 FROM news WHERE info_id = ?", req.i("infoId")) == null) {
			throw new ApiError("资讯不存在");
		}
		return req.i("infoId");
	}

	private static int pageSize(Request req) {
		return Math.max(req.i("pageSize"), 0);
	}

	private static int offset(Request req) {
		return (Math.max(req.i("page"), 1) - 1) * pageSize(req);
	}

	private static JSONObject list(String key, Object rows) {
		JSONObject body = new JSONObject(true);
		body.put(key, rows);
		return body;
	}
}
