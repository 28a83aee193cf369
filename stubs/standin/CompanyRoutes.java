/*
 * Company endpoints of the LMS stand-in (see LmsServer), answered from its companies (COMPANIES:
 * the seed's company at each start, and any added). GET /ApiRoute/CompanyInfo/<seq> (the company
 * lookup of InputSeqXmlFragment, ChangeCompanyInfo and the SSO screens) answers a known company's
 * settings with IsSuccess YES, this server as its domain and /Company/Logo/<seq>.png as its gate
 * logo (a PNG drawn in its BgColor); an unknown number gets IsSuccess NO.
 * GET /Api/CommonMobileUiTemplateApply?companySeq= answers error_code 0 for a known company, else 1.
 */
package standin;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class CompanyRoutes {
	/** Companies by number, each with the fields the lookup answers (UserIdRule, BgColor, versionGubun, joinYn...). */
	public static final Map<Integer, JsonObject> COMPANIES = new ConcurrentHashMap<>();

	private CompanyRoutes() {
	}

	static void register(LmsServer s) {
		COMPANIES.clear();
		JsonObject own = new JsonObject();
		own.addProperty("CompanyName", s.company.get("name").getAsString());
		COMPANIES.put(s.company.get("seq").getAsInt(), own);

		s.route("/ApiRoute/CompanyInfo/", r -> {
			int seq = number(r.path.substring("/ApiRoute/CompanyInfo/".length()));
			JsonObject company = COMPANIES.get(seq);
			if (company == null) return LmsServer.Reply.json(200, Collections.singletonMap("IsSuccess", "NO"));
			JsonObject out = company.deepCopy();
			out.addProperty("IsSuccess", "YES");
			out.addProperty("CompanySeq", seq);
			out.addProperty("CompanyDomain", s.baseUrl());
			out.addProperty("GateLogoUrl", s.baseUrl() + "/Company/Logo/" + seq + ".png");
			return LmsServer.Reply.json(200, out);
		});

		s.route("/Company/Logo/", r -> {
			JsonObject company = COMPANIES.get(number(r.path.substring("/Company/Logo/".length()).replace(".png", "")));
			if (company == null) return LmsServer.Reply.json(404, Collections.singletonMap("error", "no logo " + r.path));
			return new LmsServer.Reply(200, "image/png",
					png(company.has("BgColor") ? Color.decode(company.get("BgColor").getAsString()) : Color.WHITE));
		});

		s.route("/Api/CommonMobileUiTemplateApply", r ->
				LmsServer.Reply.json(200, Collections.singletonMap("error_code", COMPANIES.containsKey(number(r.param("companySeq"))) ? 0 : 1)));
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static byte[] png(Color color) throws IOException {
		BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 120, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
