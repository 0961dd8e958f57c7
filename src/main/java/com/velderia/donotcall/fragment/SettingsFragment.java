/*
 * Shows a single switch that turns push notifications on or off. The switch starts from the stored
 * preference. Flipping it asks the subscription service to change the subscription. Only when the
 * service reports success is the new value written to preferences and logged to analytics. On
 * failure, if the fragment is still attached, the switch goes back to the stored value and an
 * error toast is shown.
 */
package com.velderia.donotcall.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.service.DoNotCallService;

public class SettingsFragment extends Fragment {
    private Switch mPushNotificationsSwitch;

    /**
     * Created in onCreate, which runs before onCreateView, so it is set by the time the completion
     * callback uses it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        mPushNotificationsSwitch = v.findViewById(R.id.push_notifications_switch);

        Log.v(getClass().getSimpleName(), "Push Notifications are currently  " + DoNotCallPreferences.getPushNotificationsSetting(getActivity()));
        // The checked state is set before the listener is attached, so filling the switch from
        // preferences does not start a subscription change.
        mPushNotificationsSwitch.setChecked(DoNotCallPreferences.getPushNotificationsSetting(getActivity()));
        mPushNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
                // isChecked is declared final so the completion callback below can read it. The
                // answer may come after this screen was left, so the setting is stored through the
                // application, which outlives it.
                final Context context = getActivity().getApplicationContext();
                // Holds this listener so the failure branch can attach it again after the silent
                // revert.
                final CompoundButton.OnCheckedChangeListener switchListener = this;
                DoNotCallService doNotCallService = DoNotCallService.getInstance(getContext());
                // The result comes back through onCompleted, and the stored preference is not
                // changed before that, so a failed change leaves the last confirmed value in
                // place.
                doNotCallService.toggleSubscription(isChecked, getActivity(), new DoNotCallService.OnCompletionListener() {
                    @Override
                    public void onCompleted(boolean wasSuccessful) {
                        // If a failure arrives after the fragment was detached, neither the switch
                        // nor the preference changes and no toast is shown.
                        if (wasSuccessful) {
                            Log.v(getClass().getSimpleName(), "Setting Push Notifications to " + isChecked);
                            DoNotCallPreferences.setPushNotifications(context, isChecked);

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("push_value", isChecked);
                            mFirebaseAnalytics.logEvent("change_push_setting", bundle);
                        } else if (isAdded()) {
                            // Revert the switch to the stored setting when the subscription change
                            // failed and the screen is still shown, with the listener off so the
                            // revert sends no change itself
                            mPushNotificationsSwitch.setOnCheckedChangeListener(null);
                            mPushNotificationsSwitch.setChecked(DoNotCallPreferences.getPushNotificationsSetting(getActivity()));
                            mPushNotificationsSwitch.setOnCheckedChangeListener(switchListener);
                            Toast.makeText(getContext(), getText(R.string.error_subscribing), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        return v;
    }
}
