/*
 * Checks three native modules as JS would reach them, by name from the started host: the
 * environment module's constants, the secure-random module's Base64 output and its rejection of a
 * zero length, and the device-state module's report of screen and lock state, which Robolectric's
 * shadows set first.
 */
package com.draravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.os.PowerManager;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeModulesTest {
  @Test
  public void envModuleGivesItsConstants() {
    DraravikEnvModule module = TestHost.module("DraravikEnv");
    Map<String, Object> constants = module.getConstants();
    assertEquals("https://api.service.example", constants.get("DRARAVIK_API_BASE_URL"));
    assertEquals(Boolean.FALSE, constants.get("DRARAVIK_DEV_BYPASS_AUTH"));
  }

  @Test
  public void secureRandomGivesBase64OfThatManyBytesAndRejectsNonPositiveLength() throws Exception {
    SecureRandomModule module = TestHost.module("SecureRandomModule");
    TestPromise bytes = new TestPromise();
    module.getRandomBytes(16, bytes);
    // The value is Base64 without line breaks, and decoding it gives back exactly the 16 bytes
    // asked for.
    assertEquals(16, Base64.decode((String) bytes.await().value, Base64.NO_WRAP).length);

    TestPromise empty = new TestPromise();
    // A length of 0 settles by rejection with code ERR_LENGTH, not with an empty string.
    module.getRandomBytes(0, empty);
    assertEquals("ERR_LENGTH", empty.await().code);
  }

  @Test
  public void deviceStateReadsPowerAndKeyguard() throws Exception {
    // Both shadows are set before the module is fetched and asked, so its answer reflects these
    // values.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIsInteractive(true);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceLocked(true);
    DeviceRuntimeStateModule module = TestHost.module("DeviceRuntimeStateModule");
    TestPromise promise = new TestPromise();
    module.getState(promise);
    Map<?, ?> state = (Map<?, ?>) promise.await().value;
    assertEquals(true, state.get("isInteractive"));
    assertEquals(true, state.get("isDeviceLocked"));
    // isUnlocked is expected to be the opposite of isDeviceLocked.
    assertEquals(false, state.get("isUnlocked"));
  }
}
