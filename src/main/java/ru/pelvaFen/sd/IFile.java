package ru.pelvaFen.sd;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A folder given as a plain path or as a storage-access tree URI.
 */
public interface IFile {

    /** True for a tree URI. */
    boolean isUri();

    /** Makes a new file of that name in the folder, to write to. */
    OutputStream createFile(String name) throws IOException;
}
