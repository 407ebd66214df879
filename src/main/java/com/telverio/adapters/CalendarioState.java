/*
 * CalendarioAdapter draws BREAK as a one-team row and labels only OVER and STARTED.
 */
package com.telverio.adapters;

public enum CalendarioState {
    TO_START,
    STARTED,
    OVER,
    BREAK
}
