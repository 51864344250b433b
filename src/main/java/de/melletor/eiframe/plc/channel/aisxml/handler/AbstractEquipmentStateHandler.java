/*
 * Declares an empty abstract class with no fields or methods.
 */
package de.melletor.eiframe.plc.channel.aisxml.handler;

public abstract class AbstractEquipmentStateHandler {

}
