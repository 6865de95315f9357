/*
 * Builds one shared object graph for the app and fills the dependencies of each type passed to an
 * inject overload. The Builder collects a required AndroidModule and an optional ApiModule. The
 * constructor then runs initialize once, which wires one memoizing provider per dependency. Each
 * public inject overload forwards its target to a private helper. The helper pulls instances from
 * those providers and sets them through the matching MembersInjector. Because every provider is
 * wrapped in DoubleCheck, each type is created at most once per component, on its first request,
 * and every injected target shares those instances afterwards.
 */
package com.philips.src.nightbalance.di;

import com.philips.src.nightbalance.ChooseCountryOfResidenceActivity;
import com.philips.src.nightbalance.ChooseCountryOfResidenceActivity_MembersInjector;
import com.philips.src.nightbalance.DisposableActivity;
import com.philips.src.nightbalance.DisposableActivity_MembersInjector;
import com.philips.src.nightbalance.LunoaApplication;
import com.philips.src.nightbalance.LunoaApplication_MembersInjector;
import com.philips.src.nightbalance.SplashScreenActivity;
import com.philips.src.nightbalance.WelcomeActivity;
import com.philips.src.nightbalance.WelcomeActivity_MembersInjector;
import com.philips.src.nightbalance.api.ApiModule;
import com.philips.src.nightbalance.api.ApiModule_ProvideChangePasswordApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideDeactivateDeleteApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideFirmwareApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideLogOutApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideLoginApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideOnboardingApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvidePrivacyPolicyControllerFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideProfileApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideRegisterApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideRemoveDistributorApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideRestManagerFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideSensorDeviceApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideTherapyDataApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideUpdateAccountApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideVersionApiFactory;
import com.philips.src.nightbalance.api.ApiModule_ProvideVersionControllerFactory;
import com.philips.src.nightbalance.api.ChangePasswordApi;
import com.philips.src.nightbalance.api.DeactivateDeleteApi;
import com.philips.src.nightbalance.api.FirmwareApi;
import com.philips.src.nightbalance.api.LogOutApi;
import com.philips.src.nightbalance.api.LoginApi;
import com.philips.src.nightbalance.api.OnboardingApi;
import com.philips.src.nightbalance.api.ProfileApi;
import com.philips.src.nightbalance.api.RegisterApi;
import com.philips.src.nightbalance.api.RemoveDistributorApi;
import com.philips.src.nightbalance.api.RestManager;
import com.philips.src.nightbalance.api.SensorDeviceApi;
import com.philips.src.nightbalance.api.TherapyDataApi;
import com.philips.src.nightbalance.api.UpdateAccountApi;
import com.philips.src.nightbalance.api.VersionApi;
import com.philips.src.nightbalance.ble.BluetoothService;
import com.philips.src.nightbalance.ble.BluetoothService_MembersInjector;
import com.philips.src.nightbalance.ble.TherapyDataManager;
import com.philips.src.nightbalance.consent.ConsentStorageController;
import com.philips.src.nightbalance.dashboard.ChangeDateOfBirthSettingActivity;
import com.philips.src.nightbalance.dashboard.ChangeDateOfBirthSettingActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.ChangePasswordSettingActivity;
import com.philips.src.nightbalance.dashboard.ChangePasswordSettingActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.EditEmailActivity;
import com.philips.src.nightbalance.dashboard.EditEmailActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.EditNameActivity;
import com.philips.src.nightbalance.dashboard.EditNameActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.EditPhoneActivity;
import com.philips.src.nightbalance.dashboard.EditPhoneActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.MainActivity;
import com.philips.src.nightbalance.dashboard.MainActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.NightFragment;
import com.philips.src.nightbalance.dashboard.NightFragment_MembersInjector;
import com.philips.src.nightbalance.dashboard.ProfileFragment;
import com.philips.src.nightbalance.dashboard.ProfileFragment_MembersInjector;
import com.philips.src.nightbalance.dashboard.WeekFragment;
import com.philips.src.nightbalance.dashboard.WeekFragment_MembersInjector;
import com.philips.src.nightbalance.dashboard.distributor.DistributorListActivity;
import com.philips.src.nightbalance.dashboard.distributor.DistributorListActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.distributor.SelectDistributorSettingActivity;
import com.philips.src.nightbalance.dashboard.distributor.SelectDistributorSettingActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.specialist.SelectSpecialistSettingActivity;
import com.philips.src.nightbalance.dashboard.specialist.SelectSpecialistSettingActivity_MembersInjector;
import com.philips.src.nightbalance.dashboard.specialist.SpecialistListActivity;
import com.philips.src.nightbalance.dashboard.specialist.SpecialistListActivity_MembersInjector;
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine;
import com.philips.src.nightbalance.encryption.StorageEncryptionEngine;
import com.philips.src.nightbalance.firstpairing.PairingToLunoaActivity;
import com.philips.src.nightbalance.firstpairing.SuccessfullyPairedActivity;
import com.philips.src.nightbalance.information.AboutActivity;
import com.philips.src.nightbalance.information.AboutActivity_MembersInjector;
import com.philips.src.nightbalance.information.InformationActivity;
import com.philips.src.nightbalance.login.ForgotPasswordActivity;
import com.philips.src.nightbalance.login.ForgotPasswordActivity_MembersInjector;
import com.philips.src.nightbalance.login.LoginActivity;
import com.philips.src.nightbalance.login.LoginActivity_MembersInjector;
import com.philips.src.nightbalance.login.PasswordExpiredActivity;
import com.philips.src.nightbalance.login.PasswordExpiredActivity_MembersInjector;
import com.philips.src.nightbalance.onboarding.AddDistributorActivity;
import com.philips.src.nightbalance.onboarding.AddDistributorActivity_MembersInjector;
import com.philips.src.nightbalance.onboarding.AddSpecialistActivity;
import com.philips.src.nightbalance.onboarding.AddSpecialistActivity_MembersInjector;
import com.philips.src.nightbalance.onboarding.DataSharingActivity;
import com.philips.src.nightbalance.onboarding.SelectDistributorActivity;
import com.philips.src.nightbalance.onboarding.SelectInstitutionActivity;
import com.philips.src.nightbalance.onboarding.SelectSpecialistActivity;
import com.philips.src.nightbalance.onboarding.confirmation.ChangeDistributorActivity;
import com.philips.src.nightbalance.onboarding.confirmation.ChangeDistributorActivity_MembersInjector;
import com.philips.src.nightbalance.onboarding.confirmation.ChangeNameActivity;
import com.philips.src.nightbalance.onboarding.confirmation.ChangeSpecialistActivity;
import com.philips.src.nightbalance.onboarding.confirmation.ChangeSpecialistActivity_MembersInjector;
import com.philips.src.nightbalance.onboarding.confirmation.OnboardingConfirmationActivity;
import com.philips.src.nightbalance.onboarding.confirmation.OnboardingConfirmationActivity_MembersInjector;
import com.philips.src.nightbalance.ota.DownloadingSoftwareActivity;
import com.philips.src.nightbalance.pairing.BLEScanActivity;
import com.philips.src.nightbalance.pairing.PairingActivity;
import com.philips.src.nightbalance.pairing.PairingActivity_MembersInjector;
import com.philips.src.nightbalance.pairing.PairingToLunoaSettingActivity;
import com.philips.src.nightbalance.pairing.SensorDeviceActivity;
import com.philips.src.nightbalance.pairing.SensorDeviceActivity_MembersInjector;
import com.philips.src.nightbalance.pairing.SuccessfullyPairedSettingActivity;
import com.philips.src.nightbalance.registration.ConsentActivity;
import com.philips.src.nightbalance.registration.ConsentActivity_MembersInjector;
import com.philips.src.nightbalance.registration.ConsentUpdateActivity;
import com.philips.src.nightbalance.registration.ConsentUpdateActivity_MembersInjector;
import com.philips.src.nightbalance.registration.EmailAddressActivity;
import com.philips.src.nightbalance.registration.EmailAddressActivity_MembersInjector;
import com.philips.src.nightbalance.registration.NameAndSurnameActivity;
import com.philips.src.nightbalance.registration.NameAndSurnameActivity_MembersInjector;
import com.philips.src.nightbalance.registration.PasswordActivity;
import com.philips.src.nightbalance.settings.ConsentSettingsActivity;
import com.philips.src.nightbalance.settings.ConsentSettingsActivity_MembersInjector;
import com.philips.src.nightbalance.settings.DeactivateOrDeleteActivity;
import com.philips.src.nightbalance.settings.DeactivateOrDeleteActivity_MembersInjector;
import com.philips.src.nightbalance.settings.SettingsActivity;
import com.philips.src.nightbalance.settings.SettingsActivity_MembersInjector;
import com.philips.src.nightbalance.storage.FirmwareUpgradeQueue;
import com.philips.src.nightbalance.storage.Model;
import com.philips.src.nightbalance.storage.SecureStorageManager;
import com.philips.src.nightbalance.storage.UploadQueue;
import com.philips.src.nightbalance.version.VersionController;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Only the nested Builder can construct this component, because the constructor is private. The
 * provider fields below are assigned once in initialize and only read after that, so their values
 * do not change after construction.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Handed out to every inject helper except the one for LunoaApplication. It is also an input to
   * the model, the PGP engine, the REST manager and the three queue or manager providers, which
   * makes it the most widely shared instance in the graph.
   */
  private Provider<SecureStorageManager> provideStorageManagerProvider;

  /**
   * Built from the storage manager. It is injected through the DisposableActivity and
   * ProfileFragment injectors, and it is also fed to the REST manager and to the consent
   * controller provider.
   */
  private Provider<Model> provideApplicationModelProvider;

  /**
   * Read only once within this class, as an input to the REST manager factory. No inject helper
   * receives it directly.
   */
  private Provider<LunoaApplication> provideLunoaApplicationProvider;

  /**
   * Depends on the storage manager. Besides feeding the REST manager, the same instance is
   * injected into LoginActivity, SettingsActivity and ConsentUpdateActivity.
   */
  private Provider<PgpTransportEncryptionEngine> providePgpTransportEncryptionEngineProvider;

  /**
   * Never injected into a target directly. Every API provider assigned in initialize takes this
   * provider as its only dependency beyond the ApiModule, so all those APIs share one REST
   * manager.
   */
  private Provider<RestManager> provideRestManagerProvider;

  /**
   * The root of the storage chain, with no provider dependencies of its own. The only target that
   * receives it directly is LunoaApplication.
   */
  private Provider<StorageEncryptionEngine> provideStorageEncryptionEngineProvider;

  /**
   * Built from the therapy data API and the storage manager. It is injected into the three pairing
   * helpers and is also an input to the therapy data manager.
   */
  private Provider<UploadQueue> provideUploadQueueProvider;

  /**
   * Consumed only by the upload queue factory. No inject helper requests it.
   */
  private Provider<TherapyDataApi> provideTherapyDataApiProvider;

  /**
   * Depends on storage and the upload queue. The same instance is handed to MainActivity,
   * WeekFragment and BluetoothService, so all three see one shared manager.
   */
  private Provider<TherapyDataManager> provideTherapyDataManagerProvider;

  /**
   * Combines the firmware API with storage. The same instance goes to MainActivity and
   * BluetoothService.
   */
  private Provider<FirmwareUpgradeQueue> provideFirmwareUpgradeQueueProvider;

  /**
   * Read only by the firmware upgrade queue factory. It is never injected into a target directly.
   */
  private Provider<FirmwareApi> provideFirmwareApiProvider;

  private Provider<LoginApi> provideLoginApiProvider;

  private Provider<ProfileApi> provideProfileApiProvider;

  private Provider<RegisterApi> provideRegisterApiProvider;

  private Provider<OnboardingApi> provideOnboardingApiProvider;

  private Provider<UpdateAccountApi> provideUpdateAccountApiProvider;

  private Provider<VersionApi> provideVersionApiProvider;

  /**
   * Despite the field name, this supplies a ConsentStorageController. It is built from the model
   * and the register API. It is injected into NameAndSurnameActivity, MainActivity,
   * ConsentUpdateActivity and ConsentActivity.
   */
  private Provider<ConsentStorageController> providePrivacyPolicyControllerProvider;

  /**
   * Wraps the version API. The same instance is injected into MainActivity and WelcomeActivity.
   */
  private Provider<VersionController> provideVersionControllerProvider;

  private Provider<LogOutApi> provideLogOutApiProvider;

  private Provider<DeactivateDeleteApi> provideDeactivateDeleteApiProvider;

  private Provider<RemoveDistributorApi> provideRemoveDistributorApiProvider;

  private Provider<SensorDeviceApi> provideSensorDeviceApiProvider;

  private Provider<ChangePasswordApi> provideChangePasswordApiProvider;

  /**
   * Construction does all wiring up front through initialize. No dependency instance exists yet
   * when the constructor returns, because DoubleCheck providers create their value only on the
   * first get.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * The only public entry point for creating a component. A second builder that is built again
   * yields an independent graph with its own set of single instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each factory receives provider fields by value at the moment of the call. A provider must
   * therefore be assigned before any later line passes it along; reordering these statements would
   * hand a null provider to a dependent factory. For example, the storage manager needs the
   * encryption engine provider, so the engine provider must be assigned first. Wrapping each
   * factory in DoubleCheck.provider makes its value lazily created once and then reused. It also
   * makes that first creation thread safe when two threads call get at the same time.
   */
  private void initialize(final Builder builder) {
    // The encryption engine is first because the storage manager below depends on it, and through
    // the storage manager so does almost everything else.
    this.provideStorageEncryptionEngineProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideStorageEncryptionEngineFactory.create(builder.androidModule));

    // The encryption engine provider, not an engine instance, is passed here. Building the storage
    // manager therefore does not force the engine into existence until the storage manager itself
    // is first requested.
    this.provideStorageManagerProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideStorageManagerFactory.create(
                builder.androidModule, provideStorageEncryptionEngineProvider));

    // The model depends only on the storage manager. A first model request can therefore cascade
    // into creating the storage manager and, through it, the encryption engine.
    this.provideApplicationModelProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideApplicationModelFactory.create(
                builder.androidModule, provideStorageManagerProvider));

    // Uses only the AndroidModule. It has no provider inputs, so its position only has to precede
    // the REST manager assignment.
    this.provideLunoaApplicationProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideLunoaApplicationFactory.create(builder.androidModule));

    // Must follow the storage manager assignment, since that provider is passed in here.
    this.providePgpTransportEncryptionEngineProvider =
        DoubleCheck.provider(
            AndroidModule_ProvidePgpTransportEncryptionEngineFactory.create(
                builder.androidModule, provideStorageManagerProvider));

    // This has the widest set of inputs in the graph: the application, storage, the PGP engine and
    // the model. All four providers must already be assigned, which is why this line comes after
    // all of them. Every API provider below depends on this one.
    this.provideRestManagerProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRestManagerFactory.create(
                builder.apiModule,
                provideLunoaApplicationProvider,
                provideStorageManagerProvider,
                providePgpTransportEncryptionEngineProvider,
                provideApplicationModelProvider));

    // The login, profile and register APIs each take only the ApiModule and the REST manager
    // provider. Their relative order does not matter, as long as each follows the REST manager
    // assignment.
    this.provideLoginApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideLoginApiFactory.create(builder.apiModule, provideRestManagerProvider));

    this.provideProfileApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideProfileApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    this.provideRegisterApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRegisterApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    // Must come after both the model and the register API providers, because it consumes both. It
    // is the only provider in the ApiModule chain that depends directly on the model.
    this.providePrivacyPolicyControllerProvider =
        DoubleCheck.provider(
            ApiModule_ProvidePrivacyPolicyControllerFactory.create(
                builder.apiModule, provideApplicationModelProvider, provideRegisterApiProvider));

    this.provideOnboardingApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideOnboardingApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    this.provideUpdateAccountApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideUpdateAccountApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    this.provideVersionApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideVersionApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    // Depends on the version API assigned just above. Moving this statement before that assignment
    // would pass a null provider.
    this.provideVersionControllerProvider =
        DoubleCheck.provider(
            ApiModule_ProvideVersionControllerFactory.create(
                builder.apiModule, provideVersionApiProvider));

    // Placed ahead of the upload queue because that queue consumes it.
    this.provideTherapyDataApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideTherapyDataApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    // The upload queue is built by the AndroidModule, but it takes an ApiModule product (the
    // therapy data API) as input. Both module fields must therefore be set before initialize runs,
    // and the Builder guarantees this.
    this.provideUploadQueueProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideUploadQueueFactory.create(
                builder.androidModule, provideTherapyDataApiProvider, provideStorageManagerProvider));

    // Must follow the upload queue assignment. Requesting the therapy data manager for the first
    // time can bring the therapy data API, the REST manager and the storage chain into existence
    // if they have not been created yet.
    this.provideTherapyDataManagerProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideTherapyDataManagerFactory.create(
                builder.androidModule,
                provideStorageManagerProvider,
                provideUploadQueueProvider));

    // Assigned just before the firmware upgrade queue, which consumes it.
    this.provideFirmwareApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideFirmwareApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    // This mirrors the upload queue's shape, pairing an API from ApiModule with the storage
    // manager inside an AndroidModule factory.
    this.provideFirmwareUpgradeQueueProvider =
        DoubleCheck.provider(
            AndroidModule_ProvideFirmwareUpgradeQueueFactory.create(
                builder.androidModule, provideFirmwareApiProvider, provideStorageManagerProvider));

    // The remaining API providers below have no dependents inside initialize. Their order among
    // themselves is free, as long as they stay after the REST manager assignment.
    this.provideLogOutApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideLogOutApiFactory.create(builder.apiModule, provideRestManagerProvider));

    this.provideDeactivateDeleteApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideDeactivateDeleteApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    this.provideRemoveDistributorApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRemoveDistributorApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    this.provideSensorDeviceApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideSensorDeviceApiFactory.create(
                builder.apiModule, provideRestManagerProvider));

    this.provideChangePasswordApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideChangePasswordApiFactory.create(
                builder.apiModule, provideRestManagerProvider));
  }

  /**
   * Every inject overload below forwards its argument unchanged to a private helper and discards
   * that helper's return value.
   */
  @Override
  public void inject(LunoaApplication lunoaApplication) {
    // The application object receives only the storage encryption engine. Injecting it creates
    // that engine if needed, but nothing else in the graph.
    injectLunoaApplication(lunoaApplication);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(ForgotPasswordActivity forgotPasswordActivity) {
    injectForgotPasswordActivity(forgotPasswordActivity);
  }

  @Override
  public void inject(EmailAddressActivity emailAddressActivity) {
    injectEmailAddressActivity(emailAddressActivity);
  }

  @Override
  public void inject(PasswordActivity passwordActivity) {
    injectPasswordActivity(passwordActivity);
  }

  /**
   * DisposableActivity can also be injected on its own. In that case it receives only the model
   * and the storage manager, the same pair most other screen helpers set first.
   */
  @Override
  public void inject(DisposableActivity disposableActivity) {
    injectDisposableActivity(disposableActivity);
  }

  @Override
  public void inject(DataSharingActivity dataSharingActivity) {
    injectDataSharingActivity(dataSharingActivity);
  }

  @Override
  public void inject(NameAndSurnameActivity nameAndSurnameActivity) {
    injectNameAndSurnameActivity(nameAndSurnameActivity);
  }

  @Override
  public void inject(AddSpecialistActivity addSpecialistActivity) {
    injectAddSpecialistActivity(addSpecialistActivity);
  }

  @Override
  public void inject(AddDistributorActivity addDistributorActivity) {
    injectAddDistributorActivity(addDistributorActivity);
  }

  @Override
  public void inject(SelectInstitutionActivity selectInstitutionActivity) {
    injectSelectInstitutionActivity(selectInstitutionActivity);
  }

  @Override
  public void inject(SelectSpecialistActivity selectSpecialistActivity) {
    injectSelectSpecialistActivity(selectSpecialistActivity);
  }

  @Override
  public void inject(SelectDistributorActivity selectDistributorActivity) {
    injectSelectDistributorActivity(selectDistributorActivity);
  }

  @Override
  public void inject(SplashScreenActivity splashScreenActivity) {
    injectSplashScreenActivity(splashScreenActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  /**
   * The three fragment overloads use their own MembersInjector classes rather than the
   * DisposableActivity one. Each fragment therefore gets its own subset of dependencies.
   */
  @Override
  public void inject(ProfileFragment profileFragment) {
    injectProfileFragment(profileFragment);
  }

  @Override
  public void inject(WeekFragment weekFragment) {
    injectWeekFragment(weekFragment);
  }

  @Override
  public void inject(NightFragment nightFragment) {
    injectNightFragment(nightFragment);
  }

  @Override
  public void inject(OnboardingConfirmationActivity onboardingConfirmationActivity) {
    injectOnboardingConfirmationActivity(onboardingConfirmationActivity);
  }

  @Override
  public void inject(ChangeNameActivity changeNameActivity) {
    injectChangeNameActivity(changeNameActivity);
  }

  @Override
  public void inject(ChangeSpecialistActivity changeSpecialistActivity) {
    injectChangeSpecialistActivity(changeSpecialistActivity);
  }

  @Override
  public void inject(ChangeDistributorActivity changeDistributorActivity) {
    injectChangeDistributorActivity(changeDistributorActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    injectSettingsActivity(settingsActivity);
  }

  @Override
  public void inject(ConsentSettingsActivity consentSettingsActivity) {
    injectConsentSettingsActivity(consentSettingsActivity);
  }

  @Override
  public void inject(DeactivateOrDeleteActivity deactivateOrDeleteActivity) {
    injectDeactivateOrDeleteActivity(deactivateOrDeleteActivity);
  }

  @Override
  public void inject(InformationActivity informationActivity) {
    injectInformationActivity(informationActivity);
  }

  @Override
  public void inject(DistributorListActivity distributorListActivity) {
    injectDistributorListActivity(distributorListActivity);
  }

  @Override
  public void inject(SelectDistributorSettingActivity selectDistributorSettingActivity) {
    injectSelectDistributorSettingActivity(selectDistributorSettingActivity);
  }

  @Override
  public void inject(SpecialistListActivity specialistListActivity) {
    injectSpecialistListActivity(specialistListActivity);
  }

  @Override
  public void inject(SelectSpecialistSettingActivity selectSpecialistSettingActivity) {
    injectSelectSpecialistSettingActivity(selectSpecialistSettingActivity);
  }

  @Override
  public void inject(SensorDeviceActivity sensorDeviceActivity) {
    injectSensorDeviceActivity(sensorDeviceActivity);
  }

  @Override
  public void inject(SuccessfullyPairedSettingActivity successfullyPairedSettingActivity) {
    injectSuccessfullyPairedSettingActivity(successfullyPairedSettingActivity);
  }

  @Override
  public void inject(SuccessfullyPairedActivity successfullyPairedActivity) {
    injectSuccessfullyPairedActivity(successfullyPairedActivity);
  }

  @Override
  public void inject(EditNameActivity editNameActivity) {
    injectEditNameActivity(editNameActivity);
  }

  /**
   * The parameter name differs from the type, but the call still targets EditEmailActivity's
   * helper.
   */
  @Override
  public void inject(EditEmailActivity changeEmailActivity) {
    injectEditEmailActivity(changeEmailActivity);
  }

  @Override
  public void inject(EditPhoneActivity editPhoneActivity) {
    injectEditPhoneActivity(editPhoneActivity);
  }

  @Override
  public void inject(ChangePasswordSettingActivity changePasswordSettingActivity) {
    injectChangePasswordSettingActivity(changePasswordSettingActivity);
  }

  @Override
  public void inject(ChooseCountryOfResidenceActivity chooseCountryOfResidenceActivity) {
    injectChooseCountryOfResidenceActivity(chooseCountryOfResidenceActivity);
  }

  @Override
  public void inject(PasswordExpiredActivity passwordExpiredActivity) {
    injectPasswordExpiredActivity(passwordExpiredActivity);
  }

  /**
   * The service is the one target that receives both the therapy data manager and the firmware
   * upgrade queue without also receiving the model.
   */
  @Override
  public void inject(BluetoothService bluetoothService) {
    injectBluetoothService(bluetoothService);
  }

  @Override
  public void inject(WelcomeActivity welcomeActivity) {
    injectWelcomeActivity(welcomeActivity);
  }

  @Override
  public void inject(ConsentUpdateActivity consentUpdateActivity) {
    injectConsentUpdateActivity(consentUpdateActivity);
  }

  @Override
  public void inject(PairingToLunoaActivity pairingToLunoaActivity) {
    injectPairingToLunoaActivity(pairingToLunoaActivity);
  }

  @Override
  public void inject(PairingToLunoaSettingActivity pairingToLunoaSettingActivity) {
    injectPairingToLunoaSettingActivity(pairingToLunoaSettingActivity);
  }

  @Override
  public void inject(PairingActivity pairingActivity) {
    injectPairingActivity(pairingActivity);
  }

  @Override
  public void inject(BLEScanActivity bleScanActivity) {
    injectBLEScanActivity(bleScanActivity);
  }

  @Override
  public void inject(AboutActivity aboutActivity) {
    injectAboutActivity(aboutActivity);
  }

  @Override
  public void inject(ConsentActivity consentActivity) {
    injectConsentActivity(consentActivity);
  }

  @Override
  public void inject(DownloadingSoftwareActivity downloadingSoftwareActivity) {
    injectDownloadingSoftwareActivity(downloadingSoftwareActivity);
  }

  /**
   * The parameter is an activity instance even though its name reads like a date. It goes to the
   * ChangeDateOfBirthSettingActivity helper like any other target.
   */
  @Override
  public void inject(ChangeDateOfBirthSettingActivity changeDateOfBirth) {
    injectChangeDateOfBirthSettingActivity(changeDateOfBirth);
  }

  /**
   * The first call to get here is what creates the engine. Later calls from other providers that
   * depend on the engine reuse the same instance.
   */
  private LunoaApplication injectLunoaApplication(LunoaApplication instance) {
    LunoaApplication_MembersInjector.injectStorageEncryptionEngine(
        instance, provideStorageEncryptionEngineProvider.get());
    return instance;
  }

  /**
   * The model and storage manager are set through the DisposableActivity injector before the
   * type's own fields. The login and profile API requests are the first point where the REST
   * manager is needed. If no earlier target asked for an API, the first LoginActivity injection
   * creates the REST manager, the application provider value and the PGP engine here. The later
   * PGP engine request on the next lines then returns the instance already cached.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    LoginActivity_MembersInjector.injectLoginApi(instance, provideLoginApiProvider.get());
    LoginActivity_MembersInjector.injectProfileApi(instance, provideProfileApiProvider.get());
    // The PGP engine passed here is the same instance the REST manager was built with, because
    // both draw from one DoubleCheck provider.
    LoginActivity_MembersInjector.injectPgpEngine(
        instance, providePgpTransportEncryptionEngineProvider.get());
    return instance;
  }

  private ForgotPasswordActivity injectForgotPasswordActivity(ForgotPasswordActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    // Only the login API is added beyond the shared pair. The same login API instance is handed to
    // LoginActivity.
    ForgotPasswordActivity_MembersInjector.injectLoginApi(instance, provideLoginApiProvider.get());
    return instance;
  }

  private EmailAddressActivity injectEmailAddressActivity(EmailAddressActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    // The register API set here is the same instance that the consent controller was built from.
    EmailAddressActivity_MembersInjector.injectRegisterApi(
        instance, provideRegisterApiProvider.get());
    return instance;
  }

  /**
   * PasswordActivity receives only the model and storage manager. No API is wired into it here.
   */
  private PasswordActivity injectPasswordActivity(PasswordActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  private DisposableActivity injectDisposableActivity(DisposableActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * Like the password screen, this target gets only the shared model and storage manager.
   */
  private DataSharingActivity injectDataSharingActivity(DataSharingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  private NameAndSurnameActivity injectNameAndSurnameActivity(NameAndSurnameActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    NameAndSurnameActivity_MembersInjector.injectRegisterApi(
        instance, provideRegisterApiProvider.get());
    // The consent controller is built from the register API. The register API injected on the line
    // above and the one inside this controller are therefore the same object.
    NameAndSurnameActivity_MembersInjector.injectConsentStorageController(
        instance, providePrivacyPolicyControllerProvider.get());
    return instance;
  }

  private AddSpecialistActivity injectAddSpecialistActivity(AddSpecialistActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    // AddSpecialistActivity and AddDistributorActivity each receive the shared onboarding API
    // through their own injector. Both end up holding the same onboarding API instance.
    AddSpecialistActivity_MembersInjector.injectOnboardingApi(
        instance, provideOnboardingApiProvider.get());
    return instance;
  }

  private AddDistributorActivity injectAddDistributorActivity(AddDistributorActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    AddDistributorActivity_MembersInjector.injectOnboardingApi(
        instance, provideOnboardingApiProvider.get());
    return instance;
  }

  /**
   * The three selection helpers that follow set only the model and storage manager.
   */
  private SelectInstitutionActivity injectSelectInstitutionActivity(
      SelectInstitutionActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  private SelectSpecialistActivity injectSelectSpecialistActivity(
      SelectSpecialistActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  private SelectDistributorActivity injectSelectDistributorActivity(
      SelectDistributorActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * The splash screen receives just the shared pair. Injecting it still creates the storage chain
   * and the model if they do not exist yet.
   */
  private SplashScreenActivity injectSplashScreenActivity(SplashScreenActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * MainActivity pulls the widest set of dependencies of any helper. Its first injection can
   * create the version controller, the therapy data manager with its upload queue, the firmware
   * upgrade queue and the consent controller. That makes it the point where most of the graph gets
   * built if nothing earlier requested these types.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    MainActivity_MembersInjector.injectProfileApi(instance, provideProfileApiProvider.get());
    MainActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    MainActivity_MembersInjector.injectVersionController(
        instance, provideVersionControllerProvider.get());
    // The therapy data manager handed over here is the same instance given to WeekFragment and
    // BluetoothService. Changes the activity makes through it are therefore visible to those
    // targets.
    MainActivity_MembersInjector.injectTherapyDataManager(
        instance, provideTherapyDataManagerProvider.get());
    MainActivity_MembersInjector.injectConsentStorageController(
        instance, providePrivacyPolicyControllerProvider.get());
    MainActivity_MembersInjector.injectFirmwareUpgradeQueue(
        instance, provideFirmwareUpgradeQueueProvider.get());
    return instance;
  }

  /**
   * ProfileFragment receives the model and storage manager through its own injector, not the
   * DisposableActivity one.
   */
  private ProfileFragment injectProfileFragment(ProfileFragment instance) {
    ProfileFragment_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    ProfileFragment_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * WeekFragment gets no model, only storage and the shared therapy data manager.
   */
  private WeekFragment injectWeekFragment(WeekFragment instance) {
    WeekFragment_MembersInjector.injectStorageManager(instance, provideStorageManagerProvider.get());
    WeekFragment_MembersInjector.injectTherapyDataManager(
        instance, provideTherapyDataManagerProvider.get());
    return instance;
  }

  /**
   * NightFragment receives only the storage manager.
   */
  private NightFragment injectNightFragment(NightFragment instance) {
    NightFragment_MembersInjector.injectStorageManager(instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * Only the update account API is added on top of the shared pair.
   */
  private OnboardingConfirmationActivity injectOnboardingConfirmationActivity(
      OnboardingConfirmationActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    OnboardingConfirmationActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    return instance;
  }

  /**
   * ChangeNameActivity receives nothing beyond the model and storage manager.
   */
  private ChangeNameActivity injectChangeNameActivity(ChangeNameActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * ChangeSpecialistActivity and ChangeDistributorActivity each get the shared onboarding API, the
   * same instance the add and select screens receive.
   */
  private ChangeSpecialistActivity injectChangeSpecialistActivity(
      ChangeSpecialistActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    ChangeSpecialistActivity_MembersInjector.injectOnboardingApi(
        instance, provideOnboardingApiProvider.get());
    return instance;
  }

  private ChangeDistributorActivity injectChangeDistributorActivity(
      ChangeDistributorActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    ChangeDistributorActivity_MembersInjector.injectOnboardingApi(
        instance, provideOnboardingApiProvider.get());
    return instance;
  }

  /**
   * SettingsActivity gets the update account API, the log out API and the PGP engine. The engine
   * is shared with the REST manager, LoginActivity and ConsentUpdateActivity.
   */
  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    SettingsActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    SettingsActivity_MembersInjector.injectLogOutApi(instance, provideLogOutApiProvider.get());
    SettingsActivity_MembersInjector.injectPgpEngine(
        instance, providePgpTransportEncryptionEngineProvider.get());
    return instance;
  }

  /**
   * Only the update account API is added, alongside the shared pair.
   */
  private ConsentSettingsActivity injectConsentSettingsActivity(
      ConsentSettingsActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    ConsentSettingsActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    return instance;
  }

  /**
   * The deactivate or delete API is handed out only here.
   */
  private DeactivateOrDeleteActivity injectDeactivateOrDeleteActivity(
      DeactivateOrDeleteActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    DeactivateOrDeleteActivity_MembersInjector.injectDeactivateDeleteApi(
        instance, provideDeactivateDeleteApiProvider.get());
    return instance;
  }

  /**
   * InformationActivity receives only the model and storage manager.
   */
  private InformationActivity injectInformationActivity(InformationActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * The remove distributor API is used only by this helper, while the profile API is shared with
   * several other screens.
   */
  private DistributorListActivity injectDistributorListActivity(
      DistributorListActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    DistributorListActivity_MembersInjector.injectRemoveDistributorApi(
        instance, provideRemoveDistributorApiProvider.get());
    DistributorListActivity_MembersInjector.injectProfileApi(
        instance, provideProfileApiProvider.get());
    return instance;
  }

  /**
   * The onboarding API is set through AddDistributorActivity_MembersInjector rather than this
   * type's own injector. Any change to how that injector sets the onboarding API also affects this
   * screen. The update account and profile APIs are then set through this type's own injector.
   */
  private SelectDistributorSettingActivity injectSelectDistributorSettingActivity(
      SelectDistributorSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    AddDistributorActivity_MembersInjector.injectOnboardingApi(
        instance, provideOnboardingApiProvider.get());
    SelectDistributorSettingActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    SelectDistributorSettingActivity_MembersInjector.injectProfileApi(
        instance, provideProfileApiProvider.get());
    return instance;
  }

  /**
   * Only the update account API is added on top of the shared pair.
   */
  private SpecialistListActivity injectSpecialistListActivity(SpecialistListActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    SpecialistListActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    return instance;
  }

  /**
   * As with the distributor setting screen, the onboarding API comes in through
   * AddSpecialistActivity_MembersInjector. The update account API comes through this type's own
   * injector.
   */
  private SelectSpecialistSettingActivity injectSelectSpecialistSettingActivity(
      SelectSpecialistSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    AddSpecialistActivity_MembersInjector.injectOnboardingApi(
        instance, provideOnboardingApiProvider.get());
    SelectSpecialistSettingActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    return instance;
  }

  /**
   * The sensor device API set here is the same instance the pairing helpers receive.
   */
  private SensorDeviceActivity injectSensorDeviceActivity(SensorDeviceActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    SensorDeviceActivity_MembersInjector.injectSensorDeviceApi(
        instance, provideSensorDeviceApiProvider.get());
    return instance;
  }

  /**
   * Both successfully paired helpers set only the model and storage manager.
   */
  private SuccessfullyPairedSettingActivity injectSuccessfullyPairedSettingActivity(
      SuccessfullyPairedSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  private SuccessfullyPairedActivity injectSuccessfullyPairedActivity(
      SuccessfullyPairedActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * The edit name and edit email helpers both combine the update account API with the profile API.
   * Each is a single shared instance across all screens that use it.
   */
  private EditNameActivity injectEditNameActivity(EditNameActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    EditNameActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    EditNameActivity_MembersInjector.injectProfileApi(instance, provideProfileApiProvider.get());
    return instance;
  }

  private EditEmailActivity injectEditEmailActivity(EditEmailActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    EditEmailActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    EditEmailActivity_MembersInjector.injectProfileApi(instance, provideProfileApiProvider.get());
    return instance;
  }

  /**
   * EditPhoneActivity gets only the update account API, without the profile API its sibling edit
   * screens receive.
   */
  private EditPhoneActivity injectEditPhoneActivity(EditPhoneActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    EditPhoneActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    return instance;
  }

  /**
   * The change password API set here is the same instance PasswordExpiredActivity receives.
   */
  private ChangePasswordSettingActivity injectChangePasswordSettingActivity(
      ChangePasswordSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    ChangePasswordSettingActivity_MembersInjector.injectChangePasswordApi(
        instance, provideChangePasswordApiProvider.get());
    return instance;
  }

  /**
   * This is the only screen that receives the version API directly rather than through the version
   * controller.
   */
  private ChooseCountryOfResidenceActivity injectChooseCountryOfResidenceActivity(
      ChooseCountryOfResidenceActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    ChooseCountryOfResidenceActivity_MembersInjector.injectVersionApi(
        instance, provideVersionApiProvider.get());
    return instance;
  }

  /**
   * PasswordExpiredActivity combines the change password API with the profile API.
   */
  private PasswordExpiredActivity injectPasswordExpiredActivity(
      PasswordExpiredActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    PasswordExpiredActivity_MembersInjector.injectChangePasswordApi(
        instance, provideChangePasswordApiProvider.get());
    PasswordExpiredActivity_MembersInjector.injectProfileApi(
        instance, provideProfileApiProvider.get());
    return instance;
  }

  /**
   * The service uses its own injector and receives storage, the therapy data manager and the
   * firmware upgrade queue. It receives no model or API directly. If the service is injected
   * before MainActivity, this call creates the upload queue, the therapy data API, the REST
   * manager and the firmware API chain.
   */
  private BluetoothService injectBluetoothService(BluetoothService instance) {
    BluetoothService_MembersInjector.injectSecureStorageManager(
        instance, provideStorageManagerProvider.get());
    BluetoothService_MembersInjector.injectTherapyDataManager(
        instance, provideTherapyDataManagerProvider.get());
    BluetoothService_MembersInjector.injectFirmwareUpgradeQueue(
        instance, provideFirmwareUpgradeQueueProvider.get());
    return instance;
  }

  /**
   * The version controller given here is the same instance MainActivity receives. Any state it
   * keeps is therefore visible to both screens.
   */
  private WelcomeActivity injectWelcomeActivity(WelcomeActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    WelcomeActivity_MembersInjector.injectVersionController(
        instance, provideVersionControllerProvider.get());
    return instance;
  }

  /**
   * ConsentUpdateActivity gets four extra dependencies: the consent controller, the log out API,
   * the PGP engine and the update account API. Each is the component's single shared instance of
   * its type.
   */
  private ConsentUpdateActivity injectConsentUpdateActivity(ConsentUpdateActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    ConsentUpdateActivity_MembersInjector.injectConsentController(
        instance, providePrivacyPolicyControllerProvider.get());
    ConsentUpdateActivity_MembersInjector.injectLogOutApi(
        instance, provideLogOutApiProvider.get());
    ConsentUpdateActivity_MembersInjector.injectPgpEngine(
        instance, providePgpTransportEncryptionEngineProvider.get());
    ConsentUpdateActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    return instance;
  }

  /**
   * The two pairing-to-Lunoa helpers set their API and queue through
   * PairingActivity_MembersInjector. They receive exactly what PairingActivity does.
   */
  private PairingToLunoaActivity injectPairingToLunoaActivity(PairingToLunoaActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    PairingActivity_MembersInjector.injectSensorDeviceApi(
        instance, provideSensorDeviceApiProvider.get());
    // The upload queue handed over here is the same instance the therapy data manager was built
    // with. Uploads queued by a pairing screen and by the manager therefore go to one queue.
    PairingActivity_MembersInjector.injectUploadQueue(instance, provideUploadQueueProvider.get());
    return instance;
  }

  private PairingToLunoaSettingActivity injectPairingToLunoaSettingActivity(
      PairingToLunoaSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    PairingActivity_MembersInjector.injectSensorDeviceApi(
        instance, provideSensorDeviceApiProvider.get());
    PairingActivity_MembersInjector.injectUploadQueue(instance, provideUploadQueueProvider.get());
    return instance;
  }

  /**
   * PairingActivity gets the sensor device API and the shared upload queue after the base pair.
   */
  private PairingActivity injectPairingActivity(PairingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    PairingActivity_MembersInjector.injectSensorDeviceApi(
        instance, provideSensorDeviceApiProvider.get());
    PairingActivity_MembersInjector.injectUploadQueue(instance, provideUploadQueueProvider.get());
    return instance;
  }

  /**
   * BLEScanActivity receives only the model and storage manager.
   */
  private BLEScanActivity injectBLEScanActivity(BLEScanActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * AboutActivity receives the shared register API, the same one behind the consent controller.
   */
  private AboutActivity injectAboutActivity(AboutActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    AboutActivity_MembersInjector.injectRegisterApi(instance, provideRegisterApiProvider.get());
    return instance;
  }

  /**
   * The storage manager is set twice on this instance: once through the DisposableActivity
   * injector and once through injectStorage. Both calls return the same cached object from one
   * DoubleCheck provider.
   */
  private ConsentActivity injectConsentActivity(ConsentActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    ConsentActivity_MembersInjector.injectConsentController(
        instance, providePrivacyPolicyControllerProvider.get());
    ConsentActivity_MembersInjector.injectStorage(instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * DownloadingSoftwareActivity receives only the shared pair and no firmware dependency.
   */
  private DownloadingSoftwareActivity injectDownloadingSoftwareActivity(
      DownloadingSoftwareActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    return instance;
  }

  /**
   * Only the update account API is added here.
   */
  private ChangeDateOfBirthSettingActivity injectChangeDateOfBirthSettingActivity(
      ChangeDateOfBirthSettingActivity instance) {
    DisposableActivity_MembersInjector.injectModel(instance, provideApplicationModelProvider.get());
    DisposableActivity_MembersInjector.injectStorageManager(
        instance, provideStorageManagerProvider.get());
    ChangeDateOfBirthSettingActivity_MembersInjector.injectUpdateAccountApi(
        instance, provideUpdateAccountApiProvider.get());
    return instance;
  }

  /**
   * Collects the two modules that initialize reads. AndroidModule has no default, while ApiModule
   * falls back to a fresh instance in build.
   */
  public static final class Builder {
    private AndroidModule androidModule;

    private ApiModule apiModule;

    /**
     * The private constructor makes the static builder method of the component the only way to
     * obtain a Builder.
     */
    private Builder() {}

    /**
     * Validates the modules and then constructs the component. Calling build again on the same
     * Builder returns a new component with its own set of single instances. Both components still
     * share the same module objects.
     */
    public ApplicationComponent build() {
      if (androidModule == null) {
        // AndroidModule has no fallback, so forgetting to set it fails here with an
        // IllegalStateException naming the module class, before any wiring happens.
        throw new IllegalStateException(AndroidModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        // The default ApiModule is stored back on the Builder. A later build call on the same
        // Builder therefore reuses this instance instead of creating another one.
        this.apiModule = new ApiModule();
      }
      return new DaggerApplicationComponent(this);
    }

    /**
     * A null argument is rejected immediately by Preconditions.checkNotNull with a
     * NullPointerException. A missing module can therefore only come from never calling this
     * setter, which build reports as an IllegalStateException.
     */
    public Builder androidModule(AndroidModule androidModule) {
      this.androidModule = Preconditions.checkNotNull(androidModule);
      return this;
    }

    /**
     * This setter rejects null in the same way. Calling it is optional, because build supplies a
     * default ApiModule when none was set.
     */
    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
