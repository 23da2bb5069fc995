package fr.dalrirex.exmo.rdfkeys.server;

import fr.dalrirex.exmo.rdfkeys.KeyExtraction;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class Is a Callable used by the {@link PyServer#handle} method in order for Python to talk asynchronously to
 * the server.
 * 
 */

public class KeyComputationCallable implements Callable<Void> {
	PythonCallback callback;
	String filePath;
	String keyType;
	double supportTreshold;
	double discriminabilityTreshold;
	boolean undefined;
	Set<String> rdfTypes;
	Set<String> rdfProperties;
	boolean eachTypes;
	int extractionPk;
	
	
	/**
	 * Here is {@link KeyComputationCallable}'s constructor. See {@link KeyExtraction#extract} for more details on the arguments
	 * 
	 * @param callback
	 * @param filePath
	 * @param keyType
	 * @param supportTreshold
	 * @param discriminabilityTreshold
	 * @param undefined
	 * @param rdfTypes
	 * @param rdfProperties
	 * @param eachTypes
	 * @param extractionPk
	 */
	public KeyComputationCallable(PythonCallback callback, String filePath, String keyType, Double supportTreshold, Double discriminabilityTreshold, Boolean undefined, Set<String> rdfTypes, Set<String> rdfProperties, boolean eachTypes, int extractionPk) {
		this.callback = callback;
		this.filePath = filePath;
		this.keyType = keyType;
		// The Double and Boolean parameters are unboxed into primitives here, so a null threshold
		// or undefined flag from Python throws NullPointerException at construction, before the
		// task is submitted.
		this.supportTreshold = supportTreshold;
		this.discriminabilityTreshold = discriminabilityTreshold;
		this.undefined = undefined;
		this.rdfTypes = rdfTypes;
		this.rdfProperties = rdfProperties;
		this.eachTypes = eachTypes;
		this.extractionPk = extractionPk;
	}
	
	/**
	 * Here is the real key extraction task.
	 */
	@Override
	public Void call() {
		try {
			// Runs on a pool thread, so results go back only through the callback. The null
			// argument and the "jsonld" format are fixed for every request from Python.
			KeyExtraction.extract(callback, filePath, keyType, supportTreshold, discriminabilityTreshold, undefined, rdfTypes, rdfProperties, eachTypes, null, extractionPk, "jsonld");
		} catch (IOException e) {
			//@TODO better exception handling
			e.printStackTrace();
		}
		// The Void return carries no result; anything the extraction produces reaches Python
		// through the callback.
		return null; // Callables must always return something, at least null.
	}
	private static final Logger LOG = LoggerFactory.getLogger(KeyExtraction.class);

}
