/*
 * Holds one motel's listing data as a Realm-persisted object keyed by an integer code, with plain
 * getters and setters over each field. Besides listing attributes such as location, prices,
 * booking options and rating counts, it carries distance, duracion and tiempo, which Realm stores
 * as well because none of them is marked ignored. Equality and hashing both rest on code alone, so
 * two instances with the same code count as one motel in sets and maps.
 */
package cl.torvitro.moteles.objeto;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Motel extends RealmObject implements Serializable{

    /**
     * Realm primary key: at most one stored Motel can exist per code value, and an instance whose
     * code was never set holds zero.
     */
    @PrimaryKey
    private  int code;
    private  int region;
    private  int locality;
    private  String name;
    private  String address;
    private  String description;
    /**
     * Boxed Boolean, unlike the primitive booleans further down, so it is null until set; its
     * accessors are named getAllowStamps and setAllowStamps.
     */
    private  Boolean allowsStamps;
    private  int stamps;
    /**
     * Boxed Double, as are latitud and longitud, so each may be null and callers that unbox them
     * need a null check first.
     */
    private  Double stampsDiscount;
    private  String phone;
    private  String bookingPhone;
    private  Boolean featured;
    private  Double latitud;
    private  Double longitud;
    private  int services;
    private  int visibility;
    private  int comments;
    private  double rating;
    private  int valorations;
    private  String bookingType;
    private  String updated;
    private  String valorationUpdated;
    private  int minPrice;
    private  int maxPrice;
    private  int listingPriority;
    private  int performanceTier;
    private  boolean expressBookings;
    private  boolean scheduledBookings;
    private  int BookingAnticipationHours;
    private  String moteltags;
    private  String firstCat;

    /**
     * Boxed Float, so distance stays null until set; it and the two fields that follow are
     * persisted like the rest, since Realm skips only ignored or static fields.
     */
    private Float distance;
    private String duracion;

    private int images;
    private double tiempo;
    private boolean motelHasSuite;
    private String motelUrlSuite;


    public String getMotelUrlSuite() {
        return motelUrlSuite;
    }

    public void setMotelUrlSuite(String motelUrlSuite) {
        this.motelUrlSuite = motelUrlSuite;
    }

    public boolean isMotelHasSuite() {
        return motelHasSuite;
    }

    public void setMotelHasSuite(boolean motelHasSuite) {
        this.motelHasSuite = motelHasSuite;
    }

    public int getImages() {
        return images;
    }

    public void setImages(int images) {
        this.images = images;
    }

    public double getTiempo() {
        return tiempo;
    }

    public void setTiempo(double tiempo) {
        this.tiempo = tiempo;
    }

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    /**
     * Public no-argument constructor, which Realm requires in order to build instances when it
     * reads stored rows.
     */
    public Motel() {

    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getLocality() {
        return locality;
    }

    public void setLocality(int locality) {
        this.locality = locality;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBookingPhone() {
        return bookingPhone;
    }

    public void setBookingPhone(String bookingPhone) {
        this.bookingPhone = bookingPhone;
    }

    public Double getLatitud() {
        return latitud;
    }

    public void setLatitud(Double latitud) {
        this.latitud = latitud;
    }

    public Double getLongitud() {
        return longitud;
    }

    public void setLongitud(Double longitud) {
        this.longitud = longitud;
    }

    public int getServices() {
        return services;
    }

    public void setServices(int services) {
        this.services = services;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * May return null because the allowsStamps field itself is boxed, unlike getExpressBookings,
     * whose field is a primitive.
     */
    public Boolean getAllowStamps() {
        return allowsStamps;
    }

    public void setAllowStamps(Boolean allowsStamps) {
        this.allowsStamps = allowsStamps;
    }

    public int getStamps() {
        return stamps;
    }

    public void setStamps(int stamps) {
        this.stamps = stamps;
    }

    public Double getStampsDiscount() {
        return stampsDiscount;
    }

    public void setStampsDiscount(Double stampsDiscount) {
        this.stampsDiscount = stampsDiscount;
    }

    /**
     * Returns the boxed field directly, so the result is null when featured was never set.
     */
    public Boolean getFeatured() {
        return featured;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getValorations() {
        return valorations;
    }

    public void setValorations(int valorations) {
        this.valorations = valorations;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getValorationUpdated() {
        return valorationUpdated;
    }

    public void setValorationUpdated(String valorationUpdated) {
        this.valorationUpdated = valorationUpdated;
    }

    public String getFirstCat() {
        return firstCat;
    }

    public void setFirstCat(String firstCat) {
        this.firstCat = firstCat;
    }

    public String getMotelTags() {
        return moteltags;
    }

    /**
     * Stores the whole string as given under moteltags; any separator between tags inside it is
     * not interpreted here.
     */
    public void setMotelTags(String moteltags) {
        this.moteltags = moteltags;
    }

    /**
     * Compares only code, in step with hashCode; the argument is cast to Motel without a type or
     * null check, so callers must pass a non-null Motel.
     */
    public boolean equals(Object e) {
        return this.code == ((Motel)e).getCode();
    }

    @Override
    public int hashCode() {
        // Uses the code itself as the hash, so equal codes give equal hashes as equals needs; two
        // Motel objects with code 42 and different names both hash to 42 and compare equal.
        return getCode();
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getListingPriority() {
        return listingPriority;
    }

    public void setListingPriority(int listingPriority) {
        this.listingPriority = listingPriority;
    }

    public int getPerformanceTier() {
        return performanceTier;
    }

    public void setPerformanceTier(int performanceTier) {
        this.performanceTier = performanceTier;
    }

    /**
     * Autoboxes the primitive expressBookings field, so the result is never null.
     */
    public Boolean getExpressBookings() {
        return expressBookings;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws
     * NullPointerException; setScheduledBookings behaves the same way.
     */
    public void setExpressBookings(Boolean expressBookings) {
        this.expressBookings = expressBookings;
    }

    public Boolean getScheduledBookings() {
        return scheduledBookings;
    }

    public void setScheduledBookings(Boolean scheduledBookings) {
        this.scheduledBookings = scheduledBookings;
    }

    public int getBookingAnticipationHours() {
        return BookingAnticipationHours;
    }

    public void setBookingAnticipationHours(int BookingAnticipationHours) {
        this.BookingAnticipationHours = BookingAnticipationHours;
    }

}
