/*
 * Holds int tables as public arrays, together with int constants that name positions inside those
 * arrays. Each constant's prefix matches the array whose length it fits: windowIndex126 is the
 * last slot of the 127-entry windowAttrs, and largeIndex28 is the last slot of the 29-entry
 * largeAttrs. Code reads a value as array[constant], so every array must keep its listed order and
 * length. Inserting an entry shifts each later slot and silently changes what the constants point
 * at. There are no methods, and the arrays are built once at class initialisation.
 */
package app.resids;

/**
 * final blocks subclassing, and every member is static, so nothing here depends on an instance.
 */
public final class AttrResourceIds {

    // Index constants into the attribute sets declared below
    public static final int smallIndex3 = 3;
    /**
     * The window constants come in two runs: 0, 1, 86 and 116 near the end of the list, and 117 to
     * 126 here. Each must stay below 127, the length of windowAttrs.
     */
    public static final int windowIndex117 = 117;
    /**
     * iconIndex0 to iconIndex22 name every slot of the 23-entry iconAttrs, so
     * iconAttrs[iconIndex22] is its final value.
     */
    public static final int iconIndex9 = 9;
    /**
     * textSizeIndex names slots 0 to 5 and 10 to 15 of the 16-entry textSizeAttrs; slots 6 to 9
     * have no constant.
     */
    public static final int textSizeIndex2 = 2;
    public static final int smallIndex4 = 4;
    public static final int windowIndex118 = 118;
    public static final int iconIndex10 = 10;
    public static final int textSizeIndex3 = 3;
    public static final int smallIndex5 = 5;
    public static final int windowIndex119 = 119;
    public static final int iconIndex11 = 11;
    public static final int textSizeIndex4 = 4;
    public static final int windowIndex120 = 120;
    public static final int iconIndex12 = 12;
    public static final int textSizeIndex5 = 5;
    /**
     * layoutIndex0 to layoutIndex7 cover all eight slots of layoutAttrs.
     */
    public static final int layoutIndex0 = 0;
    public static final int windowIndex121 = 121;
    public static final int iconIndex13 = 13;
    public static final int textSizeIndex10 = 10;
    public static final int layoutIndex1 = 1;
    public static final int windowIndex122 = 122;
    public static final int iconIndex14 = 14;
    public static final int textSizeIndex11 = 11;
    public static final int layoutIndex2 = 2;
    public static final int windowIndex123 = 123;
    public static final int iconIndex15 = 15;
    public static final int textSizeIndex12 = 12;
    public static final int layoutIndex3 = 3;
    public static final int windowIndex124 = 124;
    public static final int iconIndex16 = 16;
    public static final int textSizeIndex13 = 13;
    public static final int layoutIndex4 = 4;
    public static final int windowIndex125 = 125;
    public static final int iconIndex17 = 17;
    public static final int textSizeIndex14 = 14;
    public static final int layoutIndex5 = 5;
    public static final int windowIndex126 = 126;
    public static final int iconIndex18 = 18;
    public static final int textSizeIndex15 = 15;
    public static final int layoutIndex6 = 6;
    public static final int iconIndex19 = 19;
    public static final int layoutIndex7 = 7;
    /**
     * singleAttrs has one entry, so singleIndex0 is its only valid position.
     */
    public static final int singleIndex0 = 0;
    public static final int iconIndex20 = 20;
    /**
     * gravityMinHeightIndex constants name slots 0 and 2 to 29 of the 30-entry
     * gravityMinHeightAttrs; slot 1 has no constant.
     */
    public static final int gravityMinHeightIndex0 = 0;
    public static final int iconIndex21 = 21;
    public static final int gravityMinHeightIndex2 = 2;
    /**
     * srcIndex1 to srcIndex3 name the last three of the four slots in srcAttrs; slot 0 has no
     * constant.
     */
    public static final int srcIndex1 = 1;
    /**
     * checkMarkIndex0 to 3, thumbIndex0 to 3 and buttonIndex0 to 3 each cover a full four-entry
     * array.
     */
    public static final int checkMarkIndex0 = 0;
    public static final int iconIndex22 = 22;
    public static final int gravityMinHeightIndex3 = 3;
    public static final int srcIndex2 = 2;
    public static final int checkMarkIndex1 = 1;
    public static final int gravityMinHeightIndex4 = 4;
    public static final int srcIndex3 = 3;
    public static final int checkMarkIndex2 = 2;
    /**
     * windowAnimationIndex names only slots 1, 5, 7 and 8 of the nine-entry windowAnimationAttrs.
     */
    public static final int windowAnimationIndex1 = 1;
    public static final int gravityMinHeightIndex5 = 5;
    public static final int checkMarkIndex3 = 3;
    public static final int windowAnimationIndex5 = 5;
    public static final int gravityMinHeightIndex6 = 6;
    public static final int thumbIndex0 = 0;
    public static final int windowAnimationIndex7 = 7;
    public static final int gravityMinHeightIndex7 = 7;
    public static final int thumbIndex1 = 1;
    public static final int buttonIndex0 = 0;
    public static final int windowAnimationIndex8 = 8;
    public static final int gravityMinHeightIndex8 = 8;
    public static final int thumbIndex2 = 2;
    public static final int buttonIndex1 = 1;
    public static final int gravityMinHeightIndex9 = 9;
    public static final int thumbIndex3 = 3;
    public static final int buttonIndex2 = 2;
    /**
     * popupBackgroundIndex names slots 0 and 2 of the three-entry popupBackgroundAttrs.
     */
    public static final int popupBackgroundIndex0 = 0;
    public static final int gravityMinHeightIndex10 = 10;
    public static final int buttonIndex3 = 3;
    public static final int popupBackgroundIndex2 = 2;
    public static final int gravityMinHeightIndex11 = 11;
    /**
     * drawableIndex0 to 6 cover all seven slots of drawableAttrs, and gravityIndex0 to 8, declared
     * alongside, cover all nine slots of gravityAttrs.
     */
    public static final int drawableIndex0 = 0;
    public static final int gravityMinHeightIndex12 = 12;
    public static final int drawableIndex1 = 1;
    public static final int gravityIndex0 = 0;
    public static final int pairIndex0 = 0;
    public static final int gravityMinHeightIndex13 = 13;
    public static final int drawableIndex2 = 2;
    public static final int gravityIndex1 = 1;
    public static final int pairIndex1 = 1;
    public static final int gravityMinHeightIndex14 = 14;
    public static final int drawableIndex3 = 3;
    public static final int gravityIndex2 = 2;
    public static final int gravityMinHeightIndex15 = 15;
    public static final int drawableIndex4 = 4;
    public static final int gravityIndex3 = 3;
    /**
     * focusableIndex0 to 16 cover all 17 slots of focusableAttrs.
     */
    public static final int focusableIndex0 = 0;
    public static final int gravityMinHeightIndex16 = 16;
    /**
     * largeIndex names 18 of the 29 slots of largeAttrs: 0 to 3, 7, 9, 10, 12 to 15, 17, 20, 22
     * and 25 to 28.
     */
    public static final int largeIndex0 = 0;
    public static final int drawableIndex5 = 5;
    public static final int gravityIndex4 = 4;
    public static final int focusableIndex1 = 1;
    public static final int gravityMinHeightIndex17 = 17;
    public static final int largeIndex1 = 1;
    public static final int drawableIndex6 = 6;
    public static final int gravityIndex5 = 5;
    public static final int focusableIndex2 = 2;
    public static final int gravityMinHeightIndex18 = 18;
    public static final int largeIndex2 = 2;
    public static final int gravityIndex6 = 6;
    public static final int focusableIndex3 = 3;
    public static final int gravityMinHeightIndex19 = 19;
    public static final int largeIndex3 = 3;
    /**
     * textAppearanceIndex names slots 1 to 15, 18 and 19 of the 22-entry textAppearanceAttrs;
     * slots 0, 16, 17, 20 and 21 have no constant.
     */
    public static final int textAppearanceIndex1 = 1;
    public static final int gravityIndex7 = 7;
    public static final int focusableIndex4 = 4;
    public static final int gravityMinHeightIndex20 = 20;
    public static final int largeIndex7 = 7;
    public static final int textAppearanceIndex2 = 2;
    public static final int gravityIndex8 = 8;
    public static final int focusableIndex5 = 5;
    public static final int gravityMinHeightIndex21 = 21;
    public static final int largeIndex9 = 9;
    public static final int textAppearanceIndex3 = 3;
    public static final int focusableIndex6 = 6;
    public static final int gravityMinHeightIndex22 = 22;
    public static final int largeIndex10 = 10;
    public static final int textAppearanceIndex4 = 4;
    /**
     * dropDownOffsetIndex0 and 1 cover both slots of dropDownOffsetAttrs, just as pairIndex0 and 1
     * cover both slots of pairAttrs.
     */
    public static final int dropDownOffsetIndex0 = 0;
    public static final int focusableIndex7 = 7;
    public static final int gravityMinHeightIndex23 = 23;
    public static final int largeIndex12 = 12;
    public static final int textAppearanceIndex5 = 5;
    public static final int dropDownOffsetIndex1 = 1;
    public static final int focusableIndex8 = 8;
    public static final int gravityMinHeightIndex24 = 24;
    public static final int largeIndex13 = 13;
    public static final int textAppearanceIndex6 = 6;
    public static final int focusableIndex9 = 9;
    public static final int gravityMinHeightIndex25 = 25;
    public static final int largeIndex14 = 14;
    public static final int textAppearanceIndex7 = 7;
    /**
     * enabledIndex0 to 5 cover all six slots of enabledAttrs.
     */
    public static final int enabledIndex0 = 0;
    public static final int focusableIndex10 = 10;
    public static final int gravityMinHeightIndex26 = 26;
    public static final int largeIndex15 = 15;
    public static final int textAppearanceIndex8 = 8;
    public static final int enabledIndex1 = 1;
    public static final int focusableIndex11 = 11;
    public static final int gravityMinHeightIndex27 = 27;
    public static final int largeIndex17 = 17;
    public static final int textAppearanceIndex9 = 9;
    public static final int enabledIndex2 = 2;
    public static final int focusableIndex12 = 12;
    public static final int gravityMinHeightIndex28 = 28;
    public static final int largeIndex20 = 20;
    public static final int textAppearanceIndex10 = 10;
    public static final int enabledIndex3 = 3;
    public static final int focusableIndex13 = 13;
    public static final int gravityMinHeightIndex29 = 29;
    public static final int largeIndex22 = 22;
    public static final int textAppearanceIndex11 = 11;
    public static final int enabledIndex4 = 4;
    public static final int focusableIndex14 = 14;
    public static final int largeIndex25 = 25;
    public static final int textAppearanceIndex12 = 12;
    public static final int enabledIndex5 = 5;
    public static final int focusableIndex15 = 15;
    /**
     * themeIndex names only slots 0 and 4 of the five-entry themeAttrs.
     */
    public static final int themeIndex0 = 0;
    public static final int largeIndex26 = 26;
    public static final int textAppearanceIndex13 = 13;
    public static final int focusableIndex16 = 16;
    public static final int themeIndex4 = 4;
    public static final int largeIndex27 = 27;
    public static final int textAppearanceIndex14 = 14;
    public static final int iconIndex0 = 0;
    public static final int largeIndex28 = 28;
    public static final int textAppearanceIndex15 = 15;
    public static final int iconIndex1 = 1;
    /**
     * entriesIndex0 to 4 and backgroundIndex0 to 2 each cover a whole array, five and three
     * entries long.
     */
    public static final int entriesIndex0 = 0;
    public static final int backgroundIndex0 = 0;
    public static final int textAppearanceIndex18 = 18;
    public static final int iconIndex2 = 2;
    public static final int entriesIndex1 = 1;
    public static final int backgroundIndex1 = 1;
    /**
     * layoutGravityIndex0 and minWidthIndex0 each index a one-entry array.
     */
    public static final int layoutGravityIndex0 = 0;
    public static final int textAppearanceIndex19 = 19;
    public static final int iconIndex3 = 3;
    public static final int entriesIndex2 = 2;
    public static final int backgroundIndex2 = 2;
    public static final int iconIndex4 = 4;
    public static final int entriesIndex3 = 3;
    public static final int minWidthIndex0 = 0;
    public static final int windowIndex0 = 0;
    public static final int iconIndex5 = 5;
    public static final int entriesIndex4 = 4;
    /**
     * idLayoutIndex0 to 2 cover the three slots of idLayoutAttrs.
     */
    public static final int idLayoutIndex0 = 0;
    public static final int windowIndex1 = 1;
    public static final int iconIndex6 = 6;
    public static final int idLayoutIndex1 = 1;
    /**
     * smallIndex names slots 0 and 2 to 5 of the six-entry smallAttrs; slot 1 has no constant.
     */
    public static final int smallIndex0 = 0;
    public static final int windowIndex86 = 86;
    public static final int iconIndex7 = 7;
    public static final int textSizeIndex0 = 0;
    public static final int idLayoutIndex2 = 2;
    public static final int smallIndex2 = 2;
    public static final int windowIndex116 = 116;
    public static final int iconIndex8 = 8;
    public static final int textSizeIndex1 = 1;


