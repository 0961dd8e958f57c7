package com.velderia.donotcall.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.velderia.donotcall.R;

import java.io.IOException;

import okhttp3.Call;

public abstract class SendRequestFragment extends ValidationFragment {

    /**
     * A null active network means there is no connection at all. The method returns true only when
     * a network exists and is connected.
     */
    protected boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Toasts must run on the UI thread, so the message is posted there. The call is then cancelled
     * after logging.
     */
    protected void handleNetworkError(Call call, Activity activity, IOException e) {
        handleNetworkError(activity);
        Log.d("SendRequest", "Error calling complaint WS: " + e);
        call.cancel();
    }

    protected void handleNetworkError(Activity activity) {
        // A null activity means the screen was left while the request ran: there is nothing to
        // show the toast on.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendNetworkErrorToast();
            }
        });
    }

    protected void sendNetworkErrorToast() {
        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    protected void sendNetworkDownToast() {
        Toast.makeText(getActivity(), getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is not cancelable, so it stays up until hideProgressDialog is called.
     */
    protected ProgressDialog showProgressDialog(Context context, String title) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setTitle(title);
        progress.setMessage("Sending");
        progress.setCancelable(false);
        progress.show();
        return progress;
    }

    /**
     * Dismissal is posted to the UI thread, so this can be called from network callback threads.
     * Once the fragment has left its activity, the dialog has gone with that activity's window.
     */
    protected void hideProgressDialog(final ProgressDialog progressDialog) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }
}
