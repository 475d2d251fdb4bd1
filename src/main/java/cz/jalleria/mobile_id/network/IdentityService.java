/*
 * Sends the identity service's two SOAP calls and runs a two-way reachability check, all off the
 * UI thread. Every outcome is reported through the shared EventBus rather than as a return value.
 * requestNewId and requestLang each start an AsyncTask that builds a request object, wraps it with
 * createEnvelope, calls the endpoint from createTransport, and posts either a wrapped response or
 * a NetworkError. checkConnectivity starts two ConnectivityCheckTask probes that feed one shared
 * ConnectivityResult, which posts a single ConnectionStatusEvent once both probes have answered.
 * Callers learn any result only by listening on the EventBus.
 */
package cz.jalleria.mobile_id.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import cz.jalleria.mobile_id.network.soap.request.LangRequest;
import cz.jalleria.mobile_id.network.soap.request.NewIdRequest;
import cz.jalleria.mobile_id.network.soap.response.IdResultData;
import cz.jalleria.mobile_id.network.soap.response.LangResponse;
import cz.jalleria.mobile_id.network.soap.response.LangResultData;
import cz.jalleria.mobile_id.network.soap.response.NewIdResponse;
import cz.jalleria.mobile_id.net.events.EventBus;
import cz.jalleria.mobile_id.events.error.ConnectionStatusEvent;
import cz.jalleria.mobile_id.events.error.NetworkError;
import cz.jalleria.mobile_id.events.error.RequestWrapper;
import cz.jalleria.mobile_id.events.error.ResponseWrapper;

public class IdentityService {

    private final static String tag = IdentityService.class.getSimpleName();
    private static IdentityService instance;

    private IdentityService() {
    }

    /**
     * Creates the instance lazily on first call. The class has no instance fields, so the single
     * object only serves as a shared entry point for the methods below.
     */
    public static IdentityService getInstance() {
        if (instance == null) {
            instance = new IdentityService();
        }
        return instance;
    }

    /**
     * Returns at once. The new id arrives later on the EventBus as a RequestWrapper, or as a
     * NetworkError if the call fails.
     */
    public void requestNewId() {
        new NewIdTask().execute();
    }

    /**
     * customerId and language may be null, and LangRequest then leaves those elements out. Email
     * and imei go to the LangParams constructor because they are always sent. The result arrives
     * later as a ResponseWrapper or a NetworkError.
     */
    public void requestLang(final String customerId, final String email, final String imei, final String language) {
        final LangTask.LangParams langParams = new LangTask.LangParams(email, imei);
        langParams.setCustomerId(customerId);
        langParams.setLanguage(language);
        new LangTask(langParams).execute();
    }

