/*
 * Holds the theme's dimension sets as Dimensions values built from Dp numbers: an all-zero set
 * that serves as the default of a static CompositionLocal, a large set built in a field
 * initializer, and a small set built in the static block. Static fields are initialized in textual
 * order, so LocalDimensions and LargeDimensions exist before the static block assigns
 * SmallDimensions. All three are ready once class initialization finishes. Callers pick a set with
 * getLargeDimensions or getSmallDimensions and provide it through getLocalDimensions.
 */
package app.theme;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.DpKt;
import kotlin.jvm.functions.Function0;

/**
 * Dimension sets for the app theme: a large set, a smaller set and an all-zero
 * fallback used as the CompositionLocal default.
 */
public abstract class ThemeDimensions {

    /**
     * Builds a Dimensions in which every Dp is 0 and the one DpSize is 0 by 0, so a reader with no
     * provided set still gets non-null groups that simply size nothing. The argument counts must
     * match the other sets: 16 zeros for spacing, and for incoming call 18 Dp zeros plus the
     * DpSize in eighth position.
     */
    private static final Dimensions zeroDimensions() {
        // Dp.constructor_impl returns the plain float behind a Dp, so one float local can be
        // passed as every Dp argument below.
        float zero = Dp.constructor_impl(0);
        SpacingDimensions spacing = new SpacingDimensions(
            zero, zero, zero, zero,
            zero, zero, zero, zero, zero,
            zero, zero, zero, zero, zero,
            zero, zero,
            null
        );
        // The button, chip, icon button, icon size, divider and elevation groups take 1, 1, 2, 6,
        // 1 and 6 Dp values, the same counts the large and small sets pass.
        ButtonDimensions button = new ButtonDimensions(zero, null);
        ChipDimensions chip = new ChipDimensions(zero, null);
        IconButtonDimensions iconButton = new IconButtonDimensions(zero, zero, null);
        IconSizeDimensions iconSize = new IconSizeDimensions(zero, zero, zero, zero, zero, zero, null);
        DividerDimensions divider = new DividerDimensions(zero, null);
        ElevationDimensions elevation = new ElevationDimensions(zero, zero, zero, zero, zero, zero, null);
        // DpSize_YgX7TsA joins a width and a height into one packed long, as the small set's
        // spotlightCardSize variable shows; here both halves are zero.
        IncomingCallDimensions incomingCall = new IncomingCallDimensions(
            zero, zero, zero, zero, zero, zero, zero,
            DpKt.DpSize_YgX7TsA(zero, zero),
            zero, zero, zero, zero, zero, zero, zero,
            zero, zero, zero, zero,
            null
        );
        // Argument order must match the Dimensions constructor: spacing, button, chip, icon
        // button, icon size, divider, elevation, incoming call. The large and small sets pass
        // their groups in this same order.
        return new Dimensions(spacing, button, chip, iconButton, iconSize, divider, elevation, incomingCall);
    }

    // Falls back to all-zero dimensions when nothing is provided
    private static final ProvidableCompositionLocal LocalDimensions = CompositionLocalKt.staticCompositionLocalOf(
            (Function0<Dimensions>) () -> zeroDimensions()
    );

