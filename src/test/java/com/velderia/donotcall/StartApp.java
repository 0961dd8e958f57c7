package com.velderia.donotcall;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app at its launcher under Robolectric, against the DNC
 * service stand-in, and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity screen = AppTestSupport.start();
        System.out.println("DNC service stand-in at " + AppTestSupport.standIn().baseUrl());
        System.out.println("== " + screen.getTitle() + " ==");
        print(screen.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
