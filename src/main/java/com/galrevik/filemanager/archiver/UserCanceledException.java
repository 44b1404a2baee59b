/*
 * Exception type for an archive operation stopped by the user.
 */
package com.galrevik.filemanager.archiver;

public class UserCanceledException extends ArchiverException {

	private static final long serialVersionUID = -5668533530394551930L;

}
