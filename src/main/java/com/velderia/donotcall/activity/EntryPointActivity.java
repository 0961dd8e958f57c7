package com.velderia.donotcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * The launcher, also opened by a tapped notification: opens the NoCall database, then the main
 * menu.
 */
public class EntryPointActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlowManager.init(this);
        startActivity(new Intent(this, MainMenuActivity.class));
        finish();
    }
}
