/*
 * Chooses between a prefix, time and counter composition and a random UUID.
 */
package de.melletor.eiframe.emulation;

public enum SubstrateGeneratorMode {
    COMPOSE,GUID
}
