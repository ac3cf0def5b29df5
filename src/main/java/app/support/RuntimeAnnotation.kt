/*
 * A memberless marker annotation kept at runtime so that reflection can detect it.
 */
package app.support

@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeAnnotation
