/*
 * Keeps the notification definitions as one serialized map in a file for each component, under the
 * etc alarm directory. The update path makes sure the directory exists and then rewrites the whole
 * file through a temporary file. The read path loads the map back. Both paths catch I/O failures
 * and only print them, so no exception ever reaches a caller.
 */
package com.ericsson.cm.server.faultmanagement.notification.controller;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.NotificationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * This class manages Notification definitions and handles Read/Write operations
 */
public class NotificationDefinitionHandler {
    /**
     * Public so the queue handler can create the same directory before writing its own file; mkdir
     * creates only this last directory level.
     */
    public final static File theAlarmDir = new File(Services.getEtcPath() + File.separator + "alarm");
    /**
     * The name comes from the cmg.component.name system property, so a component named X uses
     * X_NotificationDefinitions.ser.
     */
    private static final File theNotificationsDefinitionsFile = new File(Services.getEtcPath() + File.separator + "alarm" + File.separator + System.getProperty("cmg.component.name") + "_NotificationDefinitions.ser");

    /**
     * The directory must exist first because the temporary file is created inside it.
     */
    public static void updateNotificationDefinitionsFile(final Map<String, NotificationInfo> aNotificationDefinitions) {
        if (!theAlarmDir.exists()) {
            theAlarmDir.mkdir();
        }
        writeNotificationDefinitions(aNotificationDefinitions);
    }

    private static void writeNotificationDefinitions(final Map<String, NotificationInfo> aNotificationDefinitions) {
        FileOutputStream theFileOutputStream = null;
        ObjectOutputStream theObjectOutputStream = null;
        try {
            // Each write replaces the whole file with a single serialized map. Nothing from the
            // earlier contents is kept. The map is written to a temporary file first, which then
            // takes the place of the earlier file.
            final File theTempFile = new File(theNotificationsDefinitionsFile.getPath() + ".tmp");
            // A temporary file left by an earlier failed write is removed, so the new write starts
            // from an empty file.
            if (theTempFile.exists()) theTempFile.delete();

            theTempFile.createNewFile();
            theFileOutputStream = new FileOutputStream(theTempFile);
            theObjectOutputStream = new ObjectOutputStream(theFileOutputStream);

            theObjectOutputStream.writeObject(aNotificationDefinitions);
            // Closing here, before the rename, pushes all bytes into the temporary file; the
            // finally block closes the streams a second time.
            theObjectOutputStream.close();
            theFileOutputStream.close();

            // The old file is deleted before renameTo, which may not replace an existing target. A
            // failed rename is turned into an IOException so it is reported like other write
            // errors.
            if (theNotificationsDefinitionsFile.exists()) theNotificationsDefinitionsFile.delete();
            if (!theTempFile.renameTo(theNotificationsDefinitionsFile)) {
                throw new IOException("Could not replace " + theNotificationsDefinitionsFile.getPath());
            }
        } catch (IOException ioe) {
            // The failure is only printed, so updateNotificationDefinitionsFile returns normally
            // even when nothing was written.
            ioe.printStackTrace();
        } finally {
            try {
                if (null != theObjectOutputStream) theObjectOutputStream.close();
                if (null != theFileOutputStream) theFileOutputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }


    /**
     * readObject returns Object, so the cast to the map is unchecked. The result stays null when
     * the file is missing or reading fails, so callers must check for null rather than an empty
     * map.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, NotificationInfo> readNotificationDefinitionsFromFile() {
        FileInputStream theFileInputStream = null;
        ObjectInputStream theObjectInputStream = null;
        Map<String, NotificationInfo> theNotificationDefinitions = null;
        try {
            if (theNotificationsDefinitionsFile.exists()) {
                theFileInputStream = new FileInputStream(theNotificationsDefinitionsFile);
                theObjectInputStream = new ObjectInputStream(theFileInputStream);
                theNotificationDefinitions = (Map<String, NotificationInfo>) theObjectInputStream.readObject();

                System.out.println("Notifications Read Successfully from file...");
            }
        } catch (IOException ioe) {
            System.out.println("Failure while reading notifications from file");
            ioe.printStackTrace();
        } catch (ClassNotFoundException cnfe) {
            System.out.println("Failure while reading notifications from file");
            cnfe.printStackTrace();
        } finally {
            try {
                if (null != theObjectInputStream) theObjectInputStream.close();
                if (null != theFileInputStream) theFileInputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return theNotificationDefinitions;
    }
}
