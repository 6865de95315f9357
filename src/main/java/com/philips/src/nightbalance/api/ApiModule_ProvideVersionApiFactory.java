// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Creates VersionApi objects by handing a RestManager from the provider to
 * ApiModule.provideVersionApi each time get is called.
 */
public final class ApiModule_ProvideVersionApiFactory implements Factory<VersionApi> {
  private final ApiModule module;

  private final Provider<RestManager> restManagerProvider;

  public ApiModule_ProvideVersionApiFactory(ApiModule module, Provider<RestManager> restManagerProvider) {
    this.module = module;
    this.restManagerProvider = restManagerProvider;
  }

  @Override
  public VersionApi get() {
    return provideInstance(module, restManagerProvider);
  }

  public static VersionApi provideInstance(ApiModule module, Provider<RestManager> restManagerProvider) {
    return proxyProvideVersionApi(module, restManagerProvider.get());
  }

  /**
   * Only stores the module and the provider.
   */
  public static ApiModule_ProvideVersionApiFactory create(ApiModule module, Provider<RestManager> restManagerProvider) {
    return new ApiModule_ProvideVersionApiFactory(module, restManagerProvider);
  }

  /**
   * A null return from provideVersionApi causes a NullPointerException.
   */
  public static VersionApi proxyProvideVersionApi(ApiModule instance, RestManager restManager) {
    return Preconditions.checkNotNull(
        instance.provideVersionApi(restManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
