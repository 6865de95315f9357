/*
 * Builds the profile menu list from account data in the Model and sensor data in secure storage,
 * each entry holding a title, up to two description lines and the activity class it opens. The
 * model and storage manager are injected in onActivityCreated, and onResume then calls reloadData.
 * That reads current Bluetooth data, builds six items in a fixed order and attaches a new layout
 * manager and ProfileFragmentAdapter to the RecyclerView. Because the list is rebuilt on every
 * resume, each return to the screen shows the current stored values.
 */
package com.philips.src.nightbalance.dashboard

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.dashboard.distributor.DistributorListActivity
import com.philips.src.nightbalance.dashboard.specialist.SpecialistListActivity
import com.philips.src.nightbalance.information.InformationActivity
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.pairing.SensorDeviceActivity
import com.philips.src.nightbalance.settings.SettingsActivity
import com.philips.src.nightbalance.storage.BluetoothData
import com.philips.src.nightbalance.storage.Model
import com.philips.src.nightbalance.storage.SecureStorageManager

import javax.inject.Inject

class ProfileFragment : Fragment() {

    @Inject lateinit var model: Model
    @Inject lateinit var storageManager: SecureStorageManager

    /**
     * Both are replaced with new instances on every reloadData call.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_profile, container, false)

    /**
     * The order of this list is the order of the rows on screen.
     */
    private fun provideProfileItems(bleData: BluetoothData) = arrayListOf(
            provideInformationItem(),
            provideAccountItem(),
            provideSensorDeviceItem(bleData),
            provideSpecialistsItem(),
            provideDistributorItem(),
            provideSettingsItem()
          )

    private fun provideInformationItem() = ProfileItem(R.string.Information).apply {
        // Inside apply, activity resolves to the ProfileItem's own property, not the fragment's
        // host activity, so this sets the screen the row opens; the same holds in the builders
        // below.
        activity = InformationActivity::class.java
    }

    private fun provideAccountItem() = ProfileItem(R.string.Account).apply {
        // With no account data, both description lines are null.
        firstDescription = model.accountData?.let { "${it.firstName} ${it.lastName}" }
        secondDescription = model.accountData?.username
        activity = AccountActivity::class.java
    }

    private fun provideSensorDeviceItem(bleData: BluetoothData) = ProfileItem(R.string.SensorDevice).apply {
        Logger.i(ProfileFragment::class.java.simpleName, "Is paired: ${bleData.isPaired}")
        // When paired, each line is set only if its value is stored; when unpaired, the first line
        // prompts to add a sensor and the second is cleared.
        if(bleData.isPaired) {
            bleData.pairedDeviceSerialNumber?.let { serialNumber ->
                firstDescription = getString(R.string.SerialNumberAbbreviation) + ": " + serialNumber
            }
            bleData.pairedDeviceActiveSince?.let { activeSince ->
                secondDescription = getString(R.string.ActiveSince) + " " + DateUtils.toShortDateFormat(activeSince)
            }
        } else {
            firstDescription = getString(R.string.AddSensor)
            secondDescription = null
        }
        activity = SensorDeviceActivity::class.java
    }

    private fun provideSpecialistsItem() = ProfileItem(R.string.Specialists).apply {
        val specialists = model.accountData?.specialists
        // Only the first specialist is shown; with no account data or an empty list, the row shows
        // the add prompt and no hospital name.
        firstDescription = specialists?.firstOrNull()?.name ?: getString(R.string.AddSpecialist)
        secondDescription = specialists?.firstOrNull()?.hospitalName
        activity = SpecialistListActivity::class.java
    }

    private fun provideDistributorItem() = ProfileItem(R.string.Distributor).apply {
        val distributor = model.accountData?.distributor
        // Falls back to the add prompt when there is no distributor; no second line is ever set
        // for this row.
        firstDescription = distributor?.name ?: getString(R.string.AddDistributor)
        activity = DistributorListActivity::class.java
    }

    private fun provideSettingsItem() = ProfileItem(R.string.Settings).apply {
        activity = SettingsActivity::class.java
    }

    override fun onResume() {
        super.onResume()
        reloadData()
    }

    /**
     * Needs the fragment attached and its view created, since the Activity cast and requireView
     * fail otherwise; storage is read again on every call.
     */
    fun reloadData() {
        val bleData = storageManager.loadBluetoothData()
        val profileItems = provideProfileItems(bleData)
        viewManager = LinearLayoutManager(activity)
        viewAdapter = ProfileFragmentAdapter(activity as Activity, profileItems)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Declares that item changes do not change the RecyclerView's own size, so it can skip
            // some layout passes.
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    /**
     * Runs before onResume, so model and storageManager are set by the time reloadData reads them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.application?.let {
            (it as LunoaApplication).component.inject(this)
        }
    }

    companion object {
        fun create() = ProfileFragment()
    }
}
