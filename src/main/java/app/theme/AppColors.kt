package app.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * As a Kotlin object, AppColors is built once, on first access, and both schemes are shared by
 * every composition that reads them. Properties initialise in declaration order. LocalAppColors
 * comes first, but its default lambda only runs on a read, so it does not depend on the schemes
 * below.
 */
object AppColors {

    /**
     * A missing provider does not throw: the lambda runs only when LocalAppColors is read with no
     * CompositionLocalProvider above it, and then every slot is Color.Unspecified.
     * staticCompositionLocalOf does not track individual reads, so providing a new scheme
     * recomposes the whole subtree under the provider. That suits a value that changes rarely,
     * such as a light/dark switch, but makes frequent swaps costly.
     */
    val LocalAppColors: ProvidableCompositionLocal<ColorScheme> = staticCompositionLocalOf<ColorScheme> { unspecifiedColors() }

    /**
     * Light scheme. Several slots repeat another slot's swatch: glow and the first gradient stop
     * repeat primary, and the second stop repeats primaryVariant. They are separate arguments, so
     * changing primary alone leaves them behind. iconBackground uses Compose's ARGB Long: the
     * leading 0xCC is alpha 204 of 255, about 80% opaque. The text-input colors are one base
     * swatch at alpha 0.75, 0.5 and 0.54, about 191, 128 and 138 of 255. copy changes only alpha,
     * so a new base swatch moves all four together. PanelColors is filled by position, so its
     * seven arguments follow the constructor's parameter order. Swapping two silently exchanges
     * their roles, because every argument is a Color.
     */
    val lightColors = ColorScheme(
        primary = swatch68,
        primaryVariant = swatch67,
        secondary = swatch11,
        secondaryVariant = swatch11,
        background = swatch3,
        surface = swatch10,
        error = swatch11,
        onPrimary = swatch10,
        onSecondary = swatch3,
        onBackground = swatch5,
        onSurface = swatch8,
        onError = swatch14,
        screenBackground = swatch11,
        onScreenBackground = swatch5,
        cardItemBackground = swatch11,
        onCardItemBackground = swatch41,
        progressInline = swatch11,
        onProgressInline = swatch8,
        onProgressBar = swatch6,
        caption = swatch33,
        title = swatch60,
        heading = swatch51,
        label = swatch24,
        glow = swatch68,
        gradientColor = GradientColors(listOf(swatch68, swatch67)),
        iconBackground = Color(0xCC434343),
        backgroundColors = BackgroundColors(
            homeBackground = swatch94,
            primary = swatch96,
            secondary = swatch97,
            tertiary = swatch97,
            quaternary = swatch104,
            activeButton = swatch96,
            selected = swatch96,
            unSelected = swatch95
        ),
        bluetoothColors = BluetoothColors(
            uuidBackground = swatch119,
            uuidText = swatch100
        ),
        buttonColors = ButtonColors2(
            primary = swatch81,
            onPrimary = swatch2,
            ghost = swatch97,
            onGhost = swatch89
        ),
        checkBoxColors = CheckBoxColors(
            active = swatch81,
            inactive = swatch89,
            mark = swatch2
        ),
        coreColors = CoreColors(
            infoMessage = swatch118,
            successMessage = swatch113,
            warningMessage = swatch83,
            errorMessage = swatch108
            ),
        cursor = swatch98,
        iconsColors = IconColors(
            primary = swatch85,
            secondary = swatch87,
            active = swatch116,
            inactive = swatch112
        ),
        toggleColors = ToggleColors(
            activeThumb = swatch2,
            activeTrack = swatch81,
            inactiveThumb = swatch86,
            inactiveTrack = swatch2
            ),
        swipeBar = SwipeBarColors(
            indicatorBar = swatch75,
            indicatorBackground = swatch89,
            background = swatch97,
            highlight = swatch88
        ),
        textColors = TextColors(
            primary = swatch2,
            secondary = swatch87,
            disabled = swatch108,
            success = swatch123
        ),
        textInput = TextInputColors(
            background = swatch96,
            onBackground = swatch2.copy(alpha = .75f),
            placeholder = swatch2.copy(alpha = .5f),
            onPlaceholder = swatch2.copy(alpha = .54f),
            icon = swatch2
        ),
        //Screen Colors
        screenColors = ScreenColors(
            onboardingGradientStart = swatch76,
            onboardingGradientEnd = swatch2,
            onboardingTextColor = swatch2,
            onboardingSubTextColor = swatch85,
            onboardingCardBackground = swatch96,
            setupBackground = swatch94,
            setupButtonGradientStart = swatch2,
            setupButtonGradientEnd = swatch82,
            setupCheckBox = swatch81,
            setupSnackbarColor = swatch110,
            setupSnackbarSuccessColor = swatch97,
            setupInputPlaceholder = swatch89,
            setupTerminalBackground = swatch85,
            setupTerminalBorder = swatch99,
            setupTerminalHelpBox = swatch97,
            homeGradientBackground = swatch76,
            homeBatteryIndicatorBackground = swatch97,
            homeBatteryIndicatorBar = swatch86,
            homeBatteryIndicatorState = swatch81,
            homeTextPrimary = swatch2,
            homeTextBodyMedium = swatch110,
            homeTextBodySmall = swatch106,
            homeIconColor = swatch81,
            homeSwitchPadTextSecondary = swatch82,
            homeSwitchPadElementSelected = swatch89,
            homeSwitchPadElementUnselected = swatch87,
            homeSwitchPadActiveBackgroundGradientColor1 = swatch87,
            homeSwitchPadActiveBackgroundGradientColor2 = swatch87,
            homeSwitchPadActiveBackgroundGradientRadiusColor = swatch87,
            homeSwitchPadInactiveBackgroundGradientColor = swatch88,
            homeSwitchPadIndicatorTrack = swatch85,
            homeSwitchPadIndicatorProgress1 = swatch89,
            homeSwitchPadIndicatorProgress2 = swatch89,
            deviceScreenBackgroundGradientColor1 = swatch80,
            devicesBackgroundColor = swatch110,
            devicesScanButtonGradientColor1 = swatch76,
            devicesScanButtonGradientColor2 = swatch85,
            devicesTextColorSecondary = swatch97,
            devicesConnectButtonOutlineBorderColor = swatch85,
            devicesConnectButtonOutlineTextColor = swatch90,
            devicesModalPairingTextColor = swatch106
        ),
        //Accent
        accent = AccentColors(
            color = Color.Black,
            light = swatch85,
            standard = swatch81,
            dark = swatch90,
            gradientEffect = swatch2
        ),
        panelColors = PanelColors(swatch2, swatch103, swatch2, swatch97, swatch94, swatch94, swatch100),
        //Lists
        listColors = ListColors(
            deviceTitle = swatch76,
            listContent = swatch75,
            subtext = swatch76,
            chevronIconColor = swatch94,
            borderColor = swatch2,
            deviceContainerBackgroundColor = swatch85,
            sectionBackgroundColor = swatch87,
            pairingStatus = swatch80,
            bgIconContainer = swatch85,
            bgIcon = swatch84,
            bgModalIcon = swatch101,
            bgActionButtonSelected = swatch97,
            actionButtonTextColor = swatch90,
            listItemCardGradientColor1 = swatch2,
            listItemCardGradientColor2 = swatch98,
            lastUpdatedTextColor = swatch115,
            lastUpdatedBorderColor = swatch99,
            connectButtonTextSelectedColor = swatch88,
            connectButtonTextUnselectedColor = swatch81,
            deviceTitleTextSize = swatch2,
            customIconsGradientColor1 = swatch85,
            customIconsGradientColor2 = swatch76,
            customIconsGradientColor3 = swatch85,
            actionButtonGradientColor1 = swatch90,
            actionButtonGradientColor2 = swatch89,
            deviceSelectedActionButtonGradientColor = swatch87,
            deviceSelectedContainerGradientColor1 = swatch97,
            backgroundTextSecondary = swatch85,
            deviceSwitchBackground = swatch76,
            deviceSwitchElement = swatch87,
            listWaterDropIconCardGradientColor1 = swatch91,
            listWaterDropActionButtonGradientColor = swatch85,
            listErrorContainerGradientColor1 = swatch87,
            listErrorContainerGradientColor2 = swatch87,
            connectButtonBackgroundNormal = swatch91
        ),
        //Headers
        HeaderColors = HeaderColors(
            gradientColor1 = swatch92,
            title = swatch76,
            projectDetails = swatch85,
            gradientColor2 = swatch87,
            progressBorder = swatch81,
            progressGradientColor1 = swatch85,
            progressGradientColor2 = swatch97,
            contentTextBackground = swatch87,
            contentText = swatch97,
            onboardingQuote = swatch97
        )
    )