    /**
     * Holds 29 values in ascending order, as every array in this class does. The value 2130969437
     * sits at slot 22 here, at slot 4 of entriesAttrs and at slot 17 of gravityMinHeightAttrs, so
     * a constant only has meaning with its own array. final fixes the reference, not the elements,
     * which any code can still write.
     */
    public static final int[] largeAttrs = {
        2130968647, 2130968654, 2130968655, 2130968867, 2130968868, 2130968869, 2130968870, 2130968871,
        2130968872, 2130968910, 2130968927, 2130968928, 2130968959, 2130969064, 2130969071, 2130969098,
        2130969099, 2130969103, 2130969122, 2130969147, 2130969272, 2130969387, 2130969437, 2130969446,
        2130969447, 2130969599, 2130969603, 2130969730, 2130969743
    };


    /**
     * Single-entry arrays such as this one, minWidthAttrs and singleAttrs accept only index 0; any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] layoutGravityAttrs = {
        16842931
    };


    public static final int[] minWidthAttrs = {
        16843071
    };


    /**
     * Holds six values. The first two match the first two of largeAttrs, and 2130969064 sits at
     * slot 3 here but at slot 13 there.
     */
    public static final int[] smallAttrs = {
        2130968647, 2130968654, 2130968802, 2130969064, 2130969603, 2130969743
    };


