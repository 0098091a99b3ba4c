/*
 * Stand-in for the VTS tracking server's database, used by VtsServer: loads vts-data.json (users,
 * companies, vehicles with their GPS points) and works out from the points each vehicle's state,
 * time in each state, distance (haversine), speeds, stops and alerts for a time range.
 */
package vtsserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

public class VtsData {
    static final long MIN = 60_000L;
    /** A vehicle whose last point is older than this is INACTIVE; so is the time past it in a gap. */
    static final long INACTIVE_AFTER = 120 * MIN;
    /** The states in the order of Figures.ms; NODATA is a vehicle without points. */
    static final List<String> STATES = Arrays.asList("RUNNING", "IDLE", "STOP", "INACTIVE", "NODATA");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static class User { int id; String name, password, cluster; int[] vehicles; }
    static class Company { int id; String name; }
    static class Vehicle {
        int id, company, lag;
        String no, type, driver, imei, sim, model, branch;
        double odo;
        List<Point> points = new ArrayList<>();
    }
    /** A GPS point; after loading, io and f hold the carried-over values and time, lat, lon, km are set. */
    static class Point {
        Integer d, ago, f;
        int v;
        String t, at, io, al;
        transient long time;
        transient double lat, lon, km;
    }
    static class Alert { Vehicle vehicle; Point p; String text; }
    /** One leg of a route: the points driven to a place, the arrival there and the departure (null: none). */
    static class Leg { List<Point> pts; Point arr, dep; boolean parked; }
    /** Figures of a vehicle over a range: ms in RUNNING, IDLE, STOP, INACTIVE; km; max speed; alerts; stops. */
    static class Figures { long[] ms = new long[4]; double km; int max, alerts, stops; }

    List<User> users;
    List<Company> companies;
    Map<String, double[]> places;
    List<Vehicle> vehicles;
    transient long now;
    transient List<Alert> alerts = new ArrayList<>();

