/*
 * Shows a fixed public web page in a WebView that fills its layout, with pinch zoom and zoom
 * controls turned on.
 */
package com.velderia.donotcall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velderia.donotcall.R;

public class WebFragment extends Fragment {

    private WebView mWeb;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        mWeb = v.findViewById(R.id.web_view);
        mWeb.getSettings().setSupportZoom(true);
        mWeb.getSettings().setBuiltInZoomControls(true);
        // A wide viewport with overview mode makes the page open zoomed out to fit the screen
        // width.
        mWeb.getSettings().setUseWideViewPort(true);
        mWeb.getSettings().setLoadWithOverviewMode( true );
        // The page loads again each time the view is created.
        mWeb.loadUrl("https://www.psc.ms.gov/home/faq");
        return v;
    }
}
