/*
 * Shows the account rows in a `RecyclerView`, using one `profile_item_card_view` layout per row.
 * It binds the title, any non-null descriptions and a click that starts the row's activity, using
 * the hosting `DisposableActivity` as the context.
 */
package com.philips.src.nightbalance.dashboard

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import kotlinx.android.synthetic.main.profile_item_card_view.view.*

class AccountAdapter(val activity: DisposableActivity, val items: ArrayList<ProfileItem>) :
        RecyclerView.Adapter<AccountAdapter.ViewHolder>() {

    class ViewHolder(val v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountAdapter.ViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.profile_item_card_view, parent, false)
        return ViewHolder(view)
    }

    // Description views are only written and made visible when the row has text for them; a null
    // description leaves that view as it already was.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.v.title.setText(item.title)
        if(item.firstDescription!=null) {
            holder.v.firstDescription.text = item.firstDescription
            holder.v.firstDescription.visibility = View.VISIBLE
        }
        if(item.secondDescription!=null) {
            holder.v.secondDescription.text = item.secondDescription
            holder.v.secondDescription.visibility = View.VISIBLE
        }
        val activityClass = item.activity
        // Rows without an activity class get no click listener, so tapping them does nothing.
        if(activityClass!=null){
            holder.v.setOnClickListener {activity.startActivity(Intent(activity, activityClass))}
        }
    }

    override fun getItemCount() = items.size

}
