/*
 * Holds only an empty, package-private class with no fields or methods.
 */
package fr.dalrirex.exmo.cpsparql.parser;

class Random
{
}
