/*
 * Shows a list of ProfileItem entries as profile cards in a RecyclerView. onCreateViewHolder
 * inflates one card layout per holder, and onBindViewHolder fills that card's title and
 * description views from the item at its position. The given activity is the context used to
 * launch an item's target screen when its card is tapped.
 */
package com.philips.src.nightbalance.dashboard

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.philips.src.nightbalance.R

import java.util.ArrayList

class ProfileFragmentAdapter(val activity: Activity, val profileItems:ArrayList<ProfileItem>) : RecyclerView.Adapter<ProfileFragmentAdapter.ViewHolder>() {


    class ViewHolder(val v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileFragmentAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.profile_item_card_view, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return profileItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val profileItem = profileItems[position]
        // title is a string resource id, so the Int overload of setText resolves it to text.
        holder.v.findViewById<TextView>(R.id.title).setText(profileItem.title)
        // A null description hides its view with GONE so the card collapses. VISIBLE is set
        // explicitly because a recycled holder may still be GONE from an earlier item.
        if(profileItem.firstDescription != null) {
            holder.v.findViewById<TextView>(R.id.firstDescription).text = profileItem.firstDescription
            holder.v.findViewById<TextView>(R.id.firstDescription).visibility = View.VISIBLE
        }else{
            holder.v.findViewById<TextView>(R.id.firstDescription).visibility = View.GONE
        }
        if(profileItem.secondDescription != null) {
            holder.v.findViewById<TextView>(R.id.secondDescription).text = profileItem.secondDescription
            holder.v.findViewById<TextView>(R.id.secondDescription).visibility = View.VISIBLE
        }else{
            holder.v.findViewById<TextView>(R.id.secondDescription).visibility = View.GONE
        }
        profileItem.activity?.let {
            holder.v.setOnClickListener { _ -> activity.startActivity(Intent(activity,it)) }
        }
    }
}
