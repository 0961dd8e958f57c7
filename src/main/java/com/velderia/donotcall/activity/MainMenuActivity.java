/*
 * Builds the main menu: an optional message from newIntent shown at the top, buttons that open
 * screens directly through openOnClick, and the edit button. The edit button first checks the
 * network, then fetches the stored registration from DoNotCallService before opening the edit
 * flow.
 */
package com.velderia.donotcall.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.model.Registration;
import com.velderia.donotcall.service.DoNotCallService;

/**
 * Shows the message it was started with, such as the outcome of the last request, and opens each
 * screen of the app.
 */
public class MainMenuActivity extends AppCompatActivity {
    private static final String EXTRA_MESSAGE = "com.velderia.donotcall.message";

    public static Intent newIntent(Context context, String message) {
        return new Intent(context, MainMenuActivity.class).putExtra(EXTRA_MESSAGE, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        TextView messageTextView = findViewById(R.id.main_menu_message);
        messageTextView.setText(message);
        // With no message extra, as when EntryPointActivity starts this screen with a plain
        // intent, the text view is removed from the layout rather than left empty.
        messageTextView.setVisibility(message == null ? View.GONE : View.VISIBLE);

        openOnClick(R.id.register_button, RegistrationBasicActivity.class);
        openOnClick(R.id.file_complaint_button, FileComplaintStep1Activity.class);
        openOnClick(R.id.add_number_button, AddNumberActivity.class);
        openOnClick(R.id.settings_button, SettingsActivity.class);
        openOnClick(R.id.terms_conditions_button, TermsConditionsActivity.class);
        openOnClick(R.id.faq_button, WebActivity.class);
        findViewById(R.id.edit_information_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editInformation();
            }
        });
    }

    /**
     * Each tap starts the captured class with an intent that carries no extras, so
     * RegistrationBasicActivity and FileComplaintStep1Activity begin with an empty registration or
     * complaint.
     */
    private void openOnClick(int buttonId, final Class<?> activityClass) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, activityClass));
            }
        });
    }

    /**
     * The edit screens start from the registration as the service holds it now.
     */
    private void editInformation() {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Without a connected active network, the request is never made and only the
        // network_unavailable toast appears.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
            return;
        }
        // Uses the id saved by storeRegistrationResult; the answer arrives later in the callback,
        // not as a return value.
        DoNotCallService.getInstance(this).getRegistration(DoNotCallPreferences.getRegistrationId(this), this,
                new DoNotCallService.CompletionCallback<Registration>() {
                    @Override
                    public void onCompleted(Registration registration) {
                        // A null answer counts as a failed request: a network_error toast is
                        // shown, and the edit screens stay closed.
                        if (registration == null) {
                            Toast.makeText(MainMenuActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                        } else {
                            startActivity(EditInformationBasicActivity.newIntent(MainMenuActivity.this, registration));
                        }
                    }
                });
    }
}
