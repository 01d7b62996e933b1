/*
 * Keeps the app-wide list of InductionData records in memory and persists it as a JSON file
 * holding an "INDUCT_DATA" array of per-record JSON strings. jsonItems mirrors items as serialized
 * strings. load fills jsonItems from the file, builds records only while items is empty, then
 * rebuilds jsonItems from items. addItem and removeItemsFor change items, rebuild jsonItems and
 * write the file. getInstance must run before any file access, since it sets the context used to
 * find the directory; load must run before writes take effect, since saveToPrefs does nothing
 * while prefs is null.
 */
package app.brushing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InductionStore {

    /**
     * Replaced on every getInstance call and used only to locate the files directory.
     */
    public static Context appContext;
    public static InductionStore instance;
    /**
     * Only load assigns this, and saveToPrefs only checks it for null.
     */
    public SharedPreferences prefs = null;
    public ArrayList items = new ArrayList();
    /**
     * Serialized form of items: one JSON object string per record, in the same order.
     */
    public ArrayList jsonItems = new ArrayList();
    public File directory = null;

    public static InductionStore getInstance(Context context) {
        if (instance == null) {
            instance = new InductionStore();
        }
        // This is updated even when the instance already exists, so the last caller's context
        // wins.
        appContext = context;
        return instance;
    }

    public final boolean hasItem(String targetBrush, int type) {
        for (Object obj : items) {
            InductionData item = (InductionData) obj;
            if (item.type == type && item.targetBrush.equals(targetBrush)) {
                return true;
            }
        }
        return false;
    }

    public final List<InductionData> getItemsByType(int type) {
        ArrayList<InductionData> result = new ArrayList<>();
        if (!items.isEmpty()) {
            // Walks backwards, so results come newest-added first.
            for (int i = items.size(); --i >= 0; ) {
                InductionData item = (InductionData) items.get(i);
                if (item.type == type) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public final List<InductionData> getDueItems(int type) {
        ArrayList<InductionData> result = new ArrayList<>();
        if (!items.isEmpty()) {
            for (Object obj : items) {
                InductionData item = (InductionData) obj;
                // date must hold epoch milliseconds as decimal text; anything else throws
                // NumberFormatException, which is not caught here.
                long dateTime = Long.parseLong(item.date);
                // Due means not yet shown, timed at or before now, and of the requested type.
                if (!item.visible && dateTime <= System.currentTimeMillis() && item.type == type) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public final void load(Context context) {
        ArrayList jsonList;
        if (instance == null) {
            // Does nothing until getInstance has created the shared instance.
            return;
        }

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        jsonList = this.jsonItems;

        try {
            JSONObject root = readJsonFile();
            if (root != null) {
                JSONArray array;
                try {
                    String raw = root.optString("INDUCT_DATA");
                    array = new JSONArray(raw);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    array = null;
                }
                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        String item = array.optString(i);
                        // Skips strings already present, so repeated loads do not duplicate
                        // entries.
                        if (!jsonList.contains(item)) {
                            jsonList.add(item);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        ArrayList subJsonList = this.jsonItems;
        ArrayList subItems = this.items;

        // Records are parsed only into an empty list, so a second load keeps the in-memory
        // records.
        if (subJsonList != null && subItems.isEmpty()) {
            for (int i = 0; i < subJsonList.size(); ++i) {
                try {
                    JSONObject obj = new JSONObject((String) subJsonList.get(i));
                    InductionData item2 = null;
                    try {
                        String id = obj.getString("INDUCT_DATA_ID");
                        int type = obj.getInt("INDUCT_DATA_TYPE");
                        String date = obj.getString("INDUCT_DATA_DATE");
                        String targetBrush = obj.getString("INDUCT_DATA_TARGET_BRUSH");
                        boolean disp = obj.getBoolean("INDUCT_DATA_DISP");
                        item2 = new InductionData(id, type, date, targetBrush, disp);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // item2 stays null when a key is missing or has the wrong type, so only that
                    // record is skipped; text that is not a JSON object is skipped by the outer
                    // catch.
                    if (item2 != null) {
                        subItems.add(item2);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Rebuilds jsonItems from items, dropping any file strings that did not become records.
        syncJsonFromItems();
    }

    public final void addItem(InductionData data) {
        ArrayList<InductionData> removeList = new ArrayList<>();
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                InductionData item = (InductionData) this.items.get(i);
                // A record with the same type, target brush and date is replaced, ignoring id and
                // visibility, and the new record goes at the end.
                if (item.type == data.type && item.targetBrush.equals(data.targetBrush) && item.date.equals(data.date)) {
                    removeList.add(item);
                }
            }
            if (!removeList.isEmpty()) {
                removeList.toString();
                this.items.removeAll(removeList);
            }
            this.items.add(data);
            syncJsonFromItems();
            saveToPrefs();
        }
    }

    public final void removeItemsFor(String target) {
        ArrayList<InductionData> removeList = new ArrayList<>();
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                InductionData item = (InductionData) this.items.get(i);
                if (item.targetBrush.equals(target)) {
                    removeList.add(item);
                }
            }
        }
        // The strings are rebuilt and the file rewritten only when something was removed.
        if (!removeList.isEmpty()) {
            removeList.toString();
            this.items.removeAll(removeList);
            syncJsonFromItems();
            saveToPrefs();
        }
    }

    public final void syncJsonFromItems() {
        ArrayList subItems = this.items;
        ArrayList subJson = this.jsonItems;
        // Rebuilt from scratch each time, so the strings follow the current order of items.
        subJson.clear();

        for (int i = 0; i < subItems.size(); ++i) {
            InductionData item = (InductionData) subItems.get(i);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("INDUCT_DATA_ID", item.id);
                json.put("INDUCT_DATA_TYPE", item.type);
                json.put("INDUCT_DATA_DATE", item.date);
                json.put("INDUCT_DATA_TARGET_BRUSH", item.targetBrush);
                json.put("INDUCT_DATA_DISP", item.visible);
            } catch (JSONException ex) {
                ex.printStackTrace();
                json = null;
            }
            // A record whose fields cannot be put is left out of the strings.
            if (json != null) {
                subJson.add(json.toString());
            }
        }
    }

    public final JSONObject readJsonFile() throws IOException {
        // The directory is resolved once here, whereas writeJsonFile resolves it again on every
        // write.
        if (this.directory == null) {
            this.directory = new File(appContext.getFilesDir(), "induction_json");
        }

        File file = new File(this.directory, "Induction.json");
        JSONObject root = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            try {
                root = new JSONObject(builder.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            // A missing file arrives here as FileNotFoundException and the method returns null;
            // only a failing close() escapes as IOException.
            ex.printStackTrace();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return root;
    }

    public final void saveToPrefs() {
        SharedPreferences pref = this.prefs;
        ArrayList data = this.jsonItems;

        if (pref != null && data != null) {
            // Each entry is a string, so the file holds an array of JSON text rather than nested
            // objects.
            JSONArray array = new JSONArray(data);
            JSONObject root = new JSONObject();

            try {
                root.put("INDUCT_DATA", array);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            try {
                writeJsonFile(root);
            } catch (IOException ex) {
                // Write failures are only logged, and callers see no error.
                ex.printStackTrace();
            }
        }
    }

    public final void writeJsonFile(JSONObject data) throws IOException {
        this.directory = new File(appContext.getFilesDir(), "induction_json");
        if (!this.directory.exists()) {
            this.directory.mkdirs();
        }

        String path = "Induction.json";
        File file = new File(this.directory, path);
        File tmpFile = new File(this.directory, path + ".tmp");
        FileOutputStream out = null;
        try {
            // Writing goes to a temporary file first, so a failed write leaves the existing
            // Induction.json as it was.
            out = new FileOutputStream(tmpFile);
            out.write(data.toString().getBytes());
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // If the rename fails, an exception is thrown and the new data remains only in the .tmp
        // file.
        if (!tmpFile.renameTo(file)) {
            throw new IOException("rename failed: " + file);
        }
    }
}
