// Stand-in for the app's backend (the real one can't be had): the REST API that the app's
// ApiService (com.android.steadywork.app.network) declares, over plain HTTP on 127.0.0.1, served
// alike under "/" and "/cn/" (the config URLs <base>/config and <base>/cn/config). All state is in
// memory, seeded from the JSON files of a data folder (stubs/server/data). It also starts the IM
// stand-in (ImSocketServer) on a free port and hands its ws:// URL out as the config's
// connectorDomain; each seeded group is a conversation there for each of its members, and each
// message of messages.json is sent there by its sender; each message of collects.json is collected
// there by its "collector".
// Every answer is {code, msg, data}, code 0 for success; 401 a missing or unknown token, 400 a
// refused sign-in or a bad parameter, 403 a company the user is not in, 404 nothing found.
// Requests carry the header "token" (issued by user/login) and "tenantId" (the current company).
//   GET  config                      -> the config: data/config.json (read at each request, so a
//                                       new release can be offered while running) plus connectorDomain and
//                                       resources [{resourceName, resourceHash, resourceUrl}], one
//                                       per folder of data/resources, zipped on request (entries
//                                       relative to that folder); hash = SHA-1 of the zip bytes
//   GET  resource/<name>.zip         -> that zip
//   GET  download/<file>             -> a file of data/download (the APK a config may offer)
//   POST user/login  account,password -> {token (new), tenantId (the user's current company)}
//   POST user/autoLogin              -> {token, tenantId} of the token's user
//   GET  user/allMe                  -> the user's own info in each of the user's companies
//   GET  enterprise/list             -> the user's companies {tenantId, name, logoUrl, createTime}
//   POST enterprise/select tenantId  -> makes it the user's current company; the user's info there
//   GET  enterprise/apps             -> [{tenantId, applicationType, imGroupID}] of those companies
//   GET  config/waterMark            -> the watermarks of the user's current company
//   GET  config/country              -> [{countryCode}]
//   GET  group/batch groupIds*,tenantId -> those groups of that company (0: any) the user is in
//   GET  group/users groupIds*,tenantId -> their members [{groupId, imUserId, tenantId}]
//   GET  calendar/todoReminder, calendar/scheduleReminder
//                                    -> the current company's reminders of the user that are due;
//                                       each is handed out once
//   GET  device/pcOnline             -> the PCs the user is signed in on
//   GET  contact/userInfo userId,tenantId,myTenantId -> the member with that steadyWorkUserId
//   GET  contact/users tenantId      -> the members of that company, one of the user's
//   GET  friend/list tenantId, friend/applications tenantId
//                                    -> the friends of the user's member of that company, and the
//                                       applications to be its friend (message, status 0 waiting),
//                                       as data/friends.json keeps them; each the other's member info
//   GET  contact/list                -> the other members of the user's companies, each with myTenantId
//   GET  flow/instance/countWithWait gridId -> how many approval flow instances of that company wait
//                                       for the user (in progress, the user their node's approver)
//   GET  flow/instance/status instanceId*,gridId -> [{instanceId, status}] of those of that company
//                                       (status 0 in progress, 1 revoked, 2 approved, 3 rejected)
//   POST flow/instance/verification flowInstanceId,activityNodeId,isPass,gridId,verificationFinally
//                                    -> the user, approver at that node, agrees (isPass) or rejects:
//                                       the instance is over (2 or 3), and the IM server tells the
//                                       user's devices (event approveNode, taged 1 agreed or 2 rejected)
//   GET  flow/instance/pdf flowId    -> the instance as a one-page PDF, named in Content-Disposition
//   POST device/webQRCodeLogin clientId,tenantId -> signs the PC of that QR code in, as the user in
//                                       that company: it joins device/pcOnline; a QR code serves once
//   POST device/cancelLoginByQrcode clientId,tenantId -> the QR code can no longer sign a PC in
// The flow instances are seeded from data/flows.json; each is sent at the start (at its time), as
// the approval app (APPROVAL_APP, a member of each approval group), as a request card (message type
// 60) to the approval group of its company.
// Run: main(port, dataDir) (port 0: a free one) prints the base URL; tests use start(port, dataDir).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class StubServer {
    private static final String HOST = "127.0.0.1";
    private static final String APPROVAL_APP = "app-approval";
    private static final String[] FLOW_STATUS = {"In progress", "Revoked", "Approved", "Rejected"};

    private final File dataDir;
    private final JsonArray users;
    private final JsonArray companies;
    private final JsonArray members;
    private final JsonArray groups;
    private final JsonArray countries;
    private final JsonArray watermarks;
    private final JsonArray scheduleReminders;
    private final JsonArray todoReminders;
    /** {friends: [{imUserId, friendImUserId}], applications: [{imUserId, friendImUserId, message, status}]} */
    private final JsonObject friends;
    private final JsonArray flows;
    /** QR codes of PCs (clientId) that were used or cancelled */
    private final List<String> usedQrCodes = new ArrayList<>();
    /** issued token -> user */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final ImSocketServer im;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /** A request the API refuses with this code and message. */
    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        users = read("users.json").getAsJsonArray();
        companies = read("companies.json").getAsJsonArray();
        members = read("members.json").getAsJsonArray();
        groups = read("groups.json").getAsJsonArray();
        countries = read("countries.json").getAsJsonArray();
        watermarks = read("watermarks.json").getAsJsonArray();
        JsonObject reminders = read("reminders.json").getAsJsonObject();
        scheduleReminders = reminders.getAsJsonArray("schedule");
        todoReminders = reminders.getAsJsonArray("todo");
        friends = read("friends.json").getAsJsonObject();
        flows = read("flows.json").getAsJsonArray();

        im = new ImSocketServer(new InetSocketAddress(HOST, 0));
        for (JsonElement g : groups) {
            JsonObject group = g.getAsJsonObject();
            JsonObject conversation = new JsonObject();
            conversation.add("groupID", group.get("groupId"));
            conversation.add("tenantId", group.get("tenantId"));
            conversation.add("groupName", group.get("groupName"));
            conversation.add("groupFaceUrl", group.get("groupAvatar"));
            conversation.add("groupType", group.get("groupType"));
            conversation.add("leadId", group.get("imUserId"));
            conversation.add("externalGroup", group.get("isExternalGroup"));
            for (JsonElement member : group.getAsJsonArray("members")) {
                im.addConversation(member.getAsString(), conversation.toString());
            }
        }
        for (JsonElement m : read("messages.json").getAsJsonArray()) {
            im.sendGroupMessage(m.getAsJsonObject().get("sender").getAsString(), m.toString());
        }
        for (JsonElement f : flows) {
            im.sendGroupMessage(APPROVAL_APP, approvalCard(f.getAsJsonObject()).toString());
        }
        for (JsonElement m : read("collects.json").getAsJsonArray()) {
            im.collectMessage(m.getAsJsonObject().get("collector").getAsString(), m.toString(), true);
        }
        im.start();
        long deadline = System.currentTimeMillis() + 10_000;
        while (im.getPort() <= 0) {
            if (System.currentTimeMillis() > deadline) throw new IOException("the IM server did not start");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while the IM server started");
            }
        }

        http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /** The IM stand-in it runs, for tests that push IM events. */
    public ImSocketServer im() {
        return im;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            im.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer server = start(port, dataDir);
        System.out.println("http://" + HOST + ":" + server.port() + "/");
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String prefix = path.startsWith("/cn/") ? "/cn/" : "/";
            String route = path.substring(prefix.length());
            String base = "http://" + HOST + ":" + port() + prefix;
            if (route.startsWith("resource/") && route.endsWith(".zip")) {
                File folder = child(new File(dataDir, "resources"), route.substring(9, route.length() - 4));
                send(exchange, 200, "application/zip", folder == null || !folder.isDirectory() ? null : zip(folder));
                return;
            }
            if (route.startsWith("download/")) {
                File file = child(new File(dataDir, "download"), route.substring(9));
                send(exchange, 200, "application/octet-stream",
                        file == null || !file.isFile() ? null : Files.readAllBytes(file.toPath()));
                return;
            }
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String token = exchange.getRequestHeaders().getFirst("token");
            String tenantHeader = exchange.getRequestHeaders().getFirst("tenantId");
            if (route.equals("flow/instance/pdf")) {
                sendPdf(exchange, params, token);
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = api(exchange.getRequestMethod() + " " + route, params, token, tenantHeader, base);
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.err.println("StubServer: " + exchange.getRequestURI() + ": " + e);
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The answer to one API request, or null when there is no such endpoint. */
    private JsonObject api(String request, Map<String, List<String>> params, String token, String tenantHeader, String base)
            throws IOException {
        try {
            JsonElement data = switch (request) {
                case "GET config" -> config(base);
                case "POST user/login" -> login(param(params, "account"), param(params, "password"));
                case "POST user/autoLogin" -> loginResp(token, user(token));
                case "GET user/allMe" -> membersOf(user(token));
                case "GET enterprise/list" -> companiesOf(user(token));
                case "POST enterprise/select" -> select(user(token), intParam(params, "tenantId"));
                case "GET enterprise/apps" -> apps(user(token));
                case "GET config/waterMark" -> ofCurrentTenant(watermarks, user(token));
                case "GET config/country" -> countries.deepCopy();
                case "GET group/batch" -> groups(user(token), params, false);
                case "GET group/users" -> groups(user(token), params, true);
                case "GET calendar/todoReminder" -> due(todoReminders, user(token), tenantHeader);
                case "GET calendar/scheduleReminder" -> due(scheduleReminders, user(token), tenantHeader);
                case "GET device/pcOnline" -> user(token).getAsJsonArray("pcDevices").deepCopy();
                case "GET contact/userInfo" -> contact(user(token), param(params, "userId"),
                        intParam(params, "tenantId"), intParam(params, "myTenantId"));
                case "GET contact/users" -> companyUsers(user(token), intParam(params, "tenantId"));
                case "GET friend/list" -> friendsOf(user(token), intParam(params, "tenantId"), "friends");
                case "GET friend/applications" -> friendsOf(user(token), intParam(params, "tenantId"), "applications");
                case "GET contact/list" -> contacts(user(token));
                case "GET flow/instance/countWithWait" -> waitingFlows(user(token), intParam(params, "gridId"));
                case "GET flow/instance/status" -> flowStatuses(user(token), params.getOrDefault("instanceId", List.of()),
                        intParam(params, "gridId"));
                case "POST flow/instance/verification" -> verifyFlow(user(token), params);
                case "POST device/webQRCodeLogin" -> webQRCodeLogin(user(token), param(params, "clientId"),
                        intParam(params, "tenantId"));
                case "POST device/cancelLoginByQrcode" -> {
                    memberIn(user(token), intParam(params, "tenantId"));
                    if (!usedQrCodes.contains(param(params, "clientId"))) usedQrCodes.add(param(params, "clientId"));
                    yield new JsonObject();
                }
                default -> null;
            };
            return data == null ? null : envelope(0, "success", data);
        } catch (Refusal r) {
            return envelope(r.code, r.getMessage(), JsonNull.INSTANCE);
        }
    }

    private JsonElement config(String base) throws IOException {
        JsonObject answer = read("config.json").getAsJsonObject();
        answer.addProperty("connectorDomain", "ws://" + HOST + ":" + im.getPort());
        for (String key : new String[] {"appWebDownloadUrl", "appDownloadUrl"}) {
            if (answer.has(key) && !answer.get(key).getAsString().contains(":")) {
                answer.addProperty(key, base + answer.get(key).getAsString());
            }
        }
        JsonArray resources = new JsonArray();
        File[] folders = new File(dataDir, "resources").listFiles(File::isDirectory);
        if (folders != null) {
            java.util.Arrays.sort(folders);
            for (File folder : folders) {
                JsonObject resource = new JsonObject();
                resource.addProperty("resourceName", folder.getName());
                resource.addProperty("resourceHash", sha1(zip(folder)));
                resource.addProperty("resourceUrl", base + "resource/" + folder.getName() + ".zip");
                resources.add(resource);
            }
        }
        answer.add("resources", resources);
        return answer;
    }

    private JsonElement login(String account, String password) {
        for (JsonElement u : users) {
            JsonObject user = u.getAsJsonObject();
            if (user.get("account").getAsString().equals(account) && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                return loginResp(token, user);
            }
        }
        throw new Refusal(400, "wrong account or password");
    }

    private static JsonElement loginResp(String token, JsonObject user) {
        JsonObject resp = new JsonObject();
        resp.addProperty("token", token);
        resp.add("tenantId", user.get("currentTenantId"));
        return resp;
    }

    private JsonObject user(String token) {
        JsonObject user = token == null ? null : tokens.get(token);
        if (user == null) throw new Refusal(401, "token invalid, please sign in again");
        return user;
    }

    /** The user's member entries (the user's info per company), each with myTenantId. */
    private JsonArray membersOf(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement m : members) {
            if (m.getAsJsonObject().get("steadyWorkId").equals(user.get("steadyWorkId"))) {
                JsonObject info = m.getAsJsonObject().deepCopy();
                info.add("myTenantId", info.get("tenantId"));
                list.add(info);
            }
        }
        return list;
    }

    private List<Integer> tenantsOf(JsonObject user) {
        List<Integer> tenants = new ArrayList<>();
        for (JsonElement m : membersOf(user)) tenants.add(m.getAsJsonObject().get("tenantId").getAsInt());
        return tenants;
    }

    private JsonArray companiesOf(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement c : ofTenants(companies, user)) {
            JsonObject company = c.getAsJsonObject();
            company.remove("apps");
            list.add(company);
        }
        return list;
    }

    /** Copies of the entries of [all] whose tenantId is one of the user's companies. */
    private JsonArray ofTenants(JsonArray all, JsonObject user) {
        List<Integer> tenants = tenantsOf(user);
        JsonArray list = new JsonArray();
        for (JsonElement e : all) {
            if (tenants.contains(e.getAsJsonObject().get("tenantId").getAsInt())) list.add(e.deepCopy());
        }
        return list;
    }

    private JsonArray ofCurrentTenant(JsonArray all, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("tenantId").equals(user.get("currentTenantId"))) list.add(e.deepCopy());
        }
        return list;
    }

    private JsonElement select(JsonObject user, int tenantId) {
        for (JsonElement m : membersOf(user)) {
            if (m.getAsJsonObject().get("tenantId").getAsInt() == tenantId) {
                user.addProperty("currentTenantId", tenantId);
                return m;
            }
        }
        throw new Refusal(403, "not a member of company " + tenantId);
    }

    private JsonArray apps(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement c : ofTenants(companies, user)) {
            JsonObject company = c.getAsJsonObject();
            for (JsonElement a : company.getAsJsonArray("apps")) {
                JsonObject app = a.getAsJsonObject().deepCopy();
                app.add("tenantId", company.get("tenantId"));
                list.add(app);
            }
        }
        return list;
    }

    /** The groups asked for that the user is in; with [asMembers] their members instead. */
    private JsonArray groups(JsonObject user, Map<String, List<String>> params, boolean asMembers) {
        List<String> ids = params.getOrDefault("groupIds", List.of());
        int tenantId = params.containsKey("tenantId") ? intParam(params, "tenantId") : 0;
        List<String> imUserIds = new ArrayList<>();
        for (JsonElement m : membersOf(user)) imUserIds.add(m.getAsJsonObject().get("imUserId").getAsString());
        JsonArray list = new JsonArray();
        for (JsonElement g : groups) {
            JsonObject group = g.getAsJsonObject();
            int groupTenant = group.get("tenantId").getAsInt();
            JsonArray groupMembers = group.getAsJsonArray("members");
            if (!ids.contains(group.get("groupId").getAsString()) || (tenantId != 0 && tenantId != groupTenant)) continue;
            boolean isIn = false;
            for (JsonElement member : groupMembers) isIn |= imUserIds.contains(member.getAsString());
            if (!isIn) continue;
            if (!asMembers) {
                JsonObject info = group.deepCopy();
                info.remove("members");
                list.add(info);
                continue;
            }
            for (JsonElement member : groupMembers) {
                JsonObject info = new JsonObject();
                info.add("groupId", group.get("groupId"));
                info.add("imUserId", member);
                info.addProperty("tenantId", groupTenant);
                list.add(info);
            }
        }
        return list;
    }

    /** Hands out (and so removes) the user's due reminders of the current company. */
    private JsonArray due(JsonArray reminders, JsonObject user, String tenantHeader) {
        int tenantId = user.get("currentTenantId").getAsInt();
        if (tenantHeader != null && tenantsOf(user).contains(Integer.parseInt(tenantHeader))) {
            tenantId = Integer.parseInt(tenantHeader);
        }
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (int i = reminders.size() - 1; i >= 0; i--) {
            JsonObject reminder = reminders.get(i).getAsJsonObject();
            if (reminder.get("steadyWorkId").equals(user.get("steadyWorkId"))
                    && reminder.get("tenantId").getAsInt() == tenantId
                    && reminder.get("remindTime").getAsLong() <= now) {
                list.add(reminders.remove(i));
            }
        }
        JsonArray inOrder = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) inOrder.add(list.get(i));
        return inOrder;
    }

    private JsonElement contact(JsonObject user, String userId, int tenantId, int myTenantId) {
        for (JsonElement m : members) {
            JsonObject member = m.getAsJsonObject();
            if (member.get("tenantId").getAsInt() == tenantId && member.get("steadyWorkUserId").getAsString().equals(userId)) {
                JsonObject info = member.deepCopy();
                info.addProperty("myTenantId", myTenantId);
                return info;
            }
        }
        throw new Refusal(404, "no user " + userId + " in company " + tenantId);
    }

    /** The user's member entry in company tenantId. */
    private JsonObject memberIn(JsonObject user, int tenantId) {
        for (JsonElement m : membersOf(user)) {
            if (m.getAsJsonObject().get("tenantId").getAsInt() == tenantId) return m.getAsJsonObject();
        }
        throw new Refusal(403, "not a member of company " + tenantId);
    }

    private JsonArray companyUsers(JsonObject user, int tenantId) {
        memberIn(user, tenantId);
        JsonArray list = new JsonArray();
        for (JsonElement m : members) {
            if (m.getAsJsonObject().get("tenantId").getAsInt() == tenantId) {
                JsonObject info = m.getAsJsonObject().deepCopy();
                info.addProperty("myTenantId", tenantId);
                list.add(info);
            }
        }
        return list;
    }

    /** The entries of friends' list [kind] of the user's member in company tenantId, each merged into the friend's member info. */
    private JsonArray friendsOf(JsonObject user, int tenantId, String kind) {
        JsonElement imUserId = memberIn(user, tenantId).get("imUserId");
        JsonArray list = new JsonArray();
        for (JsonElement e : friends.getAsJsonArray(kind)) {
            JsonObject entry = e.getAsJsonObject();
            if (!entry.get("imUserId").equals(imUserId)) continue;
            for (JsonElement m : members) {
                if (m.getAsJsonObject().get("imUserId").equals(entry.get("friendImUserId"))) {
                    JsonObject info = m.getAsJsonObject().deepCopy();
                    info.addProperty("myTenantId", tenantId);
                    for (String key : entry.keySet()) if (!info.has(key)) info.add(key, entry.get(key));
                    list.add(info);
                }
            }
        }
        return list;
    }

    private JsonArray contacts(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement m : ofTenants(members, user)) {
            JsonObject member = m.getAsJsonObject();
            if (member.get("steadyWorkId").equals(user.get("steadyWorkId"))) continue;
            member.add("myTenantId", member.get("tenantId"));
            list.add(member);
        }
        return list;
    }

    /** The approval app's request card of a flow instance, for the approval group of its company. */
    private JsonObject approvalCard(JsonObject flow) {
        JsonObject approval = new JsonObject();
        approval.add("datas", flow.get("datas"));
        JsonObject content = new JsonObject();
        content.add("title", flow.get("title"));
        content.addProperty("content", approval.toString());
        content.add("recordId", flow.get("flowInstanceId"));
        content.add("nodeId", flow.get("nodeId"));
        JsonObject card = new JsonObject();
        card.add("tenantId", flow.get("tenantId"));
        card.add("time", flow.get("time"));
        for (JsonElement c : companies) {
            if (!c.getAsJsonObject().get("tenantId").equals(flow.get("tenantId"))) continue;
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("apps")) {
                if (a.getAsJsonObject().get("applicationType").getAsInt() == 1) card.add("groupID", a.getAsJsonObject().get("imGroupID"));
            }
        }
        card.addProperty("msgType", 60);
        card.addProperty("text", "[Approval] " + flow.get("title").getAsString());
        card.addProperty("content", content.toString());
        return card;
    }

    /** The flow instance of that id in one of the user's companies. */
    private JsonObject flow(JsonObject user, String flowInstanceId) {
        for (JsonElement f : flows) {
            JsonObject flow = f.getAsJsonObject();
            if (flow.get("flowInstanceId").getAsString().equals(flowInstanceId) && tenantsOf(user).contains(flow.get("tenantId").getAsInt())) {
                return flow;
            }
        }
        throw new Refusal(404, "no flow instance " + flowInstanceId);
    }

    private JsonPrimitive waitingFlows(JsonObject user, int tenantId) {
        JsonElement me = memberIn(user, tenantId).get("imUserId");
        int count = 0;
        for (JsonElement f : flows) {
            JsonObject flow = f.getAsJsonObject();
            if (flow.get("tenantId").getAsInt() == tenantId && flow.get("status").getAsInt() == 0 && flow.get("approver").equals(me)) count++;
        }
        return new JsonPrimitive(count);
    }

    private JsonArray flowStatuses(JsonObject user, List<String> ids, int tenantId) {
        memberIn(user, tenantId);
        JsonArray list = new JsonArray();
        for (JsonElement f : flows) {
            JsonObject flow = f.getAsJsonObject();
            if (flow.get("tenantId").getAsInt() == tenantId && ids.contains(flow.get("flowInstanceId").getAsString())) {
                JsonObject status = new JsonObject();
                status.add("instanceId", flow.get("flowInstanceId"));
                status.add("status", flow.get("status"));
                list.add(status);
            }
        }
        return list;
    }

    private JsonElement verifyFlow(JsonObject user, Map<String, List<String>> params) {
        int tenantId = intParam(params, "gridId");
        JsonObject flow = flow(user, param(params, "flowInstanceId"));
        JsonElement me = memberIn(user, tenantId).get("imUserId");
        if (flow.get("tenantId").getAsInt() != tenantId || !flow.get("approver").equals(me)
                || !flow.get("nodeId").getAsString().equals(param(params, "activityNodeId"))) {
            throw new Refusal(403, "not the approver of this node");
        }
        if (flow.get("status").getAsInt() != 0) throw new Refusal(400, "the flow instance is over");
        boolean pass = Boolean.parseBoolean(param(params, "isPass"));
        flow.addProperty("status", pass ? 2 : 3);
        JsonObject node = new JsonObject();
        node.addProperty("messageId", im.newMsgId());
        node.add("recordId", flow.get("flowInstanceId"));
        node.add("nodeId", flow.get("nodeId"));
        node.addProperty("taged", pass ? 1 : 2);
        im.pushEvent(me.getAsString(), "approveNode", node.toString());
        return flow.deepCopy();
    }

    /** The flow instance as a one-page PDF: its title, rows and status. */
    private void sendPdf(HttpExchange exchange, Map<String, List<String>> params, String token) throws IOException {
        JsonObject flow;
        try {
            synchronized (this) {
                flow = flow(user(token), param(params, "flowId")).deepCopy();
            }
        } catch (Refusal r) {
            send(exchange, r.code, "text/plain", r.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                text.setLeading(22);
                text.newLineAtOffset(60, 770);
                text.showText(flow.get("title").getAsString());
                for (JsonElement row : flow.getAsJsonArray("datas")) {
                    text.newLine();
                    text.showText(row.getAsJsonObject().get("key").getAsString() + ": " + row.getAsJsonObject().get("value").getAsString());
                }
                text.newLine();
                text.showText("Status: " + FLOW_STATUS[flow.get("status").getAsInt()]);
                text.endText();
            }
            document.save(bytes);
        }
        String name = flow.get("title").getAsString() + ".pdf";
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*=UTF-8''"
                + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        send(exchange, 200, "application/pdf", bytes.toByteArray());
    }

    private JsonElement webQRCodeLogin(JsonObject user, String clientId, int tenantId) {
        memberIn(user, tenantId);
        if (usedQrCodes.contains(clientId)) throw new Refusal(400, "this QR code is no longer valid");
        usedQrCodes.add(clientId);
        JsonObject device = new JsonObject();
        device.addProperty("deviceId", clientId);
        device.addProperty("deviceName", "PC " + clientId);
        device.addProperty("loginTime", System.currentTimeMillis());
        device.addProperty("tenantId", tenantId);
        user.getAsJsonArray("pcDevices").add(device);
        return device;
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        if (values == null || values.isEmpty()) throw new Refusal(400, "missing " + name);
        return values.get(0);
    }

    private static int intParam(Map<String, List<String>> params, String name) {
        try {
            return Integer.parseInt(param(params, name));
        } catch (NumberFormatException e) {
            throw new Refusal(400, name + " is not a number");
        }
    }

    private static Map<String, List<String>> parse(String form) {
        Map<String, List<String>> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    /** The file [name] right inside [dir], or null when the name is not a plain file name. */
    private static File child(File dir, String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || name.equals(".")) return null;
        return new File(dir, name);
    }

    /** The folder's files zipped, entries by their path under it in name order, with a fixed time. */
    private static byte[] zip(File folder) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Path root = folder.toPath();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/'));
                entry.setTimeLocal(LocalDateTime.of(2000, 1, 1, 0, 0));
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new RuntimeException("can't zip " + folder, e);
        }
        return bytes.toByteArray();
    }

    private static String sha1(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends [body] with [status], or a 404 when there is none. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
