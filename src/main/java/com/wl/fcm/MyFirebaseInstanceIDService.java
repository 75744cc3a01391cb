package com.wl.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import app.order.Session;

/**
 * Receives new messaging tokens through onNewToken and records each one in two places.
 */
public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

	// Stores the received token in the session and on the current installation
	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		// The session copy is set first and is available at once. The installation copy below is
		// saved asynchronously.
		Session.setDeviceId(token);
		saveSenderId(token);
	}

	private void saveSenderId(String senderId) {
		ParseObject installation =  ParseInstallation.getCurrentInstallation();
		installation.put("GCMSenderId", senderId);
		// saveInBackground returns immediately, and a failed save is not retried here.
		installation.saveInBackground();

		System.out.println("sendRegistrationToServer: " + senderId);
	}


}