    /**
     * A network that is still connecting counts as online, and no active network gives false. Only
     * local network state is queried; checkConnectivity is what tests whether hosts actually
     * answer.
     */
    public boolean isOnline(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Both probes share one ConnectivityResult, made fresh for each call so flags from an earlier
     * check never mix in. Either probe may finish first, and the event is posted only after the
     * second one reports.
     */
    public void checkConnectivity() {
        final ConnectivityResult result = new ConnectivityResult();

        // The probe address can be overridden with the mobile_id.probe_url system property. An
        // anonymous class cannot take constructor arguments, so setResult injects the shared
        // result and returns the listener so it can be passed straight into the task.
        final ConnectivityCheckTask googleTask = new ConnectivityCheckTask(System.getProperty("mobile_id.probe_url", "http://www.google.com/"), new ConnectivityListener() {
            ConnectivityResult result;

            @Override
            public void onResult(boolean result) {
                // The parameter is also named result, so this.result is needed to reach the
                // ConnectivityResult field rather than the boolean.
                this.result.onGoogleResult(result);
            }

            ConnectivityListener setResult(ConnectivityResult result) {
                this.result = result;
                return this;
            }
        }.setResult(result));

        // Probes the bare service base address, without Identity.svc, and routes the answer to the
        // mobile-id half of the shared result.
        final ConnectivityCheckTask mobileIdTask = new ConnectivityCheckTask(serviceUrl(), new ConnectivityListener() {
            ConnectivityResult result;

            @Override
            public void onResult(boolean result) {
                this.result.onMobileIdResult(result);
            }

            ConnectivityListener setResult(ConnectivityResult result) {
                this.result = result;
                return this;
            }
        }.setResult(result));
        // Both callbacks run from onPostExecute on the UI thread, so ConnectivityResult's flags
        // are only read and written on that one thread.
        googleTask.execute();
        mobileIdTask.execute();
    }

    interface ConnectivityListener {
        void onResult(boolean isAvailable);
    }

    /**
     * Each received flag is kept apart from its answer so that a false answer can be told from no
     * answer yet. Example: mobile id reports false first, and nothing is posted; google then
     * reports true, and ConnectionStatusEvent(true, false) is posted.
     */
    class ConnectivityResult {

        boolean googleResult;
        boolean googleReceived = false;
        boolean mobileIdResult;
        boolean mobileIdReceived = false;

        public void onGoogleResult(boolean result) {
            googleReceived = true;
            googleResult = result;
            publishIfReady();
        }

        public void onMobileIdResult(boolean result) {
            mobileIdReceived = true;
            mobileIdResult = result;
            publishIfReady();
        }

        void publishIfReady() {
            if (googleReceived && mobileIdReceived) {
                EventBus.getInstance().post(new ConnectionStatusEvent(googleResult, mobileIdResult));
            }
        }
    }

    /**
     * Wraps a method object in a SOAP 1.1 envelope set up for a .NET-style service, writing no
     * type attributes or adornments on the elements. Both tasks build their envelopes here, so
     * their requests share one format.
     */
    private final static SoapSerializationEnvelope createEnvelope(SoapObject envelope) {
        final SoapSerializationEnvelope result = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        result.dotNet = true;
        result.implicitTypes = true;
        result.setAddAdornments(false);
        result.setOutputSoapObject(envelope);
        return result;
    }

    /**
     * The service's base address; the setting mobile_id.service_url points it elsewhere.
     */
    private static String serviceUrl() {
        return System.getProperty("mobile_id.service_url", "https://service.example/");
    }

    /**
     * Each call gets a new transport to Identity.svc under the service base address. It bypasses
     * any system proxy and uses a 30000 ms (30 s) timeout.
     */
    private final static HttpTransportSE createTransport() {
        return new HttpTransportSE(Proxy.NO_PROXY, serviceUrl() + "Identity.svc", 30000);
    }

    private static class NewIdTask extends AsyncTask<Void, Void, Void> {

        public NewIdTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            final SoapObject method = new SoapObject("http://tempuri.org/", "GetNewId");
            method.addSoapObject(new NewIdRequest());

            final SoapSerializationEnvelope envelope = createEnvelope(method);
            // These mappings make the parser build NewIdResponse and IdResultData for the named
            // elements instead of generic SoapObjects. The cast of bodyIn below depends on them.
            envelope.addMapping("http://tempuri.org/", "GetNewIdResponse", NewIdResponse.class);
            envelope.addMapping("http://schemas.datacontract.org/2004/07/MobileId.Website", "GetNewIdResult", IdResultData.class);

            final HttpTransportSE androidHttpTransport = createTransport();
            // Stays null on success; every branch that sets it leads to exactly one NetworkError
            // post after the try block.
            NetworkError error = null;
            try {
                final String SOAP_ACTION = "http://tempuri.org/IIdentity/GetNewId";
                androidHttpTransport.call(SOAP_ACTION, envelope);
                if (envelope != null && envelope.bodyIn != null) {
                    EventBus.getInstance().post(new RequestWrapper((NewIdResponse) envelope.bodyIn));
                } else {
                    error = new NetworkError(NetworkError.ErrorType.UNKNOWN);
                }
            } catch (HttpResponseException e) {
                Log.e(tag, Log.getStackTraceString(e));
                error = new NetworkError(NetworkError.ErrorType.HTTP_RESPONSE, e.getStatusCode());
            } catch (IOException e) {
                Log.e(tag, Log.getStackTraceString(e));
                error = new NetworkError(NetworkError.ErrorType.TIMEOUT);
            } catch (XmlPullParserException e) {
                Log.e(tag, Log.getStackTraceString(e));
                error = new NetworkError(NetworkError.ErrorType.XML_PARSE);
            }
            if (error != null) {
                EventBus.getInstance().post(error);
            }
            // Runs after either outcome and logs the transport's raw response dump; a null dump
            // prints as the text null.
            Log.e(tag, "" + androidHttpTransport.responseDump);
            return null;
        }
    }

    /**
     * Follows the same flow as NewIdTask, but the request carries customer fields and success
     * posts a ResponseWrapper holding a LangResponse.
     */
    private static class LangTask extends AsyncTask<Void, Void, Void> {