    /**
     * Large dimension set
     */
    private static final Dimensions LargeDimensions = new Dimensions(
            // Spacing values
            new SpacingDimensions(
                    /* xs = */ Dp.constructor_impl(2),
                    /* sm = */ Dp.constructor_impl(4),
                    /* md = */ Dp.constructor_impl(8),
                    /* lg = */ Dp.constructor_impl(12),
                    /* xl = */ Dp.constructor_impl(16),
                    /* xxl = */ Dp.constructor_impl(20),
                    /* xxxl = */ Dp.constructor_impl(24),
                    /* screenPadding = */ Dp.constructor_impl(32),
                    /* sectionSpacing = */ Dp.constructor_impl(40),
                    /* cardPadding = */ Dp.constructor_impl(48),
                    /* buttonHeight = */ Dp.constructor_impl(56),
                    /* iconSize = */ Dp.constructor_impl(64),
                    /* avatarSize = */ Dp.constructor_impl(68),
                    /* topBarHeight = */ Dp.constructor_impl(72),
                    /* bottomNavHeight = */ Dp.constructor_impl(80),
                    /* mediaMaxWidth = */ Dp.constructor_impl(96),
                    null
            ),
            
            // Button sizes
            new ButtonDimensions(
                    /* minTouchTargetSize = */ Dp.constructor_impl(40),
                    null
            ),
            
            // Chip sizes
            new ChipDimensions(
                    /* chipHeight = */ Dp.constructor_impl(32),
                    null
            ),
            
            // Icon button sizes
            new IconButtonDimensions(
                    /* iconButtonSize = */ Dp.constructor_impl(40),
                    /* iconInButtonSize = */ Dp.constructor_impl(20),
                    null
            ),
            
            // Icon sizes
            new IconSizeDimensions(
                    /* small = */ Dp.constructor_impl(24),
                    /* medium = */ Dp.constructor_impl(12),
                    /* large = */ Dp.constructor_impl(18),
                    /* extraLarge = */ Dp.constructor_impl(36),
                    /* avatar = */ Dp.constructor_impl(48),
                    /* avatarLarge = */ Dp.constructor_impl(92),
                    null
            ),
            
            // Divider dimensions
            new DividerDimensions(
                    /* thickness = */ Dp.constructor_impl(1),
                    null
            ),
            
            // Elevation values
            new ElevationDimensions(
                    /* none = */ Dp.constructor_impl(0),
                    /* small = */ Dp.constructor_impl(1),
                    /* medium = */ Dp.constructor_impl(3),
                    /* large = */ Dp.constructor_impl(6),
                    /* extraLarge = */ Dp.constructor_impl(8),
                    /* extraExtraLarge = */ Dp.constructor_impl(12),
                    null
            ),
            
            // Incoming call dimensions
            new IncomingCallDimensions(
                    /* headerHeight = */ Dp.constructor_impl(30),
                    /* footerHeight = */ Dp.constructor_impl(28),
                    /* buttonSize = */ Dp.constructor_impl(24),
                    /* endCallButtonSize = */ Dp.constructor_impl(48),
                    /* avatarSize = */ Dp.constructor_impl(46),
                    /* exploreCardHeight = */ Dp.constructor_impl(92),
                    /* exploreCardWidth = */ Dp.constructor_impl(60),
                    /* spotlightCardSize = */ DpKt.DpSize_YgX7TsA(Dp.constructor_impl(83), Dp.constructor_impl(130)),
                    /* spotlightTimerSize = */ Dp.constructor_impl(40),
                    /* spotlightTextSize = */ Dp.constructor_impl(12),
                    /* spotlightMetasSize = */ Dp.constructor_impl(25),
                    /* spotlightTextMarginStart = */ Dp.constructor_impl(18),
                    /* spotlighButtonHeight = */ Dp.constructor_impl(100),
                    /* backgroundImageHeight = */ Dp.constructor_impl(50),
                    /* buttonGroupWidth = */ Dp.constructor_impl(31),
                    /* buttonGroupButtonSize = */ Dp.constructor_impl(30),
                    /* buttonTextSize = */ Dp.constructor_impl(24),
                    /* buttonIconSize = */ Dp.constructor_impl(14),
                    /* horizontalButtonGroupWidth = */ Dp.constructor_impl(450),
                    null
            )
    );
    /**
     * Declared final with no initializer, so it is assigned exactly once, in the static block at
     * the end of the class, which runs after the LargeDimensions initializer above it.
     */
    private static final Dimensions SmallDimensions;

    /**
     * CompositionLocal to provide dimensions throughout the app
     */
    public static final ProvidableCompositionLocal getLocalDimensions() {
        // Returns the same static CompositionLocal on every call; because it was made with
        // staticCompositionLocalOf, providing a different set recomposes the whole provided
        // subtree rather than tracking individual readers.
        return LocalDimensions;
    }

    /**
     * Get large dimensions
     */
    public static final Dimensions getLargeDimensions() {
        // Returns the one instance built during class initialization; repeated calls give the same
        // object.
        return LargeDimensions;
    }

    /**
     * Get small dimensions
     */
    public static final Dimensions getSmallDimensions() {
        // Class initialization, including the static block, completes before any static method of
        // the class runs, so this never returns the field before SmallDimensions is assigned.
        return SmallDimensions;
    }

