package de.vallador.shared.config

/**
 * The country edition of the app. codeName goes into the User-Agent ("cb{codeName}-…"), the
 * association domains mark platforms of the association, and xRequestedWith is the value the
 * backend and the platform pages expect in X-REQUESTED-WITH.
 */
sealed class Country(
    val codeName: String,
    val xRequestedWith: String,
    val associationDomains: List<String> = emptyList(),
) {
    class DE(xRequestedWith: String) : Country("de", xRequestedWith)
    class AT(xRequestedWith: String) : Country("at", xRequestedWith)
    class BE(xRequestedWith: String) : Country("be", xRequestedWith)
    class ES(xRequestedWith: String) : Country("es", xRequestedWith)
    class IT(xRequestedWith: String) : Country("it", xRequestedWith)
    class CH(xRequestedWith: String) : Country("ch", xRequestedWith)
}
