/*
 * Lets the user pick an institution from the list in the shared model's onboarding data, narrowing
 * it by name as they type. onCreate wires the search bar, clear button, list and cancel button. It
 * then fills the list once with an empty phrase. Every text change re-runs refreshListView, which
 * replaces both the filtered institutions field and the list adapter together, so a tapped
 * position indexes the same filtered list. A tap writes the institution into the onboarding data,
 * resets the specialist and closes the activity.
 */
package com.philips.src.nightbalance.onboarding

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.ModalActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.dto.HospitalDto

/**
 * Activity providing choosing the institution associated with the user by providing list of institutions.
 */
class SelectInstitutionActivity : ModalActivity() {

    /**
     * The filtered list currently shown, in adapter order. It is null when the onboarding data or
     * its institution list is absent.
     */
    private var institutions: List<HospitalDto>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.search_layout)
        val searchDescriptionView = findViewById<TextView>(R.id.searchDescriptionLabel)
        searchDescriptionView.text = getString(R.string.InstitutionSpecialist)

        setUpSearchBar()

        findViewById<ImageButton>(R.id.searchBarClearButton).setOnClickListener {
            clearSearchBar()
        }

        setUpListView()

        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            finish()
        }

        refreshListView("")
    }

    private fun setUpListView() {
        findViewById<ListView>(R.id.searchListView).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            selectInstitutionAndGoBack(position)
        }
        findViewById<ListView>(R.id.searchListView).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Only a drag started by touch hides the keyboard and takes focus from the search
                // bar. Fling and idle states leave both as they are.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    findViewById<EditText>(R.id.searchBar).clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view?.windowToken, 0)
                }
            }

            override fun onScroll(view: AbsListView?, first: Int, visible: Int, total: Int) {}
        })
    }

    private fun setUpSearchBar() {
        findViewById<EditText>(R.id.searchBar).hint = getString(R.string.SearchInstitution)
        findViewById<EditText>(R.id.searchBar).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This also fires when the clear button empties the field, so the full list comes
                // back.
                refreshListView(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun selectInstitutionAndGoBack(position: Int) {
        model.onboardingDto?.apply {
            // position comes from the adapter built over this same filtered list, so it picks the
            // row the user tapped.
            institution = institutions?.get(position)
        }
        model.onboardingDto?.apply {
            // Any specialist chosen earlier is cleared whenever an institution is picked here.
            specialist = null
        }
        finish()
    }

    /****************************************************************************************************
     * REFRESH LIST VIEW
     ***************************************************************************************************/
    private fun refreshListView(searchPhrase: String) {
        // Whitespace is stripped from both the name and the phrase, and the match ignores case, so
        // typing "saint a" matches "Saint Anna". An empty phrase matches every non-null name, and
        // a null name never matches.
        institutions = model.onboardingDto?.institutionList?.filter {
            clearString(it.name)?.contains(clearString(searchPhrase)!!, true) ?: false
        }?.toList()

        // When the result is null, the list view keeps whatever adapter it already had.
        institutions?.run {
            val lv = findViewById<ListView>(R.id.searchListView)
            lv.adapter = ArrayAdapter(this@SelectInstitutionActivity, android.R.layout.simple_list_item_1, this.map { it.name })
        }
    }

    private fun clearString(string: String?): String? {
        return string?.replace("\\s".toRegex(), "")
    }

    private fun clearSearchBar() {
        findViewById<EditText>(R.id.searchBar).setText(null)
    }

}
