package com.calvotro.stubserver;

import com.calvotro.clhaze.CLHaze;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * STAND-IN, not the maker's server (which cannot be had): a small local server for runs and tests
 * of the app. It answers on loopback only.
 * <ul>
 * <li>GET api/currency [base] → {"base","updated_at","rates":{symbol: units per 1 base}}</li>
 * <li>GET api/rates from,to → rates info: type_set (types and their durations), expiry; USD→CNY
 * also a chart ad (chart_ads)</li>
 * <li>GET api/rates/chart from,to,type,duration → chart series with spots</li>
 * <li>GET api/rates/simple_chart from,to → one-month series</li>
 * <li>GET clover/honored app,package,lang → cross-promotion JSON from honored.json, filtered</li>
 * <li>GET clover/update version,lang → update info when the latest version is newer, else {}</li>
 * <li>GET clover/pages/{user_agreement,privacy,feedback} → plain HTML pages</li>
 * <li>GET clover/images/NAME.png → a solid placeholder picture (w, h optional)</li>
 * </ul>
 * Rates are computed from a table of rates against USD, moved by slow waves over time, so the
 * history behind the charts and the current rates agree. Metals (GAU, GPT, GAG) are counted in
 * grams. Quotes are the value of 100 FROM in TO (of 1 g when FROM is a metal).
 * <p>
 * api/* answers are encoded with CLHaze (key "imoney", deflated first, salt id in the cl-time
 * response header) when the request has a cl-time header (its number is used as the salt id) or
 * when encoding is switched on (setEncode, or -Dstub.encode=true).
 * <p>
 * Settings (system properties): stub.update.version (latest app version, default 14),
 * stub.honored.file (default stubs/com/calvotro/stubserver/honored.json), stub.encode.
 * <p>
 * Start: mvn -q exec:java -Dexec.mainClass=com.calvotro.stubserver.RatesServer [-Dexec.args=PORT]
 * (after a build), then run the app with -Dimoney.api.url=http://127.0.0.1:PORT/
 */
public class RatesServer {

    public static final int DEFAULT_PORT = 8765;
    static final String API_KEY = "imoney";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * symbol, units per 1 USD (metals: grams per 1 USD), is metal.
     */
    private static final Object[][] TABLE = {
            {"USD", 1.0, false}, {"CNY", 7.24, false}, {"EUR", 0.92, false}, {"JPY", 151.5, false},
            {"GBP", 0.79, false}, {"HKD", 7.82, false}, {"TWD", 32.3, false}, {"MOP", 8.05, false},
            {"KRW", 1370.0, false}, {"SGD", 1.35, false}, {"AUD", 1.52, false}, {"NZD", 1.66, false},
            {"FJD", 2.25, false}, {"WST", 2.74, false},
            {"CAD", 1.36, false}, {"CHF", 0.90, false}, {"SEK", 10.6, false}, {"NOK", 10.8, false},
            {"DKK", 6.87, false}, {"ISK", 138.0, false}, {"PLN", 3.98, false}, {"CZK", 23.3, false},
            {"HUF", 362.0, false}, {"RON", 4.58, false}, {"BGN", 1.80, false}, {"RUB", 92.5, false},
            {"UAH", 39.5, false}, {"TRY", 32.2, false}, {"ILS", 3.72, false}, {"AED", 3.6725, false},
            {"SAR", 3.75, false}, {"QAR", 3.64, false}, {"KWD", 0.307, false}, {"OMR", 0.385, false},
            {"YER", 250.3, false}, {"EGP", 47.8, false},
            {"ZAR", 18.6, false}, {"NGN", 1300.0, false}, {"KES", 132.0, false}, {"MAD", 10.0, false},
            {"XAF", 603.5, false},
            {"INR", 83.3, false}, {"PKR", 278.0, false}, {"BDT", 110.0, false}, {"LKR", 300.0, false},
            {"NPR", 133.0, false}, {"THB", 36.5, false}, {"MYR", 4.74, false}, {"IDR", 16000.0, false},
            {"PHP", 57.5, false}, {"VND", 25300.0, false}, {"MXN", 16.8, false}, {"BRL", 5.10, false},
            {"ARS", 880.0, false}, {"CLP", 930.0, false}, {"COP", 3900.0, false}, {"PEN", 3.72, false},
            {"GAU", 1 / 75.0, true}, {"GPT", 1 / 31.0, true}, {"GAG", 1 / 0.88, true},
    };