    public static final int[] layoutAttrs = {
        16842994, 2130968715, 2130968716, 2130969258, 2130969259, 2130969383, 2130969551, 2130969556
    };


    public static final int[] srcAttrs = {
        16843033, 2130969574, 2130969728, 2130969729
    };


    public static final int[] thumbAttrs = {
        16843074, 2130969724, 2130969725, 2130969726
    };


    public static final int[] drawableAttrs = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };


    /**
     * Holds 22 values. Slots 16, 17, 20 and 21 hold the same four values as slots 12 to 15 of
     * textSizeAttrs, so textSizeIndex12 used on this array reads a different value.
     */
    public static final int[] textAppearanceAttrs = {
        16842804, 2130968641, 2130968642, 2130968643, 2130968644, 2130968645, 2130968940, 2130968941,
        2130968942, 2130968943, 2130968945, 2130968946, 2130968947, 2130968948, 2130968963, 2130969012,
        2130969043, 2130969052, 2130969173, 2130969251, 2130969644, 2130969699
    };


    /**
     * Holds 127 values, the longest table, and slot 126 is the last. 2130969098 at slot 71 also
     * appears at slot 15 of largeAttrs.
     */
    public static final int[] windowAttrs = {
        16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
        2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
        2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
        2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
        2130968609, 2130968610, 2130968614, 2130968618, 2130968619, 2130968620, 2130968621, 2130968640,
        2130968689, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968718, 2130968719,
        2130968745, 2130968755, 2130968815, 2130968816, 2130968818, 2130968820, 2130968821, 2130968822,
        2130968823, 2130968840, 2130968842, 2130968854, 2130968882, 2130968924, 2130968925, 2130968926,
        2130968930, 2130968935, 2130968952, 2130968953, 2130968956, 2130968957, 2130968958, 2130969098,
        2130969116, 2130969254, 2130969255, 2130969256, 2130969257, 2130969260, 2130969261, 2130969262,
        2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969414, 2130969415,
        2130969416, 2130969436, 2130969438, 2130969459, 2130969461, 2130969462, 2130969463, 2130969527,
        2130969528, 2130969529, 2130969530, 2130969566, 2130969567, 2130969610, 2130969667, 2130969669,
        2130969670, 2130969671, 2130969673, 2130969674, 2130969675, 2130969676, 2130969687, 2130969688,
        2130969745, 2130969746, 2130969748, 2130969749, 2130969781, 2130969795, 2130969796, 2130969797,
        2130969798, 2130969799, 2130969800, 2130969801, 2130969802, 2130969803, 2130969804
    };


    public static final int[] singleAttrs = {
        2130968622
    };


    public static final int[] checkMarkAttrs = {
        16843016, 2130968742, 2130968743, 2130968744
    };


    public static final int[] buttonAttrs = {
        16843015, 2130968713, 2130968720, 2130968721
    };


    /**
     * Holds nine values; gravityAttrs[0] equals gravityMinHeightAttrs[0], both 16842927.
     */
    public static final int[] gravityAttrs = {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968928, 2130968933, 2130969339, 2130969546
    };


    public static final int[] dropDownOffsetAttrs = {
        16843436, 16843437
    };


    /**
     * Holds six values. The first five reappear in iconAttrs at slots 1, 2, 4, 5 and 6 rather than
     * 0 to 4.
     */
    public static final int[] enabledAttrs = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };


    public static final int[] iconAttrs = {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
        16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968625, 2130968866,
        2130969109, 2130969110, 2130969394, 2130969543, 2130969751
    };


    /**
     * Holds nine values; slot 0 equals windowAttrs[1], 16842926.
     */
    public static final int[] windowAnimationAttrs = {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969443, 2130969593
    };


    public static final int[] popupBackgroundAttrs = {
        16843126, 16843465, 2130969404
    };


    public static final int[] pairAttrs = {
        2130969406, 2130969412
    };


    /**
     * Holds 17 values; focusableAttrs[0], 16842970, is also themeAttrs[1].
     */
    public static final int[] focusableAttrs = {
        16842970, 16843039, 16843296, 16843364, 2130968795, 2130968857, 2130968919, 2130969059,
        2130969111, 2130969175, 2130969456, 2130969457, 2130969525, 2130969526, 2130969598, 2130969607,
        2130969787
    };


    /**
     * Holds five values; slot 1 equals popupBackgroundAttrs[0], 16843126.
     */
    public static final int[] entriesAttrs = {
        16842930, 16843126, 16843131, 16843362, 2130969437
    };


    public static final int[] textSizeAttrs = {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130969043, 2130969052, 2130969644, 2130969699
    };


    /**
     * Holds 30 values. Slots 5 to 10 equal slots 3 to 8 of largeAttrs, the same run shifted by two
     * positions.
     */
    public static final int[] gravityMinHeightAttrs = {
        16842927, 16843072, 2130968714, 2130968803, 2130968804, 2130968867, 2130968868, 2130968869,
        2130968870, 2130968871, 2130968872, 2130969272, 2130969274, 2130969331, 2130969340, 2130969384,
        2130969385, 2130969437, 2130969599, 2130969601, 2130969602, 2130969730, 2130969734, 2130969735,
        2130969736, 2130969737, 2130969738, 2130969739, 2130969741, 2130969742
    };


    public static final int[] themeAttrs = {
        16842752, 16842970, 2130969408, 2130969411, 2130969709
    };


    public static final int[] backgroundAttrs = {
        16842964, 2130968656, 2130968657
    };


    /**
     * Slot 1 here and layoutAttrs slot 0 share the value 16842994.
     */
    public static final int[] idLayoutAttrs = {
        16842960, 16842994, 16842995
    };


}
