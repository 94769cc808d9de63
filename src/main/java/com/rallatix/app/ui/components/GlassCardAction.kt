/*
 * Holds a shared click handler that does nothing when invoked.
 */
package com.rallatix.app.ui.components

val GlassCardAction: () -> Unit = {}
