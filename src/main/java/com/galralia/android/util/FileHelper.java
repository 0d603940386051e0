package com.galralia.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Static helpers for files in internal storage (getFilesDir() and getDir directories), at absolute
 * paths, on external storage and in assets, plus bitmap load and save. Text is encoded with
 * String.getBytes() and read back one char per byte. An insert at a position writes the kept tail
 * back one byte per char (ISO-8859-1), so its bytes stay as they were read.
 */
public class FileHelper {

    // **********************************************************
    // * Variables
    // **********************************************************

    /** The quality of the saved bitmap files (used by the compress function). */
    private static final int BITMAP_QUALITY = 100;

    // **********************************************************
    // * Public methods
    // **********************************************************

    /**
     * Get an internal directory for the specified context
     *
     * @param context The context.
     * @param dirName Directory name
     * @param mode    Context.MODE_PRIVATE or Context.MODE_WORLD_READABLE or
     *                Context.MODE_WORLD_WRITEABLE
     * @return File
     */
    public static File getInternalDir(Context context, String dirName, int mode) {
        // getDir creates the directory if it is missing. Android keeps it under the app data
        // directory with an "app_" prefix.
        return context.getDir(dirName, mode);
    }

    /**
     * Get a private internal directory for the specified context
     *
     * @param context The context.
     * @param dirName Directory name
     * @return File
     */
    public static File getInternalDir(Context context, String dirName) {
        return context.getDir(dirName, Context.MODE_PRIVATE);
    }

    /**
     * Save a file
     *
     * @param context
     * @param file
     * @param content
     *            to write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, File file, String content)
            throws IOException, IllegalArgumentException {
        // Encoded with the platform default charset. Null content throws NullPointerException
        // before any file is touched.
        writeFile(context, file, content.getBytes(), false);
    }

    /**
     * Save a file
     *
     * @param context
     * @param file
     * @param content
     *            to write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, File file, byte[] content)
            throws IOException, IllegalArgumentException {
        writeFile(context, file, content, false);
    }

    /**
     * Write to a file using the ObjectOutputStream if the object is
     * Serializable
     *
     * @param context
     * @param file
     * @param object
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, File file, Object object)
            throws IOException, IllegalArgumentException {
        // A null object writes nothing and leaves any existing file as it is. The object graph
        // must be Serializable, or writeObject throws NotSerializableException after the file was
        // already opened.
        if (object != null) {
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
        }
    }

    /**
     * Save a file
     *
     * @param context
     * @param file
     * @param content
     *            to write
     * @param append
     *            if true, write to the end of the file rather than the
     *            beginning.
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, File file, byte[] content,
                                 boolean append) throws IOException, IllegalArgumentException {

        // Empty content writes nothing, so the file is neither created nor truncated. Null content
        // throws NullPointerException.
        if (content.length > 0) {
            // append false truncates an existing file. append true writes after its current end.
            FileOutputStream fos = new FileOutputStream(file, append);
            // BufferedOutputStream rejects a buffer size of 0 with IllegalArgumentException, so
            // the length check above must stay before this line.
            OutputStream out = new BufferedOutputStream(fos, content.length);
            out.write(content);
            out.flush();
            out.close();
        }
    }

    /**
     * Save a file
     *
     * @param context
     * @param path
     *            the path of the file
     * @param content
     *            to write
     * @param start
     *            where add the string
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, String path, String content,
                                 int start) throws IOException, IllegalArgumentException {
        // Empty text does nothing. Null throws NullPointerException.
        if (content.length() > 0) {
            writeFile(context, path, content.getBytes(), start);
        }
    }

    /**
     * Save a file
     *
     * @param context
     * @param path
     *            the path of the file
     * @param content
     *            to write
     * @param start
     *            where add the string
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, String path, byte[] content,
                                 int start) throws IOException, IllegalArgumentException {

        if (content.length > 0) {
            // The whole old content is read into memory before any byte is rewritten. A missing
            // file reads as null, so it is created below.
            String oldString = new File(path).exists() ? readFile(context, path) : null;
            CharSequence endOfFile = null;
            if (oldString != null) {
                // The tail is cut by char index, and readFile yields one char per byte, so start
                // also counts bytes here. A start outside 0..length throws
                // StringIndexOutOfBoundsException. A single space is put before the rewritten
                // tail.
                endOfFile = " " + oldString.subSequence(start, oldString.length());
                byte[] endOfFileInBytes = endOfFile.toString().getBytes("ISO-8859-1");

                RandomAccessFile raf = new RandomAccessFile(path, "rw");
                // Example: file "abcdef", start 2, content "XY". Seek to byte 2, write "XY", then
                // " cdef", which gives "abXY cdef". The file only grows, so no old bytes are left
                // past the new end.
                raf.seek(start);
                raf.write(content);
                raf.write(endOfFileInBytes);
                raf.close();
            } else {
                // Resolves to the byte[] path overload with append false, so it writes from the
                // beginning.
                writeFile(context, path, content);
            }
        }
    }

    /**
     * Save a file
     *
     * @param context
     * @param path
     *            the path of the file
     * @param text
     *            to write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, String path, String text)
            throws IOException, IllegalArgumentException {
        // Always overwrites, because append is false.
        writeFile(context, path, text.getBytes(), false);
    }

    /**
     * Save a file
     *
     * @param context
     * @param path
     *            the path of the file
     * @param content
     *            to write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, String path, byte[] content)
            throws IOException, IllegalArgumentException {
        writeFile(context, path, content, false);
    }

    /**
     * Write to a file using the ObjectOutputStream if the object is Serializable
     *
     * @param context
     * @param path
     * @param object
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, String path, Object object)
            throws IOException, IllegalArgumentException, FileNotFoundException {
        // Same rules as the File variant: null is a no-op, and the object must be Serializable.
        if (object != null) {
            FileOutputStream fos = new FileOutputStream(path);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
        }
    }

    /**
     * Save a file
     *
     * @param context
     * @param path
     *            the path of the file
     * @param content
     *            to write
     * @param append
     *            if true, write to the end of the file rather than the
     *            beginning.
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeFile(Context context, String path, byte[] content,
                                 boolean append) throws IOException, IllegalArgumentException, FileNotFoundException {
        // Same rules as the File variant: empty content is a no-op, and the buffer size must stay
        // above 0.
        if (content.length > 0) {
            FileOutputStream fos = new FileOutputStream(path, append);
            OutputStream out = new BufferedOutputStream(fos, content.length);
            out.write(content);
            out.flush();
            out.close();
        }
    }

    /**
     * Read the file specified
     *
     * @param context
     * @param path
     *            file path
     * @return String Extracted contents of the given file
     * @throws java.io.IOException
     * @throws FileNotFoundException
     */
    public static String readFile(Context context, String path)
            throws IOException, FileNotFoundException {

        File file = new File(path);

        StringBuilder sb = new StringBuilder();
        // Each byte becomes one char (0–255), so the string length equals the file size in bytes.
        InputStream bis = new BufferedInputStream(new FileInputStream(file));
        int ch;
        while ((ch = bis.read()) != -1) {
            sb.append((char) ch);
        }
        bis.close();
        return sb.toString();
    }

