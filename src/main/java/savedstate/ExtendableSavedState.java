/*
 * Saves a view's state together with a map of string keys to Bundles, so several independent
 * states can travel in one Parcelable. writeToParcel writes the superclass state, the entry count,
 * the keys and then the Bundles in matching index order. The private Parcel constructor reads them
 * back in that same order to rebuild the map, so both sides must change together.
 */
package savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

    /**
     * Callers add their entries here before the state is written. Keys are unique, so adding a key
     * again replaces its Bundle.
     */
    public final SimpleArrayMap<String, Bundle> states;

    private ExtendableSavedState(final Parcel source, final ClassLoader loader) {
        super(source, loader);

        // The count comes first because readStringArray and readTypedArray fill arrays that must
        // already have the written length.
        final int size = source.readInt();

        final String[] keys = new String[size];

        source.readStringArray(keys);

        final Bundle[] states = new Bundle[size];

        source.readTypedArray(states, Bundle.CREATOR);

        this.states = new SimpleArrayMap<>(size);

        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], states[i]);
        }
    }

    public ExtendableSavedState(final Parcelable superState) {
        super(superState);

        states = new SimpleArrayMap<>();
    }

    /**
     * A ClassLoaderCreator, so the loader reaches the superclass when it reads the wrapped state;
     * the plain createFromParcel passes null instead.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(final Parcel parcel, final ClassLoader loader) {
            return new ExtendableSavedState(parcel, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(final Parcel parcel) {
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public ExtendableSavedState[] newArray(final int size) {
            return new ExtendableSavedState[size];
        }
    };

    @Override
    public String toString() {
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + states + "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        final int size = states.size();

        dest.writeInt(size);

        final String[] keys = new String[size];

        final Bundle[] fragmentStates = new Bundle[size];

        // keyAt and valueAt use the same index, which keeps each key beside its Bundle in the two
        // arrays.
        for (int i = 0; i < size; i++) {
            keys[i] = states.keyAt(i);
            fragmentStates[i] = states.valueAt(i);
        }

        dest.writeStringArray(keys);

        dest.writeTypedArray(fragmentStates, 0);
    }
}
