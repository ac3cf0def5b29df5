/*
 * Holds two fixed color schemes for a Compose UI, one light and one dark. Each is a
 * ButterflyColors built from shared swatch values, and LocalAppColors carries one scheme down the
 * tree. A composable that reads LocalAppColors.current gets the scheme supplied by the nearest
 * enclosing CompositionLocalProvider. With no provider in scope, it gets a fallback whose every
 * slot is Color.Unspecified. Top-level slots are passed by name, but most nested groups are filled
 * by position, so in those groups an argument's meaning rests only on its place in the list. Both
 * schemes are built once and never change afterwards.
 */
package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * As a Kotlin object, AppColors is created once, on first access. Its properties are set in the
 * order written: LocalAppColors, then lightColors, then darkColors. Both schemes are therefore
 * built together the first time any member is touched, even if a caller only ever uses one. Each
 * scheme is a single shared instance, so every reader sees the same object. Nothing here can be
 * reassigned, because all three are read-only vals.
 */
object AppColors {

    @JvmStatic
    val LocalAppColors: ProvidableCompositionLocal<ButterflyColors> = staticCompositionLocalOf<ButterflyColors> { unspecifiedColors() }

    /**
     * Light scheme. Several slots repeat another slot's swatch: glow and the first gradient stop
     * repeat primary, and the second stop repeats primaryVariant. They are separate arguments, so
     * changing primary alone leaves them behind. iconBackground uses Compose's ARGB Long: the
     * leading 0xCC is alpha 204 of 255, about 80% opaque. The text-input colors are one base
     * swatch at alpha 0.75, 0.5 and 0.54, about 191, 128 and 138 of 255. copy changes only alpha,
     * so a new base swatch moves all four together. IntercomActivityColors is filled by position, so its
     * seven arguments follow the constructor's parameter order. Swapping two silently exchanges
     * their roles, because every argument is a Color.
     */
    val lightColors = ButterflyColors(
        primary = swatch68,
        primaryMuted = swatch67,
        onPrimary = swatch11,
        secondary = swatch11,
        onSecondary = swatch3,
        surface = swatch10,
        surfaceDim = swatch11,
        surfaceBright = swatch10,
        onSurface = swatch3,
        onSurfaceVariant = swatch5,
        outline = swatch8,
        error = swatch14,
        onError = swatch11,
        success = swatch51,
        onSuccess = swatch11,
        warning = swatch41,
        onWarning = swatch11,
        disabled = swatch8,
        onDisabled = swatch6,
        accentOrange = swatch33,
        accentBlue = swatch60,
        accentGreen = swatch51,
        accentPink = swatch24,
        accentPurple = swatch68,
        gradient = GradientColors(listOf(swatch68, swatch67)),
        layerStatePressed = Color(0xCC434343),
        background = BackgroundColors(
            swatch94,
            swatch96,
            swatch97,
            swatch97,
            swatch104,
            swatch96,
            swatch96,
            swatch95
        ),
        bluetooth = BluetoothColors(
            swatch119,
            swatch100
        ),
        button = ButtonColors2(
            swatch81,
            swatch2,
            swatch97,
            swatch89
        ),
        checkbox = CheckBoxColors(
            swatch81,
            swatch89,
            swatch2
        ),
        core = CoreColors(
            swatch118,
            swatch113,
            swatch83,
            swatch108
            ),
        divider = swatch98,
        icon = IconColors(
            swatch85,
            swatch87,
            swatch116,
            swatch112
        ),
        secondaryButton = SecondaryButtonColors(
            swatch2,
            swatch81,
            swatch86,
            swatch2
            ),
        swipeBar = SwipeBarColors(
            swatch75,
            swatch89,
            swatch97,
            swatch88
        ),
        text = TextColors(
            swatch2,
            swatch87,
            swatch108,
            swatch123
        ),
        textInput = TextInputColors(
            swatch96,
            swatch2.copy(alpha = .75f),
            swatch2.copy(alpha = .5f),
            swatch2.copy(alpha = .54f),
            swatch2
        ),
        //Screen Colors
        default = DefaultColors(
            swatch76,
            swatch2,
            swatch2,
            swatch85,
            swatch96,
            swatch94,
            swatch2,
            swatch82,
            swatch81,
            swatch110,
            swatch97,
            swatch89,
            swatch85,
            swatch99,
            swatch97,
            swatch76,
            swatch97,
            swatch86,
            swatch81,
            swatch2,
            swatch110,
            swatch106,
            swatch81,
            swatch82,
            swatch89,
            swatch87,
            swatch87,
            swatch87,
            swatch87,
            swatch88,
            swatch85,
            swatch89,
            swatch89,
            swatch80,
            swatch110,
            swatch76,
            swatch85,
            swatch97,
            swatch85,
            swatch90,
            swatch106
        ),
        //Accent
        incomingCall = IncomingCallColors(
            Color.Black,
            swatch85,
            swatch81,
            swatch90,
            swatch2
        ),
        intercomActivity = IntercomActivityColors(swatch2, swatch103, swatch2, swatch97, swatch94, swatch94, swatch100),
        //Lists
        accountTab = AccountColors(
            swatch76,
            swatch75,
            swatch76,
            swatch94,
            swatch2,
            swatch85,
            swatch87,
            swatch80,
            swatch85,
            swatch84,
            swatch101,
            swatch97,
            swatch90,
            swatch2,
            swatch98,
            swatch115,
            swatch99,
            swatch88,
            swatch81,
            swatch2,
            swatch85,
            swatch76,
            swatch85,
            swatch90,
            swatch89,
            swatch87,
            swatch97,
            swatch85,
            swatch76,
            swatch87,
            swatch91,
            swatch85,
            swatch87,
            swatch87,
            swatch91
        ),
        //Headers
        support = SupportColors(
            swatch92,
            swatch76,
            swatch85,
            swatch87,
            swatch81,
            swatch85,
            swatch97,
            swatch87,
            swatch97,
            swatch97
        )
    )

