/*
 * Joins strings with a delimiter and builds CSV text in which every field is quoted and every line
 * ends in CRLF.
 */
package tornetix.text;

import java.util.ArrayList;
import java.util.List;

public class TextUtils {
	private static final String COMMA = ",";
	private static final String QUOTE = "\"";
	private static final String NEW_LINE = "\r\n";

	public static String concat(List<String> strs, String delimiter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strs.size(); i++) {
			// A delimiter goes before each element except the first, and null elements become
			// empty strings.
			sb.append(i == 0? "": delimiter);
			String s = strs.get(i);
			sb.append(s == null? "": s);
		}
		return sb.toString();
	}

	public static String buildCsvLine(List<String> columnValues) {
		List<String> quoted = new ArrayList<>();
		for (String value: columnValues) {
			// Every value is quoted, with inner quotes doubled, e.g. a"b becomes "a""b".
			quoted.add(QUOTE + value.replace(QUOTE, QUOTE + QUOTE) + QUOTE);
		}
		return concat(quoted, COMMA);
	}

	public static String buildCsvLinesString(List<List<String>> lines) {
		StringBuilder sb = new StringBuilder();
		for (List<String> line: lines) {
			// CRLF follows every line, including the last.
			sb.append(buildCsvLine(line) + NEW_LINE);
		}
		return sb.toString();
	}
}
