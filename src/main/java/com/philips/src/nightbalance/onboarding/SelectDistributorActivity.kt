/*
 * Presents a searchable list of the distributors held in the onboarding data and stores the one
 * the user taps. The search bar refreshes the list on each text change. refreshListView keeps the
 * filtered distributors in a field and builds the adapter from their names. The item click looks
 * up that same field by position before closing the screen, and touch-scrolling the list hides the
 * keyboard.
 */
package com.philips.src.nightbalance.onboarding

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.EditText
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.ModalActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.dto.DistributorDto
import kotlinx.android.synthetic.main.search_layout.*

class SelectDistributorActivity : ModalActivity() {

    // Holds the current filtered list, whose order matches the adapter rows; that match is what
    // lets a clicked position index into it.
    private var distributors : List<DistributorDto>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.search_layout)

        searchDescriptionLabel.text = getString(R.string.LunoaSPTDistributor)
        setUpSearchBar()
        searchBarClearButton.setOnClickListener { clearSearchBar() }
        setUpListView()
        cancelButton.setOnClickListener { finish() }

        // An empty phrase is contained in every name, so the first display lists every distributor
        // that has a non-null name.
        refreshListView("")
    }

    private fun setUpListView() {
        searchListView.setOnItemClickListener { _, _, position, _ ->
            selectDistributorAndGoBack(position)
        }
        searchListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Only a finger-driven scroll hides the keyboard; fling and idle states are
                // ignored.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

                    findViewById<EditText>(R.id.searchBar).clearFocus()
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view?.windowToken, 0)
                }
            }

            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
            }

        })
    }


    private fun setUpSearchBar() {
        searchBar.hint = getString(R.string.Search)
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshListView(s.toString())
            }


            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun selectDistributorAndGoBack(position: Int) {
        model.onboardingDto?.distributor = distributors?.get(position)
        finish()
    }

    private fun refreshListView(searchPhrase: String) {
        distributors =
                model.onboardingDto?.distributorList
                    ?.filter { clearString(it.name)?.contains(clearString(searchPhrase)!!, true) ?: false }
                    ?.toList()

        // With no distributor list, the adapter is set to null and the list shows nothing.
        searchListView.adapter = distributors?.map { it.name }?.let {
            ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_1,
                it
            )
        }
    }

    private fun clearString(string: String?): String? {
        return string?.replace("\\s".toRegex(), "")
    }

    private fun clearSearchBar() {
        // Setting the text fires onTextChanged, which refreshes the list back to all distributors.
        searchBar.setText(null)
    }
}
