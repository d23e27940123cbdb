/*
 * Converts a scanned comma-separated key:value string into JSON text, then classifies the
 * resulting JSONObject as a device model. Callers are expected to run transStringToJson first,
 * build a JSONObject from its output, and pass it to the is* checks, which test for required keys
 * and exact field lengths. getH100Vn and getUidV then derive strings from the sn, vn and info
 * fields.
 */
package com.selnelia.histor.login.deviceinfo

import org.json.JSONObject

object QrCodeParser {
    val WIFI_NOT_SUPPORT = "n"
    val SUPPORT_TUTK = "t"
    val SUPPORT_ZENVIVIO = "o"

    val COMMA = ","
    val COLON = ":"

    /**
     * Each comma piece is split at its first colon only, so "sn:A1,mac:11:22" becomes
     * {"sn":"A1","mac":"11:22"}. A piece with no colon makes indexOf return -1, so subSequence
     * throws and the whole result is null; empty input gives one empty piece and also returns
     * null.
     */
    fun transStringToJson(result: String): String? {
        val sb = StringBuilder()
        sb.append("{")
        val values = result.split(COMMA)
        for (i in values.indices) {
            val value = values[i]
            try {
                var temp = "\"" + value.subSequence(0, value.indexOf(COLON)) + "\":"
                temp += "\"" + value.subSequence(
                    value.indexOf(COLON) + 1,
                    value.length
                ) + "\""
                if (i < values.size - 1) {
                    sb.append("$temp,")
                } else if (i == values.size - 1) {
                    sb.append("$temp}")
                }
            } catch (e: Exception) {
                return null
            }
        }
        return sb.toString()
    }

    /**
     * All listed keys must exist before the casts run; each checked field must then be a String,
     * or the cast throws instead of returning false.
     */
    fun isH100(jsonObject: JSONObject): Boolean {
        return if (jsonObject.has("v") && jsonObject.has("sn") && jsonObject.has("vn") && jsonObject.has(
                "mac"
            ) && jsonObject.has("model") && jsonObject.has("info")
        ) {
            (jsonObject["sn"] as String).length == 9 && (jsonObject["mac"] as String).length == 17 && (jsonObject["info"] as String).length == 21 && (jsonObject["model"] as String).contains(
                "H100"
            )
        } else {
            false
        }
    }

    /**
     * && binds tighter than ||, so this matches either v, sn, vn and mac, or sn and role, in both
     * cases only when model is absent.
     */
    fun isW100(jsonObject: JSONObject): Boolean {
        return (
                jsonObject.has("v") && jsonObject.has("sn") && jsonObject.has("vn") && jsonObject.has(
                    "mac"
                ) && !jsonObject.has("model")
                        ||
                        jsonObject.has("sn") && jsonObject.has("role") && (!jsonObject.has("model"))
                )
    }

    /**
     * Same as isH100, except that mac may be 17 or 12 characters long and model must contain
     * "H90"; isH101 below differs only in matching "H101".
     */
    fun isH90(jsonObject: JSONObject): Boolean {
        return if (jsonObject.has("v") && jsonObject.has("sn") && jsonObject.has("vn") && jsonObject.has(
                "mac"
            ) && jsonObject.has("model") && jsonObject.has("info")
        ) {
            (jsonObject["sn"] as String).length == 9 && ((jsonObject["mac"] as String).length == 17 || (jsonObject["mac"] as String).length == 12) && (jsonObject["info"] as String).length == 21 && (jsonObject["model"] as String).contains(
                "H90"
            )
        } else {
            false
        }
    }
    fun isH101(jsonObject: JSONObject): Boolean {
        return if (jsonObject.has("v") && jsonObject.has("sn") && jsonObject.has("vn") && jsonObject.has(
                "mac"
            ) && jsonObject.has("model") && jsonObject.has("info")
        ) {
            (jsonObject["sn"] as String).length == 9 && ((jsonObject["mac"] as String).length == 17 || (jsonObject["mac"] as String).length == 12) && (jsonObject["info"] as String).length == 21 && (jsonObject["model"] as String).contains(
                "H101"
            )
        } else {
            false
        }
    }

    /**
     * Prefixes vn with the last two characters of sn: sn "ABCDEFG12" with vn "7" gives "127". An
     * sn shorter than two characters throws.
     */
    fun getH100Vn(sn: String, vn: String):String{
        val vendorId = sn.substring(sn.length - 2, sn.length)
        return vendorId + vn
    }

    /**
     * Drops the first character, then swaps the next two 10-character blocks:
     * "X"+"AAAAAAAAAA"+"BBBBBBBBBB" gives "BBBBBBBBBBAAAAAAAAAA". The input must be at least 21
     * characters, the length the model checks require of info.
     */
    fun getUidV(info: String): String {
        val originInfo: String = info.substring(1)
        return originInfo.substring(10, 20) + originInfo.substring(0, 10)
    }
}
