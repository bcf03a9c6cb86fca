package com.daldara.game.common.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The random access file the download manager creates its temporary file with.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

    /**
     * Mode is as for RandomAccessFile, e.g. "r" or "rw"; throws when it can't be opened.
     */
    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
