package de.ralsalia.android.common.util;

import android.content.Context;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.DataAccessException;
import de.ralsalia.android.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Utility methods for I/O-related functions
 */
public final class IOUtil {

    private static final Logger log = Logger.get(IOUtil.class);

    private IOUtil() {
    }

    /**
     * Gets an asset as string
     *
     * @param context   The application context
     * @param assetPath The path to the asset file
     * @return The content of the asset as string
     */
    public static String getAssetAsString(Context context, String assetPath) {
        Assert.notNull(context, "context cannot be null");
        Assert.notEmpty(assetPath, "path cannot be null or empty");

        // This stream is owned here and closed by getStreamAsString, because closeStream is true.
        InputStream is;
        try {
            is = context.getAssets().open(assetPath);
        } catch (IOException e) {
            // An open failure becomes an unchecked DataAccessException that names the path.
            throw new DataAccessException("An error occurred while opening asset "
                    + assetPath, e);
        }
        return getStreamAsString(is, true);
    }

    /**
     * Gets a stream as string
     *
     * @param in          The InputStream (its data must be encoded as UTF-8)
     * @param closeStream true if the stream should be closes after reading it completely, otherwise false
     * @return The content of the stream as string
     */
    public static String getStreamAsString(InputStream in, boolean closeStream) {

        Assert.notNull(in, "in cannot be null");

        try {
            StringBuilder sb = new StringBuilder();
            // The bytes are always decoded as UTF-8, whatever the stream holds. The reader is not
            // closed, so closing depends only on closeStream.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            // The last chunk may be partial, so only "read" chars are appended.
            char[] tmpReadBuffer = new char[256];
            int read;
            while ((read = br.read(tmpReadBuffer)) != -1) {
                sb.append(tmpReadBuffer, 0, read);
            }
            return sb.toString();

        } catch (IOException e) {
            throw new DataAccessException("An error occurred while reading from InputStream", e);
        } finally {
            // When closeStream is false the caller keeps ownership of the stream. A close failure
            // is only logged, so it never replaces the result or the read exception.
            if (closeStream)
                try {
                    in.close();
                } catch (IOException e) {
                    log.error("An error occurred while closing InputStream", e);
                }
        }
    }

    /**
     * Opens an InputStream from a URL (GET)
     *
     * @param urlStr           The URL as string
     * @param connectTimeoutMs The connect and read timeout in milliseconds. 0 means no timeout.
     * @return An InputStream
     */
    public static InputStream openStream(String urlStr, int connectTimeoutMs) {
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it is
            // wrapped as well.
            URL url = new URL(urlStr);
            URLConnection c = url.openConnection();
            // The same value limits both connecting and each read. 0 waits indefinitely. The
            // caller must close the returned stream.
            c.setConnectTimeout(connectTimeoutMs);
            c.setReadTimeout(connectTimeoutMs);
            return c.getInputStream();
        } catch (IOException e) {
            throw new DataAccessException("An error occurred while opening stream", e);
        }
    }
}
