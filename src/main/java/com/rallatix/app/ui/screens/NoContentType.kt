/*
 * A content-type selector that returns null for every item.
 */
package com.rallatix.app.ui.screens

object NoContentType : Function1<Any?, Void?> {
    override operator fun invoke(it: Any?): Void? = null
}
