package com.cyneren.EQ;

/**
 * Declares no fields or methods; it extends only Object and holds no state.
 */
public class Equalizer {
}