    /**
     * Dark scheme, built with the same constructor and field set as lightColors. bluetoothColors,
     * toggleColors and accent hold identical values in both schemes, and textInput keeps the same
     * 0.75/0.5/0.54 alpha ladder on a different base swatch. Editing one scheme's copy of these
     * leaves the other unchanged. The gradient pairs swatch70 with swatch68 rather than with this
     * scheme's primaryVariant. swipeBar.background is the literal Color.White, so it does not
     * follow any swatch.
     */
    val darkColors = ColorScheme(
        primary = swatch70,
        primaryVariant = swatch72,
        secondary = swatch2,
        secondaryVariant = swatch2,
        background = swatch11,
        surface = swatch2,
        error = swatch3,
        onPrimary = swatch2,
        onSecondary = swatch11,
        onBackground = swatch8,
        onSurface = swatch5,
        onError = swatch16,
        screenBackground = swatch2,
        onScreenBackground = swatch52,
        cardItemBackground = swatch2,
        onCardItemBackground = swatch43,
        progressInline = swatch2,
        onProgressInline = swatch5,
        onProgressBar = swatch7,
        caption = swatch34,
        title = swatch61,
        heading = swatch52,
        label = swatch25,
        glow = swatch70,
        gradientColor = GradientColors(listOf(swatch70, swatch68)),
        iconBackground = Color(0xCCC1C1C1),
        backgroundColors = BackgroundColors(
            homeBackground = swatch2,
            primary = swatch85,
            secondary = swatch117,
            tertiary = swatch107,
            quaternary = swatch104,
            activeButton = swatch2,
            selected = swatch2,
            unSelected = swatch2
            ),
        bluetoothColors = BluetoothColors(
            uuidBackground = swatch119,
            uuidText = swatch100
        ),
        buttonColors = ButtonColors2(
            primary = swatch81,
            onPrimary = swatch2,
            ghost = swatch86,
            onGhost = swatch2
        ),
        checkBoxColors = CheckBoxColors(
            active = swatch81,
            inactive = swatch86,
            mark = swatch2
        ),
        coreColors = CoreColors(
            infoMessage = swatch118,
            successMessage = swatch113,
            warningMessage = swatch79,
            errorMessage = swatch108
        ),
        cursor = swatch86,
        iconsColors = IconColors(
            primary = swatch92,
            secondary = swatch87,
            active = swatch116,
            inactive = swatch112
        ),
        toggleColors = ToggleColors(
            activeThumb = swatch2,
            activeTrack = swatch81,
            inactiveThumb = swatch86,
            inactiveTrack = swatch2
        ),
        swipeBar = SwipeBarColors(
            indicatorBar = swatch102,
            indicatorBackground = swatch89,
            background = Color.White,
            highlight = swatch88
        ),
        textColors = TextColors(
            primary = swatch75,
            secondary = swatch89,
            disabled = swatch108,
            success = swatch123
        ),
        textInput = TextInputColors(
            background = swatch101,
            onBackground = swatch75.copy(alpha = .75f),
            placeholder = swatch75.copy(alpha = .5f),
            onPlaceholder = swatch75.copy(alpha = .54f),
            icon = swatch75
        ),
        //Screen Colors
        screenColors = ScreenColors(
            onboardingGradientStart = swatch2,
            onboardingGradientEnd = swatch75,
            onboardingTextColor = swatch92,
            onboardingSubTextColor = swatch95,
            onboardingCardBackground = swatch101,
            setupBackground = swatch2,
            setupButtonGradientStart = swatch2,
            setupButtonGradientEnd = swatch81,
            setupCheckBox = swatch81,
            setupSnackbarColor = swatch110,
            setupSnackbarSuccessColor = swatch86,
            setupInputPlaceholder = swatch2,
            setupTerminalBackground = swatch97,
            setupTerminalBorder = swatch102,
            setupTerminalHelpBox = swatch103,
            homeGradientBackground = swatch77,
            homeBatteryIndicatorBackground = swatch85,
            homeBatteryIndicatorBar = swatch90,
            homeBatteryIndicatorState = swatch81,
            homeTextPrimary = swatch100,
            homeTextBodyMedium = swatch110,
            homeTextBodySmall = swatch106,
            homeIconColor = swatch81,
            homeSwitchPadTextSecondary = swatch81,
            homeSwitchPadElementSelected = swatch86,
            homeSwitchPadElementUnselected = swatch92,
            homeSwitchPadActiveBackgroundGradientColor1 = swatch89,
            homeSwitchPadActiveBackgroundGradientColor2 = swatch90,
            homeSwitchPadActiveBackgroundGradientRadiusColor = swatch89,
            homeSwitchPadInactiveBackgroundGradientColor = swatch88,
            homeSwitchPadIndicatorTrack = swatch92,
            homeSwitchPadIndicatorProgress1 = swatch87,
            homeSwitchPadIndicatorProgress2 = swatch87,
            deviceScreenBackgroundGradientColor1 = swatch81,
            devicesBackgroundColor = swatch111,
            devicesScanButtonGradientColor1 = swatch2,
            devicesScanButtonGradientColor2 = swatch91,
            devicesTextColorSecondary = swatch85,
            devicesConnectButtonOutlineBorderColor = swatch92,
            devicesConnectButtonOutlineTextColor = swatch86,
            devicesModalPairingTextColor = swatch106
        ),
        //Accent
        accent = AccentColors(
            color = Color.Black,
            light = swatch85,
            standard = swatch81,
            dark = swatch90,
            gradientEffect = swatch2
        ),
        panelColors = PanelColors(swatch75, swatch94, swatch99, swatch102, swatch77, swatch2, swatch98),
        //Lists
        listColors = ListColors(
            deviceTitle = swatch2,
            listContent = swatch2,
            subtext = swatch2,
            chevronIconColor = swatch94,
            borderColor = swatch75,
            deviceContainerBackgroundColor = swatch75,
            sectionBackgroundColor = swatch89,
            pairingStatus = swatch80,
            bgIconContainer = swatch92,
            bgIcon = swatch84,
            bgModalIcon = swatch101,
            bgActionButtonSelected = swatch86,
            actionButtonTextColor = swatch78,
            listItemCardGradientColor1 = swatch81,
            listItemCardGradientColor2 = swatch115,
            lastUpdatedTextColor = swatch2,
            lastUpdatedBorderColor = swatch114,
            connectButtonTextSelectedColor = swatch88,
            connectButtonTextUnselectedColor = swatch81,
            deviceTitleTextSize = swatch2,
            customIconsGradientColor1 = swatch75,
            customIconsGradientColor2 = swatch2,
            customIconsGradientColor3 = swatch92,
            actionButtonGradientColor1 = swatch85,
            actionButtonGradientColor2 = swatch86,
            deviceSelectedActionButtonGradientColor = swatch87,
            deviceSelectedContainerGradientColor1 = swatch77,
            backgroundTextSecondary = swatch89,
            deviceSwitchBackground = swatch2,
            deviceSwitchElement = swatch89,
            listWaterDropIconCardGradientColor1 = swatch117,
            listWaterDropActionButtonGradientColor = swatch90,
            listErrorContainerGradientColor1 = swatch90,
            listErrorContainerGradientColor2 = swatch89,
            connectButtonBackgroundNormal = swatch77
        ),
        HeaderColors = HeaderColors(
            gradientColor1 = swatch77,
            title = swatch2,
            projectDetails = swatch92,
            gradientColor2 = swatch89,
            progressBorder = swatch81,
            progressGradientColor1 = swatch88,
            progressGradientColor2 = swatch85,
            contentTextBackground = swatch88,
            contentText = swatch102,
            onboardingQuote = swatch85
        )
    )

