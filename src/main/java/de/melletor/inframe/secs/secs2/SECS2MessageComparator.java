/*
 * Compares SECS-II messages more loosely than SECS2Message.equals. When equals fails, selected
 * stream/function pairs are compared again with list entries treated as unordered.
 * compareSECSMessageArrays builds on compareMessages: two lists match when they have the same size
 * and every message in each list has a loose match in the other.
 */
package de.melletor.inframe.secs.secs2;

import de.melletor.inframe.secs.secs2.data_structures.DataItem;
import de.melletor.inframe.secs.secs2.data_structures.E5List;

import java.util.List;

public class SECS2MessageComparator {

	/**
	 * A message is null on one side only: returns false. Equal messages: returns true. Differing
	 * stream or function: returns false. Only then are the per-message rules below applied.
	 */
	public static boolean compareMessages(SECS2Message msg1, SECS2Message msg2) {
		if ((msg1 == null && msg2 != null) || (msg1 != null && msg2 == null)) {
			return false;
		}
		if (msg1.equals(msg2)) {
			return true;
		}
		if (msg1.getStream() != msg2.getStream() || msg1.getFunction() != msg2.getFunction()) {
			return false;
		}
		// For S2F33, S2F35 and S2F37 both roots are cast to lists. Their first elements must be
		// equal, and their second elements are compared without regard to order, so a second
		// element [A,B] matches [B,A].
		if ((msg1.getStream() == 2 && msg1.getFunction() == 33) || (msg1.getStream() == 2 && msg1.getFunction() == 35)
				|| (msg1.getStream() == 2 && msg1.getFunction() == 37)) {
			List<DataItem> items1 = ((E5List) msg1.getDataItem()).getDataItems();
			List<DataItem> items2 = ((E5List) msg2.getDataItem()).getDataItems();
			return items1.get(0).equals(items2.get(0)) && compareContent(items1.get(1), items2.get(1));
		} else if (msg1.getStream() == 2 && msg1.getFunction() == 15) {
			return compareContent(msg1.getDataItem(), msg2.getDataItem());
		} else if (msg1.getStream() == 1 && msg1.getFunction() == 3) {
			return compareContent(msg1.getDataItem(), msg2.getDataItem());
		} else if (msg1.getStream() == 5 && msg1.getFunction() == 3) {
			return msg1.equals(msg2);
		} else {
			return false;
		}
	}

	/**
	 * Two lists match when they have the same size and each contains all elements of the other by
	 * DataItem.equals. Order is ignored and duplicates are not counted, so [A,A,B] matches
	 * [A,B,B]. A list never matches a non-list. Other items use plain equals, and two nulls match.
	 */
	private static boolean compareContent(DataItem dataItem1, DataItem dataItem2) {
		if (dataItem1 instanceof E5List && dataItem2 instanceof E5List) {
			List<DataItem> items1 = ((E5List) dataItem1).getDataItems();
			List<DataItem> items2 = ((E5List) dataItem2).getDataItems();
			if (items1.size() == items2.size() && items2.containsAll(items1) && items1.containsAll(items2)) {
				return true;
			} else {
				return false;
			}
		} else if (dataItem1 instanceof E5List || dataItem2 instanceof E5List) {
			return false;
		} else {
			return dataItem1 == null ? dataItem2 == null : dataItem1.equals(dataItem2);
		}
	}

	/**
	 * Checks both directions because one-way containment would accept [X,X] against [X,Y]. The
	 * cost grows with the product of the two list lengths.
	 */
	public static boolean compareSECSMessageArrays(List<SECS2Message> list1, List<SECS2Message> list2) {
		if (list1.size() != list2.size()) {
			return false;
		}
		for (SECS2Message msg : list1) {
			if (!listContainsMessage(msg, list2)) {
				return false;
			}
		}
		for (SECS2Message msg : list2) {
			if (!listContainsMessage(msg, list1)) {
				return false;
			}
		}
		return true;
	}

	private static boolean listContainsMessage(SECS2Message msg, List<SECS2Message> list1) {
		for (SECS2Message msgInList : list1) {
			if (compareMessages(msg, msgInList)) {
				return true;
			}
		}
		return false;
	}

}
