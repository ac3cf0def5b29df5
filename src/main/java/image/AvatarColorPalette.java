/*
 * Maps a name to an entry of a fixed integer list, chosen by the name's hash code.
 */
package image;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AvatarColorPalette {
   public static final AvatarColorPalette INSTANCE = new AvatarColorPalette();
   private static final List palette;
   public static final int paletteSize = 8;

   private AvatarColorPalette() {
   }

   // Picks a stable color from the palette based on the name's hash
   public final int colorForName(String name) {
      int hash = Math.abs(name != null ? name.hashCode() : 0);
      // The outer abs is needed because Math.abs(Integer.MIN_VALUE) stays negative, which can make
      // the remainder negative. A null name maps to index 0, and "a" (hash 97) gives 97 % 17 = 12.
      return ((Number)palette.get(Math.abs(hash % palette.size()))).intValue();
   }

   static {
      palette = CollectionsKt.listOf(new Integer[]{-15037299, -15753874, -12216520, -9795021, -7964363, -6600182, -5227511, -5099745, -5093036, -8505220, -11457921, -16747109, -13951319, -16766287, -16758605, -10586239, -9479342});
   }
}
