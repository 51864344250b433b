/*
 * Declares the ExtStor type in the ftp package; it has no fields or methods.
 */
package de.melletor.eiframe.plc.channel.system.ftp;

public class ExtStor {

}
