/*
 * Holds a small saved record as a mutable bean: key, name, street, zip, city, a date and a sticky
 * flag. Either constructor fills the fields, and the setters change them afterwards. equals,
 * hashCode and toString each cover all seven fields, so the hash of a stored instance shifts
 * whenever a setter runs.
 */
package app.arcade;

import java.util.Date;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SavedArcade {
    @Nullable private String key;
    @Nullable private String name;
    @Nullable private String street;
    @Nullable private String zip;
    @Nullable private String city;
    @Nullable private Date date;
    /**
     * A primitive that defaults to false. It is read through isSticky() and written through
     * setSticky().
     */
    private boolean isSticky;

    /**
     * All reference fields start null and isSticky starts false. No field here must be non-null,
     * because hashCode guards every reference field.
     */
    public SavedArcade() {
        this(null, null, null, null, null, null,
            false);
    }

    public SavedArcade(@Nullable String key, @Nullable String name, @Nullable String street,
                       @Nullable String zip, @Nullable String city, @Nullable Date date,
                       boolean isSticky) {
        this.key = key;
        this.name = name;
        this.street = street;
        this.zip = zip;
        this.city = city;
        this.date = date;
        this.isSticky = isSticky;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    @Nullable
    public final String getStreet() {
        return street;
    }

    @Nullable
    public final String getZip() {
        return zip;
    }

    @Nullable
    public final String getCity() {
        return city;
    }

    /**
     * Returns the stored Date itself. Mutating it changes this instance's equality and hash
     * without going through setDate.
     */
    @Nullable
    public final Date getDate() {
        return date;
    }

    public final boolean isSticky() {
        return isSticky;
    }

    public final void setKey(@Nullable String key) {
        this.key = key;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void setStreet(@Nullable String street) {
        this.street = street;
    }

    public final void setZip(@Nullable String zip) {
        this.zip = zip;
    }

    public final void setCity(@Nullable String city) {
        this.city = city;
    }

    public final void setDate(@Nullable Date date) {
        this.date = date;
    }

    public final void setSticky(boolean isSticky) {
        this.isSticky = isSticky;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SavedArcade)) {
            return false;
        }
        SavedArcade other = (SavedArcade) o;
        return Objects.equals(key, other.key)
            && Objects.equals(name, other.name)
            && Objects.equals(street, other.street)
            && Objects.equals(zip, other.zip)
            && Objects.equals(city, other.city)
            && Objects.equals(date, other.date)
            && isSticky == other.isSticky;
    }

    @Override
    public int hashCode() {
        int result = key == null ? 0 : key.hashCode();
        result = result * 31 + (name == null ? 0 : name.hashCode());
        result = result * 31 + (street == null ? 0 : street.hashCode());
        result = result * 31 + (zip == null ? 0 : zip.hashCode());
        result = result * 31 + (city == null ? 0 : city.hashCode());
        result = result * 31 + (date == null ? 0 : date.hashCode());
        result = result * 31 + (isSticky ? 1 : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        // Prints all seven fields in declaration order, with null references shown as null.
        return "SavedArcade(key=" + key + ", " +
            "name=" + name + ", " +
            "street=" + street + ", " +
            "zip=" + zip + ", " +
            "city=" + city + ", " +
            "date=" + date + ", " +
            "isSticky=" + isSticky + ")";
    }
}