    /**
     * Read the InputStream of the file specified
     *
     * @param context
     * @param path
     *            file path
     * @return InputStream of the given file
     * @throws java.io.IOException
     * @throws FileNotFoundException
     */
    public static InputStream readFileInput(Context context, String path)
            throws IOException, FileNotFoundException {
        File file = new File(path);

        // The stream is returned open, and closing it is left to the caller.
        return new BufferedInputStream(new FileInputStream(file));
    }

    /**
     * Read the file specified
     *
     * @param context
     * @param path
     *            file path
     * @return Object Extracted contents of the given file
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     * @throws FileNotFoundException
     */
    public static Object readFileObject(Context context, String path)
            throws IOException, ClassNotFoundException, FileNotFoundException {

        File file = new File(path);
        // Returns only the first serialized object in the file. ClassNotFoundException means its
        // class cannot be loaded here.
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
        Object obj = ois.readObject();
        ois.close();
        return obj;
    }

    /**
     * Save a file
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param mode
     *            the file write mode
     * @param content
     *            to write
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static void writeInternalFile(Context context, String name,
                                         int mode, byte[] content) throws IOException,
            IllegalArgumentException, FileNotFoundException {

        // Empty content is a no-op, which also keeps the BufferedOutputStream size above 0.
        if (content.length > 0) {
            // openFileOutput opens the file in getFilesDir(). MODE_PRIVATE truncates it, and
            // MODE_APPEND adds to the end.
            OutputStream out = new BufferedOutputStream(context
                    .openFileOutput(name, mode), content.length);
            out.write(content);
            out.flush();
            out.close();
        }
    }

    /**
     * Write the specified object in the internal storage.
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param mode
     *            the file write mode
     * @param object
     *            to write
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static void writeInternalFile(Context context, String name,
                                         int mode, Object object) throws IOException,
            IllegalArgumentException, FileNotFoundException {
        // Null writes nothing. Otherwise the object must be Serializable.
        if (object != null) {
            FileOutputStream out = context.openFileOutput(name, mode);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            oos.flush();
            oos.close();
        }

    }

    /**
     * Save a file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param mode
     *            the file write mode
     * @param content
     *            to write
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws FileNotFoundException
     */
    public static void writeInternalFile(Context context, String name,
                                         int mode, String content) throws IOException,
            IllegalArgumentException, FileNotFoundException {
        // Encoded with the platform default charset. Empty text writes nothing, and null throws
        // NullPointerException.
        writeInternalFile(context, name, mode, content.getBytes());
    }

