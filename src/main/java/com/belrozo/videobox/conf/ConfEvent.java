/*
 * Plain enum of four constants with no fields, constructors or methods.
 */
package com.belrozo.videobox.conf;

public enum ConfEvent
{
    SHOW_JOIN_ERROR,
    BEFORE_CONF_KILL_HIMSELF_PROCESS,
    LOG_FORCE_SIGN_IN,
    LOG_MEETING;
}
