/*
 * Draws the logo as a filled circle in the brand's primary colour, alone for Mark or beside the
 * app name for Lockup. Colours come from LocalBrandColors, so the logo follows whichever brand
 * palette the enclosing theme provides.
 */
package app.brand

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.ui.theme.LocalBrandColors
import net.mivalin.elmbridge.R

/** Mark: the round sign alone. Lockup: the sign with the app's name. */
enum class BrandKind {
    Mark,
    Lockup,
}

/** The app's logo, a placeholder: a solid circle in the brand colour, with the name for a lockup. */
@Composable
fun brandImage(modifier: Modifier, kind: BrandKind, contentDescription: String? = null) {
    val brand = LocalBrandColors.current
    // Semantics are added only when a description is given; with null the logo carries no
    // accessibility description.
    val described = if (contentDescription == null) Modifier else Modifier.semantics {
        this.contentDescription = contentDescription
    }
    when (kind) {
        // The circle has no size of its own, so the caller's modifier must give it one or it takes
        // up no space.
        BrandKind.Mark -> Box(modifier.then(described).background(brand.primary, CircleShape))
        // The caller's modifier and description go on the whole row. Only the circle's size is
        // fixed, at 40 dp, and the row spaces its items 8 dp apart and centres them.
        BrandKind.Lockup -> Row(
            modifier.then(described),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(40.dp).background(brand.primary, CircleShape))
            // The name uses the same primary colour as the circle.
            Text(stringResource(R.string.app_name), color = brand.primary, style = MaterialTheme.typography.titleLarge)
        }
    }
}
