/*
 * Plain enum with exactly two constants, auto and center, both in lowercase.
 */
package com.alnero.layout;

public enum Placement
{
    auto,
    center
}
