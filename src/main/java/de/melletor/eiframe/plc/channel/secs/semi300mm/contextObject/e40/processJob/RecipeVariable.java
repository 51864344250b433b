/*
 * Pairs a recipe variable name with a value of any type and converts it to and from the SECS-II
 * form L[ASCII name, value]. ParameterConverter picks the value's item type in both directions.
 */
package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e40.processJob;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.nio.charset.Charset;
import java.util.List;

/**
 * This is the "RecipeVariable" in the RecVariableList
 * 
 */
public class RecipeVariable {
	private String recipeVarName;
	private Object recipeVarValue;

	/**
	 * Used by ProcessJob.setE5RecVariableList, which fills the fields through setE5Attributes;
	 * until then both are null.
	 */
	protected RecipeVariable() {

	}

	public RecipeVariable(String recipeName, Object recipeValue) {
		this.recipeVarName = recipeName;
		this.recipeVarValue = recipeValue;
	}

	public String getRecipeVarName() {
		return recipeVarName;
	}

	public void setRecipeVarName(String recipeVarName) {
		this.recipeVarName = recipeVarName;
	}

	public Object getRecipeVarValue() {
		return recipeVarValue;
	}

	public void setRecipeVarValue(Object recipeVarValue) {
		this.recipeVarValue = recipeVarValue;
	}

	/**
	 * The first item must decode to a String; the second is stored as whatever object
	 * ParameterConverter returns.
	 */
	public void setE5Attributes(DataItem dataItem) {
		List<DataItem> dataItems = ((E5List) dataItem).getDataItems();

		this.recipeVarName = (String) ParameterConverter.getValueFromDataItem(dataItems.get(0));
		this.recipeVarValue = ParameterConverter.getValueFromDataItem(dataItems.get(1));
	}

	/**
	 * The name is written as US-ASCII.
	 */
	public DataItem getE5Attributes() {
		E5List dataItem = new E5List();
		dataItem.addDataItem(new E5Ascii(this.recipeVarName, Charset.forName("US-ASCII")));
		dataItem.addDataItem(ParameterConverter.getDataItemFromValue(recipeVarValue));

		return dataItem;
	}

}
