package stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Area "files" of the backend replacement: uploads are stored in a temp folder of this server and
 * served back; a picture gets a scaled-down JPEG thumbnail beside it, named like the file with
 * "_s.jpg" in place of its extension (the photo viewer derives the one from the other). See
 * stubs/README.md "### files".
 */
public class FileApi implements Api {

	/** The longer side of a thumbnail, in pixels. */
	static final int THUMB_SIZE = 240;

	private final AtomicInteger count = new AtomicInteger();
	private File dir;
	private BackendServer server;

	@Override
	public void register(BackendServer s) {
		server = s;
		try {
			dir = Files.createTempDirectory("backend-files").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
			dir.delete();
		}));
		s.http.createContext("/upload", ex -> BackendServer.send(ex, 200, "application/json; charset=utf-8",
				upload(ex).toJSONString().getBytes(StandardCharsets.UTF_8)));
		s.http.createContext("/files/", this::download);
	}

	private JSONObject upload(HttpExchange ex) throws IOException {
		JSONObject answer = new JSONObject(true);
		byte[] data = ex.getRequestBody().readAllBytes();
		if (!"POST".equals(ex.getRequestMethod()) || data.length == 0) {
			answer.put("status", 1);
			answer.put("msg", "no file");
			return answer;
		}
		String name = query(ex).get("name");
		String ext = "bin";
		if (name != null && name.lastIndexOf('.') >= 0) {
			ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		}
		if (ext.equals("jpeg")) {
			ext = "jpg";
		}
		if (!ext.matches("[a-z0-9]{3}")) {
			ext = "bin";
		}
		String id = "f" + System.currentTimeMillis() + "_" + count.incrementAndGet();
		Files.write(new File(dir, id + "." + ext).toPath(), data);
		String fileUrl = server.baseUrl() + "/files/" + id + "." + ext;
		String thumbUrl = fileUrl;
		BufferedImage image = readImage(data);
		if (image != null) {
			ImageIO.write(thumbnail(image), "jpg", new File(dir, id + "_s.jpg"));
			thumbUrl = server.baseUrl() + "/files/" + id + "_s.jpg";
		}
		answer.put("status", 0);
		answer.put("msg", "ok");
		answer.put("fileUrl", fileUrl);
		answer.put("thumbUrl", thumbUrl);
		return answer;
	}

	private void download(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File file = new File(dir, name);
		if (!"GET".equals(ex.getRequestMethod()) || name.contains("/") || !file.isFile()) {
			BackendServer.send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = Files.probeContentType(file.toPath());
		BackendServer.send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	private static BufferedImage readImage(byte[] data) {
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** The picture scaled to at most THUMB_SIZE on its longer side, on white (JPEG has no alpha). */
	private static BufferedImage thumbnail(BufferedImage image) {
		double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return thumb;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String pair : q.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