    private static final Map<String, Double> RATES = new LinkedHashMap<>();
    private static final Set<String> METALS = new HashSet<>();

    static {
        for (Object[] row : TABLE) {
            RATES.put((String) row[0], (Double) row[1]);
            if ((Boolean) row[2]) METALS.add((String) row[0]);
        }
    }

    /**
     * duration → span s, quote step s, bar type (0 hour .. 4 year), bar times, expiry s.
     */
    private static final Map<String, long[]> DURATIONS = new LinkedHashMap<>();

    static {
        DURATIONS.put("1d", new long[]{86400L, 900L, 0, 4, 300});
        DURATIONS.put("1w", new long[]{7 * 86400L, 7200L, 1, 1, 1800});
        DURATIONS.put("1m", new long[]{30 * 86400L, 8 * 3600L, 2, 1, 3600});
        DURATIONS.put("1y", new long[]{365 * 86400L, 2 * 86400L, 3, 2, 6 * 3600});
    }

    /**
     * type → factor on the mid rate.
     */
    private static final Map<String, Double> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("mid", 1.0);
        TYPES.put("buy", 0.994);
        TYPES.put("sell", 1.006);
    }

    private static final Map<String, String[]> TEXTS = new LinkedHashMap<>();

    static {
        // en, zh_hans, zh_hant, jp
        TEXTS.put("mid", new String[]{"Mid-market", "中间价", "中間價", "仲値"});
        TEXTS.put("buy", new String[]{"Bank buy", "银行买入", "銀行買入", "銀行買値"});
        TEXTS.put("sell", new String[]{"Bank sell", "银行卖出", "銀行賣出", "銀行売値"});
        TEXTS.put("spot", new String[]{"Spot", "现货", "現貨", "スポット"});
        TEXTS.put("1d", new String[]{"1D", "1天", "1天", "1日"});
        TEXTS.put("1w", new String[]{"1W", "1周", "1週", "1週"});
        TEXTS.put("1m", new String[]{"1M", "1月", "1月", "1ヶ月"});
        TEXTS.put("1y", new String[]{"1Y", "1年", "1年", "1年"});
        TEXTS.put("high", new String[]{"High", "最高", "最高", "高値"});
        TEXTS.put("low", new String[]{"Low", "最低", "最低", "安値"});
        TEXTS.put("change", new String[]{"Change", "涨跌幅", "漲跌幅", "変動率"});
        TEXTS.put("update_title", new String[]{"New version %s", "新版本 %s", "新版本 %s", "新バージョン %s"});
        TEXTS.put("update_desc", new String[]{"A newer version of the app is available.", "有新版本可用。", "有新版本可用。", "新しいバージョンがあります。"});
        TEXTS.put("update_confirm", new String[]{"Update", "更新", "更新", "アップデート"});
    }

    private static HttpServer server;
    private static int lastPort;
    private static volatile boolean encode = Boolean.getBoolean("stub.encode");
    private static volatile int latestVersion = Integer.getInteger("stub.update.version", 14);

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in rates server: http://127.0.0.1:" + port + "/");
        System.out.println("Run the app with -Dimoney.api.url=http://127.0.0.1:" + port + "/");
    }

    /**
     * Starts the server on loopback and returns the bound port. Port 0 picks a free one: the port
     * of the previous start in this JVM while it is free, so an app that was pointed at the server
     * (NetController keeps its first address) finds it again after a restart.
     */
    public static synchronized int start(int port) throws IOException {
        if (server != null) stop();
        if (port == 0 && lastPort != 0) {
            try {
                return bind(lastPort);
            } catch (BindException e) {
                // taken by now: any free port
            }
        }
        return bind(port);
    }

    private static int bind(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", RatesServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rates-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        lastPort = server.getAddress().getPort();
        return lastPort;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void setEncode(boolean on) {
        encode = on;
    }

    public static void setLatestVersion(int version) {
        latestVersion = version;
    }

    // ---------------------------------------------------------------- routing

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", bytes("GET only"));
                return;
            }
            switch (path) {
                case "api/currency":
                    api(exchange, currency(q));
                    return;
                case "api/rates":
                    api(exchange, ratesInfo(q, baseUrl(exchange)));
                    return;
                case "api/rates/chart":
                    api(exchange, chart(q, str(q, "type"), str(q, "duration"), true));
                    return;
                case "api/rates/simple_chart":
                    api(exchange, chart(q, "mid", "1m", false));
                    return;
                case "clover/honored":
                    send(exchange, 200, "application/json; charset=utf-8", bytes(honored(q, baseUrl(exchange))));
                    return;
                case "clover/update":
                    send(exchange, 200, "application/json; charset=utf-8", bytes(GSON.toJson(update(q))));
                    return;
                case "clover/pages/user_agreement":
                case "clover/pages/privacy":
                case "clover/pages/feedback":
                    send(exchange, 200, "text/html; charset=utf-8", bytes(page(path.substring("clover/pages/".length()), q)));
                    return;
                default:
                    if (path.startsWith("clover/images/") && path.endsWith(".png")) {
                        String name = path.substring("clover/images/".length(), path.length() - 4);
                        send(exchange, 200, "image/png", png(name, intOr(q.get("w"), 320), intOr(q.get("h"), 100)));
                        return;
                    }
                    error(exchange, 404, "no such path: " + path);
            }
        } catch (BadRequest e) {
            error(exchange, 400, e.getMessage());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            error(exchange, 500, String.valueOf(e));
        }
    }

    /**
     * JSON answer of the rates API, encoded when asked for.
     */
    private static void api(HttpExchange exchange, Object answer) throws IOException {
        byte[] json = bytes(GSON.toJson(answer));
        String clTime = exchange.getRequestHeaders().getFirst("cl-time");
        if (clTime != null || encode) {
            int saltId;
            try {
                saltId = Integer.parseInt(clTime == null ? "" : clTime.trim());
            } catch (NumberFormatException e) {
                saltId = (int) (System.currentTimeMillis() / 1000L);
            }
            exchange.getResponseHeaders().set("cl-time", String.valueOf(saltId));
            send(exchange, 200, "application/clhaze", CLHaze.encode(API_KEY, CLHaze.Deflate(json), String.valueOf(saltId)));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", json);
        }
    }

    // ---------------------------------------------------------------- rates

    /**
     * Units of symbol per 1 USD at time t (seconds): the table rate moved by a few slow waves whose
     * phases depend on the symbol (metals move more). USD itself stays 1.
     */
    static double usdRate(String symbol, long t) {
        double rate = RATES.get(symbol);
        if ("USD".equals(symbol)) return rate;
        int h = symbol.hashCode();
        double scale = METALS.contains(symbol) ? 2.5 : 1.0;
        double wave = 0.002 * Math.sin(2 * Math.PI * t / (1.3 * 86400) + (h & 7))
                + 0.006 * Math.sin(2 * Math.PI * t / (9.0 * 86400) + ((h >> 3) & 7))
                + 0.012 * Math.sin(2 * Math.PI * t / (47.0 * 86400) + ((h >> 6) & 7))
                + 0.020 * Math.sin(2 * Math.PI * t / (180.0 * 86400) + ((h >> 9) & 7));
        return rate * (1 + scale * wave);
    }

    /**
     * Value of 100 FROM (1 g when FROM is a metal) in TO at time t.
     */
    static double quote(String from, String to, long t) {
        double unit = METALS.contains(from) ? 1 : 100;
        return unit * usdRate(to, t) / usdRate(from, t);
    }

    private static Map<String, Object> currency(Map<String, String> q) {
        long now = now();
        String base = symbol(q, "base", "USD");
        Map<String, Double> rates = new LinkedHashMap<>();
        double baseRate = usdRate(base, now);
        for (String symbol : RATES.keySet()) {
            rates.put(symbol, round(usdRate(symbol, now) / baseRate, 6));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("base", base);
        answer.put("updated_at", now);
        answer.put("rates", rates);
        return answer;
    }

    private static Map<String, Object> ratesInfo(Map<String, String> q, String base) {
        long now = now();
        String from = symbol(q, "from", null);
        String to = symbol(q, "to", null);
        int lang = lang(q);
        boolean metal = METALS.contains(from) || METALS.contains(to);
        List<Map<String, Object>> typeSet = new ArrayList<>();
        for (String type : types(from, to)) {
            List<Map<String, Object>> durationSet = new ArrayList<>();
            for (String duration : durations(from, to)) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("duration", duration);
                d.put("title", TEXTS.get(duration)[lang]);
                durationSet.add(d);
            }
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("type", type);
            t.put("title", TEXTS.get(type)[lang]);
            t.put("subtitle", format(quote(from, to, now) * factor(type)));
            t.put("chart_title", from + "/" + to + " " + TEXTS.get(type)[lang]);
            t.put("duration_set", durationSet);
            typeSet.add(t);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("from", from);
        answer.put("to", to);
        answer.put("timezone", TimeZone.getDefault().getID());
        answer.put("hide_type", metal);
        answer.put("updated_at", now);
        answer.put("expired_at", now + 600);
        answer.put("type_set", typeSet);
        if ("USD".equals(from) && "CNY".equals(to)) answer.put("chart_ads", List.of(chartAd(base, now)));
        return answer;
    }

    /**
     * A chart ad for the promoted app, shown from a day ago to a month ahead.
     */
    private static Map<String, Object> chartAd(String base, long now) {
        Map<String, Object> pic = new LinkedHashMap<>();
        pic.put("url", base + "clover/images/chart_ad_daysmatter.png?w=640&h=200");
        pic.put("width", 320);
        pic.put("height", 100);
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("filter_scheme", "com.clover.daysmatter");
        ad.put("link", "http://apps.example/android?id=com.clover.daysmatter");
        ad.put("pic", pic);
        ad.put("time2d", now - 86400);
        ad.put("time2h", now + 30 * 86400L);
        ad.put("website_title", "倒数日");
        ad.put("on_devices", List.of("android"));
        ad.put("on_locales", List.of());
        ad.put("on_variants", List.of());
        ad.put("track_urls", List.of());
        return ad;
    }

    private static List<String> types(String from, String to) {
        List<String> types = new ArrayList<>();
        if (METALS.contains(from) || METALS.contains(to)) {
            types.add("spot");
        } else {
            types.addAll(TYPES.keySet());
        }
        return types;
    }

    private static List<String> durations(String from, String to) {
        List<String> durations = new ArrayList<>(DURATIONS.keySet());
        if (METALS.contains(from) || METALS.contains(to)) durations.remove("1d");
        return durations;
    }

    private static double factor(String type) {
        return TYPES.getOrDefault(type, 1.0);
    }

    private static Map<String, Object> chart(Map<String, String> q, String type, String duration, boolean spots) {
        String from = symbol(q, "from", null);
        String to = symbol(q, "to", null);
        if (type == null || !types(from, to).contains(type)) throw new BadRequest("unknown type " + type + " for " + from + "/" + to);
        if (duration == null || !durations(from, to).contains(duration)) throw new BadRequest("unknown duration " + duration + " for " + from + "/" + to);
        long[] d = DURATIONS.get(duration);
        long span = d[0], step = d[1];
        long now = now();
        long end = now;
        long start = end - span;
        List<List<Double>> quotes = new ArrayList<>();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        // points on whole steps, and the last one now
        List<Long> times = new ArrayList<>();
        for (long t = (start + step - 1) / step * step; t < end; t += step) times.add(t);
        times.add(end);
        for (long t : times) {
            double v = round(quote(from, to, t) * factor(type), 6);
            List<Double> point = new ArrayList<>();
            point.add((double) t);
            point.add(v);
            quotes.add(point);
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        double first = quotes.get(0).get(1);
        double last = quotes.get(quotes.size() - 1).get(1);
        double pad = (max - min) * 0.05;
        if (pad == 0) pad = Math.abs(max) * 0.001;

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("from", from);
        answer.put("to", to);
        answer.put("type", type);
        answer.put("duration", duration);
        answer.put("bar_type", d[2]);
        answer.put("bar_times", d[3]);
        answer.put("week_start", 1);
        answer.put("start_time", start);
        answer.put("end_time", end);
        answer.put("updated_at", now);
        answer.put("expired_at", now + (spots ? d[4] : 1800));
        answer.put("max_value", round(max + pad, 6));
        answer.put("min_value", round(Math.max(0, min - pad), 6));
        answer.put("quotes", quotes);
        if (spots) {
            int lang = lang(q);
            double change = (last - first) / first * 100;
            List<Map<String, String>> list = new ArrayList<>();
            list.add(spot(TEXTS.get("high")[lang], format(max), "E94B4B"));
            list.add(spot(TEXTS.get("low")[lang], format(min), "2DB36B"));
            list.add(spot(TEXTS.get("change")[lang], String.format(Locale.US, "%+.2f%%", change), change >= 0 ? "E94B4B" : "2DB36B"));
            answer.put("spots", list);
        }
        return answer;
    }

    private static Map<String, String> spot(String title, String subtitle, String color) {
        Map<String, String> spot = new LinkedHashMap<>();
        spot.put("title", title);
        spot.put("subtitle", subtitle);
        spot.put("color", color);
        return spot;
    }

    // ---------------------------------------------------------------- clover services

    /**
     * honored.json with ${base} replaced; the requesting app (package) is left out of apps, grids
     * and banners, themes are the ones listed for the requesting app, and texts given per
     * language ({"en": .., "zh_hans": ..}) are resolved for lang.
     */
    static String honored(Map<String, String> q, String base) throws IOException {
        Path file = Paths.get(System.getProperty("stub.honored.file", "stubs/com/calvotro/stubserver/honored.json"));
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("${base}", base);
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        String pkg = q.getOrDefault("package", "");
        String langKey = new String[]{"en", "zh_hans", "zh_hant", "ja"}[lang(q)];

        Set<Integer> dropped = new HashSet<>();
        JsonArray apps = new JsonArray();
        for (JsonElement app : array(data, "apps")) {
            if (pkg.equals(string(app, "schemes"))) {
                dropped.add(app.getAsJsonObject().get("hnd_id").getAsInt());
            } else {
                apps.add(app);
            }
        }
        JsonArray grids = new JsonArray();
        for (JsonElement grid : array(data, "grids")) {
            JsonObject g = grid.getAsJsonObject();
            if (g.has("apps")) {
                JsonArray ids = new JsonArray();
                for (JsonElement id : g.getAsJsonArray("apps")) {
                    if (!dropped.contains(id.getAsInt())) ids.add(id);
                }
                if (ids.size() == 0) continue;
                g.add("apps", ids);
            }
            grids.add(g);
        }
        JsonObject answer = new JsonObject();
        answer.add("apps", apps);
        answer.add("grids", grids);
        answer.add("banner_alert", without(array(data, "banner_alert"), pkg));
        answer.add("banner_rates_top", without(array(data, "banner_rates_top"), pkg));
        answer.add("banner_popups", array(data, "banner_popups"));
        JsonObject themes = data.has("themes") ? data.getAsJsonObject("themes") : new JsonObject();
        if (themes.has(q.getOrDefault("app", ""))) answer.add("themes", themes.get(q.get("app")));
        return GSON.toJson(localize(answer, langKey));
    }

    private static JsonArray without(JsonArray entries, String pkg) {
        JsonArray out = new JsonArray();
        for (JsonElement e : entries) {
            if (!pkg.equals(string(e, "bundle_id"))) out.add(e);
        }
        return out;
    }

    private static JsonElement localize(JsonElement e, String langKey) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) out.add(localize(item, langKey));
            return out;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject();
        if (o.has("en") && o.get("en").isJsonPrimitive()) {
            return o.has(langKey) ? o.get(langKey) : o.get("en");
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) out.add(entry.getKey(), localize(entry.getValue(), langKey));
        return out;
    }

    private static Map<String, Object> update(Map<String, String> q) {
        int version = intOr(q.get("version"), 0);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (latestVersion > version) {
            int lang = lang(q);
            answer.put("title", String.format(TEXTS.get("update_title")[lang], "(" + latestVersion + ")"));
            answer.put("desc", TEXTS.get("update_desc")[lang]);
            answer.put("confirm", TEXTS.get("update_confirm")[lang]);
            answer.put("version", latestVersion);
        }
        return answer;
    }

    private static String page(String name, Map<String, String> q) {
        String app = escape(q.getOrDefault("app", ""));
        String title;
        String body;
        switch (name) {
            case "user_agreement":
                title = "User Agreement";
                body = "<p>This is the stand-in user agreement of " + app + ". Use the app as you like; "
                        + "rates shown are for information only.</p>";
                break;
            case "privacy":
                title = "Privacy Policy";
                body = "<p>This is the stand-in privacy policy of " + app + ". The app sends no personal data; "
                        + "it asks this server for exchange rates with its language and version.</p>";
                break;
            default:
                title = "Feedback";
                if (q.containsKey("message")) {
                    System.out.println("feedback from " + q.get("app") + " " + q.get("version") + ": " + q.get("message"));
                    body = "<p>Thank you for your feedback.</p>";
                } else {
                    body = "<p>Version " + escape(q.getOrDefault("version", "")) + "</p>"
                            + "<form method=\"get\">"
                            + hidden(q, "app") + hidden(q, "lang") + hidden(q, "platform") + hidden(q, "channel") + hidden(q, "version")
                            + "<textarea name=\"message\" rows=\"6\" style=\"width:100%\"></textarea>"
                            + "<p><button type=\"submit\">Send</button></p></form>";
                }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String hidden(Map<String, String> q, String key) {
        return q.containsKey(key) ? "<input type=\"hidden\" name=\"" + key + "\" value=\"" + escape(q.get(key)) + "\">" : "";
    }

    /**
     * A w×h PNG of one colour chosen from the name.
     */
    static byte[] png(String name, int w, int h) throws IOException {
        w = Math.max(1, Math.min(w, 2048));
        h = Math.max(1, Math.min(h, 2048));
        int hash = name.hashCode() * 0x9E3779B1;
        int rgb = ((96 + ((hash >>> 24) & 0x7f)) << 16) | ((96 + ((hash >>> 16) & 0x7f)) << 8) | (96 + ((hash >>> 8) & 0x7f));
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) raw.write(row);
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        ihdr.write(int32(w));
        ihdr.write(int32(h));
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int32(data.length));
        out.write(t);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    // ---------------------------------------------------------------- helpers

    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String symbol(Map<String, String> q, String key, String def) {
        String s = q.get(key);
        if (s == null || s.isEmpty()) {
            if (def != null) return def;
            throw new BadRequest("missing " + key);
        }
        s = s.toUpperCase(Locale.ROOT);
        if (!RATES.containsKey(s)) throw new BadRequest("unknown currency " + s);
        return s;
    }

    private static String str(Map<String, String> q, String key) {
        return q.get(key);
    }

    /**
     * 0 en, 1 zh_hans, 2 zh_hant, 3 jp/ja, from the lang parameter.
     */
    private static int lang(Map<String, String> q) {
        String lang = q.getOrDefault("lang", "en");
        switch (lang) {
            case "zh_hans":
                return 1;
            case "zh_hant":
                return 2;
            case "jp":
            case "ja":
                return 3;
            default:
                return 0;
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String string(JsonElement e, String key) {
        JsonObject o = e.getAsJsonObject();
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static int intOr(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double round(double v, int places) {
        double p = Math.pow(10, places);
        return Math.round(v * p) / p;
    }

    private static String format(double v) {
        return new DecimalFormat("#,##0.0000", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        return "http://" + host + "/";
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("error", message);
        send(exchange, code, "application/json; charset=utf-8", bytes(GSON.toJson(answer)));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
