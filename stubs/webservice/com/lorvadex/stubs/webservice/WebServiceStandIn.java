// Stand-in for the app's attendance web service, for tests and local runs; no part of the app.
package com.lorvadex.stubs.webservice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the requests of AttendanceHttpClient (under /api) and BusHttpClient (under /api/v2/bus)
 * on 127.0.0.1 with the JDK's HttpServer: users, universities, members, routes and stops come
 * from a JSON data file, uploaded attendance and geolocations are kept in memory, uploaded log
 * files and photos in a folder.
 */
public final class WebServiceStandIn {
    public static final String DEFAULT_DATA_FILE = "stubs/webservice/data.json";
    public static final String DEFAULT_UPLOAD_FOLDER = "target/webservice-uploads";

    private static final String AUTH_TOKEN_HEADER = "SC-AuthToken";
    private static final String INVALID_TOKEN = "Invalid token";
    // Letters of Dates.getLetterDayOfWeek, Monday first
    private static final String DAY_LETTERS = "MTWRFSU";
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final ObjectMapper _mapper = new ObjectMapper();
    private final JsonNode _data;
    private final File _uploadFolder;
    private final Map<String, Session> _sessions = new HashMap<>();
    private final Map<String, ObjectNode> _attendance = new LinkedHashMap<>();
    private final Map<String, ObjectNode> _geolocations = new LinkedHashMap<>();
    private int _failureStatus;
    private HttpServer _server;

    public WebServiceStandIn(File dataFile, File uploadFolder) throws IOException {
        _data = _mapper.readTree(dataFile);
        _uploadFolder = uploadFolder;
    }

    /**
     * Serves on 127.0.0.1 at the given port, 0 for a free one, and returns the base URL the app
     * appends "/api" to.
     */
    public String start(int port) throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _server.createContext("/", this::handle);
        _server.start();
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    public synchronized List<ObjectNode> getAttendance() {
        return new ArrayList<>(_attendance.values());
    }

    /**
     * While not 0, every request is answered with this status (500, 503...).
     */
    public synchronized void setFailureStatus(int status) {
        _failureStatus = status;
    }

    /**
     * Arguments: port (default 8080, 0 for a free one), data file, upload folder.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        File uploadFolder = new File(args.length > 2 ? args[2] : DEFAULT_UPLOAD_FOLDER);

        String baseUrl = new WebServiceStandIn(dataFile, uploadFolder).start(port);
        System.out.println("Web service stand-in at " + baseUrl + " (data " + dataFile + ", uploads " + uploadFolder + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] requestBody = readAll(exchange.getRequestBody());
        int status = 200;
        String reason = null;
        byte[] responseBody = new byte[0];

        try {
            JsonNode reply;
            synchronized (this) {
                reply = answer(exchange, requestBody);
            }
            if (reply == null)
                status = 204;
            else
                responseBody = _mapper.writeValueAsBytes(reply);
        } catch (Failure failure) {
            status = failure._status;
            reason = failure.getMessage();
        } catch (JsonProcessingException e) {
            status = 400;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }

        if (reason != null) {
            sendWithReason(exchange, status, reason);
            return;
        }

        if (responseBody.length > 0)
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, responseBody.length > 0 ? responseBody.length : -1);
        if (responseBody.length > 0)
            exchange.getResponseBody().write(responseBody);
        exchange.close();
    }

    /**
     * The JDK's HttpServer writes a fixed reason phrase for each status code, but the app tells
     * some answers apart by the phrase. Such an answer is written on the exchange's raw connection
     * stream, which jdk.httpserver does not open to reflection, so it is read through
     * sun.misc.Unsafe; the connection is then closed.
     */
    private static void sendWithReason(HttpExchange exchange, int status, String reason) throws IOException {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Method offset = unsafeClass.getMethod("objectFieldOffset", Field.class);
            Method get = unsafeClass.getMethod("getObject", Object.class, long.class);

            Field implField = exchange.getClass().getDeclaredField("impl");
            Object impl = get.invoke(unsafe, exchange, offset.invoke(unsafe, implField));
            OutputStream raw = (OutputStream) get.invoke(unsafe, impl,
                    offset.invoke(unsafe, implField.getType().getDeclaredField("ros")));

            raw.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            raw.flush();
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        exchange.close();
    }

