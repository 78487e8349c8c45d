/*
 * Value holder pairing a bookmark ID with a location ID, matching one BOOKMARK_LOCATION row. Both
 * fields are nullable Long, and the no-argument constructor leaves them null.
 */
package de.vallador.app.dao;

public class BookmarkLocation {

    private Long bookmarkID;
    private Long locationID;

    public BookmarkLocation() {
    }

    public BookmarkLocation(Long bookmarkID, Long locationID) {
        this.bookmarkID = bookmarkID;
        this.locationID = locationID;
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

}
