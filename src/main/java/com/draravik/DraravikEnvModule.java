/*
 * Exposes a fixed set of configuration values to JavaScript as the DraravikEnv module's constants:
 * strings for the endpoint, key and version fields, and booleans for feature switches.
 */
package com.draravik;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

public final class DraravikEnvModule extends ReactContextBaseJavaModule {
  public DraravikEnvModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "DraravikEnv";
  }

  @Override
  public Map<String, Object> getConstants() {
    HashMap<String, Object> constants = new HashMap<>();
    constants.put("DRARAVIK_API_BASE_URL", "https://api.service.example");
    constants.put("DRARAVIK_MOBILE_API_KEY", "YOUR_MOBILE_API_KEY");
    constants.put("DRARAVIK_MOBILE_PRESENCE_ENABLED", Boolean.TRUE);
    constants.put("DRARAVIK_DEMO_ACCESS_ENABLED", Boolean.FALSE);
    constants.put("DRARAVIK_DEV_BYPASS_AUTH", Boolean.FALSE);
    constants.put("DRARAVIK_HPS_TRANSFORM_VERSION", "0.1.0");
    constants.put("DRARAVIK_HPS_FEATURE_SCHEMA_VERSION", "1.0");
    constants.put("DRARAVIK_HPS_ARTIFACT_VERIFY_KEY", "dev-only-change-me");
    return constants;
  }
}
