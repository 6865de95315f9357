/*
 * Injects a Model, a SecureStorageManager and a SensorDeviceApi into a SensorDeviceActivity. The
 * first two are written by the shared setters of DisposableActivity_MembersInjector. The API is
 * written by this class's own injectSensorDeviceApi, which is separate from the setter of the same
 * name in PairingActivity_MembersInjector because it takes a SensorDeviceActivity.
 */
package com.philips.src.nightbalance.pairing;

import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.api.SensorDeviceApi;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("WeakerAccess")
public final class SensorDeviceActivity_MembersInjector implements MembersInjector<SensorDeviceActivity> {
  private final Provider<Model> modelProvider;

  private final Provider<SecureStorageManager> storageManagerProvider;

  private final Provider<SensorDeviceApi> sensorDeviceApiProvider;

  public SensorDeviceActivity_MembersInjector(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<SensorDeviceApi> sensorDeviceApiProvider) {
    this.modelProvider = modelProvider;
    this.storageManagerProvider = storageManagerProvider;
    this.sensorDeviceApiProvider = sensorDeviceApiProvider;
  }

  public static MembersInjector<SensorDeviceActivity> create(Provider<Model> modelProvider,
      Provider<SecureStorageManager> storageManagerProvider,
      Provider<SensorDeviceApi> sensorDeviceApiProvider) {
    return new SensorDeviceActivity_MembersInjector(modelProvider, storageManagerProvider, sensorDeviceApiProvider);
  }

  @Override
  public void injectMembers(SensorDeviceActivity instance) {
    // Values are fetched and assigned one at a time in this order. If a provider throws, injection
    // stops there and the later fields are left unset.
    DisposableActivity_MembersInjector.injectModel(instance, modelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(instance, storageManagerProvider.get());
    injectSensorDeviceApi(instance, sensorDeviceApiProvider.get());
  }

  /**
   * This assigns the activity's field directly, so that field must stay accessible from this
   * package.
   */
  public static void injectSensorDeviceApi(SensorDeviceActivity instance,
      SensorDeviceApi sensorDeviceApi) {
    instance.sensorDeviceApi = sensorDeviceApi;
  }
}
