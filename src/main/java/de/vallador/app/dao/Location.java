/*
 * Holds one row of the LOCATION table; LocationDao fills it from a cursor through the
 * three-argument constructor or the setters, and writes the new row id back after an insert. Boxed
 * fields let null stand for an empty column.
 */
package de.vallador.app.dao;

/**
 * Entity mapped to table "LOCATION".
 */
public class Location {

    /**
     * Null until the row is inserted; a null id is left unbound, so SQLite picks the key.
     */
    private Long id;
    private Double latitude;
    private Double longitude;

    public Location() {
    }

    public Location(Long id) {
        this.id = id;
    }

    public Location(Long id, Double latitude, Double longitude) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

}
