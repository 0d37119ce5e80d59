/*
 * Stand-in for the app's weather back end, which can't be reached here: the proxy that the app asks at
 * <base>/api.php?param=Base64(UTF-8 query), answering with a Base64 body, and the IP lookup at
 * <ipbase>/me?auth=<key>, answering plain JSON. A JDK HttpServer on 127.0.0.1.
 * Query types: 8 forecast (Dark Sky JSON in °F, mph, mbar, mm), 9 forecast at a time (that local day),
 * 4 geocoding (Google JSON, latlng= or address=), 1 a key for the IP lookup, which the server issues and checks.
 * Every answer is computed from the request: sun times from the sunrise equation, the moon phase from the
 * mean lunation, temperature from latitude, season and hour, clouds, rain and wind from slow cycles of time
 * and place. Places come from gazetteer.txt; the IP lookup answers the home place given at construction.
 * Runs and tests point the app at url() through the system properties weather.api.url and weather.ip.url.
 * It also serves the radar map page (<base>/embed2.html?lat=&lon=&overlay=&metric...=, system property weather.radar.url).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeatherServer {
    /** One gazetteer line: city;country;code;region;lat;lng;zone. */
    static final class Place {
        final String city, country, code, region, zone;
        final double lat, lng;

        Place(String[] f) {
            city = f[0]; country = f[1]; code = f[2]; region = f[3];
            lat = Double.parseDouble(f[4]); lng = Double.parseDouble(f[5]); zone = f[6];
        }
    }

    static final List<Place> PLACES = new ArrayList<>();
    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WeatherServer.class.getResourceAsStream("gazetteer.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) PLACES.add(new Place(line.split(";")));
            }
        } catch (IOException e) {
            throw new IllegalStateException("gazetteer.txt", e);
        }
    }

    private final int port;
    private final Place home;
    /** The one key this server issues: derived from its home place, so a key the app keeps stays valid after a restart. */
    private final String key;
    private HttpServer server;
    private ExecutorService pool;

    /** port 0 takes a free port; homePlace is a gazetteer city, the answer of the IP lookup. */
    public WeatherServer(int port, String homePlace) {
        this.port = port;
        this.home = PLACES.stream().filter(p -> p.city.equalsIgnoreCase(homePlace)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("not in the gazetteer: " + homePlace));
        this.key = UUID.nameUUIDFromBytes(("ip-lookup " + home.city).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public WeatherServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.createContext("/embed2.html", this::radar);
        pool = Executors.newFixedThreadPool(2);
        server.setExecutor(pool);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The base URL of both the proxy and the IP lookup. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
            if (!"GET".equals(ex.getRequestMethod())) throw new Failure(405, "GET only");
            if (path.equals("/me")) {
                String auth = query != null && query.startsWith("auth=") ? query.substring(5) : "";
                if (!auth.equals(key)) throw new Failure(401, "unknown key");
                body = ipLookup(ex.getRemoteAddress().getAddress().getHostAddress()).toString();
            } else if (path.equals("/api.php") && query != null && query.startsWith("param=")) {
                String param = query.substring(6);
                if (param.contains("%")) param = URLDecoder.decode(param.replace("+", "%2B"), StandardCharsets.UTF_8);
                String decoded;
                try {
                    decoded = new String(Base64.getMimeDecoder().decode(param.replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    throw new Failure(400, "param is not Base64");
                }
                String answer = proxy(decoded);
                body = Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8));
            } else {
                throw new Failure(404, "no such service: " + path);
            }
        } catch (Failure f) {
            status = f.status;
            body = "{\"code\":" + f.status + ",\"error\":\"" + f.getMessage() + "\"}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"code\":400,\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The radar map page (MapWeatherScreen's weather.radar.url): a plain HTML page naming the layer
     * (overlay=), the place (lat=, lon=, with the nearest gazetteer city) and the units (metric*=) asked for.
     */
    private void radar(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String overlay = param("?" + query, "overlay"), lat = param("?" + query, "lat"), lon = param("?" + query, "lon");
        StringBuilder units = new StringBuilder();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("metric")) units.append(units.length() == 0 ? "" : ", ").append(URLDecoder.decode(pair, StandardCharsets.UTF_8));
        }
        Place near = lat == null || lon == null ? null : nearest(coordinate(lat, 90), coordinate(lon, 180));
        String body = "<html><body><h1>Radar: " + overlay + "</h1><p>Place: " + lat + ", " + lon
                + (near == null ? "" : " (near " + near.city + ", " + near.country + ")") + "</p><p>Units: " + units + "</p></body></html>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(overlay == null || near == null ? 400 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The decoded query: version=1&type=<n>&app_id=...&request=<upstream URL, taken whole>. */
    private String proxy(String query) {
        int at = query.indexOf("request=");
        if (at < 0 || !query.startsWith("version=1&")) throw new Failure(400, "no request");
        String head = query.substring(0, at), request = query.substring(at + 8);
        String type = head.replaceAll(".*type=(\\d+).*", "$1");
        switch (type) {
            case "1":
                return key;
            case "8":
            case "9": {
                // Only the last path segment is read, so the key in the path is not checked, and
                // options after '?' such as units or exclude are dropped. Answers therefore always
                // come in us units with every block, where Dark Sky checks the key and honours
                // those options.
                String[] args = request.replaceAll("\\?.*", "").replaceAll(".*/", "").split(",");
                double lat = coordinate(args[0], 90), lng = coordinate(args[1], 180);
                if (type.equals("8") != (args.length == 2) || args.length > 3) throw new Failure(400, "bad forecast request");
                // The time must be whole unix seconds; anything else fails to parse and gets a
                // 400, whereas Dark Sky's time machine also accepts a local ISO 8601 time.
                return type.equals("8") ? forecast(lat, lng, Instant.now().getEpochSecond(), false).toString()
                        : forecast(lat, lng, Long.parseLong(args[2]), true).toString();
            }
            case "4": {
                // The key= parameter of the geocoding request is never read, so any key gets
                // results, unlike Google's geocoding service, which answers REQUEST_DENIED for a
                // key it doesn't accept.
                String latlng = param(request, "latlng"), address = param(request, "address");
                if (latlng != null) {
                    String[] ll = latlng.split(",");
                    return reverseGeocode(coordinate(ll[0], 90), coordinate(ll[1], 180)).toString();
                }
                if (address != null) return forwardGeocode(address).toString();
                throw new Failure(400, "latlng or address needed");
            }
            default:
                throw new Failure(400, "unknown type " + type);
        }
    }

    private static String param(String url, String name) {
        for (String pair : url.replaceAll("^[^?]*\\?", "").split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static double coordinate(String text, double limit) {
        double value = Double.parseDouble(text.trim());
        if (Double.isNaN(value) || Math.abs(value) > limit) throw new Failure(400, "coordinate out of range");
        return value;
    }

    // ---- places ----

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double c = Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl);
        return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
    }

    static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : PLACES) {
            if (best == null || distanceKm(lat, lng, p.lat, p.lng) < distanceKm(lat, lng, best.lat, best.lng)) best = p;
        }
        return best;
    }

    /** The nearest city's zone within 800 km, otherwise the whole-hour zone of lng/15. */
    static ZoneId zone(double lat, double lng) {
        Place p = nearest(lat, lng);
        if (distanceKm(lat, lng, p.lat, p.lng) <= 800) return ZoneId.of(p.zone);
        long hours = Math.round(lng / 15);
        return ZoneId.of(hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours));
    }

    private JsonObject ipLookup(String ip) {
        JsonObject o = new JsonObject();
        o.addProperty("ip_address", ip);
        o.addProperty("city", home.city);
        o.addProperty("region", home.region);
        o.addProperty("country", home.country);
        o.addProperty("country_code", home.code);
        o.addProperty("latitude", home.lat);
        o.addProperty("longitude", home.lng);
        o.addProperty("timezone", home.zone);
        return o;
    }

    private static JsonObject geocodeResult(Place p) {
        JsonObject r = new JsonObject();
        JsonArray components = new JsonArray();
        components.add(component(p.city, p.city, "locality", "political"));
        components.add(component(p.region, p.region, "administrative_area_level_1", "political"));
        components.add(component(p.country, p.code, "country", "political"));
        r.add("address_components", components);
        r.addProperty("formatted_address", p.city + ", " + p.country);
        JsonObject location = new JsonObject(), geometry = new JsonObject();
        location.addProperty("lat", p.lat);
        location.addProperty("lng", p.lng);
        geometry.add("location", location);
        r.add("geometry", geometry);
        JsonArray types = new JsonArray();
        types.add("locality");
        types.add("political");
        r.add("types", types);
        return r;
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        JsonObject c = new JsonObject();
        c.addProperty("long_name", longName);
        c.addProperty("short_name", shortName);
        JsonArray t = new JsonArray();
        for (String type : types) t.add(type);
        c.add("types", t);
        return c;
    }

    private static JsonObject geocodeAnswer(List<Place> found) {
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        found.forEach(p -> results.add(geocodeResult(p)));
        o.add("results", results);
        o.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return o;
    }

    /** The nearest gazetteer city within 500 km of the point. */
    static JsonObject reverseGeocode(double lat, double lng) {
        Place p = nearest(lat, lng);
        return geocodeAnswer(distanceKm(lat, lng, p.lat, p.lng) <= 500 ? List.of(p) : List.of());
    }

    /** Cities whose name, "city, country", country or country code starts with the address. */
    static JsonObject forwardGeocode(String address) {
        String a = address.trim().toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place p : PLACES) {
            if (!a.isEmpty() && ((p.city + ", " + p.country).toLowerCase(Locale.ROOT).startsWith(a)
                    || p.country.toLowerCase(Locale.ROOT).startsWith(a) || p.code.equalsIgnoreCase(a))) found.add(p);
        }
        return geocodeAnswer(found);
    }

    // ---- sky ----

    /** Sunrise equation for the local date: {rise, set, transit} in unix seconds, rise/set NaN in polar day or night, and the declination. */
    static double[] sun(double lat, double lng, LocalDate date) {
        double n = date.toEpochDay() - 10957; // days since 2000-01-01 (J2000 noon is JD 2451545)
        double jStar = n - lng / 360;
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double c = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double decl = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.4397)));
        double phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double w = Math.abs(cosW) > 1 ? Double.NaN : Math.toDegrees(Math.acos(cosW));
        return new double[]{unix(transit - w / 360), unix(transit + w / 360), unix(transit), decl, cosW};
    }

    private static double unix(double julian) {
        return (julian - 2440587.5) * 86400;
    }

    /** Fraction of the lunation (0 new, 0.5 full) from the mean synodic month since the new moon of 2000-01-06. */
    static double moonPhase(long time) {
        double days = (time - 947182440L) / 86400.0;
        double phase = (days / 29.530588853) % 1;
        return round(phase < 0 ? phase + 1 : phase, 2);
    }

    // ---- weather ----

    private static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double cycle(long time, double days, double shift) {
        return Math.sin(2 * Math.PI * time / (days * 86400) + shift);
    }

    /** Conditions at one place and instant, in Dark Sky's "us" units (precipitation in mm). */
    static JsonObject conditions(double lat, double lng, long time, ZoneId zone) {
        LocalDate date = Instant.ofEpochSecond(time).atZone(zone).toLocalDate();
        double[] sun = sun(lat, lng, date);
        boolean day = Double.isNaN(sun[0]) ? sun[4] < -1 : time >= sun[0] && time < sun[1];
        double solarHour = ((time / 3600.0 + lng / 15) % 24 + 24) % 24;
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 200) / 365.25) * Math.signum(lat);
        double cloud = clamp(0.5 + 0.6 * cycle(time, 4.7, lat * 0.21 + lng * 0.11), 0, 1);
        double hourWave = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        double celsius = 27 - 0.007 * lat * lat + 0.2 * Math.abs(lat) * season + (4 + 3 * (1 - cloud)) * hourWave
                + 3 * cycle(time, 6.3, lng * 0.05);
        double humidity = clamp(0.35 + 0.45 * cloud - 0.12 * hourWave + 0.1 * Math.cos(Math.toRadians(lat)), 0.05, 1);
        double precipProbability = cloud > 0.8 ? (cloud - 0.8) / 0.2 * (0.5 + 0.5 * cycle(time, 2.1, lng * 0.17)) : 0;
        double precipIntensity = 3 * precipProbability * precipProbability;
        double wind = 4 + 0.1 * Math.abs(lat) + 9 * (0.5 + 0.5 * cycle(time, 3.3, lat * 0.07 - lng * 0.13));
        double gamma = Math.log(humidity) + 17.62 * celsius / (243.12 + celsius);
        double dewCelsius = 243.12 * gamma / (17.62 - gamma);
        boolean fog = humidity >= 0.92 && wind < 6 && precipProbability == 0;
        double fahrenheit = celsius * 9 / 5 + 32;
        double elevation = Math.sin(Math.toRadians(lat)) * Math.sin(sun[3]) + Math.cos(Math.toRadians(lat)) * Math.cos(sun[3])
                * Math.cos(2 * Math.PI * (time - sun[2]) / 86400);
        String precipType = precipIntensity < 0.01 ? null : celsius <= 0 ? "snow" : celsius <= 2 ? "sleet" : "rain";

        JsonObject o = new JsonObject();
        o.addProperty("time", time);
        o.addProperty("summary", summary(precipType, precipIntensity, fog, wind, cloud, humidity, celsius));
        o.addProperty("icon", icon(precipType, fog, wind, cloud, day));
        o.addProperty("precipIntensity", round(precipIntensity, 2));
        o.addProperty("precipProbability", round(precipProbability, 2));
        if (precipType != null) o.addProperty("precipType", precipType);
        o.addProperty("temperature", round(fahrenheit, 2));
        o.addProperty("apparentTemperature", round(apparent(fahrenheit, humidity, wind), 2));
        o.addProperty("dewPoint", round(dewCelsius * 9 / 5 + 32, 2));
        o.addProperty("humidity", round(humidity, 2));
        o.addProperty("pressure", round(1013 + 10 * cycle(time, 5.9, lat * 0.1) - 12 * precipProbability, 1));
        o.addProperty("windSpeed", round(wind, 2));
        o.addProperty("windBearing", (int) ((180 + 180 * cycle(time, 5.1, lng * 0.03)) % 360));
        o.addProperty("cloudCover", round(cloud, 2));
        o.addProperty("uvIndex", Math.round(Math.max(0, elevation) * 11 * (1 - 0.6 * cloud)));
        o.addProperty("visibility", round(fog ? 0.6 : 10 * (1 - 0.6 * precipProbability), 2));
        o.addProperty("ozone", round(290 + 0.6 * Math.abs(lat) + 15 * season, 1));
        return o;
    }

    /** Wind chill (NWS) below 50 °F with wind over 3 mph, heat index (Steadman) from 80 °F, else the temperature. */
    static double apparent(double f, double humidity, double wind) {
        if (f <= 50 && wind > 3) {
            double v = Math.pow(wind, 0.16);
            return 35.74 + 0.6215 * f - 35.75 * v + 0.4275 * f * v;
        }
        if (f >= 80) return 0.5 * (f + 61 + (f - 68) * 1.2 + humidity * 100 * 0.094);
        return f;
    }

    static String summary(String precipType, double intensity, boolean fog, double wind, double cloud, double humidity, double celsius) {
        if (precipType != null) {
            String kind = Character.toUpperCase(precipType.charAt(0)) + precipType.substring(1);
            return intensity < 0.5 ? "Light " + kind : intensity >= 2.5 ? "Heavy " + kind : kind;
        }
        if (fog) return "Foggy";
        if (wind > 20) return "Windy";
        String sky = cloud < 0.2 ? "Clear" : cloud < 0.5 ? "Partly Cloudy" : cloud < 0.85 ? "Mostly Cloudy" : "Overcast";
        if (humidity >= 0.85 && celsius >= 21) return sky.equals("Clear") ? "Humid" : "Humid and " + sky;
        return sky;
    }

    static String icon(String precipType, boolean fog, double wind, double cloud, boolean day) {
        if (precipType != null) return precipType;
        if (fog) return "fog";
        if (wind > 20) return "wind";
        if (cloud < 0.2) return day ? "clear-day" : "clear-night";
        if (cloud < 0.85) return day ? "partly-cloudy-day" : "partly-cloudy-night";
        return "cloudy";
    }

    /** One local day from its hours: extremes, means, the sun and the moon. */
    static JsonObject daily(double lat, double lng, LocalDate date, ZoneId zone, JsonArray hours) {
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, appMin = Double.MAX_VALUE, appMax = -Double.MAX_VALUE;
        double precipMax = 0, probMax = 0, precipSum = 0, uvMax = 0;
        JsonObject wettest = null, noon = hours.get(hours.size() / 2).getAsJsonObject();
        for (int i = 0; i < hours.size(); i++) {
            JsonObject h = hours.get(i).getAsJsonObject();
            double t = h.get("temperature").getAsDouble(), a = h.get("apparentTemperature").getAsDouble();
            min = Math.min(min, t); max = Math.max(max, t); appMin = Math.min(appMin, a); appMax = Math.max(appMax, a);
            double p = h.get("precipIntensity").getAsDouble();
            precipSum += p;
            if (p > precipMax) { precipMax = p; wettest = h; }
            probMax = Math.max(probMax, h.get("precipProbability").getAsDouble());
            uvMax = Math.max(uvMax, h.get("uvIndex").getAsDouble());
        }
        long start = date.atStartOfDay(zone).toEpochSecond();
        double[] sun = sun(lat, lng, date);
        JsonObject d = new JsonObject();
        JsonObject shown = wettest != null ? wettest : noon;
        d.addProperty("time", start);
        d.addProperty("summary", shown.get("summary").getAsString() + " throughout the day.");
        d.addProperty("icon", shown.get("icon").getAsString().replace("-night", "-day"));
        if (!Double.isNaN(sun[0])) {
            d.addProperty("sunriseTime", Math.round(sun[0]));
            d.addProperty("sunsetTime", Math.round(sun[1]));
        }
        d.addProperty("moonPhase", moonPhase(start + 43200));
        d.addProperty("precipIntensity", round(precipSum / hours.size(), 2));
        d.addProperty("precipIntensityMax", round(precipMax, 2));
        d.addProperty("precipProbability", round(probMax, 2));
        if (wettest != null && wettest.has("precipType")) d.add("precipType", wettest.get("precipType"));
        d.addProperty("temperatureMin", min);
        d.addProperty("temperatureMax", max);
        // Low and High are the same as Min and Max over the calendar day here, whereas Dark Sky
        // gives the daytime high and an overnight low that runs into the next morning.
        d.addProperty("temperatureLow", min);
        d.addProperty("temperatureHigh", max);
        d.addProperty("apparentTemperatureMin", appMin);
        d.addProperty("apparentTemperatureMax", appMax);
        d.addProperty("uvIndex", (long) uvMax);
        for (String key : new String[]{"dewPoint", "humidity", "pressure", "windSpeed", "windBearing", "cloudCover", "visibility", "ozone"}) {
            d.add(key, noon.get(key));
        }
        return d;
    }

    private static JsonArray hoursOfDay(double lat, double lng, LocalDate date, ZoneId zone) {
        JsonArray hours = new JsonArray();
        long end = date.plusDays(1).atStartOfDay(zone).toEpochSecond();
        for (long t = date.atStartOfDay(zone).toEpochSecond(); t < end; t += 3600) hours.add(conditions(lat, lng, t, zone));
        return hours;
    }

    private static JsonObject block(JsonArray data) {
        JsonObject first = data.get(0).getAsJsonObject(), b = new JsonObject();
        b.add("summary", first.get("summary"));
        b.add("icon", first.get("icon"));
        b.add("data", data);
        return b;
    }

    /**
     * A forecast (now: the next 48 hours and 8 days) or a time-machine answer (atTime: that local day's
     * hours and that one day), as Dark Sky shapes them.
     */
    static JsonObject forecast(double lat, double lng, long time, boolean atTime) {
        ZoneId zone = zone(lat, lng);
        LocalDate today = Instant.ofEpochSecond(time).atZone(zone).toLocalDate();
        JsonObject o = new JsonObject();
        o.addProperty("latitude", lat);
        o.addProperty("longitude", lng);
        o.addProperty("timezone", zone.getId());
        o.addProperty("offset", zone.getRules().getOffset(Instant.ofEpochSecond(time)).getTotalSeconds() / 3600.0);
        o.add("currently", conditions(lat, lng, time, zone));
        JsonArray hourly = new JsonArray(), days = new JsonArray();
        if (atTime) {
            hourly = hoursOfDay(lat, lng, today, zone);
            days.add(daily(lat, lng, today, zone, hourly));
        } else {
            long hour = time - time % 3600;
            for (int i = 0; i < 48; i++) hourly.add(conditions(lat, lng, hour + i * 3600L, zone));
            for (int i = 0; i < 8; i++) days.add(daily(lat, lng, today.plusDays(i), zone, hoursOfDay(lat, lng, today.plusDays(i), zone)));
        }
        o.add("hourly", block(hourly));
        o.add("daily", block(days));
        JsonObject flags = new JsonObject();
        flags.addProperty("units", "us");
        o.add("flags", flags);
        return o;
    }
}
