/*
 * Stand-in for the merchant payment gateway that the app reaches at AppConfig.serverUrl
 * (POST /Mobile/mobile with a JSON envelope and a Bearer token). It is for the tests and the
 * start only: a small HTTPS server on 127.0.0.1 with its state in memory, seeded from
 * stubs/gateway/seed.json and serving the certificate in stubs/gateway/gateway.p12 (the one the
 * app pins as src/main/assets/o2o.sk2pay.com.cer). Every reply is computed from the request and
 * the state. It also plays the payer's phone side: GET /pay/<store_order_no>?accept=1 (or 0)
 * pays (or declines) an order that waits for the payer.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GatewayServer {

    private static final String KEY_STORE = "stubs/gateway/gateway.p12";
    private static final String SEED = "stubs/gateway/seed.json";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private static final Map<String, String> DESC = new HashMap<>();

    static {
        DESC.put("0000", "成功");
        DESC.put("9997", "等待付款人確認");
        DESC.put("7500", "尚未登入或憑證無效");
        DESC.put("7501", "憑證已逾時");
        DESC.put("7502", "帳號已在其他裝置登入");
        DESC.put("1001", "請求格式錯誤");
        DESC.put("1002", "商店代號、帳號或密碼錯誤");
        DESC.put("1003", "舊密碼錯誤");
        DESC.put("1004", "查無此訂單");
        DESC.put("1005", "訂單狀態不允許此操作");
        DESC.put("1006", "付款碼錯誤");
        DESC.put("1007", "收款條碼錯誤");
    }

    /** Order states: 0 waiting for the payer, 1 paid, 2 failed, 3 revoked, 4 refunded. */
    private static final String[] STATUS_DESC = {"等待付款", "付款成功", "付款失敗", "已撤銷", "已退款"};

    /** A live login: the store and employee it belongs to and when it was issued. */
    private static final class Session {
        final JSONObject store;
        final JSONObject employee;
        final long issued = System.currentTimeMillis();
        boolean replaced;

        Session(JSONObject store, JSONObject employee) {
            this.store = store;
            this.employee = employee;
        }

        String storeId() {
            return store.optString("store_id");
        }
    }

    /** One transaction: a purchase (type O) or a refund (type R, with the purchase in of). */
    private static final class Tx {
        final String storeId;
        final String type;
        final String sysNo;
        final String storeNo;
        final String amount;
        final String terminal;
        final long time = System.currentTimeMillis();
        final int seq;
        String status;
        String refundNo;
        Tx of;

        Tx(int seq, String storeId, String type, String amount, String terminal, String status) {
            this.seq = seq;
            this.storeId = storeId;
            this.type = type;
            this.sysNo = "SYS" + seq;
            this.storeNo = "ORD" + seq;
            this.amount = amount;
            this.terminal = terminal;
            this.status = status;
        }
    }

    private final HttpsServer server;
    private final ExecutorService executor;
    private final JSONArray stores;
    private final long tokenMillis;
    private final long waitAbove;
    private final Map<String, Session> tokens = new HashMap<>();
    private final List<Tx> txs = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int counter = 100000;

    private GatewayServer(int port, String keyStorePath) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(SEED).toPath()),
                StandardCharsets.UTF_8));
        stores = seed.getJSONArray("stores");
        tokenMillis = seed.getLong("tokenMinutes") * 60_000L;
        waitAbove = seed.getLong("waitAbove");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/Mobile/mobile", this::handleApi);
        server.createContext("/pay/", this::handlePayer);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1 with stubs/gateway/gateway.p12; port 0 takes any free port. */
    public static GatewayServer start(int port) throws Exception {
        return start(port, KEY_STORE);
    }

    /** Starts with another PKCS12 key store (password "changeit"). */
    public static GatewayServer start(int port, String keyStorePath) throws Exception {
        return new GatewayServer(port, keyStorePath);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The endpoint ApiClient posts to. */
    public String getUrl() {
        return "https://localhost:" + getPort() + "/Mobile/mobile";
    }

    /** The address the payer's phone opens for an order; add ?accept=1 to pay, ?accept=0 to decline. */
    public String payerUrl(String storeOrderNo) {
        return "https://localhost:" + getPort() + "/pay/" + storeOrderNo;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "只接受 POST");
                return;
            }
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject request;
            try {
                request = new JSONObject(body);
            } catch (JSONException e) {
                request = null;
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)
                    ? auth.substring(7).trim() : null;
            send(ex, 200, "application/json; charset=utf-8", call(token, request).toString());
        } finally {
            ex.close();
        }
    }

    private void handlePayer(HttpExchange ex) throws IOException {
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "只接受 GET");
                return;
            }
            String orderNo = ex.getRequestURI().getPath().substring("/pay/".length());
            String accept = null;
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("accept=")) {
                    accept = pair.substring(7);
                }
            }
            if (!"1".equals(accept) && !"0".equals(accept)) {
                send(ex, 400, "text/plain; charset=utf-8", "請以 accept=1 付款或 accept=0 拒絕");
                return;
            }
            String answer = payerAnswers(orderNo, "1".equals(accept));
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "查無待付款的訂單");
            } else {
                send(ex, 200, "text/plain; charset=utf-8", answer);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The payer's answer for a waiting order; null when there is no such waiting order. */
    private synchronized String payerAnswers(String storeOrderNo, boolean accept) {
        for (Tx tx : txs) {
            if (tx.type.equals("O") && tx.storeNo.equals(storeOrderNo) && tx.status.equals("0")) {
                tx.status = accept ? "1" : "2";
                return accept ? "付款完成" : "已拒絕付款";
            }
        }
        return null;
    }

    // ---- the gateway ----

    /** Answers one request as the HTTP endpoint does; bearerToken may be null. */
    public synchronized JSONObject call(String bearerToken, JSONObject request) {
        try {
            JSONObject header = request == null ? null : request.optJSONObject("header");
            JSONObject data = request == null ? null : request.optJSONObject("data");
            if (header == null || data == null) {
                return reply("1001", null);
            }
            JSONObject in = data.optJSONObject("resource");
            if (in == null) {
                in = new JSONObject();
            }
            String command = data.optString("command");
            if (command.equals("login")) {
                return login(header.optString("store_id"), in);
            }
            Session s = bearerToken == null ? null : tokens.get(bearerToken);
            if (s == null) {
                return reply("7500", null);
            }
            if (s.replaced) {
                return reply("7502", null);
            }
            if (System.currentTimeMillis() - s.issued > tokenMillis) {
                return reply("7501", null);
            }
            switch (command) {
                case "logout":
                    tokens.remove(bearerToken);
                    return reply("0000", null);
                case "accesstokenrefresh":
                    return refreshToken(bearerToken, s, in);
                case "employeechangepin":
                    return changePin(s, in);
                case "merchantbarcode":
                    return page("0000", new JSONObject(),
                            s.store.getJSONArray("merchant_barcodes"), in);
                case "payment":
                    return payment(s, in);
                case "paymentonline":
                    return paymentOnline(s, in);
                case "orderstatusrefresh":
                    return orderStatus(s, in);
                case "revoke":
                    return revoke(s, in);
                case "singleorderquery":
                    return singleOrder(s, in);
                case "refund":
                    return refund(s, in);
                case "refundquery":
                    return refundQuery(s, in);
                case "orderquery":
                    return orderQuery(s, in);
                default:
                    return reply("1001", null);
            }
        } catch (JSONException e) {
            return reply("1001", null);
        }
    }

    private JSONObject login(String storeId, JSONObject in) throws JSONException {
        JSONObject store = find(stores, "store_id", storeId);
        JSONObject employee = store == null ? null
                : find(store.getJSONArray("employees"), "employee_account", in.optString("employee_account"));
        if (employee == null || !employee.optString("employee_pin").equals(in.optString("employee_pin"))) {
            return reply("1002", null);
        }
        for (Session other : tokens.values()) {
            if (other.store == store && other.employee == employee) {
                other.replaced = true;
            }
        }
        String token = newToken(new Session(store, employee));
        JSONObject out = new JSONObject();
        out.put("store_id", store.optString("store_id"));
        out.put("store_name", store.optString("store_name"));
        for (String key : new String[]{"employee_name", "employee_account", "employee_id", "force_change_pin"}) {
            out.put(key, employee.optString(key));
        }
        out.put("access_token", token);
        return reply("0000", out);
    }

    private JSONObject refreshToken(String bearerToken, Session s, JSONObject in) throws JSONException {
        if (!bearerToken.equals(in.optString("access_token_old"))) {
            return reply("1001", null);
        }
        tokens.remove(bearerToken);
        return reply("0000", new JSONObject().put("access_token_new", newToken(new Session(s.store, s.employee))));
    }

    private JSONObject changePin(Session s, JSONObject in) throws JSONException {
        String newPin = in.optString("employee_new_pin");
        if (!s.employee.optString("employee_id").equals(in.optString("employee_id")) || newPin.isEmpty()) {
            return reply("1001", null);
        }
        if (!s.employee.optString("employee_pin").equals(in.optString("employee_old_pin"))) {
            return reply("1003", null);
        }
        s.employee.put("employee_pin", newPin);
        s.employee.put("force_change_pin", "N");
        return reply("0000", null);
    }

    private JSONObject payment(Session s, JSONObject in) throws JSONException {
        String amount = amount(in);
        if (amount == null) {
            return reply("1001", null);
        }
        if (!in.optString("weixin_auth_code").matches("\\d+")) {
            return reply("1006", null);
        }
        boolean waits = Long.parseLong(amount) > waitAbove;
        Tx tx = newTx(s.storeId(), "O", amount, in.optString("terminal_info"), waits ? "0" : "1");
        return reply(waits ? "9997" : "0000", new JSONObject()
                .put("sys_order_no", tx.sysNo)
                .put("store_order_no", tx.storeNo)
                .put("store_order_amount", tx.amount)
                .put("sys_order_status", tx.status));
    }

    private JSONObject paymentOnline(Session s, JSONObject in) throws JSONException {
        String amount = amount(in);
        if (amount == null) {
            return reply("1001", null);
        }
        if (find(s.store.getJSONArray("merchant_barcodes"), "merchant_barcode_seq",
                in.optString("store_barcode_seq")) == null) {
            return reply("1007", null);
        }
        Tx tx = newTx(s.storeId(), "O", amount, in.optString("terminal_info"), "0");
        return reply("0000", new JSONObject()
                .put("sys_order_no", tx.sysNo)
                .put("store_order_no", tx.storeNo)
                .put("store_order_amount", tx.amount)
                .put("transaction_uri", payerUrl(tx.storeNo)));
    }

    private JSONObject orderStatus(Session s, JSONObject in) throws JSONException {
        Tx tx = findTx(s, "store_order_no", in.optString("store_order_no"));
        if (tx == null) {
            return reply("1004", null);
        }
        return reply("0000", new JSONObject()
                .put("sys_order_no", tx.sysNo)
                .put("store_order_no", tx.storeNo)
                .put("sys_order_status", tx.status)
                .put("weixin_order_status", tx.status)
                .put("weixin_order_status_desc", statusDesc(tx.status))
                .put("store_order_amount", tx.amount));
    }

    private JSONObject revoke(Session s, JSONObject in) throws JSONException {
        Tx tx = findTx(s, "store_order_no", in.optString("store_order_no"));
        if (tx == null || !tx.type.equals("O")) {
            return reply("1004", null);
        }
        if (!tx.status.equals("0")) {
            return reply("1005", null);
        }
        tx.status = "3";
        return reply("0000", new JSONObject()
                .put("sys_order_no", tx.sysNo)
                .put("store_order_no", tx.storeNo)
                .put("sys_order_status", tx.status));
    }

    private JSONObject singleOrder(Session s, JSONObject in) throws JSONException {
        Tx tx = findTx(s, "sys_order_no", in.optString("sys_order_no"));
        if (tx == null) {
            return reply("1004", null);
        }
        return reply("0000", new JSONObject()
                .put("sys_order_no", tx.sysNo)
                .put("store_order_no", tx.storeNo)
                .put("sys_order_status", tx.status)
                .put("transaction_type", tx.type)
                .put("transaction_time", time(tx.time))
                .put("store_order_amount", tx.amount)
                .put("weixin_order_status", tx.status)
                .put("weixin_order_status_desc", statusDesc(tx.status)));
    }

    private JSONObject refund(Session s, JSONObject in) throws JSONException {
        Tx purchase = findTx(s, "sys_order_no", in.optString("sys_order_no"));
        if (purchase == null || !purchase.type.equals("O")) {
            return reply("1004", null);
        }
        if (!purchase.status.equals("1")) {
            return reply("1005", null);
        }
        purchase.status = "4";
        Tx r = newTx(s.storeId(), "R", purchase.amount, in.optString("terminal_info"), "1");
        r.refundNo = "RF" + r.seq;
        r.of = purchase;
        return reply("0000", new JSONObject()
                .put("sys_order_no", purchase.sysNo)
                .put("store_order_no", purchase.storeNo)
                .put("store_refund_no", r.refundNo)
                .put("store_refund_amount", r.amount)
                .put("sys_refund_status", r.status)
                .put("refund_sys_order_no", r.sysNo)
                .put("refund_store_order_no", r.storeNo));
    }

    private JSONObject refundQuery(Session s, JSONObject in) throws JSONException {
        Tx purchase = findTx(s, "store_order_no", in.optString("store_order_no"));
        if (purchase == null || !purchase.type.equals("O")) {
            return reply("1004", null);
        }
        JSONArray values = new JSONArray();
        for (Tx r : txs) {
            if (r.of == purchase) {
                values.put(new JSONObject()
                        .put("sys_refund_status", r.status)
                        .put("store_order_no", purchase.storeNo)
                        .put("store_refund_no", r.refundNo)
                        .put("store_refund_amount", r.amount)
                        .put("transaction_time", time(r.time)));
            }
        }
        return reply("0000", new JSONObject().put("values", values));
    }

    private JSONObject orderQuery(Session s, JSONObject in) throws JSONException {
        String start = in.optString("start_date");
        String end = in.optString("end_date");
        try {
            Instant.parse(start);
            Instant.parse(end);
        } catch (DateTimeParseException e) {
            return reply("1001", null);
        }
        start = start.substring(0, 10);
        end = end.substring(0, 10);
        String type = in.optString("transaction_type").trim();
        JSONArray statuses = in.optJSONArray("transaction_status");
        String status = statuses != null ? statuses.optString(0, "").trim()
                : in.optString("transaction_status").trim();

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray matching = new JSONArray();
        long orderAmount = 0, orderCount = 0, refundAmount = 0, refundCount = 0;
        for (int i = txs.size() - 1; i >= 0; i--) {
            Tx tx = txs.get(i);
            String d = day.format(new Date(tx.time));
            if (!tx.storeId.equals(s.storeId()) || d.compareTo(start) < 0 || d.compareTo(end) > 0
                    || (!type.isEmpty() && !type.equals(tx.type))
                    || (!status.isEmpty() && !status.equals(tx.status))) {
                continue;
            }
            if (tx.type.equals("O") && (tx.status.equals("1") || tx.status.equals("4"))) {
                orderAmount += Long.parseLong(tx.amount);
                orderCount++;
            } else if (tx.type.equals("R")) {
                refundAmount += Long.parseLong(tx.amount);
                refundCount++;
            }
            JSONObject v = new JSONObject()
                    .put("store_id", tx.storeId)
                    .put("terminal_info", tx.terminal)
                    .put("sys_order_no", tx.sysNo)
                    .put("store_order_no", tx.storeNo)
                    .put("transaction_status", tx.status)
                    .put("transaction_type", tx.type)
                    .put("transaction_time", time(tx.time))
                    .put("transaction_amount", tx.amount)
                    .put("order_currency", "TWD")
                    .put("store_fee_rate", "0.02")
                    .put("reconcile_time", "")
                    .put("settlement_time", "")
                    .put("appropriation_time", "");
            if (tx.refundNo != null) {
                v.put("store_refund_no", tx.refundNo);
            }
            matching.put(v);
        }
        JSONObject out = new JSONObject()
                .put("total_count", String.valueOf(matching.length()))
                .put("total_order_account_receivable_amount", String.valueOf(orderAmount))
                .put("total_order_account_receivable_count", String.valueOf(orderCount))
                .put("total_refund_account_receivable_amount", String.valueOf(refundAmount))
                .put("total_refund_account_receivable_count", String.valueOf(refundCount))
                .put("total_account_receivable_amount", String.valueOf(orderAmount - refundAmount))
                .put("total_account_receivable_count", String.valueOf(orderCount + refundCount));
        return page("0000", out, matching, in);
    }

    // ---- helpers ----

    /** Puts the query_index/query_size page of all into out as values. */
    private JSONObject page(String code, JSONObject out, JSONArray all, JSONObject in) throws JSONException {
        int index = Math.max(0, number(in.optString("query_index"), 0));
        int size = Math.max(0, number(in.optString("query_size"), 50));
        JSONArray values = new JSONArray();
        for (int i = index; i < all.length() && i < (long) index + size; i++) {
            values.put(all.get(i));
        }
        return reply(code, out.put("values", values));
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The store_order_amount as a whole number above zero, or null. */
    private static String amount(JSONObject in) {
        String a = in.optString("store_order_amount").trim();
        if (!a.matches("\\d{1,12}") || Long.parseLong(a) == 0) {
            return null;
        }
        return String.valueOf(Long.parseLong(a));
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A transaction of the session's store by its sys_order_no or store_order_no. */
    private Tx findTx(Session s, String key, String value) {
        for (Tx tx : txs) {
            if (tx.storeId.equals(s.storeId())
                    && (key.equals("sys_order_no") ? tx.sysNo : tx.storeNo).equals(value)) {
                return tx;
            }
        }
        return null;
    }

    private Tx newTx(String storeId, String type, String amount, String terminal, String status) {
        Tx tx = new Tx(++counter, storeId, type, amount, terminal, status);
        txs.add(tx);
        return tx;
    }

    private String newToken(Session s) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.put(token.toString(), s);
        return token.toString();
    }

    private static String statusDesc(String status) {
        int i = number(status, -1);
        return i >= 0 && i < STATUS_DESC.length ? STATUS_DESC[i] : "未知狀態";
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(millis));
    }

    private static JSONObject reply(String code, JSONObject resource) {
        try {
            return new JSONObject()
                    .put("header", new JSONObject()
                            .put("status_code", code)
                            .put("status_desc", DESC.get(code))
                            .put("response_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())))
                    .put("data", new JSONObject()
                            .put("resource", resource == null ? new JSONObject() : resource));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
