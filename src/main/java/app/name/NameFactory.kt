package app.name

abstract public class NameFactory {
    companion object {
        /**
         * Both factories wrap the string unchanged, so fromName and fromValue give equal values.
         */
        fun fromName(name: String): NamedValue {

            val r: NamedValue = NamedValue(name)
            return r
        }

        fun fromValue(name: String): NamedValue {

            val r: NamedValue = NamedValue(name)
            return r
        }
    }
}
