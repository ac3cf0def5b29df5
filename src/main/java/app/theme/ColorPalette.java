/*
 * Defines the app's fixed colour set as 123 static Compose colour values, built once when the
 * class initializes and handed out through static getters. Every colour can be read through a
 * numbered getSwatchN, and a subset can also be read through a getter named after its field. Both
 * kinds of getter read the same field, so they always return the same value. The class is abstract
 * and has no instance members, so callers use only the static getters and nothing constructs it.
 */
package app.theme;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ColorPalette {
    /**
     * Color(long) reads the low 32 bits as ARGB, so black's 4278190080 is 0xFF000000: full alpha
     * with zero red, green and blue. Literals above 2147483647 need the L suffix and this
     * overload, which is why every field except translucentDarkGreen uses it.
     */
    private static final long black = ColorKt.Color(4278190080L);
    /**
     * 4294967295 is 0xFFFFFFFF, the largest value 32 bits can hold, which gives opaque white.
     */
    private static final long white = ColorKt.Color(4294967295L);
    /**
     * Grey runs 50, 100, 200, then 400 to 900, with no 300 step, and fills swatches 3 to 11.
     * Grey700 is the only grey step without a named getter.
     */
    private static final long grey50 = ColorKt.Color(4294572537L);
    /**
     * Java sees Compose's inline Color as a plain long, so each field holds the packed value that
     * ColorKt.Color returns rather than the literal itself. Pass these values to Compose APIs
     * instead of comparing them with the literals.
     */
    private static final long grey100 = ColorKt.Color(4293322470L);
    /**
     * Class initialization runs these initializers once, in declaration order, and the JVM makes
     * the results visible to every thread that then uses the class, so readers need no locking.
     */
    private static final long grey200 = ColorKt.Color(4291611852L);
    private static final long grey400 = ColorKt.Color(4289111718L);
    private static final long grey500 = ColorKt.Color(4286414205L);
    private static final long grey600 = ColorKt.Color(4285229931L);
    private static final long grey700 = ColorKt.Color(4283716692L);
    private static final long grey800 = ColorKt.Color(4282203453L);
    private static final long grey900 = ColorKt.Color(4280690214L);
    /**
     * Each family from red to purple uses the same nine steps as grey, so each takes nine
     * consecutive swatch numbers. Red is 12 to 20, rose 21 to 29, orange 30 to 38, yellow 39 to
     * 47, green 48 to 56, blue 57 to 65 and purple 66 to 74.
     */
    private static final long red50 = ColorKt.Color(4294964725L);
    private static final long red100 = ColorKt.Color(4294891479L);
    private static final long red200 = ColorKt.Color(4294751155L);
    private static final long red400 = ColorKt.Color(4294472049L);
    private static final long red500 = ColorKt.Color(4293870660L);
    private static final long red600 = ColorKt.Color(4292617766L);
    private static final long red700 = ColorKt.Color(4290321436L);
    private static final long red800 = ColorKt.Color(4288224027L);
    private static final long red900 = ColorKt.Color(4286520605L);
    /**
     * Only rose400 and rose500 have named getters. Rose100 and rose500 share their literals with
     * colorFFE9ED and colorED3657 further down, but the fields are separate, so editing one leaves
     * the other unchanged.
     */
    private static final long rose50 = ColorKt.Color(4294963956L);
    private static final long rose100 = ColorKt.Color(4294961645L);
    private static final long rose200 = ColorKt.Color(4294553019L);
    private static final long rose400 = ColorKt.Color(4294144649L);
    private static final long rose500 = ColorKt.Color(4293736023L);
    private static final long rose600 = ColorKt.Color(4293206341L);
    private static final long rose700 = ColorKt.Color(4290449969L);
    private static final long rose800 = ColorKt.Color(4288681776L);
    private static final long rose900 = ColorKt.Color(4285141024L);
    /**
     * Only orange400 and orange500 have named getters, and they match swatch33 and swatch34.
     */
    private static final long orange50 = ColorKt.Color(4294964714L);
    private static final long orange100 = ColorKt.Color(4294963680L);
    private static final long orange200 = ColorKt.Color(4294891434L);
    private static final long orange400 = ColorKt.Color(4294677052L);
    private static final long orange500 = ColorKt.Color(4294538006L);
    private static final long orange600 = ColorKt.Color(4293548044L);
    private static final long orange700 = ColorKt.Color(4291839244L);
    private static final long orange800 = ColorKt.Color(4289673738L);
    private static final long orange900 = ColorKt.Color(4286524426L);
    /**
     * Only yellow200 and yellow500 have named getters, and they match swatch41 and swatch43.
     */
    private static final long yellow50 = ColorKt.Color(4294900968L);
    private static final long yellow100 = ColorKt.Color(4294900163L);
    private static final long yellow200 = ColorKt.Color(4294897802L);
    private static final long yellow400 = ColorKt.Color(4294626325L);
    private static final long yellow500 = ColorKt.Color(4293571336L);
    private static final long yellow600 = ColorKt.Color(4291463684L);
    private static final long yellow700 = ColorKt.Color(4288766471L);
    private static final long yellow800 = ColorKt.Color(4286926094L);
    private static final long yellow900 = ColorKt.Color(4285611794L);
    /**
     * Green200, green400, green500 and green600 have named getters, and they match swatches 50 to
     * 53.
     */
    private static final long green50 = ColorKt.Color(4293983732L);
    private static final long green100 = ColorKt.Color(4292672743L);
    private static final long green200 = ColorKt.Color(4290508752L);
    private static final long green400 = ColorKt.Color(4283096704L);
    private static final long green500 = ColorKt.Color(4280468830L);
    private static final long green600 = ColorKt.Color(4279673674L);
    private static final long green700 = ColorKt.Color(4279599165L);
    private static final long green800 = ColorKt.Color(4279657780L);
    private static final long green900 = ColorKt.Color(4279522093L);
    /**
     * Blue400, blue500 and blue600 have named getters, and they match swatches 60 to 62.
     */
    private static final long blue50 = ColorKt.Color(4293916415L);
    private static final long blue100 = ColorKt.Color(4292602622L);
    private static final long blue200 = ColorKt.Color(4290763774L);
    private static final long blue400 = ColorKt.Color(4284524026L);
    private static final long blue500 = ColorKt.Color(4282090230L);
    private static final long blue600 = ColorKt.Color(4280640491L);
    private static final long blue700 = ColorKt.Color(4280110808L);
    private static final long blue800 = ColorKt.Color(4280172719L);
    private static final long blue900 = ColorKt.Color(4280171146L);
    /**
     * Purple100, purple200, purple400, purple500 and purple700 have named getters, and they match
     * swatches 67, 68, 69, 70 and 72.
     */
    private static final long purple50 = ColorKt.Color(4294307583L);
    private static final long purple100 = ColorKt.Color(4293451263L);
    private static final long purple200 = ColorKt.Color(4291014911L);
    private static final long purple400 = ColorKt.Color(4286797055L);
    private static final long purple500 = ColorKt.Color(4284875007L);
    private static final long purple600 = ColorKt.Color(4283498703L);
    private static final long purple700 = ColorKt.Color(4282319013L);
    private static final long purple800 = ColorKt.Color(4281008242L);
    private static final long purple900 = ColorKt.Color(4279566395L);
    /**
     * The ten hex-named fields from here to colorA990F4 are swatches 75 to 84, and each of them
     * has a named getter.
     */
    private static final long color070708 = ColorKt.Color(4278650632L);
    private static final long color1F1F1F = ColorKt.Color(4280229663L);
    private static final long colorF9F9FC = ColorKt.Color(4294572540L);
    private static final long colorEEEBFD = ColorKt.Color(4293848061L);
    private static final long color6123E6 = ColorKt.Color(4284556262L);
    private static final long color7167FF = ColorKt.Color(4285622271L);
    /**
     * This field has the same literal as purple500, 4284875007, so the two colours are equal;
     * changing one field leaves the other as it was.
     */
    private static final long color6600FF = ColorKt.Color(4284875007L);
    private static final long color725CF9 = ColorKt.Color(4285684985L);
    private static final long colorCBB2FF = ColorKt.Color(4291539711L);
    private static final long colorA990F4 = ColorKt.Color(4289302772L);
    /**
     * The neutral scale runs 100 to 800 in steps of 100, with no 50 or 900 step, and fills
     * swatches 85 to 92.
     */
    private static final long neutral100 = ColorKt.Color(4293651186L);
    private static final long neutral200 = ColorKt.Color(4292072412L);
    private static final long neutral300 = ColorKt.Color(4289901245L);
    private static final long neutral400 = ColorKt.Color(4287730081L);
    private static final long neutral500 = ColorKt.Color(4285164156L);
    private static final long neutral600 = ColorKt.Color(4283124568L);
    private static final long neutral700 = ColorKt.Color(4281611325L);
    private static final long neutral800 = ColorKt.Color(4280492582L);
    // 32-bit ARGB value with a low alpha, so this one goes through the int overload
    private static final long translucentDarkGreen = ColorKt.Color(488453120);
    /**
     * Dark neutral steps run from 950 down to 50 and skip 400, filling swatches 94 to 103. Its
     * 300, 500, 600 and 700 steps share literals with neutral300, neutral500, neutral600 and
     * neutral700, while its 100 and 200 steps differ from neutral100 and neutral200.
     */
    private static final long darkNeutral950 = ColorKt.Color(4279242771L);
    private static final long darkNeutral900 = ColorKt.Color(4279900702L);
    private static final long darkNeutral800 = ColorKt.Color(4280690220L);
    private static final long darkNeutral700 = ColorKt.Color(4281611325L);
    private static final long darkNeutral600 = ColorKt.Color(4283124568L);
    private static final long darkNeutral500 = ColorKt.Color(4285164156L);
    private static final long darkNeutral300 = ColorKt.Color(4289901245L);
    private static final long darkNeutral200 = ColorKt.Color(4292401374L);
    private static final long darkNeutral100 = ColorKt.Color(4293519852L);
    private static final long darkNeutral50 = ColorKt.Color(4294572538L);
    /**
     * The twenty hex-named fields from here to the end are swatches 104 to 123, and each of them
     * has a named getter.
     */
    private static final long color1AC79E = ColorKt.Color(4279945118L);
    private static final long color105646 = ColorKt.Color(4279260742L);
    private static final long color00B289 = ColorKt.Color(4278235785L);
    /**
     * Same literal as rose100, 4294961645.
     */
    private static final long colorFFE9ED = ColorKt.Color(4294961645L);
    private static final long colorF37167 = ColorKt.Color(4294144359L);
    private static final long colorC81313 = ColorKt.Color(4291302163L);
    /**
     * Same literal as rose500, 4293736023.
     */
    private static final long colorED3657 = ColorKt.Color(4293736023L);
    private static final long colorC1003A = ColorKt.Color(4290838586L);
    /**
     * 4294901760 equals 0xFFFF0000: full alpha followed by the FF0000 in the field's name.
     */
    private static final long colorFF0000 = ColorKt.Color(4294901760L);
    private static final long colorFBC78B = ColorKt.Color(4294690699L);
    private static final long colorFCEEC0 = ColorKt.Color(4294766272L);
    private static final long colorFBBC04 = ColorKt.Color(4294687748L);
    private static final long colorF6CF00 = ColorKt.Color(4294364928L);
    private static final long colorFFF8E0 = ColorKt.Color(4294965472L);
    private static final long color96CEEF = ColorKt.Color(4288073455L);
    private static final long color427BFA = ColorKt.Color(4282547194L);
    private static final long color252546 = ColorKt.Color(4280624454L);
    private static final long color590BFF = ColorKt.Color(4284025855L);
    private static final long colorB86DFC = ColorKt.Color(4290276860L);
    /**
     * color007AFF is the last field, so it is swatch 123.
     */
    private static final long color007AFF = ColorKt.Color(4278221567L);

    /**
     * Named getters follow no palette order and cover only some of the fields. Each one reads the
     * same field as one swatch getter; for example, getGreen500 and getSwatch52 both read
     * green500.
     */
    public static final long getGreen500() {
        return green500;
    }

    public static final long getGreen600() {
        return green600;
    }

    /**
     * Apart from the hex-named colours, the neutral and dark neutral scales are the only groups in
     * which every field has a named getter.
     */
    public static final long getNeutral100() {
        return neutral100;
    }

    public static final long getNeutral200() {
        return neutral200;
    }

    public static final long getNeutral300() {
        return neutral300;
    }

    public static final long getNeutral400() {
        return neutral400;
    }

    public static final long getNeutral500() {
        return neutral500;
    }

    public static final long getNeutral600() {
        return neutral600;
    }

    public static final long getNeutral700() {
        return neutral700;
    }

    public static final long getNeutral800() {
        return neutral800;
    }

    /**
     * Every other literal in the palette is at least 4278190080, so its alpha byte is 0xFF. This
     * getter therefore returns the only colour that is partly transparent.
     */
    public static final long getTranslucentDarkGreen() {
        return translucentDarkGreen;
    }

    public static final long getColor1AC79E() {
        return color1AC79E;
    }

    public static final long getColorA990F4() {
        return colorA990F4;
    }

    public static final long getColor070708() {
        return color070708;
    }

    public static final long getColorF6CF00() {
        return colorF6CF00;
    }

    public static final long getDarkNeutral200() {
        return darkNeutral200;
    }

    public static final long getDarkNeutral100() {
        return darkNeutral100;
    }

    public static final long getDarkNeutral50() {
        return darkNeutral50;
    }

    public static final long getColorCBB2FF() {
        return colorCBB2FF;
    }

    public static final long getColorB86DFC() {
        return colorB86DFC;
    }

    /**
     * Returns the same colour as getNeutral600, because the two fields share a literal; the same
     * holds for the dark neutral 300, 500 and 700 getters.
     */
    public static final long getDarkNeutral600() {
        return darkNeutral600;
    }

    public static final long getDarkNeutral500() {
        return darkNeutral500;
    }

    public static final long getDarkNeutral300() {
        return darkNeutral300;
    }

    public static final long getColor1F1F1F() {
        return color1F1F1F;
    }

    public static final long getColorEEEBFD() {
        return colorEEEBFD;
    }

    /**
     * Equal to rose100, which has no named getter, so this and getSwatch22 give the same colour.
     */
    public static final long getColorFFE9ED() {
        return colorFFE9ED;
    }

    public static final long getColorFBBC04() {
        return colorFBBC04;
    }

    public static final long getColorF9F9FC() {
        return colorF9F9FC;
    }

    public static final long getColorFCEEC0() {
        return colorFCEEC0;
    }

    public static final long getColorFBC78B() {
        return colorFBC78B;
    }

    public static final long getColor96CEEF() {
        return color96CEEF;
    }

    public static final long getOrange400() {
        return orange400;
    }

    public static final long getColor007AFF() {
        return color007AFF;
    }

    public static final long getOrange500() {
        return orange500;
    }

    public static final long getBlue400() {
        return blue400;
    }

    public static final long getRose400() {
        return rose400;
    }

    public static final long getBlue500() {
        return blue500;
    }

    public static final long getRose500() {
        return rose500;
    }

    public static final long getBlue600() {
        return blue600;
    }

    public static final long getColorFF0000() {
        return colorFF0000;
    }

    public static final long getColor427BFA() {
        return color427BFA;
    }

    public static final long getColor6123E6() {
        return color6123E6;
    }

    public static final long getColor252546() {
        return color252546;
    }

    public static final long getColor7167FF() {
        return color7167FF;
    }

    public static final long getDarkNeutral950() {
        return darkNeutral950;
    }

    /**
     * Returns the same colour as getPurple500.
     */
    public static final long getColor6600FF() {
        return color6600FF;
    }

    public static final long getDarkNeutral900() {
        return darkNeutral900;
    }

    public static final long getPurple100() {
        return purple100;
    }

    public static final long getDarkNeutral800() {
        return darkNeutral800;
    }

    public static final long getColor725CF9() {
        return color725CF9;
    }

    public static final long getDarkNeutral700() {
        return darkNeutral700;
    }

    public static final long getPurple200() {
        return purple200;
    }

    public static final long getColor590BFF() {
        return color590BFF;
    }

    public static final long getPurple400() {
        return purple400;
    }

    public static final long getColor105646() {
        return color105646;
    }

    public static final long getPurple500() {
        return purple500;
    }

    public static final long getGrey50() {
        return grey50;
    }

    public static final long getPurple700() {
        return purple700;
    }

    public static final long getGrey100() {
        return grey100;
    }

    public static final long getColorC81313() {
        return colorC81313;
    }

    public static final long getGrey200() {
        return grey200;
    }

    public static final long getColorF37167() {
        return colorF37167;
    }

    public static final long getGrey400() {
        return grey400;
    }

    /**
     * Returns the same colour as getRose500, because the two fields share a literal.
     */
    public static final long getColorED3657() {
        return colorED3657;
    }

    public static final long getGrey500() {
        return grey500;
    }

    public static final long getColorC1003A() {
        return colorC1003A;
    }

    public static final long getGrey600() {
        return grey600;
    }

    public static final long getRed200() {
        return red200;
    }

    public static final long getGrey800() {
        return grey800;
    }

    public static final long getRed500() {
        return red500;
    }

    public static final long getGrey900() {
        return grey900;
    }

    /**
     * White has a named getter but black does not, so black can be read only through getSwatch1.
     */
    public static final long getWhite() {
        return white;
    }

    public static final long getColor00B289() {
        return color00B289;
    }

    public static final long getYellow200() {
        return yellow200;
    }

    public static final long getGreen200() {
        return green200;
    }

    public static final long getYellow500() {
        return yellow500;
    }

    public static final long getGreen400() {
        return green400;
    }

    /**
     * Last named getter. The swatch getters below give numbered access to every field, including
     * the ones no named getter reaches.
     */
    public static final long getColorFFF8E0() {
        return colorFFF8E0;
    }

    // swatchN is the palette's Nth colour above, counted from 1 (swatch1 is black).
    public static final long getSwatch1() { return black; }
    public static final long getSwatch2() { return white; }
    public static final long getSwatch3() { return grey50; }
    public static final long getSwatch4() { return grey100; }
    public static final long getSwatch5() { return grey200; }
    public static final long getSwatch6() { return grey400; }
    public static final long getSwatch7() { return grey500; }
    public static final long getSwatch8() { return grey600; }
    /**
     * The only way to read grey700, which has no named getter.
     */
    public static final long getSwatch9() { return grey700; }
    public static final long getSwatch10() { return grey800; }
    public static final long getSwatch11() { return grey900; }
    /**
     * Swatches 12 to 20 are the red scale. Only red200 and red500 also have named getters, so the
     * other seven red steps can be read only here.
     */
    public static final long getSwatch12() { return red50; }
    public static final long getSwatch13() { return red100; }
    public static final long getSwatch14() { return red200; }
    public static final long getSwatch15() { return red400; }
    public static final long getSwatch16() { return red500; }
    public static final long getSwatch17() { return red600; }
    public static final long getSwatch18() { return red700; }
    public static final long getSwatch19() { return red800; }
    public static final long getSwatch20() { return red900; }
    public static final long getSwatch21() { return rose50; }
    public static final long getSwatch22() { return rose100; }
    public static final long getSwatch23() { return rose200; }
    public static final long getSwatch24() { return rose400; }
    public static final long getSwatch25() { return rose500; }
    public static final long getSwatch26() { return rose600; }
    public static final long getSwatch27() { return rose700; }
    public static final long getSwatch28() { return rose800; }
    public static final long getSwatch29() { return rose900; }
    public static final long getSwatch30() { return orange50; }
    public static final long getSwatch31() { return orange100; }
    public static final long getSwatch32() { return orange200; }
    public static final long getSwatch33() { return orange400; }
    public static final long getSwatch34() { return orange500; }
    public static final long getSwatch35() { return orange600; }
    public static final long getSwatch36() { return orange700; }
    public static final long getSwatch37() { return orange800; }
    public static final long getSwatch38() { return orange900; }
    public static final long getSwatch39() { return yellow50; }
    public static final long getSwatch40() { return yellow100; }
    public static final long getSwatch41() { return yellow200; }
    public static final long getSwatch42() { return yellow400; }
    public static final long getSwatch43() { return yellow500; }
    public static final long getSwatch44() { return yellow600; }
    public static final long getSwatch45() { return yellow700; }
    public static final long getSwatch46() { return yellow800; }
    public static final long getSwatch47() { return yellow900; }
    public static final long getSwatch48() { return green50; }
    public static final long getSwatch49() { return green100; }
    public static final long getSwatch50() { return green200; }
    public static final long getSwatch51() { return green400; }
    public static final long getSwatch52() { return green500; }
    public static final long getSwatch53() { return green600; }
    public static final long getSwatch54() { return green700; }
    public static final long getSwatch55() { return green800; }
    public static final long getSwatch56() { return green900; }
    public static final long getSwatch57() { return blue50; }
    public static final long getSwatch58() { return blue100; }
    public static final long getSwatch59() { return blue200; }
    public static final long getSwatch60() { return blue400; }
    public static final long getSwatch61() { return blue500; }
    public static final long getSwatch62() { return blue600; }
    public static final long getSwatch63() { return blue700; }
    public static final long getSwatch64() { return blue800; }
    public static final long getSwatch65() { return blue900; }
    public static final long getSwatch66() { return purple50; }
    public static final long getSwatch67() { return purple100; }
    public static final long getSwatch68() { return purple200; }
    public static final long getSwatch69() { return purple400; }
    /**
     * Returns the same colour as getSwatch81, because purple500 and color6600FF share a literal.
     */
    public static final long getSwatch70() { return purple500; }
    public static final long getSwatch71() { return purple600; }
    public static final long getSwatch72() { return purple700; }
    public static final long getSwatch73() { return purple800; }
    public static final long getSwatch74() { return purple900; }
    /**
     * From here the swatches cover fields outside the 50 to 900 families, still numbered in
     * declaration order.
     */
    public static final long getSwatch75() { return color070708; }
    public static final long getSwatch76() { return color1F1F1F; }
    public static final long getSwatch77() { return colorF9F9FC; }
    public static final long getSwatch78() { return colorEEEBFD; }
    public static final long getSwatch79() { return color6123E6; }
    public static final long getSwatch80() { return color7167FF; }
    public static final long getSwatch81() { return color6600FF; }
    public static final long getSwatch82() { return color725CF9; }
    public static final long getSwatch83() { return colorCBB2FF; }
    public static final long getSwatch84() { return colorA990F4; }
    public static final long getSwatch85() { return neutral100; }
    public static final long getSwatch86() { return neutral200; }
    /**
     * Swatches 87, 89, 90 and 91 return the same colours as swatches 100, 99, 98 and 97, the
     * neutral and dark neutral pairs that share literals.
     */
    public static final long getSwatch87() { return neutral300; }
    public static final long getSwatch88() { return neutral400; }
    public static final long getSwatch89() { return neutral500; }
    public static final long getSwatch90() { return neutral600; }
    public static final long getSwatch91() { return neutral700; }
    public static final long getSwatch92() { return neutral800; }
    /**
     * The only swatch whose alpha is below 0xFF, so code that draws every swatch over other
     * content will show what lies beneath this one.
     */
    public static final long getSwatch93() { return translucentDarkGreen; }
    public static final long getSwatch94() { return darkNeutral950; }
    public static final long getSwatch95() { return darkNeutral900; }
    public static final long getSwatch96() { return darkNeutral800; }
    public static final long getSwatch97() { return darkNeutral700; }
    public static final long getSwatch98() { return darkNeutral600; }
    public static final long getSwatch99() { return darkNeutral500; }
    /**
     * The numbering has no gap for a dark neutral 400 step, because no such field exists, so
     * swatch100 is darkNeutral300.
     */
    public static final long getSwatch100() { return darkNeutral300; }
    public static final long getSwatch101() { return darkNeutral200; }
    public static final long getSwatch102() { return darkNeutral100; }
    public static final long getSwatch103() { return darkNeutral50; }
    public static final long getSwatch104() { return color1AC79E; }
    public static final long getSwatch105() { return color105646; }
    public static final long getSwatch106() { return color00B289; }
    /**
     * Same colour as getSwatch22, from the shared rose100 literal.
     */
    public static final long getSwatch107() { return colorFFE9ED; }
    public static final long getSwatch108() { return colorF37167; }
    public static final long getSwatch109() { return colorC81313; }
    /**
     * Same colour as getSwatch25, from the shared rose500 literal.
     */
    public static final long getSwatch110() { return colorED3657; }
    public static final long getSwatch111() { return colorC1003A; }
    public static final long getSwatch112() { return colorFF0000; }
    public static final long getSwatch113() { return colorFBC78B; }
    public static final long getSwatch114() { return colorFCEEC0; }
    public static final long getSwatch115() { return colorFBBC04; }
    public static final long getSwatch116() { return colorF6CF00; }
    public static final long getSwatch117() { return colorFFF8E0; }
    public static final long getSwatch118() { return color96CEEF; }
    public static final long getSwatch119() { return color427BFA; }
    public static final long getSwatch120() { return color252546; }
    public static final long getSwatch121() { return color590BFF; }
    public static final long getSwatch122() { return colorB86DFC; }
    /**
     * Each getter names its field directly, so a colour inserted earlier in the field list leaves
     * these getters returning the same values. It does, however, break the rule that swatch N is
     * the Nth field, unless the new colour is appended after color007AFF as getSwatch124.
     */
    public static final long getSwatch123() { return color007AFF; }
}