    /**
     * Save a file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param content
     *            to write
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws FileNotFoundException
     */
    public static void writeInternalFile(Context context, String name,
                                         byte[] content) throws IOException, IllegalArgumentException,
            FileNotFoundException {
        // MODE_PRIVATE replaces any existing content.
        writeInternalFile(context, name, Context.MODE_PRIVATE, content);
    }

    /**
     * Save a file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param content
     *            to write
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws FileNotFoundException
     */
    public static void writeInternalFile(Context context, String name,
                                         String content) throws IOException, IllegalArgumentException,
            FileNotFoundException {
        writeInternalFile(context, name, Context.MODE_PRIVATE, content
                .getBytes());
    }

    /**
     * Save a file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param content
     *            to write
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws FileNotFoundException
     */
    public static void writeInternalFile(Context context, String name,
                                         Object content) throws IOException,
            IllegalArgumentException, FileNotFoundException {
        writeInternalFile(context, name, Context.MODE_PRIVATE, content);
    }

    /**
     * Save a file in an internal directory
     *
     * @param context
     * @param fileName
     * @param directoryName
     * @param content
     *            to write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeInternalFile(Context context, String fileName,
                                         String directoryName, byte[] content) throws IOException,
            IllegalArgumentException {
        // getDir creates the directory when it is missing, so only the file itself may be new.
        File file = new File(getInternalDir(context, directoryName), fileName);
        writeFile(context, file, content);
    }

    /**
     * Save a file in an internal directory
     *
     * @param context
     * @param fileName
     * @param directoryName
     * @param content
     *            to write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeInternalFile(Context context, String fileName,
                                         String directoryName, String content) throws IOException,
            IllegalArgumentException {
        writeInternalFile(context, fileName, directoryName, content.getBytes());
    }

    /**
     * Save a file in an internal directory
     *
     * @param context
     * @param fileName
     * @param directoryName
     * @param content
     *            to write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     */
    public static void writeInternalFile(Context context, String fileName,
                                         String directoryName, Object content) throws IOException,
            IllegalArgumentException {
        File file = new File(getInternalDir(context, directoryName), fileName);
        writeFile(context, file, content);
    }

    /**
     * write content to existing file at a specified position
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param content
     *            to write
     * @param start
     *            the position to start write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     * @throws FileNotFoundException
     */
    public static void writeInternalFile(Context context, String name,
                                         byte[] content, int start) throws IOException,
            IllegalArgumentException, FileNotFoundException {

        if (content.length > 0) {
            String oldString = context.getFileStreamPath(name).exists() ? readInternalFile(context, name) : null;
            CharSequence endOfFile;
            if (oldString != null) {
                // Same insert rule as the path variant. For "abcdef" with start 2 and "XY", the
                // file becomes "abXY cdef".
                endOfFile = " " + oldString.subSequence(start, oldString.length());
                byte[] endOfFileInBytes = endOfFile.toString().getBytes("ISO-8859-1");

                // getFileStreamPath resolves to the same file in getFilesDir() that openFileInput
                // just read, so the offsets line up.
                RandomAccessFile raf = new RandomAccessFile(context.getFileStreamPath(name), "rw");
                raf.seek(start);
                raf.write(content);
                raf.write(endOfFileInBytes);
                raf.close();
            } else {
                // Falls back to a MODE_PRIVATE write that replaces the file.
                writeInternalFile(context, name, content);
            }

        }
    }

