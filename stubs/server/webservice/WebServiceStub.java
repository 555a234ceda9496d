// A stand-in for the company's web service, which can't be had here. It does the real work of the
// app's <ENVIRONMENT>/WSData/jersey/... calls on the data it holds: seed.json, then changes kept in memory.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStub {
	// The columns each answer carries: those the app's parsers read
	private static final String[] USER = {"PmsetUser", "PmsetPartnCode", "PmsetContactCode", "PmsetPartnTypeCode"};
	private static final String[] PROJECT = {"PmpCompCode", "PmpProjCode", "PmpProjOraseq", "PmpProjName", "PmpCreateDate"};
	private static final String[] PARTNER = {"PmppPartnOraseq", "PmppPartnCode", "PmppPartnTypeCode", "PmppPartnName"};
	private static final String[] CONTACT = {"PmpcAddLine1", "PmpcContactCode", "PmpcEmail1", "PmpcFirstName",
			"PmpcLastName", "PmpcMobilePhone", "PmpcPartnCode", "PmpcPartnTypeCode", "PmpcProjOraseq",
			"PmpcContactOraseq", "PmpcWorkPhone", "PmpcCompCode", "PmpcCreateDateYYYYMMDD",
			"PmpcLastUpdateDateYYYYMMDD", "PmpcAddLine2", "PmpcAddLine3", "PmpcRegionCode", "PmpcPostalCode",
			"PmpcCountry"};
	private static final String[] REGION = {"RegCode", "RegName"};
	private static final String[] COMPANY = {"CompCode", "CompName"};
	private static final String[] SYSCONTACT = {"SyscContactCode", "SyscPartnCode", "SyscPartnTypeCode",
			"SyscContactOraseq", "SyscPartnName", "SyscFirstName", "SyscLastName"};
	private static final String CONTACTS = "Pmprojectcontact";

	private final HttpServer server;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private long oraseq;

	private WebServiceStub(int port, String seedPath) throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), "UTF-8"));
		for (String name : new String[] {"users", "PmProject", "Pmprojectpartner", CONTACTS, "Region", "GlCompany",
				"SysusercontactLov", "photos"}) {
			JSONArray rows = seed.getJSONArray(name);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < rows.length(); i++) {
				list.add(rows.getJSONObject(i));
			}
			tables.put(name, list);
		}
		for (JSONObject photo : tables.get("photos")) {
			photos.put(photo.getString("objOraseq"), Base64.getDecoder().decode(photo.getString("png")));
		}
		for (JSONObject contact : tables.get(CONTACTS)) {
			oraseq = Math.max(oraseq, contact.getLong("PmpcContactOraseq"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static WebServiceStub start(int port, String seedPath) throws IOException {
		try {
			return new WebServiceStub(port, seedPath);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		WebServiceStub stub = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Web service stand-in at http://127.0.0.1:" + stub.getPort());
	}

	// Requests are handled one at a time on the server's single dispatcher thread.
	private void handle(HttpExchange ex) throws IOException {
		Object answer;
		try {
			answer = answer(ex);
		} catch (Exception e) {
			answer = 400;
		}
		if (answer instanceof Integer) {
			ex.sendResponseHeaders((Integer) answer, -1);
		} else {
			byte[] body = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type",
					answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	// A row set, a JSONObject, photo bytes, or an Integer status sent with no body
	private Object answer(HttpExchange ex) throws Exception {
		JSONObject user = user(ex.getRequestHeaders().getFirst("Authorization"));
		if (user == null) {
			return 401;
		}
		String path = ex.getRequestURI().getPath();
		int at = path.indexOf("/WSData/jersey/");
		String route = at < 0 ? "" : path.substring(at + "/WSData/jersey/".length());
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		if (route.equals("pm/Pmset/select/authenticated")) {
			// the Pmset rows of the user's tenant; the app picks its own row by name
			return rowSet(USER, find("users", "tenant", user.optString("tenant")));
		} else if (route.equals("pm/PmProject/select")) {
			return rowSet(PROJECT, select("PmProject", query));
		} else if (route.equals("pm/Pmprojectpartner/select")) {
			return rowSet(PARTNER, select("Pmprojectpartner", query));
		} else if (route.equals("pm/Pmprojectcontact/select")) {
			return rowSet(CONTACT, select(CONTACTS, query));
		} else if (route.equals("sys/Region/select")) {
			return rowSet(REGION, select("Region", query));
		} else if (route.equals("gl/GlCompany/select")) {
			return rowSet(COMPANY, select("GlCompany", query));
		} else if (route.equals("sys/SysusercontactLov/select")) {
			return rowSet(SYSCONTACT, select("SysusercontactLov", query));
		} else if (route.equals("sys/System/functions/oraseq")) {
			return new JSONObject().put("oraseq", String.valueOf(++oraseq));
		} else if (route.equals("pm/Pmprojectcontact/insert")) {
			JSONObject contact = copy(new JSONObject(read(ex.getRequestBody())), new JSONObject());
			String id = contact.getString("PmpcContactOraseq");
			if (!find(CONTACTS, "PmpcContactOraseq", id).isEmpty()) {
				return 409;
			}
			contact.put("PmpcContactCode", "C" + id);
			oraseq = Math.max(oraseq, contact.getLong("PmpcContactOraseq"));
			tables.get(CONTACTS).add(contact);
			return rowSet(CONTACT, Collections.singletonList(contact));
		} else if (route.equals("pm/Pmprojectcontact/update")) {
			List<JSONObject> found = select(CONTACTS, query);
			if (found.isEmpty()) {
				return 404;
			}
			// The contact keeps its number, code and creation date.
			copy(new JSONObject(read(ex.getRequestBody())), found.get(0), "PmpcContactOraseq", "PmpcContactCode",
					"PmpcCreateDateYYYYMMDD");
			return rowSet(CONTACT, found.subList(0, 1));
		} else if (route.equals("pm/Pmprojectcontact/assignToProject")) {
			return assign(ex.getRequestHeaders().getFirst("x-cm-projOraseq"), new JSONObject(read(ex.getRequestBody())));
		} else if (route.equals("sys/System/functions/uploadContactPhoto")) {
			String id = query.get("objOraseq");
			if (find(CONTACTS, "PmpcContactOraseq", id).isEmpty()) {
				return 404;
			}
			// A part header, a blank line, the photo as Base64, then "--" and the boundary
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String body = read(ex.getRequestBody());
			int start = body.indexOf("\r\n\r\n") + 4;
			int end = body.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
			photos.put(id, Base64.getMimeDecoder().decode(body.substring(start, end)));
			return 200;
		} else if (route.equals("sys/System/functions/downloadContactPhoto")) {
			byte[] photo = photos.get(query.get("objOraseq"));
			return photo == null ? (Object) 404 : photo;
		}
		return 404;
	}

	// Basic credentials are "user:password", or "tenant||user:password" for a user with a tenant.
	private JSONObject user(String header) throws Exception {
		if (header == null || !header.startsWith("Basic ")) {
			return null;
		}
		String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), "UTF-8");
		int colon = credentials.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String name = credentials.substring(0, colon);
		String tenant = "";
		int bars = name.indexOf("||");
		if (bars >= 0) {
			tenant = name.substring(0, bars);
			name = name.substring(bars + 2);
		}
		for (JSONObject user : tables.get("users")) {
			if (user.getString("PmsetUser").equalsIgnoreCase(name)
					&& user.getString("password").equals(credentials.substring(colon + 1))
					&& user.optString("tenant").equals(tenant)) {
				return user;
			}
		}
		return null;
	}

	// Makes each system contact a new contact of the project.
	private Object assign(String projOraseq, JSONObject body) throws JSONException {
		List<JSONObject> projects = find("PmProject", "PmpProjOraseq", projOraseq);
		JSONArray wanted = body.getJSONArray("userContacts");
		List<JSONObject> sysContacts = new ArrayList<JSONObject>();
		for (int i = 0; i < wanted.length(); i++) {
			sysContacts.addAll(find("SysusercontactLov", "SyscContactOraseq",
					wanted.getJSONObject(i).getString("syscContactOraseq")));
		}
		if (projects.isEmpty() || sysContacts.size() < wanted.length()) {
			return 404;
		}
		JSONObject project = projects.get(0);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		List<JSONObject> added = new ArrayList<JSONObject>();
		for (JSONObject sys : sysContacts) {
			JSONObject contact = new JSONObject().put("PmpcProjOraseq", project.get("PmpProjOraseq"))
					.put("PmpcContactOraseq", ++oraseq).put("PmpcContactCode", sys.get("SyscContactCode"))
					.put("PmpcCompCode", project.get("PmpCompCode")).put("PmpcFirstName", sys.get("SyscFirstName"))
					.put("PmpcLastName", sys.get("SyscLastName")).put("PmpcPartnCode", sys.get("SyscPartnCode"))
					.put("PmpcPartnTypeCode", sys.get("SyscPartnTypeCode")).put("PmpcCreateDateYYYYMMDD", now)
					.put("PmpcLastUpdateDateYYYYMMDD", now);
			tables.get(CONTACTS).add(contact);
			added.add(contact);
		}
		return rowSet(CONTACT, added);
	}

	// The numbered filter: 1=Column,value and optionally 2=_AND&3=_GROUP&4=ColA,ge,a&5=_OR&6=ColB,ge,b
	private List<JSONObject> select(String table, Map<String, String> query) {
		String key = query.get("1");
		String first = query.get("4");
		String second = query.get("6");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : tables.get(table)) {
			if ((key == null || matches(row, key))
					&& (first == null || matches(row, first) || second != null && matches(row, second))) {
				rows.add(row);
			}
		}
		return rows;
	}

	private List<JSONObject> find(String table, String column, String value) {
		return select(table, Collections.singletonMap("1", column + "," + value));
	}

	// "Column,value" is equality, "Column,ge,value" is text at or after value.
	private static boolean matches(JSONObject row, String filter) {
		String[] parts = filter.split(",", 3);
		String value = row.optString(parts[0]);
		return parts.length == 3 ? value.compareTo(parts[2]) >= 0 : value.equals(parts[1]);
	}

	private static JSONObject rowSet(String[] columns, List<JSONObject> rows) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			JSONArray values = new JSONArray();
			for (String column : columns) {
				values.put(row.has(column) ? row.get(column) : JSONObject.NULL);
			}
			out.put(new JSONObject().put("attrValues", values));
		}
		return new JSONObject().put("rowDefinition",
				new JSONObject().put("attrNames", new JSONArray(Arrays.asList(columns)))).put("rows", out);
	}

	// Copies the first row of a sent row set into target, column by column, except the kept ones.
	private static JSONObject copy(JSONObject rowSet, JSONObject target, String... kept) throws JSONException {
		JSONArray names = rowSet.getJSONObject("rowDefinition").getJSONArray("attrNames");
		JSONArray values = rowSet.getJSONArray("rows").getJSONObject(0).getJSONArray("attrValues");
		for (int i = 0; i < names.length(); i++) {
			if (!Arrays.asList(kept).contains(names.getString(i))) {
				target.put(names.getString(i), values.get(i));
			}
		}
		return target;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
