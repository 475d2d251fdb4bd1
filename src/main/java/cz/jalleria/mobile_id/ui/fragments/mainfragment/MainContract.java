/*
 * Defines both sides of the main screen. The presenter needs initialize with a context; it loads
 * and filters identities, requests new ones, and reports NFC and PIN state. The view exposes
 * loading indicators, result and error dialogs, the NFC label, list visibility and PIN button
 * styling for the presenter to drive.
 */
package cz.jalleria.mobile_id.ui.fragments.mainfragment;

import android.content.Context;

import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.ui.fragments.LifecycleListener;
import cz.jalleria.mobile_id.ui.fragments.ListenerHost;

import java.util.ArrayList;
import java.util.List;

public interface MainContract {

    interface Presenter extends LifecycleListener{

        void loadIds();
        void requestNewId();
        void initialize(Context context);
        void refreshPinState();

        boolean isNfcEnabled();
        boolean hasActivatedId();

        ArrayList<IdEntry> filterIds(List<IdEntry> input);
    }

    interface MainView extends ListenerHost<MainContract.Presenter> {

        void showNewIdLoading();

        void showNewIdResult(String title, String message);
        void showNewIdError(String title, String message);

        void setNfcState(int labelResId, int colorResId);
        void setIdListVisible(boolean visible);

        void showIdsLoading();
        void refreshIds();

        void onPinStateChanged(int pinState);
        void setPinButtonVisibility(int visibility);
        void setPinButtonStyle(int labelResId, int backgroundResId);
        /**
         * labelResId is a format string that receives value, and colorResId becomes the button's
         * background colour.
         */
        void setPinButtonCountdown(int labelResId, long value, int colorResId);

        void showIdSent(String activeIdUsername);
    }
}
