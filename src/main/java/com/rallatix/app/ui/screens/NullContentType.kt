/*
 * Content-type lookup that ignores the index and always returns null.
 */
package com.rallatix.app.ui.screens

private data object NullContentType : (Int) -> Nothing? {
    override fun invoke(index: Int): Nothing? = null
}
