/*
 * Holds twenty constant byte tables as static fields, with no code of its own; each table is
 * written as signed Java byte literals in the range -128 to 127 and has exactly 32 entries.
 */
package tables;

/**
 * Abstract and package-private, so it is never instantiated and its fields are read statically
 * from the tables package; the two public tables are reachable elsewhere only through an
 * accessible type, such as a public subclass in this package.
 */
abstract class ConstantTables {
    /**
     * final fixes only the array reference: elements can still be written, and since every reader
     * shares the one array, a write changes the table for all of them.
     */
    static final byte[] constantTable01 = {
            -49, -89, -100, 118, -88, 37, -3, 100, 49, -93, 105, 82, -78, 79, 97, -101,
            -66, 3, -106, -115, -122, 30, 124, -75, -96, 84, -9, -15, 84, -44, -64,
            -73};
    /**
     * No field here refers to another, so renaming or reordering one only affects code that names
     * it directly.
     */
    static final byte[] constantTable02 = {
            -79, 106, -75, 115, 114, -117, -128, 72, 22, 57, 29, -13, 127, -101, 46, 22,
            124, -94, 29, -107, -82, -119, -74, 109, -112, -9, 47, -113, 25, -110, -26,
            81};
    static final byte[] constantTable03 = {
            67, 118, -23, 10, -112, 77, -103, -66, -31, -98, -124, 61, 100, -82, -92,
            16, 115, 66, 16, 114, -32, 123, -128, 86, -54, 4, 14,
            121, -26, -39, 121, 65};
    static final byte[] constantTable04 = {
            -93, -96, 13, -55, -97, -39, 117, -13, 38, 100, 60, -91, -73, -119, 51,
            -92, -30, -13, -92, -80, -21, -126, -7, -33, 5, 13, -110,
            117, -68, 58, 1, -77};
    static final byte[] constantTable05 = {
            -23, 102, 12, -103, -66, 119, -75, 79, -60, -57, -82, 33, 77, -112,
            -14, 14, 100, -25, 119, -99, 104, 90, -123, 32, -53,
            104, 35, -49, -109, 103, -96, 28};
    static final byte[] constantTable06 = {
            95, 78, -21, 30, -124, -15, 40, 28, 2, -67, 18, 76, -4, -34, -91,
            -80, 126, -42, -95, -82, 17, -23, -22, 62, 113, 32, 52,
            95, -15, -12, 116, -118};
    static final byte[] constantTable07 = {
            -18, -32, 77, 4, 115, -2, 73, 42, -19, 49, -47,
            76, -65, -112, 48, -71, -23, -85, 63, 14, 95, -94, 108,
            -9, -21, -5, -65, 24, -76, 27, -86, 27
    };
    /**
     * Public, unlike most tables here; changing its length or contents can affect readers outside
     * the package as well as package code.
     */
    public static final byte[] constantTable08 = {
            68, 121, 30, 122, 56, -67, 38, -118, -23, 83, 120, -3, 109, 65, -40,
            7, -75, 77, 96, 32, -84, -63, 74, -44, 49, -35, 74,
            -3, -56, 93, 1, 11};
    static final byte[] constantTable09 = {
            -115, 38, -34, 67, -115, -12, -119, -86, -72, 55, -103,
            59, -125, -46, 45, -62, -68, 77, -84, -73, -106, 90, -3, 90,
            -74, 91, 47, -48, 108, -105, 76, -7};
    static final byte[] constantTable10 = {
            18, 86, 29, 62, -7, -55, 34, 42, -92, -17, -44, -58,
            13, -24, -16, 84, 19, 47, 90, 89, -38, 115, -39, 36,
            -125, -119, 13, -124, -128, 74, -11, 124};
    static final byte[] constantTable11 = {
            20, 19, 84, -54, 109, -36, -46, -90, -79, -65, -25,
            45, -23, -122, 121, -8, 17, -31, 87, -93, 68, 122, 77,
            -26, -6, 64, 27, -107, 36, 43, 20, -48};
    static final byte[] constantTable12 = {
            106, 17, -56, -9, 76, -93, 22, -5, -74, -88, 11, 1,
            -103, 62, 120, -19, -91, -14, -52, 18, -128, 38, 34, -23,
            -99, 20, 50, 7, 70, -64, 126, -12
    };
    /**
     * Like every table in this class, a fixed literal set once during class initialisation;
     * nothing here looks up or derives values from it.
     */
    static final byte[] constantTable13 = {
            -69, -91, -123, -45, 64, 77, -14, -85, 59, 69, -35,
            -63, 63, -120, 9, -18, 83, 112, -23, 11, 31, 36, -27,
            -120, -39, -17, 25, -16, -46, 76, 42, 11
    };
    static final byte[] constantTable14 = {
            -118, 15, 53, 1, -100, 35, 56, -21, -61, -39, -23,
            117, -101, -15, -106, -52, -74, 30, -93, 123, -55, 67,
            -3, -103, -55, 4, 48, 74, 63, 34, 115, -50
    };
    static final byte[] constantTable15 = {
            64, 22, -69, -90, 110, 114, -73, -69, 103,
            90, -34, -100, -12, 33, 114, -35, -105, -82, -48,
            105, -71, 22, 108, 123, 53, -79, -61, 103,
            95, 54, -8, -22
    };
    static final byte[] constantTable16 = {
            111, 99, 40, -81, 15, 120, -44, -33, -99, -93,
            -5, 90, -94, -106, 99, -55, 118, 21, -124, 66, -74,
            -107, 73, 47, -68, 91, 68, -95, 107, 63, 37, 0
    };
    static final byte[] constantTable17 = {
            -82, 56, -55, -26, 74, -92, 30, -53, 90, 96, -103,
            -52, 86, 111, 39, 79, 71, -77, 13, 49, -125, -126,
            22, 125, 31, 7, -114, -122, -68, 31, -122, 91
    };
    /**
     * The second public table; the same access and mutability rules as constantTable08 apply.
     */
    public static final byte[] constantTable18 = {
            69, 99, 50, -67, 111, 39, -77, 69, 26, 90, 11, 17,
            -22, 22, -31, -123, 118, -18, 74, 67, 78, 31, 105,
            67, -40, -90, -49, -82, -39, 127, -7, -34
    };
    static final byte[] constantTable19 = {
            -100, 48, -16, -106, 112, -87, -31, -29, -85, -26,
            31, -62, -72, -125, -113, -26, 72, 2, -55, 88, -114,
            28, -93, -102, -24, -83, 99, 6, 121, 18, 113, 111
    };
    /**
     * Indexing past entry 31 throws ArrayIndexOutOfBoundsException, as for every table here,
     * because each holds exactly 32 entries.
     */
    static final byte[] constantTable20 = {
            0, -32, 115, 29, 43, 4, -94, 86, 95, -111,
            78, -115, -7, -126, -75, 27, 27, -1, -23, 68,
            -66, 89, -102, 38, 106, -39, -7, -97,
            -86, -101, -16, 78
    };
}
