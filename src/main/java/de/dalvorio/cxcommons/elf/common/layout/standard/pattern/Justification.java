package de.dalvorio.cxcommons.elf.common.layout.standard.pattern;

/**
 * Represents a alignment that should be performed
 */
public enum Justification {

    /** Left alignment */
    LEFT,

    /** Right alignment */
    RIGHT
    
}
