/*
 * Lists SavedArcade entries, where each entry's isSticky flag picks a header row or a calendar
 * row. The two view type numbers are ordinals of MessageStyle constants, set once in the static
 * block. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it: the
 * entry's name goes into a header row, while name, street, zip with city and day of month go into
 * a calendar row. The list is kept by reference, so changes to it need an adapter notification
 * before they show.
 */
package app.ixvemex;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.arcade.SavedArcade;
import app.arcade.sync.MessageStyle;

import de.jalneto.markterhebung.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.List;

public final class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<SavedArcade> ixvemex;
    /**
     * View type for header rows; getItemViewType returns it for sticky entries, and
     * onCreateViewHolder tests only for it.
     */
    private static final int STICKY_VIEW_TYPE;
    private static final int SIMPLE_TEXT_VIEW_TYPE;
    public static final Companion companion = new Companion((DefaultConstructorMarker)null);

    public CalendarAdapter(final List<SavedArcade> ixvemex) {
        super();
        Intrinsics.checkNotNullParameter(ixvemex, "ixvemexList");
        this.ixvemex = ixvemex;
    }

    @Override
    public int getItemCount() {
        // No extra rows are added, so positions map one to one onto list indices.
        return this.ixvemex.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Sticky entries become header rows; all others use the calendar layout.
        return ((SavedArcade)this.ixvemex.get(position)).isSticky() ? CalendarAdapter.STICKY_VIEW_TYPE : CalendarAdapter.SIMPLE_TEXT_VIEW_TYPE;
    }

    @Override
    @SuppressLint("")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Read before the holder type is checked, so position must be a valid index even for a
        // holder that is then left unbound.
        SavedArcade arcadeAtPosition = (SavedArcade)this.ixvemex.get(position);
        TextView titleTextView;
        String titleText;
        if (holder instanceof CalendarAdapter.CalendarViewHolder) {
            ((CalendarAdapter.CalendarViewHolder)holder).getNameView().setText((CharSequence)arcadeAtPosition.getName());
            ((CalendarAdapter.CalendarViewHolder)holder).getAddressView().setText((CharSequence)arcadeAtPosition.getStreet());
            ((CalendarAdapter.CalendarViewHolder)holder).getPostcodeView().setText((CharSequence)(arcadeAtPosition.getZip() + " " + arcadeAtPosition.getCity()));
            // Only the day of month is shown, e.g. a date on the 7th shows 7; a null date makes
            // Calendar.setTime throw.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(arcadeAtPosition.getDate());
            titleTextView = ((CalendarAdapter.CalendarViewHolder)holder).getDayView();
            titleText = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            // A holder of neither type is left as it is.
            if (!(holder instanceof CalendarAdapter.HeaderViewHolder)) {
                return;
            }

            titleTextView = ((CalendarAdapter.HeaderViewHolder)holder).getHeaderTextView();
            titleText = arcadeAtPosition.getName();
        }

        // One setText serves both branches: the day number for calendar rows, the entry name for
        // headers.
        titleTextView.setText((CharSequence)titleText);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Any view type other than STICKY_VIEW_TYPE, including an unexpected value, gets the
        // calendar layout.
        boolean isStickyViewType = viewType == CalendarAdapter.STICKY_VIEW_TYPE;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;
        if (isStickyViewType) {
            View headerView = layoutInflater.inflate(R.layout.row_header, parent, false);
            Intrinsics.checkNotNullExpressionValue(headerView, "layoutInflater.inflate(R\u2026ow_header, parent, false)");
            viewHolder = (RecyclerView.ViewHolder)(new CalendarAdapter.HeaderViewHolder(headerView));
        } else {
            View calendarView = layoutInflater.inflate(R.layout.row_calender, parent, false);
            Intrinsics.checkNotNullExpressionValue(calendarView, "layoutInflater.inflate(R\u2026_calender, parent, false)");
            viewHolder = (RecyclerView.ViewHolder)(new CalendarAdapter.CalendarViewHolder(calendarView));
        }

        return viewHolder;
    }

    static {
        // Ordinals follow MessageStyle's declaration order, so reordering that enum changes these
        // numbers but not which row kind each entry gets.
        STICKY_VIEW_TYPE = MessageStyle.STICKY.ordinal();
        SIMPLE_TEXT_VIEW_TYPE = MessageStyle.SIMPLE_TEXT.ordinal();
    }

    /**
     * Looks up its four TextViews once in the constructor so binding does not search the view
     * tree; each checkNotNullExpressionValue throws if the layout lacks that id.
     */
    public class CalendarViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView addressView;
        private final TextView postcodeView;
        private final TextView dayView;

        public CalendarViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View defaultView = itemView.findViewById(R.id.nameTextView);
            Intrinsics.checkNotNullExpressionValue(defaultView, "itemView.findViewById(R.id.nameTextView)");
            this.nameView = (TextView)defaultView;
            defaultView = itemView.findViewById(R.id.adressTextView);
            Intrinsics.checkNotNullExpressionValue(defaultView, "itemView.findViewById(R.id.adressTextView)");
            this.addressView = (TextView)defaultView;
            defaultView = itemView.findViewById(R.id.postcodeTextView);
            Intrinsics.checkNotNullExpressionValue(defaultView, "itemView.findViewById(R.id.postcodeTextView)");
            this.postcodeView = (TextView)defaultView;
            defaultView = itemView.findViewById(R.id.dayTextView);
            Intrinsics.checkNotNullExpressionValue(defaultView, "itemView.findViewById(R.id.dayTextView)");
            this.dayView = (TextView)defaultView;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final TextView getAddressView() {
            return this.addressView;
        }

        public final TextView getPostcodeView() {
            return this.postcodeView;
        }

        public final TextView getDayView() {
            return this.dayView;
        }
    }

    /**
     * Holds the single TextView into which header rows get the entry's name.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            View headerTextView = itemView.findViewById(R.id.headerTextView);
            Intrinsics.checkNotNullExpressionValue(headerTextView, "itemView.findViewById(R.id.headerTextView)");
            this.headerView = (TextView)headerTextView;
        }

        public final TextView getHeaderTextView() {
            return this.headerView;
        }
    }

    /**
     * Has no members; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
