/*
 * Shows the user's additional phone numbers, read from the default shared preferences, and lets
 * the user add, edit or delete them before submitting them with the registration through
 * DoNotCallService. Adding and editing both open EditInformationNumberActivity with request code
 * 41, and onActivityResult merges the returned number back into the list. The `phones` list is
 * filled in onCreateView and shared with each adapter that updateUI builds. Each entry's idx must
 * equal its position, because edits write back by idx and deletes remove by idx. On a successful
 * submit the numbered preference keys are rewritten from the list and the main menu is opened.
 */
package com.velderia.donotcall.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.activity.EditInformationNumberActivity;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.model.PhoneNumber;
import com.velderia.donotcall.model.Registration;
import com.velderia.donotcall.service.DoNotCallService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class EditInformationPhonesFragment extends SendRequestFragment {
    private static final String ARG_REGISTRATION = "registration";
    private static final String LOG_TAG = EditInformationPhonesFragment.class.getSimpleName();

    /**
     * Read from the fragment arguments in onCreate; it is sent, and its phone, provider and type
     * are saved locally after a successful update.
     */
    private Registration mRegistration;
    private RecyclerView mPhonesRecyclerView;
    private PhonesAdapter mAdapter;
    private Button mAddButton;
    private Button mSubmitButton;

    /**
     * Owned by the fragment and shared with the adapter; entry idx values are kept equal to list
     * positions, from 0 up.
     */
    private List<PhoneNumber> phones;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The registration travels as a serializable argument, so the fragment can be recreated with
     * it; onCreate reads it back.
     */
    public static Fragment newInstance(Registration registration) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REGISTRATION, registration);

        EditInformationPhonesFragment fragment = new EditInformationPhonesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRegistration = (Registration) getArguments().getSerializable(ARG_REGISTRATION);
        setHasOptionsMenu(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 41 is used by both the add button and a row click. The result is skipped when no
        // intent comes back with it.
        if (requestCode == 41 && data != null) {
            PhoneNumber number = (PhoneNumber) data.getSerializableExtra(EditInformationNumberFragment.ARG_NUMBER);
            // An idx of -1 marks a new number and it is appended with the next position; with two
            // entries it gets idx 2. Any other idx replaces the entry at that position.
            if (number.idx != -1) {
                phones.set(number.idx, number);
            } else {
                number.idx = phones.size();
                phones.add(number);
            }
            updateUI();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_information_phones_list, container, false);

        mPhonesRecyclerView = v.findViewById(R.id.message_recycler_view);
        mPhonesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list is rebuilt from preferences each time the view is created.
        phones = createPhoneNumberList();

        mAddButton = v.findViewById(R.id.add_phone_button);
        mSubmitButton = v.findViewById(R.id.submit_registration_button);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank number with idx -1 tells onActivityResult to append the result.
                startActivityForResult(EditInformationNumberActivity.newIntent(getActivity(), new PhoneNumber(-1, null, null, null)), 41);
            }
        });

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRegistration();
            }
        });

        updateUI();

        return v;
    }

    /**
     * Sends only when a connection is available; a progress dialog stays up until the request
     * fails or answers.
     */
    private void updateRegistration() {
        if (isNetworkConnectionAvailable()) {
            final ProgressDialog pd = showSendingUpdateRegistrationDialog();
            // The answer may come after this screen was left, so the preferences are written
            // through the application, which outlives it.
            final Context context = getActivity().getApplicationContext();
            Log.d(LOG_TAG, mRegistration.toString());
            DoNotCallService.getInstance(getActivity()).updateRegistration(mRegistration, phones, getActivity(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressDialog(pd);
                    handleNetworkError(call, getActivity(), e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    hideProgressDialog(pd);
                    // Only the status is read.
                    response.close();
                    if (response.isSuccessful()) {
                        mFirebaseAnalytics.logEvent("update_information_sent", new Bundle());

                        // The primary number is kept under the unsuffixed keys. Phone type is
                        // stored as true only when it is exactly "Landline".
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putString("userPhoneNumber", mRegistration.getPhone())
                                .putString("userCellularProvider", mRegistration.getCellProvider())
                                .putBoolean("userPhoneType", "Landline".equals(mRegistration.getPhoneType()))
                                .apply();

                        // Clear the previously stored additional numbers (keys numbered from 2)
                        int index = 1;
                        String savedPhoneNumber;
                        // Removes suffixes 2, 3, … until the first empty number. With 2 and 3
                        // stored, it clears both, finds 4 empty and stops, so a later key after a
                        // gap is left.
                        do {
                            ++index;
                            savedPhoneNumber = DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber" + index);
                            if (savedPhoneNumber != null && savedPhoneNumber.length() > 0) {
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .remove("userPhoneNumber" + index)
                                        .remove("userCellularProvider" + index)
                                        .remove("userPhoneType" + index)
                                        .apply();
                            }
                        } while (savedPhoneNumber != null && savedPhoneNumber.length() > 0);

                        // Rewrites the list so that phones[0] goes under suffix 2, phones[1] under
                        // 3, and so on, matching what createPhoneNumberList reads.
                        for (int i = 0; i < phones.size(); i++) {
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit()
                                    .putString("userPhoneNumber" + (i + 2), phones.get(i).number)
                                    .putString("userCellularProvider" + (i + 2), phones.get(i).provider)
                                    .putBoolean("userPhoneType" + (i + 2), phones.get(i).landline)
                                    .apply();
                        }

                        // A screen that was left opens nothing more.
                        if (!isAdded()) {
                            return;
                        }
                        // CLEAR_TOP brings an existing main menu forward and closes the activities
                        // above it.
                        Intent intent = MainMenuActivity.newIntent(getContext(), getString(R.string.sent_update_information_success));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        // A non-success status is reported like a network error and logged to
                        // analytics.
                        handleNetworkError(getActivity());
                        mFirebaseAnalytics.logEvent("update_information_network_error", new Bundle());
                    }
                }
            });
        } else {
            // Nothing is sent when offline; only a toast is shown.
            sendNetworkDownToast();
        }
    }

    private ProgressDialog showSendingUpdateRegistrationDialog() {
        return showProgressDialog(getContext(), "Updating Information");
    }

    /**
     * A new adapter is set on every change instead of notifying the old one; both wrap the same
     * `phones` list.
     */
    private void updateUI() {
        mAdapter = new PhonesAdapter(phones);
        mPhonesRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Reads the numbered keys and gives each entry idx = suffix - 2, so positions start at 0.
     */
    private List<PhoneNumber> createPhoneNumberList() {

        List<PhoneNumber> list = new ArrayList<>();

        // Additional numbers are stored under keys numbered from 2 until the first empty one
        int index = 1;
        PhoneNumber phoneNum;
        // The loop also adds the entry that ends it, the first one with a null or empty number.
        // With suffixes 2 and 3 stored, it builds idx 0, 1 and an empty idx 2, and that last entry
        // is removed below.
        do {
            ++index;
            phoneNum = new PhoneNumber(
                    index - 2,
                    DoNotCallPreferences.getUserPhoneNumber(getContext(), "userPhoneNumber" + index),
                    DoNotCallPreferences.getUserCellularProvider(getContext(), "userCellularProvider" + index),
                    DoNotCallPreferences.getUserLandline(getContext(), "userPhoneType" + index));
            list.add(phoneNum);
        } while (phoneNum.number != null && phoneNum.number.length() > 0);
        list.remove(phoneNum);

        return list;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button finishes the host activity, so unsent edits to the list are dropped.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing on this screen.
     */
    @Override
    void validateTextFields(int field) {

    }

    /**
     * One list row. Tapping the row opens the editor for its number, and its delete button removes
     * the number after confirmation.
     */
    private class PhonesHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView mNumberTextView;
        public Button mDeleteButton;

        /**
         * The bound entry, whose idx locates it in `phones` for edits and deletes.
         */
        private PhoneNumber mNumber;

        public PhonesHolder(View itemView) {
            super(itemView);

            mNumberTextView = itemView.findViewById(R.id.message_subject);
            mDeleteButton = itemView.findViewById(R.id.delete_button);
            itemView.setOnClickListener(this);
        }

        public void bindPhoneNumber(PhoneNumber number) {
            mNumber = number;
            mNumberTextView.setText(number.number);

            // The listener is set again on every bind because holders are reused for different
            // rows.
            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm")
                        .setMessage("Do you really want to delete this number?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            // Removes by position, not by object, and then renumbers. Deleting idx
                            // 1 from idx 0, 1, 2 makes the old idx 2 become idx 1. The change
                            // stays local until the list is submitted.
                            phones.remove(mNumber.idx);
                            for (int i = 0; i < phones.size(); i++) {
                                PhoneNumber phone = phones.get(i);
                                phone.idx = i;
                            }

                            updateUI();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();

                }
            });
        }

        @Override
        public void onClick(View v) {
            // The existing number is passed with its idx, so the result replaces it in place.
            startActivityForResult(EditInformationNumberActivity.newIntent(getActivity(), mNumber), 41);
        }
    }

    private class PhonesAdapter extends RecyclerView.Adapter<PhonesHolder> {

        /**
         * The same list object as `phones`, not a copy, so changes made through the fragment show
         * on the next bind.
         */
        private List<PhoneNumber> mPhones;

        public PhonesAdapter(List<PhoneNumber> phones) {
            mPhones = phones;
        }

        @Override
        public PhonesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_phone, viewGroup, false);
            return new PhonesHolder(view);
        }

        @Override
        public void onBindViewHolder(PhonesHolder phonesHolder, int position) {
            // Each position maps directly to a list entry, and positions match idx.
            PhoneNumber number = mPhones.get(position);
            phonesHolder.bindPhoneNumber(number);
        }

        @Override
        public int getItemCount() {
            return mPhones.size();
        }
    }
}
