package de.melletor.eiframe.plc.jpapersistor.entity;

/**
 * Base type of entities handed to IJPAPersistor.store.
 *
 * @param <T> the entity type
 */
public abstract class AbstractEntity<T> {

}
