/*
 * Sends one catalogue query per call and turns the MEDICINELIST field of a successful reply into
 * Medicine objects for the caller's listener. The result is delivered in the response callback,
 * never as a return value.
 */
package com.torviza.allmedicine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torviza.bean.Medicine;
import com.torviza.web.util.CustomRequest;
import com.torviza.web.util.IWebKVParam;
import com.torviza.web.util.OnResultListener;
import com.torviza.web.util.Web;
import com.torviza.web.util.WebParam;

import java.util.List;

/**
 * Client for the medicine catalogue: "/other" command 60001, one type at a time (0 medicines,
 * 1 allergies, 2 diseases).
 */
public class MedicineUtil extends Web {

	private static final String url = "/other";
	private static final int cmd = 60001;

	public MedicineUtil() {
		super(url);
	}

	/**
	 * 获取药品列表
	 * @param type 0药品 1过敏 2疾病
	 */
	public void getAllMedicine(int type, final OnResultListener listener) {
		IWebKVParam param = new WebParam();
		param.put("type", type);
		query(cmd, param, new CustomRequest.OnRespListener() {

			@Override
			public void onResponse(int cmd, int state, String msg, String body) {
				// Success needs state 0 and a non-null body; any other reply reaches the listener
				// as false with the server's msg as its data.
				if (state == 0 && body != null) {
					JSONObject obj = JSON.parseObject(body);
					List<Medicine> list = JSON.parseArray(obj.getString("MEDICINELIST"), Medicine.class);
					// listener may be null; the reply is then parsed and dropped.
					if (listener != null) {
						listener.onResult(true, state, list);
					}
				} else {
					System.out.println("获取药品列表失败");
					if (listener != null) {
						listener.onResult(false, state, msg);
					}
				}
			}
		});
	}
}
