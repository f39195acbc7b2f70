// Stand-in for the app's weather server, which can't be had; used by the tests and the local start.
// One row of stubs/data/places.tsv: a place and the weather it has now.
package stubs.weather;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

record Place(String woeid, String name, String country, String countryCode, String countryWoeid,
             String admin1, String admin1Woeid, String admin2, String admin2Woeid, String admin3, String admin3Woeid,
             double latitude, double longitude, ZoneId zone, boolean hot,
             int conditionCode, int tempC, int lowC, int highC, int humidity, int pressure,
             int windSpeed, int windDegree, int uvIndex, int visibility, int pm25) {

    /** Reads the tab-separated file; the first line names the columns, in any order. */
    static List<Place> load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        List<String> head = Arrays.asList(lines.get(0).split("\t"));
        List<Place> places = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Row r = name -> cells[head.indexOf(name)].trim();
            places.add(new Place(r.get("woeid"), r.get("name"), r.get("country"), r.get("countryCode"),
                    r.get("countryWoeid"), r.get("admin1"), r.get("admin1Woeid"), r.get("admin2"), r.get("admin2Woeid"),
                    r.get("admin3"), r.get("admin3Woeid"), Double.parseDouble(r.get("latitude")),
                    Double.parseDouble(r.get("longitude")), ZoneId.of(r.get("timezone")), "1".equals(r.get("hot")),
                    r.i("conditionCode"), r.i("tempC"), r.i("lowC"), r.i("highC"), r.i("humidity"), r.i("pressure"),
                    r.i("windSpeed"), r.i("windDegree"), r.i("uvIndex"), r.i("visibility"), r.i("pm25")));
        }
        return places;
    }

    private interface Row {
        String get(String column);

        default int i(String column) {
            return Integer.parseInt(get(column));
        }
    }

    /** Great-circle distance in km. */
    double distanceTo(double lat, double lon) {
        double p1 = Math.toRadians(latitude), p2 = Math.toRadians(lat);
        double dp = p2 - p1, dl = Math.toRadians(lon - longitude);
        double a = Math.pow(Math.sin(dp / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    void appendXml(Xml x) {
        x.open("place").leaf("woeid", woeid).leaf("name", name);
        x.leafWithAttrs("country", country, "code", countryCode, "woeid", countryWoeid);
        x.leafWithAttrs("admin1", admin1, "woeid", admin1Woeid);
        x.leafWithAttrs("admin2", admin2, "woeid", admin2Woeid);
        x.leafWithAttrs("admin3", admin3, "woeid", admin3Woeid);
        x.open("centroid").leaf("latitude", latitude).leaf("longitude", longitude).close("centroid");
        x.leaf("timezone", zone.getId()).close("place");
    }
}
