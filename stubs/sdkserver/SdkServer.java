// Stand-in for the SDK's server (a game's server): loopback only, host and ports from the SDK's
// settings file, the same Codec and key as the client. HTTP: login, pay (unpaid unless setPaid),
// the FAQ list and answers from faq.json, GETs logged. The customer-service queue socket, and just
// the XMPP that Smack 3.2.1 uses here. Run from the project's root; its console is the agent's
// desk: each typed line goes to the customer, /end ends the chat.
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortatix.sdk.core.LibCore;
import com.tortatix.sdk.core.util.Codec;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    static final String AGENT = "agent";
    static final String AGENT_NAME = "小雪";

    private final LibCore settings = LibCore.getInstance();
    private final String host = settings.getSetting("host");
    private final String key = settings.getAppKey().substring(settings.getAppKey().length() - 16);
    private final JsonObject faq;
    private final Map<String, String> uids = new HashMap<String, String>();
    private final Set<String> issuedAccounts = Collections.synchronizedSet(new HashSet<String>());
    private final AtomicInteger counter = new AtomicInteger(10000);
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile boolean paid;
    private volatile Writer customer;
    private volatile String customerJid;
    private HttpServer http;
    private ServerSocket queue;
    private ServerSocket xmpp;

    public SdkServer() throws Exception {
        faq = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/sdkserver/faq.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        SdkServer server = new SdkServer().start();
        System.out.println("SDK server on " + server.host + ": type a line to answer the customer, /end to end the chat");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            try {
                if (line.equals("/end")) {
                    server.endChat();
                } else if (!line.isEmpty()) {
                    server.sendToCustomer(line);
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }

    public SdkServer start() throws Exception {
        InetSocketAddress httpAddress = new InetSocketAddress(host, port("httpPort"));
        http = HttpServer.create(httpAddress, 0);
        http.createContext("/", this::handleHttp);
        http.start();
        queue = listen(port("queuePort"));
        xmpp = listen(port("xmppPort"));
        accept(queue, true);
        accept(xmpp, false);
        return this;
    }

    public void stop() throws Exception {
        http.stop(0);
        queue.close();
        xmpp.close();
        synchronized (sockets) {
            for (Socket socket : sockets) {
                socket.close();
            }
        }
    }

    /** Only a test's own call makes orders paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The customer's chat messages, in order. */
    public List<String> getReceived() {
        return received;
    }

    /** The query strings of the GETs (reported events). */
    public List<String> getEvents() {
        return events;
    }

    public void sendToCustomer(String text) throws Exception {
        writeXmpp(customer, "<message from='" + AGENT + "@" + host + "' to='" + customerJid + "' type='chat'><body>"
                + escape(text) + "</body></message>");
    }

    /** The agent leaves: an unavailable presence from the agent's JID. */
    public void endChat() throws Exception {
        writeXmpp(customer, "<presence from='" + AGENT + "@" + host + "/desk' to='" + customerJid + "' type='unavailable'/>");
    }

    private int port(String name) {
        return Integer.parseInt(settings.getSetting(name));
    }

    private ServerSocket listen(int port) throws Exception {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, port));
        return socket;
    }

    private void accept(final ServerSocket server, final boolean isQueue) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    sockets.add(socket);
                    Thread session = new Thread(() -> {
                        try {
                            if (isQueue) {
                                serveQueue(socket);
                            } else {
                                serveXmpp(socket);
                            }
                        } catch (Throwable e) {
                            System.out.println((isQueue ? "queue: " : "xmpp: ") + e);
                        }
                    });
                    session.setDaemon(true);
                    session.start();
                } catch (Exception e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    // ---- HTTP ----

    private void handleHttp(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET")) {
                String query = exchange.getRequestURI().getRawQuery();
                events.add(query);
                System.out.println("GET " + path + " " + query);
                reply(exchange, "ok");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject req = JsonParser.parseString(Codec.decrypt(Base64.getDecoder().decode(body), key)).getAsJsonObject();
            System.out.println("POST " + path + " " + req);
            JsonObject resp = new JsonObject();
            resp.addProperty("code", 0);
            if (path.equals("/login")) {
                login(req, resp);
            } else if (path.equals("/pay")) {
                if (paid) {
                    resp.addProperty("orderId", "DK" + counter.incrementAndGet());
                } else {
                    resp.addProperty("code", 2);
                    resp.addProperty("msg", "订单未支付");
                }
            } else if (path.equals("/close")) {
                resp.add("title", faq.get("title"));
                JsonArray items = new JsonArray();
                for (JsonElement item : faq.getAsJsonArray("items")) {
                    JsonObject listed = item.getAsJsonObject().deepCopy();
                    listed.remove("answer");
                    items.add(listed);
                }
                resp.add("items", items);
            } else if (path.equals("/poll")) {
                answer(req.get("seq").getAsInt(), resp);
            } else {
                resp.addProperty("code", 404);
                resp.addProperty("msg", "unknown request");
            }
            reply(exchange, Base64.getEncoder().encodeToString(Codec.encrypt(resp.toString(), key)));
        } catch (Throwable e) {
            System.out.println("http: " + e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private void login(JsonObject req, JsonObject resp) {
        String platUid = text(req, "platUid");
        if (platUid.isEmpty() || text(req, "platToken").isEmpty()) {
            resp.addProperty("code", 1);
            resp.addProperty("msg", "平台账号未登录");
            return;
        }
        synchronized (uids) {
            if (!uids.containsKey(platUid)) {
                uids.put(platUid, String.valueOf(counter.incrementAndGet()));
            }
            resp.addProperty("uid", uids.get(platUid));
        }
        resp.addProperty("token", UUID.randomUUID().toString());
    }

    private void answer(int seq, JsonObject resp) {
        for (JsonElement item : faq.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("id").getAsInt() == seq) {
                resp.add("token", item.getAsJsonObject().get("answer"));
                return;
            }
        }
        resp.addProperty("code", 404);
        resp.addProperty("msg", "问题不存在");
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void reply(HttpExchange exchange, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
    }

    // ---- queue socket: one JSON line each way ----

    private void serveQueue(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        String queueKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JsonObject hint = new JsonObject();
        hint.addProperty("hint", "正在排队，请稍候" + queueKey);
        out.println(status(100, hint));

        JsonObject nameValue = JsonParser.parseString(in.readLine()).getAsJsonObject();
        String counterJson = Codec.decrypt(Base64.getDecoder().decode(text(nameValue, "name")), queueKey);
        if (counterJson == null || JsonParser.parseString(counterJson).getAsJsonObject().get("count").getAsInt() != settings.getAppId()) {
            JsonObject refused = status(-100, null);
            refused.addProperty("code", 3);
            refused.addProperty("msg", "校验失败");
            out.println(refused);
            return;
        }
        out.println(status(200, null));
        System.out.println("queue: " + in.readLine());

        JsonObject notice = new JsonObject();
        notice.addProperty("agentName", "客服" + AGENT_NAME + "正在为您服务");
        out.println(status(400, notice));
        String account = "acc" + counter.incrementAndGet();
        issuedAccounts.add(account);
        JsonObject complete = new JsonObject();
        complete.addProperty("nickName", AGENT_NAME);
        complete.addProperty("jid", AGENT);
        complete.addProperty("domain", host);
        complete.addProperty("port", port("xmppPort"));
        complete.addProperty("workOrderId", counter.incrementAndGet());
        complete.addProperty("img", "");
        complete.addProperty("auth", account);
        complete.addProperty("timeStamp", System.currentTimeMillis());
        out.println(status(500, complete));
        socket.close();
    }

    private static JsonObject status(int status, JsonObject content) {
        JsonObject line = new JsonObject();
        line.addProperty("code", 0);
        line.addProperty("status", status);
        if (content != null) {
            line.add("content", content);
        }
        return line;
    }

    // ---- XMPP: stream, empty features, non-SASL iq:auth, roster, presence, messages ----

    private void serveXmpp(Socket socket) throws Exception {
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String user = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                break;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getDepth() == 1) {
                // Unlike an XMPP 1.0 server, which offers TLS or SASL in stream:features, this one
                // sends the features element empty, which leaves the client only the legacy
                // jabber:iq:auth login handled below.
                writeXmpp(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream="
                        + "'http://etherx.jabber.org/streams' id='" + counter.incrementAndGet() + "' from='" + host
                        + "' version='1.0'><stream:features></stream:features>");
                continue;
            }
            Node node = Node.read(parser);
            String id = node.attrs.get("id");
            if (node.name.equals("iq")) {
                Node query = node.child("query");
                String ns = query == null ? "" : query.ns;
                if (ns.equals("jabber:iq:auth") && "get".equals(node.attrs.get("type"))) {
                    writeXmpp(out, "<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username/><password/>"
                            + "<resource/></query></iq>");
                } else if (ns.equals("jabber:iq:auth")) {
                    JsonObject connect = JsonParser.parseString(query.child("password").text.toString()).getAsJsonObject();
                    if (!issuedAccounts.contains(text(connect, "img"))) {
                        writeXmpp(out, "<iq type='error' id='" + id + "'><error code='401' type='auth'>"
                                + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                        continue;
                    }
                    user = query.child("username").text + "@" + host + "/" + query.child("resource").text;
                    customer = out;
                    customerJid = user;
                    System.out.println("xmpp: " + user + " signed in");
                    writeXmpp(out, "<iq type='result' id='" + id + "'/>");
                } else if (ns.equals("jabber:iq:roster") && "get".equals(node.attrs.get("type"))) {
                    writeXmpp(out, "<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>");
                } else {
                    // Any other iq, whatever its type or namespace, gets an empty result here,
                    // where an XMPP server answers a query it does not support with an error.
                    writeXmpp(out, "<iq type='result' id='" + id + "'/>");
                }
            } else if (node.name.equals("message") && node.child("body") != null) {
                String body = node.child("body").text.toString();
                received.add(body);
                System.out.println("customer " + user + ": " + body);
            } else if (node.name.equals("presence") && "subscribe".equals(node.attrs.get("type"))) {
                // A subscribe request is approved at once in the contact's name, where an XMPP
                // server would route it to the contact rather than answer it itself.
                writeXmpp(out, "<presence from='" + node.attrs.get("to") + "' type='subscribed'/>");
            }
        }
        socket.close();
    }

    private static void writeXmpp(Writer out, String xml) throws Exception {
        if (out == null) {
            throw new IllegalStateException("no customer signed in");
        }
        synchronized (out) {
            out.write(xml);
            out.flush();
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
                .replace("\"", "&quot;");
    }

    /** One XML element with its attributes, children and text. */
    static final class Node {
        final String name;
        final String ns;
        final Map<String, String> attrs = new HashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();
        final StringBuilder text = new StringBuilder();

        private Node(String name, String ns) {
            this.name = name;
            this.ns = ns;
        }

        static Node read(XmlPullParser parser) throws Exception {
            Node node = new Node(parser.getName(), parser.getNamespace());
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                node.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    node.children.add(read(parser));
                } else if (event == XmlPullParser.TEXT) {
                    node.text.append(parser.getText());
                }
            }
            return node;
        }

        Node child(String name) {
            for (Node child : children) {
                if (child.name.equals(name)) {
                    return child;
                }
            }
            return null;
        }
    }
}
