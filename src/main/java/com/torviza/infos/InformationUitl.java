package com.torviza.infos;

import com.alibaba.fastjson.JSON;
import com.torviza.bean.Comment;
import com.torviza.bean.Informations;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.List;

/**
 * Health news: the list, one item, praise, favourites and comments. Every call posts to "/info".
 * Success hands on the parsed answer (a list, an item, or null for the writes); failure hands on
 * the server's message.
 */
public class InformationUitl extends Web {

	private static final String url = "/info";
	private static final int info_list_cmd = 70001;
	private static final int info_details_cmd = 70002;
	private static final int collection_cmd = 70003;
	private static final int praise_cmd = 70004;
	private static final int comment_cmd = 70005;
	private static final int comment_list_cmd = 70006;
	private static final int collection_list_cmd = 70007;

	public InformationUitl() {
		super(url);
	}

	/** The news, newest first, a page at a time (page from 1). */
	public void getInformation(int userId, int page, int pageSize, int infoType, int orderType,
			final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("infoType", infoType);
		param.put("orderType", orderType);
		query(info_list_cmd, param, listListener(listener, "INFOLIST", Informations.class));
	}

	/** One item with the user's isPraise and isCollect. */
	public void getInfoDetails(int userId, int infoId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("infoId", infoId);
		query(info_details_cmd, param, new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state != 0 || body == null) {
					System.out.println("获取资讯详情失败");
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				} else {
					Informations info = JSON.parseObject(JSON.parseObject(body).getString("INFO"), Informations.class);
					if (listener != null) {
						listener.onResult(info != null, state, info);
					}
				}
			}
		});
	}

	/** op 1 adds the item to the user's favourites, 2 removes it. */
	public void getInfoCollection(int userId, int infoId, int op, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("infoId", infoId);
		param.put("op", op);
		query(collection_cmd, param, writeListener(listener));
	}

	public void getInfoPraise(int userId, int type, int infoId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("type", type);
		param.put("infoId", infoId);
		query(praise_cmd, param, writeListener(listener));
	}

	/** replyId and replyUserId are 0 for a comment on the item itself. */
	public void getInfoComment(int userId, int userType, int infoId, int replyId, int replyUserId,
			String content, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("userType", userType);
		param.put("infoId", infoId);
		param.put("replyId", replyId);
		param.put("replyUserId", replyUserId);
		param.put("content", content);
		query(comment_cmd, param, writeListener(listener));
	}

	/** The item's comments, newest first, a page at a time (page from 1). */
	public void getSeeInfoComment(int page, int pageSize, int infoId, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("page", page);
		param.put("pageSize", pageSize);
		param.put("infoId", infoId);
		query(comment_list_cmd, param, listListener(listener, "COMMENTLIST", Comment.class));
	}

	/** The user's favourites, the latest first, a page at a time (page from 1). */
	public void getSeeInfoCollection(int userId, int page, int pageSize, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("userId", userId);
		param.put("page", page);
		param.put("pageSize", pageSize);
		query(collection_list_cmd, param, listListener(listener, "COLLECTLIST", Informations.class));
	}

	private static <T> CustomRequest.OnRespListener listListener(final OnResultListener listener, final String key,
			final Class<T> clazz) {
		return new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (state != 0 || body == null) {
					System.out.println("获取资讯列表失败");
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				} else {
					List<T> list = JSON.parseArray(JSON.parseObject(body).getString(key), clazz);
					if (listener != null) {
						listener.onResult(true, state, list);
					}
				}
			}
		};
	}

	private static CustomRequest.OnRespListener writeListener(final OnResultListener listener) {
		return new CustomRequest.OnRespListener() {
			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				if (listener != null) {
					listener.onResult(state == 0, state, state == 0 ? null : msg);
				}
			}
		};
	}
}
