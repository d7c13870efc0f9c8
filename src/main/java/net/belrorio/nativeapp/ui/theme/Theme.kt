/*
 * Wraps content in one fixed dark Material 3 color scheme, with no light or dynamic variant.
 */
package net.belrorio.nativeapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colors are ARGB with full alpha, and each on* color is for content drawn over its paired color.
 */
private val BelrorioColorScheme = darkColorScheme(
    primary = Color(0xFFF0C15A),
    onPrimary = Color(0xFF1A1A12),
    secondary = Color(0xFF8EC07C),
    onSecondary = Color(0xFF102012),
    background = Color(0xFF08140C),
    onBackground = Color(0xFFF7F4E8),
    surface = Color(0xFF122118),
    onSurface = Color(0xFFF7F4E8)
)

@Composable
fun BelrorioNativeTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = BelrorioColorScheme,
        content = content
    )
}
