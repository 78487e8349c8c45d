/*
 * Shows the brands in one horizontally scrolling row with 16dp between items, centred vertically.
 * A brand with a logo URL loads it as an image, and any other brand falls back to its name as bold
 * text.
 */
package de.vallador.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import de.vallador.app.ui.theme.AppTheme
import de.vallador.shared.data.network.platform.BrandDTO

/** The platform's teaser brands in a row: each by its logo, or by its name where it has none. */
@Composable
fun CBBrands(brands: List<BrandDTO>) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items(brands) { brand ->
            if (brand.logoUrl != null) {
                // The logo is 40dp high and scaled to fit, which keeps its aspect ratio. The brand
                // name serves as its content description.
                AsyncImage(
                    model = brand.logoUrl,
                    contentDescription = brand.name,
                    modifier = Modifier.height(40.dp),
                    contentScale = ContentScale.Fit,
                )
            } else {
                Text(text = brand.name, color = AppTheme.colors.primary, style = AppTheme.typography.bodyBold)
            }
        }
    }
}
