/*
 * Declares an empty class with no fields, methods or behavior.
 */
package de.melletor.eiframe.plc.channel.aisxml;

public class AISXMLChannel {
}
