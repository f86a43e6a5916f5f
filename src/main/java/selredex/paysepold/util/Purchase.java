package selredex.paysepold.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (its signed JSON), made only after the signature was verified.
 */
public class Purchase {
    final String itemType;
    final String json;
    final String sku;
    final String token;

    Purchase(String itemType, String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.itemType = itemType;
        this.json = json;
        sku = o.getString("productId");
        token = o.optString("purchaseToken");
    }

    public String getSku() { return sku; }

    @Override
    public String toString() { return "Purchase(" + itemType + "): " + json; }
}
