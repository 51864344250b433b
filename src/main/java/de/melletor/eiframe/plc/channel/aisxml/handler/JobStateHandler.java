/*
 * Declares an empty class with no fields, methods or behavior.
 */
package de.melletor.eiframe.plc.channel.aisxml.handler;

public class JobStateHandler {

}
