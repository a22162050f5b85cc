/*
 * Sends six form fields as a URL-encoded POST body and parses the whole reply as one JSON object.
 * Any failure in encoding, connecting, reading or parsing is printed and turned into a null
 * result, so callers must check for null.
 */
package tz.co.iwachu.icratwo;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Posts the records query to the server and reads its JSON reply.
 */
public class JSONParser {

	/**
	 * Returns the reply as a JSONObject, or null when the call or the reply fails.
	 */
	public JSONObject getJSONFromUrl(String link, String sDate, String eDate, String slabel,
			String council_code, String region_code, String username) {
		try {
			// The array fixes the order of the body: sDate, eDate, slabel, council_code,
			// region_code, username, joined with &.
			String[][] fields = { { "sDate", sDate }, { "eDate", eDate }, { "slabel", slabel },
					{ "council_code", council_code }, { "region_code", region_code }, { "username", username } };
			StringBuilder data = new StringBuilder();
			for (String[] field : fields) {
				if (data.length() > 0) {
					data.append("&");
				}
				// Both name and value are UTF-8 URL-encoded, so a space becomes + and & becomes
				// %26. A null value throws, and the method then returns null.
				data.append(URLEncoder.encode(field[0], "UTF-8")).append("=").append(URLEncoder.encode(field[1], "UTF-8"));
			}
			URLConnection conn = new URL(link).openConnection();
			// Enabling output makes the connection send a body, which turns an HTTP request into a
			// POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data.toString());
			wr.flush();
			wr.close();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are joined again with newlines, which the JSON parser ignores between
				// tokens.
				sb.append(line).append("\n");
			}
			reader.close();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return null;
		}
	}
}
