/*
 * Moves whole texts between files and strings. readString(File) opens the file and hands the
 * stream to readString(InputStream), which copies it into memory 8 KB at a time and decodes once
 * at the end. writeString replaces the file's contents with the text's UTF-8 bytes. Every
 * IOException leaves as a RuntimeException wrapping it.
 */
package com.alvetro.niuwa.module.story.helpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole text files as UTF-8. An I/O failure is rethrown unchecked.
 */
public class FileHelper {

    public static String readString(File file) {
        try {
            return readString(new FileInputStream(file));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String readString(InputStream in) {
        try {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] data = new byte[8 * 1024];
                int n;
                // The bytes are decoded only after the loop, so a multi-byte character split
                // across two reads stays intact.
                while ((n = in.read(data)) != -1) {
                    buffer.write(data, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                // The stream is closed even when a read fails, before that failure is wrapped and
                // rethrown.
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void writeString(File file, String text) {
        try {
            // FileOutputStream truncates an existing file, so the old text is replaced rather than
            // appended to.
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
