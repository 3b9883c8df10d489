package json;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object built value first, key second. */
public final class JsonBuilder {
    private final JSONObject object = new JSONObject();

    public void put(Object value, String key) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
