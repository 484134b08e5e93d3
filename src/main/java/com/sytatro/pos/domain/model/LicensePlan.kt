package com.sytatro.pos.domain.model

/**
 * Tipo de plan comercial. Los planes distintos de PERPETUAL se consideran temporales.
 */
enum class LicensePlan { PERPETUAL, MONTHLY, ANNUAL, TRIAL }
