package stub.server;

import com.alibaba.fastjson.JSONObject;

/**
 * Area "catalog": the medicine and diagnosis catalogues the app downloads into its reference
 * database (MedicineUtil, DiagonsisUitl). See stubs/README.md, "### catalog".
 */
public class CatalogApi implements Api {
	@Override
	public void register(BackendServer server) {
		// 60001: the catalogue of one type (0 medicines, 1 allergies, 2 diseases)
		server.on("/other", 60001, req -> {
			JSONObject body = new JSONObject();
			body.put("MEDICINELIST", server.db.query("SELECT mp_id AS \"mpId\", mp_type AS \"extendType\", mp_name AS \"mpName\", "
					+ "mp_desc AS \"mpDesc\", pinyin AS \"pinyin\" FROM medicine WHERE mp_type = ? ORDER BY pinyin", req.i("type")));
			return body;
		});
		// 60002: one page of the diagnoses (page from 0)
		server.on("/other", 60002, req -> {
			int pageSize = req.i("pageSize");
			JSONObject body = new JSONObject();
			body.put("DIAGONSISLIST", server.db.query("SELECT ic_id AS \"icId\", ic_code AS \"icCode\", ic_name AS \"icName\", "
					+ "ic_desc AS \"icDesc\", pinyin AS \"pinyin\" FROM diagnosis ORDER BY ic_id LIMIT ? OFFSET ?", pageSize,
					req.i("page") * pageSize));
			return body;
		});
	}
}
