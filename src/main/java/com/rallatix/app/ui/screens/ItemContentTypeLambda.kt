/*
 * Adapts a per-item content-type function to an index: index i yields contentType(items[i]).
 */
package com.rallatix.app.ui.screens

class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
