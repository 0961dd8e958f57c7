/*
 * Screen for adding another phone number; it hosts a new AddNumberFragment only when no fragment
 * exists yet.
 */
package com.velderia.donotcall.activity;

import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.AddNumberFragment;

public class AddNumberActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new AddNumberFragment();
    }
}
