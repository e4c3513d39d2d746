/*
 * Holds one record as a mutable bean: identifiers, a customer number, postal address, coordinates,
 * a distance, image references, integer counters grouped by slot, changer and terminal, and
 * several status values. State enters through either constructor or the setters and is read back
 * through the getters. Nothing is validated except the non-null checks on isClosed and type in
 * their setters. equals, hashCode and toString each read all thirty-five fields. An instance
 * therefore matches another only when every field matches, and its hash shifts whenever any setter
 * runs.
 */
package app.arcade;

import java.util.Date;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The class is final, so the instanceof test in equals cannot let a subclass make equality
 * asymmetric.
 */
public final class Arcade {
    @Nullable private String key;
    @Nullable private String uid;
    @Nullable private Integer number;
    @Nullable private String title;
    /**
     * Filled from the constructor parameter kunnr and printed under the label kunnr by toString,
     * although its accessors use the name customerNumber.
     */
    @Nullable private String customerNumber;
    @Nullable private String name;
    @Nullable private String address;
    @Nullable private String zip;
    @Nullable private String city;
    /**
     * latitude, longitude and distance are boxed and may be null. Callers must check before
     * unboxing, because auto-unboxing a null getLatitude, getLongitude or getDistance result
     * throws NullPointerException.
     */
    @Nullable private Double latitude;
    @Nullable private Double longitude;
    /**
     * A primitive, unlike the boxed fields above. The 0 set by the no-arg constructor cannot be
     * told apart from an explicit zero, and hashCode adds the value directly.
     */
    private int concession;
    @Nullable private Date lastCheck;
    @Nullable private Boolean payed;
    @Nullable private Float distance;
    @Nullable private String image;
    @Nullable private String imagePaths;
    private int slotNovoline;
    private int slotGauselmann;
    private int slotBally;
    private int slotPsmtec;
    private int slotOther;
    private int changer1;
    private int changer2;
    private int changer3;
    private int changer4;
    private int changer5;
    private int changer6;
    private int terminalLoewen;
    private int terminalAdp;
    private int terminalOther;
    /**
     * A String rather than a boolean, and required non-null: hashCode calls isClosed.hashCode()
     * with no null guard, and setIsClosed rejects null.
     */
    @NotNull private String isClosed;
    @Nullable private String isFullSurveyActive;
    /**
     * A primitive that defaults to false; hashCode folds it in as 1 or 0.
     */
    private boolean alreadyChecked;
    @NotNull private String type;


    // Defaults: isClosed is "0", type is empty, everything else null, 0 or false.
    public Arcade() {
        // The arguments map positionally onto the full constructor. "0" and "" are the only
        // non-null reference defaults, landing in isClosed and type, which are the two fields
        // hashCode dereferences without a check, so hashing a default instance does not throw.
        this(null, null, null,
            null, null, null,
            null, null, null,
            null, null, 0,
            null, null, null,
            null, null, 0,
            0, 0, 0,
            0, 0, 0,
            0, 0, 0,
            0, 0, 0,
            0, "0", null,
            false, "");
    }

