package com.sap.maf.tools.formatterapi;

import java.util.Map;

/**
 * A formatter driven by name-value maps: parsePattern (or setup) picks the mode, format turns the
 * values of one record into text.
 */
public interface MAFFormatter {

	void setup(Map<String, String> args);

	String format(Map<String, String> args);

	void parsePattern(Object pattern);
}
