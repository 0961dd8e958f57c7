package com.velderia.donotcall;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does what the system does for Activity.navigateUpTo, which Robolectric leaves undone: starts the
 * parent screen with the given intent and closes this one.
 */
@Implements(Activity.class)
public class UpNavigationShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        activity.startActivity(upIntent);
        activity.finish();
        return true;
    }
}