    /** Loads the data file; point times are placed relative to start, which becomes "now" (to the minute). */
    static VtsData load(String file, long start) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        VtsData d = new Gson().fromJson(json, VtsData.class);
        d.now = start / MIN * MIN;
        LocalDate today = day(d.now);
        // Points given in minutes before the start stay within today: shortly after midnight their
        // offsets shrink in proportion, so the earlier days' figures never change.
        double shrink = Math.min(1, (d.now - millis(today.atStartOfDay())) / (151.0 * MIN));
        for (Vehicle v : d.vehicles) {
            String io = "0000";
            int fuel = 0;
            Point prev = null;
            for (Point p : v.points) {
                p.time = p.ago != null ? d.now - Math.round(p.ago * MIN * shrink) : millis(today.plusDays(p.d).atTime(LocalTime.parse(p.t)));
                double[] ll = d.places.get(p.at);
                p.lat = ll[0];
                p.lon = ll[1];
                p.io = io = p.io != null ? p.io : io;
                p.f = fuel = p.f != null ? p.f : fuel;
                p.km = prev == null ? v.odo : prev.km + haversine(prev, p);
                prev = p;
            }
            for (int i = 0; i < v.points.size(); i++) {
                Point p = v.points.get(i);
                if (p.al != null) {
                    Alert a = new Alert();
                    a.vehicle = v;
                    a.p = p;
                    a.text = alertText(v.points, i);
                    d.alerts.add(a);
                }
            }
        }
        d.alerts.sort((a, b) -> Long.compare(b.p.time, a.p.time));
        return d;
    }

    /** The alert text of the point at i, from its category and the points. */
    static String alertText(List<Point> ps, int i) {
        Point p = ps.get(i);
        switch (p.al) {
            case "Speeding":
                return p.al + " " + p.v + " km/h";
            case "Ignition":
                return p.al + " " + port(p, 0);
            case "Fuel Sensor":
                return p.al + ": fuel dropped " + (i > 0 ? ps.get(i - 1).f - p.f : 0) + " l";
            case "Over Stay":
            case "Idling":
                int k = i;
                while (k > 0 && state(ps.get(k - 1)).equals(state(p))) k--;
                return p.al + " " + hm(p.time - ps.get(k).time);
            default:
                return p.al;
        }
    }

    static double haversine(Point a, Point b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static boolean on(Point p) { return p.io.charAt(0) == '1'; }

    /** The state a point shows: ignition off STOP, on and moving RUNNING, on and still IDLE. */
    static String state(Point p) { return !on(p) ? "STOP" : p.v > 0 ? "RUNNING" : "IDLE"; }

    /** Port k (0 ignition, 1 AC, 2 power, 3 GPS) as the app shows it: On, Off, or 0 when not fitted or no point. */
    static String port(Point p, int k) {
        char c = p == null ? '-' : p.io.charAt(k);
        return c == '1' ? "On" : c == '0' ? "Off" : "0";
    }

    /** The start of the day of now. */
    long today() { return millis(day(now).atStartOfDay()); }

    Point last(Vehicle v) { return v.points.isEmpty() ? null : v.points.get(v.points.size() - 1); }

    /** The live state: from the last point, INACTIVE when it is older than INACTIVE_AFTER. */
    String state(Vehicle v) {
        Point p = last(v);
        return p == null ? "NODATA" : now - p.time > INACTIVE_AFTER ? "INACTIVE" : state(p);
    }

    User user(String id) {
        int i = Integer.parseInt(id.trim());
        return users.stream().filter(u -> u.id == i).findFirst().orElseThrow(NoSuchElementException::new);
    }

    Vehicle vehicle(String id) {
        int i = Integer.parseInt(id.trim());
        return vehicles.stream().filter(v -> v.id == i).findFirst().orElseThrow(NoSuchElementException::new);
    }

    List<Vehicle> vehiclesOf(String userId) {
        List<Vehicle> list = new ArrayList<>();
        for (int id : user(userId).vehicles) list.add(vehicle(id + ""));
        return list;
    }

    User owner(Vehicle v) {
        return users.stream().filter(u -> Arrays.stream(u.vehicles).anyMatch(i -> i == v.id)).findFirst().orElse(null);
    }

    Company company(Vehicle v) {
        return companies.stream().filter(c -> c.id == v.company).findFirst().orElseThrow(NoSuchElementException::new);
    }

    /**
     * The vehicle's figures over [from, to): the time up to now in each state (from a point to the next
     * RUNNING if it moved, else the point's state, and INACTIVE past INACTIVE_AFTER without a point;
     * none before the first point), and the distance, top speed, alerts and stops of the points in it.
     */
    Figures figures(Vehicle v, long from, long to) {
        Figures f = new Figures();
        long end = Math.min(to, now);
        Point first = null, lastIn = null;
        List<Point> ps = v.points;
        for (int i = 0; i < ps.size(); i++) {
            Point p = ps.get(i);
            long next = i + 1 < ps.size() ? ps.get(i + 1).time : now, active = Math.min(next, p.time + INACTIVE_AFTER);
            boolean moved = i + 1 < ps.size() && ps.get(i + 1).km > p.km;
            f.ms[moved ? 0 : STATES.indexOf(state(p))] += overlap(p.time, active, from, end);
            f.ms[3] += overlap(active, next, from, end);
            if (p.time >= from && p.time < to) {
                if (first == null) first = p;
                lastIn = p;
                f.max = Math.max(f.max, p.v);
            }
        }
        if (first != null) f.km = lastIn.km - first.km;
        for (Alert a : alerts) if (a.vehicle == v && a.p.time >= from && a.p.time < to) f.alerts++;
        List<Leg> legs = legs(v, from, to);
        for (int i = 1; i < legs.size(); i++) if (legs.get(i).parked) f.stops++;
        return f;
    }

    static long overlap(long a, long b, long from, long to) { return Math.max(0, Math.min(b, to) - Math.max(a, from)); }

    /**
     * The route over [from, to) split at stops (ignition off): leg 0 is the start (first point), each
     * further leg runs from a departure to the next arrival at a stop, the last one to the last point.
     */
    List<Leg> legs(Vehicle v, long from, long to) {
        List<Point> ps = new ArrayList<>();
        for (Point p : v.points) if (p.time >= from && p.time < to) ps.add(p);
        List<Leg> legs = new ArrayList<>();
        for (int s = 0, n = ps.size(); s < n; ) {
            int a = s;
            if (!legs.isEmpty()) while (a < n - 1 && (a == s || on(ps.get(a)))) a++;
            Leg l = new Leg();
            l.pts = ps.subList(s, a + 1);
            l.arr = ps.get(a);
            l.parked = !on(l.arr);
            legs.add(l);
            int d = a;
            while (d < n && !on(ps.get(d))) d++;
            if (d == n || legs.size() > 1 && !l.parked || n == 1) break;
            l.dep = ps.get(d);
            s = d;
        }
        return legs;
    }

    static LocalDate day(long ms) { return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate(); }

    static long millis(LocalDateTime t) { return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    static String time(long ms) { return TIME.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())); }

    /** A request date "dd-MM-yyyy HH:mm:ss" (the second included when it ends a range) or "dd-MM-yyyy" (the whole day). */
    static long parse(String s, boolean end) {
        if (s.length() == 10) {
            LocalDate d = LocalDate.parse(s, DAY);
            return millis((end ? d.plusDays(1) : d).atStartOfDay());
        }
        return millis(LocalDateTime.parse(s, TIME)) + (end ? 1000 : 0);
    }

    /** A duration as HH:mm (hours may pass 24). */
    static String hm(long ms) {
        long m = Math.round(ms / (double) MIN);
        return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
    }

    static String km(double km) { return String.format(Locale.US, "%.2f", km); }

    /** Average speed in km/h over a driving time. */
    static String avg(double km, long ms) { return String.format(Locale.US, "%.1f", ms == 0 ? 0 : km / (ms / 3_600_000.0)); }
}