    /**
     * Copies each argument into its field without any check. The parameter order matches the field
     * declaration order, which equals, hashCode and toString also follow. Callers must pass
     * non-null isClosed and type: unlike setIsClosed and setType, this constructor does not test
     * them, and a null would only surface later as a NullPointerException from hashCode. The
     * parameter kunnr is stored in customerNumber.
     */
    public Arcade(@Nullable String key, @Nullable String uid, @Nullable Integer number,
                  @Nullable String title, @Nullable String kunnr, @Nullable String name,
                  @Nullable String address, @Nullable String zip, @Nullable String city,
                  @Nullable Double latitude, @Nullable Double longitude, int concession,
                  @Nullable Date lastCheck, @Nullable Boolean payed,
                  @Nullable Float distance, @Nullable String image, @Nullable String imagePaths,
                  int slotNovoline, int slotGauselmann, int slotBally, int slotPsmtec, int slotOther,
                  int changer1, int changer2, int changer3, int changer4, int changer5, int changer6,
                  int terminalLoewen, int terminalAdp, int terminalOther,
                  @NotNull String isClosed, @Nullable String isFullSurveyActive,
                  boolean alreadyChecked, @NotNull String type)
    {
        this.key = key;
        this.uid = uid;
        this.number = number;
        this.title = title;
        this.customerNumber = kunnr;
        this.name = name;
        this.address = address;
        this.zip = zip;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.concession = concession;
        this.lastCheck = lastCheck;
        this.payed = payed;
        this.distance = distance;
        this.image = image;
        this.imagePaths = imagePaths;

        this.slotNovoline = slotNovoline;
        this.slotGauselmann = slotGauselmann;
        this.slotBally = slotBally;
        this.slotPsmtec = slotPsmtec;
        this.slotOther = slotOther;

        this.changer1 = changer1;
        this.changer2 = changer2;
        this.changer3 = changer3;
        this.changer4 = changer4;
        this.changer5 = changer5;
        this.changer6 = changer6;

        this.terminalLoewen = terminalLoewen;
        this.terminalAdp = terminalAdp;
        this.terminalOther = terminalOther;

        this.isClosed = isClosed;
        this.isFullSurveyActive = isFullSurveyActive;

        this.alreadyChecked = alreadyChecked;
        this.type = type;
    }

    @Nullable
    public final String getKey() {
        return this.key;
    }

    @Nullable
    public final String getCustomerNumber() {
        return customerNumber;
    }

    /**
     * Returns the stored Date itself, not a copy. Mutating it through this reference changes this
     * instance's equality and hash without any setter running.
     */
    @Nullable
    public final Date getLastCheck() {
        return lastCheck;
    }

    @Nullable
    public final String getName() {
        return name;
    }

    @Nullable
    public final String getAddress() {
        return address;
    }

    @Nullable
    public final String getZip() {
        return zip;
    }

    @Nullable
    public final String getCity() {
        return city;
    }

    @Nullable
    public final Double getLatitude() {
        return latitude;
    }

    @Nullable
    public final Double getLongitude() {
        return longitude;
    }

    @Nullable
    public final Float getDistance() {
        return distance;
    }

    @Nullable
    public final String getImage() {
        return image;
    }

