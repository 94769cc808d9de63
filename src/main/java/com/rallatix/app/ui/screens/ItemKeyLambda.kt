/*
 * Adapts a per-item key function to an index: index i yields key(items[i]).
 */
package com.rallatix.app.ui.screens

class ItemKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
