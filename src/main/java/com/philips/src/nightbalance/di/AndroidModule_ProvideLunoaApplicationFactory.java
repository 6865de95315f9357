// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.LunoaApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the application object; each get() asks AndroidModule.provideLunoaApplication, with
 * no providers to resolve.
 */
public final class AndroidModule_ProvideLunoaApplicationFactory implements Factory<LunoaApplication> {
  private final AndroidModule module;

  public AndroidModule_ProvideLunoaApplicationFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public LunoaApplication get() {
    return provideInstance(module);
  }

  public static LunoaApplication provideInstance(AndroidModule module) {
    return proxyProvideLunoaApplication(module);
  }

  /**
   * Static counterpart of the constructor; the module is the only dependency.
   */
  public static AndroidModule_ProvideLunoaApplicationFactory create(AndroidModule module) {
    return new AndroidModule_ProvideLunoaApplicationFactory(module);
  }

  /**
   * Rejects a null return with a NullPointerException carrying the message below, so callers never
   * receive null.
   */
  public static LunoaApplication proxyProvideLunoaApplication(AndroidModule instance) {
    return Preconditions.checkNotNull(
        instance.provideLunoaApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
