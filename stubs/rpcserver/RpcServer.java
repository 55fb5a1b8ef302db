/*
 * Stand-in for the JSON-RPC server that rensanex.supportedClasses.RPC talks to (see README). It answers
 * every function of the protocol from catalogue.json, read anew at each request, and serves the mod
 * archives and thumbnails that its answers name. Feedback and support requests are kept, one JSON
 * object a line, in the requests file.
 * Usage: RpcServer [port] [catalogue] [requests file]
 */
package rpcserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class RpcServer {

    private final Path catalogue;
    private final Path requests;
    private final HttpServer server;

    public RpcServer(int port, Path catalogue, Path requests) throws IOException {
        this.catalogue = catalogue;
        this.requests = requests;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path cat = Paths.get(args.length > 1 ? args[1] : "stubs/rpcserver/catalogue.json");
        Path req = Paths.get(args.length > 2 ? args[2] : "stubs/rpcserver/requests.log");
        new RpcServer(port, cat, req);
        System.out.println("Stand-in RPC server on http://127.0.0.1:" + port + " with " + cat);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        int status = 200;
        try {
            JSONObject cat = new JSONObject(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
            String path = ex.getRequestURI().getPath();
            if (path.endsWith("/jsonrpc.php")) {
                String form = new String(readAll(ex), StandardCharsets.UTF_8);
                body = new JSONObject().put("result", call(cat, form)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/")) {
                body = archive(findMod(cat, "mod_file_name", path.substring(7)));
            } else if (path.startsWith("/thumbs/")) {
                body = thumbnail(path.substring(8).replace(".png", ""));
            } else {
                throw new IllegalArgumentException("not found: " + path);
            }
        } catch (Exception e) {
            status = 404;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = ex.getRequestBody().read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Reads function=..&data[i]=..&data[i][j]=.. into the function name and its parameters. */
    private Object call(JSONObject cat, String form) throws IOException {
        String fun = "";
        TreeMap<Integer, Object> params = new TreeMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("function")) {
                fun = value;
                continue;
            }
            String[] idx = key.replace("data[", "").split("\\]\\[|\\]");
            int i = Integer.parseInt(idx[0]);
            if (idx.length > 1) {
                if (!(params.get(i) instanceof List)) params.put(i, new ArrayList<String>());
                ((List<String>) params.get(i)).add(value);
            } else {
                params.put(i, value);
            }
        }
        return answer(cat, fun, params);
    }

    private Object answer(JSONObject cat, String fun, TreeMap<Integer, Object> p) throws IOException {
        switch (fun) {
            case "mvc_get_latest_ver":
                return cat.getString("latest_version");
            case "validate_login":
                for (Object u : cat.getJSONArray("users")) {
                    JSONObject user = (JSONObject) u;
                    if (user.getString("username").equals(p.get(0)) && user.getString("password").equals(p.get(1)))
                        return user.getInt("id");
                }
                return 0;
            case "feedback_request":
            case "support_request":
                JSONObject req = new JSONObject().put("function", fun).put("data", new JSONArray(p.values()));
                Files.write(requests, (req + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return true;
            case "get_versions_available_for_new_MC": {
                JSONArray versions = new JSONArray();
                for (JSONObject m : mods(cat)) {
                    if (!versions.toList().contains(m.getString("minecraft_ver"))) versions.put(m.getString("minecraft_ver"));
                }
                return versions;
            }
            case "add_profile_to_json": {
                JSONObject json = new JSONObject((String) p.get(0));
                String name = (String) p.get(1);
                if (!json.has("profiles")) json.put("profiles", new JSONObject());
                if (!json.getJSONObject("profiles").has(name))
                    json.getJSONObject("profiles").put(name, new JSONObject().put("name", name).put("lastVersionId", name));
                return json.toString();
            }
            case "remove_profile_from_json": {
                JSONObject json = new JSONObject((String) p.get(0));
                if (json.has("profiles")) json.getJSONObject("profiles").remove((String) p.get(1));
                return json.toString();
            }
            case "mod_types_and_minecraft_ver": {
                JSONArray types = new JSONArray();
                for (Object t : cat.getJSONArray("mod_types")) {
                    for (JSONObject m : mods(cat)) {
                        if (m.getString("minecraft_ver").equals(p.get(0)) && m.getInt("type_id") == ((JSONObject) t).getInt("type_id")) {
                            types.put(t);
                            break;
                        }
                    }
                }
                return types;
            }
            case "modifications": {
                JSONArray list = new JSONArray();
                for (JSONObject m : mods(cat)) {
                    if (m.getString("minecraft_ver").equals(p.get(0))) list.put(describe(cat, m));
                }
                return list;
            }
            case "get_parts_by_mod_id": {
                JSONObject m = findMod(cat, "id", (String) p.get(0));
                return locked(m) == 0 ? m.getJSONArray("parts") : new JSONArray();
            }
            case "get_mods_update_date": {
                JSONArray rows = new JSONArray();
                for (JSONObject m : mods(cat)) {
                    if (m.getString("minecraft_ver").equals(p.get(0))) rows.put(new JSONArray().put(m.get("id")).put(m.get("updated_at")));
                }
                return rows;
            }
            case "get_confliction_parts": {
                JSONArray rows = new JSONArray();
                for (Object o : cat.getJSONArray("conflict_parts")) {
                    JSONObject c = (JSONObject) o;
                    String a = c.get("overwriting").toString(), b = c.get("overwritten").toString();
                    if (p.containsValue(a) || p.containsValue(b)) {
                        String part = c.getString("part");
                        rows.put(new JSONArray().put(a).put(b).put(part)
                                .put(entrySize(findMod(cat, "id", a), part)).put(entrySize(findMod(cat, "id", b), part))
                                .put(c.getJSONArray("winners").get(0)).put(c.getJSONArray("winners").get(1)));
                    }
                }
                return rows;
            }
            case "add_installer_profile":
            case "remove_installer_profile": {
                JSONObject m = findMod(cat, "id", (String) p.get(0));
                JSONObject json = new JSONObject((String) p.get(1));
                JSONArray libraries = json.has("libraries") ? json.getJSONArray("libraries") : new JSONArray();
                for (Object lib : m.getJSONObject("installer_profile").getJSONArray("libraries")) {
                    String name = ((JSONObject) lib).getString("name");
                    for (int i = libraries.length() - 1; i >= 0; i--) {
                        if (libraries.getJSONObject(i).getString("name").equals(name)) libraries.remove(i);
                    }
                    if (fun.startsWith("add")) libraries.put(lib);
                }
                return json.put("libraries", libraries).toString(2);
            }
            default:
                throw new IllegalArgumentException("unknown function " + fun);
        }
    }

    private static List<JSONObject> mods(JSONObject cat) {
        List<JSONObject> list = new ArrayList<>();
        for (Object m : cat.getJSONArray("mods")) list.add((JSONObject) m);
        return list;
    }

    private static JSONObject findMod(JSONObject cat, String key, String value) {
        for (JSONObject m : mods(cat)) {
            if (m.get(key).toString().equals(value)) return m;
        }
        throw new IllegalArgumentException("no mod with " + key + " " + value);
    }

    /** 2 for a mod under maintenance, 1 for one that needs an upgraded account (none is upgraded here), else 0. */
    private static int locked(JSONObject m) {
        return m.optBoolean("maintenance") ? 2 : m.optBoolean("needs_upgrade") ? 1 : 0;
    }

    /** The mod as Mod(JSONObject) reads it: the catalogue's keys, with size, counts, lock and addresses worked out. */
    private JSONObject describe(JSONObject cat, JSONObject m) throws IOException {
        JSONObject d = new JSONObject(m.toMap());
        for (String key : new String[]{"entries", "parts", "installer_profile", "auto_download", "needs_upgrade", "maintenance"}) d.remove(key);
        for (Object t : cat.getJSONArray("mod_types")) {
            if (((JSONObject) t).getInt("type_id") == m.getInt("type_id")) d.put("modtype", ((JSONObject) t).getString("modtype"));
        }
        String file = url() + "/files/" + m.getString("mod_file_name");
        d.put("size", Integer.toString(archive(m).length));
        d.put("part_count", m.getJSONArray("parts").length());
        d.put("locked", locked(m));
        d.put("mod_url", file);
        d.put("auto_download_url", m.optBoolean("auto_download") ? file : "");
        d.put("thumb_url", url() + "/thumbs/" + m.get("id") + ".png");
        return d;
    }

    /** The mod's archive, built from its entries with a fixed time so that its size stays the same. */
    private static byte[] archive(JSONObject m) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            JSONObject entries = m.getJSONObject("entries");
            for (String name : new java.util.TreeSet<>(entries.keySet())) {
                ZipEntry e = new ZipEntry(name);
                e.setTime(946684800000L);
                zip.putNextEntry(e);
                zip.write(entries.getString(name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String entrySize(JSONObject m, String entry) {
        return Integer.toString(m.getJSONObject("entries").getString(entry).getBytes(StandardCharsets.UTF_8).length);
    }

    /** A blank placeholder picture, of a shade worked out from the mod id. */
    private static byte[] thumbnail(String id) throws IOException {
        BufferedImage img = new BufferedImage(170, 110, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB(Integer.parseInt(id) / 10f, 0.3f, 0.9f)));
        g.fillRect(0, 0, 170, 110);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
