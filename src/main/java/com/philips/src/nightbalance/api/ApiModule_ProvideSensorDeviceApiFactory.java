// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Produces SensorDeviceApi from ApiModule.provideSensorDeviceApi and a RestManager taken from its
 * provider.
 */
public final class ApiModule_ProvideSensorDeviceApiFactory implements Factory<SensorDeviceApi> {
  private final ApiModule module;

  /**
   * Queried once per SensorDeviceApi built.
   */
  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideSensorDeviceApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  /**
   * Routed through provideInstance, so the per-call work of fetching the RestManager and invoking
   * the module sits in one static place.
   */
  @Override
  public SensorDeviceApi get() {
    return provideInstance(module, restManagerProvider);
  }

  public static SensorDeviceApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideSensorDeviceApi(module, restManagerProvider.get());
  }

  /**
   * Wraps the given module and provider in a new factory without resolving anything.
   */
  public static ApiModule_ProvideSensorDeviceApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideSensorDeviceApiFactory(module, restManagerProvider);
  }

  /**
   * Throws a NullPointerException with the message below if the module hands back null.
   */
  public static SensorDeviceApi proxyProvideSensorDeviceApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideSensorDeviceApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