    private JsonNode answer(HttpExchange exchange, byte[] body) throws IOException {
        if (_failureStatus != 0)
            throw new Failure(_failureStatus, null);

        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (!path.startsWith("/api/"))
            throw new Failure(404, null);
        path = path.substring("/api/".length());

        if (match(method, path, "POST", "authTokens") != null)
            return createAuthToken(readJson(body));

        String token = exchange.getRequestHeaders().getFirst(AUTH_TOKEN_HEADER);
        Session session = token != null ? _sessions.get(token) : null;
        if (session == null || session._expires <= System.currentTimeMillis())
            throw new Failure(401, INVALID_TOKEN);

        Matcher matcher;
        if (match(method, path, "GET", "userInfo") != null)
            return userInfo(session._user);
        if (match(method, path, "POST", "logout") != null) {
            _sessions.remove(token);
            _sessions.remove(readJson(body).path("token").asText());
            return null;
        }
        if (match(method, path, "POST", "logFiles") != null) {
            for (Map.Entry<String, byte[]> part : parseParts(exchange, body).entrySet())
                save(part.getKey(), part.getValue());
            return null;
        }
        if ((matcher = match(method, path, "POST", "members/([^/]+)/photos")) != null)
            return savePhoto(session._user, matcher.group(1), parseParts(exchange, body));
        if (match(method, path, "POST", "geolocations/batch") != null)
            return storeKeyed(_geolocations, readJson(body));
        if (match(method, path, "POST", "v2/bus/geolocations/batch") != null)
            return storeAll(_geolocations, readJson(body));
        if (match(method, path, "POST", "v2/bus/attendance/batch") != null)
            return storeAll(_attendance, readJson(body));
        if (match(method, path, "GET", "v2/bus/universities") != null)
            return universities(session._user);

        if ((matcher = match(method, path, "GET", "v2/bus/universities/([^/]+)/(.+)")) == null)
            throw new Failure(404, null);
        JsonNode university = university(session._user, matcher.group(1));
        String rest = matcher.group(2);
        Instant modifiedSince = query.containsKey("modifiedSince") ? parseDate(query.get("modifiedSince")).toInstant() : null;
        OffsetDateTime day = query.containsKey("attendanceDate")
                ? parseDate(query.get("attendanceDate")).truncatedTo(ChronoUnit.DAYS)
                : OffsetDateTime.now().truncatedTo(ChronoUnit.DAYS);

        if (rest.equals("members"))
            return members(university, modifiedSince);
        if (rest.equals("members/tokens"))
            return memberTokens(university, modifiedSince);
        if (rest.equals("members/photos"))
            return memberPhotos(university, modifiedSince, "true".equals(query.get("includePhotoBytes")));
        if (rest.equals("routes/events"))
            return routeEvents(university, day);
        if ((matcher = match(method, rest, "GET", "routes/([^/]+)/(?:events/([^/]+)/)?members")) != null)
            return eventMembers(university, find(university.path("routes"), matcher.group(1)), matcher.group(2));
        if ((matcher = match(method, rest, "GET", "routes/([^/]+)/events/([^/]+)/attendance")) != null)
            return eventAttendance(university, matcher.group(1), matcher.group(2), modifiedSince);
        if ((matcher = match(method, rest, "GET", "routes/([^/]+)/stops")) != null)
            return routeStops(university, find(university.path("routes"), matcher.group(1)), day);
        if ((matcher = match(method, rest, "GET", "routes/([^/]+)/stops/(?:([^/]+)/)?members")) != null)
            return routeStopMembers(university, find(university.path("routes"), matcher.group(1)), matcher.group(2), day);
        throw new Failure(404, null);
    }

    /**
     * Signs in with a username and password or a card serial (and its PIN where the card has one),
     * or renews a token; the application version must be at least the data file's minimum.
     */
    private JsonNode createAuthToken(JsonNode request) {
        String version = request.path("applicationVersion").asText();
        if (!version.matches("\\d+") || Integer.parseInt(version) < _data.path("minimumApplicationVersion").asInt())
            throw new Failure(403, "Unsupported application version");

        long now = System.currentTimeMillis();
        long expires = now + _data.path("tokenLifetimeMinutes").asLong() * 60000;
        Session session;
        if (request.hasNonNull("token")) {
            Session renewed = _sessions.remove(request.get("token").asText());
            if (renewed == null || renewed._hardExpires <= now)
                throw new Failure(401, INVALID_TOKEN);
            session = new Session(renewed._user, Math.min(expires, renewed._hardExpires), renewed._hardExpires);
        } else {
            session = new Session(findUser(request), expires, now + _data.path("tokenHardLifetimeMinutes").asLong() * 60000);
        }

        String token = UUID.randomUUID().toString().replace("-", "");
        _sessions.put(token, session);

        ObjectNode reply = _mapper.createObjectNode();
        reply.put("token", token);
        reply.put("expirationDate", session._expires);
        reply.put("hardExpirationDate", session._hardExpires);
        reply.put("renewable", true);
        reply.putObject("entity").put("id", session._user.path("id").asText()).put("type", "SystemUser");
        return reply;
    }

