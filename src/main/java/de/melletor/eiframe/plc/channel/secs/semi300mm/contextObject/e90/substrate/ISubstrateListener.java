/*
 * Callback contract, marked with ObjectListener, through which substrate lifecycle and state
 * changes are announced with the affected Substrate, and through which substrates are built from a
 * Carrier.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;

@ObjectListener
public interface ISubstrateListener {
    void onSubstrateCreated(Substrate substrate);

    void onSubstrateDestroyed(Substrate substrate);

    void createSubstratesFromCarrier(Carrier carrier);

    void onSubstrateTransportStateChanged(Substrate substrate);

    void onSubstrateProcessingStateChanged(Substrate substrate);

    void onSubstrateReadingStateChanged(Substrate substrate, boolean readingSequence);
}
