/*
 * ArchiverException subtype that adds only a serialization id and no state.
 */
package com.galrevik.filemanager.archiver;

public class CompressException extends ArchiverException {

	private static final long serialVersionUID = -2794753183893118125L;

}
