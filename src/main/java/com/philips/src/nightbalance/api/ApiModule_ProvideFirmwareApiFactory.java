// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies FirmwareApi objects by combining the stored ApiModule with a RestManager obtained from
 * its provider at call time.
 */
public final class ApiModule_ProvideFirmwareApiFactory implements Factory<FirmwareApi> {
  private final ApiModule module;

  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideFirmwareApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  /**
   * Nothing is cached: two calls run provideFirmwareApi twice, each with whatever RestManager the
   * provider returns at that moment.
   */
  @Override
  public FirmwareApi get() {
    return provideInstance(module, restManagerProvider);
  }

  /**
   * Static, so callers can build a FirmwareApi without holding an instance of this factory.
   */
  public static FirmwareApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideFirmwareApi(module, restManagerProvider.get());
  }

  public static ApiModule_ProvideFirmwareApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideFirmwareApiFactory(module, restManagerProvider);
  }

  /**
   * Rejects a null return from the module with a NullPointerException.
   */
  public static FirmwareApi proxyProvideFirmwareApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideFirmwareApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
