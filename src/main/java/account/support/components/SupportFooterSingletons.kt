/*
 * Supplies the default content for SupportFooter. getScopedFooterLambda returns a lambda stored
 * once in the companion. That lambda calls a composable that emits nothing, so a footer built
 * without content draws only its padded, themed inner box.
 */
package account.support.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Shared composable lambdas used by [SupportFooter].
 */
internal class SupportFooterSingletons {
    companion object {
        @JvmStatic
        private val instance: SupportFooterSingletons = SupportFooterSingletons()

        @JvmStatic
        private val scopedFooterLambda: @Composable BoxScope.() -> Unit =
            @Composable { bottomScopeContent() }

        /**
         * Has an empty body, which is why the default footer content renders nothing.
         */
        @androidx.compose.runtime.Composable
        private fun bottomScopeContent() {
        }

        @JvmStatic
        private val footerLambda: @Composable () -> Unit =
            @Composable { supportFooterContent() }

        @androidx.compose.runtime.Composable
        private fun supportFooterContent() {
            SupportFooter()
        }

        fun getScopedFooterLambda(): @Composable BoxScope.() -> Unit {
            return scopedFooterLambda
        }
    }
}
