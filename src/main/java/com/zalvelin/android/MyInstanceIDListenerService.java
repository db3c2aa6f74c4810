package com.zalvelin.android;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

  /**
   * Called when the InstanceID token is updated; registers again with the new token.
   */
  @Override
  public void onTokenRefresh() {
    // IntentService runs registration off the main thread.
    Intent intent = new Intent(this, RegistrationIntentService.class);
    startService(intent);
  }
}
