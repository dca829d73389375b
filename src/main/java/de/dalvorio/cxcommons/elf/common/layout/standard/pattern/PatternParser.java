/*
 * Turns a pattern string into a PatternFormat. compile scans the string with PATTERN, keeps the
 * text between matches as plain text parts, and hands each match to parsePatternResult. That
 * method splits a match into an optional justification sign, minimum and maximum widths, a
 * conversion character and an optional braced argument. It then checks which of these the
 * character allows. A null pattern yields an empty format, and an unknown or misused conversion
 * throws IllegalArgumentException.
 */
package de.dalvorio.cxcommons.elf.common.layout.standard.pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternParser {

	private static final String ERROR_DEFAULT = "Invalid conversion character found in pattern: %s. Argument is not allowed";

	/**
	 * Matches a percent sign, an optional minus, minimum width digits, an optional dot with
	 * maximum width digits, one letter or percent sign, and an optional braced argument that holds
	 * no closing brace.
	 */
	private static final String PATTERN_STRING = "%-?\\d*\\.?\\d*[a-zA-Z%](\\{[^\\}]*\\})?";

	private static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);

	private PatternParser() {
		// Only static methods
	}

	public static PatternFormat compile(String aPattern) {
		List<ConversionPart> result = new ArrayList<ConversionPart>();
		if (aPattern != null) {
			Matcher matcher = PATTERN.matcher(aPattern);

			int currentIndex = 0;
			while (matcher.find()) {
				// Text before this match becomes a plain text part; for "a%mb" this adds "a", then
				// the MESSAGE part, and the trailing check after the loop adds "b".
				if (currentIndex < matcher.start()) {
					result.add(ConversionPart.createTextPart(aPattern.substring(currentIndex, matcher.start())));
				}
				/* Parse pattern result and add result to list */
				result.add(parsePatternResult(matcher.group()));
				/* Set the new start index */
				currentIndex = matcher.end();
			}
			if (currentIndex < aPattern.length()) {
				result.add(ConversionPart.createTextPart(aPattern.substring(currentIndex)));
			}
		}

		return new PatternFormat(result);
	}

	private static ConversionPart parsePatternResult(String aMatchGroup) {
		ConversionType type = null;
		Justification justification = Justification.RIGHT;
		int minFieldWidth = 0;
		// Integer.MAX_VALUE stands for no maximum, so a pattern with only a minimum, such as %5m,
		// passes the min-not-above-max check in ConversionPart.
		int maxFieldWidth = Integer.MAX_VALUE;
		String argument = null;

		String modifierPart = null;
		char conversionPart = ' ';

		int argumentIndex = aMatchGroup.indexOf('{');
		if (argumentIndex >= 0) {
			// For %-10.20d{yyyy} the brace is at index 8, so the modifier is "-10.20", the
			// conversion character is 'd' and the argument is "yyyy".
			modifierPart = aMatchGroup.substring(1, argumentIndex - 1);
			conversionPart = aMatchGroup.charAt(argumentIndex - 1);
			argument = aMatchGroup.substring(argumentIndex + 1, aMatchGroup.length() - 1);
		} else {
			modifierPart = aMatchGroup.substring(1, aMatchGroup.length() - 1);
			conversionPart = aMatchGroup.charAt(aMatchGroup.length() - 1);
			argument = null;
		}

		if (modifierPart.length() > 0) {
			/* Handle justification */
			if (modifierPart.charAt(0) == '+' || modifierPart.charAt(0) == '-') {
				if (modifierPart.charAt(0) == '-') {
					justification = Justification.LEFT;
				} else {
					justification = Justification.RIGHT;
				}
				modifierPart = modifierPart.substring(1);
			}
			String minText = null;
			String maxText = null;

			int dotIndex = modifierPart.indexOf('.');
			if (dotIndex < 0) {
				minText = modifierPart;
				maxText = null;
			} else {
				minText = modifierPart.substring(0, dotIndex);
				maxText = modifierPart.substring(dotIndex + 1);
			}

			if (minText != null && minText.length() > 0) {
				// A digit run too long for an int makes parseInt throw NumberFormatException; a
				// minimum above the maximum, as in %10.5m, is rejected by ConversionPart.
				minFieldWidth = Integer.parseInt(minText);
			}
			if (maxText != null && maxText.length() > 0) {
				maxFieldWidth = Integer.parseInt(maxText);
			}
		} else {
			modifierPart = null;
		}

		switch (conversionPart) {
		case 'i':
			if (argument != null) {
				throw new IllegalArgumentException(String.format(ERROR_DEFAULT, aMatchGroup));
			}
			type = ConversionType.KEY;
			break;
		case 'k':
			if (argument != null) {
				throw new IllegalArgumentException(String.format(ERROR_DEFAULT, aMatchGroup));
			}
			type = ConversionType.KEY_NAME;
			break;
		case 'l':
			if (argument != null) {
				throw new IllegalArgumentException(String.format(ERROR_DEFAULT, aMatchGroup));
			}
			type = ConversionType.LOCALIZER_KEY;
			break;
		case 'm':
			if (argument != null) {
				throw new IllegalArgumentException(String.format(ERROR_DEFAULT, aMatchGroup));
			}
			type = ConversionType.MESSAGE;
			break;
		case 'n':
			if (modifierPart == null && argument == null) {
				type = ConversionType.NEWLINE;
			} else {
				throw new IllegalArgumentException(String.format(
						"Invalid conversion character found in pattern: %s. Modifier and argument are not allowed",
						aMatchGroup));
			}
			break;
		// Date is the only conversion that keeps an argument, which SimplePatternLayout passes on
		// as the date format pattern.
		case 'd':
			type = ConversionType.DATE;
			break;
		case '%':
			if (modifierPart == null && argument == null) {
				// A bare %% is an escaped literal percent sign and becomes a plain text part.
				return ConversionPart.createTextPart("%");
			}
			throw new IllegalArgumentException(String.format(
					"Invalid conversion character found in pattern: %s. Modifier and argument are not allowed",
					aMatchGroup));
		default:
			throw new IllegalArgumentException("Invalid conversion character found in pattern: " + aMatchGroup);
		}
		return ConversionPart.createConversionPart(type, aMatchGroup, justification, minFieldWidth, maxFieldWidth,
				argument);
	}
}
