/*
 * A content-type selector that returns null for every item.
 */
package com.rallatix.app.ui.screens

object NoContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
