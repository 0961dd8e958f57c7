/*
 * Hosts the screen that edits one phone number, passed in as a serializable PhoneNumber extra.
 */
package com.velderia.donotcall.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.EditInformationNumberFragment;
import com.velderia.donotcall.model.PhoneNumber;

public class EditInformationNumberActivity extends SingleFragmentActivity {
    public static Intent newIntent(Context context, PhoneNumber number) {
        // The extra key is the fragment's own ARG_NUMBER, so the intent extra and the fragment
        // argument share one key name.
        return new Intent(context, EditInformationNumberActivity.class).putExtra(EditInformationNumberFragment.ARG_NUMBER, number);
    }

    @Override
    protected Fragment createFragment() {
        return EditInformationNumberFragment.newInstance((PhoneNumber) getIntent().getSerializableExtra(EditInformationNumberFragment.ARG_NUMBER));
    }
}
