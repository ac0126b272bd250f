/*
 * Class with no members apart from the implicit default constructor.
 */
package com.belrozo.videobox.contact;

public class EmptyEvent
{}
