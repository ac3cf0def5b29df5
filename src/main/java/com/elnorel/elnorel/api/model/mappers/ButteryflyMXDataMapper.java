/*
 * Generic one-way conversion from a source type E into a domain type D.
 */
package com.elnorel.elnorel.api.model.mappers;

public interface ButteryflyMXDataMapper<E , D> {

    D mapToDomain(E type);

}
