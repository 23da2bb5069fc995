/*
 * Mines combinations of predicate sets level by level and collects, as pseudo keys, those that
 * pass the disc filter. The run starts lazily on the first getSelectedPseudoKeys call, which
 * filters the first-level psets. mineLevel then pairs each surviving generator with later
 * first-level psets on a thread pool. Products that are neither selected nor pruned become the
 * next level's generators, and mineLevel recurses on them. The selected and tested collections and
 * one SkipLists instance are shared by every level of a run.
 */
package fr.dalrirex.exmo.rdfkeys.algorithm;

import fr.dalrirex.exmo.rdfkeys.algorithm.multithreading.ProductCallable;
import fr.dalrirex.exmo.rdfkeys.algorithm.util.FileCollection;
import fr.dalrirex.exmo.rdfkeys.algorithm.util.PSetInfosTree;
import fr.dalrirex.exmo.rdfkeys.algorithm.util.SkipIterator;
import fr.dalrirex.exmo.rdfkeys.algorithm.util.SkipLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class KeyAlgorithm {

	/**
	 * Null until the first run, and getSelectedPseudoKeys uses that null to run the mining only
	 * once.
	 */
	private Collection<PSet2> selectedPseudoKeys;
	private Collection<PSet2> testedPSets;
	/**
	 * When true, every input pset and every awaited product is also stored in testedPSets.
	 */
	private boolean keepTestedPSets;
	private final PSetFilter discFilter;
	private final PSetFilter supportFilter;
	/**
	 * The caller's list. The first-level pass removes selected and dropped entries from it, so it
	 * must support Iterator.remove.
	 */
	private List<PSet2> psets;

	public KeyAlgorithm(List<PSet2> pSets, PSetFilter discFilter, PSetFilter supportFilter) {
		this(pSets, discFilter, supportFilter, false);
	}

	public KeyAlgorithm(List<PSet2> pSets, PSetFilter discFilter, PSetFilter supportFilter, boolean keepTestedPSets) {
		this.discFilter = discFilter;
		this.supportFilter = supportFilter;
		this.psets = pSets;
		this.keepTestedPSets = keepTestedPSets;
	}

	/**
	 * The pool has four threads per processor. Any exception from mining is printed and swallowed,
	 * which leaves only the keys selected up to that point.
	 */
	private void execute() {
		selectedPseudoKeys = new FileCollection<>();
		testedPSets = keepTestedPSets ? new FileCollection<>() : null;

		Collection<PSet2> lastLevel = generateFirstLevelCandidatesAndFilterPSets(psets);

		// With no first-level candidates there is nothing to combine, so no pool is created.
		if (lastLevel.size() > 0) {

			ExecutorService executor;
			try {
				executor = Executors.newFixedThreadPool(4 * Runtime.getRuntime().availableProcessors());
				// The candidates act as the first generators, and psets, which now holds the same
				// entries, is the first-level list they are combined with.
				mineLevel(lastLevel, psets, new SkipLists(),
						new PSetInfosTree(), executor);
				executor.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Null before getSelectedPseudoKeys has run, and always null when keepTestedPSets is false.
	 */
	public Iterable<PSet2> getTestedPSets() {
		return testedPSets;
	}

	/**
	 * Mines on the first call only; later calls return the same collection.
	 */
	public Iterable<PSet2> getSelectedPseudoKeys() {
		if (selectedPseudoKeys == null) {
			execute();
		}
		return selectedPseudoKeys;
	}



	/**
	 * For each index from 0 to predicate count minus two, looks up the previous level's infos for
	 * the sequence a SkipIterator yields at that index. It returns true on the first match of both
	 * partition size and support. With three predicates it tries indices 0 and 1. A pset with
	 * fewer than two predicates makes no lookup and returns false.
	 */
	private static boolean checkFD(PSet2 pSet, PSetInfosTree tree) {

		for (int iLastElement = 0; iLastElement < pSet.getPredicates().size() - 1; iLastElement++) {

			PSet2.Infos infos = tree.getInfos(new SkipIterator<>(pSet
					.getPredicates().iterator(), iLastElement));
			if (infos != null
					&& infos.partitionSize == pSet.getPartitionSize()
					&& infos.support == pSet.getSupport()) { return true; }
		}
		return false;
	}

	/**
	 * Passing the disc filter selects a pset. Failing support, or having one set as large as the
	 * class size, drops it. Every other pset becomes a candidate. Selected and dropped psets are
	 * removed from the argument, so afterwards it holds exactly the candidates in the same order.
	 */
	protected Collection<PSet2> generateFirstLevelCandidatesAndFilterPSets(
			Collection<PSet2> pSets) {
		Collection<PSet2> candidates = new FileCollection<>();

		for (Iterator<PSet2> iterator = pSets.iterator(); iterator.hasNext();) {
			PSet2 pSet = iterator.next();
			if (testedPSets != null) testedPSets.add(pSet);

			if (discFilter.accept(pSet)) {
				selectedPseudoKeys.add(pSet);
				iterator.remove();
			} else if ( !supportFilter.accept(pSet) ||
					pSet.getSizeOfBiggestSetInPartition() == pSet.getClassSize()) {
				iterator.remove();
				continue;
			} else {
				candidates.add(pSet);
			}
		}
		return candidates;
	}

	/**
	 * Each pset in pSets is a generator. The recursion passes lastLevel on unchanged, so
	 * generators are always combined with the filtered first-level list. All of a generator's
	 * pairings are submitted before any result is awaited, and that generator is finished before
	 * the next one starts. levelPSetInfos holds the infos of the products recorded at the previous
	 * level, and checkFD searches it.
	 */
	protected void mineLevel(
			Collection<PSet2> pSets, List<PSet2> lastLevel,
			SkipLists skipListMaker, PSetInfosTree levelPSetInfos,
			ExecutorService executor) throws Exception {

		boolean candidatesFromNextLevelNonEmpty = false;
		Collection<PSet2> candidatesFromNextLevel = new FileCollection<>();
		PSetInfosTree infosOfCandidatesFromNextLevel = new PSetInfosTree();
		// for each generator
		for (PSet2 pSet : pSets) {
			
			Iterator<PSet2> lastLevelIterator = lastLevel.iterator();
			// futures and left are parallel lists whose entries at the same position belong to one
			// pairing, and the consuming loop relies on that.
			List<Future<PSet2>> futures = new ArrayList<>();
			List<PSet2> left = new ArrayList<>();

			while (lastLevelIterator.hasNext()) { // skip up to the generator's last predicate
				// If no first-level pset shares the generator's last predicate, this loop exhausts
				// the iterator and the generator is combined with nothing.
				if (pSet.getLastPredicate() == null) {
					break;
				} else if (pSet.getLastPredicate().equals(
						lastLevelIterator.next().getLastPredicate())) {
					break;
				}
			}
			// for each remaining first-level pset, combined with the generator
			while (lastLevelIterator.hasNext()) {
				// Speed up checks
				PSet2 pSet2 = lastLevelIterator.next();
				skipListMaker.setCurrentSkipListFor(pSet2);
				// A pairing whose generator is already found for pSet2 is never submitted.
				if (skipListMaker.contains(pSet)) {
					continue;
				} else {

					futures.add(executor.submit(new ProductCallable(pSet, pSet2)));
					left.add(pSet2);
				}

			}
			Iterator<PSet2> leftIterator = left.iterator();
			Iterator<Future<PSet2>> futureIterator = futures.iterator();
			PSet2 processed;
			while (leftIterator.hasNext() && futureIterator.hasNext()) {
				PSet2 pSet2 = leftIterator.next();
				// Results are awaited in submission order, so a slow product holds up every later
				// product of this generator.
				processed = futureIterator.next().get(); // blocking
				if (testedPSets != null) testedPSets.add(processed);
				// Selected again here because the submission loop left the skip list of the last
				// submitted pSet2 current.
				skipListMaker.setCurrentSkipListFor(pSet2);
				// select or not
				if ( discFilter.accept(processed) ) {
					selectedPseudoKeys.add(processed);
					skipListMaker.addPSet(pSet);
					continue;
				} else if ( !supportFilter.accept(processed) ) {
					// prune: none of its extensions can reach the support threshold
					skipListMaker.addPSet(pSet);
					continue;
				} else if ( checkFD(processed, levelPSetInfos) ) {
					// prune: same partition size and support as a subset from the previous level
					skipListMaker.addPSet(pSet);
					continue;
				}
				// keep as candidate for the next level
				if ( leftIterator.hasNext() ) {
					candidatesFromNextLevel.add(processed);
					candidatesFromNextLevelNonEmpty = true;
				}

				infosOfCandidatesFromNextLevel.addPSetInfos(processed);
			}
		}

		// to help GC
		pSets = null;
		levelPSetInfos = null;

		// Recursion stops at the first level that keeps no generator.
		if (candidatesFromNextLevelNonEmpty) {
			mineLevel(candidatesFromNextLevel, lastLevel, skipListMaker,
					infosOfCandidatesFromNextLevel, executor);
		}
	}

}
