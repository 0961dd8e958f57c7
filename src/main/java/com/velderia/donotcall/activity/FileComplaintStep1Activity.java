package com.velderia.donotcall.activity;

import android.support.v4.app.Fragment;

import com.velderia.donotcall.fragment.FileComplaintStep1Fragment;
import com.velderia.donotcall.model.Complaint;

public class FileComplaintStep1Activity extends SingleFragmentActivity {
    /**
     * Up from step 2 brings back the complaint; otherwise a new one starts.
     */
    @Override
    protected Fragment createFragment() {
        Complaint complaint = (Complaint) getIntent().getSerializableExtra(EXTRA_COMPLAINT);
        return FileComplaintStep1Fragment.newInstance(complaint != null ? complaint : new Complaint());
    }
}
