/*
 * Checks that ServiceLocator looks objects up in the globally started Koin container, by class
 * alone or by class and qualifier, and fails for a class with no definition. Koin is stopped after
 * each test because starting it while it already runs throws.
 */
package app.di2

import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.error.NoDefinitionFoundException
import org.koin.core.qualifier.named
import org.koin.dsl.module

class ServiceLocatorTest {

    private val plain = StringBuilder("plain")
    private val named = StringBuilder("named")

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun resolvesFromTheStartedKoin() {
        startKoin {
            modules(module {
                single { plain }
                single(named("other")) { named }
            })
        }
        assertSame(plain, ServiceLocator.resolveByClass(StringBuilder::class.java))
        // The qualifier selects the second single of the same type.
        assertSame(named, ServiceLocator.resolveWithScope(StringBuilder::class.java, named("other")))
    }

    @Test(expected = NoDefinitionFoundException::class)
    fun anUnboundClassFails() {
        startKoin { modules(module { single { plain } }) }
        ServiceLocator.resolveByClass(Thread::class.java)
    }
}
