/*
 * Signals a bad argument as an IllegalArgumentException, optionally carrying a cause that is
 * passed to the superclass.
 */
package app.nav.bridge

open class SerialArgumentException : IllegalArgumentException {
	constructor(msg: String) : super(msg)

	// the extra argument is ignored
	constructor(msg: String, flags: Int) : super(msg)

	constructor(msg: String, cause: Throwable) : super(msg, cause)
}
