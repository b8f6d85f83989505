/*
 * Drives an external speech executable shipped as a class resource, on Windows only. load() finds
 * the executable. Inside a jar, it copies the executable and two runtime DLLs into a new temp
 * directory so the program can start. speak() and getVoices() launch it as a child process:
 * speak() to say text with a voice, getVoices() to list voices from its output. Call load() before
 * the first getVoices() call, because the voice list is cached from that first call.
 */
package com.taltetec.speech;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

public class SpeechEngine {

    static boolean loaded = false;
    /**
     * Path of the executable to launch, null until load() succeeds.
     */
    static File executable = null;
    /**
     * Cached voice list, built on the first getVoices() call and reused after that.
     */
    static java.util.Vector voices = null;

    public static boolean load() {
        try {
            if (loaded)
                return true;
            else if (detectOs() == OS_WINDOWS) {
                URI uri = new URI(SpeechEngine.class.getResource("eiTTS.exe").toString());

                String scheme = uri.getScheme();
                if (scheme.equals("file")) {
                    // ejecución desde un fuente java.
                    executable = new File(uri);
                    loaded = true;
                    return true;
                } else if (scheme.equals("jar") || scheme.equals("nbjcl")) {
                    // ejecución desde nb (jar comprimido o no)
                    java.io.File tmpdir = java.nio.file.Files.createTempDirectory("eiTTS").toFile();
                    tmpdir.deleteOnExit();
                    executable = new File(tmpdir, "eiTTS.exe");
                    copyResource(executable, SpeechEngine.class.getResource("eiTTS.exe"));
                    // The runtime DLLs are written next to the executable, the directory Windows
                    // searches first when the process starts.
                    copyResource(new File(tmpdir, "MSVCP140.dll"), SpeechEngine.class.getResource("MSVCP140.dll"));
                    copyResource(new File(tmpdir, "VCRUNTIME140.dll"), SpeechEngine.class.getResource("VCRUNTIME140.dll"));
                    loaded = true;
                    return true;
                } else return false;
            } else return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private static void copyResource (File file, URL src) throws IOException {
        InputStream is = src.openStream();
        FileOutputStream fos = new FileOutputStream(file);
        byte bytes[] = new byte[63];
        int bread = 0;
        while ((bread = is.read(bytes)) > 0)
            fos.write(bytes, 0, bread);
        fos.close();
        is.close();
    }
    final static int OS_WINDOWS = 1;
    final static int OS_MAC = 2;
    final static int OS_LINUX = 3;
    final static int OS_OTHER = 4;

    private static int detectOs () {
        String OS = System.getProperty("os.name").toLowerCase();
        if (OS.contains("win"))
            return OS_WINDOWS;
        else if (OS.contains("mac"))
            return OS_MAC;
        else if ((OS.contains("nix")) || (OS.contains("nux")) || (OS.contains("aix")))
            return OS_LINUX;
        else
            return OS_OTHER;
    }

    public static void speak (String text, String voice) {
        if (loaded) {
            // Example: a voice missing from the list becomes "*", and the empty entry at the head
            // of the list passes this test but is turned into "*" by the next check.
            if (!getVoices().contains(voice))
                voice = "*";
            if (voice.isEmpty())
                voice = "*";
            try {
                // Passing an array keeps the text as a single argument with no shell parsing, and
                // the call returns without waiting for the process to finish.
                Runtime.getRuntime().exec(new String[] { executable.getPath(), voice, text });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static java.util.Vector getVoices() {
        if (voices != null)
            return voices;
        voices = new java.util.Vector();
        voices.add("");
        if (loaded) {
            try {
                // With no arguments, each line the process writes to standard output becomes one
                // entry in the list.
                Process p = Runtime.getRuntime().exec(new String[] { executable.getPath() });
                BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    voices.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return voices;
    }
}
