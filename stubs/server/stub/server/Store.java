package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend's state: an in-memory H2 database, one per server, built from the sql/*.sql files
 * (schema and seed rows). Every value goes in as a parameter.
 */
public class Store {
	private static final AtomicInteger count = new AtomicInteger();
	private final Connection conn;

	Store(String... scripts) throws Exception {
		// each Robolectric sandbox loads its own classes: register the driver with this one
		org.h2.Driver.load();
		conn = DriverManager.getConnection("jdbc:h2:mem:backend" + count.incrementAndGet() + ";DB_CLOSE_DELAY=-1;MODE=MySQL");
		for (String script : scripts) {
			InputStream in = Store.class.getResourceAsStream("/sql/" + script);
			if (in == null) {
				continue;
			}
			String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			try (Statement st = conn.createStatement()) {
				for (String one : sql.split(";\\s*\\n")) {
					if (!one.trim().isEmpty()) {
						st.execute(one);
					}
				}
			}
		}
	}

	private PreparedStatement prepare(String sql, Object[] args, boolean keys) throws SQLException {
		PreparedStatement ps = keys ? conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}

	/** Rows as JSON objects whose keys are the column labels as written in the query (AS "camelCase"). */
	public synchronized List<JSONObject> query(String sql, Object... args) throws SQLException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		try (PreparedStatement ps = prepare(sql, args, false); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject(true);
				for (int c = 1; c <= md.getColumnCount(); c++) {
					row.put(md.getColumnLabel(c), rs.getObject(c));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row, or null. */
	public JSONObject one(String sql, Object... args) throws SQLException {
		List<JSONObject> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized int update(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, args, false)) {
			return ps.executeUpdate();
		}
	}

	/** Runs an INSERT and returns the generated id. */
	public synchronized int insert(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, args, true)) {
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	void close() throws SQLException {
		conn.close();
	}
}
