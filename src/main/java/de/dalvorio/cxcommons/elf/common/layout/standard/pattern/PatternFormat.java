package de.dalvorio.cxcommons.elf.common.layout.standard.pattern;

import java.util.List;

/**
 * This class represents a format string
 */
public class PatternFormat {

    /** The conversion parts of the format string */
    private final List<ConversionPart> conversionPartList;

    /**
     * Constructor
     * 
     * @param aConversionPartList
     *            the conversion part list
     */
    public PatternFormat(List<ConversionPart> aConversionPartList) {
        // A null list is rejected. An empty list is allowed, and the format then produces no
        // output.
        if (aConversionPartList == null) {
            throw new IllegalArgumentException("List must not be null");
        }

        // The list is kept by reference, so later changes the caller makes to it show up in this
        // format.
        conversionPartList = aConversionPartList;
    }

    /**
     * Returns all conversion parts
     * 
     * @return iterable of all parts
     */
    public Iterable<ConversionPart> getConversionPartIterable() {
        return conversionPartList;
    }
}
