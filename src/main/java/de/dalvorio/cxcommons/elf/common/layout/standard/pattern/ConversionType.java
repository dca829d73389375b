package de.dalvorio.cxcommons.elf.common.layout.standard.pattern;

/**
 * The type the conversion part.
 */
public enum ConversionType {

    /**
     * Not a conversion type just pure text
     */
    NONE,
    
    /**
     * Line separator
     */
    NEWLINE,

    /**
     * The date
     */
    DATE,

    /**
     * The message key
     */
    KEY,

    /**
     * The name of the message key
     */
    KEY_NAME,

    /**
     * The localizer key
     */
    LOCALIZER_KEY,

    /**
     * The message text
     */
    MESSAGE

}
