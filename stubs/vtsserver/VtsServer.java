/*
 * Stand-in for the VTS tracking server the app talks to (ContextURL, port 2129): a small TCP server
 * on 127.0.0.1 that tests and the start run in-process. One request per connection: the client
 * writes the request followed by "\n" (a request without it is taken when the input pauses), the
 * server writes the whole reply and closes. Every reply is computed from stubs/vtsserver/vts-data.json
 * (see VtsData) for the asked user, vehicle and range. The licence check is a licence server's that
 * always refuses: right credentials answer LicenseExpired, wrong ones Invalid. An unknown request,
 * or one missing its fields or naming no known user or vehicle, answers FAIL, the text the app's
 * parsers treat as a failure.
 */
package vtsserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import vtsserver.VtsData.Alert;
import vtsserver.VtsData.Company;
import vtsserver.VtsData.Figures;
import vtsserver.VtsData.Leg;
import vtsserver.VtsData.Point;
import vtsserver.VtsData.User;
import vtsserver.VtsData.Vehicle;

public class VtsServer {
    public static final String FAIL = "Sorry Fail to connect";
    public static final String DATA_FILE = "stubs/vtsserver/vts-data.json";
    private static VtsServer running;

    private final int port;
    private final ServerSocket socket;
    private Thread acceptor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final VtsData data;

    /**
     * Starts the server on 127.0.0.1:port with the data placed around now, or returns the one already
     * running there. When the port is taken by the stand-in of another class loader of this JVM (a
     * second Robolectric sandbox), that one goes on serving and the instance returned only answers().
     */
    public static synchronized VtsServer start(int port) throws IOException {
        if (running != null && running.port == port && (running.socket == null || !running.socket.isClosed())) return running;
        VtsData data = VtsData.load(DATA_FILE, System.currentTimeMillis());
        try {
            return running = new VtsServer(port, data, true);
        } catch (BindException e) {
            if (!ask(port, "checkLicense|0|-|").contains("LicenseExpired")) throw e;
            return running = new VtsServer(port, data, false);
        }
    }

