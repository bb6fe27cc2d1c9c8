/*
 * MerchantServer: a plain stand-in of the merchant backend, written so the app can run here and in
 * its tests. The real backend can't be had. It speaks the app's protocol (POST /tfb_user with a
 * form: method, session_id, the params, maybe sign; answers JSON {"err_code":"0","err_msg":"",...})
 * plus the two upload paths and GET /files/NAME. Nothing is canned: every answer is computed from
 * in-memory state, seeded once from stubs/server/data/merchant.json (dates relative to today) and
 * changed by the modify calls. SMS codes are printed on this console (the phone's stand-in).
 * Billing is a stand-in too: a VIP upgrade stays unpaid unless a test calls setPaid(true).
 * Run: java -cp ... com.syralor.moneybox.server.MerchantServer [port]   (default 8686).
 */
package com.syralor.moneybox.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Every request goes to handle. GET /files/ serves uploads or files on disk, the two upload paths
 * store multipart files, and /tfb_user checks an optional sign and then runs call, which reads and
 * changes the fields below. A Refusal thrown anywhere in that chain becomes err_code and err_msg,
 * with every other field of the answer dropped. No executor is set on the HttpServer, so its own
 * thread handles requests one at a time; the per-request field base relies on that.
 */
public class MerchantServer {

    /**
     * Format of the create_time of red packet withdrawals added at run time, matching the seed
     * stamps built by stamp.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ObjectMapper json = new ObjectMapper();
    /**
     * Source of session ids, SMS codes, tokens, VIP order suffixes and the receive code token.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Holds merchant.json and the files folder, which is served under /files/ and read for the
     * cities md5.
     */
    private final File dataDir;
    /**
     * Null until start runs, so getPort needs a started server; stop tolerates a server that was
     * never started.
     */
    private HttpServer http;

    // the merchant and what belongs to it, from the seed
    private ObjectNode mch;
    /**
     * The settlement card; bind_card replaces it, settle_modify edits it in place, and applyBank
     * keeps its bank fields in step.
     */
    private ObjectNode card;
    /**
     * Login and pay passwords as lowercase md5 hex, the form the client sends; comparisons ignore
     * case, and set_pass stores the new value lowercased.
     */
    private String loginPass;
    private String payPass;
    /**
     * Kept for read-only sections (banks, banners, upgrade, vip, fee_rates); the lists below are
     * deep copies, so changes never reach it.
     */
    private JsonNode seed;
    private List<ObjectNode> trades, settlements, notices, freezeOrders, redPackets, packetWithdrawals,
            recommended, rewardOrders, pics;
    // uploads by file name, and the md5s of all uploads
    private final Map<String, byte[]> uploads = new HashMap<>();
    /**
     * md5 hex of every stored upload of either kind; D0_open_confirm only accepts a file_md5 found
     * here.
     */
    private final Set<String> uploadedMd5 = new HashSet<>();
    /**
     * Picture types uploaded while cert_audit is not 2. It is never cleared, so once it holds both
     * 3 and 4, every later cert upload moves the audit to 1 as long as cert_audit is not 2.
     */
    private final Set<String> resubmitted = new HashSet<>();
    // serialno -> {mobile, code}; verifytoken -> what it was issued for; granted identity checks
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /**
     * Values are kind:mchid:passType:serial strings (card:mchid:serial for card changes); the
     * method that later checks a token rebuilds that string from its own params and compares.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Holds mchid:passType entries from find_pass_confirm; a set_pass call with set_type 3
     * consumes one.
     */
    private final Set<String> resetGrants = new HashSet<>();
    /**
     * Fixed for the life of the server, so generate_recvcode always answers the same link.
     */
    private String recvToken;
    /**
     * Volatile because setPaid is called from the test's thread while the handler thread reads it
     * in vip_upgrade_query.
     */
    private volatile boolean paid;
    // "http://HOST/" of the request being answered
    private String base;

