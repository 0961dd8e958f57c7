/*
 * Hosts a new SettingsFragment, with no arguments, as the only content of SingleFragmentActivity's
 * screen.
 */
package com.velderia.donotcall.activity;

import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.SettingsFragment;

public class SettingsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
