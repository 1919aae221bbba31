// Stands in for the app's booking server (sign-up, OTP, profile, push, banners, news, bookings, history, survey,
// rating, card and payment, receipts, fare, config) and, through Geo, for Google's geocode and directions services.
// Keeps its state in memory and computes each reply from what it received.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class StubServer {
    /** id, name, booking_fees, imageType, booking_fees_aj, flatfareType, fare multiplier */
    static final String[][] TAXI_TYPES = {{"1", "Standard Taxi", "3.30", "1", "4.50", "F", "1.0"},
            {"2", "Premium Taxi", "3.90", "2", "5.00", "F", "1.3"}, {"3", "Limousine", "5.50", "3", "6.50", "L", "2.0"}};
    /** driver id, name, phone, cab number, vehicle */
    static final String[][] DRIVERS = {{"10231", "Tan Ah Kow", "6591110231", "SHA1234A", "Toyota Prius"},
            {"10452", "Muthu Rajan", "6591110452", "SHB5678B", "Hyundai Sonata"},
            {"10877", "Lim Wei Ming", "6591110877", "SHC9012C", "Mercedes E200"}};
    static final String BANNED = "This number is barred from the service.";
    static final int OTP_MAX_REQUEST = 3, OTP_MAX_REQUEST_MINUTES = 10, OTP_TIME_OUT_MINUTES = 5;
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    static class Booking {
        String refId, key; Map<String, String> p; int status = 1, polls; String[] driver; String total = "", cardRef = "";
        double taxiLat, taxiLng; long created = System.currentTimeMillis(), assigned, finished; boolean nonBooking, rated;
    }
    static class Card { String ref, key, masked, scheme, holder, month, year; boolean cvvOk; }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Map<String, String>> users = new HashMap<>(); // verified users: their latest details
    private final Set<String> banned = new HashSet<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Long> otpTimes = new HashMap<>();
    private final Map<String, List<Long>> otpSends = new HashMap<>();
    private final Map<String, Integer> pushes = new HashMap<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Map<String, Integer> bannerCounts = new HashMap<>();
    private final Map<String, String> locations = new HashMap<>(); // each user's last position update
    private final List<String[]> surveys = new ArrayList<>(); // key, surveyId, refId, question, answer
    private final List<Map<String, Object>> news = new ArrayList<>();
    private Map<String, Object> splashAdv = Map.of();
    private boolean paymentsSucceed, down;
    private final Map<String, Object> configSet = new HashMap<>();
    private int seq = 100000;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool()); // a stalled client holds up only its own request
        long day = 86400000L, now = System.currentTimeMillis();
        addAnnouncement("Welcome aboard", "Book a taxi in three taps.", now - 3 * day);
        addAnnouncement("Card payments", "Register a card and pay in the taxi with the driver ID.", now - day);
    }

    public void start() { http.start(); }
    public void stop() { http.stop(0); }
    public int getPort() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + getPort(); }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("stub server: listening on " + s.baseUrl());
    }

    // ---- test hooks ----
    public synchronized String lastOtp(String countryCode, String mobile) { return otps.get(key(countryCode, mobile)); }
    public synchronized void setBanned(String countryCode, String mobile, boolean on) {
        if (on) banned.add(key(countryCode, mobile)); else banned.remove(key(countryCode, mobile));
    }
    /** Registers a verified user, as if sign-up and OTP had run. */
    public synchronized void addUser(String countryCode, String mobile, String name) {
        users.put(key(countryCode, mobile), new HashMap<>(Map.of("name", name)));
    }
    public synchronized void addPush(String countryCode, String mobile) { pushes.merge(key(countryCode, mobile), 1, Integer::sum); }
    public synchronized void setPaymentsSucceed(boolean on) { paymentsSucceed = on; }
    /** While down, every request has its connection closed without a reply. */
    public synchronized void setDown(boolean on) { down = on; }
    /** The parameters of the last booking accepted, or null. */
    public synchronized Map<String, String> lastBooking() {
        Booking last = null;
        for (Booking b : bookings.values()) last = b;
        return last == null ? null : new HashMap<>(last.p);
    }
    /** Sets the config's splash advert; a null id removes it. */
    public synchronized void setSplashAdv(String id, String imageUrl, String url) {
        splashAdv = id == null ? Map.of() : Json.m("id", id, "imageurl", imageUrl, "url", url);
    }
    /** Overrides one config key (e.g. android_version, android_force_update, reset_adv_badge); null restores it. */
    public synchronized void setConfig(String key, Object value) {
        if (value == null) configSet.remove(key); else configSet.put(key, value);
    }
    public synchronized void addAnnouncement(String title, String subtitle, long dateMillis) {
        String id = String.valueOf(news.size() + 1);
        news.add(0, Json.m("title", title, "imageUrl", baseUrl() + "/img/news" + id + ".png", "subtitle", subtitle,
                "date", iso(dateMillis), "url", baseUrl() + "/news/" + id, "annoucementid", id));
    }
    /** The last position the user's app sent as "lat,long", or null. */
    public synchronized String lastLocation(String countryCode, String mobile) { return locations.get(key(countryCode, mobile)); }
    /** kind is click, log or detail. */
    public synchronized int bannerCount(String kind, String id) { return bannerCounts.getOrDefault(kind + ":" + id, 0); }
    /** Ends a booking's trip (assigning a driver first if none): it leaves the status list for the history. */
    public synchronized void finishBooking(String refId) {
        Booking b = bookings.get(refId);
        if (b.driver == null) assign(b);
        b.status = 2;
        finish(b);
    }
    /** Adds a finished trip (driver and fare computed) and returns its refId. */
    public synchronized String addFinishedTrip(String countryCode, String mobile, double fromLat, double fromLng, double toLat, double toLng) {
        String[] from = Geo.nearest(fromLat, fromLng), to = Geo.nearest(toLat, toLng);
        Map<String, String> p = form("");
        p.putAll(Map.of("taxitypeId", "1", "startingAddress", Geo.address(from),
                "startingLat", "" + fromLat, "startingLong", "" + fromLng, "endingAddress", Geo.address(to),
                "endingLat", "" + toLat, "endingLong", "" + toLng, "startingAddressreference", from[1], "endingAddressreference", to[1]));
        Booking b = newBooking(key(countryCode, mobile), p);
        b.created -= 3600000;
        assign(b);
        b.nonBooking = true;
        finish(b);
        return b.refId;
    }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        if (down) throw new IOException("stub server is down");
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST")) p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object r;
        try {
            synchronized (this) { r = route(path, p, ex.getRequestMethod().equals("POST")); }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = no("Server error: " + e, "9");
        }
        int code = r == null ? 404 : r instanceof String l && l.startsWith("Location:") ? 302 : 200;
        String s = r == null ? "Not found: " + path : r instanceof String str ? str : r instanceof byte[] ? "" : Json.of(r);
        byte[] body = r instanceof byte[] png ? png : code == 302 ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        if (code == 302) ex.getResponseHeaders().set("Location", s.substring(9));
        String type = r instanceof byte[] ? "image/png" : s.startsWith("<?xml") ? "text/xml" : s.startsWith("<html") ? "text/html" : r == null ? "text/plain" : "application/json";
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    private Object route(String path, Map<String, String> p, boolean post) {
        String k = key(p.get("countrycode") + p.get("countryCode") + p.get("cc"), p.get("mobile") + p.get("m")), ref = p.get("refId");
        switch (path) {
            case "/config": return config();
            case "/signup": return signup(k);
            case "/otp/send": return banned.contains(k) ? no(BANNED, "2")
                    : users.containsKey(k) ? res("TRUE", "This number is already verified.", "1") : sendOtp(k);
            case "/otp/request": case "/otp/resend": return banned.contains(k) ? no(BANNED, "2") : sendOtp(k);
            case "/otp/verify": return verify(k, p);
            case "/profile/update": return profile(k, p);
            case "/push/count": return ok("count", pushes.getOrDefault(k, 0));
            case "/push/read": {
                int n = Math.max(1, num(p.get("count")).intValue());
                pushes.put(k, Math.max(0, pushes.getOrDefault(k, 0) - n));
                return ok("count", pushes.get(k));
            }
            case "/banners/promotions": return banners("promo", 3);
            case "/banners/history": return banners("history", 2);
            case "/banners/status": return banners("status", 2);
            case "/banners/click": case "/banners/log": case "/banners/detail": {
                String kind = path.substring(9), id = p.get("id");
                bannerCounts.merge(kind + ":" + id, Math.max(1, num(p.get("count")).intValue()), Integer::sum);
                return ok("count", bannerCounts.get(kind + ":" + id));
            }
            case "/news": return ok("announcements", news);
            case "/booking/fare": return fare(p);
            case "/booking/submit": return submit(k, p);
            case "/booking/status": return jobStatus(k);
            case "/booking/check": {
                List<Object> refs = new ArrayList<>();
                for (Booking b : mine(k)) if (b.finished == 0) refs.add(Json.m("refId", b.refId, "status", b.status));
                return ok("refIds", refs);
            }
            case "/booking/cancel": case "/booking/cancel-booking": return cancel(k, ref, p);
            case "/booking/driver": return driver(k, ref, false);
            case "/booking/track": return driver(k, ref, true);
            case "/location/update": {
                if (Geo.latLng(p.get("lat") + "," + p.get("long")) == null) return no("lat and long are needed.", "3");
                locations.put(k, p.get("lat") + "," + p.get("long"));
                return res("TRUE", "Location updated.", "");
            }
            case "/history": return history(k);
            case "/survey/status": case "/survey/request": {
                for (String[] s : surveys) if (s[0].equals(k) && s[4] == null) return ok("question", s[3], "surveyId", s[1], "refId", s[2]);
                return no("No survey.", "", "question", "", "surveyId", "");
            }
            case "/survey/submit": return surveySubmit(k, p);
            case "/rate": return rate(k, p);
            case "/card/register": return post ? registerCard(p) : cardForm(p, "");
            case "/card/register/result": return "<html><body><p>Card " + esc(p.get("maskedCardNumber"))
                    + " registered.</p><a href=\"" + baseUrl() + "/card/register/exit\">Done</a></body></html>";
            case "/card/register/exit": return "<html><body><p>Card registration closed.</p></body></html>";
            case "/card/delete": return cards.remove(p.get("cardRef")) != null
                    ? res("TRUE", "Your card has been deleted.", "") : no("Card not found.", "3");
            case "/card/check-cvv": {
                Card c = cards.get(p.get("cardRef"));
                return c == null ? no("Card not found.", "3") : c.cvvOk ? ok() : no("Please enter your card's CVV.", "");
            }
            case "/card/payment-status": {
                Card c = cards.get(p.get("cardRef"));
                return c == null ? no("Card not found.", "3") : res("TRUE", c.scheme + " " + c.masked + " is ready for payment.", "");
            }
            case "/card/pay": return pay(k, p);
            case "/receipt/get": return receipt(k, ref);
            case "/receipt/send": {
                Map<String, Object> r = receipt(k, ref);
                String email = p.get("email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return no("Please enter a valid e-mail address.", "3");
                if (!"TRUE".equals(r.get("status"))) return r;
                // The e-receipt is only printed to standard output; no e-mail is sent, even though
                // the reply says it was.
                System.out.println("stub server: e-receipt " + r.get("tripNumber") + " sent to " + email);
                return res("TRUE", "Your e-receipt has been sent to " + email + ".", "");
            }
            case "/maps/api/geocode/json": return Geo.geocode(p);
            case "/maps/api/directions/xml": return Geo.directions(p);
            default:
                // Every matching image path gets the same embedded PNG, whatever name it asks for.
                if (path.matches("/img/[a-z0-9]+\\.png")) return PNG;
                if (path.matches("/(promo|news)/.+")) return "<html><body><h1>" + esc(path.substring(1)) + "</h1></body></html>";
                return null;
        }
    }

    // ---- users and OTP ----
    private Object signup(String k) {
        if (banned.contains(k)) return res("2", BANNED, "2", "verificationFlag", "FALSE");
        if (users.containsKey(k)) return res("1", "Welcome back.", "", "verificationFlag", "FALSE");
        Map<String, Object> r = sendOtp(k);
        r.put("verificationFlag", r.get("status"));
        return r;
    }

    private Map<String, Object> sendOtp(String k) {
        long now = System.currentTimeMillis();
        List<Long> sends = otpSends.computeIfAbsent(k, x -> new ArrayList<>());
        sends.removeIf(t -> t < now - OTP_MAX_REQUEST_MINUTES * 60000L);
        if (sends.size() >= OTP_MAX_REQUEST)
            return no("Too many OTP requests; try again in " + OTP_MAX_REQUEST_MINUTES + " minutes.", "3");
        sends.add(now);
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(k, otp);
        otpTimes.put(k, now);
        // The OTP is only printed to standard output; the reply says it was sent to the number,
        // but nothing is delivered.
        System.out.println("stub server: OTP for " + k.replace(" ", "") + " is " + otp);
        return res("TRUE", "An OTP has been sent to +" + k + ".", "");
    }

    private Object verify(String k, Map<String, String> p) {
        if (banned.contains(k)) return no(BANNED, "2");
        String otp = otps.get(k);
        if (otp == null) return no("Please request an OTP first.", "2");
        if (System.currentTimeMillis() - otpTimes.get(k) > OTP_TIME_OUT_MINUTES * 60000L) return no("The OTP has expired.", "2");
        if (!otp.equals(p.get("otp"))) return no("The OTP is not correct.", "1");
        otps.remove(k);
        users.computeIfAbsent(k, x -> new HashMap<>()).putAll(p);
        return res("TRUE", "Your number has been verified.", "");
    }

    private Object profile(String k, Map<String, String> p) {
        if (!users.containsKey(k)) return no("This number is not registered.", "3");
        if (!p.getOrDefault("email", "@").contains("@")) return no("Please enter a valid e-mail address.", "3");
        users.get(k).putAll(p);
        return res("TRUE", "Your profile has been updated.", "");
    }

    // ---- config, banners ----
    private Object config() {
        List<Object> types = new ArrayList<>();
        for (String[] t : TAXI_TYPES)
            types.add(Json.m("id", t[0], "name", t[1], "booking_fees", t[2], "imageType", Integer.parseInt(t[3]), "booking_fees_aj", t[4], "flatfareType", t[5]));
        Map<String, Object> c = Json.m("status", "TRUE", "android_version", "1", "android_force_update", "false", "enableSuggestedRoute", "true",
                "enableCallDriver", "true", "enableSmsDriver", "true", "enableReceipt", "true", "enableEstFare", "true", "enableFreeText", "true",
                "advanceBookingMin", "30", "advanceBookingMax", "10080", "bookingHistoryMaxCount", "20", "fareCalculationExpiry", "10",
                "banner_adv_show_time", "5", "otp_max_request", "" + OTP_MAX_REQUEST, "otp_max_request_time", "" + OTP_MAX_REQUEST_MINUTES,
                "otp_time_out", "" + OTP_TIME_OUT_MINUTES, "feedback_email", "feedback@booking.example", "service_hotline", "+6562255577",
                "trackingMaxAdvanceBooking", "30", "trackingMax", "30", "cab_search_sec", "60", "reset_adv_badge", iso(System.currentTimeMillis() + 86400000L),
                "showNearByTaxi", "5", "max_cancel_booking_time", "60", "bookingStatusInteval", "10", "max_booking_count", 3,
                "numberofmobilenumber", 3, "max_cancel_booking_count", 3, "cancellation_no", "3", "splashAdv", splashAdv, "taxitypes", types);
        c.putAll(configSet);
        return c;
    }

    private Object banners(String kind, int n) {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= n; i++)
            list.add(Json.m("id", kind + i, "url", baseUrl() + "/promo/" + kind + i + ".html", "imageurl", baseUrl() + "/img/" + kind + i + ".png"));
        return ok("adbanners", list);
    }

    // ---- fare and bookings ----
    static String[] taxiType(String id) {
        for (String[] t : TAXI_TYPES) if (t[0].equals(id)) return t;
        return null;
    }

    /** Metered fare: $3.90 flag-down, then $0.55 a km after the first km of a road distance 1.3 times the straight line. */
    static double meter(String[] type, double km) { return (3.90 + 0.55 * Math.max(0, km - 1)) * Double.parseDouble(type[6]); }

    static double[] pt(Map<String, String> p, String end) { return Geo.latLng(p.get(end + "Lat") + "," + p.get(end + "Long")); }

    static double km(Map<String, String> p) {
        double[] a = pt(p, "starting"), b = pt(p, "ending");
        return a == null || b == null ? 0 : Geo.metres(a[0], a[1], b[0], b[1]) * 1.3 / 1000;
    }

    private Object fare(Map<String, String> p) {
        String[] t = taxiType(p.get("taxitypeId"));
        if (t == null) return no("Unknown taxi type.", "3");
        if (pt(p, "starting") == null || pt(p, "ending") == null) return no("A pickup and a destination are needed for a fare.", "3");
        double km = km(p), m = meter(t, km);
        return ok("flatFare", money(Math.round(m * 11) / 10.0 + Double.parseDouble(t[2])), "pdtId", "FF" + t[0] + "-" + Math.round(km * 10),
                "estFareLower", money(m), "estFareHigher", money(m * 1.25), "fareCalculationTime", iso(System.currentTimeMillis()));
    }

    private Booking newBooking(String k, Map<String, String> p) {
        Booking b = new Booking();
        b.refId = "TB" + (++seq);
        b.key = k;
        b.p = p;
        bookings.put(b.refId, b);
        return b;
    }

    private Object submit(String k, Map<String, String> p) {
        String ref = p.get("refId");
        if (banned.contains(k)) return no(BANNED, "2", "refId", ref);
        if (!users.containsKey(k)) return no("Please sign up first.", "3", "refId", ref);
        if (taxiType(p.get("taxitypeId")) == null) return no("Please choose a taxi type.", "3", "refId", ref);
        if (pt(p, "starting") == null) return no("Please choose a pickup point.", "3", "refId", ref);
        String promo = p.get("promocode");
        // WELCOME5 is the only promo code accepted, and its discount is reported elsewhere as a
        // fixed 5.00.
        if (!promo.isEmpty() && !promo.equalsIgnoreCase("WELCOME5")) return no("Promo code " + promo + " is not valid.", "8", "refId", ref);
        if (!p.get("repeating").equals("true"))
            for (Booking o : mine(k))
                if (o.finished == 0 && o.status < 4 && o.p.get("startingAddress").equals(p.get("startingAddress")))
                    return no("You already have booking " + o.refId + " from this pickup. Book another taxi?", "1", "refId", ref);
        Booking b = newBooking(k, p);
        return res("TRUE", "Your booking " + b.refId + " received.", "", "refId", b.refId);
    }

    private List<Booking> mine(String k) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings.values()) if (b.key.equals(k)) list.add(b);
        return list;
    }

    private void assign(Booking b) {
        // No dispatch takes place: the driver comes from the fixed list, picked by the current
        // counter, and the taxi is placed at a fixed offset from the pickup.
        b.driver = DRIVERS[seq % DRIVERS.length];
        double[] pick = pickup(b);
        b.taxiLat = pick[0] + 0.012;
        b.taxiLng = pick[1] + 0.009;
        b.status = 2;
        b.assigned = System.currentTimeMillis();
    }

    private static double[] pickup(Booking b) {
        return pt(b.p, "starting");
    }

    private static int eta(Booking b) {
        double[] pick = pickup(b);
        return (int) Math.max(1, Math.ceil(Geo.metres(b.taxiLat, b.taxiLng, pick[0], pick[1]) / 500));
    }

    private void finish(Booking b) {
        b.finished = System.currentTimeMillis();
        if (b.total.isEmpty()) b.total = money(fareOf(b));
        surveys.add(new String[]{b.key, "SV" + (++seq), b.refId, "How was your ride with " + b.driver[1] + " in " + b.driver[3] + "?", null});
    }

    private double fareOf(Booking b) {
        String[] t = taxiType(b.p.getOrDefault("taxitypeId", "1"));
        double flat = num(b.p.get("flatFare")).doubleValue();
        return flat > 0 ? flat : meter(t != null ? t : TAXI_TYPES[0], km(b.p));
    }

    static final String[] ECHO = {"advancebookingdate", "startingAddressreference", "startingAddress", "startingLat", "startingLong",
            "endingAddressreference", "endingAddress", "endingLat", "endingLong", "pickupPoint", "driverNote", "deviceType", "startingtradeid",
            "promocode", "notificationToken", "numberOfVehicles", "startingStreetNo", "startingUnitNo", "endingStreetNo", "endingUnitNo"};

    private Object jobStatus(String k) {
        List<Object> refs = new ArrayList<>();
        for (Booking b : mine(k)) {
            if (b.finished != 0) continue;
            // A booking still waiting is given a driver on its second status poll, whatever the
            // time or place.
            if (b.status == 1 && ++b.polls >= 2) assign(b);
            Map<String, Object> r = Json.m("status", b.status, "refId", b.refId, "taxitype", b.p.get("taxitypeId"),
                    "advancebooking", b.p.getOrDefault("advancebooking", "false"));
            for (String e : ECHO) if (b.p.containsKey(e)) r.put(e, b.p.get(e));
            String[] t = taxiType(b.p.get("taxitypeId"));
            r.putAll(Json.m("flagDownRate", money(3.90 * Double.parseDouble(t[6])), "bookingDate", iso(b.created),
                    "promoAmt", b.p.get("promocode").isEmpty() ? "" : "5.00",
                    "estFare", b.p.containsKey("estFareLower") ? b.p.get("estFareLower") + " - " + b.p.get("estFareHigher") : "",
                    "bookingFee", t[2], "distanceFare", money(fareOf(b)), "peakFee", "0.00", "companyName", b.driver != null ? "City Cab Co-op" : "",
                    "confirmationTime", b.driver != null ? iso(b.assigned) : "", "flatFare", b.p.getOrDefault("flatFare", "0")));
            if (b.driver != null) r.putAll(taxi(b));
            refs.add(r);
        }
        return Json.m("status", "TRUE", "message", "", "mobileNo", k.substring(k.indexOf(' ') + 1), "countrycode", k.substring(0, k.indexOf(' ')), "refIds", refs);
    }

    /** By the number the server gave, or by the reference the app sent with the booking. */
    private Booking own(String k, String refId) {
        Booking b = bookings.get(refId);
        if (b == null) for (Booking o : bookings.values()) if (refId.equals(o.p.get("refId"))) b = o; // the latest so sent
        return b != null && b.key.equals(k) ? b : null;
    }

    /** type 2 gives the reason for a booking already cancelled (feedback: the listed reason's number, or 0 and comments). */
    private Object cancel(String k, String refId, Map<String, String> p) {
        Booking b = own(k, refId);
        if (b == null) return no("Booking " + refId + " was not found.", "3", "refId", refId);
        if (p.get("type").equals("2")) {
            if (b.status != 4) return no("Booking " + refId + " is not cancelled.", "3", "refId", refId);
            b.p.put("cancelReason", p.get("feedback") + "|" + p.get("comments"));
            return res("TRUE", "Thank you for telling us why.", "", "refId", refId);
        }
        if (b.finished != 0 || b.status > 2) return no("Booking " + refId + " can no longer be cancelled.", "3", "refId", refId);
        b.status = 4;
        return res("TRUE", "Booking " + refId + " has been cancelled.", "", "refId", refId, "thankYouMsg", "Your booking has been cancelled.");
    }

    private Object driver(String k, String refId, boolean move) {
        Booking b = own(k, refId);
        if (b == null) return res("0", "Booking " + refId + " was not found.", "3");
        if (b.driver == null || b.finished != 0) return Json.m("status", b.finished != 0 ? 5 : b.status, "message", "No taxi is assigned.");
        if (move) {
            double[] pick = pickup(b);
            // Each track call moves the simulated taxi 35% of the remaining way to the pickup, and
            // it snaps onto the pickup once within 30 m.
            b.taxiLat += (pick[0] - b.taxiLat) * 0.35;
            b.taxiLng += (pick[1] - b.taxiLng) * 0.35;
            if (Geo.metres(b.taxiLat, b.taxiLng, pick[0], pick[1]) < 30) { b.taxiLat = pick[0]; b.taxiLng = pick[1]; }
        }
        Map<String, Object> r = taxi(b);
        r.put("status", b.status);
        return r;
    }

    private static Map<String, Object> taxi(Booking b) {
        return Json.m("drivername", b.driver[1], "driverhandphonenumber", b.driver[2], "cabnumber", b.driver[3],
                "vehicletype", b.driver[4], "taxiLat", deg(b.taxiLat), "taxiLong", deg(b.taxiLng), "ETA", "" + eta(b));
    }

    // ---- history, survey, rating ----
    private Object history(String k) {
        List<Booking> done = new ArrayList<>();
        for (Booking b : mine(k)) {
            if (b.finished != 0) done.add(0, b);
        }
        List<Object> list = new ArrayList<>();
        for (Booking b : done) {
            Map<String, Object> r = Json.m("date", iso(b.finished), "drivername", b.driver[1], "driverhandphonenumber", b.driver[2],
                    "cabnumber", b.driver[3], "vehicletype", b.driver[4], "bookingChannel", b.nonBooking ? "STREET" : "APP", "refId", b.refId,
                    "driverID", b.driver[0], "totalAmt", b.total, "nonbooking", "" + b.nonBooking, "isWestpacPayment", "" + !b.cardRef.isEmpty(),
                    "surveysubmitted", "" + surveys.stream().anyMatch(s -> s[2].equals(b.refId) && s[4] != null));
            for (String e : ECHO) if (e.startsWith("start") || e.startsWith("end") || e.equals("pickupPoint")) r.put(e, b.p.get(e));
            list.add(r);
        }
        return ok("bookinghistory", list);
    }

    private Object surveySubmit(String k, Map<String, String> p) {
        for (String[] s : surveys)
            if (s[0].equals(k) && s[1].equals(p.get("surveyid"))) {
                if (s[4] != null) return no("Already answered.", "3");
                if (p.get("answer").isEmpty()) return no("Please choose an answer.", "3");
                s[4] = p.get("answer") + "|" + p.get("survey_comment");
                return res("TRUE", "Thank you for your answer.", "");
            }
        return no("Survey not found.", "3");
    }

    private Object rate(String k, Map<String, String> p) {
        Booking b = own(k, p.get("refId"));
        if (b == null || b.driver == null) return no("There is no trip to rate.", "3");
        if (b.rated) return no("Already rated.", "3");
        b.rated = true;
        b.p.put("rating", p.get("feedback") + "|" + p.get("comments"));
        return res("TRUE", "Rating received.", "", "thankYouMsg", "Thank you for rating " + b.driver[1] + "!");
    }

    // ---- card, payment, receipt ----
    private Object cardForm(Map<String, String> p, String error) {
        StringBuilder h = new StringBuilder("<html><body><p>" + esc(error) + "</p><form method=\"post\" action=\"/card/register\">");
        for (String f : new String[]{"countryCode", "mobile", "deviceUDID"}) h.append("<input type=\"hidden\" name=\"" + f + "\" value=\"" + esc(p.get(f)) + "\">");
        for (String f : new String[]{"cardholderName", "cardNumber", "expiryDateMonth", "expiryDateYear"}) h.append("<p>" + f + " <input name=\"" + f + "\"></p>");
        return h.append("<input type=\"submit\" value=\"Register\"></form><a href=\"" + baseUrl() + "/card/register/exit\">Cancel</a></body></html>").toString();
    }

    private Object registerCard(Map<String, String> p) {
        String number = p.get("cardNumber").replaceAll("[ -]", ""), holder = p.get("cardholderName").trim();
        String month = p.get("expiryDateMonth"), year = p.get("expiryDateYear");
        if (!number.matches("\\d{13,19}")) return cardForm(p, "Please enter a valid card number.");
        if (holder.isEmpty() || !month.matches("0?[1-9]|1[0-2]") || !year.matches("\\d{4}")) return cardForm(p, "Please enter the holder and expiry (MM, YYYY).");
        Card c = new Card();
        c.ref = "PR" + (++seq);
        c.key = key(p.get("countryCode"), p.get("mobile"));
        c.masked = number.substring(0, 4) + "XXXXXXXX" + number.substring(number.length() - 4);
        // The scheme is read from the first digit alone, and the only checks on the card are the
        // digit count and the expiry format.
        c.scheme = number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MASTERCARD" : number.startsWith("3") ? "AMEX" : "OTHER";
        c.holder = holder;
        c.month = month.length() == 1 ? "0" + month : month;
        c.year = year;
        cards.put(c.ref, c);
        return "Location:" + baseUrl() + "/card/register/result?preregistrationCode=" + c.ref + "&customerReferenceNumber=CRN" + c.ref.substring(2)
                + "&maskedCardNumber=" + c.masked + "&cardScheme=" + c.scheme + "&expiryDateMonth=" + c.month
                + "&cardholderName=" + URLEncoder.encode(holder, StandardCharsets.UTF_8).replace("+", "%20") + "&expiryDateYear=" + c.year;
    }

    private Object pay(String k, Map<String, String> p) {
        Card c = cards.get(p.get("cardRef"));
        if (c == null || !c.key.equals(k)) return no("Please register a card first.", "3");
        String[] driver = null;
        for (String[] d : DRIVERS) if (d[0].equals(p.get("driverID").trim())) driver = d;
        if (driver == null) return no("The driver ID is not correct.", "1");
        if (!c.cvvOk) {
            if (!p.get("cvv").matches("\\d{3,4}")) return no("Please enter your card's CVV.", "4");
            c.cvvOk = true;
        }
        double amount = num(p.get("amount")).doubleValue();
        if (amount <= 0) return no("Please enter the amount to pay.", "3");
        // Approval or decline depends only on the flag set through setPaymentsSucceed; no card
        // issuer is contacted, though the decline message names one.
        if (!paymentsSucceed) return no("Payment DECLINED by the card issuer.", "2");
        Booking b = null;
        for (Booking x : mine(k)) if (x.driver == driver && x.status == 2 && x.cardRef.isEmpty()) b = x;
        if (b == null) return no("You have no trip with driver " + driver[0] + ".", "3");
        b.cardRef = c.ref;
        b.total = money(amount);
        if (b.finished == 0) finish(b);
        return res("TRUE", "Payment of $" + b.total + " to " + driver[1] + " approved.", "", "refId", b.refId);
    }

    private Map<String, Object> receipt(String k, String refId) {
        Booking b = own(k, refId);
        if (b == null || b.finished == 0) return no("The e-receipt for " + refId + " is not available yet.", "3");
        Card c = cards.get(b.cardRef);
        double total = num(b.total).doubleValue(), meter = fareOf(b), fee = Math.max(0, total - meter);
        double admin = c != null ? Math.round(total * 10) / 100.0 : 0;
        return ok("tripNumber", b.refId, "startDate", iso(b.assigned), "endDate", iso(b.finished),
                "paymentType", c != null ? "Card" : "Cash", "meterFare", money(meter), "totalFare", money(total),
                "amountPaid", money(total + admin), "distanceRun", String.format(Locale.ROOT, "%.1f", km(b.p)), "adminCharge", money(admin),
                "flatFare", b.p.getOrDefault("flatFare", "0"), "flatFareProduct", b.p.get("pdtId"),
                "taxiNo", b.driver[3], "driverId", b.driver[0], "nonBooking", "" + b.nonBooking,
                "cardType", c != null ? c.scheme : "", "pickup", b.p.get("startingAddress"), "dropoff", b.p.get("endingAddress"),
                "maskNo", c != null ? c.masked : "", "cardExpiry", c != null ? c.month + "/" + c.year : "",
                "promoAmt", b.p.get("promocode").isEmpty() ? "0" : "5.00",
                "GST", money((total + admin) * 7 / 107), "companyName", "City Cab Co-op", "surcharge", List.of(Json.m("description", "Booking fee", "amount", money(fee))));
    }

    // ---- helpers ----
    static Map<String, Object> ok(Object... more) { return res("TRUE", "", "", more); }

    static Map<String, Object> no(String message, String code, Object... more) { return res("FALSE", message, code, more); }

    static Map<String, Object> res(String status, String message, String code, Object... more) {
        Map<String, Object> r = Json.m("status", status, "message", message, "uniqueerrorcode", code);
        r.putAll(Json.m(more));
        return r;
    }

    static String key(String cc, String mobile) {
        return cc.trim().replace("+", "") + " " + mobile.trim();
    }

    /** Parameters; an absent one reads as "". */
    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>() {
            @Override
            public String get(Object k) { return getOrDefault(k, ""); }
        };
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static Number num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static String deg(double v) { return String.format(Locale.ROOT, "%.6f", v); }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(millis));
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }
}
