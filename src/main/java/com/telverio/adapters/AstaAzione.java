/*
 * Three plain constants, with no fields, methods or constructor arguments.
 */
package com.telverio.adapters;

public enum AstaAzione {
    OFFRI,
    VENDI,
    TAGLIA
}
