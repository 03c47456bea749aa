// Stand-in for the vendor's family cloud (remote guard, location share, agreement, account and map services; not available from any registry).
package com.huawei.cloudstub;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.hms.aaid.PushHost;
import com.huawei.hwid.HwIdHost;
import com.huawei.parentcontrol.utils.network.UrlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * A local HTTPS server (the JDK's com.sun.net.httpserver on the loopback address, ephemeral port, a self-signed
 * certificate this JVM is made to trust). start(context) points UrlConfig's setting and the GRS route at it and
 * returns its base URL. Bodies are JSON in the format of the app's PDU classes. What is delivered is kept per
 * (kind, user, item); queries answer from it; push requests go to PushHost for each registered device of the
 * target user, posted to the main looper.
 */
public final class CloudStub {
    private static final String GRS_ROUTE = "grs.com.huawei.cloud.location.ROOT";

    private static final String[] DEVICE_FIELDS = {"userId", "userName", "deviceId", "deviceType", "deviceName",
        "deviceModel", "groupId", "userRole", "nickName", "portrait"};

    /** Uploads: the kind each one is kept under, per sender and device. */
    private static final Map<String, String> WRITES = Map.of("uploadUserLocationInfo.do", "location",
        "reportApplicationList.do", "apps", "reportUsageStatsInfo.do", "stats", "deliverChildGrowthBindStatus.do",
        "growth", "reportUsageDuration.do", "usage", "reportAppUsageDuration.do", "appUsage",
        "reportAppUsedDelayDuration.do", "delayUsage");

    /** Queries: the kind each one reads for the target user, and the response list it fills. */
    private static final Map<String, String[]> READS = Map.of(
        "queryUserLocationInfo.do", new String[] {"location", "locations"},
        "queryFullApplicationList.do", new String[] {"apps", "appListInfo"},
        "queryFullAppUsageStatsInfo.do", new String[] {"stats", "statistics"},
        "queryFullPhoneUsageStatsInfo.do", new String[] {"stats", "statistics"},
        "queryFullExtendStatsInfo.do", new String[] {"stats", "statistics"},
        "queryWardedDeviceStatus.do", new String[] {"dev", "deviceStatusDataInfos"});

    private static CloudStub instance;

    /** Made once: TLS contexts made in this JVM keep the trust they were made with. */
    private static SSLContext serverSsl;

    private final Map<String, JsonObject> store = new LinkedHashMap<>();

    private final HttpsServer server;

    private final ExecutorService executor;

    private final String base;

    private Context context;

    private long version;

