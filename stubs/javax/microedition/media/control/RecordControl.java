/*
 * Stand-in for JSR-135's RecordControl, which MicroEmulator 2.0.4 lacks: the interface with the
 * members this game calls. Built into the stubs jar, ahead of MicroEmulator on the class path.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * Lacks reset, setRecordLocation and setRecordSizeLimit.
 */
public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