    // Default for LocalAppColors when no scheme is provided: every color is unspecified
    private fun unspecifiedColors(): ColorScheme {
        // Bound once so every slot below gets the same Color.Unspecified value.
        val unspecified = Color.Unspecified
        // The nested classes take positional arguments here because every value is the same, so
        // order cannot matter. The counts must still match each class: 8 for BackgroundColors, 41
        // for ScreenColors, 35 for ListColors, 10 for HeaderColors and 7 for PanelColors. A field
        // added to any of them needs one more argument here unless it has a default.
        return ColorScheme(
            primary = unspecified,
            primaryVariant = unspecified,
            secondary = unspecified,
            secondaryVariant = unspecified,
            background = unspecified,
            surface = unspecified,
            error = unspecified,
            onPrimary = unspecified,
            onSecondary = unspecified,
            onBackground = unspecified,
            onSurface = unspecified,
            onError = unspecified,
            screenBackground = unspecified,
            onScreenBackground = unspecified,
            cardItemBackground = unspecified,
            onCardItemBackground = unspecified,
            progressInline = unspecified,
            onProgressInline = unspecified,
            onProgressBar = unspecified,
            caption = unspecified,
            title = unspecified,
            heading = unspecified,
            label = unspecified,
            glow = unspecified,
            gradientColor = GradientColors(listOf(unspecified, unspecified)),
            iconBackground = unspecified,
            backgroundColors = BackgroundColors(
                unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified
            ),
            bluetoothColors = BluetoothColors(unspecified, unspecified),
            buttonColors = ButtonColors2(unspecified, unspecified, unspecified, unspecified),
            checkBoxColors = CheckBoxColors(unspecified, unspecified, unspecified),
            coreColors = CoreColors(unspecified, unspecified, unspecified, unspecified),
            cursor = unspecified,
            iconsColors = IconColors(unspecified, unspecified, unspecified, unspecified),
            toggleColors = ToggleColors(unspecified, unspecified, unspecified, unspecified),
            swipeBar = SwipeBarColors(unspecified, unspecified, unspecified, unspecified),
            textColors = TextColors(unspecified, unspecified, unspecified, unspecified),
            textInput = TextInputColors(unspecified, unspecified, unspecified, unspecified, unspecified),
            screenColors = ScreenColors(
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
            accent = AccentColors(unspecified, unspecified, unspecified, unspecified, unspecified),
            panelColors = PanelColors(
                unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified
            ),
            listColors = ListColors(
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified
            ),
            HeaderColors = HeaderColors(
                unspecified, unspecified, unspecified, unspecified, unspecified,
                unspecified, unspecified, unspecified, unspecified, unspecified
            )
        )
    }

}
