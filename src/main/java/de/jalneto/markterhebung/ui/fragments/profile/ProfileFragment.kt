/*
 * Shows a profile screen with the user's name and group, a ranking, and a count of saved arcades
 * (ixvemex), plus buttons that lead to a calendar view and a website. Fetches start in
 * onViewCreated or later in refresh, go through DataRequester with one shared tag and three
 * request ids, and come back through onFetchSuccess or onFetchFailure. The ixvemex reply is parsed
 * into SavedArcade objects, sorted newest first, and written into the shared
 * ArcadeRepository.entries list with a sticky header before each month. The dataLoaded flag links
 * that parsing to the calendar button, which navigates only once the flag is true.
 */
package de.jalneto.markterhebung.ui.fragments.profile

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import app.arcade.ArcadeRepository
import app.arcade.SavedArcade
import app.arcade.sync.AlertDialogs
import app.arcade.sync.DataFetchListener
import app.arcade.sync.DataRequester
import app.arcade.sync.ResultCallback
import app.ui.RequestCallback
import app.ui.isAncestorVisible
import app.ui.isFragmentUsable
import app.ui.setupActionBar
import de.jalneto.markterhebung.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.browse
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the receiver for DataRequester replies, through DataFetchListener and RequestCallback,
 * and for AlertDialogs, through ResultCallback.
 */
