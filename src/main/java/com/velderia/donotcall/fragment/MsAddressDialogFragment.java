package com.velderia.donotcall.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.velderia.donotcall.R;

/**
 * Explains what answering "No" to the Mississippi address question means. Its callers make it not
 * cancelable, so it closes only with its own button.
 */
public class MsAddressDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.ms_address_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
