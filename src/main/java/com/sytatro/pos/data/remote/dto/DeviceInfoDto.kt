/*
 * Serializable record of the device's manufacturer, model, Android version and app version.
 */
package com.sytatro.pos.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding JSON that lacks any key fails; JSON keys match the property
 * names, such as appVersion.
 */
@Serializable
data class DeviceInfoDto(
    val manufacturer: String,
    val model: String,
    val android: String,
    val appVersion: String,
)
