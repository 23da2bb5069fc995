/*
 * An append-only collection that serializes each added element to a temporary file instead of
 * holding it in memory. Iterating flushes the stream and reads the file back through OISIterator.
 * Only the element count is kept in memory.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.AbstractCollection;
import java.util.Iterator;

public class FileCollection<E> extends AbstractCollection<E> {

    private final File f;
    private ObjectOutputStream oos;
    private int size=0;

    public FileCollection() {
        try {
            f = File.createTempFile("FileCollection", ".dat");
            f.deleteOnExit();

            oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean add(E o) {
        try {
            oos.writeObject(o);
            // Resetting clears the stream's back-reference table, so written objects are not
            // retained in memory. It also means a mutated object that is added again is written in
            // full, not as a reference to the earlier copy.
            oos.reset();
            size++;
            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Iterator<E> iterator() {
        try {
            // Flushing pushes buffered writes to the file so that the new reader sees every
            // element added so far.
            oos.flush();
            return new OISIterator<E>(f);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    protected void finalize() throws Throwable {
        oos.close();
        f.delete();
        super.finalize();
    }


}
