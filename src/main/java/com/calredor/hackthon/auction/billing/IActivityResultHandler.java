/*
 * Receives an activity result and returns whether it handled it.
 */
package com.calredor.hackthon.auction.billing;

import android.content.Intent;

public interface IActivityResultHandler {
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
