/*
 * Copies products field by field in both directions, so deletedAt and cost keep their null or set
 * state across a round trip.
 */
package com.sytatro.pos.data.mapper

import com.sytatro.pos.data.local.entity.ProductEntity
import com.sytatro.pos.domain.model.Product

// Conversion entre capas: el domain no conoce la entidad Room.
fun ProductEntity.toDomain() =
    Product(
        id = id,
        code = code,
        name = name,
        price = price,
        stock = stock,
        deletedAt = deletedAt,
        cost = cost
    )

/**
 * Room's autoGenerate treats an id of 0 as unset, so inserting a new Product gets a fresh id.
 */
fun Product.toEntity() =
    ProductEntity(
        id = id,
        code = code,
        name = name,
        price = price,
        stock = stock,
        deletedAt = deletedAt,
        cost = cost
    )