    private CloudStub(SSLContext ssl, String[] hostNames) throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // the dispatcher thread takes the daemon flag of the thread that starts it
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        String host = loopback.getHostAddress();
        base = "https://" + (hostNames.length > 0 ? hostNames[0] : loopback instanceof Inet6Address ? "[" + host + "]"
            : host) + ":" + server.getAddress().getPort();
    }

    /**
     * Starts the server once (later calls only take the new context) and returns its base URL. Host names (resolved
     * to the loopback address by the caller) go into the certificate made at the first start; the first is the base.
     */
    public static synchronized String start(Context context, String... hostNames) {
        if (instance == null) {
            try {
                serverSsl = serverSsl == null ? tls(hostNames) : serverSsl;
                instance = new CloudStub(serverSsl, hostNames);
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException("cloud stand-in did not start", e);
            }
        }
        synchronized (instance.store) {
            instance.context = context.getApplicationContext();
        }
        System.setProperty(UrlConfig.KEY_CLOUD_URL, instance.base);
        System.setProperty(GRS_ROUTE, instance.base);
        return instance.base;
    }

    /** Stops the server and forgets everything it kept. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.executor.shutdownNow();
            instance = null;
            System.clearProperty(UrlConfig.KEY_CLOUD_URL);
            System.clearProperty(GRS_ROUTE);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonElement answer;
        int status = 200;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (store) {
                answer = answer(exchange.getRequestURI(), exchange.getRequestHeaders().getFirst("traceId"), body);
            }
            status = answer == null ? 404 : 200;
        } catch (RuntimeException e) {
            answer = null;
            status = 400;
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JsonObject answer(URI uri, String traceId, String body) {
        String path = uri.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.endsWith("/agreementservice/user")) {
            return sign(form(body));
        }
        if ("rest.php".equals(name)) {
            return accountInfo(form(uri.getRawQuery()));
        }
        if ("reverseGeocode".equals(name)) {
            return geocode(JsonParser.parseString(body).getAsJsonObject());
        }
        if (!name.endsWith(".do")) {
            return null;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject response = serve(name, request);
        if (response != null) {
            response.addProperty("traceId", traceId);
        }
        return response;
    }

    private JsonObject serve(String name, JsonObject b) {
        String me = s(b, "userId");
        String dev = s(b, "deviceId");
        String target = first(s(b, "targetUserId"), s(b, "dstUserId"), me);
        String group = s(b, "groupId");
        remember(name, b);
        JsonObject r = new JsonObject();
        r.addProperty("resultCode", 0);
        r.addProperty("resultDesc", "success");
        if (WRITES.containsKey(name)) {
            String item = b.has("granularity") ? dev + "|" + s(b, "granularity") : dev;
            JsonObject rec = store.computeIfAbsent(key(WRITES.get(name), me, item), k -> new JsonObject());
            merge(rec, b);
            if (b.has("content") && b.get("content").isJsonArray()) {
                rec.add("appList", b.get("content"));
            }
            if ("uploadUserLocationInfo.do".equals(name) && i(b, "isNotify") == 1) {
                push(s(b, "targetUserId"), null, message("3008", b, null));
            }
            return r;
        }
        if (READS.containsKey(name)) {
            JsonArray found = new JsonArray();
            for (JsonObject rec : ofDevices(list(READS.get(name)[0], target), arr(b, "targetDeviceIdList"))) {
                if (!b.has("granularity") || !rec.has("granularity") || i(b, "granularity") == i(rec, "granularity")) {
                    found.add(rec);
                }
            }
            r.add(READS.get(name)[1], found);
            return r;
        }
        switch (name) {
            case "adultsRegisterService.do":
            case "wardedRegisterService.do":
            case "registerPushToken.do":
            case "closeRemoteGuard.do":
            case "closeDigitalBalance.do":
                return r;
            case "adultsDeliverPushService.do":
            case "wardedDeliverPushService.do":
                return sent(r, push(s(b, "targetUserId"), arr(b, "targetDeviceIdList"), obj(b, "messageData")));
            case "commonPushService.do":
                return sent(r, push(s(b, "toUserId"), null, obj(b, "message")));
            case "deliverUserStrategyInfo.do":
                JsonArray items = arr(b, "strategyDataInfos");
                if (!b.has("strategyDataInfos")) {
                    items.add(b);
                }
                for (JsonElement e : items) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject rec = new JsonObject();
                    String cloudVersion = nextVersion();
                    rec.addProperty("strategyType", s(item, "strategyType"));
                    rec.addProperty("reviser", me);
                    rec.addProperty("deviceId", dev);
                    rec.addProperty("cloudVersion", cloudVersion);
                    rec.addProperty("version", cloudVersion);
                    rec.addProperty("content", String.valueOf(item.get("strategy")));
                    store.put(key("strategy", target, s(item, "strategyType")), rec);
                }
                return r;
            case "queryUserStrategyInfo.do":
            case "queryStrategyInfo.do":
                Set<String> types = new LinkedHashSet<>(List.of(s(b, "strategyType").split("\\|")));
                for (JsonElement e : arr(b, "queryCondList")) {
                    types.add(s(e.getAsJsonObject(), "strategyType"));
                }
                JsonArray strategies = new JsonArray();
                for (JsonObject rec : list("strategy", target)) {
                    if (types.contains("allStrategy") || types.contains(s(rec, "strategyType"))) {
                        strategies.add(rec);
                    }
                }
                r.add("strategyCloudInfos", strategies);
                r.add("strategyList", strategies);
                return r;
            case "deliverFamilyGroupSwitch.do":
                store.put(key("switch", group, ""), b);
                if (i(b, "isNotify") == 1) {
                    boolean open = i(b, "serviceState") == 1;
                    for (JsonElement child : arr(b, "childList")) {
                        push(child.getAsString(), null, message(open ? "4042" : "4043", b, null));
                    }
                    for (JsonElement parent : open ? new JsonArray() : arr(b, "parentList")) {
                        push(parent.getAsString(), null, message("3043", b, null));
                    }
                }
                return r;
            case "queryFamilyGroupSwitch.do":
                JsonObject familySwitch = store.get(key("switch", group, ""));
                r.addProperty("serviceState", familySwitch == null ? 0 : i(familySwitch, "serviceState"));
                return r;
            case "deliverWardedBindStatus.do":
                for (JsonElement e : arr(b, "userStatusOperationInfos")) {
                    JsonObject op = e.getAsJsonObject();
                    boolean open = i(op, "operationFlag") == 0;
                    JsonObject rec = new JsonObject();
                    rec.addProperty("targetUserId", s(op, "targetUserId"));
                    rec.addProperty("controlStatus", open ? 0 : 2);
                    rec.addProperty("updateTime", String.valueOf(System.currentTimeMillis()));
                    rec.addProperty("userStatusDesc", open ? "open" : "closed");
                    store.put(key("bind", s(op, "targetUserId"), group), rec);
                    if (i(op, "isNotify") == 1) {
                        push(s(op, "targetUserId"), arr(op, "targetDeviceIdList"), message(open ? "4042" : "4043", b, null));
                    }
                }
                return r;
            case "queryWardedBindStatus.do":
                JsonArray statuses = new JsonArray();
                for (JsonElement user : arr(b, "targetUserList")) {
                    JsonObject rec = store.get(key("bind", user.getAsString(), group));
                    if (rec != null) {
                        statuses.add(rec);
                    }
                }
                r.add("userStatusDataInfos", statuses);
                return r;
            case "querySelfBindStatus.do":
                JsonObject self = store.get(key("bind", me, group));
                if (self != null) {
                    r.add("userStatusDataInfo", self);
                }
                return r;
            case "applyAppUsedDelay.do":
                JsonObject apply = new JsonObject();
                apply.addProperty("applyId", s(b, "applyId"));
                apply.addProperty("appName", s(b, "applyName"));
                apply.addProperty("applyCredit", i(b, "applyCredit"));
                apply.addProperty("applyTime", System.currentTimeMillis());
                apply.addProperty("userId", me);
                apply.addProperty("applyDeviceId", dev);
                apply.addProperty("replyCredit", -2);
                store.put(key("delay", me, s(b, "applyId")), apply);
                for (String parent : guardians(me, group)) {
                    push(parent, null, message("3047", b, delaySubject(apply, null)));
                }
                return r;
            case "replyAppUsedDelay.do":
                JsonObject reply = store.computeIfAbsent(key("delay", target, s(b, "applyId")), k -> new JsonObject());
                for (String field : new String[] {"applyId", "appName", "applyTime"}) {
                    if (!reply.has(field)) {
                        reply.add(field, b.get(field));
                    }
                }
                reply.addProperty("userId", target);
                reply.addProperty("replyCredit", i(b, "replyCredit"));
                reply.addProperty("replyUser", me);
                reply.addProperty("replyTime", String.valueOf(System.currentTimeMillis()));
                if (i(b, "isNotify") == 1) {
                    push(target, arr(b, "targetDeviceIdList"), message("4048", b, null));
                    for (String parent : guardians(target, group)) {
                        if (!parent.equals(me)) {
                            push(parent, null, message("3049", b, delaySubject(reply, i(b, "replyCredit"))));
                        }
                    }
                }
                return r;
            case "queryAppUsedDelayRecords.do":
                JsonArray users = arr(b, "targetUserIdList").deepCopy();
                if (users.isEmpty()) {
                    users.add(target);
                }
                JsonArray ids = arr(b, "applyIdList");
                JsonArray records = new JsonArray();
                for (JsonElement user : users) {
                    for (JsonObject rec : list("delay", user.getAsString())) {
                        if ((ids.isEmpty() || ids.contains(rec.get("applyId"))) && onDates(rec, arr(b, "dateList"))) {
                            records.add(rec);
                        }
                    }
                }
                r.add("appUsedDelayInfos", records);
                return r;
            case "replyBindRequest.do":
                if (i(b, "isAgree") == 1) {
                    store.put(key("member", me, target), member(target));
                    store.put(key("member", target, me), member(me));
                }
                return r;
            case "unbindAccount.do":
                store.remove(key("member", me, target));
                store.remove(key("member", target, me));
                return r;
            case "unbindAllAccount.do":
                for (JsonObject other : list("member", me)) {
                    store.remove(key("member", s(other, "userId"), me));
                    store.remove(key("member", me, s(other, "userId")));
                }
                return r;
            case "queryBindMembers.do":
                JsonArray members = new JsonArray();
                for (JsonObject other : list("member", me)) {
                    members.add(member(s(other, "userId")));
                }
                r.add("members", members);
                return r;
            case "querySelfQrCode.do":
                r.addProperty("qrCode", "bind:" + me + ":" + nextVersion());
                return r;
            default:
                return null;
        }
    }

    /** Keeps the sending device (account, group, role, push tokens); status 1: bound to a member by location share. */
    private void remember(String name, JsonObject b) {
        String user = s(b, "userId");
        String dev = s(b, "deviceId");
        if (user.isEmpty() || dev.isEmpty()) {
            return;
        }
        JsonObject device = store.computeIfAbsent(key("dev", user, dev), k -> new JsonObject());
        boolean close = name.startsWith("close");
        for (String field : DEVICE_FIELDS) {
            if (!s(b, field).isEmpty() && !(close && "userRole".equals(field))) {
                device.addProperty(field, s(b, field));
            }
        }
        JsonArray tokens = arr(device, "pushTokens");
        if (!s(b, "pushToken").isEmpty() && !tokens.contains(b.get("pushToken"))) {
            tokens.add(s(b, "pushToken"));
        }
        device.add("pushTokens", tokens);
        device.addProperty("deviceStatus", close || list("member", user).isEmpty() ? 0 : 1);
    }

    /** Hands the message to the push host for each token of the user's devices; returns how many. */
    private int push(String toUser, JsonArray devices, JsonObject message) {
        Set<String> tokens = new LinkedHashSet<>();
        String userName = "";
        for (JsonObject device : ofDevices(list("dev", toUser), devices)) {
            userName = first(userName, s(device, "userName"));
            for (JsonElement token : arr(device, "pushTokens")) {
                tokens.add(token.getAsString());
            }
        }
        JsonObject payload = message.deepCopy();
        if (!payload.has("toUserId")) {
            payload.addProperty("toUserId", toUser);
        }
        if (!payload.has("toUserName") && !userName.isEmpty()) {
            payload.addProperty("toUserName", userName);
        }
        Context target = context;
        Handler main = new Handler(Looper.getMainLooper());
        for (String token : tokens) {
            main.post(() -> PushHost.deliver(target, token, payload.toString()));
        }
        return tokens.size();
    }

    private static JsonObject sent(JsonObject r, int count) {
        if (count == 0) {
            r.addProperty("resultCode", 404);
            r.addProperty("resultDesc", "no registered device of the target user");
        }
        return r;
    }

    /** A cloud-made push from the sender of b, in the format of DeliverPushMessageDataInfo. */
    private JsonObject message(String command, JsonObject b, JsonObject subject) {
        JsonObject from = new JsonObject();
        from.addProperty("userId", s(b, "userId"));
        from.addProperty("userName", s(b, "userName"));
        from.addProperty("userDeviceId", s(b, "deviceId"));
        from.addProperty("userRole", s(b, "userRole"));
        JsonObject device = store.get(key("dev", s(b, "userId"), s(b, "deviceId")));
        from.addProperty("nickName", device == null ? "" : s(device, "nickName"));
        JsonObject message = new JsonObject();
        message.addProperty("command", command);
        message.add("fromMessage", from);
        if (subject != null) {
            message.add("subjectMsg", subject);
        }
        message.addProperty("sendTime", System.currentTimeMillis());
        return message;
    }

    private static JsonObject delaySubject(JsonObject rec, Integer ack) {
        JsonObject used = new JsonObject();
        used.add("applyId", rec.get("applyId"));
        used.add("appName", rec.get("appName"));
        used.addProperty("applyTime", s(rec, "applyTime"));
        used.add("targetUserId", rec.get("userId"));
        JsonObject data = new JsonObject();
        data.add("appUsedDelay", used);
        JsonObject subject = new JsonObject();
        subject.addProperty("type", "appUsedDelay");
        subject.addProperty("req", i(rec, "applyCredit"));
        if (ack != null) {
            subject.addProperty("ack", ack);
        }
        subject.addProperty("data", data.toString());
        return subject;
    }

    /** The adults of the user's family group, as their devices told. */
    private Set<String> guardians(String user, String group) {
        Set<String> parents = new LinkedHashSet<>();
        for (JsonObject device : list("dev", null)) {
            if (!group.isEmpty() && !"-1".equals(group) && group.equals(s(device, "groupId"))
                && "adults".equals(s(device, "userRole")) && !user.equals(s(device, "userId"))) {
                parents.add(s(device, "userId"));
            }
        }
        return parents;
    }

    private JsonObject member(String user) {
        JsonObject account = new JsonObject();
        JsonObject extend = new JsonObject();
        account.addProperty("userId", user);
        List<JsonObject> devices = list("dev", user);
        JsonObject device = devices.isEmpty() ? new JsonObject() : devices.get(0);
        account.addProperty("userName", s(device, "userName"));
        extend.addProperty("nickName", s(device, "nickName"));
        extend.addProperty("portrait", s(device, "portrait"));
        account.add("extendInfo", extend);
        return account;
    }

    /** TMS sign: keeps each signInfo entry for the signed-in account the access token belongs to. */
    private JsonObject sign(Map<String, String> form) {
        JsonObject r = new JsonObject();
        Bundle account = signedIn(form.get("access_token"));
        if (account == null) {
            r.addProperty("errorCode", 401);
            r.addProperty("errorMessage", "invalid access token");
            return r;
        }
        for (JsonElement e : arr(JsonParser.parseString(form.get("request")).getAsJsonObject(), "signInfo")) {
            store.put(key("sign", account.getString("userId"), s(e.getAsJsonObject(), "agrType")), e.getAsJsonObject());
        }
        r.addProperty("errorCode", 0);
        r.addProperty("errorMessage", "");
        return r;
    }

    /** OAuth user info and token info of the signed-in account the access token belongs to. */
    private JsonObject accountInfo(Map<String, String> query) {
        Bundle account = signedIn(query.get("access_token"));
        if (account == null) {
            return null;
        }
        String userId = account.getString("userId");
        JsonObject r = new JsonObject();
        if ("huawei.oauth2.user.getTokenInfo".equals(query.get("nsp_svc"))) {
            r.addProperty("uid", userId);
            r.addProperty("open_id", account.getString("openId", userId));
            r.addProperty("scope", "openid");
            r.addProperty("expire_in", 3600);
            r.addProperty("client_id", query.getOrDefault("appid", ""));
            return r;
        }
        r.addProperty("openID", account.getString("openId", userId));
        r.addProperty("displayName", first(account.getString("nickName", ""), account.getString("loginUserName", ""),
            account.getString("accountName", userId)));
        if (account.getString("headPictureURL") != null) {
            r.addProperty("headPictureURL", account.getString("headPictureURL"));
        }
        return r;
    }

    private Bundle signedIn(String accessToken) {
        Bundle account = context == null ? null : HwIdHost.getAccount(context);
        return account != null && accessToken != null && accessToken.equals(account.getString("accessToken"))
            ? account : null;
    }

    /** Reverse geocoding without place data: the one site found is named by its coordinates. */
    private static JsonObject geocode(JsonObject b) {
        JsonObject location = obj(b, "location");
        double lat = location.get("lat").getAsDouble();
        double lng = location.get("lng").getAsDouble();
        String name = String.format(Locale.US, "%.5f, %.5f", lat, lng);
        JsonObject address = new JsonObject();
        for (String field : new String[] {"country", "adminArea", "city", "tertiaryAdminArea"}) {
            address.addProperty(field, "");
        }
        JsonObject site = new JsonObject();
        site.addProperty("name", name);
        site.addProperty("formatAddress", name);
        site.add("address", address);
        site.add("location", location);
        JsonArray sites = new JsonArray();
        sites.add(site);
        JsonObject r = new JsonObject();
        r.addProperty("returnCode", "0");
        r.addProperty("returnDesc", "OK");
        r.add("sites", sites);
        return r;
    }

    private String nextVersion() {
        version = Math.max(version + 1, System.currentTimeMillis());
        return String.valueOf(version);
    }

    private static String key(String kind, String user, String item) {
        return kind + "\n" + user + "\n" + item;
    }

    /** The records of one kind for the user, or for every user when user is null. */
    private List<JsonObject> list(String kind, String user) {
        String prefix = kind + "\n" + (user == null ? "" : user + "\n");
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : store.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                found.add(entry.getValue());
            }
        }
        return found;
    }

    private static List<JsonObject> ofDevices(List<JsonObject> records, JsonArray devices) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject rec : records) {
            if (devices == null || devices.isEmpty() || devices.contains(rec.get("deviceId"))) {
                found.add(rec);
            }
        }
        return found;
    }

    private static boolean onDates(JsonObject rec, JsonArray dates) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(Long.parseLong(s(rec, "applyTime"))));
        for (JsonElement date : dates) {
            if (day.equals(date.getAsString())) {
                return true;
            }
        }
        return dates.isEmpty();
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            JsonElement old = into.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    private static String s(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static int i(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
    }

    private static JsonArray arr(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String first(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A key and self-signed certificate for the loopback address, trusted by this JVM. */
    private static SSLContext tls(String[] hostNames) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509Certificate cert = certificate(keys, InetAddress.getLoopbackAddress(), hostNames);
        char[] pass = UUID.randomUUID().toString().toCharArray();
        KeyStore own = KeyStore.getInstance("PKCS12");
        own.load(null, null);
        own.setKeyEntry("cloud", keys.getPrivate(), pass, new Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(own, pass);
        // trusted first: a TLS context made with default trust managers caches them (Conscrypt under Robolectric)
        TrustManager[] trusted = trust(cert, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), trusted, null);
        return ssl;
    }

    /** Makes this JVM trust the certificate besides the system CAs (default context and javax.net.ssl.trustStore). */
    private static TrustManager[] trust(X509Certificate cert, char[] pass) throws IOException, GeneralSecurityException {
        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        system.init((KeyStore) null);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("cloud", cert);
        int count = 0;
        for (TrustManager manager : system.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                for (X509Certificate ca : ((X509TrustManager) manager).getAcceptedIssuers()) {
                    trusted.setCertificateEntry("ca" + count++, ca);
                }
            }
        }
        File file = File.createTempFile("cloud-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, pass);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(pass));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, factory.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        return factory.getTrustManagers();
    }

    /** A self-signed X.509 v3 certificate for the loopback address, "localhost" and the names, DER-encoded by hand. */
    private static X509Certificate certificate(KeyPair keys, InetAddress loopback, String[] hostNames)
        throws GeneralSecurityException {
        HexFormat hex = HexFormat.of();
        byte[] algorithm = der(0x30, hex.parseHex("06092a864886f70d01010b"), hex.parseHex("0500"));
        byte[] name = der(0x30, der(0x31, der(0x30, hex.parseHex("0603550403"),
            der(0x0c, "family cloud stand-in".getBytes(StandardCharsets.UTF_8)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(now - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
            der(0x17, utc.format(new Date(now + 3650L * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
        List<byte[]> alt = new ArrayList<>(List.of(der(0x87, loopback.getAddress()),
            der(0x82, "localhost".getBytes(StandardCharsets.US_ASCII))));
        for (String hostName : hostNames) {
            alt.add(der(0x82, hostName.getBytes(StandardCharsets.US_ASCII)));
        }
        byte[] altNames = der(0x30, alt.toArray(new byte[0][]));
        byte[] extensions = der(0xa3, der(0x30, der(0x30, hex.parseHex("0603551d11"), der(0x04, altNames))));
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] {2})), der(0x02, BigInteger.valueOf(now).toByteArray()),
            algorithm, name, validity, name, keys.getPublic().getEncoded(), extensions);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(tbs);
        byte[] signed = signature.sign();
        byte[] bits = new byte[signed.length + 1];
        System.arraycopy(signed, 0, bits, 1, signed.length);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, algorithm, der(0x03, bits))));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.writeBytes(part);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = body.size();
        if (length >= 256) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 128) {
            out.write(0x81);
        }
        out.write(length);
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }
}
