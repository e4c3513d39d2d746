/*
 * Shows Arcade entries below a search header and passes clicks, query changes and location changes
 * on to an IxvemexDelegate. Position 0 is the header (view type 0), and each later position p
 * shows list item p - 1 (view type 2). An arcade row shows title, address, zip and city, distance
 * in km and a check state derived from the last check date plus six months. The header's
 * SearchView geocodes a submitted query on a worker thread. On a match, or right away when the
 * query is cleared, it recomputes each repository arcade's distance, sorts the list and refreshes
 * the adapter.
 */
package app.ixvemex;

import android.annotation.SuppressLint;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.arcade.Arcade;
import app.arcade.ArcadeRepository;

import kotlin.collections.CollectionsKt;

import de.jalneto.markterhebung.App;
import de.jalneto.markterhebung.R;
import de.jalneto.markterhebung.ui.fragments.ixvemex.IxvemexFragment;

import kotlin.jvm.internal.Intrinsics;

import app.views.ViewIds;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class AmusementArcadeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IxvemexDelegate {

    private final IxvemexDelegate delegate;
    /**
     * Holds the same object as delegate; this one is handed to every view holder, while delegate
     * receives the adapter's own forwarded calls.
     */
    private final IxvemexDelegate callback;
    private final int arcadeViewType;
    /**
     * Header view type; getItemViewType returns it for position 0 only, and onCreateViewHolder
     * compares its viewType argument against it.
     */
    private final int searchViewType = 0;
    /**
     * Replaced as a whole by setIxvemex; rows read from whatever list reference is current when
     * they are bound.
     */
    private List<Arcade> ixvemex;

    public AmusementArcadeAdapter(IxvemexDelegate delegate, List<Arcade> amusementArcadeList) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        Intrinsics.checkNotNullParameter(amusementArcadeList, "amusementArcadeList");
        this.delegate = delegate;
        this.ixvemex = amusementArcadeList;
        this.callback = delegate;
        this.arcadeViewType = 2;
    }


    /**
     * Returns a new Calendar six months after date. Calendar.add keeps the day of month when it
     * exists and otherwise moves to the last day of the target month, e.g. a 31st landing in a
     * 30-day month gives the 30th.
     */
    private final Calendar addSixMonths(Date date) {
        Calendar lastCheckCalendar = Calendar.getInstance();
        lastCheckCalendar.setTime(date);
        lastCheckCalendar.add(Calendar.MONTH, 6);
        Intrinsics.checkNotNullExpressionValue(lastCheckCalendar, "");
        return lastCheckCalendar;
    }


    public final List<Arcade> getIxvemex() {
        return this.ixvemex;
    }


    public final void setIxvemex(List<Arcade> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.ixvemex = list;
    }

    // One extra row for the search header at position 0
    @Override
    public int getItemCount() {
        return this.ixvemex.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // For example, position 3 gets arcadeViewType and is bound to list item 2.
        return position == 0 ? this.searchViewType : this.arcadeViewType;
    }

    @Override
    @SuppressLint("")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // Header holders are skipped here: their SearchView is set up once in the
        // SearchHeaderViewHolder constructor.
        if (holder instanceof ArcadeViewHolder) {
            // Shifts past the header row; the bounds check leaves the row unbound when no list
            // item matches.
            int index = position - 1;
            if (index >= 0 && index < this.ixvemex.size()) {
                final Arcade arcade = (Arcade) this.ixvemex.get(index);
                TextView titleView = ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.titleTextView);
                titleView.setText(arcade.getTitle());
                ((TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.addressTextView)).setText(arcade.getAddress());
                if (arcade.getZip() != null) {
                    if (arcade.getCity() != null) {
                        TextView zipCityTextView = (TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.zipCityTextView);
                        // checkNotNull throws if the application instance is not available yet.
                        Application application = App.companion.getApp();
                        Intrinsics.checkNotNull(application);
                        zipCityTextView.setText(application.getString(R.string.addressPlaceHolder, new Object[]{arcade.getZip(), arcade.getCity()}));
                    }
                }
                // A recycled row would otherwise keep the zip and city of the arcade it showed before.
                if (arcade.getZip() == null || arcade.getCity() == null) {
                    ((TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.zipCityTextView)).setText("");
                }
                // Distance is in meters; dividing by 1000 and formatting with one decimal in the
                // default locale turns 2345.0 into 2.3 km. With a null distance this view is not
                // touched.
                if (arcade.getDistance() != null) {
                    TextView distanceTextView = (TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.distanceTextView);
                    String format = "%.1f km";
                    Object[] formatArgs = new Object[]{arcade.getDistance() / Float.valueOf(1000.0F)};
                    String distanceText = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
                    Intrinsics.checkNotNullExpressionValue(distanceText, "format(format, *args)");
                    distanceTextView.setText(distanceText);
                }
                // Without a last check date this stays at the current time. todayDate is created
                // afterwards, so it is never before it and the row shows as not checked.
                Calendar lastCheckDate = Calendar.getInstance();
                if (arcade.getLastCheck() != null) {
                    Date lastCheck = arcade.getLastCheck();
                    Intrinsics.checkNotNull(lastCheck);
                    lastCheckDate = addSixMonths(lastCheck);
                }

                Calendar todayDate = Calendar.getInstance();
                TextView checkTextView;
                App app;
                String days;
                // A check counts for six months: while today is before last check plus six months,
                // the row is marked checked and greyed.
                if (todayDate.before(lastCheckDate)) {
                    // Binding writes this flag onto the Arcade itself; no path in this method sets
                    // it back to false.
                    arcade.setAlreadyChecked(true);
                    ((TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.checkTextView)).setText((CharSequence) "Bereits geprüft");
                    checkTextView = (TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.checkTextView);
                    Intrinsics.checkNotNullExpressionValue(checkTextView, "holder.view.checkTextView");
                    app = App.companion.getApp();
                    Intrinsics.checkNotNull(app);
                    checkTextView.setTextColor(ContextCompat.getColor(app, R.color.white));
                    ((TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.daysLeftTextView)).setVisibility(View.GONE);
                    ((ImageView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.warningImageView)).setVisibility(View.GONE);
                    checkTextView = (TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.checkTextView);
                    Intrinsics.checkNotNullExpressionValue(checkTextView, "holder.view.checkTextView");
                    app = App.companion.getApp();
                    Intrinsics.checkNotNull(app);
                    checkTextView.setBackgroundColor(ContextCompat.getColor(app, R.color.grey_light));
                    // Milliseconds to the six-month deadline. toDays truncates, so 10.9 days left
                    // gives 10 and 23 hours gives 0.
                    long diff = lastCheckDate.getTimeInMillis() - todayDate.getTimeInMillis();
                    Log.d("days", todayDate.getTime().toString());
                    Log.d("days", lastCheckDate.getTime().toString());
                    long daysLeft = TimeUnit.MILLISECONDS.toDays(diff);
                    Log.d("days", String.valueOf(daysLeft));

                    // The count and warning appear only for daysLeft 0 to 10; with more days, the
                    // GONE set just above stays.
                    if (daysLeft < 11) {
                        ((TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.daysLeftTextView)).setVisibility(View.VISIBLE);
                        ((ImageView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.warningImageView)).setVisibility(View.VISIBLE);

                        TextView daysLeftView = (TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.daysLeftTextView);
                        StringBuilder builder;
                        // Tag is used only for exactly 1; 0 and 2 to 10 use Tagen.
                        if (daysLeft == 1L) {
                            builder = new StringBuilder();
                            builder.append((Object) "");
                            builder.append(daysLeft);
                            builder.append(" Tag ");
                            days = builder.toString();
                        } else {
                            builder = new StringBuilder();
                            builder.append((Object) "");
                            builder.append(daysLeft);
                            builder.append(" Tagen ");
                            days = builder.toString();
                        }

                        daysLeftView.setText(days);
                    }
                } else {
                    ((TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.checkTextView)).setText((CharSequence) "");
                    ((TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.daysLeftTextView)).setVisibility(View.GONE);
                    ((ImageView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.warningImageView)).setVisibility(View.VISIBLE);
                    // Past due or never checked: the text was cleared and the warning shown above,
                    // and these two calls undo the white-on-grey look a recycled checked row may
                    // carry.
                    checkTextView = (TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.checkTextView);
                    Intrinsics.checkNotNullExpressionValue(checkTextView, "holder.view.checkTextView");
                    app = App.companion.getApp();
                    Intrinsics.checkNotNull(app);
                    checkTextView.setTextColor(ContextCompat.getColor(app, R.color.black));
                    checkTextView = (TextView) ((ArcadeViewHolder) holder).getView().findViewById(ViewIds.checkTextView);
                    Intrinsics.checkNotNullExpressionValue(checkTextView, "holder.view.checkTextView");
                    app = App.companion.getApp();
                    Intrinsics.checkNotNull(app);
                    checkTextView.setBackgroundColor(ContextCompat.getColor(app, R.color.white));
                }

                View rowView;
                int backgroundRes;
                // Positions count the header, so even positions are odd list indices. For example,
                // position 2 (item 1) gets the dark transparent background and position 1 (item 0)
                // the transparent color.
                if (position % 2 == 0) {
                    rowView = ((ArcadeViewHolder) holder).getView();
                    backgroundRes = android.R.drawable.screen_background_dark_transparent;
                } else {
                    rowView = ((ArcadeViewHolder) holder).getView();
                    backgroundRes = R.color.transparentBackground;
                }

                rowView.setBackgroundResource(backgroundRes);
                ((ArcadeViewHolder) holder).getView().setOnClickListener((click) -> {
                    // The lambda captures this row's arcade; rebinding the holder installs a new
                    // listener for the new item.
                    onRowClick(this, holder, arcade, click);
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        RecyclerView.ViewHolder viewHolder;
        // The parameter named position is the view type returned by getItemViewType, so 0 builds
        // the header and any other value builds an arcade row.
        if (position == this.searchViewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.ixvemex_searchview_layout, parent, false);
            Intrinsics.checkNotNullExpressionValue(row, "cellForRow");
            IxvemexDelegate listener = this.callback;
            // The header also gets the adapter so it can replace the list and call
            // notifyDataSetChanged after a search.
            viewHolder = (RecyclerView.ViewHolder) (new SearchHeaderViewHolder(row, listener, this));
        } else {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_amusement_arcade, parent, false);
            Intrinsics.checkNotNullExpressionValue(row, "cellForRow");
            IxvemexDelegate listener = this.callback;
            viewHolder = new ArcadeViewHolder(row, listener);
        }
        return viewHolder;
    }

    /**
     * The adapter's own IxvemexDelegate methods pass each call straight to delegate without
     * changing it.
     */
    @Override
    public void onLocationChanged(final Location location, final boolean isSearch) {
        this.delegate.onLocationChanged(location, isSearch);
    }

    @Override
    public void onArcadeClick(View v, Arcade item) {
        Intrinsics.checkNotNullParameter(v, "");
        Intrinsics.checkNotNullParameter(item, "item");
        this.delegate.onArcadeClick(v, item);
    }

    @Override
    public void onQueryChanged(final String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        this.delegate.onQueryChanged(query);
    }

    /**
     * Target of each row's click listener. The cast holds because only ArcadeViewHolder rows
     * install it, and the click reaches delegate through onArcadeClick.
     */
    private static final void onRowClick(AmusementArcadeAdapter adapter, RecyclerView.ViewHolder holder, Arcade arcade, View view) {
        Intrinsics.checkNotNullParameter(adapter, "");
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(arcade, "arcade");
        adapter.onArcadeClick(((ArcadeViewHolder) holder).getView(), arcade);
    }

    /**
     * Arcade row holder; binding reads its views through getView, and its IxvemexDelegate methods
     * forward to the callback passed in.
     */
    public static final class ArcadeViewHolder extends RecyclerView.ViewHolder implements IxvemexDelegate {

        /**
         * Refers to the same view as the public itemView that super(view) sets in
         * RecyclerView.ViewHolder, which this private field hides inside the class.
         */
        private final View itemView;
        private final IxvemexDelegate delegate;

        public ArcadeViewHolder(View view, IxvemexDelegate delegate) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(delegate, "delegate");
            this.itemView = view;
            this.delegate = delegate;
        }


        public final View getView() {
            return this.itemView;
        }


        @Override
        public void onArcadeClick(View v, Arcade item) {
            Intrinsics.checkNotNullParameter(v, "");
            Intrinsics.checkNotNullParameter(item, "item");
            this.delegate.onArcadeClick(v, item);
        }


        @Override
        public void onLocationChanged(Location location, boolean isManualSearch) {
            this.delegate.onLocationChanged(location, isManualSearch);
        }


        @Override
        public void onQueryChanged(String query) {
            Intrinsics.checkNotNullParameter(query, "query");
            this.delegate.onQueryChanged(query);
        }
    }

    /**
     * Header row holder that configures the SearchView once in its constructor and, on submit or
     * clear, updates distances, order and the adapter's list.
     */
    public static final class SearchHeaderViewHolder extends RecyclerView.ViewHolder implements IxvemexDelegate {

        private final View itemView;
        private final IxvemexDelegate delegate;
        private final AmusementArcadeAdapter adapter;
        private List<Arcade> ixvemex;

        public SearchHeaderViewHolder(View view, IxvemexDelegate callback, AmusementArcadeAdapter adapter) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(callback, "Delegate");
            Intrinsics.checkNotNullParameter(adapter, "adapter");
            this.itemView = view;
            this.delegate = callback;
            this.adapter = adapter;
            // The SearchView calls below expand it, clear its focus and restore the saved query
            // with submit set to false, so building the header does not run a search again.
            this.ixvemex = adapter.getIxvemex();
            ((SearchView) view.findViewById(ViewIds.searchView)).setActivated(true);
            ((SearchView) view.findViewById(ViewIds.searchView)).onActionViewExpanded();
            ((SearchView) view.findViewById(ViewIds.searchView)).setIconified(false);
            ((SearchView) view.findViewById(ViewIds.searchView)).clearFocus();
            ((SearchView) view.findViewById(ViewIds.searchView)).setQuery((CharSequence) IxvemexFragment.Companion.getSearchQuery(), false);

            ((SearchView) view.findViewById(ViewIds.searchView)).setOnQueryTextListener((SearchView.OnQueryTextListener) (new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Intrinsics.checkNotNullParameter(query, "query");
                    // Saved in the fragment's companion so a newly built header shows the same
                    // query.
                    IxvemexFragment.Companion.setSearchQuery(query);
                    // The geocoder blocks on the network, so it runs off the main thread.
                    new Thread(() -> AmusementArcadeAdapter.SearchHeaderViewHolder.this.geocodeSearch(query)).start();
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Intrinsics.checkNotNullParameter(newText, "newText");
                    // Clearing the text restores the distance order from the fragment's last
                    // location; any other text is only forwarded to the delegate.
                    if (newText.length() == 0) {
                        IxvemexFragment.Companion.setSearchQuery("");
                        AmusementArcadeAdapter.SearchHeaderViewHolder.this.onQueryChanged("");

                        for (Arcade arcade : ArcadeRepository.INSTANCE.getIxvemex()) {
                            // A null last location gives every arcade the fallback distance in
                            // updateArcadeDistance.
                            AmusementArcadeAdapter.SearchHeaderViewHolder.this.updateArcadeDistance(arcade, IxvemexFragment.Companion.getLastLocation());
                        }

                        List<Arcade> list = ArcadeRepository.INSTANCE.getIxvemex();
                        // sortWith reorders the repository list in place; lists of 0 or 1 items
                        // are left as they are.
                        if (list.size() > 1) {
                            CollectionsKt.sortWith(list, new ArcadeDistanceComparator<Object>());
                        }

                        // Adapter and fragment are both handed the list that getIxvemex returns
                        // after sorting.
                        AmusementArcadeAdapter.SearchHeaderViewHolder.this.getAdapter().setIxvemex(ArcadeRepository.INSTANCE.getIxvemex());
                        IxvemexFragment.Companion.setIxvemex(ArcadeRepository.INSTANCE.getIxvemex());
                        // A full refresh, since both the distances and the order of every row may
                        // have changed.
                        AmusementArcadeAdapter.SearchHeaderViewHolder.this.getAdapter().notifyDataSetChanged();
                        // false marks a location restored by clearing the query; geocodeSearch
                        // passes true.
                        AmusementArcadeAdapter.SearchHeaderViewHolder.this.onLocationChanged(IxvemexFragment.Companion.getLastLocation(), false);
                    } else {
                        AmusementArcadeAdapter.SearchHeaderViewHolder.this.onQueryChanged(newText);
                    }
                    return false;
                }
            }));
        }

        /**
         * Runs on a worker thread: asks Geocoder for up to 3 matches and uses only the first. No
         * match changes nothing; any exception is logged and a try-again toast is posted.
         */
        private final void geocodeSearch(String searchText) {
            Geocoder geoCoder = new Geocoder(App.companion.getApp(), Locale.getDefault());

            try {
                List<Address> addressesList = geoCoder.getFromLocationName(searchText, 3);
                Intrinsics.checkNotNullExpressionValue(addressesList, "geoCoder.getFromLocationName(searchText, 3)");
                if (addressesList.size() != 0) {
                    Address searchedAddress = addressesList.get(0);
                    // The provider string is only a label on this Location; its coordinates come
                    // from the first address.
                    Location address = new Location("searchAddress");
                    address.setLatitude(searchedAddress.getLatitude());
                    address.setLongitude(searchedAddress.getLongitude());

                    // The list and the map change on the main thread.
                    this.itemView.post(() -> {
                    for (Arcade arcade : ArcadeRepository.INSTANCE.getIxvemex()) {
                        this.updateArcadeDistance(arcade, address);
                    }

                    List<Arcade> list = ArcadeRepository.INSTANCE.getIxvemex();
                    if (list.size() > 1) {
                        // Same ascending-distance order as the clear path, so both produce the
                        // same ordering.
                        CollectionsKt.sortWith(list, new ArcadeDistanceSortComparator<Object>());
                    }

                    this.adapter.setIxvemex(ArcadeRepository.INSTANCE.getIxvemex());
                    IxvemexFragment.Companion.setIxvemex(ArcadeRepository.INSTANCE.getIxvemex());
                    this.adapter.notifyDataSetChanged();
                    // true marks a location from an address search.
                    this.onLocationChanged(address, true);
                    });
                }
            } catch (Exception e) {
                Log.d("search", e.toString());
                // Posted to the view so the toast is shown on the main thread rather than on the
                // worker.
                this.itemView.post(() -> Toast.makeText(App.companion.getApp(), R.string.alert_try_again, Toast.LENGTH_LONG).show());
            }

        }

        /**
         * Sets the distance in meters from address to the arcade via distanceTo. Without arcade
         * coordinates or a reference location, it uses 10,000 km, which sorts after any arcade
         * closer than that.
         */
        private final void updateArcadeDistance(Arcade arcade, Location address) {
            Double latitude = arcade.getLatitude();
            // Distance used when the arcade or the reference location has no coordinates
            Float d = 10000000.0F;
            if (latitude != null && arcade.getLongitude() != null && address != null) {
                // The title only names the Location's provider; it does not affect the distance.
                Location arcadeLocation = new Location(arcade.getTitle());
                Double coordinate = arcade.getLatitude();
                Intrinsics.checkNotNull(coordinate);
                arcadeLocation.setLatitude(coordinate);
                coordinate = arcade.getLongitude();
                Intrinsics.checkNotNull(coordinate);
                arcadeLocation.setLongitude(coordinate);
                arcade.setDistance(address.distanceTo(arcadeLocation));
            } else {
                arcade.setDistance(d);
            }

        }

        /**
         * Used by the anonymous query listener to reach the adapter.
         */
        public final AmusementArcadeAdapter getAdapter() {
            return this.adapter;
        }

        @Override
        public void onArcadeClick(View v, Arcade item) {
            Intrinsics.checkNotNullParameter(v, "");
            Intrinsics.checkNotNullParameter(item, "item");
            this.delegate.onArcadeClick(v, item);
        }

        @Override
        public void onQueryChanged(String query) {
            Intrinsics.checkNotNullParameter(query, "query");
            this.delegate.onQueryChanged(query);
        }

        /**
         * The three delegate methods forward unchanged to the callback from the constructor.
         */
        @Override
        public void onLocationChanged(Location location, boolean isManualSearch) {
            this.delegate.onLocationChanged(location, isManualSearch);
        }
    }
}
