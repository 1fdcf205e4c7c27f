package com.github.thunder413.datetimeutils;

/** Stand-in for the DateTimeUtils library (not served by any registry here): time units. */
public enum DateTimeUnits {
    SECONDS
}
