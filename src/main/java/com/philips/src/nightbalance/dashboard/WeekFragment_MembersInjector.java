// Stand-in for the Dagger 2.22.1 generated members injector (this build runs no annotation processing).
package com.philips.src.nightbalance.dashboard;

import com.philips.src.nightbalance.ble.TherapyDataManager;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets a WeekFragment's storageManager and therapyDataManager, each through its own static setter
 * in this class.
 */
public final class WeekFragment_MembersInjector implements MembersInjector<WeekFragment> {
  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<TherapyDataManager> therapyDataManagerProvider;

  /**
   * Keeps the two providers without calling them; they are resolved only when injectMembers runs.
   */
  public WeekFragment_MembersInjector(
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<TherapyDataManager> therapyDataManagerProvider) {
    this.storageManagerProvider = storageManagerProvider;
    this.therapyDataManagerProvider = therapyDataManagerProvider;
  }

  public static MembersInjector<WeekFragment> create(
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<TherapyDataManager> therapyDataManagerProvider) {
    return new WeekFragment_MembersInjector(storageManagerProvider, therapyDataManagerProvider);
  }

  /**
   * storageManager is resolved and set before therapyDataManager. If the first provider throws,
   * therapyDataManager stays unset.
   */
  @Override
  public void injectMembers(WeekFragment instance) {
    injectStorageManager(instance, storageManagerProvider.get());
    injectTherapyDataManager(instance, therapyDataManagerProvider.get());
  }

  /**
   * Writes the field directly; NightFragment_MembersInjector has the same kind of setter for that
   * fragment's storageManager field.
   */
  public static void injectStorageManager(WeekFragment instance, SecureStorageManager storageManager) {
    instance.storageManager = storageManager;
  }

  /**
   * Can be called with a ready TherapyDataManager to skip the provider.
   */
  public static void injectTherapyDataManager(WeekFragment instance, TherapyDataManager therapyDataManager) {
    instance.therapyDataManager = therapyDataManager;
  }
}
