package com.velderia.donotcall.activity;

import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.RegistrationBasicFragment;
import com.velderia.donotcall.model.Registration;

public class RegistrationBasicActivity extends SingleFragmentActivity {
    /**
     * Up from the final screen brings back what was entered; otherwise the form starts empty.
     */
    @Override
    protected Fragment createFragment() {
        Registration registration = (Registration) getIntent().getSerializableExtra(EXTRA_REGISTRATION);
        return RegistrationBasicFragment.newInstance(registration != null ? registration : new Registration());
    }
}
