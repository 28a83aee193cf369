/*
 * Device endpoints of the LMS stand-in (see LmsServer), answered from the users of its state:
 * /ApiRoute/?type=48&deviceId=&uid= registers a study device for the user (CheckDeviceAuth): a
 * device the user holds already, or one more while the user has fewer than max_auth_devices
 * (default 1), is accepted, others refused; the devices stay in the user's "auth_devices".
 * /api/Sync/HrdflexCompanyOneDayMotpCheck?company_seq=&user_id= (CheckOneDayMotp) passes a user of
 * that company whose "motp_auth_date" is today. /Mobile/RegistPushToken (GCMRegistUtil) keeps a
 * device's push token in the company's "push_tokens". Answers are {"IsSuccess":"YES"|"NO","AuthYn":"Y"|"N"}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

final class DeviceRoutes {
	private DeviceRoutes() {
	}

	static void register(LmsServer s) {
		s.route("/ApiRoute/", r -> {
			if (!"48".equals(r.query.get("type"))) return null;
			JsonObject user = r.query.get("uid") == null ? null : s.users.get(r.query.get("uid"));
			String deviceId = r.query.get("deviceId");
			if (user == null || deviceId == null || deviceId.isEmpty()) return answer("NO", false);
			synchronized (user) {
				if (!user.has("auth_devices")) user.add("auth_devices", new JsonArray());
				JsonArray devices = user.getAsJsonArray("auth_devices");
				int max = user.has("max_auth_devices") ? user.get("max_auth_devices").getAsInt() : 1;
				JsonPrimitive device = new JsonPrimitive(deviceId);
				if (devices.contains(device)) return answer("YES", true);
				if (devices.size() >= max) return answer("YES", false);
				devices.add(device);
				return answer("YES", true);
			}
		});

		s.route("/api/Sync/HrdflexCompanyOneDayMotpCheck", r -> {
			JsonObject user = r.query.get("user_id") == null ? null : s.users.get(r.query.get("user_id"));
			if (user == null) return answer("NO", false);
			boolean company = String.valueOf(user.get("company_seq").getAsInt()).equals(r.query.get("company_seq"));
			boolean today = user.has("motp_auth_date") && LocalDate.now().toString().equals(user.get("motp_auth_date").getAsString());
			return answer("YES", company && today);
		});

		s.route("/Mobile/RegistPushToken", r -> {
			String token = r.param("token");
			String deviceId = r.param("deviceId");
			if (!"POST".equals(r.method) || token == null || token.isEmpty() || deviceId == null) return answer("NO", false);
			JsonObject entry = new JsonObject();
			for (Map.Entry<String, String> e : r.form.entrySet()) entry.addProperty(e.getKey(), e.getValue());
			synchronized (s.company) {
				if (!s.company.has("push_tokens")) s.company.add("push_tokens", new JsonObject());
				s.company.getAsJsonObject("push_tokens").add(deviceId, entry);
			}
			return answer("YES", true);
		});
	}

	static LmsServer.Reply answer(String success, boolean auth) {
		Map<String, String> out = new LinkedHashMap<>();
		out.put("IsSuccess", success);
		out.put("AuthYn", auth ? "Y" : "N");
		return LmsServer.Reply.json(200, out);
	}
}
