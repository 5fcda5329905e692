/*
 * Wraps a Bundle of notification properties; asBundle returns the held instance itself, so changes
 * to it show through.
 */
package com.lanvaria.jogamaisperformance474307;

import android.os.Bundle;

public class PushNotificationProps {
  protected Bundle mBundle;

  public PushNotificationProps() {
    this.mBundle = new Bundle();
  }

  public PushNotificationProps(Bundle bundle) {
    this.mBundle = bundle;
  }

  public Bundle asBundle() {
    return mBundle;
  }
}
