package fensaza.net;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** JSON of the player API server. */
public class FensazaAPI {
	private static final ObjectMapper JSON_MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** A mapper that ignores fields the app does not know. */
	public static ObjectMapper getJsonMapper() {
		return JSON_MAPPER;
	}
}