    private JsonNode findUser(JsonNode request) {
        String username = request.path("username").textValue();
        String cardSerial = request.path("cardSerial").textValue();

        for (JsonNode user : _data.path("users")) {
            if (username != null && username.equalsIgnoreCase(user.path("userId").asText())) {
                if (user.hasNonNull("password") && user.get("password").asText().equals(request.path("password").textValue()))
                    return user;
                break;
            }
            for (JsonNode card : user.path("cards")) {
                if (cardSerial != null && cardSerial.equalsIgnoreCase(card.path("serial").asText())) {
                    String pin = request.path("cardPin").textValue();
                    if (card.hasNonNull("pin") && (pin == null || pin.isEmpty()))
                        throw new Failure(401, "PIN required for authentication");
                    if (card.hasNonNull("pin") && !card.get("pin").asText().equals(pin))
                        break;
                    return user;
                }
            }
        }
        throw new Failure(401, null);
    }

    private JsonNode userInfo(JsonNode user) {
        return copy(user, "SystemUser", null, "password", "univnums", "cards");
    }

    private JsonNode universities(JsonNode user) {
        ArrayNode reply = _mapper.createArrayNode();
        for (JsonNode university : _data.path("universities")) {
            if (hasUniversity(user, university.path("univnum").asText()))
                reply.add(copy(university, "University", null, "members", "routes").put("userId", user.path("userId").asText()));
        }
        return reply;
    }

    private JsonNode members(JsonNode university, Instant modifiedSince) {
        ArrayNode reply = _mapper.createArrayNode();
        for (JsonNode member : changedMembers(university, modifiedSince))
            reply.add(copy(member, "UniversityMember", university, "tokens", "photo", "lastModified")
                    .put("activePhotoId", member.path("photo").path("id").textValue()));
        return reply;
    }

    private JsonNode memberTokens(JsonNode university, Instant modifiedSince) {
        ArrayNode reply = _mapper.createArrayNode();
        for (JsonNode member : changedMembers(university, modifiedSince)) {
            for (JsonNode token : member.path("tokens"))
                reply.add(copy(token, "MemberToken", university)
                        .put("memberId", member.path("id").asText())
                        .put("memberType", member.path("memberType").asText()));
        }
        return reply;
    }

    /**
     * The app saves each photo under its name and looks it up as the member's activePhotoId with
     * ".jpg".
     */
    private JsonNode memberPhotos(JsonNode university, Instant modifiedSince, boolean includePhotoBytes) {
        ArrayNode reply = _mapper.createArrayNode();
        for (JsonNode member : changedMembers(university, modifiedSince)) {
            JsonNode photo = member.path("photo");
            if (photo.isMissingNode())
                continue;

            ObjectNode item = copy(photo, "MemberPhoto", university)
                    .put("name", photo.path("id").asText() + ".jpg")
                    .put("extension", ".jpg")
                    .put("size", String.valueOf(Base64.getDecoder().decode(photo.path("base64EncodedBytes").asText()).length))
                    .put("lastModified", Instant.parse(member.path("lastModified").asText()).toEpochMilli())
                    .put("memberId", member.path("id").asText())
                    .put("memberType", member.path("memberType").asText());
            if (!includePhotoBytes)
                item.remove("base64EncodedBytes");
            reply.add(item);
        }
        return reply;
    }

    /**
     * Every event of the data file takes place on the day asked for. The attendance date is that
     * day at midnight UTC, which the app keeps as a date; the scheduled times are in the asker's
     * offset.
     */
    private JsonNode routeEvents(JsonNode university, OffsetDateTime day) {
        ArrayNode reply = _mapper.createArrayNode();
        for (JsonNode route : university.path("routes")) {
            for (JsonNode event : route.path("events"))
                reply.add(copy(event, "RouteEvent", university, "members")
                        .put("routeId", route.path("id").asText())
                        .put("attendanceDate", day.toLocalDate().atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())
                        .put("scheduledStartTime", millis(day, event.path("scheduledStartTime").asText()))
                        .put("scheduledEndTime", millis(day, event.path("scheduledEndTime").asText())));
        }
        return reply;
    }

