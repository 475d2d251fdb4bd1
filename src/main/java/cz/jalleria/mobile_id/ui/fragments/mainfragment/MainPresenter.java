/*
 * Keeps the main screen in step with shared state: IdentityStore holds the identities, AppPrefs
 * the PIN, its button setting and the saved IDs, and two event buses report loading, new-ID
 * answers, network errors and card sessions. onAttached subscribes and draws the current state,
 * and onDetached must follow to dispose every subscription and stop the countdown, or callbacks
 * would reach a detached view. Requesting a new ID sets a flag that the next answer or network
 * error clears; a saved ID triggers a reload of the identities.
 */
package cz.jalleria.mobile_id.ui.fragments.mainfragment;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.CountDownTimer;
import android.view.View;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.data.model.Pin;
import cz.jalleria.mobile_id.data.type.IdFactory;
import cz.jalleria.mobile_id.data.type.IdType;
import cz.jalleria.mobile_id.events.error.NetworkError;
import cz.jalleria.mobile_id.events.error.RequestWrapper;
import cz.jalleria.mobile_id.net.events.EventBus;
import cz.jalleria.mobile_id.network.IdentityService;
import cz.jalleria.mobile_id.network.soap.response.IdResultData;
import cz.jalleria.mobile_id.nfc.cardemulation.bus.model.CardSession;
import cz.jalleria.mobile_id.nfc.cardemulation.command.ResultCode;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.settings.IdentityStore;
import cz.jalleria.mobile_id.ui.bus.events.FlagEvent;
import cz.jalleria.mobile_id.ui.bus.events.ResetEvent;
import cz.jalleria.mobile_id.ui.bus.events.SignalEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the main screen: the identity list, the NFC state, the PIN button and the request
 * for a new (FREE) ID. While attached it follows the loading events, the PIN button setting and
 * the card sessions.
 */
public class MainPresenter implements MainContract.Presenter {

    private MainContract.MainView view;

    /**
     * Subscriptions on the app bus, disposed and cleared in onDetached so a later attach starts
     * empty.
     */
    ArrayList<Disposable> subscriptions = new ArrayList<>();

    /**
     * Kept apart because they belong to the card emulation bus, which disposes its own list.
     */
    ArrayList<Disposable> cardSubscriptions = new ArrayList<>();

    /**
     * The running PIN countdown, or null; stopCountdown runs at the start of every
     * refreshPinState, so at most one exists.
     */
    private CountDownTimer pinCountdown;

    /**
     * True between requestNewId and its answer, so answers meant for other screens are ignored.
     */
    private boolean newIdRequested = false;

