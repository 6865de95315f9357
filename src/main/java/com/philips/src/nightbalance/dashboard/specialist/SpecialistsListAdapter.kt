/*
 * Binds a fixed list of specialists to rows that show the name and hospital name, each with a
 * remove button. The list is never changed here; the activity builds a new adapter to show new
 * data. A tap on remove hands the specialist's username and the row's view to the deleteSpecialist
 * callback, which lets the caller change that row's controls.
 */
package com.philips.src.nightbalance.dashboard.specialist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.dto.FullSpecialistDto

class SpecialistsListAdapter(val activity: SpecialistListActivity, val specialistItems: List<FullSpecialistDto>, val deleteSpecialist: (String, View) -> Unit) : RecyclerView.Adapter<SpecialistsListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so its layout params apply.
        val cell = inflater.inflate(R.layout.remove_specialist_list_item, parent, false)
        return ViewHolder(cell)
    }

    override fun getItemCount() = specialistItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val specialistItem = specialistItems[position]

        holder.view.findViewById<TextView>(R.id.specialistName).text = specialistItem.name
        holder.view.findViewById<TextView>(R.id.institutionName).text = specialistItem.hospitalName
        holder.view.findViewById<ImageButton>(R.id.removeButton).setOnClickListener {
            // The username must be non-null, or this throws when the button is tapped; the
            // listener is set again on every bind, so it always refers to the specialist now shown
            // in this row.
            deleteSpecialist(specialistItem.username!!, holder.view)
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
