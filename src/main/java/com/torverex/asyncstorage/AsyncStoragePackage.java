/*
 * Registers React Native's AsyncStorageModule as this package's only native module and contributes
 * no view managers.
 */
package com.torverex.asyncstorage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.storage.AsyncStorageModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AsyncStoragePackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Capacity 1 fits the single module added next, and each call builds a new module bound to the
    // given context.
    List<NativeModule> modules = new ArrayList<>(1);
    modules.add(new AsyncStorageModule(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // An empty list means the package adds no native UI components.
    return Collections.emptyList();
  }
}
