/*
 * Declares the Dagger component that joins AndroidModule and ApiModule into one object graph, and
 * Dagger generates its implementation at build time. Each inject method fills the @Inject members
 * of the object passed in from that graph, so the same singleton storage and queue instances reach
 * the application, the Bluetooth service and every screen listed. A class is injected only if it
 * has its own method here, and the caller must invoke that method before reading any injected
 * field.
 */
package com.philips.src.nightbalance.di

import com.philips.src.nightbalance.ChooseCountryOfResidenceActivity
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.SplashScreenActivity
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.api.ApiModule
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.dashboard.ChangeDateOfBirthSettingActivity
import com.philips.src.nightbalance.dashboard.ChangePasswordSettingActivity
import com.philips.src.nightbalance.dashboard.EditEmailActivity
import com.philips.src.nightbalance.dashboard.EditNameActivity
import com.philips.src.nightbalance.dashboard.EditPhoneActivity
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.dashboard.NightFragment
import com.philips.src.nightbalance.dashboard.ProfileFragment
import com.philips.src.nightbalance.dashboard.WeekFragment
import com.philips.src.nightbalance.dashboard.distributor.DistributorListActivity
import com.philips.src.nightbalance.dashboard.distributor.SelectDistributorSettingActivity
import com.philips.src.nightbalance.dashboard.specialist.SelectSpecialistSettingActivity
import com.philips.src.nightbalance.dashboard.specialist.SpecialistListActivity
import com.philips.src.nightbalance.firstpairing.PairingToLunoaActivity
import com.philips.src.nightbalance.firstpairing.SuccessfullyPairedActivity
import com.philips.src.nightbalance.information.AboutActivity
import com.philips.src.nightbalance.information.InformationActivity
import com.philips.src.nightbalance.login.ForgotPasswordActivity
import com.philips.src.nightbalance.login.LoginActivity
import com.philips.src.nightbalance.login.PasswordExpiredActivity
import com.philips.src.nightbalance.onboarding.AddDistributorActivity
import com.philips.src.nightbalance.onboarding.AddSpecialistActivity
import com.philips.src.nightbalance.onboarding.DataSharingActivity
import com.philips.src.nightbalance.onboarding.SelectDistributorActivity
import com.philips.src.nightbalance.onboarding.SelectInstitutionActivity
import com.philips.src.nightbalance.onboarding.SelectSpecialistActivity
import com.philips.src.nightbalance.onboarding.confirmation.ChangeDistributorActivity
import com.philips.src.nightbalance.onboarding.confirmation.ChangeNameActivity
import com.philips.src.nightbalance.onboarding.confirmation.ChangeSpecialistActivity
import com.philips.src.nightbalance.onboarding.confirmation.OnboardingConfirmationActivity
import com.philips.src.nightbalance.ota.DownloadingSoftwareActivity
import com.philips.src.nightbalance.pairing.BLEScanActivity
import com.philips.src.nightbalance.pairing.PairingActivity
import com.philips.src.nightbalance.pairing.PairingToLunoaSettingActivity
import com.philips.src.nightbalance.pairing.SensorDeviceActivity
import com.philips.src.nightbalance.pairing.SuccessfullyPairedSettingActivity
import com.philips.src.nightbalance.registration.ConsentActivity
import com.philips.src.nightbalance.registration.ConsentUpdateActivity
import com.philips.src.nightbalance.registration.EmailAddressActivity
import com.philips.src.nightbalance.registration.NameAndSurnameActivity
import com.philips.src.nightbalance.registration.PasswordActivity
import com.philips.src.nightbalance.settings.ConsentSettingsActivity
import com.philips.src.nightbalance.settings.DeactivateOrDeleteActivity
import com.philips.src.nightbalance.settings.SettingsActivity

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidModule::class, ApiModule::class])
interface ApplicationComponent {
    /**
     * Kotlin picks among these overloads at compile time by the argument's static type, so passing
     * an object typed as a supertype selects the supertype's method and leaves subclass-only
     * fields unset.
     */
    fun inject(app: LunoaApplication)
    /**
     * The service draws on the same graph as the activities, so any singleton it injects is the
     * same instance the screens receive.
     */
    fun inject(service: BluetoothService)
    fun inject(activity: SplashScreenActivity)
    fun inject(activity: WelcomeActivity)
    /**
     * This fills only the members declared on DisposableActivity and its supertypes; a subclass
     * gets its own fields filled only through its own method.
     */
    fun inject(activity: DisposableActivity)
    fun inject(activity: ChooseCountryOfResidenceActivity)

    //Activities
    fun inject(activity: MainActivity)
    fun inject(activity: SelectSpecialistSettingActivity)
    fun inject(activity: SpecialistListActivity)
    fun inject(activity: SelectDistributorSettingActivity)
    fun inject(activity: DistributorListActivity)
    fun inject(activity: AddSpecialistActivity)
    fun inject(activity: AddDistributorActivity)
    fun inject(activity: SelectInstitutionActivity)
    fun inject(activity: SelectSpecialistActivity)
    fun inject(activity: SelectDistributorActivity)
    fun inject(activity: ConsentSettingsActivity)
    fun inject(activity: SuccessfullyPairedActivity)
    fun inject(activity : DeactivateOrDeleteActivity)
    fun inject(activity: AboutActivity)
    fun inject(activity: LoginActivity)
    fun inject(activity: ForgotPasswordActivity)
    fun inject(activity: EditEmailActivity)
    fun inject(activity: EditNameActivity)
    fun inject(activity: EditPhoneActivity)
    fun inject(activity: ChangePasswordSettingActivity)
    fun inject(activity: PasswordExpiredActivity)
    fun inject(activity: PairingToLunoaActivity)
    fun inject(activity: ChangeDateOfBirthSettingActivity)
    fun inject(activity: OnboardingConfirmationActivity)
    fun inject(activity: ChangeDistributorActivity)
    fun inject(activity: ChangeSpecialistActivity)
    fun inject(activity: ChangeNameActivity)
    fun inject(activity: DataSharingActivity)
    fun inject(activity: SuccessfullyPairedSettingActivity)
    fun inject(activity: BLEScanActivity)
    fun inject(activity: PairingToLunoaSettingActivity)
    fun inject(activity: PairingActivity)

    //Fragments
    fun inject(fragment: WeekFragment)
    /**
     * Fragments are injected the same way and must call this themselves, because the component is
     * not attached to any lifecycle.
     */
    fun inject(fragment: ProfileFragment)
    fun inject(fragment: NightFragment)
    /**
     * The order of methods has no effect on the generated code, so these activity entries placed
     * after the fragment ones behave like the rest.
     */
    fun inject(activity: SensorDeviceActivity)
    fun inject(activity: DownloadingSoftwareActivity)
    fun inject(activity: InformationActivity)
    fun inject(activity: SettingsActivity)

    //Registration
    fun inject(activity : ConsentActivity)
    fun inject(activity : ConsentUpdateActivity)
    fun inject(activity : NameAndSurnameActivity)
    fun inject(activity: EmailAddressActivity)
    fun inject(activity: PasswordActivity)

}