    /**
     * Unchecked, so helpers at any depth can abort a request; handle and upload turn its code and
     * message into err_code and err_msg.
     */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Seeds all state at once; a missing or malformed merchant.json fails here, before any port is
     * bound.
     */
    public MerchantServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        load();
    }

    public static void main(String[] args) throws IOException {
        // An optional first argument picks the port; a non-numeric one ends with
        // NumberFormatException.
        MerchantServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println("MerchantServer listening on port " + server.getPort() + ", data " + server.dataDir.getAbsolutePath());
    }

    /** Starts a server on the port (0: any free one) with the seed in stubs/server/data (or -Dmoneybox.server.data). */
    public static MerchantServer start(int port) throws IOException {
        MerchantServer server = new MerchantServer(new File(System.getProperty("moneybox.server.data", "stubs/server/data")));
        // Bound to the loopback address only, so only clients on the same host reach it; backlog 0
        // leaves the system default.
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context covers all paths; handle does the routing.
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        if (http != null) {
            // stop(0) closes at once without waiting for exchanges in progress.
            http.stop(0);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Tests only: marks the merchant's VIP upgrade as paid (the billing stand-in never does). */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    // ---------------------------------------------------------------- seed

    private void load() throws IOException {
        seed = json.readTree(new File(dataDir, "merchant.json"));
        mch = seed.get("merchant").deepCopy();
        // The plain passwords are removed from mch so mch_info_query never copies them; they are
        // kept only as md5 hex of their UTF-8 bytes.
        loginPass = md5(mch.remove("login_pass").asText().getBytes(StandardCharsets.UTF_8));
        payPass = md5(mch.remove("pay_pass").asText().getBytes(StandardCharsets.UTF_8));
        card = seed.get("card").deepCopy();
        applyBank(card);
        trades = list("trades");
        // days_ago and time are replaced by one pay_time: days_ago 2 with time 10:15:00 becomes
        // today's date minus two days followed by 10:15:00.
        trades.forEach(t -> t.put("pay_time", stamp(t.remove("days_ago").asInt(), t.remove("time").asText())));
        settlements = list("settlements");
        for (ObjectNode s : settlements) {
            // Each settlement covers the trade day and is dated the day after; settle_amount is
            // amount minus fee, so amount 10000 and fee 38 give 9962.
            LocalDate day = LocalDate.now().minusDays(s.remove("trade_days_ago").asInt());
            s.put("trade_date", day.toString());
            s.put("date", day.plusDays(1).toString());
            s.put("settle_amount", s.get("amount").asLong() - s.get("fee").asLong());
        }
        notices = list("notices");
        notices.forEach(n -> {
            // Notices are stamped at 09:00:00, and create_time copies publish_time.
            n.put("publish_time", stamp(n.remove("days_ago").asInt(), "09:00:00"));
            n.put("create_time", n.get("publish_time").asText());
        });
        freezeOrders = list("freeze_orders");
        freezeOrders.forEach(f -> f.put("update_time", stamp(f.remove("days_ago").asInt(), f.remove("time").asText())));
        redPackets = list("red_packets");
        packetWithdrawals = list("red_packet_withdrawals");
        redPackets.forEach(r -> r.put("create_time", stamp(r.remove("days_ago").asInt(), r.remove("time").asText())));
        packetWithdrawals.forEach(r -> {
            r.put("create_time", stamp(r.remove("days_ago").asInt(), r.remove("time").asText()));
            // An explicit null, so src_mch_name appears in the JSON answer as null rather than
            // being absent.
            r.putNull("src_mch_name");
        });
        recommended = list("recommended");
        // Must come after recommended, since each reward order looks up its source merchant there.
        rewardOrders = list("reward_orders");
        for (ObjectNode r : rewardOrders) {
            r.put("pay_time", stamp(r.remove("days_ago").asInt(), r.remove("time").asText()));
            r.put("create_time", r.get("pay_time").asText());
            // The merchant whose mch_id equals the order's mchid_n supplies mchname_n and level_n;
            // with no match, find throws and loading fails.
            ObjectNode from = find(recommended, m -> m.get("mch_id").asText().equals(r.get("mchid_n").asText()));
            r.put("mchname_n", from.get("mch_name").asText());
            r.put("level_n", from.get("level").asInt());
        }
        pics = list("pics");
        // 12 hex characters of a random md5, drawn once per load.
        recvToken = token().substring(0, 12);
    }

    /**
     * Deep copies, so the lists can be changed freely without touching seed; a missing section
     * throws a NullPointerException during load.
     */
    private List<ObjectNode> list(String name) {
        List<ObjectNode> out = new ArrayList<>();
        seed.get(name).forEach(n -> out.add(n.deepCopy()));
        return out;
    }

    /**
     * An ISO date from LocalDate.toString in the JVM's default zone, then a space and the time
     * text as given.
     */
    private static String stamp(int daysAgo, String time) {
        return LocalDate.now().minusDays(daysAgo) + " " + time;
    }

    /** Bank name and logo segment from the card number's first digits (the seed's bin table). */
    private void applyBank(ObjectNode c) {
        // Banks are tried in seed order and the first bin that prefixes the card number wins, so a
        // longer bin must come before a shorter one it starts with. With no match, the card keeps
        // whatever bank fields it had: none for a card from bind_card, the old bank for one edited
        // by settle_modify.
        for (JsonNode bank : seed.get("banks")) {
            if (c.get("cardid").asText().startsWith(bank.get("bin").asText())) {
                c.put("bank_name", bank.get("bank_name").asText());
                c.put("bank_segment", bank.get("bank_segment").asText());
                return;
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            // Files are served before the body is read; other methods on /files/ fall through to
            // the 404 below.
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/upload_cert") || path.equals("/upload_file")) {
                // kind is the path without its slash: upload_cert or upload_file.
                upload(ex, path.substring(1), body);
            } else if (path.equals("/tfb_user")) {
                Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
                // Body params are added after the query string ones, so the body wins on a shared
                // key.
                p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                ObjectNode ans = json.createObjectNode();
                ans.put("err_code", "0");
                ans.put("err_msg", "");
                try {
                    checkSign(p);
                    call(p.getOrDefault("method", ""), p, ans);
                } catch (Refusal r) {
                    // removeAll drops whatever call had already put, so a refused answer carries
                    // only the error pair.
                    ans.removeAll();
                    ans.put("err_code", r.code);
                    ans.put("err_msg", r.getMessage());
                }
                System.out.println("tfb_user " + p.get("method") + " -> " + ans.get("err_code").asText() + " " + ans.get("err_msg").asText());
                // Refusals still answer HTTP 200; the client reads the outcome from err_code.
                send(ex, 200, "application/json; charset=utf-8", json.writeValueAsBytes(ans));
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Anything else becomes a 500 with the exception text, such as a malformed percent
            // escape or a seed field a method needs but lacks.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Length -1 tells HttpExchange there is no body; closing the stream below ends the
        // exchange.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        // An upload of the same name shadows a file on disk.
        byte[] data = uploads.get(name);
        File file = new File(dataDir, "files/" + name);
        // safeName keeps the disk lookup inside files/ by rejecting empty names and any slash,
        // backslash or double dot.
        if (data == null && safeName(name) && file.isFile()) {
            data = Files.readAllBytes(file.toPath());
        }
        if (data == null) {
            send(ex, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The content type depends on the extension only: .png, .json, or octet-stream for
        // anything else.
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".json") ? "application/json; charset=utf-8"
                : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static boolean safeName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains("..");
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> out = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        // Keys without = map to an empty value, and a repeated key keeps its last value;
        // URLDecoder turns + into a space.
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A present sign must be md5 of every other field, sorted by key, joined k=v with &. */
    private void checkSign(Map<String, String> p) {
        String sign = p.get("sign");
        // Unsigned requests pass.
        if (sign == null) {
            return;
        }
        // TreeMap orders the decoded keys by plain string order: method=login and mobile=x give
        // method=login&mobile=x, whose md5 is compared ignoring case.
        String text = new TreeMap<>(p).entrySet().stream().filter(e -> !e.getKey().equals("sign"))
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        if (!md5(text.getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(sign)) {
            throw new Refusal("1", "签名错误");
        }
    }

    // ---------------------------------------------------------------- uploads

    private void upload(HttpExchange ex, String kind, byte[] body) throws IOException {
        // Parts are kept as raw bytes under their name attribute; a missing boundary gives no
        // parts and so the refusal below.
        Map<String, byte[]> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String code = "0";
        String msg = "";
        try {
            String name = parts.containsKey("file_name") ? new String(parts.get("file_name"), StandardCharsets.UTF_8) : null;
            byte[] data = parts.get("upload_file");
            // The file name must pass the same check as served names, since it becomes the key
            // under /files/.
            if (name == null || !safeName(name) || data == null || data.length == 0) {
                throw new Refusal("1", "文件上传失败");
            }
            if (kind.equals("upload_cert")) {
                Map<String, String> p = new HashMap<>();
                parts.forEach((k, v) -> p.put(k, new String(v, StandardCharsets.UTF_8)));
                // Only cert uploads name a merchant; upload_file stores the bytes without one.
                mch(p);
                String type = need(p, "pic_type");
                // pic_type must be one digit from 3 to 7.
                if (!type.matches("[3-7]")) {
                    throw new Refusal("1", "图片类型错误");
                }
                // A new picture replaces the earlier one of the same type in profile_pic_query.
                pics.removeIf(pic -> pic.get("pic_type").asText().equals(type));
                pics.add(json.createObjectNode().put("pic_type", type).put("file", name));
                if (mch.get("cert_audit").asInt() != 2) {
                    resubmitted.add(type);
                    // With types 3 and 4 both resubmitted, the audit goes back to 1 and the
                    // rejection text is cleared, which ends the type 3 hint of hint_msg_query.
                    if (resubmitted.contains("3") && resubmitted.contains("4")) {
                        mch.put("cert_audit", 1);
                        mch.put("pic_rejuect", "");
                    }
                }
            }
            // The same name overwrites the earlier bytes, but the md5 of the earlier file stays in
            // uploadedMd5.
            uploads.put(name, data);
            uploadedMd5.add(md5(data));
        } catch (Refusal r) {
            code = r.code;
            msg = r.getMessage();
        }
        System.out.println(kind + " -> " + code + " " + msg);
        // Cert uploads answer as XML and file uploads as JSON, both with HTTP 200.
        if (kind.equals("upload_cert")) {
            send(ex, 200, "text/xml; charset=utf-8", ("<xml><err_code>" + code + "</err_code><err_msg>" + msg
                    + "</err_msg></xml>").getBytes(StandardCharsets.UTF_8));
        } else {
            ObjectNode ans = json.createObjectNode().put("err_code", code).put("err_msg", msg);
            send(ex, 200, "application/json; charset=utf-8", json.writeValueAsBytes(ans));
        }
    }

    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        // The boundary is taken with quotes removed and anything after a semicolon dropped, so
        // boundary="abc"; x=y gives abc.
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            // Skips the delimiter and the CRLF after it.
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            // The closing delimiter has no delimiter after it, which ends the loop; a part whose
            // header doesn't end before the next delimiter ends it too.
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = attr(head, "name");
            if (name != null) {
                // The content lies between the blank line ending the header (4 bytes) and the CRLF
                // before the next delimiter (2 bytes); a later part of the same name replaces an
                // earlier one.
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static String attr(String head, String key) {
        // The semicolon before the key keeps name from matching inside filename="...".
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- methods of tfb_user

    private void call(String method, Map<String, String> p, ObjectNode ans) throws IOException {
        switch (method) {
            case "login": {
                // The client sends the password as md5 hex, which is compared ignoring case
                // against the stored hash.
                if (!mch.get("mobile").asText().equals(need(p, "mobile")) || !loginPass.equalsIgnoreCase(need(p, "login_pass"))) {
                    throw new Refusal("1", "手机号或密码错误");
                }
                ans.put("session_id", token());
                // Copied as JSON nodes, so each field keeps the type it has in mch; hasLoginPass
                // and hasPayPass below are renamed from the snake_case flags.
                for (String key : new String[] {"mch_id", "mobile", "mch_name", "mch_level", "status", "rns_flag", "d0_verify"}) {
                    ans.set(key, mch.get(key));
                }
                ans.put("hasLoginPass", mch.get("has_login_pass").asInt());
                ans.put("hasPayPass", mch.get("has_pay_pass").asInt());
                break;
            }
            case "mch_info_query":
                mch(p);
                // A deep copy, so later changes to the answer can't reach mch; mchid repeats
                // mch_id under a second key.
                ans.setAll(mch.deepCopy());
                ans.put("mchid", mch.get("mch_id").asText());
                break;
            case "card_info_query":
                mch(p);
                if (card == null) {
                    throw new Refusal("1", "未绑定结算银行卡");
                }
                ans.setAll(card.deepCopy());
                break;
            case "bind_card": {
                mch(p);
                // The name must match exactly and the id number ignoring case.
                if (!need(p, "name").equals(mch.get("owner_name").asText()) || !need(p, "id_no").equalsIgnoreCase(mch.get("owner_cert_id").asText())) {
                    throw new Refusal("1", "姓名或身份证号与商户信息不符");
                }
                // A whole new card node; truename comes from the name already checked above.
                card = json.createObjectNode().put("cardid", cardNo(need(p, "card_no"))).put("truename", p.get("name"))
                        .put("mobile", mobileNo(need(p, "mobile")));
                applyBank(card);
                // A merchant in status 5 becomes status 1 on binding, but only once a login
                // password is set.
                if (mch.get("status").asInt() == 5 && mch.get("has_login_pass").asInt() == 1) {
                    mch.put("status", 1);
                }
                break;
            }
            case "rns_open":
                mch(p);
                mch.put("rns_flag", 1);
                break;
            case "withdraw": {
                mch(p);
                // Type 1 draws on balance and type 2 on profit_balance; num accepts only whole
                // numbers.
                String field = "1".equals(need(p, "type")) ? "balance" : "2".equals(p.get("type")) ? "profit_balance" : null;
                long amount = num(need(p, "amount"));
                if (field == null || amount <= 0) {
                    throw new Refusal("1", "提现类型或金额错误");
                }
                // The pay password is checked after type and amount but before the funds, so a
                // wrong password on an oversized amount reports the password.
                checkPayPass(need(p, "pay_pass"));
                // Drawing the full amount is allowed: profit_balance 8800 and amount 8800 leave 0.
                if (amount > mch.get(field).asLong()) {
                    throw new Refusal("1", "可提现金额不足");
                }
                mch.put(field, mch.get(field).asLong() - amount);
                ans.put("balance_amount", mch.get("balance").asLong());
                ans.put("sum_profit", mch.get("profit_balance").asLong());
                break;
            }
            case "trade_day_qry": {
                mch(p);
                String date = day(need(p, "date"));
                Set<String> states = states(p.get("trade_state"));
                // Matches trades whose pay_time starts with the day and whose state is in the list
                // (or any state when none is given), newest first.
                List<ObjectNode> rows = select(trades, t -> t.get("pay_time").asText().startsWith(date)
                        && (states == null || states.contains(t.get("trade_state").asText())), "pay_time");
                // total and sum_amount cover every match; only records is cut to the page, 20 rows
                // by default.
                ans.put("total", rows.size());
                ans.put("sum_amount", sum(rows, "amount"));
                ans.put("records", records(page(rows, p, 20)));
                break;
            }
            case "trade_month_qry": {
                mch(p);
                String month = month(need(p, "month"));
                // Reverse key order lists the newest day first; only trades in state 2 are
                // counted.
                Map<String, long[]> days = new TreeMap<>(Comparator.reverseOrder());
                for (ObjectNode t : trades) {
                    String date = t.get("pay_time").asText().substring(0, 10);
                    if (date.startsWith(month) && "2".equals(t.get("trade_state").asText())) {
                        // d[0] counts trades and d[1] sums amounts per day, so paid trades of 1000
                        // and 250 on one day give count 2 and amount 1250.
                        long[] d = days.computeIfAbsent(date, k -> new long[2]);
                        d[0]++;
                        d[1] += t.get("amount").asLong();
                    }
                }
                List<ObjectNode> rows = new ArrayList<>();
                days.forEach((date, d) -> rows.add(json.createObjectNode().put("date", date).put("count", d[0]).put("amount", d[1])));
                ans.put("total_count", sum(rows, "count"));
                ans.put("total_amount", sum(rows, "amount"));
                ans.put("records", records(rows));
                break;
            }
            case "settle_day_qry": {
                mch(p);
                String date = day(need(p, "date"));
                Set<String> states = states(p.get("state"));
                // Matches on the settlement's own date, the day after its trade day.
                List<ObjectNode> rows = select(settlements, s -> s.get("date").asText().equals(date)
                        && (states == null || states.contains(s.get("state").asText())), "date");
                ans.put("total", rows.size());
                ans.put("total_amount", sum(rows, "settle_amount"));
                ans.put("records", records(page(rows, p, 20)));
                break;
            }
            case "settle_month_qry": {
                mch(p);
                String month = month(need(p, "month"));
                // No state filter and no paging here, unlike settle_day_qry.
                List<ObjectNode> rows = select(settlements, s -> s.get("date").asText().startsWith(month), "date");
                ans.put("total", rows.size());
                ans.put("total_amount", sum(rows, "settle_amount"));
                ans.put("records", records(rows));
                break;
            }
            case "settle_sum_qry": {
                mch(p);
                String today = LocalDate.now().toString();
                Set<String> settledDays = settlements.stream().map(s -> s.get("trade_date").asText()).collect(Collectors.toSet());
                // Paid trades of today only.
                ans.put("sum_trade", sum(select(trades, t -> isPaid(t) && t.get("pay_time").asText().startsWith(today), null), "amount"));
                // Paid trades whose day has no settlement row at all, whatever that row's state.
                ans.put("sum_unsettle", sum(select(trades, t -> isPaid(t)
                        && !settledDays.contains(t.get("pay_time").asText().substring(0, 10)), null), "amount"));
                // Only settlements in state 2.
                ans.put("sum_settled", sum(select(settlements, s -> "2".equals(s.get("state").asText()), null), "settle_amount"));
                ans.put("balance_amount", mch.get("balance").asLong());
                ans.put("sum_profit", mch.get("profit_balance").asLong());
                // Only freeze orders in state 1 count as frozen, the same test hint_msg_query
                // uses.
                ans.put("freeze_amount", sum(select(freezeOrders, f -> "1".equals(f.get("freeze_state").asText()), null), "amount"));
                break;
            }
            case "query_banner_info": {
                mch(p);
                ArrayNode banners = ans.putArray("banner_url");
                // Each banner URL is built from base, so it follows the host the request came to.
                seed.get("banners").forEach(b -> banners.addObject().put("url", base + "files/" + b.get("file").asText())
                        .put("jump", b.get("jump").asText()));
                break;
            }
            case "hint_msg_query": {
                mch(p);
                List<ObjectNode> frozen = select(freezeOrders, f -> "1".equals(f.get("freeze_state").asText()), null);
                // Frozen funds take precedence over a failed audit; with neither, the answer is
                // type 0 with an empty msg.
                if (!frozen.isEmpty()) {
                    ans.put("type", "4");
                    // The total is formatted by yuan, so two orders of 10000 and 5050 give 150.50.
                    ans.put("msg", "您有" + frozen.size() + "笔交易资金被冻结，共" + yuan(sum(frozen, "amount")) + "元，请上传资质材料");
                } else if (mch.get("cert_audit").asInt() == 3) {
                    ans.put("type", "3");
                    ans.put("msg", "资质审核未通过：" + mch.get("pic_rejuect").asText());
                } else {
                    ans.put("type", "0");
                    ans.put("msg", "");
                }
                break;
            }
            case "query_push_msg": {
                mch(p);
                // An absent, empty or null id means starting from the first notice.
                long after = p.get("id") == null || p.get("id").isEmpty() ? 0 : num(p.get("id"));
                List<ObjectNode> rows = select(notices, n -> n.get("id").asLong() > after, null);
                rows.sort(Comparator.comparingLong(n -> n.get("id").asLong()));
                // Notices with a larger id, lowest id first, as a JSON string; with none this is
                // [] rather than the empty string records gives.
                ans.put("msg", json.writeValueAsString(rows));
                break;
            }
            case "app_version_upgrade": {
                String current = need(p, "cur_version");
                JsonNode up = seed.get("upgrade");
                // Plain string comparison, so 1.10 sorts before 1.9. At or above version gives 0,
                // below min_version gives 2, and anything else gives 1.
                int result = current.compareTo(up.get("version").asText()) >= 0 ? 0
                        : current.compareTo(up.get("min_version").asText()) < 0 ? 2 : 1;
                ans.put("result", result);
                ans.put("new_version", up.get("new_version").asText());
                ans.put("download_url", base + up.get("download_path").asText());
                break;
            }
            case "addr_file_md5_query":
                mch(p);
                // Read and hashed from disk on every call; a missing file ends in a 500.
                ans.put("file_md5", md5(Files.readAllBytes(new File(dataDir, "files/cities.json").toPath())));
                ans.put("download_url", base + "files/cities.json");
                break;
            case "vip_upgrade": {
                mch(p);
                // Level 1 or higher is already VIP.
                if (mch.get("mch_level").asInt() >= 1) {
                    throw new Refusal("1", "您已是VIP会员，无需再次开通");
                }
                // V, the current local time to the second, and 6 random hex characters.
                String order = "V" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + token().substring(0, 6);
                long fee = seed.get("vip").get("fee").asLong();
                ans.put("order_no", order);
                ans.put("amount", fee);
                ans.put("pay_url", base + "pay/vip?order_no=" + order + "&amount=" + fee + "&pay_type=" + need(p, "pay_type"));
                break;
            }
            case "vip_upgrade_query":
                mch(p);
                // Only this query applies the paid flag, raising level 0 to 1; until then it
                // refuses.
                if (paid && mch.get("mch_level").asInt() == 0) {
                    mch.put("mch_level", 1);
                }
                if (mch.get("mch_level").asInt() < 1) {
                    throw new Refusal("1", "尚未支付，VIP会员未开通");
                }
                break;
            case "fetch_sms_verifycode": {
                String mobile = need(p, "mobile");
                if (!mobile.equals(mch.get("mobile").asText())) {
                    throw new Refusal("1", "该手机号未注册");
                }
                // Six digits, zero-padded, from 000000 to 999999.
                String code = String.format("%06d", random.nextInt(1000000));
                String serial = token();
                smsCodes.put(serial, new String[] {mobile, code});
                System.out.println("SMS to " + mobile + ": verify code " + code + " (type " + p.get("sms_type") + ")");
                ans.put("serialno", serial);
                break;
            }
            case "find_pass_req": {
                String serial = need(p, "serialno");
                String[] sms = smsCodes.get(serial);
                // The serial must match both the mobile and the code; a failed try leaves the
                // entry for another attempt.
                if (sms == null || !sms[0].equals(need(p, "mobile")) || !sms[1].equals(need(p, "verifycode"))) {
                    throw new Refusal("1", "短信验证码错误");
                }
                smsCodes.remove(serial);
                String passType = passType(p);
                String verify = token();
                // Ties the token to this merchant, pass type and serial; find_pass_confirm
                // rebuilds the same string.
                tokens.put(verify, "sms:" + mch.get("mch_id").asText() + ":" + passType + ":" + serial);
                ans.put("mchid", mch.get("mch_id").asText());
                ans.put("verifytoken", verify);
                break;
            }
            case "find_pass_confirm": {
                String id = mch(p);
                String passType = passType(p);
                String verify = need(p, "verifytoken");
                // Looked up without removal, so a failed identity check can be retried with the
                // same token.
                if (!("sms:" + id + ":" + passType + ":" + need(p, "serialno")).equals(tokens.get(verify))) {
                    throw new Refusal("1", "验证信息已失效，请重新获取短信验证码");
                }
                // The owner name must match exactly, the id number ignoring case, and the card
                // number must equal the bound card's; with no bound card it fails.
                if (!need(p, "name").equals(mch.get("owner_name").asText()) || !need(p, "creid").equalsIgnoreCase(mch.get("owner_cert_id").asText())
                        || card == null || !need(p, "cardid").equals(card.get("cardid").asText())) {
                    throw new Refusal("1", "身份信息验证失败");
                }
                tokens.remove(verify);
                // The grant allows one set_pass call with set_type 3 for this pass type.
                resetGrants.add(id + ":" + passType);
                // These fresh values are not recorded, so set_pass needs a pair from
                // prepare_set_pass.
                ans.put("serialno", token());
                ans.put("verifytoken", token());
                break;
            }
            case "prepare_set_pass": {
                String id = mch(p);
                String serial = token();
                String verify = token();
                tokens.put(verify, "set:" + id + ":" + passType(p) + ":" + serial);
                ans.put("serialno", serial);
                ans.put("verifytoken", verify);
                break;
            }
            case "set_pass": {
                String id = mch(p);
                String passType = passType(p);
                // Removed before any check, so every set_pass attempt, refused or not, spends its
                // token and the client must call prepare_set_pass again.
                String issued = tokens.remove(need(p, "verifytoken"));
                if (!("set:" + id + ":" + passType + ":" + need(p, "serialno")).equals(issued)) {
                    throw new Refusal("1", "请求已失效，请重试");
                }
                String pass = need(p, "pass");
                // Compared ignoring case; the stored value is lowercased below.
                if (!pass.equalsIgnoreCase(need(p, "pass_confirm"))) {
                    throw new Refusal("1", "两次输入的密码不一致");
                }
                String current = "1".equals(passType) ? loginPass : payPass;
                // set_type 1 needs nothing more, 2 needs the current password, and 3 needs a grant
                // from find_pass_confirm, which it consumes.
                switch (need(p, "set_type")) {
                    case "1":
                        break;
                    case "2":
                        if (!need(p, "old_pass").equalsIgnoreCase(current)) {
                            throw new Refusal("1", "原密码错误");
                        }
                        break;
                    case "3":
                        if (!resetGrants.remove(id + ":" + passType)) {
                            throw new Refusal("1", "请先完成身份验证");
                        }
                        break;
                    default:
                        throw new Refusal("1", "设置类型错误");
                }
                // pass_type 1 is the login password and 2 the pay password; the flag records that
                // one is now set.
                if ("1".equals(passType)) {
                    loginPass = pass.toLowerCase();
                    mch.put("has_login_pass", 1);
                } else {
                    payPass = pass.toLowerCase();
                    mch.put("has_pay_pass", 1);
                }
                break;
            }
            case "profile_pic_query": {
                mch(p);
                ArrayNode records = ans.putArray("pic_records");
                // Sorted by pic_type text; each url points at /files/ under base.
                pics.stream().sorted(Comparator.comparing(pic -> pic.get("pic_type").asText())).forEach(pic -> records.addObject()
                        .put("pic_type", pic.get("pic_type").asText()).put("pic_url", base + "files/" + pic.get("file").asText()));
                ans.put("pic_rejuect", mch.get("pic_rejuect").asText());
                break;
            }
            case "addr_modify":
                mch(p);
                // Joined with underscores, so A, B, C and D give A_B_C_D.
                mch.put("mch_addr", String.join("_", need(p, "province"), need(p, "city"), need(p, "county"), need(p, "detail_addr")));
                break;
            case "settle_type_modify":
                mch(p);
                // to_type 0 needs nothing, 1 needs rns_flag 1, and 3 needs rns_flag 1 or d0_flag
                // already 1; d0_flag 2 is set only by D0_open_confirm.
                switch (need(p, "to_type")) {
                    case "0":
                        mch.put("d0_flag", "0");
                        break;
                    case "1":
                        if (mch.get("rns_flag").asInt() != 1) {
                            throw new Refusal("1", "请先开通安全服务");
                        }
                        mch.put("d0_flag", "1");
                        break;
                    case "3":
                        if (mch.get("rns_flag").asInt() != 1 && !"1".equals(mch.get("d0_flag").asText())) {
                            throw new Refusal("1", "请先上传手持身份证照片");
                        }
                        mch.put("d0_flag", "3");
                        break;
                    default:
                        throw new Refusal("1", "结算方式错误");
                }
                break;
            case "freeze_list_query": {
                mch(p);
                Set<String> states = states(p.get("freeze_state"));
                // Default page size is 10, newest update_time first.
                List<ObjectNode> rows = select(freezeOrders, f -> states == null || states.contains(f.get("freeze_state").asText()), "update_time");
                ans.put("total", rows.size());
                ans.put("records", records(page(rows, p, 10)));
                break;
            }
            case "mchinfo_modify": {
                mch(p);
                // mch_abbr wins if both are sent, and it also becomes mch_name; only one field
                // changes per call.
                if (p.containsKey("mch_abbr")) {
                    mch.put("mch_abbr", need(p, "mch_abbr"));
                    mch.put("mch_name", p.get("mch_abbr"));
                } else if (p.containsKey("mch_mcc")) {
                    mch.put("mch_mcc", need(p, "mch_mcc"));
                } else {
                    throw new Refusal("1", "没有要修改的信息");
                }
                break;
            }
            case "query_red_packet":
                mch(p);
                // Every packet and every withdrawal, newest first and unpaged.
                ans.put("red_packets", records(select(redPackets, r -> true, "create_time")));
                ans.put("withdraw_records", records(select(packetWithdrawals, r -> true, "create_time")));
                break;
            case "withdraw_red_packet": {
                mch(p);
                // withdraw_amount is in yuan; packet amounts are cent counts stored as text.
                long yuan = num(need(p, "withdraw_amount"));
                List<ObjectNode> pending = select(redPackets, r -> "0".equals(r.get("state").asText()), null);
                // Pending packets are spent oldest first.
                pending.sort(Comparator.comparing(r -> r.get("create_time").asText()));
                // Accepts 200, 400 and so on; zero or a negative amount is refused.
                if (yuan <= 0 || yuan % 200 != 0) {
                    throw new Refusal("1", "提取金额须为200元的整数倍");
                }
                long left = yuan * 100;
                // The total check runs before any packet changes, so a refusal leaves them as they
                // were.
                if (left > pending.stream().mapToLong(r -> Long.parseLong(r.get("amount").asText())).sum()) {
                    throw new Refusal("1", "可提取的红包金额不足");
                }
                // Pending 15000 then 10000 and 200 yuan (20000): the first is spent whole, leaving
                // 5000; the second is split into 5000 still pending and a new spent copy of 5000.
                for (ObjectNode r : pending) {
                    long amount = Long.parseLong(r.get("amount").asText());
                    if (left == 0) {
                        break;
                    } else if (amount <= left) {
                        r.put("state", "1");
                        left -= amount;
                    } else {
                        r.put("amount", String.valueOf(amount - left));
                        ObjectNode taken = r.deepCopy().put("amount", String.valueOf(left)).put("state", "1");
                        // Adding to redPackets inside the loop is allowed because the loop walks
                        // pending, a separate list built by select.
                        redPackets.add(taken);
                        left = 0;
                    }
                }
                ObjectNode record = json.createObjectNode().put("amount", String.valueOf(yuan * 100))
                        .put("create_time", LocalDateTime.now().format(STAMP));
                record.putNull("src_mch_name");
                packetWithdrawals.add(record);
                // The withdrawn cents move into balance.
                mch.put("balance", mch.get("balance").asLong() + yuan * 100);
                break;
            }
            case "settle_modify_req": {
                String id = mch(p);
                // The pay password must be right before a card change token is issued.
                checkPayPass(need(p, "pay_pass"));
                String serial = token();
                String verify = token();
                tokens.put(verify, "card:" + id + ":" + serial);
                ans.put("serialno", serial);
                ans.put("verifytoken", verify);
                break;
            }
            case "settle_modify": {
                String id = mch(p);
                String verify = need(p, "verifytoken");
                // Looked up, not removed, so a bad card number or mobile below can be retried with
                // the same token.
                if (!("card:" + id + ":" + need(p, "serialno")).equals(tokens.get(verify))) {
                    throw new Refusal("1", "请求已失效，请重新验证提现密码");
                }
                String cardNo = cardNo(need(p, "cardid"));
                String mobile = mobileNo(need(p, "mobile"));
                tokens.remove(verify);
                card.put("cardid", cardNo).put("mobile", mobile);
                applyBank(card);
                break;
            }
            case "D0_open_confirm":
                mch(p);
                // Any earlier upload of either kind counts; stored md5s are lowercase, hence the
                // toLowerCase.
                if (!uploadedMd5.contains(need(p, "file_md5").toLowerCase())) {
                    throw new Refusal("1", "请先上传手持身份证照片");
                }
                mch.put("d0_flag", "2");
                mch.put("d0_verify", 1);
                break;
            case "query_mch_fee": {
                mch(p);
                // Rates are keyed by the level as text; a level with no entry is refused.
                JsonNode fees = seed.get("fee_rates").get(need(p, "mch_level"));
                if (fees == null) {
                    throw new Refusal("1", "没有该会员等级的费率");
                }
                // fee_info is the rate node as a JSON string.
                ans.put("fee_info", json.writeValueAsString(fees));
                break;
            }
            case "recommend_mch_qry2": {
                mch(p);
                String level = need(p, "level");
                // total, vip_num and vip_profit cover the requested level only.
                List<ObjectNode> rows = select(recommended, m -> m.get("level").asText().equals(level), null);
                List<ObjectNode> vips = select(rows, m -> m.get("mch_level").asInt() == 1, null);
                List<ObjectNode> allVips = select(recommended, m -> m.get("mch_level").asInt() == 1, null);
                ans.put("total", rows.size());
                ans.put("vip_num", vips.size());
                ans.put("vip_profit", sum(vips, "vip_profit"));
                // agent_num counts mch_level 10, and the agent_vip fields count VIPs, both across
                // every level.
                ans.put("agent_num", select(recommended, m -> m.get("mch_level").asInt() == 10, null).size());
                ans.put("agent_vip_num", allVips.size());
                ans.put("agent_vip_profit", sum(allVips, "vip_profit"));
                List<ObjectNode> out = new ArrayList<>();
                // Keeps only the id, name and level of each row on the page, 10 rows by default.
                page(rows, p, 10).forEach(m -> out.add(json.createObjectNode().put("mch_id", m.get("mch_id").asText())
                        .put("mch_name", m.get("mch_name").asText()).put("mch_level", m.get("mch_level").asInt())));
                ans.put("records", records(out));
                break;
            }
            case "generate_recvcode": {
                String id = mch(p);
                // The same link for every call while the server runs.
                ans.put("recvcode", base + "pay/" + id + "?code=" + recvToken);
                break;
            }
            case "shareprofit_qry_sum2": {
                mch(p);
                List<ObjectNode> merchants = new ArrayList<>();
                // Every recommended merchant as a JSON string, whatever its level.
                recommended.forEach(m -> merchants.add(json.createObjectNode().put("level_n", m.get("level").asInt())
                        .put("mchid_n", m.get("mch_id").asText()).put("mchname_n", m.get("mch_name").asText())));
                Set<String> agents = recommended.stream().filter(m -> m.get("mch_level").asInt() == 10)
                        .map(m -> m.get("mch_id").asText()).collect(Collectors.toSet());
                ans.put("records", json.writeValueAsString(merchants));
                // account_flag 1 sums as accounted and 0 as not yet accounted.
                ans.put("accounted_amount", sum(select(rewardOrders, r -> "1".equals(r.get("account_flag").asText()), null), "shareprofit"));
                ans.put("not_accounted_amount", sum(select(rewardOrders, r -> "0".equals(r.get("account_flag").asText()), null), "shareprofit"));
                ans.put("n_count", select(recommended, m -> m.get("level").asInt() == 1, null).size());
                ans.put("nn_count", select(recommended, m -> m.get("level").asInt() == 2, null).size());
                ans.put("n_share", sum(select(rewardOrders, r -> r.get("level_n").asInt() == 1, null), "shareprofit"));
                ans.put("nn_share", sum(select(rewardOrders, r -> r.get("level_n").asInt() == 2, null), "shareprofit"));
                ans.put("agent_num", agents.size());
                // Rewards whose source merchant has mch_level 10.
                ans.put("agent_amount", sum(select(rewardOrders, r -> agents.contains(r.get("mchid_n").asText()), null), "shareprofit"));
                break;
            }
            case "shareprofit_list_qry2": {
                mch(p);
                String level = p.get("level_n");
                String from = p.get("mchid_n");
                String flag = p.get("account_flag");
                // An empty start compares below every date.
                String start = empty(p.get("start_date")) ? "" : day(p.get("start_date"));
                // 9999 compares above every yyyy-MM-dd date with a four-digit year.
                String end = empty(p.get("end_date")) ? "9999" : day(p.get("end_date"));
                // empty treats null text as no filter; dates compare as the yyyy-MM-dd text of
                // pay_time, with both ends inclusive.
                List<ObjectNode> rows = select(rewardOrders, r -> (empty(level) || level.equals(r.get("level_n").asText()))
                        && (empty(from) || from.equals(r.get("mchid_n").asText()))
                        && (empty(flag) || flag.equals(r.get("account_flag").asText()))
                        && r.get("pay_time").asText().substring(0, 10).compareTo(start) >= 0
                        && r.get("pay_time").asText().substring(0, 10).compareTo(end) <= 0, "pay_time");
                ans.put("total", rows.size());
                // Default page size is 20.
                ans.put("records", records(page(rows, p, 20)));
                break;
            }
            default:
                // Reported as err_code 404 inside an HTTP 200 answer.
                throw new Refusal("404", "未知的接口：" + method);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The request's merchant (mch_id or mchid) must be the one this server holds. */
    private String mch(Map<String, String> p) {
        // mch_id wins over mchid; with neither, id is null and the check refuses. The returned id
        // goes into the tokens.
        String id = p.get("mch_id") != null ? p.get("mch_id") : p.get("mchid");
        if (!mch.get("mch_id").asText().equals(id)) {
            throw new Refusal("1", "商户不存在");
        }
        return id;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        // The text null counts as missing, as does an empty value.
        if (empty(value)) {
            throw new Refusal("1", "缺少参数：" + key);
        }
        return value;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static long num(String s) {
        try {
            // Trimmed first; decimals or other text are refused, not rounded.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Refusal("1", "参数格式错误：" + s);
        }
    }

    private static String passType(Map<String, String> p) {
        String type = need(p, "pass_type");
        if (!type.equals("1") && !type.equals("2")) {
            throw new Refusal("1", "密码类型错误");
        }
        return type;
    }

    private void checkPayPass(String pass) {
        // A merchant without a pay password is refused before any comparison.
        if (mch.get("has_pay_pass").asInt() != 1) {
            throw new Refusal("1", "请先设置提现密码");
        }
        if (!payPass.equalsIgnoreCase(pass)) {
            throw new Refusal("1", "提现密码错误");
        }
    }

    private static String cardNo(String s) {
        // 12 to 19 digits and nothing else.
        if (!s.matches("\\d{12,19}")) {
            throw new Refusal("1", "银行卡号格式错误");
        }
        return s;
    }

    private static String mobileNo(String s) {
        // 11 digits beginning with 1.
        if (!s.matches("1\\d{10}")) {
            throw new Refusal("1", "手机号格式错误");
        }
        return s;
    }

    /** yyyy-MM-dd from yyyy-MM-dd or yyyyMMdd. */
    private static String day(String s) {
        try {
            // Dashes are dropped and the first 8 characters taken, so anything after them is
            // ignored. Fewer than 8 characters, or an impossible day such as month 13, ends as a
            // refusal.
            String digits = s.replace("-", "");
            return LocalDate.parse(digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8)).toString();
        } catch (RuntimeException e) {
            throw new Refusal("1", "日期格式错误：" + s);
        }
    }

    /** yyyy-MM from yyyy-MM or yyyyMM. */
    private static String month(String s) {
        // Appends day 01 so day validates it, then keeps yyyy-MM.
        return day(s.replace("-", "") + "01").substring(0, 7);
    }

    /** null (all) when absent or "null"; else the comma-separated states. */
    private static Set<String> states(String s) {
        // Not trimmed, so 2,3 matches states 2 and 3, but 2, 3 misses state 3.
        return empty(s) ? null : new TreeSet<>(Arrays.asList(s.split(",")));
    }

    private static boolean isPaid(ObjectNode trade) {
        return "2".equals(trade.get("trade_state").asText());
    }

    /** The matching rows, newest first by the given field (or in seed order when null). */
    private static List<ObjectNode> select(List<ObjectNode> rows, Predicate<ObjectNode> test, String newestBy) {
        // A new list, so callers may sort or page it freely; the row nodes themselves are shared
        // with the state lists.
        List<ObjectNode> out = rows.stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
        if (newestBy != null) {
            // Text order, which is time order for yyyy-MM-dd stamps; the stable sort keeps seed
            // order among equal values.
            out.sort(Comparator.comparing((ObjectNode r) -> r.get(newestBy).asText()).reversed());
        }
        return out;
    }

    private static ObjectNode find(List<ObjectNode> rows, Predicate<ObjectNode> test) {
        // Used only while loading, where a miss stops the load.
        return rows.stream().filter(test).findFirst().orElseThrow(() -> new IllegalStateException("seed: no match"));
    }

    private static long sum(List<ObjectNode> rows, String field) {
        // Numeric text is read as a number too; a row without the field throws.
        return rows.stream().mapToLong(r -> r.get(field).asLong()).sum();
    }

    private static List<ObjectNode> page(List<ObjectNode> rows, Map<String, String> p, int defaultLimit) {
        // Page 3 with limit 20 starts at row 40; a start past the end gives an empty page, which
        // records turns into the empty string.
        long page = empty(p.get("page")) ? 1 : num(p.get("page"));
        long limit = empty(p.get("limit")) ? defaultLimit : num(p.get("limit"));
        if (page < 1 || limit < 1) {
            throw new Refusal("1", "分页参数错误");
        }
        long from = (page - 1) * limit;
        // subList is a view over rows, which callers serialize right away.
        return from >= rows.size() ? new ArrayList<>() : rows.subList((int) from, (int) Math.min(rows.size(), from + limit));
    }

    /** A page of rows as a JSON array in a string, or "" when there are none (the app's end of list). */
    private String records(List<ObjectNode> rows) throws IOException {
        return rows.isEmpty() ? "" : json.writeValueAsString(rows);
    }

    private static String yuan(long cents) {
        // Cents to a two-decimal string, so 15050 gives 150.50.
        return String.format("%.2f", cents / 100.0);
    }

    private String token() {
        // 16 random bytes hashed to 32 lowercase hex characters.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return md5(bytes);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // b & 0xff gives each byte as 0 to 255, printed as two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is a required MessageDigest algorithm on every Java platform, so getInstance is
            // not expected to fail here.
            throw new IllegalStateException(e);
        }
    }
}