    /**
     * Predefined smaller dimensions
     */
    static {
        // Initialize SmallDimensions
        var dp = Dp.constructor_impl(2);
        // dp through dp16 follow the same spacing scale as the large set: 2, 4, 8, 12, 16, 20, 24,
        // then 32, 40, 48, 56, 64, 68, 72, 80 and 96.
        var dp2 = Dp.constructor_impl(4);
        var dp3 = Dp.constructor_impl(8);
        var dp4 = Dp.constructor_impl(12);
        var dp5 = Dp.constructor_impl(16);
        var dp6 = Dp.constructor_impl(20);
        var dp7 = Dp.constructor_impl(24);
        var dp8 = Dp.constructor_impl(32);
        var dp9 = Dp.constructor_impl(40);
        var dp10 = Dp.constructor_impl(48);
        var dp11 = Dp.constructor_impl(56);
        var dp12 = Dp.constructor_impl(64);
        var dp13 = Dp.constructor_impl(68);
        var dp14 = Dp.constructor_impl(72);
        var dp15 = Dp.constructor_impl(80);
        var dp16 = Dp.constructor_impl(96);
        // SpacingDimensions takes its values by position, so dp lands in the xs slot and dp16 in
        // the mediaMaxWidth slot; reordering the locals changes which spacing each one becomes.
        SpacingDimensions smallSpacing = new SpacingDimensions(
            dp, dp2, dp3, dp4, dp5, dp6, dp7, dp8,
            dp9, dp10, dp11, dp12, dp13, dp14, dp15, dp16,
            null
        );

        // The button, chip, icon button, icon size, divider and elevation values below equal the
        // large set's one for one, for example chip height 32 and elevations 0, 1, 3, 6, 8 and 12.
        // Only the incoming call group differs between the two sets.
        var dp17 = Dp.constructor_impl(40);
        ButtonDimensions smallButton = new ButtonDimensions(dp17, null);

        var dp18 = Dp.constructor_impl(32);
        ChipDimensions smallChip = new ChipDimensions(dp18, null);

        var dp19 = Dp.constructor_impl(40);
        var dp20 = Dp.constructor_impl(20);
        IconButtonDimensions smallIconButton = new IconButtonDimensions(dp19, dp20, null);

        var dp21 = Dp.constructor_impl(24);
        var dp22 = Dp.constructor_impl(12);
        var dp23 = Dp.constructor_impl(18);
        var dp24 = Dp.constructor_impl(36);
        var dp25 = Dp.constructor_impl(48);
        var dp26 = Dp.constructor_impl(92);
        IconSizeDimensions smallIconSize = new IconSizeDimensions(
            dp21,
            dp22,
            dp23,
            dp24,
            dp25,
            dp26,
            null
        );

        var dp27 = Dp.constructor_impl(1);
        DividerDimensions smallDivider = new DividerDimensions(dp27, null);

        var dp28 = Dp.constructor_impl(0);
        var dp29 = Dp.constructor_impl(1);
        var dp30 = Dp.constructor_impl(3);
        var dp31 = Dp.constructor_impl(6);
        var dp32 = Dp.constructor_impl(8);
        var dp33 = Dp.constructor_impl(12);
        ElevationDimensions smallElevation = new ElevationDimensions(
            dp28,
            dp29,
            dp30,
            dp31,
            dp32,
            dp33,
            null
        );

        // Incoming call dimensions for the smaller set
        var headerHeight = Dp.constructor_impl(16);
        // Most incoming call values shrink from the large set, for example header 30 to 16, end
        // call button 48 to 35, avatar 46 to 30 and spotlight timer 40 to 28.
        var footerHeight = Dp.constructor_impl(16);
        var buttonSize = Dp.constructor_impl(24);
        var endCallButtonSize = Dp.constructor_impl(35);
        var avatarSize = Dp.constructor_impl(30);
        var exploreCardHeight = Dp.constructor_impl(76);
        var exploreCardWidth = Dp.constructor_impl(40);
        // The spotlight card is held as a long, the packed DpSize of 55 by 86. The large set uses
        // 83 by 130, and 55/83 and 86/130 both come to about 0.66, so the card keeps its shape at
        // about two thirds the size.
        long spotlightCardSize =
                androidx.compose.ui.unit.DpKt.DpSize_YgX7TsA(Dp.constructor_impl(55), Dp.constructor_impl(86));
        var spotlightTimerSize = Dp.constructor_impl(28);
        var spotlightTextSize = Dp.constructor_impl(8);
        var spotlightMetasSize = Dp.constructor_impl(14);
        var spotlightTextMarginStart = Dp.constructor_impl(8);
        // Keeps the spotlighButtonHeight spelling of the large set's comment; it drops from 100 to
        // 90.
        var spotlighButtonHeight = Dp.constructor_impl(90);
        var backgroundImageHeight = Dp.constructor_impl(45);
        var buttonGroupWidth = Dp.constructor_impl(28);
        var buttonGroupButtonSize = Dp.constructor_impl(27);
        var buttonTextSize = Dp.constructor_impl(21);
        var buttonIconSize = Dp.constructor_impl(12);
        // horizontalButtonGroupWidth stays at 450 in both sets, unlike the other incoming call
        // values that shrink here.
        var horizontalButtonGroupWidth = Dp.constructor_impl(450);
        // Passed positionally in the same order as the large set, with spotlightCardSize as the
        // eighth argument, the only non-Dp value in the group.
        IncomingCallDimensions smallIncomingCall = new IncomingCallDimensions(
            headerHeight,
            footerHeight,
            buttonSize,
            endCallButtonSize,
            avatarSize,
            exploreCardHeight,
            exploreCardWidth,
            spotlightCardSize,
            spotlightTimerSize,
            spotlightTextSize,
            spotlightMetasSize,
            spotlightTextMarginStart,
            spotlighButtonHeight,
            backgroundImageHeight,
            buttonGroupWidth,
            buttonGroupButtonSize,
            buttonTextSize,
            buttonIconSize,
            horizontalButtonGroupWidth,
            null
        );

        // Assigns the final field last, after every group has been built, which is the only
        // assignment the compiler allows for it.
        SmallDimensions = new Dimensions(
            smallSpacing,
            smallButton,
            smallChip,
            smallIconButton,
            smallIconSize,
            smallDivider,
            smallElevation,
            smallIncomingCall
        );
    }
}