    @Nullable
    public final String getImagePaths() {
        return this.imagePaths;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    public final int getConcession() {
        return this.concession;
    }

    public final int getSlotNovoline() {
        return this.slotNovoline;
    }

    public final int getSlotGauselmann() {
        return this.slotGauselmann;
    }

    public final int getSlotBally() {
        return this.slotBally;
    }

    public final int getSlotPsmtec() {
        return this.slotPsmtec;
    }

    public final int getSlotOther() {
        return this.slotOther;
    }

    public final int getTerminalLoewen() {
        return this.terminalLoewen;
    }

    public final int getTerminalAdp() {
        return this.terminalAdp;
    }

    public final int getTerminalOther() {
        return this.terminalOther;
    }

    public final int getChanger1() {
        return this.changer1;
    }

    public final int getChanger2() {
        return this.changer2;
    }

    public final int getChanger3() {
        return this.changer3;
    }

    public final int getChanger4() {
        return this.changer4;
    }

    public final int getChanger5() {
        return this.changer5;
    }

    @NotNull
    public final String getIsClosed() {
        return this.isClosed;
    }

    @NotNull
    public final String getType() {
        return type;
    }

    public final boolean isAlreadyChecked() {
        return this.alreadyChecked;
    }

    public final void setNumber(@Nullable Integer number) {
        this.number = number;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    public final void setSlotNovoline(int slotNovoline) {
        this.slotNovoline = slotNovoline;
    }

    public final void setSlotGauselmann(int slotGauselmann) {
        this.slotGauselmann = slotGauselmann;
    }

    public final void setSlotBally(int slotBally) {
        this.slotBally = slotBally;
    }

    public final void setSlotPsmtec(int slotPsmtec) {
        this.slotPsmtec = slotPsmtec;
    }

    public final void setSlotOther(int slotOther) {
        this.slotOther = slotOther;
    }

    public final void setTerminalLoewen(int terminalLoewen) {
        this.terminalLoewen = terminalLoewen;
    }

    public final void setTerminalAdp(int terminalAdp) {
        this.terminalAdp = terminalAdp;
    }

    public final void setTerminalOther(int terminalOther) {
        this.terminalOther = terminalOther;
    }

    /**
     * Stores the caller's Date reference directly, so later changes the caller makes to that Date
     * show up in this instance.
     */
    public final void setLastCheck(@Nullable Date lastCheck) {
        this.lastCheck = lastCheck;
    }

    public final void setKey(@Nullable String key) {
        this.key = key;
    }

    public final void setCustomerNumber(@Nullable String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    public final void setCity(@Nullable String city) {
        this.city = city;
    }

    public final void setZip(@Nullable String zip) {
        this.zip = zip;
    }

    public final void setAddress(@Nullable String address) {
        this.address = address;
    }

    public final void setLatitude(@Nullable Double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(@Nullable Double longitude) {
        this.longitude = longitude;
    }

    public final void setConcession(int concession) {
        this.concession = concession;
    }

    public final void setDistance(@Nullable Float distance) {
        this.distance = distance;
    }

    public final void setImage(@Nullable String image) {
        this.image = image;
    }

    public final void setImagePaths(@Nullable String imagePaths) {
        this.imagePaths = imagePaths;
    }

    public final void setChanger1(int changer1) {
        this.changer1 = changer1;
    }

    public final void setChanger2(int changer2) {
        this.changer2 = changer2;
    }

    public final void setChanger3(int changer3) {
        this.changer3 = changer3;
    }

    public final void setChanger4(int changer4) {
        this.changer4 = changer4;
    }

    public final void setChanger5(int changer5) {
        this.changer5 = changer5;
    }

    public final void setIsClosed(@NotNull String isClosed) {
        // Throws before the field is touched if the argument is null, which keeps isClosed
        // non-null for hashCode. The second argument is only the name the library puts in the
        // exception message.
        Intrinsics.checkNotNullParameter(isClosed, "<set-?>");
        this.isClosed = isClosed;
    }

    public final void setAlreadyChecked(boolean alreadyChecked) {
        this.alreadyChecked = alreadyChecked;
    }

    public final void setType(@NotNull String type) {
        // Same guard as setIsClosed, keeping type non-null for hashCode.
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Arcade)) {
            return false;
        }
        Arcade other = (Arcade) o;
        // Every field takes part, in declaration order, and evaluation stops at the first
        // mismatch. Any field added later must also go here and into hashCode, or equal objects
        // may hash differently.
        return Objects.equals(key, other.key)
            && Objects.equals(uid, other.uid)
            && Objects.equals(number, other.number)
            && Objects.equals(title, other.title)
            && Objects.equals(customerNumber, other.customerNumber)
            && Objects.equals(name, other.name)
            && Objects.equals(address, other.address)
            && Objects.equals(zip, other.zip)
            && Objects.equals(city, other.city)
            && Objects.equals(latitude, other.latitude)
            && Objects.equals(longitude, other.longitude)
            && concession == other.concession
            && Objects.equals(lastCheck, other.lastCheck)
            && Objects.equals(payed, other.payed)
            && Objects.equals(distance, other.distance)
            && Objects.equals(image, other.image)
            && Objects.equals(imagePaths, other.imagePaths)
            && slotNovoline == other.slotNovoline
            && slotGauselmann == other.slotGauselmann
            && slotBally == other.slotBally
            && slotPsmtec == other.slotPsmtec
            && slotOther == other.slotOther
            && changer1 == other.changer1
            && changer2 == other.changer2
            && changer3 == other.changer3
            && changer4 == other.changer4
            && changer5 == other.changer5
            && changer6 == other.changer6
            && terminalLoewen == other.terminalLoewen
            && terminalAdp == other.terminalAdp
            && terminalOther == other.terminalOther
            && Objects.equals(isClosed, other.isClosed)
            && Objects.equals(isFullSurveyActive, other.isFullSurveyActive)
            && alreadyChecked == other.alreadyChecked
            && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        int result = key == null ? 0 : key.hashCode();
        result = result * 31 + (uid == null ? 0 : uid.hashCode());
        result = result * 31 + (number == null ? 0 : number.hashCode());
        result = result * 31 + (title == null ? 0 : title.hashCode());
        result = result * 31 + (customerNumber == null ? 0 : customerNumber.hashCode());
        result = result * 31 + (name == null ? 0 : name.hashCode());
        result = result * 31 + (address == null ? 0 : address.hashCode());
        result = result * 31 + (zip == null ? 0 : zip.hashCode());
        result = result * 31 + (city == null ? 0 : city.hashCode());
        result = result * 31 + (latitude == null ? 0 : latitude.hashCode());
        result = result * 31 + (longitude == null ? 0 : longitude.hashCode());
        result = result * 31 + concession;
        result = result * 31 + (lastCheck == null ? 0 : lastCheck.hashCode());
        result = result * 31 + (payed == null ? 0 : payed.hashCode());
        result = result * 31 + (distance == null ? 0 : distance.hashCode());
        result = result * 31 + (image == null ? 0 : image.hashCode());
        result = result * 31 + (imagePaths == null ? 0 : imagePaths.hashCode());
        result = result * 31 + slotNovoline;
        result = result * 31 + slotGauselmann;
        result = result * 31 + slotBally;
        result = result * 31 + slotPsmtec;
        result = result * 31 + slotOther;
        result = result * 31 + changer1;
        result = result * 31 + changer2;
        result = result * 31 + changer3;
        result = result * 31 + changer4;
        result = result * 31 + changer5;
        result = result * 31 + changer6;
        result = result * 31 + terminalLoewen;
        result = result * 31 + terminalAdp;
        result = result * 31 + terminalOther;
        // isClosed and type are dereferenced directly, relying on both being non-null; a null here
        // throws NullPointerException.
        result = result * 31 + isClosed.hashCode();
        result = result * 31 + (isFullSurveyActive == null ? 0 : isFullSurveyActive.hashCode());
        result = result * 31 + (alreadyChecked ? 1 : 0);
        result = result * 31 + type.hashCode();
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        return "Arcade(key=" + this.key + ", uid=" + this.uid + ", number=" + this.number + ", title=" + this.title + ", kunnr=" + this.customerNumber + ", name=" + this.name + ", address=" + this.address + ", zip=" + this.zip + ", city=" + this.city + ", latitude=" + this.latitude + ", longitude=" + this.longitude + ", concession=" + this.concession + ", lastCheck=" + this.lastCheck + ", payed=" + this.payed + ", distance=" + this.distance + ", image=" + this.image + ", imagePaths=" + this.imagePaths + ", slotNovoline=" + this.slotNovoline + ", slotGauselmann=" + this.slotGauselmann + ", slotBally=" + this.slotBally + ", slotPsmtec=" + this.slotPsmtec + ", slotOther=" + this.slotOther + ", changer1=" + this.changer1 + ", changer2=" + this.changer2 + ", changer3=" + this.changer3 + ", changer4=" + this.changer4 + ", changer5=" + this.changer5 + ", changer6=" + this.changer6 + ", terminalLoewen=" + this.terminalLoewen + ", terminalAdp=" + this.terminalAdp + ", terminalOther=" + this.terminalOther + ", isClosed=" + this.isClosed + ", isFullSurveyActive=" + this.isFullSurveyActive + ", alreadyChecked=" + this.alreadyChecked + ", type=" + this.type + ')';
    }
}
