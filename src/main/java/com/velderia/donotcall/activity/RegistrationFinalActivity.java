/*
 * Hosts RegistrationFinalFragment for the Registration that newIntent puts under
 * EXTRA_REGISTRATION and createFragment reads back.
 */
package com.velderia.donotcall.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.RegistrationFinalFragment;
import com.velderia.donotcall.model.Registration;

public class RegistrationFinalActivity extends SingleFragmentActivity {
    public static Intent newIntent(Context context, Registration registration) {
        return new Intent(context, RegistrationFinalActivity.class).putExtra(EXTRA_REGISTRATION, registration);
    }

    @Override
    protected Fragment createFragment() {
        // An intent without the extra hands null to the fragment, with no new Registration as a
        // fallback.
        return RegistrationFinalFragment.newInstance((Registration) getIntent().getSerializableExtra(EXTRA_REGISTRATION));
    }
}
