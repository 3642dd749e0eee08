/*
 * Turns a comma-separated syllabus string into a list of entries.
 */
package org.ixvatec.violinpracticepartner.e;

import java.util.ArrayList;
import java.util.List;

public class SyllabusParser {

    /**
     * Splits the syllabus at commas, trims each entry and drops empty ones. Null gives an empty
     * list.
     */
    public static List<String> parse(String syllabus) {
        List<String> entries = new ArrayList<>();
        if (syllabus == null) {
            return entries;
        }
        // e.g. " Grade 1, ,Strings" gives Grade 1 and Strings; an all-blank string gives an empty
        // list.
        for (String entry : syllabus.split(",")) {
            if (!entry.trim().isEmpty()) {
                entries.add(entry.trim());
            }
        }
        return entries;
    }
}
