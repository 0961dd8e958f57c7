/*
 * Base for complaint forms that adds the file_complaint menu. Its home item opens the main menu,
 * and other items go to the superclass.
 */
package com.velderia.donotcall.fragment;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velderia.donotcall.R;
import com.velderia.donotcall.activity.MainMenuActivity;

/**
 * Base class for the different file complaint submission forms.
 */
public abstract class FileComplaintBaseFragment extends SendRequestFragment {
    /**
     * An argument key shared by subclasses.
     */
    protected static final String ARG_COMPLAINT = "complaint";

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.file_complaint, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_home) {
            // A plain intent starts the main menu without finishing this form's activity.
            startActivity(new Intent(getActivity(), MainMenuActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
