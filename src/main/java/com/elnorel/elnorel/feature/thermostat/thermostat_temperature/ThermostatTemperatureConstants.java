/*
 * Holds fixed numeric values for the thermostat temperature feature: angles in radians and
 * multiplicative scale and wobble factors. They are exposed as static fields and through getters
 * on the INSTANCE singleton.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature;

final class ThermostatTemperatureConstants {
   public static final ThermostatTemperatureConstants INSTANCE;
   public static final float TWO_PI;
   public static final float ANGLE_STEP;
   public static final float BASE_SCALE;
   public static final float[] SCALE_FACTORS;
   public static final float[] WOBBLE_FACTORS;
   public static final int WOBBLE_COUNT;
   public static final float[] DIAGONAL_ANGLES;

   private ThermostatTemperatureConstants() {
   }

   public final float getTWO_PI() {
      return TWO_PI;
   }

   public final float getANGLE_STEP() {
      return ANGLE_STEP;
   }

   public final float[] getSCALE_FACTORS() {
      return SCALE_FACTORS;
   }

   public final float[] getWOBBLE_FACTORS() {
      return WOBBLE_FACTORS;
   }

   public final int getWOBBLE_COUNT() {
      return WOBBLE_COUNT;
   }

   public final float[] getDIAGONAL_ANGLES() {
      return DIAGONAL_ANGLES;
   }

   public final float getBASE_SCALE() {
      return BASE_SCALE;
   }

   static {
      INSTANCE = new ThermostatTemperatureConstants();
      TWO_PI = 6.2831855F;
      // Works out to about 1.0471976 radians (60 degrees), so six steps make one full turn,
      // matching the six wobble factors.
      ANGLE_STEP = 6.2831855F / 6.0F;
      BASE_SCALE = 1.8F;
      // Four multipliers close to 1, applied on top of BASE_SCALE elsewhere, ranging from 0.95 to
      // 1.05.
      SCALE_FACTORS = new float[]{1.05F, 0.95F, 1.0F, 1.02F};
      WOBBLE_FACTORS = new float[]{0.9F, 1.1F, 0.95F, 1.05F, 0.88F, 1.0F};
      // Derived from the array length, so it is 6 and stays in step with WOBBLE_FACTORS.
      WOBBLE_COUNT = WOBBLE_FACTORS.length;
      // These are -3π/4, -π/4, 3π/4 and π/4 radians, that is -135, -45, 135 and 45 degrees.
      DIAGONAL_ANGLES = new float[]{-2.3561945F, -0.7853982F, 2.3561945F, 0.7853982F};
   }
}
