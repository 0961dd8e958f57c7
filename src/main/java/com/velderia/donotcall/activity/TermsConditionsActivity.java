/*
 * Hosts a new TermsConditionsFragment, with no arguments, as the single fragment that
 * SingleFragmentActivity adds.
 */
package com.velderia.donotcall.activity;

import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.TermsConditionsFragment;

public class TermsConditionsActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new TermsConditionsFragment();
    }
}
