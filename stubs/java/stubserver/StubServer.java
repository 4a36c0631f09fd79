package stubserver;

/*
 * Stand-in for the SDK's own server (sign-in, config, menu, update, stats, upload and the
 * billing receipt), which can't be had here. It answers every path the SDK requests, in the
 * JSON its callers parse, from stubs/data/server.json and from the accounts, tokens and uploads
 * it keeps in memory. Every API request must carry the signature HttpUtil makes with the data
 * file's gameKey. The billing receipt always answers unpaid.
 * A plain socket server, so that header names go out as written (set-cookie in lower case, as
 * the SDK reads it).
 * Run: java stubserver.StubServer [port] [data dir], or give the port as -Dstub.port; the SDK
 * reaches it through the system properties sdk.baseUrl and sdk.editBaseUrl.
 */

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class StubServer {
    private final ServerSocket socket;
    private final File dataDir;
    private final JSONObject data;
    private final String gameKey;
    /** each stats.api event, as the parameters it was sent with */
    public final List<Map<String, String>> stats = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** "host path" of each API request */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> linked = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextUid = 10001;

    static class Account {
        String uid, userName, password, email, token, lastReply;
    }

    static class Response {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        List<String> cookies = new ArrayList<String>();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8480),
                new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("Stub server at " + server.baseUrl() + " (game " + server.data.getString("gameId")
                + ", key " + server.gameKey + ")");
    }

    public static StubServer start(int port, File dataDir) throws Exception {
        final StubServer server = new StubServer(port, dataDir);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "stub-server");
        thread.setDaemon(false);
        thread.start();
        return server;
    }

    private StubServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        this.data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "server.json").toPath()), StandardCharsets.UTF_8));
        this.gameKey = data.getString("gameKey");
        this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        JSONArray seeded = data.getJSONArray("accounts");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject seed = seeded.getJSONObject(i);
            Account account = newAccount(seed.getString("userName"));
            account.password = seed.getString("password");
            account.email = seed.optString("email", null);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String length = headers.get("content-length");
            byte[] body = readBytes(in, length == null ? 0 : Integer.parseInt(length));
            URI uri = URI.create(requestLine[1]);
            Response response;
            try {
                response = handle(uri.getRawPath(), uri.getRawQuery(), headers, body);
            } catch (Exception e) {
                e.printStackTrace();
                response = json(fail("server error: " + e));
                response.status = 500;
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error") + "\r\n");
            head.append("Content-Type: ").append(response.type).append("\r\n");
            head.append("Content-Length: ").append(response.body.length).append("\r\n");
            head.append("Connection: close\r\n");
            for (String cookie : response.cookies) {
                head.append("set-cookie: ").append(cookie).append("\r\n");
            }
            OutputStream out = c.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(response.body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private static byte[] readBytes(InputStream in, int length) throws IOException {
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return body;
    }

    private synchronized Response handle(String path, String query, Map<String, String> headers, byte[] body) throws Exception {
        if (path.startsWith("/pages/") || path.startsWith("/icons/") || path.equals("/sdk/pay.html")) {
            return file(new File(dataDir, path.equals("/sdk/pay.html") ? "pages/pay.html" : path.substring(1)));
        }
        if (path.startsWith("/uploads/")) {
            Response response = new Response();
            response.body = uploads.get(path.substring("/uploads/".length()));
            response.type = "application/octet-stream";
            return response.body == null ? notFound() : response;
        }
        Map<String, String> params = new TreeMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, String> fileNames = new HashMap<String, String>();
        parseForm(query, params);
        String type = String.valueOf(headers.get("content-type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files, fileNames);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        requests.add(headers.get("host") + " " + path);
        if (!signed(params)) {
            return json(fail("signature mismatch"));
        }
        switch (path) {
            case "/sdk/service-config.api":
                return json(ok(withBase("config", headers)));
            case "/sdk/service-init.api":
                return json(ok(withBase("menu", headers)));
            case "/sdk/service-updates.api":
                return json(ok(withBase("update", headers)));
            case "/sdk/stats.api":
                stats.add(params);
                return json(ok(null));
            case "/sdk/sign-guestLoginApi.api":
                return guestLogin(params.get("deviceId"));
            case "/sdk/sign-registerApi.api":
                return register(params.get("userName"), params.get("password"));
            case "/sdk/sign-inApi.api":
                return signIn(params.get("userName"), params.get("password"));
            case "/sdk/sign-bindApi.api":
                return bind(params.get("uid"), params.get("account"), params.get("password"));
            case "/sdk/sign-token.api":
                return tokenCheck(params.get("uid"), params.get("token"));
            case "/sdk/sign-forgetSendEmailApi.api":
                return forgetPassword(params.get("email"));
            case "/sdk/sign-FBLoginApi.api":
                return providerLogin("Facebook", params.get("userId"), null, null);
            case "/sdk/sign-googleSdkApi.api":
                return providerLogin("Google", params.get("playerId"), params.get("displayName"), params.get("email"));
            case "/sdk/sign-lineLoginApi.api":
                return providerLogin("Line", params.get("playId"), params.get("playName"), null);
            case "/sdk/sign-twitterLoginApi.api":
                return providerLogin("Twitter", params.get("userId"), params.get("userName"), null);
            case "/sdk/sign-FBLoginBindApi.api":
                return providerBind("Facebook", params.get("uid"), params.get("userId"), null);
            case "/sdk/sign-googleBindSdkApi.api":
                return providerBind("Google", params.get("uid"), params.get("playerId"), params.get("email"));
            case "/sdk/sign-lineBindApi.api":
                return providerBind("Line", params.get("uid"), params.get("playId"), null);
            case "/sdk/sign-twitterBindApi.api":
                return providerBind("Twitter", params.get("uid"), params.get("userId"), null);
            case "/sdk/sign-adminLoginApi.api":
                return adminLogin(params.get("uid"), params.get("userUid"));
            case "/sdk/sign-out.api":
                return logout(params.get("uid"), params.get("token"));
            case "/sdk/service-customerLastTime.api":
                return lastReplyTime(params.get("uid"));
            case "/sdk/service-upload.api":
                return upload(params.get("info"), files.get("upload"), fileNames.get("upload"), headers);
            case "/pay/receipt-googleWalletApi.api":
                return json(new JSONObject().put("status", false).put("data", new JSONObject()
                        .put("message", "Not paid: the billing stand-in takes no payment").put("topupId", "")));
            default:
                return notFound();
        }
    }

    /** The values in key order joined by "#", then the game key, as MD5 hex; signature itself is not signed. */
    private boolean signed(Map<String, String> params) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().equals("signature")) {
                text.append(entry.getValue()).append('#');
            }
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.append(gameKey).toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(params.get("signature"));
    }

    private Response guestLogin(String deviceId) throws Exception {
        if (deviceId == null || deviceId.isEmpty()) {
            return json(fail("deviceId is missing"));
        }
        String uid = linked.get("Guest:" + deviceId);
        Account account = uid == null ? newAccount("Guest" + nextUid + ".QL") : accounts.get(uid);
        linked.put("Guest:" + deviceId, account.uid);
        return login(account);
    }

    private Response register(String userName, String password) throws Exception {
        if (userName == null || password == null || userName.isEmpty() || password.isEmpty()) {
            return json(fail("Please enter an account name and a password"));
        }
        if (findByName(userName) != null) {
            return json(fail("The name " + userName + " is taken"));
        }
        Account account = newAccount(userName);
        account.password = password;
        return login(account);
    }

    private Response signIn(String userName, String password) throws Exception {
        Account account = findByName(userName);
        if (account == null || account.password == null || !account.password.equals(password)) {
            return json(fail("Wrong account name or password"));
        }
        return login(account);
    }

    private Response bind(String uid, String userName, String password) throws Exception {
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null || account.token == null) {
            return json(fail("Please log in first"));
        }
        Account owner = findByName(userName);
        if (owner != null && owner != account) {
            return json(fail("The name " + userName + " is taken"));
        }
        account.userName = userName;
        account.password = password;
        return login(account);
    }

    private Response tokenCheck(String uid, String token) throws Exception {
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null || account.token == null || !account.token.equals(token)) {
            return json(fail("Your login has expired, please log in again"));
        }
        return json(ok(user(account)));
    }

    private Response forgetPassword(String email) throws Exception {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return json(ok(null).put("message", "A mail to reset your password was sent to " + email));
            }
        }
        return json(fail("No account uses the email " + email));
    }

    private Response providerLogin(String provider, String id, String name, String email) throws Exception {
        if (id == null || id.isEmpty()) {
            return json(fail(provider + " sign-in gave no user id"));
        }
        String uid = linked.get(provider + ":" + id);
        Account account = uid == null ? newAccount(provider + "_" + (name == null ? id : name)) : accounts.get(uid);
        linked.put(provider + ":" + id, account.uid);
        if (account.email == null) {
            account.email = email;
        }
        return login(account);
    }

    private Response providerBind(String provider, String uid, String id, String email) throws Exception {
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null || account.token == null) {
            return json(fail("Please log in first"));
        }
        if (id == null || id.isEmpty()) {
            return json(fail(provider + " sign-in gave no user id"));
        }
        String owner = linked.get(provider + ":" + id);
        if (owner != null && !owner.equals(uid)) {
            return json(fail("This " + provider + " account is bound to another user"));
        }
        linked.put(provider + ":" + id, uid);
        if (account.userName.endsWith(".QL")) {
            account.userName = account.userName.substring(0, account.userName.length() - 3);
        }
        if (account.email == null) {
            account.email = email;
        }
        return login(account);
    }

    private Response adminLogin(String uid, String userUid) throws Exception {
        JSONArray testUsers = data.getJSONObject("config").getJSONArray("testUsers");
        boolean tester = false;
        for (int i = 0; i < testUsers.length(); i++) {
            tester |= testUsers.getString(i).equalsIgnoreCase(uid);
        }
        Account account = userUid == null ? null : accounts.get(userUid);
        if (!tester) {
            return json(fail("Only a test user may log in as another user"));
        }
        if (account == null) {
            return json(fail("No user has the uid " + userUid));
        }
        return login(account);
    }

    private Response logout(String uid, String token) throws Exception {
        Account account = uid == null ? null : accounts.get(uid);
        if (account == null || account.token == null || !account.token.equals(token)) {
            return json(fail("Not logged in"));
        }
        account.token = null;
        Response response = json(ok(null));
        response.cookies.add("gb_token=; Path=/; Max-Age=0");
        return response;
    }

    private Response lastReplyTime(String uid) throws Exception {
        Account account = uid == null ? null : accounts.get(uid);
        return account == null ? json(fail("No user has the uid " + uid))
                : json(ok(new JSONObject().put("lastTms", account.lastReply)));
    }

    private Response upload(String info, byte[] file, String fileName, Map<String, String> headers) throws Exception {
        if (file == null) {
            return json(fail("No file was sent"));
        }
        String name = uploads.size() + 1 + "-" + fileName;
        uploads.put(name, file);
        return json(ok(new JSONObject().put("url", "http://" + headers.get("host") + "/uploads/" + name)
                .put("info", info).put("size", file.length)));
    }

    private Account newAccount(String userName) throws Exception {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.userName = userName;
        account.lastReply = data.getString("customerReplyTms");
        accounts.put(account.uid, account);
        return account;
    }

    private Account findByName(String userName) {
        for (Account account : accounts.values()) {
            if (account.userName.equalsIgnoreCase(String.valueOf(userName))) {
                return account;
            }
        }
        return null;
    }

    /** A fresh token for the account, with the user data and cookies of a login. */
    private Response login(Account account) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        Response response = json(ok(user(account)));
        response.cookies.add("gb_uid=" + account.uid + "; Path=/");
        response.cookies.add("gb_token=" + account.token + "; Path=/");
        return response;
    }

    /** uid, username, token and cookie, which holds uid|username|email bound (1 or 0)|token. */
    private JSONObject user(Account account) throws Exception {
        return new JSONObject().put("uid", account.uid).put("username", account.userName).put("token", account.token)
                .put("cookie", account.uid + "|" + account.userName + "|" + (account.email != null ? "1" : "0") + "|" + account.token);
    }

    private JSONObject withBase(String section, Map<String, String> headers) throws Exception {
        return new JSONObject(data.getJSONObject(section).toString().replace("{base}", "http://" + headers.get("host")));
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", "1").put("message", "ok").put("data", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(String message) throws Exception {
        return new JSONObject().put("code", "0").put("message", message);
    }

    private static Response json(JSONObject object) {
        Response response = new Response();
        response.body = object.toString().getBytes(StandardCharsets.UTF_8);
        return response;
    }

    private static Response notFound() throws Exception {
        Response response = json(fail("not found"));
        response.status = 404;
        return response;
    }

    private static Response file(File file) throws Exception {
        if (!file.isFile()) {
            return notFound();
        }
        Response response = new Response();
        response.body = Files.readAllBytes(file.toPath());
        response.type = file.getName().endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
        return response;
    }

    private static void parseForm(String form, Map<String, String> params) throws Exception {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Form fields go to params; a file goes to files and its name to fileNames, under its field's name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files,
                                       Map<String, String> fileNames) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                fileNames.put(name, fileName);
            } else if (name != null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        int start = head.indexOf(" " + key + "=\"");
        if (start < 0) {
            start = head.indexOf(";" + key + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }
}
