package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Part of the Dropbox SDK v1 replacement (see DropboxAPI): the API's date format.
 */
public class RESTUtility {
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }
}
