package com.sytatro.pos.domain.model

/** Información de la versión más reciente disponible. */
data class AppUpdateInfo(
    val latestVersion: String,
    val notes: List<String>,
    val downloadUrl: String
)
