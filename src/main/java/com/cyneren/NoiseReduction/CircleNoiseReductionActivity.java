/*
 * Declares an empty class with no members.
 */
package com.cyneren.NoiseReduction;

public class CircleNoiseReductionActivity {
}
