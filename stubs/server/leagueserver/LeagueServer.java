// Stand-in for the league server (the real one can't be had): one in-memory state, seeded from
// stubs/server/seed.json at each start, served as JSON over HTTP (the app's Volley calls) and on the
// data socket (8-byte length + gzip, RequestTemplate XML in, TelveRio XML out). No scoring engine.
package leagueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LeagueServer {
    static final String ROLES = "PPPDDDDDDDDCCCCCCCCAAAAAA";
    static final long H = 3600000L, DAY = 24 * H;
    static final Set<String> SQUAD_COLS = new HashSet<>(Arrays.asList("Nome", "Squadra", "Ruolo", "Note", "PercTito"));

    static class User {
        String name, password, email, token = "";
        int credits, sent;
        League league;
        List<Map<String, Object>> messages = new ArrayList<>();
    }

    static class League {
        String name, admin, token;
        boolean started, finished, fattCasa, modifDif, modifCen, modifAtt, marketActive, pauseDuringMatch;
        int currentMatch;
        long marketStart, marketEnd, auctionLength = DAY;
        List<Map<String, Object>> teams = new ArrayList<>(), players = new ArrayList<>(), calendar = new ArrayList<>(),
                formazioni = new ArrayList<>(), classifica = new ArrayList<>(), guestbook = new ArrayList<>(),
                albo = new ArrayList<>(), aste = new ArrayList<>();
    }

    private final int httpPort, dataPort;
    private HttpServer http;
    private ServerSocket data;
    private JSONObject seed;
    private Map<String, User> users;
    private List<League> leagues;
    private final Random random = new Random();

    public LeagueServer(int httpPort, int dataPort) {
        this.httpPort = httpPort;
        this.dataPort = dataPort;
    }

    public static void main(String[] args) throws IOException {
        new LeagueServer(8180, 8181).start();
        System.out.println("League server on 127.0.0.1:8180 (HTTP) and 127.0.0.1:8181 (data)");
    }

    public void start() throws IOException {
        try {
            load();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::http);
        http.start();
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", dataPort));
        data = ss;
        Thread t = new Thread(() -> accept(ss), "league-data");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        try {
            if (data != null) data.close();
        } catch (IOException ignored) {
        }
        http = null;
        data = null;
    }

    private synchronized void load() throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8));
        users = new LinkedHashMap<>();
        leagues = new ArrayList<>();
        long now = System.currentTimeMillis(), day0 = midnight();
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONArray a = us.getJSONArray(i);
            addUser(a.getString(0), a.getString(1), a.getString(2), a.getInt(3));
        }
        JSONArray ls = seed.getJSONArray("leagues");
        for (int i = 0; i < ls.length(); i++) {
            JSONObject j = ls.getJSONObject(i);
            League l = new League();
            leagues.add(l);
            l.name = j.getString("name");
            l.admin = j.getString("admin");
            l.token = j.getString("token");
            l.started = j.getBoolean("started");
            l.currentMatch = j.getInt("currentMatch");
            JSONObject mo = j.getJSONObject("modifiers"), mk = j.getJSONObject("market");
            l.fattCasa = mo.getBoolean("fattCasa");
            l.modifDif = mo.getBoolean("modifDif");
            l.modifCen = mo.getBoolean("modifCen");
            l.modifAtt = mo.getBoolean("modifAtt");
            l.marketActive = mk.getBoolean("active");
            l.marketStart = now + mk.getLong("startDay") * DAY;
            l.marketEnd = now + mk.getLong("endDay") * DAY;
            l.auctionLength = mk.getLong("auctionHours") * H;
            l.pauseDuringMatch = mk.getBoolean("pauseDuringMatch");
            JSONArray ts = j.getJSONArray("teams");
            int n = 0;
            for (int k = 0; k < ts.length(); k++) {
                JSONArray a = ts.getJSONArray(k);
                Map<String, Object> t = row("Owner", a.getString(0), "Nome", a.getString(1), "Maglia", a.getInt(2),
                        "Modulo", a.getString(3), "Data", fmt(day0 - DAY + 20 * H + k * 600000L));
                l.teams.add(t);
                users.get(a.getString(0)).league = l;
                if (!l.started) continue;
                List<Map<String, Object>> squad = new ArrayList<>();
                JSONArray empty = a.optJSONArray(4);
                Set<Integer> free = new HashSet<>();
                for (int e = 0; empty != null && e < empty.length(); e++) free.add(empty.getInt(e));
                for (int s = 0; s < 25; s++) {
                    Map<String, Object> p = player(n++, ROLES.charAt(s));
                    l.players.add(p);
                    if (free.contains(s)) {
                        squad.add(row("Ruolo", p.get("Ruolo")));
                    } else {
                        p.put("Proprieta", t.get("Nome"));
                        squad.add(p);
                    }
                }
                t.put("Giocatori", squad);
            }
            JSONArray mem = j.optJSONArray("members");
            for (int k = 0; mem != null && k < mem.length(); k++) users.get(mem.getString(k)).league = l;
            if (l.started) {
                for (int f = 0; f < seed.getInt("freeAgents"); f++) l.players.add(player(n++, "PDCA".charAt(f % 4)));
                schedule(l, j.getJSONArray("rounds"), day0);
                JSONObject bm = j.optJSONObject("bm");
                for (Iterator<String> it = bm == null ? null : bm.keys(); it != null && it.hasNext(); ) {
                    String team = it.next();
                    standing(l, team).put("BM", bm.getInt(team));
                }
                JSONArray au = j.getJSONArray("auctions");
                for (int k = 0; k < au.length(); k++) {
                    JSONArray a = au.getJSONArray(k);
                    Map<String, Object> p = l.players.get(a.getInt(0));
                    l.aste.add(row("Giocatore", p.get("Nome"), "Squadra", p.get("Squadra"), "Ruolo", p.get("Ruolo"),
                            "Chiamato_x0020_Da", a.getString(1), "Ultimo_x0020_Rilancio", a.getString(2),
                            "Scadenza", fmt(now + a.getLong(4) * 60000L), "Offerta", a.getInt(3)));
                }
            }
            JSONArray gb = j.optJSONArray("guestbook");
            for (int k = 0; gb != null && k < gb.length(); k++) {
                JSONArray a = gb.getJSONArray(k);
                l.guestbook.add(row("Owner", a.getString(1), "Data", fmt(now + a.getLong(0) * H), "Commento", a.getString(2)));
            }
            JSONArray ms = j.optJSONArray("messages");
            for (int k = 0; ms != null && k < ms.length(); k++) {
                JSONArray a = ms.getJSONArray(k);
                for (User u : users.values())
                    if (u.league == l && (a.getString(1).equals("*") || a.getString(1).equals(u.name)))
                        msg(u, a.getString(2), a.getString(3), a.getInt(4), now + a.getLong(0) * H);
            }
            JSONArray al = j.optJSONArray("albo");
            for (int k = 0; al != null && k < al.length(); k++) {
                JSONArray a = al.getJSONArray(k);
                l.albo.add(row("Data", fmt(day0 + a.getLong(0) * DAY), "Owner", a.getString(1), "Squadra", a.getString(2)));
            }
        }
        for (User u : users.values()) u.messages.sort(Comparator.comparing(m -> (String) m.get("Data")));
    }

    private Map<String, Object> player(int i, char role) throws JSONException {
        JSONArray sn = seed.getJSONArray("surnames"), cl = seed.getJSONArray("clubs");
        Random r = new Random(i);
        double mv = r1(5.5 + r.nextInt(15) / 10.0);
        return row("Nome", sn.getString(i % sn.length()) + " " + (char) ('A' + i / sn.length()) + ".",
                "Squadra", cl.getString(i % cl.length()), "Ruolo", String.valueOf(role), "MV", mv,
                "FM", r1(mv + r.nextInt(20) / 10.0 - 0.5), "GF", role == 'A' ? r.nextInt(9) : role == 'C' ? r.nextInt(4) : 0,
                "Note", i % 23 == 7 ? "Infortunato: torna tra due settimane" : i % 29 == 12 ? "Squalificato per una giornata" : null,
                "PercTito", (i % 2 + 1) + cl.getString((i + 3) % cl.length()).substring(0, 3).toUpperCase() + (40 + r.nextInt(60)));
    }

    private void schedule(League l, JSONArray rounds, long day0) throws JSONException {
        List<String> t = new ArrayList<>();
        for (Map<String, Object> team : l.teams) {
            t.add((String) team.get("Nome"));
            l.classifica.add(row("Squadra", team.get("Nome"), "Pt", 0, "Fp", 0.0, "G", 0, "V", 0, "N", 0, "P", 0,
                    "GF", 0, "GS", 0, "DR", 0, "BM", 0));
        }
        if (t.size() % 2 == 1) t.add(null);
        int n = t.size();
        for (int r = 0; r < n - 1 && r < rounds.length(); r++) {
            JSONArray rd = rounds.getJSONArray(r);
            long start = day0 + rd.getLong(0) * DAY + 15 * H;
            String in = fmt(start), fi = fmt(start + 2 * DAY + 7 * H);
            int k = 1;
            for (int i = 0; i < n / 2; i++) {
                String a = t.get(i), b = t.get(n - 1 - i);
                if (a == null || b == null) {
                    l.calendar.add(row("Id", r + 1, "Inizio", in, "Fine", fi, "Casa", a == null ? b : a));
                    continue;
                }
                String res = k < rd.length() ? rd.getString(k++) : null;
                l.calendar.add(row("Id", r + 1, "Inizio", in, "Fine", fi, "Casa", a, "Transferta", b, "Risultato", res));
                if (res != null) {
                    int ga = Integer.parseInt(res.split("-")[0].trim()), gb = Integer.parseInt(res.split("-")[1].trim());
                    played(l, r, fi, a, b, ga, gb, true);
                    played(l, r, fi, b, a, gb, ga, false);
                }
            }
            t.add(1, t.remove(n - 1));
        }
    }

    private void played(League l, int round, String fine, String team, String opp, int gf, int gs, boolean home) {
        Map<String, Object> t = team(l, team, null);
        List<Map<String, Object>> squad = squad(t), xi = new ArrayList<>();
        String modulo = (String) t.get("Modulo");
        String[] parts = ("1-" + modulo).split("-");
        Random r = new Random(round * 31L + team.hashCode());
        double sum = 0;
        for (int k = 0; k < 4; k++) {
            int need = Integer.parseInt(parts[k]);
            for (Map<String, Object> p : squad) {
                char role = ((String) p.get("Ruolo")).charAt(0);
                if (need > 0 && role == "PDCA".charAt(k) && p.containsKey("Nome")) {
                    need--;
                    double v = 5 + r.nextInt(5) * 0.5;
                    int goal = role != 'P' && r.nextInt(role == 'A' ? 3 : role == 'C' ? 6 : 12) == 0 ? 1 : 0;
                    int assist = role != 'P' && r.nextInt(6) == 0 ? 1 : 0, taken = role == 'P' ? r.nextInt(3) : 0;
                    boolean booked = r.nextInt(7) == 0;
                    double fv = r1(v + 3 * goal + assist - (booked ? 0.5 : 0) - taken);
                    sum += fv;
                    xi.add(row("Nome", p.get("Nome"), "Squadra", p.get("Squadra"), "Ruolo", p.get("Ruolo"), "V", v, "FV", fv,
                            "GF", goal, "GS", taken, "AS", assist, "A", booked ? "true" : null));
                }
            }
        }
        Map<String, Object> bench = squad.get(10);
        if (round == 0 && bench.containsKey("Nome")) xi.get(2).put("Note", bench.get("Nome") + " (" + bench.get("Squadra") + ")");
        double fc = home && l.fattCasa ? 2 : 0, md = l.modifDif ? (r.nextInt(5) - 2) / 2.0 : 0,
                mc = l.modifCen ? (r.nextInt(5) - 2) / 2.0 : 0, ma = l.modifAtt ? (r.nextInt(3)) / 2.0 : 0;
        double punti = r1(sum + fc + md + mc + ma);
        l.formazioni.add(row("Giornata", fine, "Squadra", team, "Modulo", modulo, "Punti", punti, "Gol", gf,
                "FattCasa", fc, "ModifPor", 0.0, "ModifDif", md, "ModifCen", mc, "ModifAtt", ma, "Giocatori", xi));
        Map<String, Object> c = standing(l, team);
        add(c, "Pt", gf > gs ? 3 : gf == gs ? 1 : 0);
        add(c, "G", 1);
        add(c, gf > gs ? "V" : gf == gs ? "N" : "P", 1);
        add(c, "GF", gf);
        add(c, "GS", gs);
        add(c, "DR", gf - gs);
        c.put("Fp", r1((Double) c.get("Fp") + punti));
        msg(users.get((String) t.get("Owner")), "Giornata Conclusa", (gf > gs ? "Hai vinto" : gf < gs ? "Hai perso" : "Hai pareggiato")
                + " " + gf + "-" + gs + " contro " + opp + ".", 64, parse(fine));
    }

    private void http(HttpExchange ex) throws IOException {
        JSONObject res;
        try {
            res = call(ex.getRequestURI().getPath().substring(1), new JSONObject(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        } catch (JSONException e) {
            res = null;
        }
        byte[] b = String.valueOf(res).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(res == null ? 400 : 200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private synchronized JSONObject call(String path, JSONObject q) throws JSONException {
        switch (path) {
            case "newUser": {
                String name = q.optString("user").trim().toLowerCase(), mail = q.optString("email").trim();
                if (name.isEmpty() || q.optString("password").isEmpty() || mail.isEmpty())
                    return reply(false, "Compila tutti i campi.");
                if (!q.optString("password").equals(q.optString("password2"))) return reply(false, "Le password non coincidono.");
                if (users.containsKey(name)) return reply(false, "Nome utente già in uso.");
                if (byEmail(mail) != null) return reply(false, "Email già registrata.");
                addUser(name, q.optString("password"), mail, seed.getInt("startCredits"));
                return reply(true, "Utente " + name + " registrato.");
            }
            case "resetPassword":
                return byEmail(q.optString("email")) == null ? reply(false, "Email non registrata.")
                        : reply(true, "Ti abbiamo inviato una email per reimpostare la password.");
            case "deleteUser": {
                User u = byEmail(q.optString("email"));
                if (u == null) return reply(false, "Email non registrata.");
                if (u.league != null && u.name.equals(u.league.admin))
                    return reply(false, "Sei l'amministratore di una lega: eliminala prima.");
                leave(u);
                users.remove(u.name);
                return reply(true, "Utente " + u.name + " eliminato.");
            }
        }
        boolean asAdmin = q.has("admin");
        User u = users.get(q.optString(asAdmin ? "admin" : "user").trim().toLowerCase());
        boolean ok = u != null && u.password.equals(q.optString("password"));
        if (path.equals("checkUser")) {
            JSONObject d = new JSONObject().put("Accepted", ok).put("Port", ok && u.league != null ? dataPort : 0)
                    .put("NotificationType", 15).put("Description", u == null ? "Utente non registrato." : !ok ? "Password errata."
                            : u.league == null ? "Non sei iscritto a nessuna lega." : "");
            return reply(true, d);
        }
        if (!ok) return reply(false, "Utente o password errati.");
        League l = u.league;
        switch (path) {
            case "updateFCMToken":
                u.token = q.optString("token");
                return reply(true, "Token aggiornato.");
            case "newLeague": {
                String name = q.optString("name").trim();
                if (l != null) return reply(false, "Sei già iscritto a una lega.");
                if (name.isEmpty() || league(name) != null) return reply(false, "Nome della lega non valido o già in uso.");
                l = new League();
                l.name = name;
                l.admin = u.name;
                l.token = newToken();
                leagues.add(l);
                u.league = l;
                return reply(true, "La lega " + name + " è stata creata. Codice di invito: " + l.token);
            }
            case "joinLeague":
                if (l != null) return reply(false, "Sei già iscritto a una lega.");
                for (League o : leagues)
                    if (o.token.equalsIgnoreCase(q.optString("token").trim())) {
                        u.league = o;
                        return reply(true, "Sei entrato nella lega " + o.name + ".");
                    }
                return reply(false, "Codice di invito non valido.");
        }
        if (l == null) return reply(false, "Non sei iscritto a nessuna lega.");
        if (path.equals("leagueInfo")) return reply(true, info(l));
        if (path.equals("leaveLeague")) {
            if (u.name.equals(l.admin)) return reply(false, "L'amministratore non può lasciare la lega.");
            leave(u);
            return reply(true, "Hai lasciato la lega " + l.name + ".");
        }
        if (!asAdmin || !u.name.equals(l.admin)) return reply(false, "Operazione riservata all'amministratore.");
        switch (path) {
            case "changeLeagueToken":
                l.token = newToken();
                return reply(true, l.token);
            case "startTournament":
                if (l.started) return reply(false, "Il torneo è già iniziato.");
                if (l.teams.size() < 2) return reply(false, "Servono almeno due squadre.");
                startTournament(l, q);
                return reply(true, "Il torneo della lega " + l.name + " è iniziato!");
            case "deleteTournament":
                if (!l.started) return reply(false, "Nessun torneo da eliminare.");
                l.started = l.finished = l.marketActive = false;
                clear(l);
                for (Map<String, Object> t : l.teams) t.remove("Giocatori");
                return reply(true, "Torneo eliminato.");
            case "deleteLeague":
                for (User m : users.values()) if (m.league == l) m.league = null;
                leagues.remove(l);
                return reply(true, "La lega " + l.name + " è stata eliminata.");
            case "configTransferMarket":
                l.marketActive = q.getBoolean("active");
                if (!l.marketActive) return reply(true, "Mercato disattivato.");
                l.marketStart = q.getLong("startTime");
                l.marketEnd = q.getLong("endTime");
                l.auctionLength = q.getLong("auctionLength");
                l.pauseDuringMatch = q.getBoolean("pauseDuringMatch");
                return reply(true, "Mercato configurato.");
            case "removeUserFromLeague":
            case "changeAdministrator": {
                boolean remove = path.equals("removeUserFromLeague");
                User m = users.get(q.optString(remove ? "user" : "newAdmin").toLowerCase());
                if (m == null || m.league != l || m == u) return reply(false, "Utente non valido.");
                if (!remove) {
                    l.admin = m.name;
                    return reply(true, m.name + " è il nuovo amministratore.");
                }
                leave(m);
                return reply(true, "Squadra di " + m.name + " eliminata dalla lega.");
            }
            case "setTeamBonusMalus": {
                Map<String, Object> c = standing(l, q.optString("team"));
                if (c == null) return reply(false, "Squadra non in classifica.");
                int v = q.getInt("value");
                add(c, "BM", v);
                Map<String, Object> t = team(l, q.optString("team"), null);
                if (t != null) msg(users.get((String) t.get("Owner")), "Bonus/Malus",
                        (v > 0 ? "+" : "") + v + " punti: " + q.optString("reason"), 48, System.currentTimeMillis());
                return reply(true, "Bonus/malus assegnato a " + q.optString("team") + ".");
            }
        }
        return null;
    }

    private void startTournament(League l, JSONObject q) throws JSONException {
        l.started = true;
        l.finished = false;
        l.fattCasa = q.optBoolean("fattCasa");
        l.modifDif = q.optBoolean("modifDif");
        l.modifCen = q.optBoolean("modifCen");
        l.modifAtt = q.optBoolean("modifAtt");
        clear(l);
        for (Map<String, Object> t : l.teams) {
            List<Map<String, Object>> squad = new ArrayList<>();
            for (char c : ROLES.toCharArray()) squad.add(row("Ruolo", String.valueOf(c)));
            t.put("Giocatori", squad);
        }
        for (int f = 0; f < seed.getInt("freeAgents"); f++) l.players.add(player(f, "PDCA".charAt(f % 4)));
        JSONArray rounds = new JSONArray();
        for (int k = 0; k < l.teams.size() - 1 + l.teams.size() % 2; k++) rounds.put(new JSONArray().put(2 + 7 * k));
        schedule(l, rounds, midnight());
        for (User m : users.values())
            if (m.league == l) {
                if (q.optBoolean("resetCredits")) m.credits = seed.getInt("startCredits");
                msg(m, "Torneo Iniziato!", "Il torneo della lega " + l.name + " è iniziato. In bocca al lupo!", 64, System.currentTimeMillis());
            }
    }

    private JSONObject info(League l) throws JSONException {
        JSONArray teams = new JSONArray();
        for (Map<String, Object> t : l.teams)
            teams.put(new JSONObject().put("Name", t.get("Nome")).put("Owner", t.get("Owner")).put("Maglia", t.get("Maglia")));
        JSONObject m = new JSONObject().put("Active", l.marketActive).put("Running", running(l)).put("StartTime", l.marketStart)
                .put("EndTime", l.marketEnd).put("AuctionLength", l.auctionLength).put("PauseDuringMatch", l.pauseDuringMatch);
        return new JSONObject().put("Name", l.name).put("Admin", l.admin).put("Token", l.token).put("Teams", teams)
                .put("TournamentStarted", l.started).put("TournamentFinished", l.finished).put("FattCasa", l.fattCasa)
                .put("ModifDif", l.modifDif).put("ModifCen", l.modifCen).put("ModifAtt", l.modifAtt)
                .put("CurrentMatch", l.currentMatch).put("TransferMarket", m);
    }

    private void accept(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                new Thread(() -> serve(s)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] b = new byte[(int) in.readLong()];
            in.readFully(b);
            String req = new String(new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes(), UTF_8);
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(answer(req).getBytes(UTF_8));
            }
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeLong(zipped.size());
            zipped.writeTo(out);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private synchronized String answer(String req) {
        String us = req.substring(Math.max(0, req.lastIndexOf("<User>")));
        String name = String.valueOf(tag(us, "Nome")).toLowerCase();
        User u = users.get(name);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" standalone=\"yes\"?>\n<TelveRio>\n");
        if (u == null || !u.password.equals(tag(us, "Password"))) {
            xml(sb, "Messaggio", row("Owner", name, "Title", "Accesso negato", "Text", "Utente o password errati.", "Icon", 16,
                    "Data", fmt(System.currentTimeMillis())), null);
            return sb.append("</TelveRio>\n").toString();
        }
        League l = u.league;
        String body = req.substring(Math.max(0, req.indexOf("</xs:schema>")));
        if (l != null) {
            Map<String, Object> t = team(l, null, u.name);
            if (body.contains("<Asta>")) offer(u, l, t, tag(body, "Giocatore"), Integer.parseInt(tag(body, "Offerta").trim()));
            else if (body.contains("<GuestBook>") && tag(body, "Commento") != null)
                l.guestbook.add(row("Owner", u.name, "Data", fmt(System.currentTimeMillis()), "Commento", tag(body, "Commento")));
            else if (body.contains("<Giocatori>")) lineup(u, t, body);
            else if (tag(String.valueOf(tag(body, "Squadra")), "Nome") != null)
                register(u, l, t, tag(tag(body, "Squadra"), "Nome").trim(), tag(body, "Maglia"));
            for (User m : users.values()) if (m.league == l) xml(sb, "User", row("Nome", m.name, "Credito", m.credits), null);
            for (Map<String, Object> r : l.teams) xml(sb, "Squadra", r, null);
            for (Map<String, Object> r : l.classifica) xml(sb, "Classifica", r, null);
            for (Map<String, Object> r : l.calendar) xml(sb, "Calendario", r, null);
            for (Map<String, Object> r : l.formazioni) xml(sb, "Formazione", r, null);
            if (running(l)) {
                for (Map<String, Object> r : l.players) xml(sb, "GiocatoriDB", r, null);
                if (l.pauseDuringMatch && inMatch(l)) sb.append("<Asta />\n");
                for (Map<String, Object> r : l.aste) xml(sb, "Asta", r, null);
            }
            for (Map<String, Object> r : l.guestbook) xml(sb, "GuestBook", r, null);
            for (Map<String, Object> r : l.albo) xml(sb, "Albo", r, null);
        } else xml(sb, "User", row("Nome", u.name, "Credito", u.credits), null);
        for (; u.sent < u.messages.size(); u.sent++) xml(sb, "Messaggio", u.messages.get(u.sent), null);
        return sb.append("</TelveRio>\n").toString();
    }

    private void register(User u, League l, Map<String, Object> t, String name, String shirt) {
        int m = shirt == null ? -1 : Integer.parseInt(shirt.trim());
        String err = l.started ? "Il torneo è già iniziato." : t != null ? "Hai già una squadra." : l.teams.size() >= 20
                ? "La lega è al completo." : name.length() < 3 ? "Il nome della squadra è troppo corto." : m < 0 || m >= 20 ? "Maglia non valida." : null;
        for (Map<String, Object> o : l.teams)
            if (err == null && ((String) o.get("Nome")).equalsIgnoreCase(name)) err = "Nome della squadra già in uso.";
            else if (err == null && o.get("Maglia").equals(m)) err = "Maglia già scelta da un'altra squadra.";
        long now = System.currentTimeMillis();
        if (err != null) {
            msg(u, "Registrazione squadra", err, 16, now);
            return;
        }
        l.teams.add(row("Owner", u.name, "Nome", name, "Maglia", m, "Modulo", "4-4-2", "Data", fmt(now)));
        msg(u, "Squadra registrata", "La squadra " + name + " è stata registrata. Attendi l'inizio del torneo.", 64, now);
    }

    private void lineup(User u, Map<String, Object> t, String body) {
        if (t == null || !t.containsKey("Giocatori")) return;
        List<Map<String, Object>> pool = new ArrayList<>(squad(t)), order = new ArrayList<>();
        Matcher mt = Pattern.compile("<Nome>(.*?)</Nome><Ruolo>(.*?)</Ruolo>").matcher(body.substring(body.indexOf("<Giocatori>")));
        while (mt.find()) {
            String n = unesc(mt.group(1));
            for (int i = 0; i < pool.size(); i++) {
                Map<String, Object> o = pool.get(i);
                if (n.isEmpty() ? !o.containsKey("Nome") && mt.group(2).equals(o.get("Ruolo")) : n.equals(o.get("Nome"))) {
                    order.add(pool.remove(i));
                    break;
                }
            }
        }
        if (!pool.isEmpty()) {
            msg(u, "Formazione", "Formazione non valida: non è stata salvata.", 16, System.currentTimeMillis());
            return;
        }
        t.put("Modulo", tag(body, "Modulo"));
        t.put("Data", fmt(System.currentTimeMillis()));
        t.put("Giocatori", order);
    }

    private void offer(User u, League l, Map<String, Object> t, String name, int offer) {
        Map<String, Object> p = null, a = null;
        for (Map<String, Object> o : l.players) if (o.get("Nome").equals(name)) p = o;
        for (Map<String, Object> o : l.aste) if (o.get("Giocatore").equals(name)) a = o;
        long now = System.currentTimeMillis();
        String err = !running(l) ? "Il mercato è chiuso." : t == null || p == null ? "Giocatore non trovato." : null;
        String mine = t == null ? null : (String) t.get("Nome");
        if (err == null && mine.equals(p.get("Proprieta")) && a == null) {
            if (offer < 0) {
                p.remove("Proprieta");
                List<Map<String, Object>> squad = squad(t);
                for (int i = 0; i < squad.size(); i++) if (squad.get(i) == p) squad.set(i, row("Ruolo", p.get("Ruolo")));
            } else {
                l.aste.add(row("Giocatore", name, "Squadra", p.get("Squadra"), "Ruolo", p.get("Ruolo"), "Chiamato_x0020_Da", mine,
                        "Ultimo_x0020_Rilancio", mine, "Scadenza", fmt(now + l.auctionLength), "Offerta", offer));
            }
            return;
        }
        if (err == null) err = offer > u.credits ? "Crediti insufficienti." : a == null
                ? (p.containsKey("Proprieta") ? "Il giocatore non è in vendita." : offer < 1 ? "Offerta non valida." : null)
                : mine.equals(a.get("Ultimo_x0020_Rilancio")) ? "La tua offerta è già la migliore."
                : offer < (Integer) a.get("Offerta") + (a.get("Ultimo_x0020_Rilancio").equals(p.get("Proprieta")) ? 0 : 1)
                ? "Offerta troppo bassa." : null;
        if (err != null) {
            msg(u, "Mercato", err, 16, now);
        } else if (a == null) {
            l.aste.add(row("Giocatore", name, "Squadra", p.get("Squadra"), "Ruolo", p.get("Ruolo"), "Chiamato_x0020_Da", mine,
                    "Ultimo_x0020_Rilancio", mine, "Scadenza", fmt(now + l.auctionLength), "Offerta", offer));
        } else {
            a.put("Ultimo_x0020_Rilancio", mine);
            a.put("Offerta", offer);
        }
    }

    @SuppressWarnings("unchecked")
    private static void xml(StringBuilder sb, String table, Map<String, Object> row, Set<String> only) {
        sb.append('<').append(table).append('>');
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (only != null && !only.contains(e.getKey())) continue;
            if (e.getValue() instanceof List) {
                sb.append("<Giocatori>\n<xs:schema id=\"NewDataSet\" /><diffgr:diffgram><DocumentElement>");
                for (Object p : (List<?>) e.getValue())
                    xml(sb, "Giocatore", (Map<String, Object>) p, table.equals("Squadra") ? SQUAD_COLS : null);
                sb.append("</DocumentElement></diffgr:diffgram></Giocatori>");
            } else {
                sb.append('<').append(e.getKey()).append('>').append(String.valueOf(e.getValue()).replace("&", "&amp;")
                        .replace("<", "&lt;").replace(">", "&gt;")).append("</").append(e.getKey()).append('>');
            }
        }
        sb.append("</").append(table).append(">\n");
    }

    private static String tag(String s, String name) {
        int i = s.indexOf("<" + name + ">"), j = s.indexOf("</" + name + ">", i + 1);
        return i < 0 || j < 0 ? null : unesc(s.substring(i + name.length() + 2, j));
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static JSONObject reply(boolean result, Object data) throws JSONException {
        return new JSONObject().put("Result", result).put("Data", data);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> squad(Map<String, Object> t) {
        return (List<Map<String, Object>>) t.get("Giocatori");
    }

    private static void add(Map<String, Object> m, String key, int v) {
        m.put(key, (Integer) m.get(key) + v);
    }

    private static double r1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0000'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String fmt(long t) {
        return format().format(new Date(t));
    }

    private static long parse(String s) {
        try {
            return format().parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static long midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void addUser(String name, String password, String email, int credits) {
        User u = new User();
        u.name = name;
        u.password = password;
        u.email = email;
        u.credits = credits;
        users.put(name, u);
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private League league(String name) {
        for (League l : leagues) if (l.name.equalsIgnoreCase(name)) return l;
        return null;
    }

    private static Map<String, Object> team(League l, String name, String owner) {
        for (Map<String, Object> t : l.teams) if (t.get("Nome").equals(name) || t.get("Owner").equals(owner)) return t;
        return null;
    }

    private static Map<String, Object> standing(League l, String team) {
        for (Map<String, Object> c : l.classifica) if (c.get("Squadra").equals(team)) return c;
        return null;
    }

    private static void msg(User u, String title, String text, int icon, long time) {
        u.messages.add(row("Owner", u.name, "Title", title, "Text", text, "Icon", icon, "Data", fmt(time)));
    }

    private String newToken() {
        StringBuilder token = new StringBuilder();
        while (token.length() < 6 || tokenUsed(token.toString())) {
            if (token.length() == 6) token.setLength(0);
            token.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        }
        return token.toString();
    }

    private boolean tokenUsed(String token) {
        for (League l : leagues) if (l.token.equalsIgnoreCase(token)) return true;
        return false;
    }

    private void leave(User u) {
        League l = u.league;
        Map<String, Object> t = l == null ? null : team(l, null, u.name);
        if (t != null) {
            l.teams.remove(t);
            l.classifica.remove(standing(l, (String) t.get("Nome")));
            for (Map<String, Object> p : l.players) if (t.get("Nome").equals(p.get("Proprieta"))) p.remove("Proprieta");
        }
        u.league = null;
    }

    private static void clear(League l) {
        l.players.clear();
        l.calendar.clear();
        l.formazioni.clear();
        l.classifica.clear();
        l.aste.clear();
    }

    private static boolean running(League l) {
        long now = System.currentTimeMillis();
        return l.started && l.marketActive && now >= l.marketStart && now <= l.marketEnd;
    }

    private static boolean inMatch(League l) {
        long now = System.currentTimeMillis();
        for (Map<String, Object> c : l.calendar)
            if (!c.containsKey("Risultato") && c.containsKey("Transferta") && parse((String) c.get("Inizio")) <= now
                    && now < parse((String) c.get("Fine"))) return true;
        return false;
    }
}
