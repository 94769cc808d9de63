/*
 * Adapts a per-item content-type function to an index: index i yields contentType(items[i]).
 */
package com.rallatix.app.ui.screens

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
