package de.vallador.app.dao;

import java.util.Date;

// KEEP INCLUDES - put your custom includes here
import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;
// KEEP INCLUDES END

/**
 * Entity mapped to table "BOOKMARK".
 */
public class Bookmark {

    private Long offerId;
    private String url;
    private String category;
    /** Not-null value. */
    private String headline;
    private String claim;
    private Long logo;
    /** Not-null value. */
    private String discount;
    private Date expiresAt;
    private Date lastNotifiedAboutAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    // KEEP FIELDS - put your custom fields here
    private List<Location> locations;
    // KEEP FIELDS END

    public Bookmark() {
    }

    public Bookmark(Long offerId) {
        this.offerId = offerId;
    }

    public Bookmark(Long offerId, String url, String category, String headline, String claim, Long logo, String discount, Date expiresAt, Date lastNotifiedAboutAt) {
        this.offerId = offerId;
        this.url = url;
        this.category = category;
        this.headline = headline;
        this.claim = claim;
        this.logo = logo;
        this.discount = discount;
        this.expiresAt = expiresAt;
        this.lastNotifiedAboutAt = lastNotifiedAboutAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** Not-null value. */
    public String getHeadline() {
        return headline;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getClaim() {
        return claim;
    }

    public void setClaim(String claim) {
        this.claim = claim;
    }

    public Long getLogo() {
        return logo;
    }

    public void setLogo(Long logo) {
        this.logo = logo;
    }

    /** Not-null value. */
    public String getDiscount() {
        return discount;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Date getLastNotifiedAboutAt() {
        return lastNotifiedAboutAt;
    }

    public void setLastNotifiedAboutAt(Date lastNotifiedAboutAt) {
        this.lastNotifiedAboutAt = lastNotifiedAboutAt;
    }

    // KEEP METHODS - put your custom methods here

    /**
     * To-many relationship through BOOKMARK_LOCATION (BOOKMARK_ID = this offerId), resolved on
     * first access and cached afterwards. Link rows whose location is not stored are skipped.
     * Changes to the returned list are not persisted; insert or delete BookmarkLocation rows.
     */
    public List<Location> getLocations() {
        if (locations == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            LocationDao locationDao = daoSession.getLocationDao();
            List<BookmarkLocation> links = daoSession.getBookmarkLocationDao().queryBuilder()
                    .where(BookmarkLocationDao.Properties.BookmarkID.eq(offerId))
                    .list();
            List<Location> locationsNew = new ArrayList<Location>();
            for (BookmarkLocation link : links) {
                Location location = locationDao.load(link.getLocationID());
                if (location != null) {
                    locationsNew.add(location);
                }
            }
            synchronized (this) {
                if (locations == null) {
                    locations = locationsNew;
                }
            }
        }
        return locations;
    }

    // KEEP METHODS END

}