    private JsonNode eventMembers(JsonNode university, JsonNode route, String eventId) {
        ArrayNode reply = _mapper.createArrayNode();
        for (JsonNode event : route.path("events")) {
            if (eventId != null && !eventId.equals(event.path("id").asText()))
                continue;
            for (JsonNode memberId : event.path("members"))
                reply.add(stamp(_mapper.createObjectNode(), "EventMember", university)
                        .put("id", memberId.asText())
                        .put("eventId", event.path("id").asText())
                        .put("routeId", route.path("id").asText())
                        .put("memberType", find(university.path("members"), memberId.asText()).path("memberType").asText())
                        .put("inRoute", true));
        }
        return reply;
    }

    private JsonNode eventAttendance(JsonNode university, String routeId, String eventId, Instant modifiedSince) {
        ArrayNode reply = _mapper.createArrayNode();
        for (ObjectNode inOut : _attendance.values()) {
            if (inOut.path("univnum").asText().equals(university.path("univnum").asText())
                    && inOut.path("routeId").asText().equals(routeId)
                    && inOut.path("eventId").asText().equals(eventId)
                    && (modifiedSince == null || inOut.path("dateCreated").asLong() > modifiedSince.toEpochMilli()))
                reply.add(inOut);
        }
        return reply;
    }

    /**
     * The stops that serve the route on the day asked for, each with that day's letter.
     */
    private JsonNode routeStops(JsonNode university, JsonNode route, OffsetDateTime day) {
        ArrayNode reply = _mapper.createArrayNode();
        String letter = dayLetter(day);
        for (JsonNode stop : route.path("stops")) {
            if (stop.path("days").asText().contains(letter))
                reply.add(copy(stop, "RouteStop", university, "days", "members")
                        .put("routeId", route.path("id").asText())
                        .put("day", letter));
        }
        return reply;
    }

    private JsonNode routeStopMembers(JsonNode university, JsonNode route, String stopId, OffsetDateTime day) {
        ArrayNode reply = _mapper.createArrayNode();
        String letter = dayLetter(day);
        for (JsonNode stop : route.path("stops")) {
            if ((stopId != null && !stopId.equals(stop.path("id").asText())) || !stop.path("days").asText().contains(letter))
                continue;
            for (JsonNode memberId : stop.path("members"))
                reply.add(stamp(_mapper.createObjectNode(), "RouteStopMember", university)
                        .put("memberId", memberId.asText())
                        .put("memberType", find(university.path("members"), memberId.asText()).path("memberType").asText())
                        .put("routeId", route.path("id").asText())
                        .put("stopId", stop.path("id").asText())
                        .put("stopDay", letter)
                        .put("isValid", true));
        }
        return reply;
    }

    /**
     * Keeps each record with a serverId and dateCreated, and echoes it with everything it was sent
     * with. A record sent again under the same id keeps its serverId.
     */
    private JsonNode storeAll(Map<String, ObjectNode> store, JsonNode records) {
        ArrayNode reply = _mapper.createArrayNode();
        for (JsonNode record : records)
            reply.add(store(store, record));
        return reply;
    }

    private ObjectNode store(Map<String, ObjectNode> store, JsonNode record) {
        ObjectNode stored = record.deepCopy();
        String id = record.path("id").textValue();
        String key = id != null ? id : UUID.randomUUID().toString();
        ObjectNode earlier = store.get(key);

        stored.put("serverId", earlier != null ? earlier.path("serverId").asText() : UUID.randomUUID().toString());
        stored.put("dateCreated", System.currentTimeMillis());
        store.put(key, stored);
        return stored;
    }

    /**
     * The keyed batch form: [{"key", "value"}] in, [{"key", "value": {"item", "successful"}}] out.
     */
    private JsonNode storeKeyed(Map<String, ObjectNode> store, JsonNode items) {
        ArrayNode reply = _mapper.createArrayNode();
        for (JsonNode item : items) {
            ObjectNode result = reply.addObject().put("key", item.path("key").asText());
            result.putObject("value").put("successful", true).set("item", store(store, item.path("value")));
        }
        return reply;
    }

    /**
     * Saves the uploaded photo as the member's active photo and in the upload folder.
     */
    private JsonNode savePhoto(JsonNode user, String memberId, Map<String, byte[]> parts) throws IOException {
        ObjectNode member = null;
        for (JsonNode university : _data.path("universities")) {
            for (JsonNode candidate : university.path("members")) {
                if (candidate.path("id").asText().equals(memberId) && hasUniversity(user, university.path("univnum").asText()))
                    member = (ObjectNode) candidate;
            }
        }
        if (member == null || parts.isEmpty())
            throw new Failure(404, null);

        String photoId = UUID.randomUUID().toString();
        byte[] bytes = parts.values().iterator().next();
        save(photoId + ".jpg", bytes);
        member.putObject("photo").put("id", photoId).put("base64EncodedBytes", Base64.getEncoder().encodeToString(bytes));
        member.put("lastModified", Instant.now().toString());

        return _mapper.createObjectNode().put("id", photoId).put("picture", "photos/" + photoId + ".jpg");
    }

