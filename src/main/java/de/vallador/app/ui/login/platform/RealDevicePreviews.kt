package de.vallador.app.ui.login.platform

import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

/** Previews on a small and a large phone. */
@Preview(name = "small phone", device = Devices.NEXUS_5, showBackground = true)
@Preview(name = "large phone", device = Devices.PIXEL_7_PRO, showBackground = true)
annotation class RealDevicePreviews
