/*
 * Checked IOException subtype with no fields or constructors of its own.
 */
package com.galrevik.filemanager.netstorage;

import java.io.IOException;

public class NetStorageException extends IOException {

    private static final long serialVersionUID = -8704036000997250810L;
}
