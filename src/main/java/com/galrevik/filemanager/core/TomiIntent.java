package com.galrevik.filemanager.core;

public class TomiIntent {
    /**
     * The prefix is the full class name, so the action is
     * "com.galrevik.filemanager.core.TomiIntent.ACTION_VIEW".
     */
    private static final String ACTION_PREFIX = TomiIntent.class.getName();

    public static final String ACTION_VIEW = ACTION_PREFIX + ".ACTION_VIEW";
}
