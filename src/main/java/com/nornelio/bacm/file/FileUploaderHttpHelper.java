/*
 * Declares a callback interface reporting bytes transferred, waiting on the server, and
 * completion.
 */
package com.nornelio.bacm.file;

public class FileUploaderHttpHelper {

    public interface ProgressListener {
        void transferred(long size);

        void waitServerResponse();

        void completed();
    }
}