    /**
     * Registers itself with the view at once, so the view can call the presenter before
     * onAttached.
     */
    public MainPresenter(MainContract.MainView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onAttached() {
        subscriptions.add(EventBus.getInstance().subscribe(ResetEvent.class, new Consumer<ResetEvent>() {
            @Override
            public void accept(ResetEvent event) {
                view.showIdsLoading();
            }
        }));
        subscriptions.add(EventBus.getInstance().subscribe(SignalEvent.class, new Consumer<SignalEvent>() {
            @Override
            public void accept(SignalEvent event) {
                view.refreshIds();
                // The list shows when the store holds any identity, a FREE ID included.
                view.setIdListVisible(!IdentityStore.getInstance().getIdentities().isEmpty());
                // Loading may have added or removed an activated ID, which decides whether the PIN
                // button shows.
                refreshPinState();
            }
        }));
        subscriptions.add(EventBus.getInstance().subscribe(FlagEvent.class, new Consumer<FlagEvent>() {
            @Override
            public void accept(FlagEvent event) {
                refreshPinState();
            }
        }));
        subscriptions.add(EventBus.getInstance().subscribe(RequestWrapper.class, new Consumer<RequestWrapper>() {
            @Override
            public void accept(RequestWrapper wrapper) {
                // A wrapper without a request counts as a failed answer, just as a network error
                // does.
                onNewIdAnswer(wrapper.getRequest() != null ? wrapper.getRequest().getResult() : null);
            }
        }));
        subscriptions.add(EventBus.getInstance().subscribe(NetworkError.class, new Consumer<NetworkError>() {
            @Override
            public void accept(NetworkError error) {
                // Any network error ends a pending request; with none pending, onNewIdAnswer
                // returns at once.
                onNewIdAnswer(null);
            }
        }));
        // A finished card session: SUCCESS with a known identity also shows that identity's label,
        // and a null result code reaches the view as -1.
        cardSubscriptions.add(cz.jalleria.mobile_id.nfc.cardemulation.bus.EventBus.getInstance().subscribe(CardSession.class, new Consumer<CardSession>() {
            @Override
            public void accept(CardSession session) {
                if (session.getResultCode() == ResultCode.SUCCESS && session.getIdentity() != null) {
                    view.showIdSent(session.getIdentity().getLabel());
                }
                // The acknowledgement clears the PIN.
                view.onPinStateChanged(session.getResultCode() != null ? session.getResultCode().getValue() : -1);
            }
        }));

        // Draws the current state at once rather than waiting for the next event.
        view.setIdListVisible(!IdentityStore.getInstance().getIdentities().isEmpty());
        refreshPinState();
    }

    @Override
    public void onDetached() {
        // Each bus disposes its subscriptions before the lists are cleared; clearing first would
        // leave them live.
        EventBus.getInstance().dispose(subscriptions);
        cz.jalleria.mobile_id.nfc.cardemulation.bus.EventBus.getInstance().dispose(cardSubscriptions);
        subscriptions.clear();
        cardSubscriptions.clear();
        // Stops the countdown so its onFinish cannot call refreshPinState after detaching.
        stopCountdown();
    }

    @Override
    public void loadIds() {
        // Same load as initialize, but with the application context of the attached view.
        IdentityStore.getInstance().loadIdentities(view.getContext().getApplicationContext());
    }

    @Override
    public void initialize(Context context) {
        IdentityStore.getInstance().loadIdentities(context);
    }

    @Override
    public void requestNewId() {
        // Set before the request starts, so an answer that arrives quickly is not dropped by
        // onNewIdAnswer.
        newIdRequested = true;
        view.showNewIdLoading();
        IdentityService.getInstance().requestNewId();
    }

    /**
     * On ResponseCode 0 the new id becomes the device IMEI and its FREE ID is saved; any other
     * answer, or none, is an error.
     */
    private void onNewIdAnswer(IdResultData result) {
        // Answers and network errors are broadcast; without a pending request this screen leaves
        // them alone.
        if (!newIdRequested) {
            return;
        }
        // Cleared first, so a second answer or error for the same request is ignored.
        newIdRequested = false;
        Context context = view.getContext();
        // Only ResponseCode 0 yields an entry; a null result, another code, or a null from
        // IdFactory all land in the error branch.
        IdEntry freeId = result != null && result.getResponseCode() == 0 ? IdFactory.createFreeId(result.getId()) : null;
        if (freeId != null) {
            // The id is stored as the IMEI before the FREE ID is saved, and loadIds then reloads
            // the store so the new entry appears.
            AppPrefs.setImei(result.getId(), context);
            AppPrefs.saveIdentity(freeId, context);
            view.showNewIdResult(context.getString(R.string.success), context.getString(R.string.new_id_received));
            loadIds();
        } else {
            view.showNewIdError(context.getString(R.string.error), context.getString(R.string.new_id_failed));
        }
    }

    @Override
    public void refreshPinState() {
        // Every call rebuilds the button from scratch; it is also the timer's onFinish, so expiry
        // redraws it.
        stopCountdown();
        Context context = view.getContext();
        // INVISIBLE rather than GONE keeps the button's place in the layout; a FREE ID alone never
        // shows it.
        if (!AppPrefs.isPinButtonVisible(context) || !hasActivatedId()) {
            view.setPinButtonVisibility(View.INVISIBLE);
            return;
        }
        view.setPinButtonVisibility(View.VISIBLE);
        Pin pin = AppPrefs.loadPin(context);
        // No stored PIN, so the button invites entering one.
        if (pin == null) {
            view.setPinButtonStyle(R.string.enter_pin, R.color.pin_button_enter);
            return;
        }
        long remaining = pin.getValidUntil() - System.currentTimeMillis();
        // Rounds up to whole seconds: 59001 ms remaining gives (59001 + 999) / 1000 = 60, and 1 ms
        // still shows 1 rather than 0.
        view.setPinButtonCountdown(R.string.pin_valid_countdown, (remaining + 999) / 1000, R.color.pin_button_valid);
        // Ticks every second with the same rounding; onFinish reloads the PIN and shows either the
        // enter state or a new countdown.
        pinCountdown = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setPinButtonCountdown(R.string.pin_valid_countdown, (millisUntilFinished + 999) / 1000, R.color.pin_button_valid);
            }

            @Override
            public void onFinish() {
                refreshPinState();
            }
        }.start();
    }

    private void stopCountdown() {
        if (pinCountdown != null) {
            pinCountdown.cancel();
            pinCountdown = null;
        }
    }

    @Override
    public boolean isNfcEnabled() {
        // getDefaultAdapter returns null on devices without NFC, which counts as off; the view's
        // NFC label is updated as part of this check.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(view.getContext());
        boolean enabled = adapter != null && adapter.isEnabled();
        view.setNfcState(enabled ? R.string.nfc_on : R.string.nfc_off, enabled ? R.color.nfc_on : R.color.nfc_off);
        return enabled;
    }

    /**
     * An activated ID is a valid standard or business ID.
     */
    @Override
    public boolean hasActivatedId() {
        List<IdEntry> identities = IdentityStore.getInstance().getIdentities();
        // Locks the list while iterating, so code that also synchronizes on it cannot change it
        // mid-loop.
        synchronized (identities) {
            for (IdEntry entry : identities) {
                // FREE ID entries never count, even when valid.
                if (entry.isValid() && entry.getIdType() != IdType.FREE_ID) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A copy of the input without the FREE ID once a valid standard ID stands beside it, as the ID
     * administration lists them.
     */
    @Override
    public ArrayList<IdEntry> filterIds(List<IdEntry> input) {
        ArrayList<IdEntry> result;
        // Copies under the input's lock and works on the copy, so the caller's list is never
        // changed.
        synchronized (input) {
            result = new ArrayList<>(input);
        }
        boolean hasStandardId = false;
        // Example: [FREE, valid STANDARD, BUSINESS] becomes [STANDARD, BUSINESS]; when the
        // standard ID is not valid, the FREE ID stays.
        for (IdEntry entry : result) {
            if (entry.getIdType() == IdType.STANDARD_ID && entry.isValid()) {
                hasStandardId = true;
            }
        }
        if (hasStandardId) {
            // Removes from the end, so removals do not shift indexes still to be visited.
            for (int i = result.size() - 1; i >= 0; i--) {
                if (result.get(i).getIdType() == IdType.FREE_ID) {
                    result.remove(i);
                }
            }
        }
        return result;
    }
}
