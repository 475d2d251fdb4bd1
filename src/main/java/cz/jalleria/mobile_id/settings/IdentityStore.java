/*
 * Keeps one process-wide list of loaded identities, created lazily by getInstance, and starts
 * background loads through LoadDataTask.
 */
package cz.jalleria.mobile_id.settings;

import android.content.Context;
import android.os.AsyncTask;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.tasks.LoadDataTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loaded identities are kept here
 */

public class IdentityStore {

    private static IdentityStore instance;
    /**
     * A synchronized wrapper returned as is by getIdentities, so callers iterating it must hold
     * its lock.
     */
    private List<IdEntry> identities;
    private LoadDataTask loadTask;

    private IdentityStore() {
        identities = Collections.synchronizedList(new ArrayList<IdEntry>());
    }

    public static IdentityStore getInstance () {
        if (instance == null) {
            instance = new IdentityStore();
        }
        return instance;
    }

    public List<IdEntry> getIdentities() {
        return identities;
    }

    public void setIdentities(List<IdEntry> identities) {
        // Clearing and refilling under the list's lock keeps readers that hold the lock from
        // seeing a half-replaced list.
        synchronized (this.identities) {
            this.identities.clear();
            this.identities.addAll(identities);
        }
    }

    // Starts loading identities in background, unless a load is already running
    public synchronized void loadIdentities(Context context) {
        // A new task is created each time because an AsyncTask can be executed only once.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadDataTask(context);
            loadTask.execute();
        }
    }
}
