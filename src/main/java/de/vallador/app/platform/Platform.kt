/*
 * Holds one platform's configuration, host parts, style sheet URL and color set, and derives the
 * server base URI from them. That base URI feeds a short list of offline resources (the optional
 * style sheet plus the app script). The public methods register that list with an
 * OfflineResourceService, look it up there, or remove it. Unregistering removes only the entries
 * the service currently returns for those URLs.
 */
package de.vallador.app.platform

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import de.vallador.app.R
import de.vallador.app.dao.OfflineResource
import de.vallador.app.offline.OfflineResourceService
import de.ralsalia.android.common.Configuration
import java.net.MalformedURLException
import java.net.URL

data class Platform(val configuration: Configuration, val name: String?, val subdomain: String, val domain: String?, val platformStyleURL: URL?, val colors: ColorSet, var platformId: Int?, var platformName: String?, var platformType: String?, var platformUrl: String?) {
    /**
     * Each color defaults to 0 when omitted; defaultValues supplies a full palette instead.
     */
    data class ColorSet(val headline: Int = 0, val primary: Int = 0, val secondary: Int = 0, val header: Int = 0) {
        companion object {
            fun defaultValues(): ColorSet {
                fun color(hex: String) = Color.parseColor(hex)
                return ColorSet(
                    color("#4B4A4A"), // headline
                    color("#811518"), // primary
                    color("#dddddd"), // secondary
                    Color.WHITE // header
                )
            }
        }
    }

    fun getBaseURI(): String {
        val s = StringBuilder()
        if (configuration.getBoolean("server.https"))
            s.append("https://")
        else
            s.append("http://")

        s.append(subdomain)
        s.append('.')

        if (domain == null)
            s.append(configuration.getString("server.tld"))
        else
            s.append(domain)

        val pathPrefix = configuration.getString("server.pathPrefix")
        if (subdomain != "default" && pathPrefix.isNotEmpty()) {
            s.append('/')
            s.append(pathPrefix)
        }

        return s.toString()
    }



    /**
     * Pairs each URL with its MIME type; the checked MalformedURLException from building a URL out
     * of the configured base is rethrown unchecked.
     */
    private fun getSpecificOfflineResources(): List<Pair<URL, String>> {
        try {
            val resources = ArrayList<Pair<URL, String>>()
            platformStyleURL?.let {
                resources.add(it to "text/css")
            }


            // The base URI never ends in a slash, so this path adds exactly one separator.
            resources.add(URL("${getBaseURI()}/js/app.min.js") to "text/javascript")

            return resources
        } catch (e: MalformedURLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Keeps only resources the service already knows; a URL for which the service returns null is
     * skipped.
     */
    fun getSpecificOfflineResources(resourceService: OfflineResourceService):
             Collection<OfflineResource> {
        val resources = getSpecificOfflineResources()
        val l = ArrayList<OfflineResource>(resources.size)
        for (p in resources) {
            if(resourceService.get(p.first)!=null){
                l.add(resourceService.get(p.first)!!)
            }

        }
        return l
    }

    /**
     * Registers each URL with its MIME type and the fixed value 10080, returning the service's
     * results in list order.
     */
    fun registerSpecificOfflineResources(resourceService: OfflineResourceService):
            Collection<OfflineResource> {
        val resources = getSpecificOfflineResources()
        val l = ArrayList<OfflineResource>(resources.size)
        for (p in resources) {
            l.add(resourceService.register(p.first, p.second, 10080))
        }
        return l
    }

    fun unregisterSpecificOfflineResources(resourceService: OfflineResourceService) {
        for (resource in getSpecificOfflineResources(resourceService)) {
            resourceService.remove(resource.url)
        }
    }

    /**
     * Ignores the platform's own data and returns the bundled default logo.
     */
    fun loadLogoFromContext(context: Context): Drawable {
        val res = context.resources
        return res.getDrawable(R.mipmap.default_platform_logo)
    }

    companion object {
        const val PLATFORM_URL_UNKNOWN = ""
        const val PLATFORM_NAME_UNKNOWN = ""
        const val PLATFORM_ID_UNKNOWN = -1
    }
}
