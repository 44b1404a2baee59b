/*
 * Declares an empty class with no fields or methods.
 */
package com.galrevik.filemanager.datacenter.music;

public class MusicSearch {
}
