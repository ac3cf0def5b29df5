/*
 * Defines the color schemes a checkbox can use, each building Material CheckboxColors from the
 * current theme inside its own replace group. The two singleton styles differ only in the box and
 * checkmark colors, accent versus error, and share the border and disabled colors. Each style
 * equals any instance of its own class and has a fixed hash, so a composer comparing styles treats
 * the same style as unchanged.
 */
package app.component;

import androidx.compose.material3.CheckboxColors;
import androidx.compose.material3.CheckboxDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.theme.ThemeAccessor;

public interface CheckboxStyle {
    /**
     * Needs the active composer because theme colors are read through it; changed carries the
     * style's change state in slot 0.
     */
    CheckboxColors colors(Composer composer, int changed);

    final class DefaultCheckboxStyle implements CheckboxStyle {
        public static final DefaultCheckboxStyle INSTANCE = new DefaultCheckboxStyle();

        private DefaultCheckboxStyle() {
        }

        @Override
        public CheckboxColors colors(Composer composer, int changed) {
            // The replace group gives this call's theme reads their own slot range, with a key
            // distinct from the error style's.
            composer.startReplaceGroup(430120281);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(430120281, changed, -1, "com.example.app.component.CheckboxStyle.Default.<get-colors> (AppCheckbox.kt:63)");
            }
            // Arguments are the checked, unchecked border, checkmark, disabled checked and
            // disabled unchecked colors; 0L with the final 32 leaves the disabled indeterminate
            // color at its default.
            CheckboxColors colors = CheckboxDefaults.INSTANCE.colors_5tl4gsc(ThemeAccessor.instance.getColors(composer, 6).getAccent(), ThemeAccessor.instance.getColors(composer, 6).getBorder(), ThemeAccessor.instance.getColors(composer, 6).getOnAccent(), ThemeAccessor.instance.getColors(composer, 6).getDisabled(), ThemeAccessor.instance.getColors(composer, 6).getDisabled(), 0L, composer, CheckboxDefaults.$stable << 18, 32);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            composer.endReplaceGroup();
            return colors;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // The constructor is private and INSTANCE is the only object, so any match here is the
            // same style and true is returned.
            if (!(obj instanceof DefaultCheckboxStyle)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A constant hash stays consistent with equals, which treats all instances alike.
            return -1997840637;
        }

        @Override
        public String toString() {
            return "Default";
        }
    }

    final class ErrorCheckboxStyle implements CheckboxStyle {
        public static final ErrorCheckboxStyle INSTANCE = new ErrorCheckboxStyle();

        private ErrorCheckboxStyle() {
        }

        @Override
        public CheckboxColors colors(Composer composer, int changed) {
            composer.startReplaceGroup(638010016);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(638010016, changed, -1, "com.example.app.component.CheckboxStyle.Error.<get-colors> (AppCheckbox.kt:75)");
            }
            // Same layout as the default style, but the box uses the error color and the checkmark
            // uses its matching on-color.
            CheckboxColors colors = CheckboxDefaults.INSTANCE.colors_5tl4gsc(ThemeAccessor.instance.getColors(composer, 6).getError(), ThemeAccessor.instance.getColors(composer, 6).getBorder(), ThemeAccessor.instance.getColors(composer, 6).getOnError(), ThemeAccessor.instance.getColors(composer, 6).getDisabled(), ThemeAccessor.instance.getColors(composer, 6).getDisabled(), 0L, composer, CheckboxDefaults.$stable << 18, 32);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            composer.endReplaceGroup();
            return colors;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ErrorCheckboxStyle)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return -385113270;
        }

        @Override
        public String toString() {
            return "Error";
        }
    }
}
