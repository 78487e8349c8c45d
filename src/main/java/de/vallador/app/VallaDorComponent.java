/*
 * Dagger component built from VallaDorModule and marked @Singleton, so the module's @Singleton
 * providers yield one instance per component. Each inject method fills the @Inject fields of the
 * given application or activity type.
 */
package de.vallador.app;

import dagger.Component;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.onboarding.OnBoardingActivity;
import de.vallador.app.scanner.ScannerActivity;
import de.vallador.app.website.WebsiteActivity;

import javax.inject.Singleton;

@Component(modules = VallaDorModule.class)
@Singleton
public interface VallaDorComponent {

    void inject(VallaDorApplication vallaDorApplication);

    void inject(StartActivity startActivity);

    void inject(SetupActivity setupActivity);

    void inject(OnBoardingActivity onBoardingActivity);

    void inject(ScannerActivity scannerActivity);

    void inject(CouponDetailActivity couponDetailActivity);

    void inject(WebsiteActivity websiteActivity);

    void inject(DebugActivity debugActivity);

    /**
     * ConfigActivity receives its Configuration through this method.
     */
    void inject(ConfigActivity configActivity);

    void inject(OfflineModeActivity offlineModeActivity);


}
