package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Reads the similar-apps JSON: an array of objects, each with the app's store "id" and its
 * "title".
 */
public class JsonParser {
    /** The file's text, or an empty string when it cannot be read. */
    public String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An empty string then parses as no list, so a file that cannot be read yields no
            // entries.
            return "";
        }
    }

    /** One entry for each object of the array; none when the text is not such an array. */
    public ArrayList<String> parseList(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // An element that is not an object throws, and the catch drops the whole list.
            for (int i = 0; i < array.length(); i++)
                list.add(array.getJSONObject(i).toString());
        } catch (JSONException e) {
            // Cleared so that a failure partway through gives no entries rather than some.
            list.clear();
        }
        return list;
    }

    /** Up to count entries picked at random, as store id to title. */
    public HashMap<String, String> selectItems(ArrayList<String> list, int count) {
        // Shuffles a copy, so the caller's list keeps its order.
        ArrayList<String> shuffled = new ArrayList<>(list);
        Collections.shuffle(shuffled);
        HashMap<String, String> items = new HashMap<>();
        // A count above the size takes every entry; a negative count throws.
        for (String entry : shuffled.subList(0, Math.min(count, shuffled.size()))) {
            try {
                JSONObject app = new JSONObject(entry);
                // A repeated id overwrites the earlier title, so the map can hold fewer than count
                // entries.
                items.put(app.getString("id"), app.getString("title"));
            } catch (JSONException e) {
                // an entry without id or title is left out
            }
        }
        return items;
    }
}
