// Stand-in for the Dagger 2.22.1 generated factory (this build runs no annotation processing).
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for the Model. Each get() resolves the SecureStorageManager provider and passes the
 * result to AndroidModule.provideApplicationModel, and this class caches nothing.
 */
public final class AndroidModule_ProvideApplicationModelFactory implements Factory<Model> {
  private final AndroidModule module;

  private final Provider<SecureStorageManager> secureStorageManagerProvider;

  public AndroidModule_ProvideApplicationModelFactory(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider) {
    this.module = module;
    this.secureStorageManagerProvider = secureStorageManagerProvider;
  }

  @Override
  public Model get() {
    return provideInstance(module, secureStorageManagerProvider);
  }

  /**
   * Static, so a caller holding a module and a provider can build a Model without creating a
   * factory object.
   */
  public static Model provideInstance(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider) {
    return proxyProvideApplicationModel(module, secureStorageManagerProvider.get());
  }

  public static AndroidModule_ProvideApplicationModelFactory create(AndroidModule module, Provider<SecureStorageManager> secureStorageManagerProvider) {
    return new AndroidModule_ProvideApplicationModelFactory(module, secureStorageManagerProvider);
  }

  /**
   * If provideApplicationModel returns null, checkNotNull throws a NullPointerException with the
   * given message instead of handing null to the caller.
   */
  public static Model proxyProvideApplicationModel(AndroidModule instance, SecureStorageManager secureStorageManager) {
    return Preconditions.checkNotNull(
        instance.provideApplicationModel(secureStorageManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