    /**
     * Dark scheme, same shape as the light one. Its gradient starts at this scheme's primary,
     * swatch70, and ends at swatch68, which is the light scheme's primary. Changing swatch68
     * therefore moves the light primary and the dark gradient's end together. As in the light
     * scheme, accentPurple repeats primary and accentGreen repeats success. layerStatePressed
     * keeps the same 0xCC alpha prefix and changes only the RGB part. The four text-input colors
     * again come from one base, here swatch75, at the same 0.75, 0.5 and 0.54 alphas. bluetooth,
     * secondaryButton and incomingCall get exactly the light scheme's arguments, so editing a
     * swatch they share changes both modes.
     */
    val darkColors = ButterflyColors(
        primary = swatch70,
        primaryMuted = swatch72,
        onPrimary = swatch2,
        secondary = swatch2,
        onSecondary = swatch11,
        surface = swatch2,
        surfaceDim = swatch3,
        surfaceBright = swatch2,
        onSurface = swatch11,
        onSurfaceVariant = swatch8,
        outline = swatch5,
        error = swatch16,
        onError = swatch2,
        success = swatch52,
        onSuccess = swatch2,
        warning = swatch43,
        onWarning = swatch2,
        disabled = swatch5,
        onDisabled = swatch7,
        accentOrange = swatch34,
        accentBlue = swatch61,
        accentGreen = swatch52,
        accentPink = swatch25,
        accentPurple = swatch70,
        gradient = GradientColors(listOf(swatch70, swatch68)),
        layerStatePressed = Color(0xCCC1C1C1),
        background = BackgroundColors(
            swatch2,
            swatch85,
            swatch117,
            swatch107,
            swatch104,
            swatch2,
            swatch2,
            swatch2
            ),
        bluetooth = BluetoothColors(
            swatch119,
            swatch100
        ),
        button = ButtonColors2(
            swatch81,
            swatch2,
            swatch86,
            swatch2
        ),
        checkbox = CheckBoxColors(
            swatch81,
            swatch86,
            swatch2
        ),
        core = CoreColors(
            swatch118,
            swatch113,
            swatch79,
            swatch108
        ),
        divider = swatch86,
        icon = IconColors(
            swatch92,
            swatch87,
            swatch116,
            swatch112
        ),
        secondaryButton = SecondaryButtonColors(
            swatch2,
            swatch81,
            swatch86,
            swatch2
        ),
        swipeBar = SwipeBarColors(
            swatch102,
            swatch89,
            Color.White,
            swatch88
        ),
        text = TextColors(
            swatch75,
            swatch89,
            swatch108,
            swatch123
        ),
        textInput = TextInputColors(
            swatch101,
            swatch75.copy(alpha = .75f),
            swatch75.copy(alpha = .5f),
            swatch75.copy(alpha = .54f),
            swatch75
        ),
        //Screen Colors
        default = DefaultColors(
            swatch2,
            swatch75,
            swatch92,
            swatch95,
            swatch101,
            swatch2,
            swatch2,
            swatch81,
            swatch81,
            swatch110,
            swatch86,
            swatch2,
            swatch97,
            swatch102,
            swatch103,
            swatch77,
            swatch85,
            swatch90,
            swatch81,
            swatch100,
            swatch110,
            swatch106,
            swatch81,
            swatch81,
            swatch86,
            swatch92,
            swatch89,
            swatch90,
            swatch89,
            swatch88,
            swatch92,
            swatch87,
            swatch87,
            swatch81,
            swatch111,
            swatch2,
            swatch91,
            swatch85,
            swatch92,
            swatch86,
            swatch106
        ),
        //Accent
        incomingCall = IncomingCallColors(
            Color.Black,
            swatch85,
            swatch81,
            swatch90,
            swatch2
        ),
        intercomActivity = IntercomActivityColors(swatch75, swatch94, swatch99, swatch102, swatch77, swatch2, swatch98),
        //Lists
        accountTab = AccountColors(
            swatch2,
            swatch2,
            swatch2,
            swatch94,
            swatch75,
            swatch75,
            swatch89,
            swatch80,
            swatch92,
            swatch84,
            swatch101,
            swatch86,
            swatch78,
            swatch81,
            swatch115,
            swatch2,
            swatch114,
            swatch88,
            swatch81,
            swatch2,
            swatch75,
            swatch2,
            swatch92,
            swatch85,
            swatch86,
            swatch87,
            swatch77,
            swatch89,
            swatch2,
            swatch89,
            swatch117,
            swatch90,
            swatch90,
            swatch89,
            swatch77
        ),
        support = SupportColors(
            swatch77,
            swatch2,
            swatch92,
            swatch89,
            swatch81,
            swatch88,
            swatch85,
            swatch88,
            swatch102,
            swatch85
        )
    )

