/*
 * Client for a do-not-call web service: it turns model objects, or server JSON edited in place,
 * into JSON bodies and sends them as asynchronous GET, POST and PUT calls through one shared
 * OkHttp client. getInstance must be called first; it lazily builds that client with a logging
 * interceptor and timeouts, and returns null if setup throws. The submit methods pass the caller's
 * OkHttp callback straight to the request, while getRegistration and toggleSubscription parse or
 * inspect the answer and deliver a simpler result on the Activity's UI thread. Device id, device
 * token and registration id are read from DoNotCallPreferences, which registerDevice fills in
 * after a successful answer.
 */
package com.velderia.donotcall.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.model.Complaint;
import com.velderia.donotcall.model.DeviceRegistration;
import com.velderia.donotcall.model.DeviceSubscription;
import com.velderia.donotcall.model.ManagedPhoneNumber;
import com.velderia.donotcall.model.PhoneNumber;
import com.velderia.donotcall.model.Registration;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoNotCallService {

    private static final String TAG = "DoNotCallService";
    /**
     * Single shared instance, guarded by the synchronized getInstance; it stays null until one
     * build completes without an exception.
     */
    private static DoNotCallService instance;
    /**
     * Media type given to every request body, both the Gson-built POST bodies and the PUT body in
     * updateRegistration.
     */
    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Every request is enqueued on this one client, so its interceptor and timeouts apply to all
     * calls the service makes.
     */
    private final OkHttpClient mOkHttpClient;

    /**
     * The service's address followed by the given path. The system property donotcall.service.url,
     * read on each request, points the app at another server; the state's service is the default.
     */
    private static String url(String path) {
        // The path is appended with no separator added, so callers pass a leading slash;
        // getRegistration and updateRegistration then append the registration id after
        // "/registration/".
        return System.getProperty("donotcall.service.url", "https://api.dnc-service.example/msi/mobileservices/psc/nocall/api") + path;
    }

    private DoNotCallService(@NonNull OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /**
     * Synchronized so that concurrent first calls build only one client. If any step throws, the
     * stack trace is printed, instance stays null and null is returned; the next call tries the
     * whole build again. The context is used only on that first build, to open the raw certificate
     * resource.
     */
    public static synchronized DoNotCallService getInstance(@NonNull Context context) {
        if (instance == null) {
            try {
                // The steps depend on each other in order: parsed certificate, then a key store
                // holding only it, then a trust manager factory over that store, then a TLS
                // context from those trust managers.
                Certificate ca = loadCertificateAuthority(context);
                KeyStore keyStore = createKeyStore(ca);
                TrustManagerFactory tmf = createTrustManager(keyStore);
                // The SSL context is built but not installed on the client.
                SSLContext sslContext = createSslContext(tmf);
                // Connect and write time out after 10 seconds and read after 30; the network
                // interceptor sees each request as it goes over the wire.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addNetworkInterceptor(new LoggingInterceptor())
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                instance = new DoNotCallService(okHttpClient);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return instance;
    }

    @NonNull
    private static SSLContext createSslContext(TrustManagerFactory tmf) throws NoSuchAlgorithmException, KeyManagementException {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom lets
        // the provider choose its default source.
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext;
    }

    @NonNull
    private static TrustManagerFactory createTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust decisions from this factory come only from the certificates in the given key
        // store.
        tmf.init(keyStore);
        return tmf;
    }

    @NonNull
    private static KeyStore createKeyStore(Certificate ca) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream creates an empty store; a KeyStore must be loaded before
        // setCertificateEntry or that call throws KeyStoreException.
        keyStore.load(null, null);
        // The single certificate is stored under the alias "ca".
        keyStore.setCertificateEntry("ca", ca);
        return keyStore;
    }

    private static Certificate loadCertificateAuthority(Context context) throws CertificateException {
        // Throws CertificateException when the raw resource is not a readable X.509 certificate,
        // which getInstance catches and turns into a null instance.
        return CertificateFactory.getInstance("X.509").generateCertificate(
                context.getResources().openRawResource(R.raw.ms_uat));
    }

    /**
     * Only fields marked with Gson's Expose annotation are sent. The caller's callback gets the
     * raw OkHttp response on a background thread and must read or close it.
     */
    public void sendRegistration(Registration registration, Context context, Callback callback) {
        String deviceId = String.valueOf(DoNotCallPreferences.getDeviceId(context));
        if (deviceId != null) {
            registration.setDeviceId(deviceId);
        }
        RequestBody jsonRequestBody = createJsonRequestBody(registration);
        sendPostRequest(jsonRequestBody, url("/registration"), callback);
    }

    /**
     * Fetches one registration by id, maps the server JSON into a new Registration and hands it to
     * the callback on the UI thread. Network failures and answers that are not the expected JSON
     * both give null; the HTTP status is not checked, so an error body fails at parsing. A null
     * callback is allowed.
     */
    public void getRegistration(String registrationId, final Activity context, final CompletionCallback<Registration> callback) {
        sendGetRequest(url("/registration/") + registrationId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body as a string consumes it and closes the response.
                final String responseText = response.body().string();
                try {
                    JSONObject responseJson = new JSONObject(responseText);
                    final Registration registration = new Registration();
                    // Every registration built from a server answer has MsAddress set to true.
                    registration.setMsAddress(true);
                    registration.setName(responseJson.getString("Name"));
                    JSONArray phoneNumbers = responseJson.getJSONArray("PhoneNumbers");
                    // Only the first phone entry is copied; later entries are ignored here, and an
                    // empty array leaves every phone field unset.
                    if(phoneNumbers.length() > 0) {
                        JSONObject phoneNumber = phoneNumbers.getJSONObject(0);
                        registration.setPhone(phoneNumber.getString("Value"));
                        registration.setPhoneType(phoneNumber.getString("PhoneType"));
                        // Case-insensitive, so "LANDLINE" gives true and "Cell Phone" gives false.
                        registration.setLandline("Landline".equalsIgnoreCase(registration.getPhoneType()));
                        registration.setCellProvider(phoneNumber.getString("ServiceProvider"));
                    }
                    registration.setEmail(responseJson.getString("Email"));
                    registration.setCounty(responseJson.getString("County"));

                    JSONObject physicalAddress = responseJson.getJSONObject("PhysicalAddress");
                    if (physicalAddress != null) {
                        registration.getPhysicalAddress().setCity(physicalAddress.getString("City"));
                        registration.getPhysicalAddress().setState(physicalAddress.getString("State"));
                        registration.getPhysicalAddress().setStreet(physicalAddress.getString("Street"));
                        registration.getPhysicalAddress().setZip(physicalAddress.getString("Zip"));
                    }

                    JSONObject mailingAddress = responseJson.getJSONObject("MailingAddress");
                    if (mailingAddress != null) {
                        registration.getMailingAddress().setCity(mailingAddress.getString("City"));
                        registration.getMailingAddress().setState(mailingAddress.getString("State"));
                        registration.getMailingAddress().setStreet(mailingAddress.getString("Street"));
                        registration.getMailingAddress().setZip(mailingAddress.getString("Zip"));
                        // Prepending "" turns a null mailing field into the text "null", so the
                        // compare never throws; a null physical field never matches. All four
                        // fields must match ignoring case, e.g. "Main St" and "MAIN ST" count as
                        // equal.
                        registration.setMailingAddressSame(("" + registration.getMailingAddress().getCity()).equalsIgnoreCase(registration.getPhysicalAddress().getCity())
                                && ("" + registration.getMailingAddress().getState()).equalsIgnoreCase(registration.getPhysicalAddress().getState())
                                && ("" + registration.getMailingAddress().getStreet()).equalsIgnoreCase(registration.getPhysicalAddress().getStreet())
                                && ("" + registration.getMailingAddress().getZip()).equalsIgnoreCase(registration.getPhysicalAddress().getZip()));
                    }

                    JSONObject billingAddress = responseJson.getJSONObject("BillingAddress");
                    if (billingAddress != null) {
                        registration.getBillingAddress().setAccountHolder(billingAddress.getString("AccountHolder"));
                        registration.getBillingAddress().setCity(billingAddress.getString("City"));
                        registration.getBillingAddress().setState(billingAddress.getString("State"));
                        registration.getBillingAddress().setStreet(billingAddress.getString("Street"));
                        registration.getBillingAddress().setZip(billingAddress.getString("Zip"));
                        // Billing is compared with the mailing address, not the physical one, and
                        // the account holder plays no part in the comparison.
                        registration.setBillingAddressSame(("" + registration.getBillingAddress().getCity()).equalsIgnoreCase(registration.getMailingAddress().getCity())
                                && ("" + registration.getBillingAddress().getState()).equalsIgnoreCase(registration.getMailingAddress().getState())
                                && ("" + registration.getBillingAddress().getStreet()).equalsIgnoreCase(registration.getMailingAddress().getStreet())
                                && ("" + registration.getBillingAddress().getZip()).equalsIgnoreCase(registration.getMailingAddress().getZip()));
                    }
                    // OkHttp calls back on its own thread, so the result is moved to the
                    // Activity's UI thread before the callback runs.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCompleted(registration);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure part way through discards the partly filled registration and
                    // reports null, never partial data.
                    Log.e(TAG, "Error reading response", e);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Read-modify-write: the current registration JSON is fetched, local values are written over
     * its fields, and the whole document is sent back with PUT, so server-side fields such as ids
     * and the Addresses list are kept. The callback gets the PUT's response, or a failure.
     */
    public void updateRegistration(final Registration registration, final List<PhoneNumber> phoneNumbers, final Context context, final Callback callback) {
        final String registrationId = String.valueOf(DoNotCallPreferences.getRegistrationId(context));
        // Failure is passed straight to the caller's callback on the OkHttp thread, not the UI
        // thread. An answer that is not registration JSON is logged and passed on as a failure.
        sendGetRequest(url("/registration/") + registrationId, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                try {
                    JSONObject responseJson = new JSONObject(responseText);
                    // Name, email and county replace the server values outright, nulls included.
                    responseJson.put("Name", registration.getName());
                    JSONArray phoneNumbersJson = responseJson.getJSONArray("PhoneNumbers");
                    if (phoneNumbersJson.length() > 0) {
                        JSONObject phoneNumber = phoneNumbersJson.getJSONObject(0);
                        phoneNumber.put("Value", registration.getPhone());
                        phoneNumber.put("PhoneType", registration.getPhoneType());
                        phoneNumber.put("ServiceProvider", registration.getCellProvider());
                    }
                    // Index 0 holds the primary phone from the registration, so the extra numbers
                    // fill indices 1 onward in list order.
                    int i = 1;
                    for (PhoneNumber additionalPhone : phoneNumbers) {
                        JSONObject additionalPhoneJson;
                        try {
                            // getJSONObject throws past the end of the array, which marks the
                            // point where new entries must be appended. For example, with two
                            // server entries and three extra numbers, index 1 is reused and two
                            // new objects are appended.
                            additionalPhoneJson = phoneNumbersJson.getJSONObject(i);
                        } catch (JSONException ex) {
                            additionalPhoneJson = new JSONObject();
                            // New entries carry zero ids and the registration id, marking them as
                            // numbers the server has not stored yet.
                            additionalPhoneJson.put("$id", 0);
                            additionalPhoneJson.put("Id", 0);
                            additionalPhoneJson.put("RegistrationId", registrationId);
                            phoneNumbersJson.put(additionalPhoneJson);
                        }
                        additionalPhoneJson.put("Value", additionalPhone.number);
                        // Uses the same two PhoneType texts that getRegistration reads back, so
                        // "Landline" maps back to a landline.
                        additionalPhoneJson.put("PhoneType", additionalPhone.landline ? "Landline" : "Cell Phone");
                        additionalPhoneJson.put("ServiceProvider", additionalPhone.provider);
                        i++;
                    }
                    // Trims trailing entries beyond the primary number plus the list. For example,
                    // four server entries and a list of one: index 2 is removed twice, leaving
                    // length 2.
                    while (phoneNumbersJson.length() > phoneNumbers.size() + 1) {
                        phoneNumbersJson.remove(phoneNumbers.size() + 1);
                    }
                    responseJson.put("Email", registration.getEmail());
                    responseJson.put("County", registration.getCounty());

                    JSONObject physicalAddressJson = responseJson.getJSONObject("PhysicalAddress");
                    if (physicalAddressJson != null) {
                        physicalAddressJson.put("City", registration.getPhysicalAddress().getCity());
                        physicalAddressJson.put("State", registration.getPhysicalAddress().getState());
                        physicalAddressJson.put("Street", registration.getPhysicalAddress().getStreet());
                        physicalAddressJson.put("Zip", registration.getPhysicalAddress().getZip());
                        // The same address also appears in the Addresses array, matched by its Id;
                        // both copies are updated so they agree. With no match, only the named
                        // address object changes.
                        JSONArray addressesJson = responseJson.getJSONArray("Addresses");
                        JSONObject addressJson = findAddress(addressesJson, physicalAddressJson.getInt("Id"));
                        if (addressJson != null) {
                            addressJson.put("City", registration.getPhysicalAddress().getCity());
                            addressJson.put("State", registration.getPhysicalAddress().getState());
                            addressJson.put("Street", registration.getPhysicalAddress().getStreet());
                            addressJson.put("Zip", registration.getPhysicalAddress().getZip());
                        }
                    }

                    JSONObject mailingAddressJson = responseJson.getJSONObject("MailingAddress");
                    if (mailingAddressJson != null) {
                        mailingAddressJson.put("City", registration.getMailingAddress().getCity());
                        mailingAddressJson.put("State", registration.getMailingAddress().getState());
                        mailingAddressJson.put("Street", registration.getMailingAddress().getStreet());
                        mailingAddressJson.put("Zip", registration.getMailingAddress().getZip());
                        // Mailing gets the same two-copy update as the physical address, found by
                        // its own Id.
                        JSONArray addressesJson = responseJson.getJSONArray("Addresses");
                        JSONObject addressJson = findAddress(addressesJson, mailingAddressJson.getInt("Id"));
                        if (addressJson != null) {
                            addressJson.put("City", registration.getMailingAddress().getCity());
                            addressJson.put("State", registration.getMailingAddress().getState());
                            addressJson.put("Street", registration.getMailingAddress().getStreet());
                            addressJson.put("Zip", registration.getMailingAddress().getZip());
                        }
                    }

                    JSONObject billingAddressJson = responseJson.getJSONObject("BillingAddress");
                    if (billingAddressJson != null) {
                        // Only the billing address carries an account holder, and it is written to
                        // both copies.
                        billingAddressJson.put("AccountHolder", registration.getBillingAddress().getAccountHolder());
                        billingAddressJson.put("City", registration.getBillingAddress().getCity());
                        billingAddressJson.put("State", registration.getBillingAddress().getState());
                        billingAddressJson.put("Street", registration.getBillingAddress().getStreet());
                        billingAddressJson.put("Zip", registration.getBillingAddress().getZip());
                        JSONArray addressesJson = responseJson.getJSONArray("Addresses");
                        JSONObject addressJson = findAddress(addressesJson, billingAddressJson.getInt("Id"));
                        if (addressJson != null) {
                            addressJson.put("AccountHolder", registration.getBillingAddress().getAccountHolder());
                            addressJson.put("City", registration.getBillingAddress().getCity());
                            addressJson.put("State", registration.getBillingAddress().getState());
                            addressJson.put("Street", registration.getBillingAddress().getStreet());
                            addressJson.put("Zip", registration.getBillingAddress().getZip());
                        }
                    }

                    // The edited document is sent as it stands, so the Expose filter used for Gson
                    // bodies does not apply here.
                    RequestBody jsonRequestBody = RequestBody.create(JSON, responseJson.toString());
                    sendPutRequest(jsonRequestBody, url("/registration/") + registrationId, callback);
                } catch (JSONException e) {
                    Log.e(TAG, "Error reading response", e);
                    // The JSONException is wrapped in an IOException so the caller sees one
                    // failure path; it runs on the OkHttp thread, not the UI thread.
                    callback.onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Linear scan returning the first entry whose "Id" equals id. Entries that are not objects or
     * lack a numeric Id are skipped; a null array or no match gives null.
     */
    private JSONObject findAddress(JSONArray addressesJson, int id) {
        if(addressesJson != null) {
            for (int i = 0; i < addressesJson.length(); i++) {
                try {
                    JSONObject address = addressesJson.getJSONObject(i);
                    if (address.getInt("Id") == id) {
                        return address;
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        return null;
    }

    /**
     * Same pattern as sendRegistration, but stamps the stored registration id onto the phone
     * number before posting it.
     */
    public void sendManagedPhoneNumber(ManagedPhoneNumber phoneNumber, Context context, Callback callback) {
        String registrationId = String.valueOf(DoNotCallPreferences.getRegistrationId(context));
        if (registrationId != null) {
            phoneNumber.setRegistrationId(registrationId);
        }
        RequestBody jsonRequestBody = createJsonRequestBody(phoneNumber);
        sendPostRequest(jsonRequestBody, url("/PhoneNumber"), callback);
    }

    /**
     * A new Gson is built per call; fields without the Expose annotation are left out of the JSON.
     */
    private RequestBody createJsonRequestBody(Object model) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        String jsonString = gson.toJson(model);
        return RequestBody.create(JSON, jsonString);
    }

    /**
     * enqueue returns at once; OkHttp runs the call on its own thread and the callback is then
     * responsible for the response.
     */
    private void sendPostRequest(RequestBody jsonRequestBody, String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(jsonRequestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Same as sendPostRequest but with PUT; used only for the full-document update.
     */
    private void sendPutRequest(RequestBody jsonRequestBody, String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .put(jsonRequestBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * GET with no body; used by both registration reads.
     */
    private void sendGetRequest(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * The complaint is first turned into a DoNotCallComplaint with the help of the context, then
     * posted like the other models.
     */
    public void sendComplaint(Context context, Complaint complaint, Callback callback) {
        DoNotCallComplaint doNotCallComplaint = DoNotCallComplaint.createFromComplaint(context, complaint);
        RequestBody jsonRequestBody = createJsonRequestBody(doNotCallComplaint);
        sendPostRequest(jsonRequestBody, url("/complaint"), callback);
    }

    /**
     * Skips the request when the token equals the stored one. The stored token changes only after
     * a successful, parsable answer, so a failed attempt is retried on the next call. Errors are
     * only logged and counted in Firebase Analytics; no result reaches the caller. deviceToken
     * must be non-null.
     */
    public void registerDevice(final String deviceToken, final Context context) {
        if (!deviceToken.equals(DoNotCallPreferences.getDeviceToken(context))) {
            Log.d(TAG, "Registered token");
            DeviceRegistration deviceRegistration = new DeviceRegistration();
            deviceRegistration.setDeviceToken(deviceToken);
            RequestBody jsonRequestBody = createJsonRequestBody(deviceRegistration);
            sendPostRequest(jsonRequestBody, url("/device"), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "Error registering device", e);
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    firebaseAnalytics.logEvent("device_registration_error", new Bundle());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is not read on this path, so the response is closed here.
                    if (!response.isSuccessful()) {
                        response.close();
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        firebaseAnalytics.logEvent("device_registration_error", new Bundle());
                    } else {
                        final String responseText = response.body().string();
                        try {
                            JSONObject responseJson = new JSONObject(responseText);
                            String returnedToken = responseJson.getString("DeviceToken");
                            Long deviceId = responseJson.getLong("Id");
                            // The sent token, the token the server returned and the server's
                            // device id are saved together, only after both fields parse. The id
                            // is what sendRegistration and toggleSubscription later read.
                            DoNotCallPreferences.setDeviceToken(context, deviceToken);
                            DoNotCallPreferences.setDeviceTokenReturned(context, returnedToken);
                            DoNotCallPreferences.setDeviceId(context, deviceId);
                        } catch (JSONException e) {
                            Log.e(TAG, "Error reading response", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Posts the active flag for the stored device id. The listener gets true only for a successful
     * status, and false for a network failure or any other status, always on the UI thread; a null
     * listener is allowed.
     */
    public void toggleSubscription(boolean subscribed, final Activity ctx, final OnCompletionListener listener) {
        Long deviceId = DoNotCallPreferences.getDeviceId(ctx);
        DeviceSubscription deviceSubscription = new DeviceSubscription();
        deviceSubscription.setId(deviceId);
        deviceSubscription.setActive(subscribed);
        RequestBody jsonRequestBody = createJsonRequestBody(deviceSubscription);
        sendPostRequest(jsonRequestBody, url("/devicesubscription"), new Callback() {
            // Shared by both outcomes so the listener always runs on the UI thread.
            private void runCallback(final boolean success) {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCompleted(success);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Error subscribing device", e);
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                firebaseAnalytics.logEvent("device_subscription_error", new Bundle());
                runCallback(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the status is read.
                response.close();
                // isSuccessful depends only on the status code, so it still works after the
                // response has been closed.
                if (!response.isSuccessful()) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                    firebaseAnalytics.logEvent("device_subscription_error", new Bundle());
                    runCallback(false);
                } else {
                    runCallback(true);
                }
            }
        });
    }

    /**
     * Receives the subscription result as a single success flag.
     */
    public interface OnCompletionListener {
        void onCompleted(boolean success);
    }

    /**
     * Receives a parsed result; getRegistration passes null for every kind of failure.
     */
    public interface CompletionCallback<T> {
        void onCompleted(T value);
    }

}
