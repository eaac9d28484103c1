/*
 * Stores each draft as a JSON string in a private SharedPreferences file, keyed by the draft's own
 * key. Reads and writes go straight to the prefs, so instances hold no cache and any number of
 * them agree.
 */
package com.tortatix.app.picisx.ui.gallery;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortatix.app.picisx.model.Draft;
import com.tortatix.app.picisx.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unposted galleries kept on the device: each draft as JSON in the "drafts" prefs, under its key.
 */
public class DraftManager {
    private static final String PREFS_NAME = "drafts";

    private final SharedPreferences prefs;

    /**
     * Uses the application context, so a manager kept around does not hold an activity.
     */
    protected DraftManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DraftManager getInstance(Context context) {
        // Each call builds a new manager over the same prefs file; no instance is shared.
        return new DraftManager(context);
    }

    /**
     * Saving a draft again under the same key replaces it.
     */
    public void save(Draft draft) {
        // commit writes synchronously before returning, so a getDrafts right after sees the draft.
        prefs.edit().putString(draft.getKey(), JsonUtils.toJson(draft, Draft.class)).commit();
    }

    /**
     * The newest first.
     */
    public List<Draft> getDrafts() {
        List<Draft> drafts = new ArrayList<>();
        // Every value in the file is cast to String, which holds as long as only save writes
        // there; JSON that does not parse is skipped.
        for (Object json : prefs.getAll().values()) {
            Draft draft = JsonUtils.fromJson((String) json, Draft.class);
            if (draft != null) {
                drafts.add(draft);
            }
        }
        Collections.sort(drafts, new Comparator<Draft>() {
            @Override
            public int compare(Draft a, Draft b) {
                // Orders by timestamp, larger first, then by id, larger first. For timestamps 200
                // and 100, the 200 draft comes first; on equal timestamps, id 7 comes before id 3.
                return a.timestamp != b.timestamp ? (a.timestamp > b.timestamp ? -1 : 1)
                        : (a.id == b.id ? 0 : (a.id > b.id ? -1 : 1));
            }
        });
        return drafts;
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
