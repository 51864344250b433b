/*
 * Declares a class with no members, so it holds no state or behaviour.
 */
package de.melletor.eiframe.plc.channel.jpa;

public class JPAChannel {
}
