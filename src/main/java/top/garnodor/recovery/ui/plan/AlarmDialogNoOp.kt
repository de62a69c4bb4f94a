/*
 * An empty callback, private to this file, that does nothing when invoked.
 */
package top.garnodor.recovery.ui.plan

private val AlarmDialogNoOp: () -> Unit = {}
