/*
 * Stand-in for the app-log back ends LogUploader talks to (part of the LMS stand-in, see
 * LmsServer): Kafka-style token issue and refresh plus one-record posts, the player's face log
 * (/save/xapi, with the same tokens), and the AWS batch form.
 * Tokens are issued and checked here; accepted records go to LmsServer.logRecords.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LogRoutes {
	private LogRoutes() {
	}

	static void register(LmsServer s) {
		Set<String> accessTokens = ConcurrentHashMap.newKeySet();
		Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

		// POST {"api_key": K} -> both tokens when K is the seeded key
		s.route("/kafka/token", r -> {
			JsonElement key = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject().get("api_key") : null;
			if (key == null || !key.getAsString().equals(s.seed.get("kafka_api_key").getAsString()))
				return LmsServer.Reply.json(401, Collections.singletonMap("error", "invalid api_key"));
			Map<String, String> out = new LinkedHashMap<>();
			out.put("access_token", issue(accessTokens));
			out.put("refresh_token", issue(refreshTokens));
			return LmsServer.Reply.json(200, out);
		});

		// POST with "Authorization: Bearer <refresh token>" -> a new access token
		s.route("/kafka/refresh", r -> {
			if (!refreshTokens.contains(String.valueOf(r.bearer())))
				return LmsServer.Reply.json(401, Collections.singletonMap("error", "invalid refresh token"));
			return LmsServer.Reply.json(200, Collections.singletonMap("access_token", issue(accessTokens)));
		});

		// POST {"topic": T, "field": {record}} with "Authorization: Bearer <access token>"
		s.route("/kafka/log", r -> keep(s, accessTokens, r, "topic", "field"));

		// the same as {"p_topic": T, "p_field": {record}}: the player's face log
		s.route("/save/xapi", r -> keep(s, accessTokens, r, "p_topic", "p_field"));

		// POST form recordNum=N&base64encoded=Y|N&L0=..&L{N-1}=.. -> all N records kept, or none
		s.route("/aws/applog", r -> {
			int n;
			try {
				n = Integer.parseInt(r.form.get("recordNum"));
			} catch (NumberFormatException e) {
				return LmsServer.Reply.json(400, Collections.singletonMap("success", false));
			}
			boolean base64 = "Y".equals(r.form.get("base64encoded"));
			JsonObject[] records = new JsonObject[n];
			for (int i = 0; i < n; i++) {
				String line = r.form.get("L" + i);
				if (line == null) return LmsServer.Reply.json(400, Collections.singletonMap("success", false));
				if (base64) line = new String(Base64.getDecoder().decode(line), StandardCharsets.UTF_8);
				JsonObject record = new JsonObject();
				record.add("field", JsonParser.parseString(line));
				records[i] = record;
			}
			Collections.addAll(s.logRecords, records);
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("success", true);
			out.put("recordNum", n);
			return LmsServer.Reply.json(200, out);
		});
	}

	/** Keeps a record {topic: T, field: {...}} sent with a valid access token. */
	private static LmsServer.Reply keep(LmsServer s, Set<String> accessTokens, LmsServer.Request r, String topic, String field) {
		if (!accessTokens.contains(String.valueOf(r.bearer())))
			return LmsServer.Reply.json(401, Collections.singletonMap("result", "unauthorized"));
		JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : null;
		if (body == null || !body.has(topic) || body.get(topic).getAsString().isEmpty()
				|| !body.has(field) || !body.get(field).isJsonObject())
			return LmsServer.Reply.json(400, Collections.singletonMap("result", topic + " and " + field + " object required"));
		s.logRecords.add(body);
		return LmsServer.Reply.json(200, Collections.singletonMap("result", "success"));
	}

	private static String issue(Set<String> tokens) {
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return token;
	}
}
