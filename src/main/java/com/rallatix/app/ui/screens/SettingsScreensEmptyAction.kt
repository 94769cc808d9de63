/*
 * Defines a callback that does nothing when invoked and is visible only within this file.
 */
package com.rallatix.app.ui.screens

private val EmptyAction: () -> Unit = {}
