/*
 * Associates one stream number with a list of function numbers, each wrapped in a FunctionEntity.
 * Callers pass and receive plain integers: the setters, add, contains and remove wrap or unwrap
 * them, and getFunctions copies them out. The list may hold duplicates, keeps insertion order, and
 * is changed only in place.
 */
package de.melletor.eiframe.plc.channel.secs.e30.spooling.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StreamFunctionEntity {
	private static final long serialVersionUID = 1L;

	private int stream;
	private List<FunctionEntity> functions = new ArrayList<FunctionEntity>();

	//@formatter:off


	public StreamFunctionEntity(int stream) {
		this.stream = stream;
	}

	/**
	 * Default stream is 0 and the function list is empty.
	 */
	public StreamFunctionEntity(){
		this.stream = 0;
	}

	public void setStream(int stream) {
		this.stream = stream;
	}

	public int getStream() {
		return stream;
	}

	/**
	 * Replaces the whole list; a null argument throws NullPointerException after the list has
	 * already been cleared.
	 */
	public void setFunctions(List<Integer> functions) {
		this.functions.clear();
		Iterator<Integer> it = functions.iterator();
		while(it.hasNext()) {
			this.functions.add(new FunctionEntity(it.next()));
		}
	}
	/**
	 * Same as the List overload, but the resulting order is whatever order the Set iterates in.
	 */
	public void setFunctions(Set<Integer> functions) {
		this.functions.clear();
		Iterator<Integer> it = functions.iterator();
		while(it.hasNext()) {
			this.functions.add(new FunctionEntity(it.next()));
		}
	}

	public List<Integer> getFunctions() {
		List<Integer> eventList = new ArrayList<Integer>();
		Iterator<FunctionEntity> it = functions.iterator();
		while(it.hasNext()) {
			eventList.add(it.next().getFunction());
		}
		return eventList;
	}

	/**
	 * Does not check for an existing entry, so adding 11 twice stores it twice.
	 */
	public void add(int function) {
		functions.add(new FunctionEntity(function));
	}

	/**
	 * Linear scan; the int function value is widened to long for the comparison, so contains(13)
	 * is true when 13 is stored.
	 */
	public boolean contains(long function) {
		Iterator<FunctionEntity> it = functions.iterator();
		while(it.hasNext()) {
			if(it.next().getFunction().intValue() == function) {
				return true;
			}
		}
		return false;
	}

	public void clear() {
		functions.clear();
	}

	public void remove(long function) {
		Iterator<FunctionEntity> it = functions.iterator();
		while(it.hasNext()) {
			FunctionEntity functionEntity = it.next();
			if(functionEntity.getFunction().intValue() == function) {
				// Removing through the iterator avoids ConcurrentModificationException and lets
				// every matching duplicate be dropped in one pass.
				it.remove();
			}
		}
	}
	@Override
	public String toString() {
		// Produces text such as "{11,13}", or "{}" when the list is empty.
		String string = "{";
		Iterator<FunctionEntity> it = functions.iterator();
		while(it.hasNext()) {

			FunctionEntity functionEntity = it.next();
			string += functionEntity.getFunction();
			if (it.hasNext()) {
				string += ",";
			}
		}
		string += "}";
		return string;
	}

    //@formatter:on
}