    // Default for LocalAppColors when no scheme is provided: every color is unspecified
    private fun unspecifiedColors(): ButterflyColors {
        // Color.Unspecified is Compose's marker for "no color". APIs such as Text treat it as a
        // request to fall back to their own default, so a screen drawn without a provider still
        // renders but may not show the intended colors. The first 24 positional arguments fill
        // primary through accentPurple. The one after gradient fills layerStatePressed, and the
        // one after core fills divider. Kotlin accepts positional arguments after named ones only
        // while each named argument sits at its own parameter position. This call therefore
        // compiles only as long as ButterflyColors keeps gradient, background and the other named
        // groups in this exact order.
        val unspecified = Color.Unspecified
        // The nested classes take positional arguments here because every value is the same, so
        // order cannot matter. The counts must still match each class: 8 for BackgroundColors, 41
        // for DefaultColors, 35 for AccountColors, 10 for HeaderColors and 7 for IntercomActivityColors. A field
        // added to any of them needs one more argument here unless it has a default.
        return ButterflyColors(
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            unspecified,
            gradient = GradientColors(listOf(unspecified, unspecified)),
            unspecified,
            background = BackgroundColors(
                unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified
            ),
            bluetooth = BluetoothColors(unspecified, unspecified),
            button = ButtonColors2(unspecified, unspecified, unspecified, unspecified),
            checkbox = CheckBoxColors(unspecified, unspecified, unspecified),
            core = CoreColors(unspecified, unspecified, unspecified, unspecified),
            unspecified,
            icon = IconColors(unspecified, unspecified, unspecified, unspecified),
            secondaryButton = SecondaryButtonColors(unspecified, unspecified, unspecified, unspecified),
            swipeBar = SwipeBarColors(unspecified, unspecified, unspecified, unspecified),
            text = TextColors(unspecified, unspecified, unspecified, unspecified),
            textInput = TextInputColors(unspecified, unspecified, unspecified, unspecified, unspecified),
            default = DefaultColors(
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified
            ),
            incomingCall = IncomingCallColors(unspecified, unspecified, unspecified, unspecified, unspecified),
            intercomActivity = IntercomActivityColors(
                unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified
            ),
            accountTab = AccountColors(
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified
            ),
            support = SupportColors(
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified
            )
        )
    }

}
