package fr.dalrirex.exmo.rdfkeys.algorithm.util;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implementation of simple skip lists for {@link PSet2}
 *
 */
public class SkipLists {

    /**
     * Index of predicaes
     */
    private static final HashMap<String, Integer> predIds = new HashMap<String, Integer>();
    /**
     * Ids are static, so every instance maps the same predicate to the same int. The map is not
     * synchronized.
     */
    private static int id = 0;

    /**
     * Byte offset of each skip list
     */
    private final HashMap<PSet2, Long> slOffsets = new HashMap<PSet2, Long>();

    /**
     * The current skip list used
     */
    private PSet2 currentSl=null;

    /**
     * The file where thes skip lists are stored
     */
    private RandomAccessFile raf;
    private File f;

    /**
     * Sole constructor.
     * Create a temporary file for storing skip lists and open 
     * a ramdom access to it in rw mode
     * @throws IOException
     */
    public SkipLists() throws IOException{
        f = File.createTempFile("skiplist", ".dat");
        f.deleteOnExit();
        raf = new RandomAccessFile(f, "rw");

    }


    /**
     * Set the CurrentSl. This method has to be called before calling add(PSet)
     * or conatins(PSet)
     * @param currentSl
     */
    public void setCurrentSkipListFor(PSet2 currentSl) {
        this.currentSl = currentSl;
    }

    /**
     * Add a PSet to the SkipList
     * @param p
     * @throws IOException 
     */
    public void addPSet(PSet2 p) throws IOException {
        if(currentSl == null) throw new RuntimeException("Current SkipList not set, call setCurrentSkipListFor method first");

        // Empty psets have no domain and are never stored.
        if(p.getLastPredicate()==null)return;

        int[] ids = toArray(p);

        // -1 marks the end of a list. Each record links back to the one written before it, so
        // lists are read from newest to oldest.
        long previousOffset = -1;

        if(slOffsets.containsKey(currentSl))previousOffset = slOffsets.get(currentSl); 

        // Records are only ever appended. A record is laid out as an int count n, n sorted ints,
        // then a long previous offset; for n=2 that is 4+8+8=20 bytes.
        long offset = raf.length();
        raf.seek(offset);
        //writes the number of integers needeed for the domain of the pset
        raf.writeInt(ids.length);
        //writes the int. 
        for(int i : ids){
            raf.writeInt(i);
        }

        //writes the byte offset of the previous pset in this skip list
        raf.writeLong(previousOffset);

        //store the byte offset of the inserted pset
        slOffsets.put(currentSl,offset);
    }

    /**
     * Convert the domain of a pset to an array of ints
     * @param p the pset to convert
     * @return the converted domain of the pset
     */
    private static int[] toArray(PSet2 p) {
        int[] ids = new int[p.getPredicates().size()];
        int i=0;
        for(String s : p.getPredicates()){
            if(predIds.containsKey(s)){
                ids[i] = predIds.get(s);
            }else{
                ids[i] = id;
                predIds.put(s, id);
                id++;
            }
            i++;
        }
        // Sorting lets contains() test inclusion with a single merge pass.
        Arrays.sort(ids);
        return ids;
    }

    /**
     * Check the existence of a PSet in the SkipList
     * @param p thes pset to check
     * @return true if the domain of this pset is in the SkipList, false otherwise
     * @throws IOException 
     */
    public boolean contains(PSet2 p) throws IOException {
        if(currentSl == null) throw new RuntimeException("Current SkipList not set, call setCurrentSkipListFor method first");
        // No record has been written for this list yet.
        if(!slOffsets.containsKey(currentSl))return false;

        int ids[] = toArray(p);        
        long offset = slOffsets.get(currentSl);
        int i,k,nbIntToRead;
        long next;
        L1: while(offset != -1 ){
            raf.seek(offset);
            nbIntToRead = raf.readInt();

            // Skips the count and the n ints; for n=3, next = offset+16, which is where the back
            // link is stored.
            next = offset + 4*(nbIntToRead+1);

            i=0;
            for(k=0;k<nbIntToRead;k++){
                int nextInt = raf.readInt();
                //skip all integer reprensenting predicates
                //that are before the nextInt read
                while(i<ids.length && nextInt > ids[i]){
                    i++;
                }

                // Every id of the stored domain must also be in p's domain. When that holds the
                // stored domain is a subset of p's, which is what true actually means here.
                if(i<ids.length && nextInt == ids[i]){
                    i++;
                }else{
                    //the current pset can be ignored. jump to the previous pset
                    raf.seek(next);
                    offset = raf.readLong();
                    continue L1;
                }
            }
            // Every stored id was matched, so the stored domain is contained in p's domain.
            return true;
        }
        return false;


    }

    /**
     * Free the resources of this object
     */
    public void free(){
        try {
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        f.delete();
    }

    @Override
    protected void finalize() throws Throwable {
        free();
        super.finalize();
    }


}
