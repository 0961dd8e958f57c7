/*
 * Hosts step 2 of a complaint, which arrives under EXTRA_COMPLAINT. Step 1 reads that same key
 * when the user goes Up with the complaint.
 */
package com.velderia.donotcall.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.FileComplaintStep2Fragment;
import com.velderia.donotcall.model.Complaint;

public class FileComplaintStep2Activity extends SingleFragmentActivity {
    public static Intent newIntent(Context context, Complaint complaint) {
        return new Intent(context, FileComplaintStep2Activity.class).putExtra(EXTRA_COMPLAINT, complaint);
    }

    @Override
    protected Fragment createFragment() {
        // A missing extra reaches the fragment as null, unlike step 1, which starts a new
        // Complaint.
        return FileComplaintStep2Fragment.newInstance((Complaint) getIntent().getSerializableExtra(EXTRA_COMPLAINT));
    }
}
