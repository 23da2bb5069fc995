package fr.dalrirex.exmo.rdfkeys.algorithm.multithreading;

import fr.dalrirex.exmo.rdfkeys.algorithm.PSet2;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} implementation used to parallelize 
 * the {@link PSet2#product(PSet2)} method
 *
 */
public class ProductCallable implements Callable<PSet2>{

    /**
     * The 2 {@link PSet2}
     */
    private PSet2 p1,p2;

    /**
     * Sole constructor
     * @param p1
     * @param p2
     */
    public ProductCallable(PSet2 p1, PSet2 p2){
        this.p1=p1;
        this.p2=p2;
    }

    @Override
    public PSet2 call() throws Exception {
        // Runs p1.product(p2) on the executor thread; any exception it throws is rethrown from
        // Future.get wrapped in an ExecutionException.
        return p1.product(p2);
    }

}
