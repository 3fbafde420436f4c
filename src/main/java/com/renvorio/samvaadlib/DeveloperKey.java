/*
 * Holds the shared constant DEVELOPER_KEY, which is set to null here.
 */
package com.renvorio.samvaadlib;

public class DeveloperKey
{
    public static final String DEVELOPER_KEY = null;
}
