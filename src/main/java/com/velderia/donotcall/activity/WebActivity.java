/*
 * Hosts a new WebFragment, taking no extras from the intent, as the screen's only fragment.
 */
package com.velderia.donotcall.activity;

import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.WebFragment;

public class WebActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new WebFragment();
    }
}
