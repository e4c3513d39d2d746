/*
 * Shows the repository's entries in a vertical list through CalendarAdapter. It reads the entries
 * when the view is created and never loads them itself.
 */
package de.jalneto.markterhebung.ui.fragments.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.arcade.ArcadeRepository
import app.ixvemex.CalendarAdapter
import app.ui.RequestCallback
import app.ui.isAncestorVisible
import app.ui.setupActionBar
import de.jalneto.markterhebung.R

/**
 * Lists the saved checks that ProfileFragment grouped by month, with a header row per month.
 */
class CalenderFragment : Fragment(), RequestCallback {
    private val title: String by lazy { arguments?.getString("title") ?: "" }
    lateinit var navController: NavController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calender, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        navController = findNavController()
        // When no ancestor is visible, the title waits for refresh, which the tab calls when it
        // shows this screen.
        if (isAncestorVisible()) setupActionBar(title, navController = navController)

        view.findViewById<RecyclerView>(R.id.calendarRecyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The list comes from ArcadeRepository.entries, which this fragment never fills.
            adapter = CalendarAdapter(ArcadeRepository.entries)
        }
    }

    override fun refresh() {
        // Needs onViewCreated to have run first, since navController is lateinit.
        setupActionBar(title, navController = navController)
    }
}
