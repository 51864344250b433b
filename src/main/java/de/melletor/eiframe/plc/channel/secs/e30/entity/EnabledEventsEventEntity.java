/*
 * Declares an empty class with no fields or methods, so it holds no state.
 */
package de.melletor.eiframe.plc.channel.secs.e30.entity;

public class EnabledEventsEventEntity {
}
