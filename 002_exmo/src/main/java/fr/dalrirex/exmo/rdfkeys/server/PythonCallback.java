package fr.dalrirex.exmo.rdfkeys.server;

/**
 * Implemented on the Python side and called from Java through Py4J, so the method name must match
 * the Python method exactly.
 */
public interface PythonCallback {
	/**
	 * if we previously asked to save the keys into database, this callback save the keys of an extraction which id (primary key) is extractionPk
	 * @param extractionPk
	 * @param keys
	 */
	public void save_keys(int extractionPk, String keys);
}
