/*
 * Keeps one shared, in-memory list of progress entries, each holding bid, typ, rid, dur and ts,
 * and mirrors it as JSON in a private SharedPreferences file. load restores the list from that
 * JSON. addProgressPart appends an entry and rewrites the whole stored list, and toJson serialises
 * the accumulated list. Appends, saves and serialisation share one lock object, so they do not
 * interleave.
 */
package com.alvetro.niuwa.logic.bulk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.json.BulkProgressTemplate;

public class BulkProgressStore {
    private static final String PREFS_NAME = "bulk_result";
    private static final String KEY_DATA = "KEY";
    private static BulkProgressStore INSTANCE = new BulkProgressStore();
    private BulkProgressTemplate progress;
    private String cachedJson;
    private SharedPreferences prefs;
    private byte[] lock;

    private BulkProgressStore() {
        progress = new BulkProgressTemplate();
        lock=new byte[0];
    }

    public static BulkProgressStore getInstance() {
        return INSTANCE;
    }

    private void loadPrefs() {
        prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void load() {
        loadPrefs();
        // A missing key yields "", so nothing is parsed and the empty template built in the
        // constructor stays in place.
        cachedJson = prefs.getString(KEY_DATA, "");
        if (!TextUtils.isEmpty(cachedJson)) {
            progress = JsonHelper.fromJson(cachedJson, BulkProgressTemplate.class);
        }
    }

    private void save() {
        synchronized (lock) {
            String json = "";
            if (progress != null) {
                json = JsonHelper.toJson(progress);
            }
            // save can run before load has ever been called, so the preferences file is opened
            // lazily here.
            if (prefs == null) {
                loadPrefs();
            }
            prefs.edit().putString(KEY_DATA, json).apply();
        }
    }

    public void clear() {
        // Until load or save has opened prefs, clear leaves both the in-memory list and the stored
        // JSON untouched.
        if (prefs != null) {
            progress.data.clear();
            prefs.edit().remove(KEY_DATA).apply();
        }
    }

    public void addProgressPart(String bid, String typ, String rid, long dur, String ts) {
        synchronized (lock) {
            BulkProgressTemplate.DataPart dataPart = new BulkProgressTemplate.DataPart();
            dataPart.bid = bid;
            dataPart.rid = rid;
            dataPart.typ = typ;
            dataPart.dur = dur;
            dataPart.ts = ts;
            progress.data.add(dataPart);
            // save takes the same lock again; Java monitors are reentrant, so this nested call
            // does not block.
            save();
        }
    }

    public String toJson() {
        synchronized (lock) {
            // An empty list returns null rather than the JSON of an empty template, so callers can
            // skip sending.
            if (progress.data.size() == 0) {
                return null;
            }
            return JsonHelper.toJson(progress);
        }
    }

}
