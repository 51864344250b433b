/*
 * Serializable settings for spooling: start and full timestamps, a started flag, a host-enable
 * flag (default true), a numeric state and a list of StreamFunctionEntity objects. The list is
 * filled from and read back as a map from stream number to function numbers, so the map form is
 * what callers work with. The stored list form gives the settings a structure of plain objects.
 * Both date getters return copies, while the setters store the caller's Date as given.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SpoolSettingsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id = 0;
	/**
	 * Both dates default to the construction time, so the getters work before any setter is
	 * called.
	 */
	private Date spoolFullTime = new Date();
	private Date spoolStartTime = new Date();
	private boolean spoolingStarted = false;
	private boolean hostEnableSpooling = true;
	private short spoolingState = 0;
	private List<StreamFunctionEntity> streamFunctionEntities = new ArrayList<StreamFunctionEntity>();

	public void setSpoolFullTime(Date spoolFullTime) {
		this.spoolFullTime = spoolFullTime;
	}

	public Date getSpoolFullTime() {
		// Returns a copy, so callers cannot change the stored time; a null set earlier makes this
		// throw NullPointerException.
		return new Date(this.spoolFullTime.getTime());
	}

	public void setSpoolStartTime(Date spoolStartTime) {
		this.spoolStartTime = spoolStartTime;
	}

	public Date getSpoolStartTime() {
		return new Date(this.spoolStartTime.getTime());
	}

	public void setSpoolingStarted(boolean spoolingStarted) {
		this.spoolingStarted = spoolingStarted;
	}

	public boolean isSpoolingStarted() {
		return spoolingStarted;
	}

	public void setHostEnableSpooling(boolean hostEnableSpooling) {
		this.hostEnableSpooling = hostEnableSpooling;
	}

	public boolean isHostEnableSpooling() {
		return hostEnableSpooling;
	}

	/**
	 * Adds one entry per key to the existing list without clearing it first. A second call with
	 * stream 6 adds another stream-6 entry, and getSpooling_SF_Hashmap then keeps only the later
	 * one, because put overwrites. A null map, or a null function list for a key, throws
	 * NullPointerException.
	 */
	public void setSpooling_SF_Hashmap(HashMap<Integer, List<Integer>> spooling_SF_Hashmap) {
		StreamFunctionEntity streamFunctionEntity;
		int stream;
		Iterator<Integer> itStreams = spooling_SF_Hashmap.keySet().iterator();

		while(itStreams.hasNext()) {

			stream = itStreams.next();
			streamFunctionEntity = new StreamFunctionEntity(stream);
			streamFunctionEntity.setFunctions(spooling_SF_Hashmap.get(stream));

			streamFunctionEntities.add(streamFunctionEntity);
		}
	}

	/**
	 * Builds a new map on every call, with fresh function lists, so changing the result leaves the
	 * stored entities untouched; an entity for stream 6 holding 11 and 13 yields {6=[11, 13]}.
	 */
	public HashMap<Integer, List<Integer>> getSpooling_SF_Hashmap() {

		HashMap<Integer, List<Integer>> streamFunctionHashMap = new HashMap<Integer, List<Integer>>();
		Iterator<StreamFunctionEntity> it = streamFunctionEntities.iterator();
		StreamFunctionEntity streamFunctionEntity;

		while(it.hasNext()) {
			streamFunctionEntity = it.next();
			streamFunctionHashMap.put(streamFunctionEntity.getStream(), streamFunctionEntity.getFunctions());
		}
		return streamFunctionHashMap;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setSpoolingState(short spoolingState) {
		this.spoolingState = spoolingState;
	}

	public short getSpoolingState() {
		return spoolingState;
	}

	@Override
	public String toString() {
		String string = "SpoolFullTime=" + spoolFullTime + " SpoolStartTime=" + spoolStartTime + " SpoolingStarted=" + spoolingStarted + " HostEnableSpooling=" + hostEnableSpooling + " SpoolingState=" + spoolingState;

		String sf = "";
		Iterator<StreamFunctionEntity> it = streamFunctionEntities.iterator();
		StreamFunctionEntity streamFunctionEntity;
		while(it.hasNext()) {
			streamFunctionEntity = it.next();
			// Joins the stream number and the List's own text; streams 6 with [11, 13] and 10 with
			// [1] give "6[11, 13] 10[1]".
			sf += String.valueOf(streamFunctionEntity.getStream()) + streamFunctionEntity.getFunctions();
			if (it.hasNext()) {
				sf += " ";
			}
		}
		string += " Stream function list: " + sf;
		return string;
	}

}
