package com.velderia.donotcall.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the one fragment that createFragment makes. Screens with a parent in the manifest show
 * the Up button.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {
    /**
     * Extra keys of the registration and the complaint; Up navigation hands them back under the
     * same keys.
     */
    public static final String EXTRA_REGISTRATION = "com.velderia.donotcall.registration";
    public static final String EXTRA_COMPLAINT = "com.velderia.donotcall.complaint";

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NavUtils.getParentActivityName(this) != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(android.R.id.content) == null) {
            fm.beginTransaction().add(android.R.id.content, createFragment()).commit();
        }
    }
}
