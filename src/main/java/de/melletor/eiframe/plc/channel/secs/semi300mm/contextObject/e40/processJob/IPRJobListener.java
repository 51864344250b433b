/*
 * Callbacks that ProcessJob delivers to each registered listener when the job is created,
 * destroyed, or its PRJobState changes.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

import de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.ObjectListener;

@ObjectListener
public interface IPRJobListener {
	public void onProcessJobCreated(ProcessJob processJob);

	public void onProcessJobDestroyed(ProcessJob processJob);

	public void onProcessJobStateChanged(ProcessJob processJob);
}
