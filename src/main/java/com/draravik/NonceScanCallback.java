/*
 * Forwards nonce scan results to BleEngine.instance.handleNonceScanResult, one call per result for
 * single or batched delivery.
 */
package com.draravik;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.List;

public final class NonceScanCallback extends ScanCallback {
  NonceScanCallback() {}

  @Override
  public void onScanResult(int callbackType, ScanResult result) {
    BleEngine.instance.handleNonceScanResult(result);
  }

  @Override
  public void onBatchScanResults(List<ScanResult> results) {
    for (ScanResult result : results) {
      BleEngine.instance.handleNonceScanResult(result);
    }
  }

  @Override
  public void onScanFailed(int errorCode) {
    // Unlike MainScanCallback, a failure here only logs; the engine's callback reference is left
    // untouched.
    Log.e("BLEAdvertiserManager", "Nonce scan failed with error code: " + errorCode);
  }
}
