package de.dalvorio.cxcommons.elf.common.layout.standard.pattern;

/**
 * Represents a conversion part that should be stored in a list.
 * If the type is NONE the text is just added to a text buffer,
 * otherwise the value should be added.
 */
public final class ConversionPart {
    /**
     * All fields are final, so a part cannot change after it is created.
     */
    private final ConversionType type;
    private final String text;
    private final Justification justification;
    private final int minFieldWidth;
    private final int maxFieldWidth;
    private final String argument;

    /**
     * Creates a plain text conversion part
     * 
     * @param aText
     *            The oringinal text
     * @return the conversion part
     */
    public static ConversionPart createTextPart(String aText) {
        // Text parts get widths 0 and 0, which pass the width checks. Justification and widths
        // have no effect on NONE parts.
        return new ConversionPart(ConversionType.NONE, aText, Justification.RIGHT, 0, 0, null);
    }

    /**
     * Creates a conversion part
     * 
     * @param aType
     *            the conversion type
     * @param aText
     *            the original text
     * @param aJustification
     *            the justification
     * @param aMinFieldWidth
     *            the miniumn field width
     * @param aMaxFieldWidth
     *            the maximum field width
     * @param anArgument
     *            the additional argument
     * @return the conversion part
     */
    public static ConversionPart createConversionPart(ConversionType aType, String aText,
            Justification aJustification, int aMinFieldWidth, int aMaxFieldWidth, String anArgument) {
        return new ConversionPart(aType, aText, aJustification, aMinFieldWidth, aMaxFieldWidth,
                anArgument);
    }

    /**
     * Constructor
     * 
     * @param aType
     *            the conversion type
     * @param aText
     *            the oringinal text
     * @param aJustification
     *            the justification
     * @param aMinFieldWidth
     *            the minimum field width
     * @param aMaxFieldWidth
     *            the maximum field width
     * @param anArgument
     *            the optional argument
     */
    private ConversionPart(ConversionType aType, String aText, Justification aJustification,
            int aMinFieldWidth, int aMaxFieldWidth, String anArgument) {
        // The widths must satisfy 0 <= min <= max. Equal values are accepted: 0 and 0, or 5 and 5.
        if (aMinFieldWidth < 0) {
            throw new IllegalArgumentException("Minimum field width must be greater than or equals zero");
        }
        // "%10.5m" reaches this check with min 10 and max 5, and is rejected.
        if (aMinFieldWidth > aMaxFieldWidth) {
            throw new IllegalArgumentException(
                    "Maximum field width must be greater than minimum field width");
        }

        // A null type becomes NONE, so the part is treated as plain text everywhere, including
        // toString.
        type = (aType == null ? ConversionType.NONE : aType);
        text = aText;
        // A null justification defaults to RIGHT, the same default the parser uses.
        justification = (aJustification == null ? Justification.RIGHT : aJustification);
        minFieldWidth = aMinFieldWidth;
        maxFieldWidth = aMaxFieldWidth;
        argument = anArgument;
    }

    /**
     * Returns the justification
     * 
     * @return the justification
     */
    public Justification getJustification() {
        return justification;
    }

    /**
     * @return the maxFieldWidth
     */
    public int getMaxFieldWidth() {
        return maxFieldWidth;
    }

    /**
     * @return the minFieldWidth
     */
    public int getMinFieldWidth() {
        return minFieldWidth;
    }

    /**
     * @return the original text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the type
     */
    public ConversionType getType() {
        return type;
    }

    /**
     * Returns the optional {} argument
     * 
     * @return the argument
     */
    public String getArgument() {
        return argument;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuffer builder = new StringBuffer();
        // Text parts print their raw text. Every other type prints a diagnostic summary of its
        // settings instead.
        if (type == ConversionType.NONE) {
            builder.append(text);
        } else {
            builder.append(type.name());
            builder.append(": justification=").append(justification.name());
            builder.append("; minFieldWidth=").append(minFieldWidth);
            builder.append("; maxFieldWidth=").append(maxFieldWidth);
            builder.append("; argument=").append((argument == null ? "null" : argument));
        }

        return builder.toString();
    }
}
