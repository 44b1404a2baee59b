/*
 * ArchiverException subtype, declared by releaseFile for failures while writing entries.
 */
package com.galrevik.filemanager.archiver;

public class ExtractException extends ArchiverException {

	private static final long serialVersionUID = -4699855882779065507L;

}
