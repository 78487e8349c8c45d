package de.vallador.app.dao;

import android.content.Context;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>
 * A resource that should be available offline. If the configured time-to-live
 * (TTL) value is exceeded, an update of the resource will be scheduled.
 * </p>
 * 
 */
public class OfflineResource {

	private String mimeType;

	// primary key
	private String urlString;

	private String offlineFileName;

	/** In minutes */
	private Integer TTL;

	// These are not part of the GreenDAO entity
	private Context context;

	/**
	 * Parsed form of urlString, kept only as a cache; getURL re-parses whenever the two no longer
	 * match.
	 */
	private URL _uriCache;

	public OfflineResource() {
	}

	public OfflineResource(String urlString) {
		this.urlString = urlString;
	}

	public OfflineResource(String mimeType, String urlString,
			String offlineFileName, Integer TTL) {
		this.mimeType = mimeType;
		this.urlString = urlString;
		this.offlineFileName = offlineFileName;
		this.TTL = TTL;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getOfflineFileName() {
		return offlineFileName;
	}

	public void setOfflineFileName(String offlineFileName) {
		this.offlineFileName = offlineFileName;
	}

	/**
	 * @return the time-to-live for this resource after which a new version must
	 *         be fetched, in minutes. Note: the TTL period is reset after every
	 *         successful update.
	 */
	public Integer getTTL() {
		return TTL;
	}

	public void setTTL(Integer TTL) {
		this.TTL = TTL;
	}

	/**
	 * The context is not stored in the table, so it must be set after loading an entity and before
	 * open, needsUpdate, update or deleteOfflineVersion.
	 */
	public void setBackingContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the backing URL of this offline resource.
	 */
	public URL getURL() {
		// Compares against the string so a change made through setUrlString is picked up on the
		// next call.
		if (_uriCache == null || !_uriCache.toString().equals(urlString))
			try {
				_uriCache = new URL(getUrlString());
			} catch (MalformedURLException e) {
				// A bad URL surfaces as an unchecked exception, so callers that only catch
				// IOException in open or update will not catch it.
				throw new RuntimeException("Invalid resource URI: "
						+ e.getMessage(), e);
			}

		return _uriCache;
	}

	/**
	 * Sets both fields together so the cache check in getURL matches and no re-parse happens.
	 */
	public void setURL(URL url) {
		this._uriCache = url;
		setUrlString(url.toString());
	}

	/**
	 * <p>
	 * Returns an input stream of the resource content. If either the resource
	 * does not have an
	 * offline version yet or {@linkplain #needsUpdate()} returns <code>true</code>, an
	 * update will be performed ("blocking"). If the update fails and there is
	 * an offline version, an input stream of the offline version is returned.
	 * </p>
	 */
	public InputStream open() throws IOException {
		// A fresh local copy is returned as is. If it disappears between the check and the open, a
		// download is forced instead.
		if (!needsUpdate()) {
			try {
				return new FileInputStream(localFile());
			} catch (FileNotFoundException e) {
				try {
					update();
				} catch (IOException e1) {
					throw new IOException(
							"Cannot open resource: no offline version; download failed: "
									+ e1.getMessage(), e1);
				}
				return new FileInputStream(localFile());
			}
		} else {
			// A stale copy is refreshed first. If the download fails, the old copy is still
			// served.
			try {
				update();
			} catch (IOException e) {
				try {
					return new FileInputStream(localFile());
				} catch (FileNotFoundException e1) {
					throw new IOException(
							"Cannot open resource: no offline version; download failed: "
									+ e.getMessage(), e);
				}
			}
		}
		return new FileInputStream(localFile());
	}

	/**
	 * @return <code>true</code> if either this resource has never been updated
	 *         or if the configured TTL value has been exceeded.
	 */
	public boolean needsUpdate() {
		File localFile = localFile();
		if (!localFile.exists())
			return true;

		// A null TTL means no limit: a local copy stays fresh.
		if (getTTL() == null)
			return false;

		// Freshness is measured from the file's modification time, so every rewrite restarts the
		// TTL. For example, a file written at 10:00 with a TTL of 60 stays fresh until 11:00.
		Calendar lastUpdated = GregorianCalendar.getInstance();
		lastUpdated.setTime(new Date(localFile.lastModified()));
		lastUpdated.add(GregorianCalendar.MINUTE, getTTL());

		// The comparison is strict, so at exactly the expiry instant an update is needed.
		if (lastUpdated.getTime().getTime() > new Date().getTime())
			return false;

		return true;
	}

	/***
	 * Updates the offline version of this resource from the network if the TTL
	 * value has been exceeded, or if ignoreTTL is true.
	 *
	 * @param ignoreTTL
	 *            if TRUE, performs an update from the network regardless of the
	 *            TTL status.
	 *
	 * @throws IOException
	 */
	public void update(boolean ignoreTTL) throws IOException {
		if (!ignoreTTL && !needsUpdate())
			return;

		Assert.notNull(context, "No backingContext set. Use #setBackingContext");
		Assert.notNull(offlineFileName,
				"No offlineFileName set; do not use OfflineResource directly; instead, use an OfflineResourceService");

		Logger.get(getClass()).debug("Updating offline resource " + this);
		try (InputStream in = getURL().openStream()) {
			// The download goes to a file beside the local copy, which it replaces only once
			// complete, so a connection that breaks off leaves the existing copy untouched.
			File download = new File(localFile().getPath() + ".part");
			try (OutputStream out = new FileOutputStream(download)) {
				byte buf[] = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			}
			if (!download.renameTo(localFile()))
				throw new IOException("Cannot replace the offline version of " + this);

			Logger.get(getClass()).debug(
					"Successfully updated offline resource " + this);
		}
	}

	/**
	 * Updates the offline version of this resource from the network regardless
	 * of the TTL status.
	 *
	 * @throws IOException
	 */
	public void update() throws IOException {
		update(true);
	}

	public void deleteOfflineVersion() {
		localFile().delete();
	}

	// KEEP METHODS - put your custom methods here

	@Override
	public String toString() {
		return urlString;
	}

	private File localFile() {
		// Files live in the app-private "offline_resources" directory, keyed only by
		// offlineFileName, so resources that share a name share a file.
		File dir = context.getDir("offline_resources", Context.MODE_PRIVATE);
		return new File(dir, getOfflineFileName());
	}

	// KEEP METHODS END

}
