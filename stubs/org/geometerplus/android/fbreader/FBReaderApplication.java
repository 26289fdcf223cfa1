/*
 * Stand-in for FBReader's application hooks (org.geometerplus, a local library module, not served
 * here): keeps the Application, and gives the book library's cache folders (under the app's cache
 * directory, one per book size and name). Left out: the book database and library services.
 */
package org.geometerplus.android.fbreader;

import android.app.Application;

import java.io.File;

public final class FBReaderApplication {

    private static Application application;
    private static final Library LIBRARY = new Library();

    private FBReaderApplication() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Library library() {
        return LIBRARY;
    }

    public static final class Library {

        private Library() {
        }

        /** The cache folder for a book of this size and file name (not created here). */
        public String cacheFileDir(long size, String fileName) {
            File base = new File(application.getCacheDir(), "fbreader");
            return new File(base, size + "_" + Integer.toHexString(fileName.hashCode())).getPath();
        }
    }
}
