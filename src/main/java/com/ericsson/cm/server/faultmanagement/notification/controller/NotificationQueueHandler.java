package com.ericsson.cm.server.faultmanagement.notification.controller;

import cmg.services.Services;

import com.ericsson.cm.common.faultmanagement.notification.Notification;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will hold the notification queue file and is responsible for
 * ordering and exposing Notifications in the correct order it was received.
 */
public class NotificationQueueHandler {

    private static final File myQueuedNotificationsFile = new File(
            Services.getEtcPath() + File.separator + "alarm"
                    + File.separator
                    + System.getProperty("cmg.component.name")
                    + "_Notifications.ser");

    /**
     * This counts the objects appended since the last dequeue. It is held only in memory, so it is
     * 0 after a restart even if the file still holds entries.
     */
    private static int COUNT = 0;
    /**
     * This is read once at class load. A missing or non-numeric property makes parseInt throw, and
     * the class then fails to initialise.
     */
    private static int MAX_COUNT = Integer.parseInt(System
            .getProperty("cmg.notificationqueue.size"));

    public static void enqueue(Notification aNotification) {
        // Up to MAX_COUNT entries are kept. Later notifications are dropped without notice.
        if (COUNT >= MAX_COUNT) {
            return;
        }
        if (!NotificationDefinitionHandler.theAlarmDir.exists()) {
            NotificationDefinitionHandler.theAlarmDir.mkdir();
        }

        FileOutputStream theFileOutputStream = null;
        ObjectOutputStream theObjectOutputStream = null;
        try {
            if (!myQueuedNotificationsFile.exists()) {
                myQueuedNotificationsFile.createNewFile();
            }

            theFileOutputStream = new FileOutputStream(
                    myQueuedNotificationsFile, true);
            // No stream header is written, so each call appends bare objects to the file.
            // AppendingObjectInputStream must be used to read them back.
            theObjectOutputStream = new AppendingObjectOutputStream(
                    theFileOutputStream);

            theObjectOutputStream.writeObject(aNotification);
            // The count grows only after a successful write.
            COUNT++;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (null != theObjectOutputStream)
                    theObjectOutputStream.close();
                if (null != theFileOutputStream)
                    theFileOutputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Returns the notifications in the order they were written and empties the queue. Returns an
     * empty list when no file exists.
     */
    public static List<Notification> dequeue() {
        List<Notification> theQueuedNotifications = new ArrayList<Notification>();
        if (myQueuedNotificationsFile.exists()) {
            FileInputStream theFileInputStream = null;
            ObjectInputStream theObjectInputStream = null;

            try {
                if (!myQueuedNotificationsFile.exists()) {
                    myQueuedNotificationsFile.createNewFile();
                }

                theFileInputStream = new FileInputStream(
                        myQueuedNotificationsFile);
                theObjectInputStream = new AppendingObjectInputStream(
                        theFileInputStream);

                // Objects are read until the end of the file. If a read fails, the list holds only
                // the objects read before the failure.
                while (true) {
                    Notification theNotification = (Notification) theObjectInputStream
                            .readObject();
                    theQueuedNotifications.add(theNotification);
                }
            } catch (EOFException eofe) {
                // end of the queue file reached
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
            } finally {
                try {
                    if (null != theObjectInputStream)
                        theObjectInputStream.close();
                    if (null != theFileInputStream)
                        theFileInputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                // The count is reset and the file deleted in finally, so the queue is cleared even
                // when reading failed. Entries that were not read are lost.
                COUNT = 0;
                myQueuedNotificationsFile.delete();
            }
        }
        return theQueuedNotifications;
    }

    private static class AppendingObjectOutputStream extends ObjectOutputStream {
        public AppendingObjectOutputStream(OutputStream out) throws IOException {
            super(out);
        }

        @Override
        protected void writeStreamHeader() throws IOException {
            // no header, so objects can be appended to the queue file; a reset marker makes the
            // reader start each append with a fresh handle table
            reset();
        }

    }

    /**
     * This stream must be paired with AppendingObjectOutputStream, because a header check would
     * fail on the header-less file.
     */
    private static class AppendingObjectInputStream extends ObjectInputStream {
        public AppendingObjectInputStream(InputStream out) throws IOException {
            super(out);
        }

        @Override
        protected void readStreamHeader() throws IOException {
            // the queue file is written without a header
        }

    }
}
