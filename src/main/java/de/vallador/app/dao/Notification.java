/*
 * Holds one row of the NOTIFICATION table, filled and read by NotificationDao. bookmarkID and
 * locationID are stored as plain numbers; nothing here ties them to other rows. notifiedAt travels
 * as milliseconds since the epoch and comes back as a new Date.
 */
package de.vallador.app.dao;

import java.util.Date;

/**
 * Entity mapped to table "NOTIFICATION".
 */
public class Notification {

    /**
     * Null until inserted; the DAO then sets it from the new row id.
     */
    private Long id;
    private Long bookmarkID;
    private Long locationID;
    private Date notifiedAt;

    public Notification() {
    }

    public Notification(Long id) {
        this.id = id;
    }

    public Notification(Long id, Long bookmarkID, Long locationID, Date notifiedAt) {
        this.id = id;
        this.bookmarkID = bookmarkID;
        this.locationID = locationID;
        this.notifiedAt = notifiedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBookmarkID() {
        return bookmarkID;
    }

    public void setBookmarkID(Long bookmarkID) {
        this.bookmarkID = bookmarkID;
    }

    public Long getLocationID() {
        return locationID;
    }

    public void setLocationID(Long locationID) {
        this.locationID = locationID;
    }

    public Date getNotifiedAt() {
        return notifiedAt;
    }

    public void setNotifiedAt(Date notifiedAt) {
        this.notifiedAt = notifiedAt;
    }

}
