package com.draravik;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Advertises presence frames and scans for receiver frames, both as manufacturer-specific data
 * under company id 0xFFFF. One legacy, non-connectable advertising set runs at a time.
 */
public final class BleEngine {
  public static final BleEngine instance = new BleEngine();

  private static final String TAG = "BleEngine";
  private static final int COMPANY_ID = 0xFFFF;
  private static final byte RECEIVER_FRAME = 0x52;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable rotationTick = this::advertiseRotatingFrame;
  private final Runnable receiverScanTimeout = () -> finishReceiverScan(null);

  private AdvertisingSetCallback advertisingSetCallback;
  private ScanCallback scanCallback;
  private Function1<ReceiverScanResult, Unit> receiverCallback;

  // Rotation state
  private boolean rotating;
  private ScanCallback nonceScanCallback;
  private byte[] deviceSecret;
  private long intervalMillis;
  private int version;
  private int flags;
  private long timeOffsetMs;
  private byte[] localBeaconNonce;
  /**
   * The receiver nonce accepted from the nonce scan, or null while none is.
   */
  private byte[] receiverNonce;
  private boolean receiverNonceRequired;
  private String expectedReceiverId;
  private String expectedOrgId;

  private BleEngine() {}

  public synchronized boolean isBluetoothEnabled() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    return adapter != null && adapter.isEnabled();
  }

  /**
   * Replaces the current advertising set with one that advertises the payload.
   */
  public synchronized void startAdvertising(byte[] payload) {
    stopAdvertising();
    BluetoothLeAdvertiser advertiser = advertiser();
    if (advertiser == null) {
      Log.w(TAG, "Bluetooth LE advertising is unavailable");
      return;
    }
    AdvertisingSetParameters parameters = AdvertisingSetParametersFactory.newBuilder()
        .setLegacyMode(true)
        .setConnectable(false)
        .setScannable(false)
        .build();
    AdvertiseData data = new AdvertiseData.Builder().addManufacturerData(COMPANY_ID, payload).build();
    AdvertisingSetCallback callback = AdvertisingSetCallbacks.toAdvertisingSetCallback(
        new AdvertisingSetCallback() {
          @Override
          public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
            if (status != ADVERTISE_SUCCESS) {
              Log.e(TAG, "Advertising failed with status " + status);
            }
          }
        });
    advertiser.startAdvertisingSet(parameters, data, null, null, null, callback);
    advertisingSetCallback = callback;
  }

  public synchronized void stopAdvertising() {
    BluetoothLeAdvertiser advertiser = advertiser();
    if (advertisingSetCallback != null && advertiser != null) {
      advertiser.stopAdvertisingSet(advertisingSetCallback);
    }
    advertisingSetCallback = null;
  }

  public synchronized void startRotatingAdvertising(
      String deviceSecretHex,
      int intervalSeconds,
      int version,
      int flags,
      long timeOffsetMs,
      String localBeaconNonceHex,
      boolean receiverNonceRequired,
      String expectedReceiverId,
      String expectedOrgId,
      boolean enableReceiverNonceScan) {
    stopRotation();
    this.deviceSecret = hexToBytes(deviceSecretHex);
    this.intervalMillis = intervalSeconds * 1000L;
    this.version = version;
    this.flags = flags;
    this.timeOffsetMs = timeOffsetMs;
    this.localBeaconNonce = nonce(localBeaconNonceHex);
    this.receiverNonce = null;
    this.receiverNonceRequired = receiverNonceRequired;
    this.expectedReceiverId = expectedReceiverId;
    this.expectedOrgId = expectedOrgId;
    rotating = true;
    if (enableReceiverNonceScan) {
      ScanCallback callback = new NonceScanCallback();
      if (startScan(callback)) {
        nonceScanCallback = callback;
      }
    }
    advertiseRotatingFrame();
  }

  public synchronized void updateRotationFlags(int flags) {
    this.flags = flags;
    advertiseRotatingFrame();
  }

  public synchronized void updateTimeOffsetMs(long timeOffsetMs) {
    this.timeOffsetMs = timeOffsetMs;
    advertiseRotatingFrame();
  }

  public synchronized void updateLocalBeaconNonce(String nonceHex) {
    this.localBeaconNonce = nonce(nonceHex);
    advertiseRotatingFrame();
  }

  /**
   * Sets the receiver that the nonce scan accepts and drops the nonce accepted so far.
   */
  public synchronized void updateReceiverContext(
      String expectedReceiverId, String expectedOrgId, boolean receiverNonceRequired) {
    this.expectedReceiverId = expectedReceiverId;
    this.expectedOrgId = expectedOrgId;
    this.receiverNonceRequired = receiverNonceRequired;
    this.receiverNonce = null;
    advertiseRotatingFrame();
  }

  public synchronized void stopRotation() {
    rotating = false;
    handler.removeCallbacks(rotationTick);
    if (nonceScanCallback != null) {
      stopScan(nonceScanCallback);
      nonceScanCallback = null;
    }
  }

  /**
   * Scans until the first receiver frame, then answers the callback once with it. The timeout,
   * stopReceiverScan or a newer scan answers null instead.
   */
  public synchronized void scanForReceiver(int timeoutMs, Function1<ReceiverScanResult, Unit> callback) {
    finishReceiverScan(null);
    ScanCallback mainScanCallback = new MainScanCallback();
    if (!startScan(mainScanCallback)) {
      throw new IllegalStateException("Bluetooth LE scanning is unavailable");
    }
    scanCallback = mainScanCallback;
    receiverCallback = callback;
    handler.postDelayed(receiverScanTimeout, timeoutMs);
  }

  public synchronized void stopReceiverScan() {
    finishReceiverScan(null);
  }

  synchronized void setScanCallback(ScanCallback callback) {
    scanCallback = callback;
  }

  synchronized void handleScanResult(ScanResult result) {
    ReceiverScanResult receiver = parseReceiverFrame(result);
    if (receiver != null) {
      finishReceiverScan(receiver);
    }
  }

  /**
   * Accepts the nonce of a frame from the expected receiver, and advertises with it at once when
   * it is new.
   */
  synchronized void handleNonceScanResult(ScanResult result) {
    ReceiverScanResult receiver = parseReceiverFrame(result);
    if (!rotating || receiver == null || receiver.getRcvNonce() == null
        || (expectedOrgId != null && !expectedOrgId.equalsIgnoreCase(receiver.getOrgId()))
        || (expectedReceiverId != null && !expectedReceiverId.equalsIgnoreCase(receiver.getReceiverId()))) {
      return;
    }
    byte[] nonce = hexToBytes(receiver.getRcvNonce());
    if (!Arrays.equals(nonce, receiverNonce)) {
      receiverNonce = nonce;
      advertiseRotatingFrame();
    }
  }

  private synchronized void finishReceiverScan(ReceiverScanResult result) {
    handler.removeCallbacks(receiverScanTimeout);
    if (scanCallback != null) {
      stopScan(scanCallback);
      scanCallback = null;
    }
    Function1<ReceiverScanResult, Unit> callback = receiverCallback;
    receiverCallback = null;
    if (callback != null) {
      callback.invoke(result);
    }
  }

  /**
   * Advertises the frame of the current slot and times the next one for the slot's end. While a
   * receiver nonce is required and none is accepted, nothing is advertised.
   */
  private synchronized void advertiseRotatingFrame() {
    handler.removeCallbacks(rotationTick);
    if (!rotating) {
      return;
    }
    long now = System.currentTimeMillis() + timeOffsetMs;
    long slot = Math.floorDiv(now, intervalMillis);
    handler.postDelayed(rotationTick, (slot + 1) * intervalMillis - now);
    if (receiverNonceRequired && receiverNonce == null) {
      stopAdvertising();
      return;
    }
    byte[] rcvNonce = receiverNonce != null ? receiverNonce : new byte[4];
    byte[] message = ByteBuffer.allocate(16).putLong(slot).put(localBeaconNonce).put(rcvNonce).array();
    byte[] token;
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(deviceSecret, "HmacSHA256"));
      token = Arrays.copyOf(mac.doFinal(message), 8);
    } catch (GeneralSecurityException error) {
      throw new IllegalStateException(error);
    }
    startAdvertising(ByteBuffer.allocate(18)
        .put((byte) version)
        .put((byte) flags)
        .put(token)
        .put(localBeaconNonce)
        .put(rcvNonce)
        .array());
  }

  private boolean startScan(ScanCallback callback) {
    BluetoothLeScanner scanner = scanner();
    if (scanner == null) {
      return false;
    }
    ScanFilter filter = new ScanFilter.Builder()
        .setManufacturerData(COMPANY_ID, new byte[] {RECEIVER_FRAME})
        .build();
    scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), callback);
    return true;
  }

  private void stopScan(ScanCallback callback) {
    BluetoothLeScanner scanner = scanner();
    if (scanner != null) {
      scanner.stopScan(callback);
    }
  }

  private static BluetoothLeAdvertiser advertiser() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    return adapter != null ? adapter.getBluetoothLeAdvertiser() : null;
  }

  private static BluetoothLeScanner scanner() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    return adapter != null ? adapter.getBluetoothLeScanner() : null;
  }

  /**
   * A receiver frame is 'R', orgId, receiverId and locationId (4 bytes each), then the receiver
   * nonce (4 bytes) when the receiver gives one.
   */
  private static ReceiverScanResult parseReceiverFrame(ScanResult result) {
    ScanRecord record = result.getScanRecord();
    byte[] data = record != null ? record.getManufacturerSpecificData(COMPANY_ID) : null;
    if (data == null || (data.length != 13 && data.length != 17) || data[0] != RECEIVER_FRAME) {
      return null;
    }
    return new ReceiverScanResult(
        hex(data, 1), hex(data, 5), hex(data, 9), data.length == 17 ? hex(data, 13) : null, result.getRssi());
  }

  private static String hex(byte[] data, int offset) {
    StringBuilder text = new StringBuilder();
    for (int index = offset; index < offset + 4; index++) {
      text.append(String.format("%02x", data[index]));
    }
    return text.toString();
  }

  private static byte[] hexToBytes(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int index = 0; index < bytes.length; index++) {
      bytes[index] = (byte) Integer.parseInt(hex.substring(2 * index, 2 * index + 2), 16);
    }
    return bytes;
  }

  /**
   * The first 4 bytes of the hex, zero-filled when it is shorter or absent.
   */
  private static byte[] nonce(String hex) {
    return Arrays.copyOf(hex != null ? hexToBytes(hex) : new byte[0], 4);
  }

  public static final class ReceiverScanResult {
    private final String orgId;
    private final String receiverId;
    private final String locationId;
    private final String rcvNonce;
    private final int rssi;

    ReceiverScanResult(String orgId, String receiverId, String locationId, String rcvNonce, int rssi) {
      this.orgId = orgId;
      this.receiverId = receiverId;
      this.locationId = locationId;
      this.rcvNonce = rcvNonce;
      this.rssi = rssi;
    }

    public String getOrgId() {
      return orgId;
    }

    public String getReceiverId() {
      return receiverId;
    }

    public String getLocationId() {
      return locationId;
    }

    public String getRcvNonce() {
      return rcvNonce;
    }

    public int getRssi() {
      return rssi;
    }
  }
}
