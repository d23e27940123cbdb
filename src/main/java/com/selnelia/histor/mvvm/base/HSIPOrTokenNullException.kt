/*
 * Network exception that falls back to a fixed default message.
 */
package com.selnelia.histor.mvvm.base

class HSIPOrTokenNullException(message: String = "SaveGateWay或IP为空") : HSNetException(message)
