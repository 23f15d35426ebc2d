/*
 * Registers the app's React Native modules: each context receives a single new HpsPinningModule,
 * and no view managers are supplied.
 */
package com.draravik;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DraraVikPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh module is built for every context React Native passes in.
        return CollectionsKt.listOf(new HpsPinningModule(reactContext));
    }

    @Override
    public List createViewManagers(
            ReactApplicationContext reactContext
    ) {
        return CollectionsKt.emptyList();
    }
}
