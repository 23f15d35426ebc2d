/*
 * Forwards each BLE scan result, single or batched, to BleEngine.instance.handleScanResult. On
 * scan failure it logs the error code and clears the engine's scan callback.
 */
package com.draravik;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import java.util.List;

public final class MainScanCallback extends ScanCallback {
  MainScanCallback() {}

  @Override
  public void onScanResult(int callbackType, ScanResult result) {
    BleEngine.instance.handleScanResult(result);
  }

  @Override
  public void onBatchScanResults(List<ScanResult> results) {
    // Batched results are handled in list order, one engine call per result.
    for (ScanResult result : results) {
      BleEngine.instance.handleScanResult(result);
    }
  }

  @Override
  public void onScanFailed(int errorCode) {
    Log.e("BLEAdvertiserManager", "Scan failed with error code: " + errorCode);
    BleEngine.instance.setScanCallback(null);
  }
}
