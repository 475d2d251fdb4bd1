/*
 * Validates input from the request form, stores the customer number and email, and starts a
 * connectivity check rather than the request itself. The request is sent only when a
 * ConnectionStatusEvent reports the server reachable. A ResponseWrapper event maps its response
 * code to an error message, or for code 0 runs SendRequestTask, which decodes and saves the
 * identity in the background. That task posts a ToggleEvent, whose value decides between
 * showSuccess and showError. All handlers are bus subscriptions that exist between onAttached and
 * onDetached.
 */
package cz.jalleria.mobile_id.ui.fragments.idrequestfragment;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cz.jalleria.mobile_id.R;
import cz.jalleria.mobile_id.codec.EmailValidator;
import cz.jalleria.mobile_id.codec.HexUtils;
import cz.jalleria.mobile_id.data.model.IdEntry;
import cz.jalleria.mobile_id.locale.LocaleHelper;
import cz.jalleria.mobile_id.network.IdentityService;
import cz.jalleria.mobile_id.net.events.EventBus;
import cz.jalleria.mobile_id.events.error.ConnectionStatusEvent;
import cz.jalleria.mobile_id.events.error.NetworkError;
import cz.jalleria.mobile_id.events.error.ResponseWrapper;
import cz.jalleria.mobile_id.settings.AppPrefs;
import cz.jalleria.mobile_id.ui.bus.events.ToggleEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class RequestPresenterImpl implements IdRequestContract.RequestPresenter {

    private static final String TAG = RequestPresenterImpl.class.getSimpleName();

    private IdRequestContract.RequestView view;

    /**
     * Both lists are disposed of and emptied in onDetached, so a later onAttached starts with no
     * duplicate handlers.
     */
    ArrayList<Disposable> subscriptions = new ArrayList<>();
    ArrayList<Disposable> uiSubscriptions = new ArrayList<>();

    /**
     * Written by sendRequest and read later by the ConnectionStatusEvent handler, because the
     * request goes out only after the connectivity reply.
     */
    String customerNumber, email;


    public RequestPresenterImpl(IdRequestContract.RequestView view) {

        this.view = view;
        // Registering with the view lets the fragment call submitEmail and the lifecycle hooks on
        // this instance.
        this.view.setPresenter(this);
    }



    @Override
    public void onAttached() {

        subscribeToEvents();
        subscribeToUiEvents();
    }


    @Override
    public void onDetached() {

        EventBus.getInstance().dispose(subscriptions);
        EventBus.getInstance().dispose(uiSubscriptions);
        // Emptied after disposal so the lists hold only the subscriptions made by the next
        // onAttached.
        subscriptions.clear();
        uiSubscriptions.clear();
    }



    private void subscribeToEvents() {

        subscriptions.add(EventBus.getInstance().subscribe(ConnectionStatusEvent.class,
                new Consumer<ConnectionStatusEvent>() {

                    @Override
                    public void accept(ConnectionStatusEvent event) {

                        Log.d(TAG, "Server http ping Google: " + event.isInternetReachable() + " Acme: " + event.isServerReachable());

                        // Server and internet both unreachable gives no_internet; only the server
                        // unreachable gives server_issue. A reachable server sends the request
                        // whatever the internet flag says. Example: server false and internet true
                        // shows server_issue.
                        if (!event.isServerReachable() && !event.isInternetReachable()) {
                            view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.no_internet));
                        } else if (!event.isServerReachable() && event.isInternetReachable()) {
                            view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.server_issue));
                        } else {
                            // Uses the values stored by sendRequest; for a standard ID the
                            // customer number is "0".
                            IdentityService.getInstance().requestLang(customerNumber, email, AppPrefs.getImei(view.getContext()), LocaleHelper.getSavedLanguage(view.getContext()));
                        }
                    }
                }));



        subscriptions.add(EventBus.getInstance().subscribe(ResponseWrapper.class,
                new Consumer<ResponseWrapper>() {

                    @Override
                    public void accept(ResponseWrapper response) {

                        // A missing response, info or result counts as a format error.
                        if (response != null && response.getInfo() != null && response.getInfo().getResult() != null) {
                            switch (response.getInfo().getResult().getResponseCode()) {
                                // request accepted, the received identity is stored in the background
                                case 0:
                                    // The task gets the application context for saving. Its
                                    // outcome arrives later as a ToggleEvent, so no dialog changes
                                    // here.
                                    new SendRequestTask(view.getContext().getApplicationContext(), response).execute();
                                    break;
                                case 1:
                                    view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.soap_response_error_id));
                                    break;
                                // Codes 1 and 2 show the same message.
                                case 2:
                                    view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.soap_response_error_id));
                                    break;
                                case 3:
                                    view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.soap_response_error_customer_id));
                                    break;
                                case 4:
                                    view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.soap_response_error_too_many_requests));
                                    break;
                                case 5:
                                    view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.soap_response_error_mail_not_send));
                                    break;
                                // Unlisted codes show a generic message with the numeric code
                                // filled in.
                                default:
                                    view.showError(view.getContext().getString(R.string.error),
                                            view.getContext().getString(R.string.response_error_code, response.getInfo().getResult().getResponseCode()));
                            }
                        } else {
                            view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.response_format_error));
                        }
                    }
                }));



        subscriptions.add(EventBus.getInstance().subscribe(NetworkError.class, new Consumer<NetworkError>() {
            @Override
            public void accept(NetworkError error) {

                // TIMEOUT, HTTP status with its code, and XML_PARSE each have their own message;
                // any other type shows the unknown error.
                switch (error.getType()) {
                    case TIMEOUT:
                        view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.response_timeout));
                        break;
                    case HTTP_RESPONSE:
                        view.showError(view.getContext().getString(R.string.error),
                                view.getContext().getString(R.string.response_http_error_code, error.getCode()));
                        break;
                    case XML_PARSE:
                        view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.response_format_error));
                    break;
                    default:
                        view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.response_error_unknown));
                }
            }
        }));
    }


    private void subscribeToUiEvents() {

        // ToggleEvent is posted by SendRequestTask.notifyResult; true means an identity was saved.
        uiSubscriptions.add(EventBus.getInstance().subscribe(ToggleEvent.class, new Consumer<ToggleEvent>() {
            @Override
            public void accept(ToggleEvent event) {

                if (event.getEnabled()) {
                    view.showSuccess();
                } else {
                    view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.response_error_unknown));
                }
            }
        }));
    }



    @Override
    public boolean submitEmail(String eMail) {

        boolean isEmailValid = EmailValidator.isValidEmail(eMail);

        // An invalid email shows the email error and sends nothing; the return value reports
        // validity.
        if (!isEmailValid) {
            view.showEmailError(view.getContext().getString(R.string.email_format_not_valid), view.getContext().getString(R.string.fill_email));
        } else {
            view.showLoading();
            // Standard requests send "0" as the customer number.
            sendRequest("0", eMail);
        }
        return isEmailValid;
    }



    @Override
    public boolean submitEmailAndNumber(String eMail, String customerNum) {

        boolean isEmailValid = EmailValidator.isValidEmail(eMail);
        boolean isCustomerNumberValid = false;
        // Valid numbers are 1 to 4294967295. Example: "12345" passes; "0", "-5", "4294967296" and
        // "abc" fail, and a parse failure leaves the flag false.
        long cust_num = 0;
        try {
            long customerNumber = Long.parseLong(customerNum);
            if (customerNumber > 0 && customerNumber <= 4294967295L) {
                isCustomerNumberValid = true;
                cust_num = customerNumber;
            }
        } catch (NumberFormatException ignored) { }

        // Email is checked first, so when both fields are invalid only the email error is shown.
        if (!isEmailValid) {
            view.showEmailError(view.getContext().getString(R.string.email_format_not_valid), view.getContext().getString(R.string.fill_email));
        } else if (!isCustomerNumberValid) {
            view.showCustomerNumberError(view.getContext().getString(R.string.number_format_not_valid), view.getContext().getString(R.string.fill_customer_number));
        } else {
            view.showLoading();
            // The number is sent in its parsed form, so "007" goes out as "7".
            sendRequest(String.valueOf(cust_num), eMail);
        }
        // Non-short-circuit AND of the two flags: true only when both are valid.
        return isEmailValid & isCustomerNumberValid;
    }



    void sendRequest(String customerNumber, String email) {

        this.customerNumber = customerNumber;
        this.email = email;

        // When online this only triggers a connectivity check; the ConnectionStatusEvent handler
        // sends the request. Offline shows no_network at once and sends nothing.
        if (IdentityService.getInstance().isOnline(view.getContext())) {
            IdentityService.getInstance().checkConnectivity();
        } else {
            view.showError(view.getContext().getString(R.string.error), view.getContext().getString(R.string.no_network));
        }
    }



    /**
     * Decoding and saving run off the main thread; onPostExecute reports the result on the main
     * thread.
     */
    class SendRequestTask extends AsyncTask<Void, Void, Boolean> {

        Context context;
        ResponseWrapper requestData;

        public SendRequestTask(Context context, ResponseWrapper data) {

            this.context = context;
            requestData = data;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            return buildRequest(voids);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }


        protected Boolean buildRequest(Void... voids) {

            Boolean result = false;

            // A customer ID that does not parse is stored as 0.
            Long customNumVal = 0L;
            try {
                customNumVal = Long.parseLong(requestData.getInfo().getResult().getCustomerId());
            } catch (NumberFormatException ignored) { }

            byte[] idVal = null;
            if (requestData.getInfo().getResult().getDataPackage() != null) {
                idVal = HexUtils.fromHex(requestData.getInfo().getResult().getDataPackage());
            }

            // The identity is saved only when a package was decoded to a non-null array; otherwise
            // the task reports false.
            if (idVal != null) {

                Long time = System.currentTimeMillis();
                // Stored with the current time in milliseconds and null for the last two
                // arguments.
                AppPrefs.saveIdentity(IdEntry.create(idVal, requestData.getInfo().getResult().getDescription(), customNumVal, time, null, null), context);
                result = true;
            }
            return result;
        }


        protected void notifyResult(Boolean result) {
            super.onPostExecute(result);
            // Picked up by subscribeToUiEvents only while the presenter is still attached.
            EventBus.getInstance().post(new ToggleEvent(result));
        }
    }
}
