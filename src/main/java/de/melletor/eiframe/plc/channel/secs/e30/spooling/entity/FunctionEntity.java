package de.melletor.eiframe.plc.channel.secs.e30.spooling.entity;

/**
 * One function number of a StreamFunctionEntity.
 */
public class FunctionEntity {

	private Integer function;

	public FunctionEntity(Integer function) {
		this.function = function;
	}

	public Integer getFunction() {
		return function;
	}
}
