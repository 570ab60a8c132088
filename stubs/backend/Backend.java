/*
 * STAND-IN for the app's real backend, which can't be had. Not the real server.
 *
 * A small in-memory server on the JDK's built-in HTTP server. It answers every endpoint the app
 * calls at POST http://localhost:<port>/api/<Name>, with
 * {"Multi": {"response": "Success"|"Fail", "Message": ..., ...}}, each value computed from the
 * request and the state. State is seeded from stubs/backend/seed.json (relative to the working
 * directory) at start and then lives in memory only. "SMS" (OTPs, starting passwords) are printed
 * to stdout as "SMS to <mobile>: <text>". Operator images are tiny PNGs made in code at /img/<operatorId>.png.
 *
 * Public API for tests and the start command:
 *   static Backend start(int port)       start a freshly seeded server on that port
 *   void stop()                          stop it
 *   static void main(String[] args)      start on 8089 (or args[0]) and stay up
 *   String lastSms(String mobile)        text of the last SMS to that number, null if none
 *   JSONObject user(String mobile)       the live user record (keys as in seed.json "users":
 *                                        userId, mobileNumber, password, userType, companyName, parentId,
 *                                        outletId, status, currentBalance, utilityBalance ("5000.00"), ...)
 *   List<JSONObject> recharges(), complaints(), feedback(), paymentRequests(), remitters()
 *                                        live records (remitters carry their "beneficiary" JSONArray)
 * Only org.json API that Android's org.json also has is used (its JSONException is checked).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;

public class Backend {
    static final String MAIN = "currentBalance", UTIL = "utilityBalance";
    static final int PAGE = 10;
    static final List<String> UTILITY_SERVICES = Arrays.asList("ELECTRICITY", "WATER", "GAS");

    private HttpServer server;
    private int port;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, JSONObject> users = new LinkedHashMap<>(); // by mobile number
    private List<JSONObject> operators, commissions, banks, accounts, holidays, states, cities, circles,
            plans, roffers, dthCustomers, bills, remitters, recharges, paymentRequests;
    private final List<JSONObject> complaints = new ArrayList<>(), feedback = new ArrayList<>(), ledger = new ArrayList<>();
    private final Map<String, String[]> sessions = new HashMap<>();   // userId -> {authoKey, tokenNumber}
    private final Map<String, String> otps = new HashMap<>();        // "pw:"/"outlet:"/"rem:" + id -> otp
    private final Map<String, Integer> otpTries = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();

    /** A "Fail" reply: its message, plus any extra fields. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String[] extra;
        Fail(String message, String... extra) { super(message); this.extra = extra; }
    }
    static Fail fail(String message, String... extra) { return new Fail(message, extra); }

    // ---------------------------------------------------------------- start / stop / test access

    public static Backend start(int port) {
        try {
            Backend b = new Backend();
            b.seed(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8));
            b.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            b.port = b.server.getAddress().getPort();
            b.server.createContext("/api/", b::handleApi);
            b.server.createContext("/img/", b::handleImg);
            b.server.start();
            System.out.println("Stand-in backend listening on http://localhost:" + b.port + "/api/");
            return b;
        } catch (Exception e) {
            throw new RuntimeException("Could not start the stand-in backend: " + e, e);
        }
    }

    public void stop() { server.stop(0); }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        for (JSONObject u : b.users.values())
            System.out.println("  user " + u.optString("mobileNumber") + " / " + u.optString("password") + " (" + u.optString("userType") + ")");
    }

    public synchronized String lastSms(String mobile) { return sms.get(mobile); }
    public synchronized JSONObject user(String mobile) { return users.get(mobile); }
    public synchronized List<JSONObject> recharges() { return new ArrayList<>(recharges); }
    public synchronized List<JSONObject> complaints() { return new ArrayList<>(complaints); }
    public synchronized List<JSONObject> feedback() { return new ArrayList<>(feedback); }
    public synchronized List<JSONObject> paymentRequests() { return new ArrayList<>(paymentRequests); }
    public synchronized List<JSONObject> remitters() { return new ArrayList<>(remitters); }

    // ---------------------------------------------------------------- seed

    private void seed(String text) throws Exception {
        JSONObject s = new JSONObject(text);
        for (JSONObject u : list(s, "users")) { dated(u); users.put(u.getString("mobileNumber"), u); }
        operators = list(s, "operators"); commissions = list(s, "commissions"); banks = list(s, "banks");
        accounts = list(s, "accounts"); holidays = list(s, "holidays"); states = list(s, "states");
        cities = list(s, "cities"); circles = list(s, "circles"); plans = list(s, "plans");
        roffers = list(s, "roffers"); dthCustomers = list(s, "dthCustomers"); bills = list(s, "bills");
        remitters = list(s, "remitters"); recharges = list(s, "recharges"); paymentRequests = list(s, "paymentRequests");
        for (JSONObject r : recharges) {
            JSONObject op = find(operators, "operatorId", r.getString("operatorId"));
            dated(r);
            r.put("operatorName", op.getString("operatorName")).put("serviceName", op.getString("serviceName"))
             .put("userRcId", "RC" + r.getString("rechargeId")).put("operatorNumber", "OPR" + (700000 + Long.parseLong(r.getString("rechargeId"))));
        }
        for (JSONObject p : paymentRequests) {
            dated(p);
            p.put("bankName", find(banks, "bankId", p.getString("bankId")).getString("bankName"))
             .put("status", "Pending").put("adminRemark", "");
        }
    }

    private static List<JSONObject> list(JSONObject o, String key) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** Turns a seed's "daysAgo" into "addDate" (Unix seconds). */
    private static void dated(JSONObject o) throws Exception {
        if (o.has("daysAgo")) { o.put("addDate", String.valueOf(now() - o.getLong("daysAgo") * 86400)); o.remove("daysAgo"); }
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange ex) {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        JSONObject m;
        int code = 200;
        synchronized (this) {
            try {
                JSONObject req;
                try (InputStream in = ex.getRequestBody()) {
                    req = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Multi");
                } catch (Exception e) {
                    throw fail("Bad request: send POST with a JSON body {\"Multi\": {...}}.");
                }
                m = dispatch(name, req, ex.getRequestHeaders().getFirst("Authentication"));
                if (m == null) { code = 404; throw fail("Unknown endpoint " + name + "."); }
            } catch (Fail f) {
                m = new JSONObject();
                try {
                    m.put("response", "Fail").put("Message", f.getMessage());
                    for (int i = 0; i + 1 < f.extra.length; i += 2) m.put(f.extra[i], f.extra[i + 1]);
                } catch (Exception ignored) { }
            } catch (Exception e) {
                e.printStackTrace();
                m = new JSONObject();
                try { m.put("response", "Fail").put("Message", "Server error: " + e); } catch (Exception ignored) { }
            }
            System.out.println(ex.getRequestMethod() + " /api/" + name + " -> " + m.optString("response") + ": " + m.optString("Message"));
        }
        String body;
        try { body = new JSONObject().put("Multi", m).toString(); } catch (Exception e) { body = "{}"; }
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void handleImg(HttpExchange ex) {
        String file = ex.getRequestURI().getPath().substring("/img/".length()).replace(".png", "");
        JSONObject op;
        synchronized (this) { op = find(operators, "operatorId", file); }
        Color c = op == null ? Color.GRAY : new Color(Integer.parseInt(op.optString("color", "808080"), 16));
        try {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(c); g.fillRect(0, 0, 48, 48); g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } catch (Exception e) {
            System.out.println("Could not send a reply: " + e);
        } finally { ex.close(); }
    }

    // ---------------------------------------------------------------- dispatch

    private JSONObject dispatch(String name, JSONObject r, String authHeader) throws Exception {
        switch (name) {
            case "AppLogin": return appLogin(r);
            case "SignUp": return signUp(r);
            case "ForgotPassword": return forgotPassword(r);
            case "CreatePassword": return createPassword(r);
            default:
        }
        if (!Arrays.asList(AUTHED).contains(name)) return null;
        JSONObject u = auth(r, authHeader);
        switch (name) {
            case "GetBalance": return ok(u, "Balance fetched.");
            case "RofferApi": return rOffers(r);
            case "OperatorRecharge": return recharge(u, r, false);
            case "BillPayment": return recharge(u, r, true);
            case "DthCusomerInfo": return dthInfo(r);
            case "BillDetails": return billDetails(r);
            case "OutletOtp": return outletOtp(u);
            case "OutletRegister": return outletRegister(u, r);
            case "RemitterRegistration": return remitterRegistration(u, r);
            case "RemitterValidation": return remitterValidation(r);
            case "RemitterDetails": return remitterDetails(r);
            case "BeneficiaryRegistration": return beneficiaryRegistration(r);
            case "GetProfileDetails": return profile(u);
            case "UpdateProfile": return updateProfile(u, r);
            case "UpdatePassword": return updatePassword(u, r);
            case "AddComplains": return addComplaint(u, r);
            case "Complains": return page(u, r, filter(complaints, "userId", id(u)), this::complaintRow);
            case "RechargeHistory": return page(u, r, myRecharges(u, false), x -> rechargeRow(x, false));
            case "UtilityRechargeHistory": return page(u, r, myRecharges(u, true), x -> rechargeRow(x, false));
            case "SearchRecharge": return searchRecharge(u, r);
            case "MemberList": return page(u, r, members(u), this::memberRow);
            case "SearchMember": return searchMember(u, r);
            case "UpdateMemberStatus": return updateMemberStatus(u, r);
            case "AddMember": return addMember(u, r);
            case "MemberRechargeHistory": return memberRecharges(u, r, false);
            case "UtilityMemberRechargeHistory": return memberRecharges(u, r, true);
            case "TransferBalance": return transfer(u, r, MAIN);
            case "UtilityBalanceTransfer": return transfer(u, r, UTIL);
            case "RevertBalance": return revert(u, r, MAIN);
            case "UtilityBalanceRevert": return revert(u, r, UTIL);
            case "TransferList": return page(u, r, transfers(u, MAIN), this::transferRow);
            case "UtilityTransferList": return page(u, r, transfers(u, UTIL), this::transferRow);
            case "PaymentRequestList":
                return page(u, r, requests("fromUserId", id(u), requestFor(r)), x -> requestRow(x, false));
            case "ReceivedPaymentList":
                return page(u, r, requests("toUserId", id(u), requestFor(r)), x -> requestRow(x, true));
            case "AddPaymentRequest": return addPaymentRequest(u, r, false);
            case "AddPaymentRequestToAdmin": return addPaymentRequest(u, r, true);
            case "AccountReport": return accountReport(u, r);
            case "UtilityAccountReport": return page(u, r, entries(u, UTIL), this::utilityEntryRow, "result");
            case "AddFeedBack": return addFeedback(u, r);
            case "OperatorCommission": return operatorCommission(u);
            case "OperatorCode": return operatorCode(u);
            case "BrowsePlans": return browsePlans(r);
            case "OperatorsCommission": return operatorsCommission(u);
            case "BankDetails": return bankDetails(u);
            default: return null;
        }
    }

    static final String[] AUTHED = {"GetBalance", "RofferApi", "OperatorRecharge", "BillPayment", "DthCusomerInfo",
            "BillDetails", "OutletOtp", "OutletRegister", "RemitterRegistration", "RemitterValidation", "RemitterDetails",
            "BeneficiaryRegistration", "GetProfileDetails", "UpdateProfile", "UpdatePassword", "AddComplains", "Complains",
            "RechargeHistory", "UtilityRechargeHistory", "SearchRecharge", "MemberList", "SearchMember",
            "UpdateMemberStatus", "AddMember", "MemberRechargeHistory", "UtilityMemberRechargeHistory", "TransferBalance",
            "UtilityBalanceTransfer", "RevertBalance", "UtilityBalanceRevert", "TransferList", "UtilityTransferList",
            "PaymentRequestList", "ReceivedPaymentList", "AddPaymentRequest", "AddPaymentRequestToAdmin", "AccountReport",
            "UtilityAccountReport", "AddFeedBack", "OperatorCommission", "OperatorCode", "BrowsePlans",
            "OperatorsCommission", "BankDetails"};

    private JSONObject auth(JSONObject r, String header) {
        String[] s = sessions.get(str(r, "userId"));
        if (s == null || header == null || !s[0].equals(header) || !s[1].equals(str(r, "tokenNumber")))
            throw fail("Your session is not valid. Please login again.");
        JSONObject u = byId(str(r, "userId"));
        if (u == null || !"Active".equals(u.optString("status"))) throw fail("Your account is not active.");
        return u;
    }

    // ---------------------------------------------------------------- login, sign-up, passwords

    private JSONObject appLogin(JSONObject r) throws Exception {
        JSONObject u = users.get(str(r, "mobileNumber"));
        if (u == null) throw fail("This mobile number is not registered.");
        if (!u.getString("password").equals(r.optString("password"))) throw fail("Invalid mobile number or password.");
        if (!"Active".equals(u.optString("status"))) throw fail("Your account has been cancelled. Please contact your distributor.");
        String[] s = {hex(16), String.valueOf(100000000L + rnd.nextInt(900000000))};
        sessions.put(id(u), s);
        JSONObject m = ok(u, "Login successful.").put("userId", id(u)).put("authoKey", s[0]).put("tokenNumber", s[1]);
        for (String k : new String[]{"outletId", "parentId", "companyName", "userType"}) m.put(k, u.getString(k));
        m.put("bank", rows(banks, "bankId", "bankName"));
        m.put("account", rows(accounts, "accountId", "bankId", "bankName", "accountNumber"));
        m.put("holiday", rows(holidays, "dateTime", "message"));
        if ("Retailer".equals(u.getString("userType"))) {
            JSONArray ops = rows(operators, "operatorId", "operatorName", "instantPayCode", "serviceName", "planCode");
            for (int i = 0; i < ops.length(); i++) {
                JSONObject o = ops.getJSONObject(i);
                o.put("imgUrl", "http://localhost:" + port + "/img/" + o.getString("operatorId") + ".png");
            }
            m.put("operator", ops);
        }
        return m;
    }

    private JSONObject signUp(JSONObject r) throws Exception {
        String type = str(r, "userType"), name = str(r, "companyName"), mobile = str(r, "mobileNumber");
        if (type.isEmpty()) throw fail("Please select a user type.");
        if (name.isEmpty()) throw fail("Please enter your name.");
        newUserChecks(mobile);
        String password = r.optString("password");
        if (password.length() < 6) throw fail("The password must have at least 6 characters.");
        JSONObject u = newUser(type, name, mobile, password, "1");
        u.put("commissionType", r.optString("commissionType"));
        return ok("Registration successful. Your user id is " + id(u) + ". Please login.");
    }

    private void newUserChecks(String mobile) {
        if (!mobile.matches("\\d{10}")) throw fail("Please enter a valid 10 digit mobile number.");
        if (users.containsKey(mobile)) throw fail("The mobile number " + mobile + " is already registered.");
    }

    private JSONObject newUser(String type, String name, String mobile, String password, String parentId) throws Exception {
        JSONObject u = new JSONObject().put("userId", nextId(users.values(), "userId")).put("mobileNumber", mobile)
                .put("password", password).put("userType", type).put("companyName", name).put("lastName", "")
                .put("parentId", parentId).put("outletId", "0").put("status", "Active").put(MAIN, "0.00").put(UTIL, "0.00")
                .put("emailId", "").put("alternateNumber", "0").put("address", "").put("pincode", "").put("panNumber", "")
                .put("stateId", states.get(0).getString("stateId")).put("addDate", String.valueOf(now()));
        u.put("cityId", filter(cities, "stateId", u.getString("stateId")).get(0).getString("cityId"));
        users.put(mobile, u);
        return u;
    }

    private JSONObject forgotPassword(JSONObject r) throws Exception {
        String mobile = str(r, "mobileNumber");
        if (!users.containsKey(mobile)) throw fail("This mobile number is not registered.");
        String otp = otp("pw:" + mobile);
        sms(mobile, "Your OTP to reset your password is " + otp + ".");
        return ok("An OTP has been sent to " + mobile + ".");
    }

    private JSONObject createPassword(JSONObject r) throws Exception {
        String mobile = str(r, "mobileNumber"), key = "pw:" + mobile;
        String tries = String.valueOf(otpTries.getOrDefault(key, 0));
        if (!users.containsKey(mobile)) throw fail("This mobile number is not registered.", "otpAttempt", tries);
        if (!otps.containsKey(key)) throw fail("No OTP is pending for this number. Please ask for a new one.", "otpAttempt", tries);
        if (!otps.get(key).equals(str(r, "otp"))) {
            int n = otpTries.get(key) + 1;
            otpTries.put(key, n);
            if (n >= 3) otps.remove(key);
            throw fail(n >= 3 ? "Wrong OTP entered 3 times. Please ask for a new OTP." : "Wrong OTP. " + (3 - n) + (n == 2 ? " try" : " tries") + " left.",
                    "otpAttempt", String.valueOf(n));
        }
        if (r.optString("password").length() < 6) throw fail("The password must have at least 6 characters.", "otpAttempt", tries);
        users.get(mobile).put("password", r.optString("password"));
        otps.remove(key);
        otpTries.remove(key);
        return ok("Your password has been changed. Please login.");
    }

    private JSONObject updatePassword(JSONObject u, JSONObject r) throws Exception {
        if (!u.getString("password").equals(r.optString("password"))) throw fail("The old password is not correct.");
        if (r.optString("newPassword").length() < 6) throw fail("The new password must have at least 6 characters.");
        u.put("password", r.optString("newPassword"));
        return ok(u, "Your password has been changed.");
    }

    // ---------------------------------------------------------------- recharges and bills

    private JSONObject recharge(JSONObject u, JSONObject r, boolean bill) throws Exception {
        JSONObject op = find(operators, "operatorId", str(r, "operator"));
        if (op == null) throw fail("Please select an operator.");
        String service = op.getString("serviceName"), number = str(r, "mobileNumber");
        if (service.endsWith("PAID") && !number.matches("\\d{10}")) throw fail("Please enter a valid 10 digit mobile number.");
        if (number.isEmpty()) throw fail("Please enter the customer or consumer number.");
        BigDecimal amount = amount(r);
        String wallet = UTILITY_SERVICES.contains(service) ? UTIL : MAIN;
        debit(u, wallet, amount, "Insufficient " + (wallet.equals(MAIN) ? "main" : "utility") + " balance.");
        String rid = nextId(recharges, "rechargeId");
        JSONObject rec = new JSONObject().put("rechargeId", rid).put("userRcId", "RC" + rid).put("userId", id(u))
                .put("operatorId", op.getString("operatorId")).put("operatorName", op.getString("operatorName"))
                .put("serviceName", service).put("mobileNumber", number).put("amount", money(amount)).put("status", "Success")
                .put("addDate", String.valueOf(now())).put("operatorNumber", "OPR" + (700000 + Long.parseLong(rid)));
        recharges.add(rec);
        for (JSONObject b : bills)
            if (b.getString("operatorId").equals(op.getString("operatorId")) && b.getString("consumerNumber").equals(number)
                    && amount.compareTo(new BigDecimal(b.getString("dueAmount"))) >= 0) b.put("paid", true);
        entry(u, wallet, bill ? "Bill Payment" : "Recharge", op.getString("operatorName"), number, amount, BigDecimal.ZERO);
        return ok(u, (bill ? "Bill payment" : "Recharge") + " of Rs " + money(amount) + " for " + number + " ("
                + op.getString("operatorName") + ") successful. Recharge id " + rid + ".");
    }

    private List<JSONObject> myRecharges(JSONObject u, boolean utility) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : recharges)
            if (x.optString("userId").equals(id(u)) && UTILITY_SERVICES.contains(x.optString("serviceName")) == utility) l.add(x);
        return l;
    }

    private JSONObject rechargeRow(JSONObject x, boolean member) throws Exception {
        JSONObject row = pick(x, "rechargeId", "userRcId", "addDate", "mobileNumber", "operatorNumber", "status",
                "operatorName", "serviceName", "operatorId").put("rechargeAmount", x.getString("amount"));
        if (member) row.put("companyName", byId(x.getString("userId")).getString("companyName"));
        return row;
    }

    private JSONObject searchRecharge(JSONObject u, JSONObject r) throws Exception {
        String q = str(r, "mobileNumber");
        if (q.isEmpty()) throw fail("Please enter a number to search.");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : recharges)
            if (x.optString("userId").equals(id(u)) && x.optString("mobileNumber").contains(q)) l.add(x);
        if (l.isEmpty()) return ok(u, "No records found.").put("data", new JSONArray()); // as an empty page: Success
        return all(u, l, x -> rechargeRow(x, false));
    }

    private JSONObject memberRecharges(JSONObject u, JSONObject r, boolean utility) throws Exception {
        long[] range = range(r, false);
        String q = str(r, "mobileNumber");
        Set<String> ids = new HashSet<>();
        for (JSONObject m : members(u)) ids.add(id(m));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject x : recharges) {
            JSONObject owner = byId(x.optString("userId"));
            long t = Long.parseLong(x.getString("addDate"));
            if (ids.contains(x.optString("userId")) && UTILITY_SERVICES.contains(x.optString("serviceName")) == utility
                    && (q.isEmpty() || x.optString("mobileNumber").contains(q) || owner.optString("mobileNumber").contains(q))
                    && t >= range[0] && t < range[1]) l.add(x);
        }
        return page(u, r, l, x -> rechargeRow(x, true));
    }

    private JSONObject rOffers(JSONObject r) throws Exception {
        JSONObject op = find(operators, "operatorId", str(r, "operator"));
        if (op == null) throw fail("Please select an operator.");
        if (!str(r, "mobileNumber").matches("\\d{10}")) throw fail("Please enter a valid 10 digit mobile number.");
        JSONArray a = new JSONArray();
        for (JSONObject o : filter(roffers, "operatorId", op.getString("operatorId"))) a.put(pick(o, "rs", "desc"));
        if (a.length() == 0) throw fail("No offers found for " + op.getString("operatorName") + ".");
        return ok(a.length() + " offers for " + str(r, "mobileNumber") + ".").put("records", a);
    }

    private JSONObject dthInfo(JSONObject r) throws Exception {
        String cid = str(r, "mobileNumber");
        for (JSONObject c : dthCustomers)
            if (c.getString("customerId").equals(cid) && c.getString("operatorId").equals(str(r, "operator")))
                return ok("Customer found.").put("records", new JSONArray().put(
                        pick(c, "MonthlyRecharge", "Balance", "customerName", "status", "NextRechargeDate", "planname")));
        throw fail("No subscriber with customer id " + cid + " for this operator.");
    }

    private JSONObject billDetails(JSONObject r) throws Exception {
        String no = str(r, "mobileNumber");
        for (JSONObject b : bills)
            if (b.getString("consumerNumber").equals(no) && b.getString("operatorId").equals(str(r, "operator"))) {
                if (b.optBoolean("paid")) throw fail("The bill of consumer number " + no + " is already paid.");
                return ok("Bill found.").put("Customername", b.getString("customerName"))
                        .put("Duedate", b.getString("dueDate")).put("Dueamount", b.getString("dueAmount"));
            }
        throw fail("No bill found for consumer number " + no + " with this operator.");
    }

    private JSONObject browsePlans(JSONObject r) throws Exception {
        JSONObject op = find(operators, "instantPayCode", str(r, "operator"));
        if (op == null) throw fail("Unknown operator code " + str(r, "operator") + ".");
        JSONObject circle = find(circles, "code", str(r, "circle"));
        if (circle == null) throw fail("Unknown circle " + str(r, "circle") + ".");
        JSONArray a = new JSONArray();
        for (JSONObject p : filter(plans, "planCode", op.getString("planCode")))
            if (p.getString("circles").equals("ALL") || Arrays.asList(p.getString("circles").split(",")).contains(circle.getString("code")))
                a.put(new JSONObject().put("recharge_short_description", p.getString("type"))
                        .put("recharge_talktime", p.getString("talktime")).put("recharge_description", p.getString("description"))
                        .put("recharge_validity", p.getString("validity")).put("recharge_value", p.getString("value")));
        if (a.length() == 0) throw fail("No plans found for " + op.getString("operatorName") + " in " + circle.getString("name") + ".");
        return ok(a.length() + " plans for " + op.getString("operatorName") + " in " + circle.getString("name") + ".").put("data", a);
    }

    // ---------------------------------------------------------------- outlet

    private JSONObject outletOtp(JSONObject u) throws Exception {
        if (!"0".equals(u.getString("outletId"))) throw fail("Your outlet is already registered (" + u.getString("outletId") + ").");
        String otp = otp("outlet:" + id(u));
        sms(u.getString("mobileNumber"), "Your outlet registration OTP is " + otp + ".");
        return ok("An OTP has been sent to your registered mobile number.");
    }

    private JSONObject outletRegister(JSONObject u, JSONObject r) throws Exception {
        String key = "outlet:" + id(u);
        if (!otps.containsKey(key)) throw fail("Please ask for an OTP first.");
        if (!otps.get(key).equals(str(r, "otp"))) throw fail("Wrong OTP.");
        otps.remove(key);
        u.put("outletId", "OT" + id(u));
        return ok("Your outlet is registered.").put("outletId", u.getString("outletId"));
    }

    // ---------------------------------------------------------------- money transfer (remitters)

    private JSONObject remitterRegistration(JSONObject u, JSONObject r) throws Exception {
        String mobile = str(r, "remitterMobile"), name = str(r, "remitterName");
        if (!mobile.matches("\\d{10}")) throw fail("Please enter a valid 10 digit remitter mobile number.");
        if (name.isEmpty()) throw fail("Please enter the remitter's name.");
        JSONObject rem = find(remitters, "mobile", mobile);
        if (rem != null && rem.getBoolean("validated")) throw fail("The remitter " + mobile + " is already registered.");
        if (rem == null) {   // a remitter not yet validated registers again and gets a new OTP
            rem = new JSONObject().put("remitterId", nextId(remitters, "remitterId")).put("mobile", mobile)
                    .put("validated", false).put("registeredBy", id(u)).put("beneficiary", new JSONArray());
            remitters.add(rem);
        }
        rem.put("name", name);
        sms(mobile, "Your remitter registration OTP is " + otp("rem:" + rem.getString("remitterId")) + ".");
        return ok("Remitter registered. An OTP has been sent to " + mobile + ".").put("remitterId", rem.getString("remitterId"));
    }

    private JSONObject remitterValidation(JSONObject r) throws Exception {
        JSONObject rem = find(remitters, "remitterId", str(r, "remitterId"));
        if (rem == null) rem = find(remitters, "mobile", str(r, "remitterMobile"));
        if (rem == null || (!str(r, "remitterMobile").isEmpty() && !rem.getString("mobile").equals(str(r, "remitterMobile"))))
            throw fail("Unknown remitter.");
        if (rem.getBoolean("validated")) throw fail("The remitter " + rem.getString("mobile") + " is already validated.");
        String key = "rem:" + rem.getString("remitterId");
        if (!str(r, "otp").equals(otps.get(key))) throw fail("Wrong OTP.");
        otps.remove(key);
        rem.put("validated", true);
        return ok("Remitter " + rem.getString("mobile") + " validated.");
    }

    private JSONObject remitterDetails(JSONObject r) throws Exception {
        JSONObject rem = find(remitters, "mobile", str(r, "remitterMobile"));
        if (rem == null) throw fail("The remitter " + str(r, "remitterMobile") + " is not registered.");
        if (!rem.getBoolean("validated")) throw fail("The remitter " + rem.getString("mobile") + " is not validated yet.");
        JSONObject remitter = new JSONObject().put("id", rem.getString("remitterId")).put("name", rem.getString("name"))
                .put("mobile", rem.getString("mobile"));
        return ok("Remitter found.").put("data", new JSONObject().put("remitter", remitter)
                .put("beneficiary", new JSONArray(rem.getJSONArray("beneficiary").toString())));
    }

    private JSONObject beneficiaryRegistration(JSONObject r) throws Exception {
        JSONObject rem = find(remitters, "remitterId", str(r, "remitterId"));
        if (rem == null) throw fail("Unknown remitter.");
        if (!rem.getBoolean("validated")) throw fail("The remitter is not validated yet.");
        String name = str(r, "beneficiaryName"), mobile = str(r, "mobileNumber"), ifsc = str(r, "ifsc").toUpperCase(Locale.ROOT),
                acc = str(r, "accountNumber");
        if (name.isEmpty()) throw fail("Please enter the beneficiary's name.");
        if (!mobile.matches("\\d{10}")) throw fail("Please enter a valid 10 digit mobile number.");
        if (!acc.matches("\\d{6,20}")) throw fail("Please enter a valid account number.");
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) throw fail("Please enter a valid IFSC code.");
        JSONArray list = rem.getJSONArray("beneficiary");
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("account").equals(acc)) throw fail("This account is already a beneficiary.");
            max = Math.max(max, Integer.parseInt(list.getJSONObject(i).getString("id")));
        }
        JSONObject bank = find(banks, "ifscPrefix", ifsc.substring(0, 4));
        list.put(new JSONObject().put("id", String.valueOf(max + 1)).put("name", name).put("mobile", mobile).put("account", acc)
                .put("bank", bank == null ? ifsc.substring(0, 4) + " Bank" : bank.getString("bankName")).put("ifsc", ifsc)
                .put("status", "Active").put("imps", "1").put("last_success_date", "").put("last_success_name", "")
                .put("last_success_imps", "0"));
        return ok("Beneficiary " + name + " added.");
    }

    // ---------------------------------------------------------------- profile

    private JSONObject profile(JSONObject u) throws Exception {
        return ok(u, "Profile fetched.").put("data", pick(u, "stateId", "cityId", "companyName", "lastName", "address", "pincode",
                        "emailId", "panNumber", "alternateNumber"))
                .put("state", rows(states, "stateId", "stateName")).put("city", rows(cities, "cityId", "cityName", "stateId"));
    }

    private JSONObject updateProfile(JSONObject u, JSONObject r) throws Exception {
        if (str(r, "companyName").isEmpty()) throw fail("Please enter your name.");
        if (find(states, "stateId", str(r, "stateId")) == null) throw fail("Please select a state.");
        JSONObject city = find(cities, "cityId", str(r, "cityId"));
        if (city == null || !city.getString("stateId").equals(str(r, "stateId"))) throw fail("Please select a city of that state.");
        for (String k : new String[]{"companyName", "lastName", "emailId", "pincode", "panNumber", "address", "stateId", "cityId"})
            u.put(k, str(r, k));
        u.put("alternateNumber", str(r, "alternateNumber").isEmpty() ? "0" : str(r, "alternateNumber"));
        return ok(u, "Your profile has been updated.");
    }

    // ---------------------------------------------------------------- complaints, feedback

    private JSONObject addComplaint(JSONObject u, JSONObject r) throws Exception {
        String rid = str(r, "rechargeId"), text = str(r, "complain");
        if (text.isEmpty()) throw fail("Please write your complaint.");
        if (!rid.isEmpty()) {
            JSONObject rec = find(recharges, "rechargeId", rid);
            if (rec == null || !rec.getString("userId").equals(id(u))) throw fail("No recharge " + rid + " of yours.");
        }
        String cid = nextId(complaints, "complainId");
        complaints.add(new JSONObject().put("complainId", cid).put("userId", id(u)).put("rechargeId", rid).put("complain", text)
                .put("status", "Pending").put("adminRemark", "").put("solveBy", "").put("addDate", String.valueOf(now())).put("solveDate", "0"));
        return ok(u, "Your complaint has been registered. Complaint id " + cid + ".");
    }

    private JSONObject complaintRow(JSONObject c) throws Exception {
        return pick(c, "complainId", "rechargeId", "solveBy", "complain", "status", "adminRemark", "addDate", "solveDate");
    }

    private JSONObject addFeedback(JSONObject u, JSONObject r) throws Exception {
        if (str(r, "message").isEmpty()) throw fail("Please write your feedback.");
        feedback.add(new JSONObject().put("feedbackId", nextId(feedback, "feedbackId")).put("userId", id(u))
                .put("message", str(r, "message")).put("addDate", String.valueOf(now())));
        return ok(u, "Thank you for your feedback.");
    }

    // ---------------------------------------------------------------- members

    private List<JSONObject> members(JSONObject u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : users.values()) if (m.optString("parentId").equals(id(u))) l.add(m);
        return l;
    }

    private JSONObject memberRow(JSONObject m) throws Exception {
        return pick(m, "companyName", "status", "mobileNumber", "addDate", "userType", MAIN, UTIL).put("memberId", id(m));
    }

    private JSONObject member(JSONObject u, String mobileOrId, boolean byMobile) {
        JSONObject m = byMobile ? users.get(mobileOrId) : byId(mobileOrId);
        if (m == null) throw fail("No member with " + (byMobile ? "mobile number " : "id ") + mobileOrId + ".");
        if (!m.optString("parentId").equals(id(u))) throw fail(m.optString("mobileNumber") + " is not your member.");
        return m;
    }

    private JSONObject searchMember(JSONObject u, JSONObject r) throws Exception {
        String q = str(r, "mobileNumber").toLowerCase(Locale.ROOT);
        if (q.isEmpty()) throw fail("Please enter a mobile number or name to search.");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : members(u))
            if (m.optString("mobileNumber").contains(q) || m.optString("companyName").toLowerCase(Locale.ROOT).contains(q)) l.add(m);
        return all(u, l, this::memberRow);
    }

    private JSONObject updateMemberStatus(JSONObject u, JSONObject r) throws Exception {
        JSONObject m = member(u, str(r, "memberId"), false);
        String status = str(r, "status");
        if (!status.equals("Active") && !status.equals("Cancel")) throw fail("The status must be Active or Cancel.");
        m.put("status", status);
        if (status.equals("Cancel")) sessions.remove(id(m));
        return ok(u, "The status of " + m.getString("companyName") + " is now " + status + ".");
    }

    private JSONObject addMember(JSONObject u, JSONObject r) throws Exception {
        String name = str(r, "companyName"), mobile = str(r, "mobileNumber");
        if (name.isEmpty()) throw fail("Please enter the member's name.");
        newUserChecks(mobile);
        String type = u.getString("userType").equalsIgnoreCase("Master Distributor") ? "Distributor" : "Retailer";
        String password = hex(4);
        JSONObject m = newUser(type, name, mobile, password, id(u));
        m.put("address", str(r, "address")).put("pincode", str(r, "pincode"));
        sms(mobile, "Welcome " + name + ". Your login password is " + password + ".");
        return ok(u, name + " added as " + type + ". The login password has been sent to " + mobile + ".");
    }

    // ---------------------------------------------------------------- balance moves, ledger

    private JSONObject transfer(JSONObject u, JSONObject r, String wallet) throws Exception {
        JSONObject to = member(u, str(r, "transferTo"), true);
        BigDecimal amount = amount(r);
        String reqId = str(r, "requestId");
        JSONObject pr = null;
        if (!reqId.isEmpty() && !reqId.equals("0")) {
            pr = find(paymentRequests, "requestId", reqId);
            if (pr == null || !pr.getString("toUserId").equals(id(u)) || !pr.getString("fromUserId").equals(id(to))
                    || !pr.getString("status").equals("Pending")) throw fail("No pending payment request " + reqId + " from this member.");
        }
        move(u, to, wallet, amount, "Balance Transfer", "Insufficient " + (wallet.equals(MAIN) ? "main" : "utility") + " balance.");
        if (pr != null) pr.put("status", "Success").put("adminRemark", str(r, "message").isEmpty() ? "Approved" : str(r, "message"));
        return ok(u, "Rs " + money(amount) + " transferred to " + to.getString("companyName") + ".");
    }

    private JSONObject revert(JSONObject u, JSONObject r, String wallet) throws Exception {
        JSONObject from = member(u, str(r, "mobileNumber"), true);
        BigDecimal amount = amount(r);
        move(from, u, wallet, amount, "Balance Revert", "The member does not have that much " + (wallet.equals(MAIN) ? "main" : "utility") + " balance.");
        return ok(u, "Rs " + money(amount) + " reverted from " + from.getString("companyName") + ".");
    }

    private void move(JSONObject from, JSONObject to, String wallet, BigDecimal amount, String type, String poorMessage) throws Exception {
        debit(from, wallet, amount, poorMessage);
        to.put(wallet, money(new BigDecimal(to.getString(wallet)).add(amount)));
        entry(from, wallet, type, to.getString("companyName"), to.getString("mobileNumber"), amount, BigDecimal.ZERO);
        entry(to, wallet, type, from.getString("companyName"), from.getString("mobileNumber"), BigDecimal.ZERO, amount);
    }

    private void debit(JSONObject u, String wallet, BigDecimal amount, String poorMessage) throws Exception {
        BigDecimal b = new BigDecimal(u.getString(wallet));
        if (b.compareTo(amount) < 0) throw fail(poorMessage);
        u.put(wallet, money(b.subtract(amount)));
    }

    private void entry(JSONObject u, String wallet, String type, String to, String mobile, BigDecimal debit, BigDecimal credit) throws Exception {
        ledger.add(new JSONObject().put("paymentId", nextId(ledger, "paymentId")).put("userId", id(u)).put("wallet", wallet)
                .put("dateTime", String.valueOf(now())).put("paymentTo", to).put("mobileNumber", mobile).put("transferType", type)
                .put("debit", money(debit)).put("credit", money(credit)).put("finalAmount", u.getString(wallet)).put("status", "Success"));
    }

    private List<JSONObject> entries(JSONObject u, String wallet) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : ledger) if (e.optString("userId").equals(id(u)) && e.optString("wallet").equals(wallet)) l.add(e);
        return l;
    }

    private List<JSONObject> transfers(JSONObject u, String wallet) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject e : entries(u, wallet))
            if (e.optString("transferType").equals("Balance Transfer") && !e.optString("debit").equals("0.00")) l.add(e);
        return l;
    }

    private JSONObject transferRow(JSONObject e) throws Exception {
        return new JSONObject().put("transferAmount", e.getString("debit")).put("companyName", e.getString("paymentTo"))
                .put("mobileNumber", e.getString("mobileNumber")).put("addDate", e.getString("dateTime"));
    }

    private JSONObject accountReport(JSONObject u, JSONObject r) throws Exception {
        long[] range = range(r, true);
        JSONArray a = new JSONArray();
        for (JSONObject e : newestFirst(entries(u, MAIN))) {
            long t = Long.parseLong(e.getString("dateTime"));
            if (t >= range[0] && t < range[1])
                a.put(new JSONObject().put("PAYMENT_TO", e.getString("paymentTo")).put("STATUS", e.getString("status"))
                        .put("DATE_TIME", e.getString("dateTime")).put("FINAL_AMOUNT", e.getString("finalAmount"))
                        .put("DEBIT", e.getString("debit")).put("CREDIT", e.getString("credit"))
                        .put("TRANSFERTYPE", e.getString("transferType")).put("PAYMENT_ID", e.getString("paymentId")));
        }
        return ok(u, a.length() + " entries.").put("result", a);
    }

    private JSONObject utilityEntryRow(JSONObject e) throws Exception {
        return new JSONObject().put("PAYMENT_TO", e.getString("paymentTo")).put("STATUS", e.getString("status"))
                .put("DATE_TIME", e.getString("dateTime")).put("USERBALANCE", e.getString("finalAmount"))
                .put("AMOUNT", e.getString("debit").equals("0.00") ? e.getString("credit") : e.getString("debit"))
                .put("TRANSFERTYPE", e.getString("transferType")).put("MOBILENUMBER", e.getString("mobileNumber"))
                .put("PAYMENT_ID", e.getString("paymentId"));
    }

    // ---------------------------------------------------------------- payment requests

    private String requestFor(JSONObject r) {
        String f = str(r, "requestFor");
        if (f.equalsIgnoreCase("Recharge") || f.equalsIgnoreCase("default")) return "Recharge";
        if (f.equalsIgnoreCase("Utility")) return "Utility";
        throw fail("requestFor must be Recharge or Utility.");
    }

    private List<JSONObject> requests(String key, String userId, String requestFor) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : paymentRequests)
            if (p.optString(key).equals(userId) && p.optString("requestFor").equals(requestFor)) l.add(p);
        return l;
    }

    private JSONObject requestRow(JSONObject p, boolean received) throws Exception {
        JSONObject row = pick(p, "requestId", "paymentId", "addDate", "requestAmount", "userRemark", "adminRemark", "status",
                "bankName", "requestFor");
        if (received) {
            JSONObject s = byId(p.getString("fromUserId"));
            row.put("senderName", s.getString("companyName")).put("userId", id(s)).put("mobileNumber", s.getString("mobileNumber"));
        }
        return row;
    }

    private JSONObject addPaymentRequest(JSONObject u, JSONObject r, boolean toAdmin) throws Exception {
        JSONObject bank = find(banks, "bankId", str(r, "bankId"));
        if (bank == null) throw fail("Please select a bank.");
        String accountId = "0";
        if (toAdmin) {
            JSONObject acc = find(accounts, "accountId", str(r, "accountId"));
            if (acc == null || !acc.getString("bankId").equals(bank.getString("bankId"))) throw fail("Please select an account of that bank.");
            accountId = acc.getString("accountId");
        }
        String ref = str(r, "referenceId");
        if (ref.isEmpty()) throw fail("Please enter the reference number.");
        for (JSONObject p : paymentRequests)
            if (p.optString("fromUserId").equals(id(u)) && p.optString("paymentId").equals(ref)) throw fail("The reference " + ref + " was already used.");
        BigDecimal amount = amount(r);
        String rf = requestFor(r), to = toAdmin ? "1" : u.getString("parentId");
        paymentRequests.add(new JSONObject().put("requestId", nextId(paymentRequests, "requestId")).put("fromUserId", id(u))
                .put("toUserId", to).put("bankId", bank.getString("bankId")).put("bankName", bank.getString("bankName"))
                .put("accountId", accountId).put("paymentId", ref).put("requestAmount", money(amount)).put("userRemark", str(r, "message"))
                .put("adminRemark", "").put("status", "Pending").put("requestFor", rf).put("addDate", String.valueOf(now())));
        return ok(u, "Your payment request of Rs " + money(amount) + " has been sent" + (toAdmin ? " to the admin." : "."));
    }

    // ---------------------------------------------------------------- operators, commission, banks

    private JSONObject operatorCommission(JSONObject u) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : commissions) {
            JSONObject op = find(operators, "operatorId", c.getString("operatorId"));
            a.put(pick(c, "operatorId", "commissionPercentage", "amountType").put("operatorName", op.getString("operatorName"))
                    .put("serviceName", op.getString("serviceName")));
        }
        return ok(u, "Commission rates.").put("data", a);
    }

    private JSONObject operatorCode(JSONObject u) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject op : operators)
            a.put(pick(op, "operatorId", "operatorName", "serviceName").put("rechargeOperatorCode", op.getString("instantPayCode")));
        return ok(u, "Operator codes.").put("data", a);
    }

    private JSONObject operatorsCommission(JSONObject u) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject op : operators) {
            BigDecimal total = BigDecimal.ZERO;
            int count = 0;
            for (JSONObject x : recharges)
                if (x.optString("userId").equals(id(u)) && x.optString("operatorId").equals(op.getString("operatorId"))
                        && x.optString("status").equals("Success")) { total = total.add(new BigDecimal(x.getString("amount"))); count++; }
            if (count == 0) continue;
            JSONObject c = find(commissions, "operatorId", op.getString("operatorId"));
            BigDecimal rate = c == null ? BigDecimal.ZERO : new BigDecimal(c.getString("commissionPercentage"));
            BigDecimal earned = c != null && c.getString("amountType").equals("Percent")
                    ? total.multiply(rate).divide(BigDecimal.valueOf(100)) : rate.multiply(BigDecimal.valueOf(count));
            a.put(new JSONObject().put("operatorName", op.getString("operatorName")).put("rechargeAmount", money(total))
                    .put("commissionAmount", money(earned)));
        }
        return ok(u, a.length() == 0 ? "No successful recharges yet." : "Commission on " + a.length() + " operators.").put("data", a);
    }

    private JSONObject bankDetails(JSONObject u) throws Exception {
        return ok(u, "Company bank accounts.").put("data", rows(accounts, "bankName", "bankAddress", "ifscCode", "accountNumber"));
    }

    // ---------------------------------------------------------------- lists and paging

    interface Row { JSONObject of(JSONObject x) throws Exception; }

    /** Page "index" (0-based) of PAGE rows, newest first; a page past the end is empty. */
    private JSONObject page(JSONObject u, JSONObject r, List<JSONObject> l, Row row) throws Exception {
        return page(u, r, l, row, "data");
    }

    private JSONObject page(JSONObject u, JSONObject r, List<JSONObject> l, Row row, String key) throws Exception {
        int index;
        try { index = Integer.parseInt(str(r, "index").isEmpty() ? "0" : str(r, "index")); } catch (NumberFormatException e) { throw fail("Bad index."); }
        List<JSONObject> sorted = newestFirst(l);
        JSONArray a = new JSONArray();
        for (int i = index * PAGE; i >= 0 && i < sorted.size() && i < (index + 1) * PAGE; i++) a.put(row.of(sorted.get(i)));
        return ok(u, "Page " + index + ": " + a.length() + " of " + sorted.size() + " records.").put(key, a);
    }

    /** All matches, newest first; none fails. */
    private JSONObject all(JSONObject u, List<JSONObject> l, Row row) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject x : newestFirst(l)) a.put(row.of(x));
        if (a.length() == 0) throw fail("No records found.");
        return ok(u, a.length() + " records found.").put("data", a);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> l) {
        List<JSONObject> s = new ArrayList<>(l);
        Collections.reverse(s);
        s.sort((a, b) -> Long.compare(time(b), time(a)));
        return s;
    }

    private static long time(JSONObject o) { return Long.parseLong(o.optString("addDate", o.optString("dateTime", "0"))); }

    /** [from, to) in Unix seconds from "fromDate"/"toDate" (dd-MM-yyyy); empty dates mean no limit unless required. */
    private static long[] range(JSONObject r, boolean required) {
        String f = str(r, "fromDate"), t = str(r, "toDate");
        if (!required && f.isEmpty() && t.isEmpty()) return new long[]{Long.MIN_VALUE, Long.MAX_VALUE};
        try {
            DateTimeFormatter fmt = DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT);
            ZoneId z = ZoneId.systemDefault();
            long from = LocalDate.parse(f, fmt).atStartOfDay(z).toEpochSecond();
            long to = LocalDate.parse(t, fmt).plusDays(1).atStartOfDay(z).toEpochSecond();
            if (from >= to) throw fail("The from date must not be after the to date.");
            return new long[]{from, to};
        } catch (java.time.DateTimeException e) {
            throw fail("Please choose both dates (dd-MM-yyyy).");
        }
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("response", "Success").put("Message", message);
    }

    private static JSONObject ok(JSONObject u, String message) throws Exception {
        return ok(message).put(MAIN, u.getString(MAIN)).put(UTIL, u.getString(UTIL));
    }

    private static String str(JSONObject r, String k) { return r.optString(k, "").trim(); }
    private static String id(JSONObject u) { return u.optString("userId"); }
    private static long now() { return System.currentTimeMillis() / 1000; }
    private static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static BigDecimal amount(JSONObject r) {
        try {
            BigDecimal b = new BigDecimal(str(r, "amount"));
            if (b.signum() > 0 && b.scale() <= 2) return b;
        } catch (NumberFormatException ignored) { }
        throw fail("Please enter a valid amount.");
    }

    private JSONObject byId(String userId) {
        for (JSONObject u : users.values()) if (id(u).equals(userId)) return u;
        return null;
    }

    private static JSONObject find(List<JSONObject> l, String key, String value) {
        for (JSONObject o : l) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static List<JSONObject> filter(List<JSONObject> l, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : l) if (o.optString(key).equals(value)) out.add(o);
        return out;
    }

    private static JSONObject pick(JSONObject o, String... keys) throws Exception {
        JSONObject p = new JSONObject();
        for (String k : keys) p.put(k, o.get(k));
        return p;
    }

    private static JSONArray rows(List<JSONObject> l, String... keys) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(pick(o, keys));
        return a;
    }

    private static String nextId(Collection<JSONObject> l, String key) {
        long max = 0;
        for (JSONObject o : l) max = Math.max(max, Long.parseLong(o.optString(key, "0")));
        return String.valueOf(max + 1);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private String otp(String key) {
        String code = String.valueOf(100000 + rnd.nextInt(900000));
        otps.put(key, code);
        otpTries.put(key, 0);
        return code;
    }

    private void sms(String mobile, String text) {
        sms.put(mobile, text);
        System.out.println("SMS to " + mobile + ": " + text);
    }
}
