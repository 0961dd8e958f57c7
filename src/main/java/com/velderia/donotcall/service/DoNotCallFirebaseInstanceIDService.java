/*
 * When the device's Firebase Instance ID token changes, fetches the new token and hands it, with
 * this service as the context, to DoNotCallService.registerDevice.
 */
package com.velderia.donotcall.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class DoNotCallFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "FbInstanceIDService";

	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		DoNotCallService.getInstance(this).registerDevice(refreshedToken, this);
	}
}
