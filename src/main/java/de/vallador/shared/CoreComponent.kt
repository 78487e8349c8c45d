/*
 * Turns build, country, backend and platform settings into a Koin dependency graph. coreModule
 * builds one config from these values and registers it, the push client and the native handler as
 * singletons. initKoin then starts Koin with that module together with the data, domain, UI and
 * API modules.
 */
package de.vallador.shared

import de.vallador.shared.config.BackendEnvironment
import de.vallador.shared.config.BuildVariant
import de.vallador.shared.config.Country
import de.vallador.shared.config.NativeAppHandler
import de.vallador.shared.config.OperatingSystem
import de.vallador.shared.config.UrlsConfig
import de.vallador.shared.config.createConfig
import de.vallador.shared.di.apiModule
import de.vallador.shared.di.dataModule
import de.vallador.shared.di.domainModule
import de.vallador.shared.di.uiModule
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

class CoreComponent(
    val variant: BuildVariant,
    val country: Country,
    val backendEnvironment: BackendEnvironment,
    val urlsConfig: UrlsConfig?,
    corePushNotificationClient: CorePushNotificationClient,
    nativeAppHandler: NativeAppHandler,
    operatingSystem: OperatingSystem,
    versionCode: String,
) {
    val coreModule: Module = module {
        // The config is computed once, when the module definition runs, so every lookup of it
        // returns the same instance.
        val config = createConfig(
            variant,
            country,
            backendEnvironment,
            this@CoreComponent.urlsConfig,
            operatingSystem,
            versionCode,
        )
        single { config }
        single { corePushNotificationClient }
        single { nativeAppHandler }
    }



    /**
     * startKoin sets up a global Koin context, so a second call to initKoin in the same process
     * fails instead of replacing the graph.
     */
    fun initKoin(): KoinApplication = startKoin {

        modules(coreModule, dataModule, domainModule, uiModule, apiModule)
    }


}
