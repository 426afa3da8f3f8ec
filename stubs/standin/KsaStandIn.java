// Stand-in for the KSA fiscal register (a device, not to be had here): its HTTP/JSON interface on a
// loopback port. Every answer is computed from what it received: checks are numbered and kept in
// the shift's journal, payments are summed per payment code, a payment short of the check total or
// a negative price is refused with an error code, a Z report closes the shift, setclock moves its clock.
// Cash in and out (IO) and checks paid without a payment entry count under CASH_CODE.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TreeMap;

public class KsaStandIn extends StandInServer {
    public static final String CASH_CODE = "1";

    public final String model = "NCD-KSA";
    public final String name = "Касса";
    public final String serial;
    public int currZ = 1;
    public int lastNo = 0;
    public long clockOffsetMs = 0;
    public boolean fiscalPrinterOn = false;
    /** The checks of the open shift, oldest first. */
    public JSONArray journal = new JSONArray();
    /** The money per payment code in the open shift. */
    public final Map<String, Double> sums = new TreeMap<>();

    public KsaStandIn(int port, String serial) throws java.io.IOException {
        super(port);
        this.serial = serial;
    }

    public static void main(String[] args) throws Exception {
        KsaStandIn ksa = new KsaStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "SN0001");
        ksa.start();
        System.out.println("KSA stand-in on " + ksa.address());
    }

    @Override
    public synchronized String answer(String method, String path, String query, String body) throws Exception {
        switch (path) {
            case "/cgi/state":
                return state().toString();
            case "/cgi/chk":
                if (method.equals("POST")) {
                    return post(new JSONObject(body)).toString();
                }
                if (query.startsWith("no=")) {
                    JSONObject check = find(query.substring(3));
                    return check != null ? check.toString() : error("xF7");
                }
                return journal.toString();
            case "/cgi/rep/pay":
                JSONArray pays = new JSONArray();
                for (Map.Entry<String, Double> sum : sums.entrySet()) {
                    pays.put(new JSONObject().put("no", sum.getKey()).put("sum", round(sum.getValue())));
                }
                return pays.toString();
            case "/cgi/proc/printreport":
                if (query.equals("0")) {
                    currZ++;
                    journal = new JSONArray();
                    sums.clear();
                } else if (query.equals("3")) {
                    return new JSONObject().put("SKNOState", "1").put("err", new JSONArray()).toString();
                } else if (!query.equals("10") && !query.equals("2") && !query.equals("102")) {
                    return error("xC2");
                }
                return ok();
            case "/cgi/proc/setclock":
                try {
                    clockOffsetMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(query).getTime() - System.currentTimeMillis();
                } catch (ParseException e) {
                    return error("xBD");
                }
                return ok();
            case "/cgi/setfprn":
                fiscalPrinterOn = query.equals("on=1");
                return ok();
            default:
                return error("x3E");
        }
    }

    public JSONObject state() throws JSONException {
        return new JSONObject().put("model", model).put("name", name).put("serial", serial)
                .put("time", (System.currentTimeMillis() + clockOffsetMs) / 1000).put("chkId", lastNo)
                .put("currZ", currZ).put("IsWrk", journal.length() > 0 ? 1 : 0).put("SKNOState", 1)
                .put("err", new JSONArray());
    }

    private Object post(JSONObject request) throws JSONException {
        String type = request.keys().next();
        JSONArray entries = request.getJSONArray(type);
        if (type.equals("L") || type.equals("VD")) {
            JSONObject check = find(text(entries.getJSONObject(0).getJSONObject(type).getString("no")));
            if (check == null || check.optBoolean("void")) {
                return error("xF7");
            }
            if (type.equals("VD")) {
                check.put("void", true);
                JSONArray pays = check.getJSONArray("payments");
                for (int i = 0; i < pays.length(); i++) {
                    add(pays.getJSONObject(i).getString("no"), -pays.getJSONObject(i).getDouble("sum"));
                }
            }
            return ok();
        }
        JSONObject check = new JSONObject().put("type", type);
        JSONArray lines = new JSONArray();
        JSONArray pays = new JSONArray();
        double total = 0;
        double paid = 0;
        double lineSum = 0;
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.has("C")) {
                check.put("cashier", text(entry.getJSONObject("C").getString("cm")));
            } else if (entry.has("S")) {
                JSONObject s = entry.getJSONObject("S");
                if (number(s.getString("price")) < 0) {
                    return error("xED");
                }
                lineSum = number(s.getString("price")) * number(s.getString("qty"));
                total += lineSum;
                lines.put(new JSONObject().put("code", text(s.getString("code"))).put("name", text(s.getString("name")))
                        .put("price", number(s.getString("price"))).put("qty", number(s.getString("qty"))));
            } else if (entry.has("D")) {
                double change = lineSum * number(entry.getJSONObject("D").getString("prc")) / 100;
                total += change;
                lines.getJSONObject(lines.length() - 1).put("prc", number(entry.getJSONObject("D").getString("prc")));
            } else if (entry.has("P")) {
                JSONObject p = entry.getJSONObject("P");
                double sum = p.getDouble("sum");
                paid += sum;
                pays.put(new JSONObject().put("no", text(p.getString("no"))).put("sum", sum));
            } else if (entry.has("IO")) {
                double sum = number(entry.getJSONObject("IO").getString("sum"));
                total += sum;
                pays.put(new JSONObject().put("no", CASH_CODE).put("sum", sum));
            }
        }
        total = round(total);
        if (!type.equals("IO") && pays.length() > 0 && paid + 0.005 < total) {
            return error("xF8");
        }
        if (pays.length() == 0) {
            pays.put(new JSONObject().put("no", CASH_CODE).put("sum", total));
        } else if (paid > total && !type.equals("IO")) {
            JSONObject first = pays.getJSONObject(0);
            first.put("sum", round(first.getDouble("sum") - (paid - total)));
        }
        double sign = type.equals("R") ? -1 : 1;
        for (int i = 0; i < pays.length(); i++) {
            JSONObject p = pays.getJSONObject(i);
            p.put("sum", sign * p.getDouble("sum"));
            add(p.getString("no"), p.getDouble("sum"));
        }
        check.put("no", ++lastNo).put("sum", total).put("lines", lines).put("payments", pays);
        journal.put(check);
        return new JSONObject().put("no", lastNo).put("err", new JSONArray());
    }

    private JSONObject find(String no) throws JSONException {
        for (int i = 0; i < journal.length(); i++) {
            if (String.valueOf(journal.getJSONObject(i).getInt("no")).equals(no.trim())) {
                return journal.getJSONObject(i);
            }
        }
        return null;
    }

    private void add(String code, double sum) {
        sums.put(code, round(sums.getOrDefault(code, 0.0) + sum));
    }

    /** A text the app sent as UTF-8 bytes, one char each. */
    public static String text(String bytes) {
        return new String(bytes.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static double number(String value) {
        return Double.parseDouble(text(value).trim());
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String ok() {
        return "{\"err\":[]}";
    }

    private static String error(String code) {
        return "{\"err\":[{\"e\":\"" + code + "\"}]}";
    }
}