    /**
     * Write content to an existing file at a specified position.
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param content
     *            to write
     * @param start
     *            the position to start write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     * @throws FileNotFoundException
     */
    public static void writeInternalFile(Context context, String name,
                                         String content, int start) throws IOException,
            IllegalArgumentException, FileNotFoundException {
        // TextUtils.isEmpty covers both null and "", so neither writes anything. The byte[]
        // overloads throw on null instead.
        if (!TextUtils.isEmpty(content)) {
            writeInternalFile(context, name, content.getBytes(), start);
        }
    }

    /**
     * Write content to an existing file at a specified position.
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param directoryName
     *            of the file in the internal storage
     * @param content
     *            to write
     * @param start
     *            the position to start write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     * @throws FileNotFoundException
     */
    public static void writeInternalFile(Context context, String name,
                                         String directoryName, byte[] content, int start)
            throws IOException, IllegalArgumentException, FileNotFoundException {
        if (content.length > 0) {
            String oldString = new File(getInternalDir(context, directoryName), name).exists()
                    ? readInternalFile(context, name, directoryName) : null;
            CharSequence endOfFile;
            if (oldString != null) {
                // Same insert rule, applied to the file inside the getDir directory.
                endOfFile = " " + oldString.subSequence(start, oldString.length());
                byte[] endOfFileInBytes = endOfFile.toString().getBytes("ISO-8859-1");

                // The file is resolved the same way readInternalFile(context, name, directory)
                // found it, so the read and the rewrite touch one file.
                File file = new File(getInternalDir(context, directoryName), name);
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                raf.seek(start);
                raf.write(content);
                raf.write(endOfFileInBytes);
                raf.close();
            } else {
                writeInternalFile(context, name, directoryName, content);
            }

        }
    }

    /**
     * Write content to an existing file at a specified position.
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param directoryName
     *            of the file in the internal storage
     * @param content
     *            to write
     * @param start
     *            the position to start write
     * @throws java.io.IOException
     * @throws IllegalArgumentException
     * @throws FileNotFoundException
     */
    public static void writeInternalFile(Context context, String name,
                                         String directoryName, String content, int start)
            throws IOException, IllegalArgumentException, FileNotFoundException {
        writeInternalFile(context, name, directoryName, content.getBytes(),
                start);
    }

    /**
     * Get the extracted contents of the given file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param directory
     *            of the file in the internal storage
     * @return String Extracted contents of the given file
     * @throws java.io.IOException
     */
    public static String readInternalFile(Context context, String name,
                                          String directory) throws IOException {

        StringBuilder sb = new StringBuilder();
        // getDir creates the directory if needed, but a missing file still throws
        // FileNotFoundException.
        File file = getInternalDir(context, directory);
        File myFile = new File(file, name);
        InputStream bis = new BufferedInputStream(new FileInputStream(myFile));
        int ch;
        // One char per byte, as in readFile.
        while ((ch = bis.read()) != -1) {
            sb.append((char) ch);
        }
        bis.close();
        return sb.toString();
    }

    /**
     * Get the inputStream of the given file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @return InputStream of the given file
     * @throws java.io.IOException
     */
    public static InputStream readInternalFileInputStream(Context context,
                                                          String name) throws IOException {
        // Returned open, and closing it is left to the caller.
        return new BufferedInputStream(context.openFileInput(name));
    }

    /**
     * Get the extracted contents of the given file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @return String Extracted contents of the given file
     * @throws java.io.IOException
     */
    public static String readInternalFile(Context context, String name)
            throws IOException {

        StringBuilder sb = new StringBuilder();
        InputStream bis = new BufferedInputStream(context.openFileInput(name));
        int ch;
        while ((ch = bis.read()) != -1) {
            sb.append((char) ch);
        }
        bis.close();
        return sb.toString();
    }

    /**
     * Get the extracted contents of the given file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @return Object Extracted contents of the given file
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     */
    public static Object readInternalFileObject(Context context, String name)
            throws IOException, ClassNotFoundException {

        FileInputStream file = context.openFileInput(name);
        ObjectInputStream ois = new ObjectInputStream(file);
        // Reads only the first object. Its classes must be loadable, or ClassNotFoundException is
        // thrown.
        Object obj = ois.readObject();
        ois.close();

        return obj;
    }

    /**
     * Get the extracted contents of the given file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param directory
     *            of the file in the internal storage
     * @return Object Extracted contents of the given file
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     */
    public static Object readInternalFileObject(Context context, String name,
                                                String directory) throws IOException, ClassNotFoundException {
        File file = getInternalDir(context, directory);
        File myFile = new File(file, name);
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(myFile));
        Object obj = ois.readObject();
        ois.close();

