/*
 * Field-less class: instances carry no data and differ only by identity.
 */
package com.belrozo.videobox.contact;

public class EmptyPayload
{}
