/*
 * Supplies a callback that does nothing when invoked.
 */
package com.rallatix.app.ui.navigation

private object NoOpAction : () -> Unit {
    override fun invoke() {}
}