        return obj;
    }

    /**
     * Get the InputStream of the given file in an internal directory
     *
     * @param context
     * @param directory
     *            of the file in the internal storage
     * @param name
     *            of the file in the internal storage
     * @return InputStream
     * @throws java.io.IOException
     * @throws FileNotFoundException
     */
    public static InputStream readInternalFileInputStreamFromDirectory(
            Context context, String directory, String name) throws IOException,
            FileNotFoundException {

        File file = getInternalDir(context, directory);
        File myFile = new File(file, name);
        // Returned open, and closing it is left to the caller.
        return new BufferedInputStream(new FileInputStream(myFile));
    }

    /**
     * Get the extracted content of the given file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @return bytes array of file content
     * @throws java.io.IOException
     * @throws FileNotFoundException
     */
    public static byte[] readInternalFileContent(Context context, String name)
            throws IOException, FileNotFoundException {
        InputStream bis = new BufferedInputStream(context.openFileInput(name));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Copies in chunks of at most 16384 bytes, and only the first nRead bytes of each chunk
        // are used. A 40000-byte file needs at least three reads, for example 16384, 16384 and
        // 7232.
        byte[] data = new byte[16384];

        int nRead;
        while ((nRead = bis.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        bis.close();

        buffer.flush();

        return buffer.toByteArray();
    }

    /**
     * Get the extracted content of the given file
     *
     * @param context
     * @param path
     * @return bytes array of file content
     * @throws java.io.IOException
     * @throws FileNotFoundException
     */
    public static byte[] readFileContent(Context context, String path)
            throws IOException, FileNotFoundException {
        File file = new File(path);

        InputStream bis = new BufferedInputStream(new FileInputStream(file));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Same chunked copy as readInternalFileContent, for an absolute path.
        byte[] data = new byte[16384];

        int nRead;
        while ((nRead = bis.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        bis.close();

        buffer.flush();

        return buffer.toByteArray();
    }

    /**
     * Delete a file in the internal storage
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @return boolean
     */
    public static boolean deleteInternalFile(Context context, String name) {
        // deleteFile returns false when the file does not exist or cannot be removed.
        return context.deleteFile(name);
    }

    /**
     * Delete a file in an internal directory
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @param directory
     * @return boolean
     */
    public static boolean deleteInternalFile(Context context, String name, String directory) {
        File file = getInternalDir(context, directory);
        File myFile = new File(file, name);
        // Returns false when the file is missing or is a non-empty directory.
        return myFile.delete();
    }

    /**
     * Delete a file or directory with all sub directories and files
     *
     * @param context
     * @param path
     *            of the file or directory in the internal storage
     * @return boolean
     */
    public static boolean deleteInternal(Context context, String path) {
        // Starts true, so a plain file or an empty directory depends only on its own delete.
        boolean deleted = true;

        File file = new File(context.getFilesDir() + "/" + path);

        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            String[] files = file.list();

            for (String child : files) {
                // && short-circuits. After the first failed child, the remaining children are not
                // tried and deleted stays false. Each child path is rebuilt relative to
                // getFilesDir().
                deleted = deleted && deleteInternal(context, path + "/" + child);
            }
        }

        // file.delete() runs before deleted is checked, so the directory itself is still tried.
        // That fails if a child remained. A missing path returns false.
        return file.delete() && deleted;
    }

    /**
     * Get the files list in the internal storage
     *
     * @param context
     * @return list whose elements are the names of the files contained in the
     * directory this File represents.
     */
    public static String[] getInternalFileList(Context context) {
        return context.fileList();
    }

    /**
     * Get the files list in the internal directory
     *
     * @param context
     * @param directoryName
     * @return list whose elements are the names of the files contained in the
     * directory this File represents.
     */
    public static String[] getInternalFileList(Context context, String directoryName) {
        // getDir creates the directory when it is missing, so a new name gives an empty array.
        File dir = context.getDir(directoryName, Context.MODE_PRIVATE);
        return dir.list();
    }

    /**
     * Is the external storage mounted and available
     *
     * @return boolean
     */
    public static boolean isExternalStorageAvailable() {
        // Only MEDIA_MOUNTED counts. A read-only mount (MEDIA_MOUNTED_READ_ONLY) is reported as
        // unavailable.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Get the external storage directory if the SD card is mounted
     *
     * @return absolute path to the directory on the external filesystem
     * @throws java.io.IOException if the external storage is not mounted.
     */
    public static final String getExternalStoragePath(Context context)
            throws IOException {
        // Throws instead of returning a path that cannot be used.
        if (!isExternalStorageAvailable()) {
            throw new IOException("External storage not mounted");
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Returns the number of bytes available in the external Storage Directory
     *
     * @return long
     * @throws java.io.IOException if the external storage is not mounted.
     */
    public static long getExternalStorageAvailableSpace() throws IOException {
        if (!isExternalStorageAvailable()) {
            throw new IOException("External storage not mounted");
        }

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying. 1,000,000 blocks × 4096 bytes =
        // 4,096,000,000, which would overflow an int (max 2,147,483,647).
        return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
    }

    /**
     * Delete a file or an empty directory
     *
     * @param path
     *            of the file or directory
     * @return boolean
     */
    public static boolean deleteFile(String path) {
        // A non-empty directory is not removed, and false is returned.
        File td = new File(path);
        return td.delete();
    }

    /**
     * Check if a file exists in the internal storage of the context given.
     *
     * @param context
     * @param fileName
     *            of the file in the internal storage
     * @see Context
     * @return boolean
     */
    public static boolean fileInternalExists(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        // True for any existing entry with that name, whether a file or a directory.
        return file.exists();

    }

    /**
     * Check if a file exists in the internal storage of the context given.
     *
     * @param context
     * @param directory
     * @param name
     *            of the file in the internal storage
     * @see Context
     * @return boolean
     */
    public static boolean fileInternalExists(Context context, String directory,
                                             String name) {
        // Building the directory path calls getDir, which creates the directory even when the file
        // is absent.
        File file = new File(getInternalDir(context, directory), name);
        File myFile = new File(file.getAbsolutePath());

        return myFile.exists();
    }

    /**
     * Check if a file exists in the specified path.
     *
     * @param path
     * @return boolean
     */
    public static boolean fileExists(String path) {

        // Directories count as existing too.
        if (new File(path).exists()) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Create the directory used to store the application's files if it isn't
     * already there
     *
     * @param path
     *            the path to the directory to create
     * @return boolean
     */
    public static boolean createDirectory(String path) {
        boolean result = true;
        // An existing path returns true even when it is a regular file rather than a directory.
        if (fileExists(path)) {
            result = true;
        } else {
            File folder = new File(path);
            // mkdirs also creates missing parents, and returns false if anything could not be
            // created.
            result = folder.mkdirs();
        }
        return result;
    }

    /**
     * Add the empty metadata file ".nomedia"
     *
     * @param path
     */
    public static void addNoMediaFile(String path) {
        //verifie si le chemin spécifié existe
        File outFile = new File(path);
        // Nothing happens when the path does not exist, because the directory is not created here.
        if (outFile.exists()) {
            //ajout du fichier metadata
            File fileNoMedia = new File(path, ".nomedia");
            try {
                // The empty .nomedia file tells the Android media scanner to skip this directory.
                // createNewFile returns false if it already exists, and an IOException is ignored,
                // so the caller gets no result.
                fileNoMedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Get assets filenames list
     *
     * @param context
     * @param assetsFolderPath
     *            for e.g. "folder/" or "" for root
     * @return String[] whose elements are the names of the files contained in
     *         the assets directory.
     * @throws IOException
     */
    public static String[] assetsFilenames(Context context,
                                           String assetsFolderPath) throws IOException {
        AssetManager am = context.getAssets();
        // Returns bare names, not paths. "" lists the assets root.
        return am.list(assetsFolderPath);
    }

    /**
     * Reads an asset as text, one char per byte as in readFile. AssetManager.open throws
     * IOException when the asset is missing.
     */
    public static String readFileFromAssets(Context context, String filepath)
            throws IOException {

        AssetManager am = context.getAssets();
        InputStream bis = new BufferedInputStream(am.open(filepath));
        int ch;
        StringBuilder sb = new StringBuilder();

        while ((ch = bis.read()) != -1) {
            sb.append((char) ch);
        }
        bis.close();

        return sb.toString();
    }

    /**
     * Save the given Bitmap
     *
     * @param image
     *            The Bitmap to save
     * @param path
     *            the path of the file
     * @return boolean true if the Bitmap is compress successfluly
     * @throws java.io.IOException
     */
    public static boolean saveBitmap(Bitmap image, String path)
            throws IOException {
        // PNG is lossless, so the quality value has no effect for this format.
        return saveBitmap(image, path, CompressFormat.PNG,
                BITMAP_QUALITY);
    }

    /**
     * Save the given Bitmap
     *
     * @param image
     *            The Bitmap to save
     * @param path
     *            the path of the file
     * @param quality
     *            maximum value is 100 ; minimum value is 0.
     * @return boolean true if the Bitmap is compress successfluly
     * @throws java.io.IOException
     */
    public static boolean saveBitmap(Bitmap image, String path,
                                     int quality) throws IOException {
        return saveBitmap(image, path, CompressFormat.PNG, quality);
    }

    /**
     * Save the given Bitmap
     *
     * @param image
     *            The Bitmap to save
     * @param path
     *            the path of the file
     * @param compressFormat
     *            The Bitmap compression format
     * @param quality
     *            maximum value is 100 ; minimum value is 0.
     * @return boolean true if the Bitmap is compress successfluly
     * @throws java.io.IOException
     */
    public static boolean saveBitmap(Bitmap image, String path,
                                     Bitmap.CompressFormat compressFormat, int quality)
            throws IOException {

        FileOutputStream outputStream = null;
        try {
            // The file is created or truncated before compress runs, so a false result can leave
            // an empty or partial file.
            outputStream = new FileOutputStream(path);
            return image.compress(compressFormat, quality, outputStream);
        } catch (IOException e) {
            // Rethrown unchanged. The finally block still closes the stream and ignores a failure
            // on close.
            throw e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Save the given Bitmap in the internal storage
     *
     * @param context
     * @param image
     *            The Bitmap to save
     * @param name
     *            of the file to be saved
     * @return boolean true when the file already exists, otherwise the result of the compression
     * @throws java.io.IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap image,
                                                      String name) throws IOException {
        return saveBitmapInInternalStorage(context, image, name,
                CompressFormat.PNG, Context.MODE_PRIVATE);
    }

    /**
     * Save the given Bitmap in the internal storage
     *
     * @param context
     * @param image
     *            The Bitmap to save
     * @param name
     *            the name of the file to be saved.
     * @param mode
     *            Context.MODE_PRIVATE or Context.MODE_WORLD_READABLE or
     *            Context.MODE_WORLD_WRITEABLE
     * @return boolean true when the file already exists, otherwise the result of the compression
     * @throws java.io.IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap image,
                                                      String name, int mode) throws IOException {
        return saveBitmapInInternalStorage(context, image, name,
                CompressFormat.PNG, mode);
    }

    /**
     * Save the given Bitmap in the internal storage
     *
     * @param context
     * @param image
     *            The Bitmap to save
     * @param name
     *            The name of the file in the internal storage to save.
     * @param compressFormat
     *            The Bitmap compression format
     * @return boolean true when the file already exists, otherwise the result of the compression
     * @throws java.io.IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap image,
                                                      String name, Bitmap.CompressFormat compressFormat)
            throws IOException {
        return saveBitmapInInternalStorage(context, image, name,
                compressFormat, Context.MODE_PRIVATE);
    }

    /**
     * Save the given Bitmap in the internal storage
     *
     * @param context
     * @param image
     *            The Bitmap to save
     * @param name
     *            The name of the file in the internal storage to save.
     * @param compressFormat
     *            The Bitmap compression format
     * @param mode
     *            Context.MODE_PRIVATE or Context.MODE_WORLD_READABLE or
     *            Context.MODE_WORLD_WRITEABLE
     *
     * @return boolean true when the file already exists, otherwise the result of the compression
     * @throws java.io.IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap image,
                                                      String name, Bitmap.CompressFormat compressFormat, int mode)
            throws IOException {

        OutputStream outputStream = null;
        try {
            // An existing file is never overwritten. true is returned without writing or comparing
            // content, and mode only applies when the file is created.
            if (!fileInternalExists(context, name)) {
                outputStream = new BufferedOutputStream(context
                        .openFileOutput(name, mode));
                // Quality is fixed at BITMAP_QUALITY here. The format decides whether it has any
                // effect.
                return image.compress(compressFormat, BITMAP_QUALITY, outputStream);
            } else {
                return true;
            }
        } catch (IOException e) {
            throw e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Save the given Bitmap in the internal storage
     *
     * @param context
     * @param image
     *            The Bitmap to save
     * @param directory
     * @param name
     *            The name of the file in the internal storage to save.
     * @param compressFormat
     *            The Bitmap compression format
     * @param mode
     *            Context.MODE_PRIVATE or Context.MODE_WORLD_READABLE or
     *            Context.MODE_WORLD_WRITEABLE
     * @return boolean true when the file already exists, otherwise the result of the compression
     * @throws java.io.IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap image,
                                                      String directory, String name, Bitmap.CompressFormat compressFormat, int mode)
            throws IOException {

        OutputStream outputStream = null;
        try {
            // Same skip-if-present rule, checked inside the getDir directory.
            if (!fileInternalExists(context, directory, name)) {
                File file = getInternalDir(context, directory);
                outputStream = new BufferedOutputStream(new FileOutputStream(new File(file, name)));
                return image.compress(compressFormat, BITMAP_QUALITY, outputStream);
            } else {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Save the given Bitmap in the internal storage
     *
     * @param context
     * @param image
     *            The Bitmap to save
     * @param directory
     * @param name
     *            The name of the file in the internal storage to save.
     * @return boolean true when the file already exists, otherwise the result of the compression
     * @throws java.io.IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap image,
                                                      String directory, String name) throws IOException {
        return saveBitmapInInternalStorage(context, image, directory, name,
                CompressFormat.PNG, Context.MODE_PRIVATE);
    }

    /**
     * Save the given Bitmap in the internal storage
     *
     * @param context
     * @param image
     *            The Bitmap to save
     * @param directory
     * @param name
     *            the name of the file to be saved.
     * @param mode
     *            Context.MODE_PRIVATE or Context.MODE_WORLD_READABLE or
     *            Context.MODE_WORLD_WRITEABLE
     * @return boolean true when the file already exists, otherwise the result of the compression
     * @throws java.io.IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap image,
                                                      String directory, String name, int mode) throws IOException {
        return saveBitmapInInternalStorage(context, image, directory, name,
                CompressFormat.PNG, mode);
    }

    /**
     * Save the given Bitmap in the internal storage
     *
     * @param context
     * @param image
     *            The Bitmap to save
     * @param directory
     * @param name
     *            The name of the file in the internal storage to save.
     * @param compressFormat
     *            The Bitmap compression format
     * @return boolean true when the file already exists, otherwise the result of the compression
     * @throws java.io.IOException
     */
    public static boolean saveBitmapInInternalStorage(Context context, Bitmap image,
                                                      String directory, String name,
                                                      Bitmap.CompressFormat compressFormat) throws IOException {
        return saveBitmapInInternalStorage(context, image, directory, name,
                compressFormat, Context.MODE_PRIVATE);
    }

    /**
     * Get the Bitmap file
     *
     * @param filePath
     *            to the Bitmap file.
     * @return Bitmap
     */
    public static Bitmap getBitmap(String filePath) throws IOException {

        // decodeFile returns null when the file is missing or cannot be decoded, and does not
        // throw.
        return BitmapFactory.decodeFile(filePath);

    }

    /**
     * Get the Bitmap file from the internal storage.
     *
     * @param context
     * @param name
     *            of the file in the internal storage
     * @return Bitmap
     */
    public static Bitmap getBitmapFromInternalStorage(Context context, String name) throws IOException {
        // openFileInput throws FileNotFoundException for a missing file, while undecodable data
        // makes decodeStream return null.
        BufferedInputStream buf = new BufferedInputStream(context
                .openFileInput(name));
        Bitmap bitmap = BitmapFactory.decodeStream(buf);
        buf.close();
        return bitmap;
    }

    /**
     * Get the Bitmap file from the internal directory.
     *
     * @param context
     * @param directory
     * @param name
     *            of the file in the internal storage
     * @return Bitmap
     */
    public static Bitmap getBitmapFromInternalStorage(Context context, String directory,
                                                      String name) throws IOException {
        File file = getInternalDir(context, directory);
        File myFile = new File(file, name);
        // A missing file throws FileNotFoundException, and undecodable content gives null.
        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(myFile));
        Bitmap bitmap = BitmapFactory.decodeStream(buf);
        buf.close();
        return bitmap;
    }

    /**
     * Get the Bitmap file from the given drawable
     *
     * @param context
     * @param drawableId
     * @return Bitmap
     */
    public static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        // Returns null if the resource cannot be decoded as a bitmap.
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    /**
     * Get the Bitmap file from the given assets file
     *
     * @param context
     * @param filepath
     * @return Bitmap
     * @throws Exception
     */
    public static Bitmap getBitmapFromAssets(Context context, String filepath)
            throws Exception {
        // A missing asset throws IOException from AssetManager.open.
        InputStream in = context.getAssets().open(filepath);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        return bitmap;
    }
}
