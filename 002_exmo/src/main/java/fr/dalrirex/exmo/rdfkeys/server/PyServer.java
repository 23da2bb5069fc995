package fr.dalrirex.exmo.rdfkeys.server;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import py4j.GatewayServer;

/**
 * This class uses Py4j to handle incoming requests from Python threads and triggers an instance of the Java code.
 * 
 */
public class PyServer {
	/**
	 * Thread pool in which extraction tasks will run
	 */
	ExecutorService executor = Executors.newFixedThreadPool(4 * Runtime.getRuntime().availableProcessors());

	/**
	 * Here is the method that will be called from Python.
	 * See {@link fr.dalrirex.exmo.rdfkeys.KeyExtraction#extract} for more details on the arguments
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
	public void handle(PythonCallback callback, String filePath, String keyType, Double supportTreshold, Double discriminabilityTreshold, Boolean undefined, Set<String> rdfTypes, Set<String> rdfProperties, boolean eachTypes, int extractionPk) {
		// Returns at once; the submitted Future is dropped, so the caller never sees the outcome
		// or any exception thrown by the task.
		executor.submit(new KeyComputationCallable(callback, filePath, keyType, supportTreshold, discriminabilityTreshold, undefined, rdfTypes, rdfProperties, eachTypes, extractionPk));
	}

	/**
	 * Here is the main method that start up the py4j server.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// The instance becomes the gateway entry point, so Python reaches handle through it. Its
		// pool is sized at four threads per available processor, e.g. 32 on 8 processors.
		PyServer app = new PyServer();
		// app is now the gateway.entry_point
		GatewayServer server = new GatewayServer(app, 25698);
		// The gateway listens on a fixed port, so a second server on the same host cannot start on
		// it.
		server.start();
	}
}
