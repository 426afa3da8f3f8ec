// Stand-in for the back-office server (can't be had here): the two PHP endpoints the app calls, on
// a loopback port. getdata answers measures, goods (with their barcodes and the price of the price
// list asked for), cashiers and discounts from a catalogue file; getlicense always refuses; postz
// keeps every Z-report it receives.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BackOfficeStandIn extends StandInServer {
    public final String catalogue;
    /** The parameters of each Z-report received, oldest first. */
    public final List<Map<String, String>> zreports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public BackOfficeStandIn(int port, String catalogueFile) throws IOException {
        super(port);
        catalogue = new String(Files.readAllBytes(Paths.get(catalogueFile)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        BackOfficeStandIn office = new BackOfficeStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081,
                args.length > 1 ? args[1] : "stubs/standin/catalogue.json");
        office.start();
        System.out.println("Back-office stand-in on " + office.address());
    }

    @Override
    public String answer(String method, String path, String query, String body) throws Exception {
        Map<String, String> params = parameters(query);
        String action = params.get("params[action]");
        if (path.equals("/exports.php") && "getdata".equals(action)) {
            return getdata(params.get("params[price]")).toString();
        }
        if (path.equals("/exports.php") && "getlicense".equals(action)) {
            return new JSONObject().put("error", "no licence for this device").toString();
        }
        if (path.equals("/imports.php") && "postz".equals(action)) {
            zreports.add(params);
            return new JSONObject().put("result", "ok").put("uuid", params.get("params[uuid]")).toString();
        }
        return new JSONObject().put("error", "unknown action").toString();
    }

    /** The catalogue, each goods item carrying the price of the given price list ("" without one). */
    public JSONObject getdata(String priceList) throws Exception {
        JSONObject data = new JSONObject(catalogue);
        JSONArray goods = data.getJSONArray("goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject item = goods.getJSONObject(i);
            JSONObject prices = (JSONObject) item.remove("prices");
            item.put("price", prices != null && priceList != null ? prices.optString(priceList, "") : "");
        }
        return data;
    }
}
