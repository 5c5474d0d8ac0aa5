package com.valsanor.container.utils;

import com.valsanor.container.configModel.HasId;

import java.util.ArrayList;
import java.util.List;

public class PropertyUtils {

    /**
     * This method merge two lists using {@code id} property that must be set
     * in each item in order to decide if it's a new element that must append
     * at the end of the list or an already existing element that must override
     * properties of that element.
     *
     * @param originalList originalList will be taken as item order, but not overwrite items instances,
     *        and {@code listToAppend} can override items instances, but not order.
     *
     * @param listToAppend override properties of an overlapped id by keeping its index or append the item
     *        at the bottom.
     *
     * @return A list of merged items
     */
    public static List<? extends HasId> mergeLists(List<? extends HasId> originalList, List<? extends HasId> listToAppend) {
        // Indexes found in originalList are reused on retValue, which holds only because retValue
        // starts as an exact copy of originalList, so both share positions.
        List<HasId> retValue = new ArrayList<>();

        if (originalList != null) {
            retValue.addAll(originalList);
        }

        if (listToAppend == null) {
            return retValue;
        }

        List<HasId> remainderItemsToAppend = new ArrayList<>();
        for (HasId currentElement : listToAppend) {
            // Lookup runs against originalList, not retValue, so two new items sharing an id are
            // both appended, while repeated matches of an existing id leave the last one in place.
            int currentElementIndex = findElement(originalList, currentElement);
            if (currentElementIndex > -1) {
                // if id was found, then update instance;
                retValue.set(currentElementIndex, currentElement);
            } else {
                remainderItemsToAppend.add(currentElement);
            }
        }

        retValue.addAll(remainderItemsToAppend);
        return retValue;
    }

    /**
     * Find the position element inside a list identified by a property {@code id}
     * @param list list to be iterated in order to find the item
     * @param element element to find
     *
     * @return index position of a found element or -1 if not found.
     */
    protected static int findElement(List<? extends HasId> list, HasId element) {
        if (list == null) {
            return -1;
        }
        // Null entries are skipped, and with duplicate ids only the first position ever matches.
        for (int i=0; i<list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }
            if (list.get(i).idEqualsTo(element)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Doubles every backslash unless noValueSanitization is true, e.g. a\b becomes a\\b; null
     * passes through unchanged.
     */
    public static String getSanitizedValue(String value, boolean noValueSanitization) {
        if (value == null) {
            return null;
        }

        String retValue = value;

        if (!noValueSanitization) {
            // Both arguments are regex strings: the pattern matches one backslash and the
            // replacement emits two.
            retValue = retValue.replaceAll("\\\\","\\\\\\\\");
        }

        return retValue;
    }

}
