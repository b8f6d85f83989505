/*
 * Pairs a File with a name, both stored as given without checks.
 */
package com.taltetec.G4100.util;

import java.io.File;

public class FileEntry
{
    public File file;
    public String name;

    public FileEntry(final File file, final String name)
    {
        this.file = file;
        this.name = name;
    }

}
