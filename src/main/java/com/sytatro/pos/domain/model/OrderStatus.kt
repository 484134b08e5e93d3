/*
 * Enumerates the two states an order can have: completed or cancelled.
 */
package com.sytatro.pos.domain.model

enum class OrderStatus { COMPLETED, CANCELLED }
