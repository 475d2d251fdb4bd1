/*
 * Base for the app's screens. It sets the subclass layout and an up-navigation action bar, applies
 * the saved language through attachBaseContext, and uses one shared static counter to track
 * whether any of its activities is started, writing the result to AppPrefs as the background flag.
 * While resumed, it listens on the card-emulation event bus for CardSession results and turns each
 * result code into a toast or an error dialog, shown only while the activity is visible. From
 * onCreate to onDestroy it also listens on the network event bus and recreates itself on each
 * PingEvent.
 */
package cz.jalleria.mobile_id.ui.activities;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.locale.LocaleHelper;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.EventBus;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.CardSession;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ResultCode;
import cz.jalleria.mobile_id.ui.bus.events.PingEvent;
import cz.jalleria.mobile_id.ui.dialogs.OkDialog;

import java.util.ArrayList;
import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity
{
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Shared by every BaseActivity subclass, so it counts started screens across the whole app
     * rather than per instance.
     */
    private static int startedCount = 0;

    protected boolean visible = false;

    /**
     * Network-bus subscription for PingEvent, made in onCreate and disposed in onDestroy.
     */
    private Disposable busSubscription;

    /**
     * Card-event subscriptions live only between onResume and onPause; keeping them in a list lets
     * onPause dispose all of them at once.
     */
    ArrayList<Disposable> nfcSubscriptions = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getLayoutResId must return a valid layout id, because it is inflated straight away.
        setContentView(getLayoutResId());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        observeRecreate();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before the activity has any resources, so its strings and layouts come
        // from the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrapWithSavedLanguage(newBase));
    }

    protected abstract int getLayoutResId();



    // =================================================================================================================
    //                                           ACTIVITY STATE
    // =================================================================================================================

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
        // Only the step from zero to one started activity clears the background flag. When one
        // screen opens another, the new one normally starts before the old one stops, so the count
        // goes 1, 2, 1 and the flag is not toggled.
        if (startedCount == 1) {
            AppPrefs.setAppInBackground(false, this);
        }
        // visible gates showToast and both dialog methods, so nothing is shown while the activity
        // is stopped.
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The guard keeps the count from going below zero if stops ever outnumber starts.
        if (startedCount > 0) {
            startedCount--;
        }
        // Reaching zero means no BaseActivity is started, so the app is marked as in the
        // background.
        if (startedCount == 0) {
            AppPrefs.setAppInBackground(true, this);
        }
        visible = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposing and then clearing means the next onResume starts from an empty list, so
        // subscriptions do not pile up across pause and resume cycles.
        EventBus.getInstance().dispose(nfcSubscriptions);
        nfcSubscriptions.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As a result, card results are handled only while this activity is in the foreground.
        subscribeToCardEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // observeRecreate always sets this in onCreate, so it is non-null by the time onDestroy
        // runs.
        busSubscription.dispose();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //for focus
        if (getCurrentFocus() != null) {
            // The focused view's id is saved under this key; when no view has focus, no key is
            // written.
            outState.putInt("key_focus_id_extra", getCurrentFocus().getId());
        }
    }


    @Override
    public void setTitle (CharSequence title)
    {
        // Without an action bar, the title falls back to the framework's own setTitle.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
        else super.setTitle(title);
    }

    /**
     * Lets anonymous listeners reach the activity, since inside them this means the listener
     * object.
     */
    protected BaseActivity self() {
        return this;
    }



    // =================================================================================================================
    //                                    RECREATE ON PING EVENT
    // =================================================================================================================

    private void observeRecreate()
    {
        // The null check keeps a single PingEvent subscription per activity instance even if this
        // is called again.
        if (busSubscription == null)
        {
            // This is the network package's EventBus, which is separate from the card-emulation
            // bus imported at the top.
            busSubscription = cz.jalleria.mobile_id.net.events.EventBus.getInstance().subscribe(PingEvent.class, new Consumer<PingEvent>() {
                @Override
                public void accept(PingEvent pingEvent)
                {
                    // recreate runs onDestroy on this instance, which disposes this subscription;
                    // the new instance then subscribes again in its own onCreate.
                    self().recreate();
                }
            });
        }
    }



    // =================================================================================================================
    //                                                  NFC EVENTS
    // =================================================================================================================

    protected void subscribeToCardEvents()
    {
        // This runs on every onResume, and each call adds one subscription, which onPause clears.
        nfcSubscriptions.add(EventBus.getInstance().subscribe(CardSession.class, new Consumer<CardSession>() {
            @Override
            public void accept(CardSession data) {
                // A session without a result code shows nothing.
                if (data.getResultCode() != null)
                {
                    // Codes are compared by int value against each ResultCode constant, so a value
                    // that matches none of them falls through every branch and shows nothing.
                    int resultCode = data.getResultCode().getValue();

                    if (resultCode == ResultCode.SUCCESS.getValue())
                    {
                        // The toast text is the id_sent string followed by the identity label in
                        // parentheses, for example "<id_sent> (label)".
                        String accepted = getString(R.string.id_sent) + " (" + data.getIdentity().getLabel() + ")";
                        showToast(accepted);
                    }
                    else if (resultCode == ResultCode.COMMUNICATION_FAIL.getValue())
                    {
                        showErrorDialog(R.string.error, R.string.communication_error);
                    }
                    else if (resultCode == ResultCode.IDENTITY_FAIL.getValue())
                    {
                        // The two identity-failure messages depend on whether the identity's
                        // business id equals its timestamp.
                        if (Objects.equals(data.getIdentity().getBusinessId(), data.getIdentity().timestamp))
                        {
                            // id_identity_fail_notif_message is a format pattern that takes the
                            // identity label as its argument.
                            showErrorDialogText(R.string.error, String.format(getString(R.string.id_identity_fail_notif_message), data.getIdentity().getLabel()));
                        }
                        else
                        {
                            showErrorDialog(R.string.error, R.string.appropriate_identity_missing);
                        }
                    }
                    else if (resultCode == ResultCode.ZERO_PIN.getValue())
                    {
                        showErrorDialog(R.string.error, R.string.zero_pin);
                    }
                    else if (resultCode == ResultCode.WRONG_PIN.getValue())
                    {
                        showErrorDialog(R.string.error, R.string.wrong_pin);
                    }
                    else if (resultCode == ResultCode.ID_REFUSED.getValue())
                    {
                        showErrorDialog(R.string.error, R.string.id_refused);
                    }
                    else if (resultCode == ResultCode.TOO_MANY_FREE.getValue())
                    {
                        showErrorDialog(R.string.error, R.string.too_many_free_id);
                    }
                    else if (resultCode == ResultCode.REMOVE_DEVICE.getValue())
                    {
                        // nothing is shown for this result
                    }
                }
            }
        }));
    }



    // =================================================================================================================
    //                                                   DIALOGS
    // =================================================================================================================

    /**
     * Shows long toast
     */
    protected void showToast(String message)
    {
        if (visible)
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    protected void showErrorDialog(int title, int message)
    {
        // The fragment tag is the dialog class name followed by the hash codes of the title and
        // message text; for example, a title hash of 12 and a message hash of -7 give
        // "OkDialog12-7". If a dialog with that tag is already attached, the same error is not
        // shown a second time.
        if (visible && getSupportFragmentManager().findFragmentByTag(OkDialog.class.getSimpleName() + getString(title).hashCode() + getString(message).hashCode()) == null)
        {
            OkDialog dialog = new OkDialog();
            dialog.setTitle(getString(title));
            dialog.setMessage(getString(message));
            dialog.show(getSupportFragmentManager(), OkDialog.class.getSimpleName() + getString(title).hashCode() + getString(message).hashCode());
        }
    }

    protected void showErrorDialogText(int title, String message)
    {
        // Uses the same de-duplication as showErrorDialog, but the message hash comes from the
        // given string, so messages formatted with different labels get different tags.
        if (visible && getSupportFragmentManager().findFragmentByTag(OkDialog.class.getSimpleName() + getString(title).hashCode() + message.hashCode()) == null)
        {
            OkDialog dialog = new OkDialog();
            dialog.setTitle(getString(title));
            dialog.setMessage(message);
            dialog.show(getSupportFragmentManager(), OkDialog.class.getSimpleName() + getString(title).hashCode() + message.hashCode());
        }
    }

    public boolean isVisible()
    {
        // True from onStart until onStop.
        return visible;
    }

}
