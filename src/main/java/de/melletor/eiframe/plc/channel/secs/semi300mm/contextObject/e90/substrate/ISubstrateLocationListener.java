/*
 * Callback contract, marked with ObjectListener, for substrate location lifecycle and state
 * events, plus requests to create or remove the locations that belong to a Carrier.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e90.substrate;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;
import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e87.carrier.Carrier;

@ObjectListener
public interface ISubstrateLocationListener {

    void onSubstrateLocationCreated(SubstrateLocation substrateLocation);

    void onSubstrateLocationDestroyed(SubstrateLocation substrateLocation);

    void createSubstrateLocationsFromCarrier(Carrier carrier);

    void destroySubstrateLocationsFromCarrier(Carrier carrier);

    /**
     * A state change is reported together with a Substrate, unlike initialization, which passes
     * only the location.
     */
    void onSubstrateLocationStateChanged(SubstrateLocation substrateLocation, Substrate substrate);

    void onSubstrateLocationStateInitialized(SubstrateLocation substrateLocation);
}
