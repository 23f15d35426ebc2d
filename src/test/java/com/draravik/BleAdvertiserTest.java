package com.draravik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class BleAdvertiserTest {
  private static final String SECRET = "00112233445566778899aabbccddeeff";
  private static final long HOUR_MS = 3_600_000;
  private static final byte[] NO_NONCE = new byte[4];

  private final Application application = RuntimeEnvironment.getApplication();
  private BLEAdvertiserModule module;
  private BluetoothAdapter adapter;

  @Before
  public void setUp() {
    module = TestHost.module("BLEAdvertiserModule");
    adapter = BluetoothAdapter.getDefaultAdapter();
  }

  @After
  public void tearDown() {
    module.stopAdvertising();
    module.stopReceiverScan();
  }

  private byte[] advertised() {
    AdvertiseData data = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
    return data == null ? null : data.getManufacturerSpecificData().get(0xFFFF);
  }

  /** The offset that puts the engine's clock msBeforeSlotEnd before the end of an hour slot. */
  private static long offsetBeforeSlotEnd(long msBeforeSlotEnd) {
    return HOUR_MS - msBeforeSlotEnd - Math.floorMod(System.currentTimeMillis(), HOUR_MS);
  }

  private static long slotAt(long offset) {
    return Math.floorDiv(System.currentTimeMillis() + offset, HOUR_MS);
  }

  private static byte[] rotatingFrame(long slot, int version, int flags, byte[] local, byte[] rcv)
      throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(HexFormat.of().parseHex(SECRET), "HmacSHA256"));
    byte[] token = mac.doFinal(ByteBuffer.allocate(16).putLong(slot).put(local).put(rcv).array());
    return ByteBuffer.allocate(18).put((byte) version).put((byte) flags).put(token, 0, 8)
        .put(local).put(rcv).array();
  }

  private static WritableMap rotationOptions(long offset) {
    WritableMap options = Arguments.createMap();
    options.putString("deviceSecretHex", SECRET);
    options.putInt("intervalSeconds", 3600);
    options.putDouble("timeOffsetMs", offset);
    return options;
  }

  private static ScanResult scanResult(String frameHex) {
    byte[] frame = HexFormat.of().parseHex(frameHex);
    byte[] record = ByteBuffer.allocate(frame.length + 4).put((byte) (frame.length + 3))
        .put((byte) 0xFF).put((byte) 0xFF).put((byte) 0xFF).put(frame).array();
    return new ScanResult(null, ScanRecord.parseFromBytes(record), -60, 0);
  }

  private void deliver(Class<? extends ScanCallback> type, String frameHex) {
    for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
      if (type.isInstance(callback)) {
        callback.onScanResult(1, scanResult(frameHex));
      }
    }
  }

  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  @Test
  public void plainAdvertisingSendsLowBytesUnderTheForegroundService() {
    WritableArray payload = Arguments.createArray();
    ((List<Object>) payload).addAll(List.of(1.0, 200.0, 256.0, -1.0));
    module.startAdvertising(payload);
    assertArrayEquals(new byte[] {1, -56, 0, -1}, advertised());
    assertEquals(BLEForegroundService.class.getName(),
        shadowOf(application).getNextStartedService().getComponent().getClassName());

    module.stopAdvertising();
    assertEquals(BLEForegroundService.class.getName(),
        shadowOf(application).getNextStoppedService().getComponent().getClassName());
  }

  @Test
  public void rotatingFrameFollowsSlotAndUpdates() throws Exception {
    long offset = offsetBeforeSlotEnd(HOUR_MS / 2);
    WritableMap options = rotationOptions(offset);
    options.putInt("flags", 1);
    options.putString("localBeaconNonceHex", "a1b2c3d4");
    options.putBoolean("enableReceiverNonceScan", false);
    module.startRotatingAdvertising(options);
    byte[] local = {(byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4};
    long slot = slotAt(offset);
    assertArrayEquals(rotatingFrame(slot, 2, 1, local, NO_NONCE), advertised());
    assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

    module.updateRotationFlags(5);
    assertArrayEquals(rotatingFrame(slot, 2, 5, local, NO_NONCE), advertised());
    module.updateLocalBeaconNonce("0102");
    byte[] shortNonce = {1, 2, 0, 0};
    assertArrayEquals(rotatingFrame(slot, 2, 5, shortNonce, NO_NONCE), advertised());

    offset = offsetBeforeSlotEnd(300);
    module.updateTimeOffsetMs(offset);
    slot = slotAt(offset);
    assertArrayEquals(rotatingFrame(slot, 2, 5, shortNonce, NO_NONCE), advertised());
    Thread.sleep(400);
    idle(1000);
    assertArrayEquals(rotatingFrame(slot + 1, 2, 5, shortNonce, NO_NONCE), advertised());

    module.stopAdvertising();
    idle(HOUR_MS);
    assertArrayEquals(rotatingFrame(slot + 1, 2, 5, shortNonce, NO_NONCE), advertised());
  }

  @Test
  public void blankSecretStartsNothing() {
    WritableMap options = rotationOptions(0);
    options.putString("deviceSecretHex", " ");
    module.startRotatingAdvertising(options);
    assertNull(advertised());
    assertNull(shadowOf(application).getNextStartedService());
  }

  @Test
  public void requiredReceiverNonceWaitsForTheExpectedReceiver() throws Exception {
    long offset = offsetBeforeSlotEnd(HOUR_MS / 2);
    WritableMap options = rotationOptions(offset);
    options.putBoolean("receiverNonceRequired", true);
    options.putString("expectedOrgId", "01020304");
    options.putString("expectedReceiverId", "0A0B0C0D");
    module.startRotatingAdvertising(options);
    assertNull(advertised());

    deliver(NonceScanCallback.class, "52" + "ffffffff" + "0a0b0c0d" + "11121314" + "99887766");
    deliver(NonceScanCallback.class, "52" + "01020304" + "ffffffff" + "11121314" + "99887766");
    deliver(NonceScanCallback.class, "52" + "01020304" + "0a0b0c0d" + "11121314");
    assertNull(advertised());
    deliver(NonceScanCallback.class, "52" + "01020304" + "0a0b0c0d" + "11121314" + "99887766");
    byte[] nonce = {(byte) 0x99, (byte) 0x88, 0x77, 0x66};
    assertArrayEquals(rotatingFrame(slotAt(offset), 2, 0, NO_NONCE, nonce), advertised());
  }

  @Test
  public void scanForReceiverResolvesTheFirstReceiverFrame() throws Exception {
    TestPromise promise = new TestPromise();
    module.scanForReceiver(5000, promise);
    deliver(MainScanCallback.class, "02000102030405060708090a0b0c0d0e0f1011");
    assertFalse(promise.isSettled());

    deliver(MainScanCallback.class, "52" + "01020304" + "0a0b0c0d" + "11121314" + "99887766");
    assertEquals(
        Map.of("orgId", "01020304", "receiverId", "0a0b0c0d", "locationId", "11121314",
            "rcvNonce", "99887766", "rssi", -60),
        promise.await().value);
    assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
  }

  @Test
  public void scanForReceiverResolvesNullOnTimeoutStopOrNewerScan() throws Exception {
    TestPromise timedOut = new TestPromise();
    module.scanForReceiver(1000, timedOut);
    idle(1000);
    assertNull(timedOut.await().value);

    TestPromise stopped = new TestPromise();
    module.scanForReceiver(5000, stopped);
    module.stopReceiverScan();
    assertNull(stopped.await().value);

    TestPromise replaced = new TestPromise();
    TestPromise newer = new TestPromise();
    module.scanForReceiver(5000, replaced);
    module.scanForReceiver(5000, newer);
    assertNull(replaced.await().value);
    deliver(MainScanCallback.class, "52" + "01020304" + "0a0b0c0d" + "11121314");
    assertFalse(((ReadableMap) newer.await().value).hasKey("rcvNonce"));
  }

  @Test
  public void isBluetoothEnabledFollowsTheAdapter() throws Exception {
    shadowOf(adapter).setEnabled(true);
    TestPromise enabled = new TestPromise();
    module.isBluetoothEnabled(enabled);
    assertEquals(true, enabled.await().value);

    shadowOf(adapter).setEnabled(false);
    TestPromise disabled = new TestPromise();
    module.isBluetoothEnabled(disabled);
    assertEquals(false, disabled.await().value);
  }

  @Test
  public void readinessChecksReadThePlatform() throws Exception {
    shadowOf(application.getSystemService(PowerManager.class)).setCurrentThermalStatus(5);
    TestPromise thermal = new TestPromise();
    module.getThermalState(thermal);
    assertEquals("shutdown", thermal.await().value);

    TestPromise batteryOptimization = new TestPromise();
    module.isBatteryOptimizationEnabled(batteryOptimization);
    assertEquals(true, batteryOptimization.await().value);

    shadowOf(application.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    TestPromise notifications = new TestPromise();
    module.areNotificationsEnabled(notifications);
    assertEquals(false, notifications.await().value);
  }

  @Test
  public void settingsScreensOpenInANewTask() {
    module.openBluetoothSettings();
    Intent bluetooth = shadowOf(application).getNextStartedActivity();
    assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, bluetooth.getAction());
    assertTrue((bluetooth.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    module.openBatteryOptimizationSettings();
    assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
        shadowOf(application).getNextStartedActivity().getAction());

    module.openAppNotificationSettings();
    Intent notifications = shadowOf(application).getNextStartedActivity();
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
    assertEquals("com.draravik", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
  }

  @Test
  public void foregroundServiceGoesForegroundWithOngoingNotification() {
    BLEForegroundService service =
        Robolectric.buildService(BLEForegroundService.class).create().startCommand(0, 1).get();
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    assertEquals("draravik_ble_presence", notification.getChannelId());
  }
}
