/*
 * Hosts the last edit-information screen; newIntent packs a registration under EXTRA_REGISTRATION
 * and createFragment reads it back from that same key.
 */
package com.velderia.donotcall.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.EditInformationFinalFragment;
import com.velderia.donotcall.model.Registration;

public class EditInformationFinalActivity extends SingleFragmentActivity {
    public static Intent newIntent(Context context, Registration registration) {
        return new Intent(context, EditInformationFinalActivity.class).putExtra(EXTRA_REGISTRATION, registration);
    }

    @Override
    protected Fragment createFragment() {
        // A missing extra reaches the fragment as null, because nothing here substitutes a new
        // Registration.
        return EditInformationFinalFragment.newInstance((Registration) getIntent().getSerializableExtra(EXTRA_REGISTRATION));
    }
}
