// Stands in for Google's geocode (JSON) and directions (XML) web services: a small Singapore gazetteer,
// forward/reverse geocoding against it, and L-shaped routes in Google's encoded-polyline format.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Geo {
    /** name|postal code|street|lat|lng */
    static final String PLACES = """
            Raffles Place|048616|5 Raffles Place|1.2840|103.8514
            Marina Bay Sands|018956|10 Bayfront Avenue|1.2834|103.8607
            Gardens by the Bay|018953|18 Marina Gardens Drive|1.2816|103.8636
            Suntec City|038983|3 Temasek Boulevard|1.2950|103.8590
            Bugis Junction|188021|200 Victoria Street|1.2993|103.8555
            Chinatown Point|059413|133 New Bridge Road|1.2850|103.8446
            Tanjong Pagar Centre|078881|7 Wallich Street|1.2764|103.8458
            Singapore General Hospital|169608|Outram Road|1.2796|103.8354
            ION Orchard|238801|2 Orchard Turn|1.3040|103.8318
            Botanic Gardens|259569|1 Cluny Road|1.3138|103.8159
            Novena Square|307683|238 Thomson Road|1.3201|103.8437
            Toa Payoh HDB Hub|310480|480 Lorong 6 Toa Payoh|1.3327|103.8478
            Junction 8 Bishan|579837|9 Bishan Place|1.3507|103.8487
            Ang Mo Kio Hub|569933|53 Ang Mo Kio Avenue 3|1.3691|103.8484
            NEX Serangoon|556083|23 Serangoon Central|1.3508|103.8723
            Paya Lebar Quarter|409051|10 Paya Lebar Road|1.3176|103.8929
            Bedok Mall|467360|311 New Upper Changi Road|1.3248|103.9293
            Tampines Mall|529510|4 Tampines Central 5|1.3526|103.9447
            Changi City Point|486038|5 Changi Business Park Central 1|1.3343|103.9628
            Changi Airport Terminal 3|819663|65 Airport Boulevard|1.3554|103.9864
            Jewel Changi Airport|819666|78 Airport Boulevard|1.3602|103.9898
            Compass One Sengkang|545078|1 Sengkang Square|1.3923|103.8951
            Waterway Point Punggol|828761|83 Punggol Central|1.4065|103.9022
            Northpoint City Yishun|769098|930 Yishun Avenue 2|1.4294|103.8354
            Causeway Point Woodlands|738099|1 Woodlands Square|1.4361|103.7860
            Singapore Zoo|729826|80 Mandai Lake Road|1.4043|103.7930
            Jurong Point|648886|1 Jurong West Central 2|1.3397|103.7066
            Nanyang Technological University|639798|50 Nanyang Avenue|1.3483|103.6831
            National University of Singapore|119077|21 Lower Kent Ridge Road|1.2966|103.7764
            Clementi Mall|129588|3155 Commonwealth Avenue West|1.3150|103.7645
            VivoCity|098585|1 HarbourFront Walk|1.2644|103.8223
            Resorts World Sentosa|098269|8 Sentosa Gateway|1.2540|103.8238
            """;
    static final List<String[]> GAZ = new ArrayList<>();
    static {
        for (String line : PLACES.split("\n")) if (!line.isBlank()) GAZ.add(line.trim().split("\\|"));
    }
    private static final List<String> STOP = List.of("singapore", "australia", "road", "avenue", "street", "place", "central", "the", "of");

    static double lat(String[] p) { return Double.parseDouble(p[3]); }
    static double lng(String[] p) { return Double.parseDouble(p[4]); }
    static String address(String[] p) { return p[2] + ", Singapore " + p[1]; }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Reverse lookups snap to the single nearest gazetteer entry, and forward queries match only
     * these entries by shared words, where Google's service resolves addresses anywhere.
     */
    static String[] nearest(double lat, double lng) {
        String[] best = null;
        for (String[] p : GAZ)
            if (best == null || metres(lat, lng, lat(p), lng(p)) < metres(lat, lng, lat(best), lng(best))) best = p;
        return best;
    }

    /** Places whose name, street or postal code share words with the query, best first. */
    static List<String[]> search(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        Map<String[], Integer> score = new LinkedHashMap<>();
        for (String[] p : GAZ) {
            int n = q.contains(p[1]) ? 100 : 0;
            for (String w : q.split("[^a-z0-9]+"))
                if (w.length() > 1 && !STOP.contains(w) && (" " + p[0] + " " + p[2] + " ").toLowerCase(Locale.ROOT).contains(" " + w + " ")) n++;
            if (n > 0) score.put(p, n);
        }
        List<String[]> hits = new ArrayList<>(score.keySet());
        hits.sort((a, b) -> score.get(b) - score.get(a));
        return hits.subList(0, Math.min(5, hits.size()));
    }

    /** Geocode JSON: address_components in the order the app reads them: city, country, postal code, then street. */
    static String geocode(Map<String, String> q) {
        List<String[]> found = new ArrayList<>();
        double[] ll = latLng(q.get("latlng"));
        if (ll != null) {
            String[] p = nearest(ll[0], ll[1]);
            if (metres(ll[0], ll[1], lat(p), lng(p)) < 60000) found.add(p);
        } else found = search(q.get("address"));
        List<Object> results = new ArrayList<>();
        for (String[] p : found)
            results.add(Json.m("formatted_address", address(p),
                    "address_components", List.of(part("Singapore", "Singapore", "locality"), part("Singapore", "SG", "country"),
                            part(p[1], p[1], "postal_code"), part(p[2], p[2], "route")),
                    "geometry", Json.m("location", Json.m("lat", lat(p), "lng", lng(p)))));
        return Json.of(Json.m("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results));
    }

    private static Map<String, Object> part(String longName, String shortName, String type) {
        return Json.m("long_name", longName, "short_name", shortName, "types", List.of(type));
    }

    static double[] latLng(String s) {
        try {
            String[] a = s.split(",");
            return new double[]{Double.parseDouble(a[0].trim()), Double.parseDouble(a[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Directions XML: an L-shaped route (along the origin's latitude, then north/south) as 1-2 steps. */
    static String directions(Map<String, String> q) {
        double[] a = latLng(q.get("origin")), b = latLng(q.get("destination"));
        if (a == null || b == null) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>NOT_FOUND</status></DirectionsResponse>";
        double[][] corners = {a, {a[0], b[1]}, b};
        StringBuilder steps = new StringBuilder();
        double total = 0;
        // Steps follow straight lines rather than roads and carry no duration or instructions,
        // both of which Google's direction steps include.
        for (int i = 0; i < 2; i++) {
            double[] s = corners[i], e = corners[i + 1];
            double d = metres(s[0], s[1], e[0], e[1]);
            if (d < 1 && !(i == 1 && total < 1)) continue;
            total += d;
            List<double[]> pts = new ArrayList<>();
            for (int k = 0; k <= 4; k++) pts.add(new double[]{s[0] + (e[0] - s[0]) * k / 4, s[1] + (e[1] - s[1]) * k / 4});
            steps.append("<step>").append(loc("start_location", s)).append(loc("end_location", e)).append("<polyline><points>")
                    .append(encode(pts)).append("</points></polyline>").append(value("distance", d)).append("</step>");
        }
        // The leg duration is only the straight-line total divided by 8.33, not a travel-time
        // estimate from road or traffic data.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route><leg>" + steps
                + value("duration", total / 8.33) + value("distance", total) + loc("start_location", a) + loc("end_location", b)
                + "</leg><overview_polyline><points>" + encode(List.of(corners)) + "</points></overview_polyline></route></DirectionsResponse>";
    }

    private static String loc(String tag, double[] p) {
        return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
    }

    private static String value(String tag, double v) {
        return "<" + tag + "><value>" + Math.round(v) + "</value></" + tag + ">";
    }

    /** Google's encoded-polyline algorithm (1e5 precision, zig-zag, 5-bit chunks + 63). */
    static String encode(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(sb, lat - pLat);
            chunk(sb, lng - pLng);
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    private static void chunk(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
