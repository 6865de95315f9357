/*
 * Gives a LunoaApplication its storageEncryptionEngine, taken from the one provider this injector
 * holds. Unlike the activity injectors, it does not go through DisposableActivity_MembersInjector,
 * since it sets only this one field.
 */
package com.philips.src.nightbalance;

import com.philips.src.nightbalance.encryption.StorageEncryptionEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LunoaApplication_MembersInjector implements MembersInjector<LunoaApplication> {
   private final Provider<StorageEncryptionEngine> storageEncryptionEngineProvider;

   public LunoaApplication_MembersInjector(Provider<StorageEncryptionEngine> storageEncryptionEngineProvider) {
      this.storageEncryptionEngineProvider = storageEncryptionEngineProvider;
   }

   public static MembersInjector<LunoaApplication> create(Provider<StorageEncryptionEngine> storageEncryptionEngineProvider) {
      return new LunoaApplication_MembersInjector(storageEncryptionEngineProvider);
   }

   @Override
   public void injectMembers(LunoaApplication instance) {
      // get runs on every call, so injecting the same instance twice replaces the engine with what
      // the provider returns the second time.
      injectStorageEncryptionEngine(instance, this.storageEncryptionEngineProvider.get());
   }

   /**
    * Because it is static, the engine can be set without an injector. The field must be visible
    * from this package.
    */
   public static void injectStorageEncryptionEngine(LunoaApplication instance, StorageEncryptionEngine storageEncryptionEngine) {
      instance.storageEncryptionEngine = storageEncryptionEngine;
   }
}
