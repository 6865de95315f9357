/*
 * Data for one profile card: a title resource id, optional descriptions and an optional activity
 * class to open.
 */
package com.philips.src.nightbalance.dashboard

import com.philips.src.nightbalance.DisposableActivity

class ProfileItem (val title:Int){
    var firstDescription:String? = null
    var secondDescription:String? = null
    var activity: Class<out DisposableActivity>? = null
}
