package de.melletor.eiframe.plc.channel.secs.semi300mm.contextObject.e94.controlJob;

import de.melletor.eiframe.plc.dcp.ParameterConverter;
import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5Ascii;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.nio.charset.Charset;
import java.util.List;

/**
 * A name/value rule used for ProcessJob or ControlJob rules, carried as a two-element list of
 * ASCII items.
 */
public class ControlRule {

    private String ruleName;
    private String ruleValue;
    /*
		The ControlRules objects are used for both ProcessJob rules and ControlJob rules.
		The following are representative ProcessJob rules:
		OP441•Seeded lot
		• Use slot mapping
		• Skip waiting for host processing. The host defines the following ProcessJob rules for ControlRules:
		OP861•Run cycle until cyclecondition met
			• Stop cycle by deposition thickness Recipe parameters are delivered via RCMD to S2 commands. These are Es-
			sentially machine parameters for equipments and not used to define the above generic rules. Classes 213, 214,
			or 219 is necessary to exchange ControlRules using class94 standard.
	*/
	/*
	 ControlRules[n]<class94,L[2]
		RuleName <A
		RuleValue <A
    	]
	 */

    protected DataItem getE5Attributes() {
		E5List dataItem = new E5List();
		dataItem.addDataItem(new E5Ascii(ruleName, Charset.forName("US-ASCII")));
		dataItem.addDataItem(new E5Ascii(ruleValue, Charset.forName("US-ASCII")));
		return dataItem;
	}


	/**
	 * Item 0 must be the name and item 1 the value. Extra items are ignored, and fewer than two
	 * throw IndexOutOfBoundsException.
	 */
	protected void setE5Attributes(DataItem dataItem) {
		List<DataItem> dataItems = ((E5List) dataItem).getDataItems();
		ruleName =  (String)ParameterConverter.getValueFromDataItem(dataItems.get(0));
		ruleValue =  (String)ParameterConverter.getValueFromDataItem(dataItems.get(1));
    }
}
