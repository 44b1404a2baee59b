/*
 * Has only the implicit no-argument constructor, so it carries no message or cause.
 */
package com.galrevik.filemanager.archiver;

/**
 * Base of the archivers' checked errors.
 */
public class ArchiverException extends Exception {

	private static final long serialVersionUID = 1L;

}
