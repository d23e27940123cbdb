/*
 * Base exception that the network exceptions in this package extend.
 */
package com.selnelia.histor.mvvm.base

open class HSException(message: String) : Exception(message)
