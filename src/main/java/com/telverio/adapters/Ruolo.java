/*
 * Five role constants; as an enum they compare by declaration order.
 */
package com.telverio.adapters;

public enum Ruolo { P, D, C, A, T }
