/*
 * Builds the account screen: a vertical list of profile rows for name, date of birth, email,
 * password and phone. It fills the rows from `model.accountData` and hands them to
 * `AccountAdapter`, which draws each row and opens that row's edit activity when tapped. The list
 * and adapter are rebuilt on every `onResume`, not once in `onCreate`, so the rows show whatever
 * account data is current at that moment, for example after coming back from an edit screen.
 */
package com.philips.src.nightbalance.dashboard

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.DateUtils
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : FotaListener() {

    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        (application as LunoaApplication).component.inject(this)
    }

    // Takes a fresh copy of the rows each time the screen comes back to the front and replaces the
    // layout manager and adapter, instead of updating the existing adapter.
    override fun onResume() {
        super.onResume()
        val list = provideAccountItems()
        viewManager = LinearLayoutManager(this)
        viewAdapter = AccountAdapter(this,list)
        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    // Returns the rows in display order: name, date of birth, email, password, phone. Each row has
    // a title string, up to two description lines and an optional activity class that a tap opens.
    private fun provideAccountItems() : ArrayList<ProfileItem>{
        val list = ArrayList<ProfileItem>()
        val nameItem = ProfileItem(R.string.Name)
        // Without account data no items are shown
        val accountData = model.accountData ?: return list
        nameItem.firstDescription = accountData.firstName + " " + accountData.lastName
        nameItem.activity = EditNameActivity::class.java

        val dateOfBirthItem = ProfileItem(R.string.DateOfBirth)
        // Placeholder text that tells the user to add a date; it is replaced below only when a
        // date of birth is stored.
        dateOfBirthItem.firstDescription = getString(R.string.AddDateOfBirth)
        model.accountData?.dateOfBirth?.let { dob ->
            dateOfBirthItem.firstDescription = DateUtils.convertDateFromBackendToMediumFormat(dob)
        }

        dateOfBirthItem.activity = ChangeDateOfBirthSettingActivity::class.java

        val emailItem = ProfileItem(R.string.ChangeEmailAddress)
        emailItem.firstDescription = accountData.username
        emailItem.activity = EditEmailActivity::class.java

        // The password row has no description, so only its title is shown.
        val passwordItem = ProfileItem(R.string.ChangePassword)
        passwordItem.activity = ChangePasswordSettingActivity::class.java

        val phoneItem = ProfileItem(R.string.Phone)

        // Stays null when no mobile number is stored, so the adapter does not touch that
        // description view.
        var mobileNumber: String? = null
        if(!accountData.mobilePhone.isNullOrEmpty()){
            // Only the digits of the prefix are kept, so the result has a single leading "+". For
            // example, prefix "+31" and number "612345678" give "+31 612345678"; no prefix gives
            // the number alone.
            var mobilePhonePrefix = accountData.mobilePhonePrefix?.filter { it.isDigit() }
            mobileNumber = (mobilePhonePrefix?.let { "+$it " } ?: "") + accountData.mobilePhone
        }
        phoneItem.firstDescription = mobileNumber

        var phoneNumber: String? = null
        if(!accountData.phone.isNullOrEmpty()) {
            // Uses the same digits-only prefix rule as the mobile number; the second number goes
            // on the second description line of the same phone row.
            var phonePrefix = accountData.phonePrefix?.filter { it.isDigit() }
            phoneNumber = (phonePrefix?.let { "+$it " } ?: "") + accountData.phone
        }
        phoneItem.secondDescription = phoneNumber

        phoneItem.activity = EditPhoneActivity::class.java

        list.add(nameItem)
        list.add(dateOfBirthItem)
        list.add(emailItem)
        list.add(passwordItem)
        list.add(phoneItem)
        return list
    }
}
