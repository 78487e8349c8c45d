package de.vallador.app.ui.login.platform

import com.journeyapps.barcodescanner.CaptureActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import de.vallador.app.R

/** zxing's scanner screen, framed by the app's own viewfinder (CBViewFinderView). */
class BarcodeCaptureActivity : CaptureActivity() {

    override fun initializeContent(): DecoratedBarcodeView {
        setContentView(R.layout.activity_barcode_capture)
        return checkNotNull(findViewById(R.id.barcode_scanner))
    }
}
