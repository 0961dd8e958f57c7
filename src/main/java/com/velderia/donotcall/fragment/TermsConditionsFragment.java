/*
 * Shows a fixed terms and conditions screen by inflating one layout; it holds no state and handles
 * no input.
 */
package com.velderia.donotcall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderia.donotcall.R;

public class TermsConditionsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The attach flag is false because the fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_terms_conditions, container, false);
    }
}
