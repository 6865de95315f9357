// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory for DeactivateDeleteApi: get fetches a RestManager, then
 * ApiModule.provideDeactivateDeleteApi turns it into the API object.
 */
public final class ApiModule_ProvideDeactivateDeleteApiFactory implements Factory<DeactivateDeleteApi> {
  private final ApiModule module;

  /**
   * Held as a provider rather than a RestManager, so the dependency is resolved on each get and
   * not when the factory is built.
   */
  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideDeactivateDeleteApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  @Override
  public DeactivateDeleteApi get() {
    return provideInstance(module, restManagerProvider);
  }

  public static DeactivateDeleteApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideDeactivateDeleteApi(module, restManagerProvider.get());
  }

  /**
   * Wires this factory into a component by storing the two arguments; nothing is called on them
   * yet.
   */
  public static ApiModule_ProvideDeactivateDeleteApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideDeactivateDeleteApiFactory(module, restManagerProvider);
  }

  /**
   * Because of the null check, a module that returns null stops injection here with a
   * NullPointerException.
   */
  public static DeactivateDeleteApi proxyProvideDeactivateDeleteApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideDeactivateDeleteApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
