/*
 * Declares the UserManager type in the system channel package; it has no fields or methods.
 */
package de.melletor.eiframe.plc.channel.system;

public class UserManager {

}
