// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.api;

import com.philips.src.nightbalance.version.VersionController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a VersionController from a VersionApi rather than from a RestManager, so this binding
 * sits one level above the API factories: a VersionApi provider feeds
 * ApiModule.provideVersionController.
 */
public final class ApiModule_ProvideVersionControllerFactory implements Factory<VersionController> {
  private final ApiModule module;

  /**
   * Queried once per controller built. If it is backed by a VersionApi factory that does no
   * caching, each controller gets its own VersionApi.
   */
  private final Provider<VersionApi> versionApiProvider;

  public ApiModule_ProvideVersionControllerFactory(ApiModule module, Provider<VersionApi> versionApiProvider) {
    this.module = module;
    this.versionApiProvider = versionApiProvider;
  }

  @Override
  public VersionController get() {
    return provideInstance(module, versionApiProvider);
  }

  public static VersionController provideInstance(ApiModule module, Provider<VersionApi> versionApiProvider) {
    // The VersionApi is obtained first and then passed to the module.
    return proxyProvideVersionController(module, versionApiProvider.get());
  }

  public static ApiModule_ProvideVersionControllerFactory create(ApiModule module, Provider<VersionApi> versionApiProvider) {
    return new ApiModule_ProvideVersionControllerFactory(module, versionApiProvider);
  }

  /**
   * Throws a NullPointerException when the module returns null.
   */
  public static VersionController proxyProvideVersionController(ApiModule instance, VersionApi versionApi) {
    return Preconditions.checkNotNull(
        instance.provideVersionController(versionApi), "Cannot return null from a non-@Nullable @Provides method");
  }
}