class ProfileFragment : Fragment(), RequestCallback, DataFetchListener,
    ResultCallback {

    /**
     * Orders SavedArcade objects newest first by swapping the arguments to compareValues. It casts
     * both arguments and reads date with !!, so it only accepts SavedArcade items whose date is
     * set.
     */
    class DateComparator<T> : java.util.Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o2 as SavedArcade).date!!.time, (o1 as SavedArcade).date!!.time)
        }
    }

    private lateinit var navController: NavController
    /**
     * Set to true only after loadIxvemex parses successfully, and reset to false before every new
     * fetch.
     */
    private var dataLoaded = false
    /**
     * Created in onViewCreated. The failure paths dereference it with !!, so replies must not
     * arrive before the view exists.
     */
    private var alertHelper: AlertDialogs? = null

    /**
     * Reads the "title" argument once, on first use, and falls back to an empty string if the
     * argument is missing.
     */
    private val titleLazy: Lazy<String> = lazy { arguments?.getString("title") ?: "" }
    private val fetchDataTag = ProfileFragment::class.java.simpleName
    private val dataRequester = DataRequester(this)
    /**
     * These three ids go out with each request and come back in onFetchSuccess, which uses them to
     * route each reply to the right parser.
     */
    private val requestIxvemex = 1
    private val requestUser = 2
    private val requestRanking = 3


    private fun fetchUser() {
        dataRequester.requestUser(fetchDataTag, requestUser)
    }

    /**
     * Builds a new formatter on each call in the default locale. A string that does not match the
     * pattern makes parse throw ParseException.
     */
    private fun parseDate(date: String): Date? {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS", Locale.getDefault())
        return formatter.parse(date)
    }

    private val title: String
        get() = titleLazy.value

    private fun loadIxvemex(data: String) {
        try {
            val ixvemex = ArrayList<SavedArcade>()
            // The reply is one object keyed by arcade key. Each value holds title, address, city,
            // zip and an optional datetime.date string.
            val json = JSONObject(data)
            val arcadeJsonIt = json.keys()
            while (arcadeJsonIt.hasNext()) {
                val key = arcadeJsonIt.next()
                val jsonArcade = json.getJSONObject(key)
                val arcade = SavedArcade()
                arcade.setKey(key)
                arcade.name = jsonArcade.getString("title")
                arcade.street = jsonArcade.getString("address")
                arcade.city = jsonArcade.getString("city")
                arcade.zip = jsonArcade.getString("zip")
                if(jsonArcade.has("datetime")) {
                    val dateString = jsonArcade.getJSONObject("datetime").get("date") as String
                    arcade.date = parseDate(dateString)
                    Log.d("profileTest", arcade.date!!.toString())
                }
                ixvemex.add(arcade)
            }

            // A check without a date counts, but the calendar, which is sorted and grouped by date,
            // leaves it out.
            val dated = ArrayList(ixvemex.filter { it.date != null })
            if (dated.size > 1) {
                //sorts ixvemex by date in descending order
                dated.sortWith(DateComparator<SavedArcade>())
            }
            if (dated.isNotEmpty()) groupByMonth(dated)
            // The counter uses the full list, undated entries included. For example, three keys
            // with one undated entry show 3 here, but only two items go to the calendar.
            requireView().findViewById<ProgressBar>(R.id.progress_bar_profile_counter).visibility =
                View.INVISIBLE
            requireView().findViewById<TextView>(R.id.profile_counter).text =
                ixvemex.size.toString()
            dataLoaded = true
        } catch (e: JSONException) {
            e.printStackTrace()
            requireView().findViewById<ProgressBar>(R.id.progress_bar_profile_counter).visibility =
                View.INVISIBLE
            alertHelper!!.showMessage(activity!!, resources.getString(R.string.alert_response_failed), resources.getString(R.string.alert_title))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showUserData(data: String) {
        val json = JSONObject(data)
        val firstname = json.getString("firstname")
        val lastname = json.getString("lastname")
        val jsonUsergroup = json.getJSONObject("usergroup")
        // Uses the value of the usergroup object's first key, whatever that key is named.
        val group = jsonUsergroup.getString(jsonUsergroup.keys().next())
        requireView().findViewById<TextView>(R.id.profile_name).text = "$firstname $lastname"
        // Strips the prefix without regard to case. For example, "SH-Tracker - North" becomes "
        // North", keeping the space that follows the dash.
        requireView().findViewById<TextView>(R.id.profile_group).text =
            if (group.startsWith("SH-Tracker -", ignoreCase = true)) group.substring(
                "SH-Tracker -".length
            ) else group
    }

    @SuppressLint("SetTextI18n")
    private fun showRanking(data: String) {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_profile_ranking).visibility =
            View.INVISIBLE
        val json = JSONObject(data)
        val newRanking = json.getString("ranking")
        // Prefixes the rank with '#', so a ranking of "5" shows as "#5".
        requireView().findViewById<TextView>(R.id.ranking_number).text = "#$newRanking"
    }

    private fun onCalendarClick(fragment: ProfileFragment, view: View) {
        // Navigation needs a parsed list. Until loadIxvemex finishes, a toast is shown instead.
        if (fragment.dataLoaded) {
            fragment.navController.navigate(R.id.action_actionProfile_to_actionCalender)
        } else {
            Toast.makeText(
                fragment.activity!!,
                resources.getString(R.string.alert_no_ixvemex),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun onWebsiteClick(fragment: ProfileFragment, view: View) {
        // Opens the page through Anko's browse with newTask set to false.
        fragment.activity!!.browse(
            "https://css.survey.example/index.php?id=1690",
            false
        )
    }

    private fun setupToolbar() {
        setupActionBar(title, false, true, navController)
    }

    /**
     * Expects a non-empty list sorted newest first with every date set, because it reads
     * ixvemex[0] and inserts a header only when the month gets earlier. Appends to
     * ArcadeRepository.entries, so the caller clears it first.
     */
    private fun groupByMonth(ixvemex: ArrayList<SavedArcade>) {
        // The first header takes the month of the newest item, so the list always starts with a
        // header.
        val category = SavedArcade()
        category.isSticky = true
        category.name =
            DateFormat.format("MMMM yyyy", ixvemex[0].date) as String
        ArcadeRepository.entries.add(category)
        val currentDateCal = Calendar.getInstance()
        var previousDateCal = Calendar.getInstance()
        // Keeps the month start of the last header. A later item gets a new header only when its
        // own month start is strictly earlier.
        previousDateCal.time = ixvemex[0].date?.let { truncateToMonth(it) }!!
        for (item in ixvemex) {
            currentDateCal.time = truncateToMonth(item.date!!)
            // With months M, M, M-1, the entries become header M, item, item, header M-1, item.
            if (previousDateCal.after(currentDateCal)) {
                val cat = SavedArcade()
                cat.isSticky = true
                cat.name =
                    DateFormat.format("MMMM yyyy", item.date) as String
                ArcadeRepository.entries.add(cat)
                // The clone is needed because currentDateCal is reused on every pass. Without it,
                // both variables would point to the same Calendar and the comparison would never
                // find a new month.
                previousDateCal = currentDateCal.clone() as Calendar
                ArcadeRepository.entries.add(item)
            } else ArcadeRepository.entries.add(item)
        }

        // Logs every entry name, headers included, for debugging.
        for(arcade in ArcadeRepository.entries){
            Log.d("profileTest", arcade.name.toString())
        }
    }

    /**
     * Formats to "yyyy-MM" and parses that back, which gives the first day of the month at
     * midnight in the default time zone. For example, the 14th at 09:30 becomes the 1st at 00:00.
     */
    private fun truncateToMonth(date: Date): Date {
        try {
            val year: String =
                SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(date)
            return SimpleDateFormat("yyyy-MM", Locale.getDefault()).parse(year)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Reached only after a ParseException. It returns the epoch, so that item compares as the
        // earliest month.
        return Date(0)
    }

    private fun fetchRanking() {
        dataRequester.requestRanking(fetchDataTag, requestRanking)
    }

    private fun fetchIxvemex() {
        dataRequester.requestIxvemex(fetchDataTag, requestIxvemex)
    }

    /**
     * Hides only the ranking progress bar. The counter spinner stays visible if the ixvemex
     * request was the one that failed.
     */
    override fun onFetchFailure(volleyError: String) {
        // The guard skips UI work when a reply arrives after the fragment can no longer use its
        // view.
        if (isFragmentUsable()) {
            requireView().findViewById<ProgressBar>(R.id.progress_bar_profile_ranking).visibility =
                View.INVISIBLE
            alertHelper!!.showMessage(activity!!, volleyError, resources.getString(R.string.alert_title))
        }
    }

    override fun onResult(requestCode: Int, successful: Boolean, editText: String) {
        // not used here
    }

    override fun onFetchSuccess(dataString: String, requestId: Int) {
        Log.d("profileData", dataString)
        if (isFragmentUsable()) {
            if (requestId == requestIxvemex) {
                // Cleared before parsing because groupByMonth only appends. Without this, every
                // refresh would duplicate the calendar entries.
                ArcadeRepository.entries.clear()
                // An empty body means no ixvemex. The counter shows 0 and dataLoaded stays false,
                // so the calendar button only shows the toast.
                if (dataString.isEmpty()) {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar_profile_counter).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.profile_counter).text = "0"
                } else {
                    loadIxvemex(dataString)
                }
            } else if (requestId == requestUser) {
                showUserData(dataString)
            } else if (requestId == requestRanking) {
                showRanking(dataString)
            }
        }
    }

    /**
     * Repeats the fetch sequence from onViewCreated and also blanks the counter text. The ranking
     * progress bar is not made visible again here.
     */
    override fun refresh() {
        setupToolbar()
        dataLoaded = false
        requireView().findViewById<ProgressBar>(R.id.progress_bar_profile_counter).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.profile_counter).text = ""
        fetchIxvemex()
        fetchUser()
        fetchRanking()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passes attachToRoot false, because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before any fetch starts, because navigation and alerts in the reply handlers depend
        // on these two fields.
        navController = findNavController()
        alertHelper = AlertDialogs(this)
        // Fetches only when isAncestorVisible passes. Otherwise the data loads on refresh.
        if (isAncestorVisible()) {
            setupToolbar()
            dataLoaded = false
            view.findViewById<ProgressBar>(R.id.progress_bar_profile_counter).visibility =
                View.VISIBLE
            fetchIxvemex()
            fetchUser()
            fetchRanking()
        }
        // setOnClickListener on the next line makes the button clickable again, so taps before
        // loading still reach onCalendarClick, which then shows the toast.
        view.findViewById<Button>(R.id.btn_to_calendar).isClickable = false
        view.findViewById<Button>(R.id.btn_to_calendar).setOnClickListener { view: View ->
            onCalendarClick(this, view)
        }
        view.findViewById<Button>(R.id.btn_to_website).setOnClickListener { view: View ->
            onWebsiteClick(this, view)
        }
    }
}
