package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's online score server, which can't be had: it answers the three pages the
 * game posts to, on 127.0.0.1:80 (the runs point scores.example here with a hosts file), from the
 * scores it was sent, kept in memory.
 */
public class ScoreServer {

	/** The least score the ranking takes, as the game's texts tell the player. */
	private static final long LEAST_SCORE = 5000;
	private static final int LIST_SIZE = 20;

	private static HttpServer server;
	private static final List<JSONObject> scores = new ArrayList<JSONObject>();

	/**
	 * Starts the server once, and empties it.
	 */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", exchange -> {
				Map<String, String> form = form(exchange);
				String page = exchange.getRequestURI().getPath();
				try {
					if (page.equals("/insert_score.php")) {
						answer(exchange, insertScore(form));
					} else if (page.equals("/get_scores.php")) {
						answer(exchange, getScores(form));
					} else if (page.equals("/get_user_best_score.php")) {
						answer(exchange, getUserBestScore(form));
					} else {
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
			});
			server.start();
		}
		synchronized (scores) {
			scores.clear();
		}
	}

	/**
	 * Takes the server down, as when the network is gone; start brings it back.
	 */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static String insertScore(Map<String, String> form) throws JSONException {
		long score = Long.parseLong(form.get("s"));
		if (score < LEAST_SCORE) {
			return "error";
		}
		JSONObject entry = new JSONObject();
		entry.put("name", form.get("n"));
		entry.put("score", score);
		entry.put("scenario", form.get("sce"));
		entry.put("user_android_id", form.get("aid"));
		entry.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		synchronized (scores) {
			scores.add(entry);
		}
		return "ok";
	}

	/**
	 * The best scores of the level (of every level for ALL), highest first.
	 */
	private static String getScores(Map<String, String> form) {
		JSONArray list = new JSONArray();
		for (JSONObject entry : ranking(form.get("level"))) {
			if (list.length() == LIST_SIZE) {
				break;
			}
			list.put(entry);
		}
		return list.toString();
	}

	/**
	 * The device's best score in the level, with how many scores stand above it.
	 */
	private static String getUserBestScore(Map<String, String> form) throws JSONException {
		List<JSONObject> ranking = ranking(form.get("level"));
		for (JSONObject entry : ranking) {
			if (entry.optString("user_android_id").equals(String.valueOf(form.get("aid")))) {
				int position = 0;
				while (ranking.get(position).getLong("score") > entry.getLong("score")) {
					position++;
				}
				return new JSONArray().put(new JSONObject(entry.toString()).put("position", position)).toString();
			}
		}
		return "null";
	}

	private static List<JSONObject> ranking(String level) {
		List<JSONObject> ranking = new ArrayList<JSONObject>();
		synchronized (scores) {
			for (JSONObject entry : scores) {
				if ("ALL".equals(level) || entry.optString("scenario").equals(level)) {
					ranking.add(entry);
				}
			}
		}
		ranking.sort((a, b) -> Long.compare(b.optLong("score"), a.optLong("score")));
		return ranking;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
