/*
 * Lists the ways a contention statistics view can be split into sub-levels, each paired with a
 * display label and a factory constructor. Each constant builds an aggregator factory nested under
 * a given parent factory, using a shared aggregation configuration. getAllExcept builds the list
 * of choices still open for the next level. NONE means no further split and produces no factory.
 */
package at.jku.mevss.concurrencyvisualizer;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import sun.evtracing.processing.statistics.aggregator.AggregationConfiguration;
import sun.evtracing.processing.statistics.aggregator.Aggregator;
import sun.evtracing.processing.statistics.aggregator.AggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.BlockerAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.BlockerClassAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.ContendingMethodAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.ContendingSiteAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.ContendingThreadAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.GroupAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.OwnerMethodAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.OwnerSiteAggregatorFactory;
import sun.evtracing.processing.statistics.aggregator.OwnerThreadAggregatorFactory;

public enum DrillDown {

	/**
	 * NONE's lambda returns null, so callers of createAggregatorFactory must treat a null result
	 * as "stop drilling down".
	 */
	NONE ("None",
			(parent, config) -> null),
	CONTENDING_THREAD ("Contending thread",
			(parent, config) -> new ContendingThreadAggregatorFactory(parent, config)),
	CONTENDING_SITE ("Contending call chain",
			(parent, config) -> new ContendingSiteAggregatorFactory(parent, config)),
	CONTENDING_METHOD ("Contending method",
			(parent, config) -> new ContendingMethodAggregatorFactory(parent, config)),
	OWNER_THREAD ("Owner thread",
			(parent, config) -> new OwnerThreadAggregatorFactory(parent, config)),
	OWNER_SITE ("Owner call chain",
			(parent, config) -> new OwnerSiteAggregatorFactory(parent, config)),
	OWNER_METHOD ("Owner method",
			(parent, config) -> new OwnerMethodAggregatorFactory(parent, config)),
	BLOCKER ("Object",
			(parent, config) -> new BlockerAggregatorFactory(parent, config)),
	BLOCKER_CLASS ("Object class",
			(parent, config) -> new BlockerClassAggregatorFactory(parent, config)),
	GROUP ("Group",
			(parent, config) -> new GroupAggregatorFactory(parent, config));

	private final String name;
	/**
	 * Takes the parent factory and the configuration, and returns the child factory for this
	 * drill-down kind.
	 */
	private final BiFunction<AggregatorFactory<? extends Aggregator>, AggregationConfiguration, AggregatorFactory<? extends Aggregator>> aggregatorFactory;

	DrillDown(String name, BiFunction<AggregatorFactory<? extends Aggregator>, AggregationConfiguration, AggregatorFactory<? extends Aggregator>> aggregatorFactory) {
		this.name = name;
		this.aggregatorFactory = aggregatorFactory;
	}

	/**
	 * Delegates to the lambda given with the constant, so the parent and config are passed through
	 * as they are; for NONE the result is null.
	 */
	public AggregatorFactory<? extends Aggregator> createAggregatorFactory(AggregatorFactory<? extends Aggregator> parent, AggregationConfiguration config) {
		return aggregatorFactory.apply(parent, config);
	}

	/**
	 * Returns the human-readable label, so list and combo box models can show the constant
	 * directly.
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * NONE is kept even when it is excluded. For example, excluding [NONE, GROUP] still yields
	 * NONE along with the nine other kinds, in declaration order, so "None" stays a choice at
	 * every level.
	 */
	public static List<DrillDown> getAllExcept(List<DrillDown> exclusions) {
		return Arrays.stream(values())
				.filter(d -> d == NONE || !exclusions.contains(d))
				.collect(Collectors.toList());
	}
}
