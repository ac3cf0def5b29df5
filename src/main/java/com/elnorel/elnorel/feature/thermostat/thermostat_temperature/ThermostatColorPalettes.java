/*
 * Holds five fixed four-colour lists, named cool, warm, neutral, mild and alert, for the
 * thermostat temperature feature. They are built once in the static initializer from ColorPalette
 * swatches and exposed through getters on the INSTANCE singleton. Each list is produced by passing
 * a four-element Color array to m_2.q.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature;

import androidx.compose.ui.graphics.Color;

import app.theme.ColorPalette;

import java.util.List;

import kotlin.collections.m_2;

/**
 * A private constructor and a static INSTANCE make this a singleton holder; its state is set up
 * only in the static block.
 */
final class ThermostatColorPalettes {
   public static final ThermostatColorPalettes INSTANCE;
   private static final List COOL_PALETTE;
   private static final List WARM_PALETTE;
   private static final List NEUTRAL_PALETTE;
   private static final List MILD_PALETTE;
   private static final List ALERT_PALETTE;

   private ThermostatColorPalettes() {
   }

   public final List getCOOL_PALETTE() {
      return COOL_PALETTE;
   }

   public final List getWARM_PALETTE() {
      return WARM_PALETTE;
   }

   public final List getNEUTRAL_PALETTE() {
      return NEUTRAL_PALETTE;
   }

   public final List getMILD_PALETTE() {
      return MILD_PALETTE;
   }

   public final List getALERT_PALETTE() {
      return ALERT_PALETTE;
   }

   static {
      INSTANCE = new ThermostatColorPalettes();
      // Color.box_impl wraps each swatch as a Color object so the values can be placed in an
      // Object array and list. The same local array variable is reassigned for each palette that
      // follows.
      Color[] colors = new Color[]{Color.box_impl(ColorPalette.getSwatch34()), Color.box_impl(ColorPalette.getSwatch16()), Color.box_impl(ColorPalette.getSwatch41()), Color.box_impl(ColorPalette.getSwatch34())};
      // Swatch34 appears in both the first and the last position of this palette.
      COOL_PALETTE = m_2.q(colors);
      colors = new Color[]{Color.box_impl(ColorPalette.getSwatch61()), Color.box_impl(ColorPalette.getSwatch70()), Color.box_impl(ColorPalette.getSwatch60()), Color.box_impl(ColorPalette.getSwatch62())};
      WARM_PALETTE = m_2.q(colors);
      colors = new Color[]{Color.box_impl(ColorPalette.getSwatch7()), Color.box_impl(ColorPalette.getSwatch4()), Color.box_impl(ColorPalette.getSwatch8()), Color.box_impl(ColorPalette.getSwatch6())};
      NEUTRAL_PALETTE = m_2.q(colors);
      colors = new Color[]{Color.box_impl(ColorPalette.getSwatch70()), Color.box_impl(ColorPalette.getSwatch33()), Color.box_impl(ColorPalette.getSwatch69()), Color.box_impl(ColorPalette.getSwatch16())};
      MILD_PALETTE = m_2.q(colors);
      // Swatch50 fills the middle two of the four slots.
      colors = new Color[]{Color.box_impl(ColorPalette.getSwatch52()), Color.box_impl(ColorPalette.getSwatch50()), Color.box_impl(ColorPalette.getSwatch50()), Color.box_impl(ColorPalette.getSwatch53())};
      ALERT_PALETTE = m_2.q(colors);
   }
}
