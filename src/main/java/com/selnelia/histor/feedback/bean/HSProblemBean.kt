/*
 * A name paired with a selected flag, both settable after construction.
 */
package com.selnelia.histor.feedback.bean

class HSProblemBean(var name: String, var isSelected: Boolean)