        final String customerId;
        final String email;
        final String imei;
        final String language;

        /**
         * Copies the parameters into final fields, so later changes to the LangParams object
         * cannot alter what this task sends.
         */
        public LangTask(LangParams params) {
            this.customerId = params.customerId;
            this.email = params.email;
            this.imei = params.imei;
            this.language = params.language;
        }

        @Override
        protected Void doInBackground(Void... params) {
            final SoapObject method = new SoapObject("http://tempuri.org/", "GetDataWithLang");
            method.addSoapObject(new LangRequest("http://schemas.datacontract.org/2004/07/MobileId.Website", customerId, email, imei, language));

            final SoapSerializationEnvelope envelope = createEnvelope(method);
            envelope.addMapping("http://tempuri.org/", "GetDataWithLangResponse", LangResponse.class);
            envelope.addMapping("http://schemas.datacontract.org/2004/07/MobileId.Website", "GetDataWithLangResult", LangResultData.class);

            final HttpTransportSE androidHttpTransport = createTransport();
            // Only the error type is kept here, so an HTTP failure is posted without its status
            // code.
            NetworkError.ErrorType error = null;
            try {
                final String SOAP_ACTION = "http://tempuri.org/IIdentity/GetDataWithLang";
                androidHttpTransport.call(SOAP_ACTION, envelope);
                if (envelope != null && envelope.bodyIn != null) {
                    EventBus.getInstance().post(new ResponseWrapper((LangResponse) envelope.bodyIn));
                } else {
                    error = NetworkError.ErrorType.UNKNOWN;
                }
            } catch (HttpResponseException e) {
                Log.e(tag, Log.getStackTraceString(e));
                error = NetworkError.ErrorType.HTTP_RESPONSE;
            } catch (IOException e) {
                Log.e(tag, Log.getStackTraceString(e));
                error = NetworkError.ErrorType.TIMEOUT;
            } catch (XmlPullParserException e) {
                Log.e(tag, Log.getStackTraceString(e));
                error = NetworkError.ErrorType.XML_PARSE;
            }
            if (error != null) {
                EventBus.getInstance().post(new NetworkError(error));
            }
            Log.e(tag, "" + androidHttpTransport.responseDump);
            return null;
        }

        /**
         * Email and imei are required by the constructor. customerId and language stay null unless
         * their setters are called, and LangRequest then omits them.
         */
        private static class LangParams {

            String customerId;
            final String email;
            final String imei;
            String language;

            public LangParams(String email, String imei) {
                this.email = email;
                this.imei = imei;
            }

            public void setCustomerId(String customerId) {
                this.customerId = customerId;
            }

            public void setLanguage(String language) {
                this.language = language;
            }
        }
    }

    /**
     * Tells its listener whether any HTTP response came back from url. The answer is false when
     * the URL is malformed, or when the connection cannot be opened, made or read.
     */
    static class ConnectivityCheckTask extends AsyncTask<Void, Void, Boolean> {

        private String url;
        ConnectivityListener listener;

        ConnectivityCheckTask(String url, ConnectivityListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isAvailable = false;

            URL urlObject = null;
            HttpURLConnection urlConnection = null;
            try {
                urlObject = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (urlObject != null) {
                try {
                    urlConnection = (HttpURLConnection) urlObject.openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.setRequestProperty("User-Agent", "test");
                urlConnection.setRequestProperty("Connection", "close");
                // Connect and read are each limited, so an unreachable host yields false instead
                // of stalling the probe.
                urlConnection.setConnectTimeout(1000 * 10); // 10 seconds
                urlConnection.setReadTimeout(1000 * 10); // 10 seconds

                boolean isCompleted = false;
                try {
                    urlConnection.connect();
                    isCompleted = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (isCompleted) {
                    // getResponseCode gives -1 when the reply is not valid HTTP, so any real
                    // status counts as available. A 404 or a 500 still gives true, because this
                    // checks reachability, not success.
                    int responseCode = -1;
                    try {
                        responseCode = urlConnection.getResponseCode();
                        isAvailable = (responseCode != -1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // Runs whether or not connect succeeded, so the connection is released in both
                // cases.
                urlConnection.disconnect();
            }
            return isAvailable;
        }

        @Override
        protected void onPostExecute(Boolean isAvailable) {
            super.onPostExecute(isAvailable);
            if (listener != null) {
                listener.onResult(isAvailable);
            }
        }
    }
}
