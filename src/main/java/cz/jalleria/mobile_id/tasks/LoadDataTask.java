/*
 * Reloads saved identities off the main thread. Before starting it posts a ResetEvent on the net
 * event bus. In the background it reads the list from AppPrefs and installs it in the
 * IdentityStore singleton. Afterwards it posts a SignalEvent, so subscribers see a reset followed
 * by a signal once the new list is in place.
 */
package cz.jalleria.mobile_id.tasks;

import android.content.Context;
import android.os.AsyncTask;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.settings.IdentityStore;
import cz.jalleria.mobile_id.net.events.EventBus;
import cz.jalleria.mobile_id.ui.bus.events.ResetEvent;
import cz.jalleria.mobile_id.ui.bus.events.SignalEvent;

import java.util.ArrayList;

public class LoadDataTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held for the task's whole run, so the passed context stays referenced until it finishes.
     */
    Context context;

    public LoadDataTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        EventBus.getInstance().post(new ResetEvent());
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadIdentities(params);
    }

    /**
     * Separate overridable step; the params are ignored and the result is always null.
     */
    protected Void loadIdentities(Void... params) {
        ArrayList<IdEntry> identities = AppPrefs.loadIdentities(context);

        IdentityStore.getInstance().setIdentities(identities);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    protected void showResult(Void result) {
        super.onPostExecute(result);

        EventBus.getInstance().post(new SignalEvent());
    }
}