    private VtsServer(int port, VtsData data, boolean serve) throws IOException {
        this.port = port;
        this.data = data;
        socket = serve ? new ServerSocket() : null;
        if (!serve) return;
        socket.setReuseAddress(true);
        try {
            socket.bind(new InetSocketAddress("127.0.0.1", port));
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        acceptor = new Thread(this::serve, "vts-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Stops serving; the port is free when it returns. */
    public void stop() throws IOException {
        if (socket == null) return;
        socket.close();
        try {
            acceptor.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends one request to the server on 127.0.0.1:port and returns its reply. */
    private static String ask(int port, String request) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(5000);
            s.getOutputStream().write((request + "\n").getBytes(StandardCharsets.UTF_8));
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket c = socket.accept();
                if (socket.isClosed()) {
                    c.close();
                    break;
                }
                Thread t = new Thread(() -> handle(c), "vts-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: go on while open
            }
        }
    }

    private void handle(Socket c) {
        try (c) {
            c.setSoTimeout(2000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            try {
                for (int b; (b = in.read()) != -1 && b != '\n'; ) request.write(b);
            } catch (SocketTimeoutException e) {
                if (request.size() == 0) return;
            }
            OutputStream out = c.getOutputStream();
            out.write(answer(request.toString("UTF-8")).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The reply to one request, e.g. "Dashboard|101". */
    public String answer(String request) {
        try {
            String reply = reply(request.trim().split("\\|", -1));
            return reply != null ? reply : FAIL;
        } catch (RuntimeException e) {
            return FAIL;
        }
    }

    /** Field i of the request, which must be there and not empty. */
    private static String f(String[] q, int i) {
        if (i >= q.length || q[i].trim().isEmpty()) throw new IllegalArgumentException("field " + i);
        return q[i].trim();
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String reply(String[] q) {
        VtsData d = data;
        List<Object> rows = new ArrayList<>();
        switch (q[0]) {
            case "Login": {
                String name = f(q, 1), password = f(q, 2);
                User u = d.users.stream().filter(x -> x.name.equals(name) && x.password.equals(password)).findFirst().orElse(null);
                return gson.toJson(List.of(u == null ? row("result", "Invalid", "userid", "", "username", "")
                        : row("result", "LicenseExpired", "userid", u.id + "", "username", u.name)));
            }
            case "checkLicense":
                return gson.toJson(List.of(row("result", "LicenseExpired", "userid", f(q, 1), "username", f(q, 2))));
            case "Dashboard": {
                List<Vehicle> vs = d.vehiclesOf(f(q, 1));
                int[] n = new int[5];
                for (Vehicle v : vs) n[VtsData.STATES.indexOf(d.state(v))]++;
                return gson.toJson(List.of(row("runningvehicle", n[0] + "", "idlevehicle", n[1] + "", "stopvehicle", n[2] + "",
                        "inactivevehicle", n[3] + "", "nodatavehicle", n[4] + "", "totalvehicle", vs.size() + "")));
            }
            case "DashboardDetail": {
                String state = q.length > 2 ? q[2].trim() : "";
                for (Vehicle v : d.vehiclesOf(f(q, 1))) {
                    String s = d.state(v);
                    if (!state.isEmpty() && !state.equals("TOTAL") && !state.equals(s)) continue;
                    Point p = d.last(v);
                    rows.add(row("VEHICLE_NUMBER", v.no, "VEHICLESTATUS", s, "LOCATION", p == null ? "" : p.at,
                            "VEHICLETYPE", v.type, "DRIVER_NO", driver(v), "LAT", p == null ? "0" : p.lat + "",
                            "LON", p == null ? "0" : p.lon + "", "IGNITIONPORT", VtsData.port(p, 0), "ACPORT", VtsData.port(p, 1),
                            "POWERPORT", VtsData.port(p, 2), "GPSPORT", VtsData.port(p, 3), "VEHICLE_ID", v.id));
                }
                return gson.toJson(rows);
            }
            case "LiveTracking":
                return live(d.vehiclesOf(f(q, 1)));
            case "SingleVehicleLiveTracking": {
                List<Vehicle> vs = new ArrayList<>();
                for (String id : f(q, 1).split(",")) vs.add(d.vehicle(id));
                return live(vs);
            }
            case "ToolTip": {
                Vehicle v = d.vehicle(f(q, 1));
                Point p = d.last(v);
                Figures t = d.figures(v, d.today(), Long.MAX_VALUE);
                return gson.toJson(List.of(row("VEHICLE_NUMBER", v.no, "LOCATION", p == null ? "" : p.at, "DRIVER_NO", driver(v),
                        "DATA_RECEIVED_TIME", p == null ? "" : VtsData.time(p.time + v.lag * 1000L), "ALERT", t.alerts + "",
                        "IGNITIONPORT", VtsData.port(p, 0), "ACPORT", VtsData.port(p, 1), "POWERPORT", VtsData.port(p, 2),
                        "GPSPORT", VtsData.port(p, 3), "TRAVELDURATION", VtsData.hm(t.ms[0]), "TRAVELDISTANCE", VtsData.km(t.km),
                        "SPEED", p == null ? "0" : p.v + "", "ODOMETER", odometer(v, p), "FUEL", p == null ? "0" : p.f + "")));
            }
            case "getCompany": {
                List<Vehicle> vs = d.vehiclesOf(f(q, 1));
                for (Company c : d.companies) {
                    if (vs.stream().anyMatch(v -> v.company == c.id)) rows.add(row("COMPANYID", c.id + "", "COMPANYNAME", c.name));
                }
                return gson.toJson(rows);
            }
            case "getVehicle": {
                List<String> companies = Arrays.asList(f(q, 1).replace(" ", "").split(","));
                for (Vehicle v : d.vehiclesOf(f(q, 2))) {
                    if (companies.contains(v.company + "")) rows.add(row("VEHICLEID", v.id + "", "VEHICLENO", v.no));
                }
                return gson.toJson(rows);
            }
            case "Playback":
            case "StoppageDetail":
                return route(d.vehicle(f(q, 1)), VtsData.parse(f(q, 2), false), VtsData.parse(f(q, 3), true));
            case "Alert": {
                Vehicle v = d.vehicle(f(q, 1));
                return gson.toJson(alerts(List.of(v), d.today(), Long.MAX_VALUE));
            }
            case "AlertReport": {
                rows = alerts(d.vehiclesOf(f(q, 1)), VtsData.parse(f(q, 2), false), VtsData.parse(f(q, 3), true));
                return rows.isEmpty() ? "NODATA" : gson.toJson(rows);
            }
            case "TravelSummary":
            case "StoppageSummary": {
                long from = VtsData.parse(f(q, 2), false), to = VtsData.parse(f(q, 3), true);
                for (Vehicle v : d.vehiclesOf(f(q, 1))) rows.add(figures(v, from, to, q[0].equals("StoppageSummary")));
                return gson.toJson(rows);
            }
            case "TravelDetail": {
                Vehicle v = d.vehicle(f(q, 1));
                long from = VtsData.parse(f(q, 2), false), to = VtsData.parse(f(q, 3), true);
                for (LocalDate day = VtsData.day(from); VtsData.millis(day.atStartOfDay()) < to; day = day.plusDays(1)) {
                    Map<String, Object> r = row("DATE", VtsData.DAY.format(day));
                    r.putAll(figures(v, Math.max(from, VtsData.millis(day.atStartOfDay())),
                            Math.min(to, VtsData.millis(day.plusDays(1).atStartOfDay())), false));
                    rows.add(r);
                }
                return gson.toJson(rows);
            }
            case "getIMEI": {
                StringBuilder s = new StringBuilder("IMEI");
                for (Vehicle v : d.vehiclesOf(f(q, 1))) s.append(',').append(v.imei);
                return s.toString();
            }
            case "Systemlog": {
                String imei = f(q, 1);
                Vehicle v = d.vehicles.stream().filter(x -> x.imei.equals(imei)).findFirst().orElseThrow(IllegalArgumentException::new);
                Point p = d.last(v);
                return gson.toJson(List.of(row("Company", d.company(v).name, "Branch", v.branch, "Vehicle", v.no,
                        "Device_model", v.model, "Simno", v.sim, "Imei", v.imei, "Latitude", p == null ? "" : p.lat + "",
                        "Longitude", p == null ? "" : p.lon + "", "Ignition", VtsData.port(p, 0), "Power", VtsData.port(p, 2),
                        "Speed", p == null ? "0" : p.v + "", "Odometer", odometer(v, p),
                        "Data_actual_time", p == null ? "" : VtsData.time(p.time),
                        "Data_recived_time", p == null ? "" : VtsData.time(p.time + v.lag * 1000L), "Status", d.state(v))));
            }
            default:
                return null;
        }
    }

    private static String driver(Vehicle v) { return v.driver == null ? "NONUMBER" : v.driver; }

    private static String odometer(Vehicle v, Point p) { return String.format(Locale.US, "%.1f", p == null ? v.odo : p.km); }

    /** The map object: "1".."n" for the vehicles that have a point, "1" also holding COUNTER = n. */
    private String live(List<Vehicle> vs) {
        Map<String, Map<String, Object>> m = new LinkedHashMap<>();
        for (Vehicle v : vs) {
            Point p = data.last(v);
            if (p == null) continue;
            User owner = data.owner(v);
            m.put(m.size() + 1 + "", row("LAT", p.lat + "", "LON", p.lon + "", "VEHICLESTATUS", data.state(v),
                    "VEHICLETYPE", v.type, "VEHICLE_ID", v.id + "", "VEHICLENO", v.no, "ISCLUSTER", owner == null ? "NO" : owner.cluster));
        }
        if (!m.isEmpty()) m.get("1").put("COUNTER", m.size() + "");
        return gson.toJson(m);
    }

    /** Playback and stoppage detail: legs split by '>', points by '@'; one value a leg of the rest, split by '@'. */
    private String route(Vehicle v, long from, long to) {
        List<Leg> legs = data.legs(v, from, to);
        StringJoiner latlon = new StringJoiner(">"), location = new StringJoiner(">"), parking = new StringJoiner("@"),
                arrival = new StringJoiner("@"), departure = new StringJoiner("@"), duration = new StringJoiner("@"),
                distance = new StringJoiner("@"), speed = new StringJoiner("@");
        for (Leg l : legs) {
            StringJoiner ll = new StringJoiner("@"), at = new StringJoiner("@");
            for (Point p : l.pts) {
                ll.add(p.lat + "," + p.lon);
                at.add(p.at);
            }
            latlon.add(ll.toString());
            location.add(at.toString());
            Point start = l.pts.get(0);
            long left = l.dep != null ? l.dep.time : l.parked ? Math.min(to, data.now) : l.arr.time;
            parking.add(VtsData.hm(left - l.arr.time));
            arrival.add(VtsData.time(l.arr.time));
            departure.add(l.dep != null ? VtsData.time(l.dep.time) : "-");
            duration.add(VtsData.hm(l.arr.time - start.time));
            distance.add(VtsData.km(l.arr.km - start.km));
            speed.add(VtsData.avg(l.arr.km - start.km, l.arr.time - start.time));
        }
        int alerts = data.figures(v, from, to).alerts;
        return gson.toJson(List.of(row("LATLON", legs.isEmpty() ? "0,0" : latlon.toString(), "LOCATION", location.toString(),
                "PARKINGTIME", parking.toString(), "ARRIVAL", arrival.toString(), "DEPARTURE", departure.toString(),
                "DURATION", duration.toString(), "DISTANCE", distance.toString(), "SPEED", speed.toString(),
                "VEHICLENO", v.no, "NOOFALERT", alerts + "")));
    }

    /** Alert rows of the vehicles in [from, to), newest first. */
    private List<Object> alerts(List<Vehicle> vs, long from, long to) {
        List<Object> rows = new ArrayList<>();
        for (Alert a : data.alerts) {
            if (vs.contains(a.vehicle) && a.p.time >= from && a.p.time < to) {
                rows.add(row("VEHICLENO", a.vehicle.no, "ALERTDATE", VtsData.time(a.p.time), "ALERT", a.text,
                        "LOCATION", a.p.at, "CATEGORY", a.p.al));
            }
        }
        return rows;
    }

    /** A travel or stoppage summary row of a vehicle over [from, to). */
    private Map<String, Object> figures(Vehicle v, long from, long to, boolean stops) {
        Figures f = data.figures(v, from, to);
        Map<String, Object> r = row("COMPANY", data.company(v).name, "VEHICLE_NUMBER", v.no, "RUNNINGDISTANCE", VtsData.km(f.km),
                "RUNNINGTIME", VtsData.hm(f.ms[0]), "IDLETIME", VtsData.hm(f.ms[1]), "STOPTIME", VtsData.hm(f.ms[2]),
                "INACTIVETIME", VtsData.hm(f.ms[3]), "AVGSPEED", VtsData.avg(f.km, f.ms[0]), "MAXSPEED", f.max + "",
                "ALERT", f.alerts + "", "VEHICLE_ID", v.id, "VEHICLETYPE", v.type);
        if (stops) r.put("TOTALSTOP", f.stops + "");
        return r;
    }
}
