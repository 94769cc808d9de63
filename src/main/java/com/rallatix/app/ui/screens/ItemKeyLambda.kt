/*
 * Adapts a per-item key function to an index: index i yields key(items[i]).
 */
package com.rallatix.app.ui.screens

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