    private void save(String fileName, byte[] bytes) throws IOException {
        _uploadFolder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(_uploadFolder, new File(fileName).getName()))) {
            out.write(bytes);
        }
    }

    /**
     * An empty body reads as a missing node.
     */
    private JsonNode readJson(byte[] body) throws IOException {
        JsonNode node = body.length > 0 ? _mapper.readTree(body) : null;
        return node != null ? node : MissingNode.getInstance();
    }

    private JsonNode university(JsonNode user, String univnum) {
        for (JsonNode university : _data.path("universities")) {
            if (university.path("univnum").asText().equals(univnum) && hasUniversity(user, univnum))
                return university;
        }
        throw new Failure(404, null);
    }

    private List<JsonNode> changedMembers(JsonNode university, Instant modifiedSince) {
        List<JsonNode> result = new ArrayList<>();
        for (JsonNode member : university.path("members")) {
            if (modifiedSince == null || Instant.parse(member.path("lastModified").asText()).isAfter(modifiedSince))
                result.add(member);
        }
        return result;
    }

    /**
     * A copy of a data file record without the given fields, with its type and university.
     */
    private ObjectNode copy(JsonNode source, String type, JsonNode university, String... dropped) {
        ObjectNode result = source.deepCopy();
        result.remove(Arrays.asList(dropped));
        return stamp(result, type, university);
    }

    private static ObjectNode stamp(ObjectNode node, String type, JsonNode university) {
        node.put("type", type);
        if (university != null) {
            node.put("univnum", university.path("univnum").asText());
            node.put("effectiveUnivnum", university.path("univnum").asText());
        }
        return node;
    }

    private static JsonNode find(JsonNode items, String id) {
        for (JsonNode item : items) {
            if (item.path("id").asText().equals(id))
                return item;
        }
        throw new Failure(404, null);
    }

    private static boolean hasUniversity(JsonNode user, String univnum) {
        for (JsonNode item : user.path("univnums")) {
            if (item.asText().equals(univnum))
                return true;
        }
        return false;
    }

    private static Matcher match(String method, String path, String expectedMethod, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(path);
        return method.equals(expectedMethod) && matcher.matches() ? matcher : null;
    }

    private static String dayLetter(OffsetDateTime day) {
        return String.valueOf(DAY_LETTERS.charAt(day.getDayOfWeek().getValue() - 1));
    }

    private static long millis(OffsetDateTime day, String timeOfDay) {
        return day.with(LocalTime.parse(timeOfDay)).toInstant().toEpochMilli();
    }

    /**
     * Reads a Joda DateTime.toString() value; the '+' of an offset may have arrived as a space.
     */
    private static OffsetDateTime parseDate(String value) {
        return OffsetDateTime.parse(value.replace(' ', '+'));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0)
                    result.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return result;
    }

    /**
     * The file parts of a multipart/form-data body by file name; a part without one gets a new
     * name.
     */
    private static Map<String, byte[]> parseParts(HttpExchange exchange, byte[] body) {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int boundaryStart = contentType.indexOf("boundary=");
        if (boundaryStart < 0)
            throw new Failure(400, null);

        String boundary = contentType.substring(boundaryStart + "boundary=".length()).split(";")[0].replace("\"", "");
        Map<String, byte[]> result = new LinkedHashMap<>();
        // ISO-8859-1 maps every byte to one char and back
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || headersEnd < 0)
                continue;

            Matcher fileName = FILE_NAME.matcher(part.substring(0, headersEnd));
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            result.put(fileName.find() ? fileName.group(1) : "upload-" + UUID.randomUUID(), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) > 0; )
            out.write(buffer, 0, count);
        return out.toByteArray();
    }

    private static final class Session {
        final JsonNode _user;
        final long _expires;
        final long _hardExpires;

        Session(JsonNode user, long expires, long hardExpires) {
            _user = user;
            _expires = expires;
            _hardExpires = hardExpires;
        }
    }

    /**
     * An answer other than 2xx; the message, where given, is the reason phrase.
     */
    private static final class Failure extends RuntimeException {
        final int _status;

        Failure(int status, String reason) {
            super(reason);
            _status = status;
        }
    }
}
