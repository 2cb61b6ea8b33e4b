// Stand-in for com.android.billingclient.api.ProxyBillingActivity (Google Play Billing; billing is
// not rebuilt and answers unpaid): the stand-in never hands out a buy intent, so nothing starts it.
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
